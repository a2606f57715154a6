/*
 * Holds one order for list and detail screens and parses it from two reply shapes. getOrderList
 * walks the "mes" array, reading each entry's "OrderInfo" object and the "OrderCompany" object
 * nested under the key "0". It pairs every entry with the products that
 * OrderProduct.getOrderProductList parsed for the same array index. getOrderListDetail reads a
 * single "mes" object holding "OrderProductInfo", "ReceivingInfo" and "OrderInfo", with products
 * from OrderProduct.getOrderProductDetail. Fields outside the JSON, such as the check flag, the
 * row label, subTotal, billIdArray and payId, are filled by callers through the setters.
 */
package com.sollelix.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单Bean
 */
public class Order implements Serializable {
    private String mobilePhone;
    private String linkmanName;
    private String address;
    private String fullName;
    private String companyId;
    private String suffererName;
    private String number;
    private String billId;
    /**
     * Neither parser sets this, so it stays 0 until a caller sets it.
     */
    private float subTotal;
    private String glideNo;
    private String createdTime;
    private String flowState;
    private String inputMan;
    private String img;
    private String returnState;
    private String phone1;
    private String servicePhone;
    private String stateApp;
    private String returnId;
    private String originalOrderId;
    private String factMoney;
    private boolean isDefineTotal;
    private String orderState;
    /** The status label a list row shows; set by the adapters, not read from JSON. */
    private String state;
    private String isComments;
    private String age;
    private String sex;
    /** A JSON array text of billIds to pay together; set by the caller. */
    private String billIdArray;
    private String payId;

    private ArrayList<OrderProduct> productList;

    /**
     * UI selection flag; it is not read from JSON and is false on a new order.
     */
    private boolean isChecked;

