/*
 * Shows orders awaiting receipt as list rows (factory, patient, up to five product lines, price,
 * image) with per-row buttons that confirm receipt, open the order's status or detail screen, or
 * turn the order into a medical-record case. Confirming receipt sends one POST and toasts the
 * server's answer. Record generation is a chain of three POSTs (create patient, fetch order
 * detail, create record), each started only from the previous one's success callback and all
 * writing into the shared emrCase field; the chain ends by opening AddEmrActivity and finishing
 * the host activity. One progress dialog, mDialog, is shared by every request.
 */
package com.sollelix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.AddEmrActivity;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.activity.OrderStatusActivity;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.EmrType;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.bean.Patient;
import com.sollelix.dialog.DialogHint;
import com.sollelix.dialog.MyDialog;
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

public class GatherAdapter extends BaseAdapter {
	/**
	 * Rows to show; null until setData is called, in which case getCount reports 0. setData only
	 * swaps the reference, so callers must call notifyDataSetChanged themselves.
	 */
	private ArrayList<Order> mGatherList;
	/**
	 * Scratch reference reassigned in getView to the current row's products; it holds no
	 * per-adapter state between rows.
	 */
	private ArrayList<OrderProduct> mProductList;
	private Activity mContext;
	private Dialog mDialog;
	/**
	 * Case being assembled by the record chain: replaced by setEmrData, given the patient name and
	 * id by getPatientId and tooth positions by getOrderInfo, then sent by createRecordId.
	 */
	private EmrCase emrCase;

	public GatherAdapter(Activity context) {
		mContext = context;
		mProductList = new ArrayList<OrderProduct>();
		// Created once and reused by every request below, so only one progress indicator is ever
		// on screen.
		mDialog = new MyDialog(context, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// Ensures emrCase is non-null before any request callback writes into it.
		setEmrData();
	}

	public void setData(ArrayList<Order> list) {
		mGatherList = list;
	}

	@Override
	public int getCount() {
		return mGatherList == null ? 0 : mGatherList.size();
	}

	@Override
	public Object getItem(int position) {
		return mGatherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		// Captured as final so the listeners attached below act on this row's order; they are
		// re-attached on every call, so a recycled view never keeps a previous row's order.
		final Order order = mGatherList.get(position);
		ViewHolder holder;
		boolean isDefinePrice = order.getIsDefineTotal();
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gatherorder_item_layout, null);
			holder.rl_order_detail = (RelativeLayout) convertView
					.findViewById(R.id.rl_order_detail);
			holder.ll_category = (LinearLayout) convertView
					.findViewById(R.id.ll_category);
			holder.ll_categoryCount = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryCount);
			holder.tv_orderState = (TextView) convertView
					.findViewById(R.id.orderModel);

			holder.sufferName = (TextView) convertView
					.findViewById(R.id.tv_patient_name);
			holder.factoryName = (TextView) convertView
					.findViewById(R.id.factoryName);
			holder.orderModel = (TextView) convertView
					.findViewById(R.id.orderModel);
			holder.totalPrice = (TextView) convertView
					.findViewById(R.id.tv_model_totalPrice);

			holder.btn_emr = (Button) convertView.findViewById(R.id.btn_emr);
			holder.btn_lookStatus = (Button) convertView
					.findViewById(R.id.btn_lookStatus);
			holder.orderImage = (ImageView) convertView
					.findViewById(R.id.iv_order_image);
			holder.btn_confirm = (Button) convertView
					.findViewById(R.id.btn_confirm);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.factoryName.setText(mGatherList.get(position).getFullName()); // 工厂名
		/** 图片 */
		final DisplayImageOptions options = DisplayImageOptionsUtils
				.getImageOptions(R.drawable.iv_model);
		ImageLoader.getInstance().displayImage(
				mGatherList.get(position).getImg(), holder.orderImage, options);
		holder.sufferName.setText(mGatherList.get(position).getSuffererName()); // 患者姓名
		// The two LinearLayouts hold parallel TextViews by index: product i's name goes to child i
		// of ll_category and its amount to child i of ll_categoryCount.
		mProductList = mGatherList.get(position).getProductList();
		/** 加工类型和数量 */
		for (int i = 0; i < mProductList.size(); i++) {
			((TextView) holder.ll_category.getChildAt(i))
					.setText(mProductList.get(i).getProductName());
			((TextView) holder.ll_categoryCount.getChildAt(i))
					.setText(mProductList.get(i).getAmount());
		}
		// Blanks the remaining slots up to index 4 so a recycled view keeps no stale text; for
		// example, a row with 2 products clears children 2, 3 and 4.
		for (int j = mProductList.size(); j < 5; j++) {
			((TextView) holder.ll_category.getChildAt(j)).setText("");
			((TextView) holder.ll_categoryCount.getChildAt(j)).setText("");
		}
		// The real amount is shown only when the order has a defined total; otherwise a fixed zero
		// price is displayed.
		if (isDefinePrice) {
			holder.totalPrice
					.setText("¥" + Utils.parseFloat(order.getFactMoney()));
		} else {
			holder.totalPrice.setText("¥0.0");
		}

