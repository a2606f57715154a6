/*
 * Holds one product line of an order and parses product lists from the two order reply shapes,
 * copying twenty-two text fields per product. getOrderProductList serves the order list reply and
 * groups products by the index of their order in "mes", so Order.getOrderList can attach them by
 * position. getOrderProductDetail serves the single-order reply. getIsChecked turns the four
 * jaw-position strings into a grid of marked teeth.
 */
package com.sollelix.bean;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 订单中的商品 */
public class OrderProduct implements Serializable {
	private String tableId;
	private String priceId;
	private String formType;
	private String formId;
	private String productId;
	private String price;
	private String returnPrice;
	private String amount;
	private String isReturn;
	private String subTotal;
	private String returnSubTotal;
	private String webPlace;
	/**
	 * The four jaw-position fields hold tooth digits as text; getIsChecked decodes them.
	 */
	private String lt;
	private String lb;
	private String rb;
	private String rt;
	private String createdUser;
	private String createdTime;
	private String updatedUser;
	private String updatedTime;
	private String companyId;
	private String productName;

	/**
	 * Maps each index i of the "mes" array to the products under entry i's "0"/"OrderProductList".
	 * A missing "mes" yields an empty map, since optJSONArray returns null. A missing "0" or
	 * "OrderProductList" throws JSONException, which is caught, so the map keeps only the indices
	 * before the failing one. The annotation silences lint's SparseArray hint, keeping the HashMap
	 * type that Order reads.
	 */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, ArrayList<OrderProduct>> getOrderProductList(
			String result) {
		HashMap<Integer, ArrayList<OrderProduct>> hashMap = new HashMap<Integer, ArrayList<OrderProduct>>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray array = json.optJSONArray("mes");
			if (array != null && !array.equals("") && !array.equals("null")
					&& !array.equals("0")) {
				JSONArray arrayp;

				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					JSONObject theObject = object.getJSONObject("0");
					arrayp = theObject.getJSONArray("OrderProductList");

					// A fresh list is made for each entry. An empty "OrderProductList" still puts
					// an empty list at index i, so that order gets an empty, not null, product
					// list.
					ArrayList<OrderProduct> listPro = new ArrayList<OrderProduct>();
					for (int j = 0; j < arrayp.length(); j++) {
						JSONObject theObjectp = arrayp.getJSONObject(j);
						OrderProduct order = new OrderProduct();
						order.setTableId(theObjectp.optString("tableId"));
						order.setPriceId(theObjectp.optString("priceId"));
						order.setFormId(theObjectp.optString("formId"));
						order.setFormType(theObjectp.optString("formType"));
						order.setProductId(theObjectp.optString("productId"));
						order.setPrice(theObjectp.optString("price"));
						order.setAmount(theObjectp.optString("amount"));
						order.setIsReturn(theObjectp.optString("isReturn"));
						order.setSubTotal(theObjectp.optString("subTotal"));
						order.setReturnPrice(theObjectp
								.optString("returnPrice"));
						order.setReturnSubTotal(theObjectp
								.optString("returnSubTotal"));
						order.setWebPlace(theObjectp.optString("webPlace"));
						order.setLb(theObjectp.optString("lb"));
						order.setLt(theObjectp.optString("lt"));
						order.setRb(theObjectp.optString("rb"));
						order.setRt(theObjectp.optString("rt"));
						order.setCreatedUser(theObjectp
								.optString("createdUser"));
						order.setCreatedTime(theObjectp
								.optString("createdTime"));
						order.setUpdatedTime(theObjectp
								.optString("updatedTime"));
						order.setUpdatedUser(theObjectp
								.optString("updatedUser"));
						order.setCompanyId(theObjectp.optString("companyId"));
						// The reply capitalizes this key as "ProductName", unlike the other keys.
						order.setProductName(theObjectp
								.optString("ProductName"));
						listPro.add(order);
					}
					// The list is stored only after all products of entry i parse. If one of them
					// throws, index i gets no entry at all.
					hashMap.put(i, listPro);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Reads mes.OrderProductInfo.OrderProductList from the single-order reply. A missing object or
	 * array along that path throws and is caught, returning an empty list. A failure partway
	 * through the array keeps the products already added.
	 */
	public static ArrayList<OrderProduct> getOrderProductDetail(String result) {
		ArrayList<OrderProduct> listPro = new ArrayList<OrderProduct>();
		try {
			JSONObject json = new JSONObject(result);

			JSONObject object = json.getJSONObject("mes");
			JSONObject theObject = object.getJSONObject("OrderProductInfo");
			JSONArray arrayp = theObject.getJSONArray("OrderProductList");

			if (arrayp != null && !arrayp.equals("") && !arrayp.equals("null")
					&& !arrayp.equals("0")) {
				for (int j = 0; j < arrayp.length(); j++) {
					JSONObject theObjectp = arrayp.getJSONObject(j);
					OrderProduct order = new OrderProduct();
					order.setTableId(theObjectp.optString("tableId"));
					order.setPriceId(theObjectp.optString("priceId"));
					order.setFormId(theObjectp.optString("formId"));
					order.setFormType(theObjectp.optString("formType"));
					order.setProductId(theObjectp.optString("productId"));
					order.setPrice(theObjectp.optString("price"));
					order.setAmount(theObjectp.optString("amount"));
					order.setIsReturn(theObjectp.optString("isReturn"));
					order.setSubTotal(theObjectp.optString("subTotal"));
					order.setReturnPrice(theObjectp.optString("returnPrice"));
					order.setReturnSubTotal(theObjectp.optString("returnSubTotal"));
					order.setWebPlace(theObjectp.optString("webPlace"));
					order.setLb(theObjectp.optString("lb"));
					order.setLt(theObjectp.optString("lt"));
					order.setRb(theObjectp.optString("rb"));
					order.setRt(theObjectp.optString("rt"));
					order.setCreatedUser(theObjectp.optString("createdUser"));
					order.setCreatedTime(theObjectp.optString("createdTime"));
					order.setUpdatedTime(theObjectp.optString("updatedTime"));
					order.setUpdatedUser(theObjectp.optString("updatedUser"));
					order.setCompanyId(theObjectp.optString("companyId"));
					order.setProductName(theObjectp.optString("ProductName"));
					listPro.add(order);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listPro;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getPriceId() {
		return priceId;
	}

	public void setPriceId(String priceId) {
		this.priceId = priceId;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
	
	public String getReturnPrice() {
		return returnPrice;
	}

	public void setReturnPrice(String returnPrice) {
		this.returnPrice = returnPrice;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getIsReturn() {
		return isReturn;
	}

	public void setIsReturn(String isReturn) {
		this.isReturn = isReturn;
	}

	public String getSubTotal() {
		return subTotal;
	}

	public void setSubTotal(String subTotal) {
		this.subTotal = subTotal;
	}

	public String getReturnSubTotal() {
		return returnSubTotal;
	}

	public void setReturnSubTotal(String returnSubTotal) {
		this.returnSubTotal = returnSubTotal;
	}

	public String getWebPlace() {
		return webPlace;
	}

	public void setWebPlace(String webPlace) {
		this.webPlace = webPlace;
	}

	public String getLt() {
		return lt;
	}

	public void setLt(String lt) {
		this.lt = lt;
	}

	public String getLb() {
		return lb;
	}

	public void setLb(String lb) {
		this.lb = lb;
	}

	public String getRt() {
		return rt;
	}

	public void setRt(String rt) {
		this.rt = rt;
	}

	public String getRb() {
		return rb;
	}

	public void setRb(String rb) {
		this.rb = rb;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public void setCreatedUser(String createdUser) {
		this.createdUser = createdUser;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public void setCreatedTime(String createdTime) {
		this.createdTime = createdTime;
	}

	public String getUpdatedUser() {
		return updatedUser;
	}

	public void setUpdatedUser(String updatedUser) {
		this.updatedUser = updatedUser;
	}

	public String getUpdatedTime() {
		return updatedTime;
	}

	public void setUpdatedTime(String updatedTime) {
		this.updatedTime = updatedTime;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * The teeth of this product as a 2x16 array: row 0 the upper jaw (lt, rt), row 1 the lower (lb,
	 * rb). Columns 0-7 hold left teeth 8..1, columns 8-15 right teeth 1..8; each position string
	 * lists tooth digits, e.g. "123".
	 */
	public boolean[][] getIsChecked() {
		// A new array is built from the current position strings on every call, so editing the
		// result never changes this product.
		boolean[][] isChecked = new boolean[2][16];
		// Upper jaw: lt fills columns 0-7 and rt fills columns 8-15; the lower row does the same
		// with lb and rb.
		markTeeth(isChecked[0], lt, true);
		markTeeth(isChecked[0], rt, false);
		markTeeth(isChecked[1], lb, true);
		markTeeth(isChecked[1], rb, false);
		return isChecked;
	}

	/**
	 * Sets one cell per tooth digit in teeth. On the left side tooth t maps to column 8 - t, so
	 * "1" lands at 7 and "8" at 0. On the right side t maps to 7 + t, so "1" lands at 8 and "8" at
	 * 15. Example: lt "12" and rt "3" mark columns 7, 6 and 10 of the upper row.
	 */
	private static void markTeeth(boolean[] row, String teeth, boolean left) {
		// A null position leaves its half of the row unmarked; an empty string does the same by
		// skipping the loop.
		if (teeth == null) {
			return;
		}
		for (int i = 0; i < teeth.length(); i++) {
			int tooth = teeth.charAt(i) - '0';
			// Characters other than '1' to '8', such as '0', '9', letters or separators, are
			// skipped, which also keeps the index within 0-15. A repeated digit sets the same cell
			// again.
			if (tooth >= 1 && tooth <= 8) {
				row[left ? 8 - tooth : 7 + tooth] = true;
			}
		}
	}
}