    /**
     * Expects each "mes" entry shaped as {"OrderInfo": {...}, "0": {"OrderCompany": {...},
     * "OrderProductList": [...]}}. The reply text is parsed twice, here and inside OrderProduct,
     * and both walk the same array in the same order, so map index i belongs to entry i here. A
     * missing "mes", "OrderInfo", "0" or "OrderCompany" throws JSONException. The exception is
     * caught, and the list keeps the orders built before the failing entry.
     */
    public static ArrayList<Order> getOrderList(String result) {
        ArrayList<Order> orderList = new ArrayList<Order>();
        try {
            JSONObject json = new JSONObject(result);
            // The products are parsed before the loop so they can be attached by position. If that
            // parse stopped early, for example on an entry without "OrderProductList", later
            // indices are absent from the map.
            HashMap<Integer, ArrayList<OrderProduct>> hashmap = OrderProduct.getOrderProductList(result);
            JSONArray array = json.getJSONArray("mes");
            if (array != null && !array.equals("") && !array.equals("null")
                    && !array.equals("0")) {

                for (int i = 0; i < array.length(); i++) {
                    JSONObject theObject = array.getJSONObject(i).getJSONObject(
                            "OrderInfo");
                    // The company data sits one level deeper, under the object keyed "0", not
                    // beside "OrderInfo".
                    JSONObject theObjectc = array.getJSONObject(i)
                            .getJSONObject("0").getJSONObject("OrderCompany");

                    Order order = new Order();
                    order.setFullName(theObjectc.optString("fullName"));
                    order.setPhone1(theObjectc.optString("phone1"));
                    order.setServicePhone(theObjectc.optString("servicePhone"));

                    order.setCompanyId(theObject.optString("companyId"));
                    order.setSuffererName(theObject.optString("suffererName"));
                    order.setNumber(theObject.optString("number"));
                    order.setBillId(theObject.optString("billId"));
                    order.setGlideNo(theObject.optString("glideNo"));
                    order.setInputMan(theObject.optString("inputMan"));
                    order.setFlowState(theObject.optString("flowState"));
                    order.setStateApp(theObject.optString("stateApp"));
                    order.setReturnState(theObject.optString("returnState"));
                    order.setCreatedTime(theObject.optString("createdTime"));
                    order.setImg(theObject.optString("img"));
                    order.setReturnId(theObject.optString("returnId"));
                    order.setOriginalOrderId(theObject.optString("originalOrderId"));
                    order.setFactMoney(theObject.optString("factMoney"));
                    // Only the exact text "1" gives true. For example, "0", "true" or a missing
                    // key (an empty string) all give false.
                    order.setIsDefineTotal(theObject.optString("isDefineTotal").equals("1"));
                    order.setOrderState(theObject.optString("orderState"));
                    order.setIsComments(theObject.optString("isComments"));
                    order.setAge(theObject.optString("age"));
                    order.setSex(theObject.optString("sex"));

                    // HashMap.get returns null for an index the product parser did not reach, so
                    // productList may be null here.
                    order.setProductList(hashmap.get(i));
                    orderList.add(order);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return orderList;
    }

    /**
     * Returns null only for a null or empty reply. Otherwise a new Order exists before parsing
     * starts, so a JSONException still returns that Order, holding whatever was set before the
     * throw.
     */
    public static Order getOrderListDetail(String result) {
        Order order = null;
        if (result != null && !result.equals("")) {
            try {
                JSONObject json = new JSONObject(result);
                order = new Order();
                ArrayList<OrderProduct> orderList = OrderProduct
                        .getOrderProductDetail(result);
                // All the objects are fetched before any field is set, and getJSONObject throws
                // when a key is missing. So if "mes", "OrderCompany", "ReceivingInfo" or
                // "OrderInfo" is absent, the returned Order has no fields set and no product list.
                JSONObject mes = json.getJSONObject("mes");
                JSONObject theObjectc = mes.getJSONObject("OrderProductInfo")
                        .getJSONObject("OrderCompany");
                JSONObject rObject = mes.getJSONObject("ReceivingInfo");
                JSONObject theObject = mes.getJSONObject("OrderInfo");
                if (theObjectc != null) {
                    order.setFullName(theObjectc.optString("fullName"));
                    order.setPhone1(theObjectc.optString("phone1"));
                    // In the detail reply the company id comes from the company object, whereas
                    // the list parser takes it from "OrderInfo".
                    order.setCompanyId(theObjectc.optString("companyId"));
                    order.setServicePhone(theObjectc.optString("servicePhone"));
                }
                if (theObject != null) {
                    // The list-only fields (number, stateApp, returnId, originalOrderId,
                    // factMoney, isDefineTotal, orderState, isComments, age and sex) are not read
                    // here. They stay at their defaults in a detail Order.
                    order.setSuffererName(theObject.optString("suffererName"));
                    order.setBillId(theObject.optString("billId"));
                    order.setGlideNo(theObject.optString("glideNo"));
                    order.setInputMan(theObject.optString("inputMan"));
                    order.setFlowState(theObject.optString("flowState"));
                    order.setReturnState(theObject.optString("returnState"));
                    // The detail reply spells this key "Img" with a capital letter, unlike "img"
                    // in the list reply; "Address" below is capitalized the same way.
                    order.setImg(theObject.optString("Img"));
                    order.setCreatedTime(theObject.optString("createdTime"));
                }
                if (rObject != null) {
                    // The receiver contact fields come only from the detail reply; getOrderList
                    // leaves them null.
                    order.setMobilePhone(rObject.optString("mobilePhone"));
                    order.setLinkmanName(rObject.optString("linkmanName"));
                    order.setAddress(rObject.optString("Address"));
                }
                // The products were parsed from the same text at the start. When a fetch above
                // throws, this line is skipped and productList stays null.
                order.setProductList(orderList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return order;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getLinkmanName() {
        return linkmanName;
    }

    public void setLinkmanName(String linkmanName) {
        this.linkmanName = linkmanName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getSuffererName() {
        return suffererName;
    }

    public void setSuffererName(String suffererName) {
        this.suffererName = suffererName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBillId() {
        return billId;
    }

    public void setBillId(String billId) {
        this.billId = billId;
    }

    public String getGlideNo() {
        return glideNo;
    }

    public void setGlideNo(String glideNo) {
        this.glideNo = glideNo;
    }

    public String getInputMan() {
        return inputMan;
    }

    public void setInputMan(String inputMan) {
        this.inputMan = inputMan;
    }

    public String getFlowState() {
        return flowState;
    }

    public void setFlowState(String flowState) {
        this.flowState = flowState;
    }

    public ArrayList<OrderProduct> getProductList() {
        return productList;
    }

    public void setProductList(ArrayList<OrderProduct> productList) {
        this.productList = productList;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getReturnState() {
        return returnState;
    }

    public void setReturnState(String returnState) {
        this.returnState = returnState;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public float getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(float subTotal) {
        this.subTotal = subTotal;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getStateApp() {
        return stateApp;
    }

    public void setStateApp(String stateApp) {
        this.stateApp = stateApp;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getOriginalOrderId() {
        return originalOrderId;
    }

    public void setOriginalOrderId(String originalOrderId) {
        this.originalOrderId = originalOrderId;
    }

    public String getFactMoney() {
        return factMoney;
    }

    public void setFactMoney(String factMoney) {
        this.factMoney = factMoney;
    }

    public boolean getIsDefineTotal() {
        return isDefineTotal;
    }

    public void setIsDefineTotal(boolean isDefineTotal) {
        this.isDefineTotal = isDefineTotal;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getIsComments() {
        return isComments;
    }

    public void setIsComments(String isComments) {
        this.isComments = isComments;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBillIdArray() {
        return billIdArray;
    }

    public void setBillIdArray(String billIdArray) {
        this.billIdArray = billIdArray;
    }

    /**
     * Not parsed from either reply; it holds whatever the caller last set, or null.
     */
    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }
}
