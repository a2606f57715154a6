/*
 * Lists orders for review, with a per-row button that turns an order into a medical record. Each
 * row shows the first products, the price and the review state, and opens the status, detail or
 * comment screen. Record creation is a chain of three POSTs: create a patient, fetch order details
 * and merge tooth positions, then add the record. Each step fills the shared emrCase and starts
 * the next from its success callback. On success AddEmrActivity opens and the hosting activity
 * finishes. All steps share one progress dialog.
 */
package com.sollelix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.AddEmrActivity;
import com.sollelix.activity.CommentActivity;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderStatusActivity;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.EmrType;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.bean.Patient;
import com.sollelix.dialog.DialogHint;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ToothPositionUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessOrderAdapter extends BaseAdapter{
	
	private ArrayList<Order> orderList;
	/**
	 * Overwritten in getView with the product list of the row being bound; it holds no state
	 * between rows.
	 */
	private ArrayList<OrderProduct> productList;
	private Activity context;
	private Dialog mDialog;
	/**
	 * The record being assembled across the three chained requests. Each step writes into this one
	 * field, so it must not be replaced before the chain ends; generateEmr replaces it when it
	 * starts.
	 */
	private EmrCase emrCase;
	public AssessOrderAdapter(Activity context){
		this.context = context;
		productList = new ArrayList<OrderProduct>();
		mDialog = new Dialog(context, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// Makes emrCase non-null before any chain runs.
		setEmrData();
	}
	
	public void setData(ArrayList<Order> orderList){
		this.orderList = orderList;
	}
	
	@Override
	public int getCount() {
		// A null list, before setData is called, shows an empty list rather than failing.
		return orderList == null ? 0 : orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they do not stay with an order when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		final Order order = orderList.get(position);
		// Only the exact string "1" counts as reviewed; null or any other value is treated as not
		// reviewed.
		final boolean isComments = "1".equals(order.getIsComments());
		boolean isDefinePrice = order.getIsDefineTotal();
		productList = order.getProductList();
		// Views are looked up only when a row is first inflated, then kept in the tag and reused
		// when the row is recycled.
		if(convertView == null){
			holder= new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.assessorder_item_layout, null);
			holder.tv_patient_name = (TextView)convertView.findViewById(R.id.tv_patient_name);
			holder.order_fc_name = (TextView)convertView.findViewById(R.id.factoryName);
			holder.ll_category = (LinearLayout)convertView.findViewById(R.id.ll_category);
			holder.tv_orderState = (TextView)convertView.findViewById(R.id.orderState);
			holder.ll_categoryCount = (LinearLayout)convertView.findViewById(R.id.ll_categoryCount);
			holder.tv_model_totalPrice = (TextView)convertView.findViewById(R.id.tv_model_totalPrice);
			holder.iv_order_image = (ImageView)convertView.findViewById(R.id.iv_order_image);
			holder.btn_lookStatus = (Button)convertView.findViewById(R.id.btn_lookStatus);
			holder.rl_orderDetail = (RelativeLayout)convertView.findViewById(R.id.rl_order_detail);
			holder.btn_assess = (Button)convertView.findViewById(R.id.btn_assess);
			holder.btn_emr = (Button)convertView.findViewById(R.id.btn_emr);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A final copy, so the review click handler below can reach this row's button.
		final ViewHolder holder1 = holder;
		//显示图片
		ImageLoader.getInstance().displayImage(order.getImg(), holder.iv_order_image, DisplayImageOptionsUtils.getImageOptions(R.drawable.iv_model));
		// length comes from the current order's products, which were taken just above. For
		// example, 2 products fill cells 0 and 1, and the next loop blanks cells 2 through 4.
		int length = productList.size();
		productList = orderList.get(position).getProductList();
		for(int i=0;i<length;i++){
			((TextView)holder.ll_category.getChildAt(i)).setText(productList.get(i).getProductName());
			((TextView)holder.ll_categoryCount.getChildAt(i)).setText(productList.get(i).getAmount());
		}
		// The rows have five product cells. Clearing the unused ones keeps a recycled row from
		// showing products of the order it showed before.
		for(int i=length;i<5;i++){
			((TextView)holder.ll_category.getChildAt(i)).setText("");
			((TextView)holder.ll_categoryCount.getChildAt(i)).setText("");
		}
		
		// When the total is not defined, the price shows ¥0.0 whatever the fact money is.
		if(isDefinePrice){
			holder.tv_model_totalPrice.setText("¥"+Utils.parseFloat(order.getFactMoney()));
		}else{
			holder.tv_model_totalPrice.setText("¥0.0");
		}
		
		holder.tv_patient_name.setText(orderList.get(position).getSuffererName());
		holder.order_fc_name.setText(orderList.get(position).getFullName());
		if(order.getIsComments()!=null&&isComments){//已评价
			holder.tv_orderState.setText(R.string.has_assess);
			holder.btn_assess.setText(R.string.has_assess);
			// The label is written into the Order itself, so the status, detail and comment
			// screens receive it in the extra.
			order.setState(context.getResources().getString(R.string.has_assess));
		}else{
			holder.tv_orderState.setText(R.string.assess_order);
			holder.btn_assess.setText(R.string.assess);
			order.setState(context.getResources().getString(R.string.assess_order));
		}
		//生成emr
		holder.btn_emr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Generation runs only after the user confirms in the hint dialog.
				DialogHint mDialogHint = new DialogHint(context,context.getString(R.string.tip_become_emr), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						generateEmr(order);
						
					}
				});
				mDialogHint.show();
				
			}
		});
		
		//查看订单状态
		holder.btn_lookStatus.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("order", order);
				intent.setClass(context,OrderStatusActivity.class);
				context.startActivity(intent);			
			}
		});
		//查询订单详情
		holder.rl_orderDetail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,OrderDetailActivity.class);
				intent.putExtra("order", order);
				context.startActivity(intent);
			}
		});
		//评价
		holder.btn_assess.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An already-reviewed order shows a tip instead of opening CommentActivity a
				// second time.
				if(!isComments){
					
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("order", order);
					context.startActivity(intent);
				}else{
					DialogUtils.hasAssessTip(context, holder1.btn_assess);
				}
			}
		});
		return convertView;
	}
	class ViewHolder{
		TextView tv_patient_name;
		TextView order_fc_name;//供应商
		TextView tv_orderState;//订单状态
		LinearLayout ll_category; 
		LinearLayout ll_categoryCount;
		TextView tv_model_totalPrice;
		ImageView iv_order_image;
		Button btn_lookStatus;
		RelativeLayout rl_orderDetail;
		Button btn_assess;
		Button btn_emr;
	}
	
	/**
	 * 根据订单生成病历
	 */
	public void generateEmr(Order order){
		// 每份病历从空白的病历开始；患者建好后才取订单详情并生成病历
		setEmrData();
		getPatientId(order);
	}
	/**
	 * 获取患者id
	 */
	public void getPatientId(Order order) {
		// Every step of the chain dismisses and then shows the same dialog, so only one is visible
		// at a time.
		if(mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		HttpUtils http = new HttpUtils();
		Patient patient = new Patient();
		patient.setName(order.getSuffererName());//患者相关信息
		patient.setAge(order.getAge());
		patient.setGender(order.getSex());
		// Only the name is copied into the record here; the patient's id is filled in after the
		// server answers.
		emrCase.setName(order.getSuffererName());//病历所属患者名称
		RequestParams params = MakeJson.commitSufferInfo(context, patient);
		http.send(HttpRequest.HttpMethod.POST, "https://api.dental-lab.example:8803/soya/user/disease/addPatientInfo.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				mDialog.dismiss();
				String result = responseInfo.result;
				if(result == null ||result.equals("")){
					ToastUtils.shortShow("操作失败");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.optString("state").equals("1")){
						// On success the server's message field is read as the new patient's id.
						String patientId  = jsonObject.optString("message");//response -> message为患者信息唯一id
						emrCase.setPatientId(patientId);//病历所属患者id
						// The order details are requested only after the patient exists, so the
						// record always carries a patient id.
						getOrderInfo(order.getBillId(), false);
					}else{
						ToastUtils.shortShow(jsonObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortShow("操作失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				ToastUtils.shortShow("网络连接失败，请稍后重试");
			}
		});
	}
	
	/**
	 * 获取订单详情，将牙位合并后放在病历的相关牙位里
	 */
	public void getOrderInfo(String orderId,boolean  isReturn){
		if(mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		// isReturn is always false on this path, as passed by getPatientId.
		RequestParams params = MakeJson.getOrderDetail(context, orderId, isReturn);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.dental-lab.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				ToastUtils.shortShow("网络连接失败，请稍后重试");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mDialog.dismiss();
				String result = info.result;
				if(result == null || result.equals("")){
					ToastUtils.shortShow("操作失败");
					return;
				}
				try {
					JSONObject  mjsonObject = new JSONObject(result);
					String state = mjsonObject.optString("state");
					if(state.equals("1")){
						Order detailOrder = Order.getOrderListDetail(result);
						// If the details cannot be parsed, the chain stops silently: the dialog is
						// gone and no message is shown.
						if(detailOrder!=null){
							//牙位合并
							HashMap<String, String> map = ToothPositionUtils.mergeToothPosition(detailOrder);
							// A null map leaves all four tooth positions empty, but the record is
							// still created.
							if(map!=null){
								for (Map.Entry<String, String> entry : map.entrySet()) {
									// Only the keys lt, lb, rt and rb are used; any other key in
									// the merged map is ignored.
									if(entry.getKey().equals("lt")){
										emrCase.setPositionTopLeft(entry.getValue());
									}
									if(entry.getKey().equals("lb")){
										emrCase.setPositionBottomLeft(entry.getValue());
									}
									if(entry.getKey().equals("rt")){
										emrCase.setPositionTopRight(entry.getValue());
									}
									if(entry.getKey().equals("rb")){
										emrCase.setPositionBottomRight(entry.getValue());
									}
								}
							}
							createRecordId(emrCase,"https://api.dental-lab.example:8803/soya/user/disease/addRecord.do");
						}
					}else{
						ToastUtils.shortShow(mjsonObject.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortShow("操作失败");
				}
			}
		});
	}
	
	/**
	 * 添加病历并获取病历的记录id
	 */
	public void createRecordId(final EmrCase c,String url){
		if(mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		// The payload is built from the whole EmrCase, including the type set in setEmrData and
		// the patient id and positions gathered earlier.
		RequestParams params = MakeJson.commitEmrdata(context, c);//添加病历并生成对应的recordId
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mDialog.dismiss();
				String result = info.result;
				if(result == null || result.equals("")){
					ToastUtils.shortShow("操作失败");
					return;
				}
				String message;
				try {
					JSONObject object = new JSONObject(result);
					String state = object.optString("state");
					if(state.equals("1")){//表示保存成功
						message = object.optString("message");
						// As in the patient step, the message field holds the new id, here the
						// record id.
						c.setRecordId(message);
						ToastUtils.shortShow(R.string.tip_operating_success);
						// Called with the HttpUtils instance that made this request, using the
						// cookies stored now.
						UserInfoUtils.changeCookie(context, UserInfoUtils.readCookies(context), http);//更改cookie
						Intent intent = new Intent(context,AddEmrActivity.class);
						intent.putExtra("emrcase", c);
						context.startActivity(intent);
						// The hosting activity closes after AddEmrActivity starts, so going back
						// does not return to this list.
						context.finish();
					}else{
						ToastUtils.shortShow(object.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.shortShow("操作失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
				ToastUtils.shortShow("网络连接失败，请稍后重试");
			}
		});
	}

	/**
	 * 准备病历的初始数据，typeId 固定为 "1"
	 */
	public void setEmrData(){
		// Creates a fresh record so that fields from an earlier generation do not carry over. The
		// type id is set on both the EmrType and the case, so the two always agree.
		emrCase = new EmrCase();
		EmrType emrType = new EmrType();
		emrType.setTypeId("1");
		emrCase.setTypeId("1");
		emrType.setTypeName("牙体牙髓");
		emrCase.setEmrType(emrType);
	}
	
}