		// State "2" sets the row label and also writes the same label into the order, so the Order
		// handed to the status and detail screens carries it.
		if (order.getOrderState()!=null && order.getOrderState().equals("2")) {
			holder.tv_orderState.setText(R.string.gather_order);
			order.setState(mContext.getResources().getString(
					R.string.gather_order));
		}

		// The first click only shows a DialogHint; generateEmr runs only when the hint's own
		// confirm button is clicked.
		holder.btn_emr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialogHint = new DialogHint(mContext,
						mContext.getString(R.string.tip_become_emr),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								generateEmr(order);
							}
						});
				mDialogHint.show();

			}
		});
		holder.btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String orderId = order.getBillId();
				// isReturn is true only when the trimmed return state is exactly "1"; it is passed
				// through to the request builder unchanged.
				boolean isReturn = order.getReturnState().toString().trim()
						.equals("1");
				orderConfirmDialog(mContext, orderId, isReturn);
			}
		});
		holder.btn_lookStatus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The Order travels to the next activity as an intent extra under the key "order".
				intent.putExtra("order", order);
				intent.setClass(mContext, OrderStatusActivity.class);
				mContext.startActivity(intent);
			}
		});
		holder.rl_order_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderDetailActivity.class);
				intent.putExtra("order", order);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * 弹出确认收货对话框
	 * */
	public void orderConfirmDialog(final Context context,
			final String orderId, final boolean isReturn) {
		MyDialog dialog = null;
		MyDialog.Builder builder = new MyDialog.Builder(context);
		// The positive button sends confirmGather and then closes the dialog; the negative button
		// only closes it.
		builder.setTitle(R.string.app_tip)
				.setMessage(R.string.confirm_gatherOrder)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								confirmGather(context, orderId, isReturn);
								dialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		if (dialog == null)
			dialog = builder.create();
		if (!dialog.isShowing())
			dialog.show();
	}

	public void confirmGather(final Context context, String orderId,
			boolean isReturn) {
		// Dismissing before showing leaves the shared dialog shown exactly once, whatever state an
		// earlier request left it in.
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.confirmGather(context, orderId,
				isReturn);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.host.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						// A null or empty body is ignored silently; state "1" means success, any
						// other state toasts the server's message, and malformed JSON is only
						// logged.
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									ToastUtils
											.shortShow(R.string.tip_confirm_success);

								} else {
									ToastUtils.shortShow(object
											.optString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// On network failure the spinner is closed without any toast, unlike the
						// record-generation requests.
						mDialog.dismiss();
					}
				});
	}

	public void generateEmr(Order order) {
		// 每份病历从空白的病历开始；患者建好后才取订单详情并生成病历
		setEmrData();
		// Returns at once; the later steps run only from success callbacks, so any failure stops
		// the chain at that step.
		getPatientId(order);
	}

	public void getPatientId(Order order) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		HttpUtils http = new HttpUtils();
		// The patient is built from the order's name, age and sex; emrCase takes the name now
		// because the later steps never set it.
		Patient patient = new Patient();
		patient.setName(order.getSuffererName());
		patient.setAge(order.getAge());
		patient.setGender(order.getSex());
		emrCase.setName(order.getSuffererName());
		RequestParams params = MakeJson.commitSufferInfo(mContext, patient);
		http.send(HttpRequest.HttpMethod.POST, "https://app.host.example:8803/app/user/disease/addPatientInfo.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						mDialog.dismiss();
						String result = responseInfo.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									// On success the server puts the new patient id in the
									// "message" field.
									String patientId = object.optString("message");
									emrCase.setPatientId(patientId);
									// Second step of the chain; the order-detail request is always
									// made with isReturn set to false.
									getOrderInfo(order.getBillId(), false);
								} else {
									ToastUtils.shortShow(object.optString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.shortShow("操作失败");
							}
						} else {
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

	public void getOrderInfo(String orderId, boolean isReturn) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson
				.getOrderDetail(mContext, orderId, isReturn);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.host.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						mDialog.dismiss();
						ToastUtils.shortShow("网络连接失败，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDialog.dismiss();
						String result = info.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									// The full response is parsed again into a detailed Order; a
									// null result ends the chain without any message.
									Order detailOrder = Order
											.getOrderListDetail(result);
									if (detailOrder != null) {
										// Map keys "lt", "lb", "rt" and "rb" fill the top-left,
										// bottom-left, top-right and bottom-right positions; any
										// other key is ignored, and a null map still lets the
										// chain reach createRecordId with no positions set.
										HashMap<String, String> map = ToothPositionUtils
												.mergeToothPosition(detailOrder);
										if (map != null) {
											for (Map.Entry<String, String> entry : map
													.entrySet()) {
												if (entry.getKey().equals("lt"))
													emrCase.setPositionTopLeft(entry
															.getValue());
												if (entry.getKey().equals("lb"))
													emrCase.setPositionBottomLeft(entry
															.getValue());
												if (entry.getKey().equals("rt"))
													emrCase.setPositionTopRight(entry
															.getValue());
												if (entry.getKey().equals("rb"))
													emrCase.setPositionBottomRight(entry
															.getValue());
											}
										}
										// Third and last step: posts the assembled case.
										createRecordId(emrCase,
												"https://app.host.example:8803/app/user/disease/addRecord.do");
									}
								} else {
									ToastUtils.shortShow(object.optString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.shortShow("操作失败");
							}

						} else {
							ToastUtils.shortShow("操作失败");
						}
					}
				});
	}

	public void createRecordId(final EmrCase c, String url) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.commitEmrdata(mContext, c);
		// Final because the success callback hands this same instance to
		// UserInfoUtils.changeCookie.
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDialog.dismiss();
						String result = info.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									// The new record id also arrives in "message" and is stored on
									// the case before it is passed to AddEmrActivity.
									c.setRecordId(object.optString("message"));
									ToastUtils
											.shortShow(R.string.tip_operating_success);
									UserInfoUtils
											.changeCookie(
													mContext,
													UserInfoUtils
															.readCookies(mContext),
													http);
									Intent intent = new Intent(mContext,
											AddEmrActivity.class);
									intent.putExtra("emrcase", c);
									mContext.startActivity(intent);
									// Finishing the host activity after starting the editor means
									// Back does not return to this list.
									mContext.finish();
								} else {
									ToastUtils.shortShow(object.optString("message"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtils.shortShow("操作失败");
							}
						} else {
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
	 * Discards every field from a previous run and starts a blank case whose type id is "1" on
	 * both the case and its EmrType.
	 */
	public void setEmrData() {
		emrCase = new EmrCase();
		EmrType emrType = new EmrType();
		emrType.setTypeId("1");
		emrCase.setTypeId("1");
		emrType.setTypeName("牙体牙髓");
		emrCase.setEmrType(emrType);
	}

	/**
	 * Caches one row's views; tv_orderState and orderModel are both looked up from
	 * R.id.orderModel, so they are the same TextView.
	 */
	class ViewHolder {
		Button btn_confirm, btn_lookStatus;
		RelativeLayout rl_order_detail;

		TextView factoryName, totalPrice, orderModel, sufferName, tv_orderState;
		ImageView orderImage;
		Button btn_emr;
		LinearLayout ll_category;
		LinearLayout ll_categoryCount;
	}

	/**
	 * Holds the most recent confirmation hint; each click on a record button replaces it.
	 */
	private Dialog mDialogHint;
}
