/*
 * Shows a bottom panel for paying a set of orders. setOrder totals their subtotals, collects their
 * bill ids, and asks the server for salesmen, keeping the first one's name, phone and id as the
 * payer. The send-code button starts a 60-second countdown: a Timer task posts message 17 to a
 * Handler, which updates the button text. Editing the code field, a failed send, or tapping above
 * the panel stops the countdown. The confirm button posts the company, salesman id, entered code
 * and bill ids, and dismisses on success. companyId, mobilePhone and salesmanId are written by
 * setOrder and its response callback, and the button handlers read them.
 */
package com.sollelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.bean.Order;
import com.sollelix.bean.SalesMan;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeginPayPopuWindow extends PopupWindow {

	private View beginPayView;
	
	// 总价
	private TextView tv_totalCount;
	// 选择支付人
	private TextView tv_choosePayMan;
	// 支付验证码显示
	private TextView tv_codeNum;
	//发送支付验证码
	private Button btn_payOrderCode;
	// 确认支付
	private Button btn_payDecide;
	// 输入验证码
	private EditText et_writeCode;

	private Context context;
	
	private String companyId;
	private String mobilePhone;
	private String salesmanId;
	
	 private Timer mTimer;    
	 private MyTimeTask myTimeTask;
	 
	 private ArrayList<SalesMan> salesList;
	 
	 private SalesMan salesMan;
	 
	 private PopMenu popMenu;
	 
	 private int mCount;

	/**
	 * Only builds the view and timer; the send and confirm buttons get their listeners in
	 * setOrder, so setOrder must be called before they respond.
	 */
	public BeginPayPopuWindow(Context context, View.OnClickListener itemsOnClick) {
		super();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		this.context = context;
		
        mTimer = new Timer();
        myTimeTask = new MyTimeTask(); 
        popMenu = new PopMenu(context);  
        
        salesList = new ArrayList<SalesMan>();
        
		// 引入窗口配置文件
        beginPayView = inflater.inflate(R.layout.begin_pay, null);
		// 各控件实例化
        tv_totalCount = (TextView) beginPayView.findViewById(R.id.tv_totalCount);
        tv_choosePayMan = (TextView) beginPayView.findViewById(R.id.tv_choosePayMan);
        tv_codeNum = (TextView) beginPayView.findViewById(R.id.tv_codeNum);
        btn_payOrderCode = (Button) beginPayView.findViewById(R.id.btn_payOrderCode);
        btn_payDecide = (Button) beginPayView.findViewById(R.id.btn_payDecide);
        et_writeCode = (EditText) beginPayView.findViewById(R.id.et_writeCode);
        
        // Any edit to the code field cancels a running countdown and re-enables the send button.
        et_writeCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				stopCountDown();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
 
        // 调整界面只适应软键盘、未遮挡现象
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 设置弹出窗体的View
		this.setContentView(beginPayView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// beginPayView点击事件，当点击ll_begin_pay外层时，窗口消失
		beginPayView.setOnTouchListener(new View.OnTouchListener() {

		// Touch y is in beginPayView coordinates, and the top of ll_begin_pay is the panel's upper
		// edge, so only a release above the panel dismisses and stops the countdown; returning
		// true consumes every touch on the root.
		public boolean onTouch(View v, MotionEvent event) {
			// 设置在XML的id
			int height = beginPayView.findViewById(R.id.ll_begin_pay).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					dismiss();
					stopCountDown();
				}
			}
			return true;
			}
		});
	}
	
	/**
	 *  获取数据
	 * @param orderList
	 */
	public void setOrder(ArrayList<Order> orderList) {
		// Subtotals are summed as float, e.g. 12.5 and 7.5 give 20.0, shown as "共计20.0元".
		float count = 0f;
		JSONArray billIdArray = new JSONArray();
		// With a null or empty list nothing is shown, no request is sent and no button listeners
		// are attached.
		if(orderList != null && !orderList.isEmpty()){
			// The first order's company id is used for all three requests.
			companyId = orderList.get(0).getCompanyId();
			for (Order order : orderList) {
				count += order.getSubTotal();
				billIdArray.put(order.getBillId());
			}
			tv_totalCount.setText("共计" + count + "元");	
			
			RequestParams params = MakeJson.getsalesMan(context, companyId);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://shopapi.example/?", params, new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					String result = arg0.result;
					// Only a non-empty body with state "1" and a non-empty list updates the payer;
					// otherwise the earlier payer fields are kept.
					if (result != null && !result.equals("")) {
						JSONObject object;
						try {
							object = new JSONObject(result);
							String state = object.getString("state");
							if(state.equals("1")){
								salesList = SalesMan.getSalesManlist(result);
								if(salesList != null && !salesList.isEmpty()){
									int count = salesList.size();
									// Only the i == 0 iteration acts, so the first salesman
									// returned becomes the payer.
									for(int i=0;i<count; i++){
										if(i == 0){
											tv_choosePayMan.setText(salesList.get(i).getEmployeeName());
											mobilePhone = salesList.get(i).getMobilePhone();
											salesmanId = salesList.get(i).getEmployeeId();
											tv_codeNum.setText("验证码将发送至"+mobilePhone+"，请注意查收！");
										}
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
			
			btn_payOrderCode.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The button is disabled and the countdown started before the phone check, so
					// with no phone yet the method returns with the countdown running and sends
					// nothing.
					btn_payOrderCode.setEnabled(false);
					startCountDown();
					if(!(mobilePhone != null && !mobilePhone.equals(""))){
						return;
					}
					RequestParams params = MakeJson.sendVerifyCodeOrder(context, companyId);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, "https://shopapi.example/?", params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// A network failure ends the countdown and re-enables the button so
							// the user can request another code.
							stopCountDown();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							if (result != null && !result.equals("")) {
								JSONObject object;
								try {
									object = new JSONObject(result);
									String state = object.getString("state");
									if(state.equals("1")){
										ToastUtils.shortShow("发送成功");
									}else{
										ToastUtils.shortShow(object.optString("mes"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			});
			
			btn_payDecide.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Trimming makes whitespace-only input count as empty and show the prompt
					// instead of sending.
					String code = et_writeCode.getText().toString().trim();
					if(code != null && !code.equals("")){
						// billIdArray and companyId come from this setOrder call; a later call
						// attaches a new listener that carries its own values.
						RequestParams params = MakeJson.beginPayOrderList(context, companyId, salesmanId, code, billIdArray);
						HttpUtils http = new HttpUtils();
						http.send(HttpRequest.HttpMethod.POST, "https://shopapi.example/?", params, new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0, String arg1) {
								
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								String result = arg0.result;
								if (result != null && !result.equals("")) {
									JSONObject object;
									try {
										object = new JSONObject(result);
										String state = object.getString("state");
										// Both outcomes show the server's "mes" text; only state
										// "1" closes the window.
										if(state.equals("1")){
											ToastUtils.shortShow(object.optString("mes"));
											dismiss();
										}else{
											ToastUtils.shortShow(object.optString("mes"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}else{
						ToastUtils.shortShow("请输入验证码！");
					}
				}
			});
		}
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing this window, so timer
	 * ticks reach that thread rather than the Timer thread.
	 */
	Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 17:
                	// Trace: startCountDown sets 60, and the immediate first tick shows "59秒";
                	// tick 60 shows "0秒"; tick 61 reaches -1, cancels the task, resets to 60 and
                	// restores the enabled "发送验证码" button.
                	mCount -= 1;
                    if(mCount == -1){
                    	if(mTimer != null && myTimeTask != null){
                    		myTimeTask.cancel();
                    		mCount = 60;
                    	}
                    	btn_payOrderCode.setText("发送验证码");
                    	btn_payOrderCode.setEnabled(true);
                    }else{
                    	String count = mCount + "秒";
                    	btn_payOrderCode.setText(count);
                    }
                    
                    break;
            }
        }
    };

	/**开启计时器*/
	private void startCountDown(){	
		// A TimerTask cannot be scheduled twice, so any old task is cancelled and a fresh one is
		// scheduled: no delay, then every 1000 ms.
		if(mTimer != null){
			if(myTimeTask != null){
				myTimeTask.cancel();
			}
			mCount = 60;
			myTimeTask = new MyTimeTask();
			mTimer.schedule(myTimeTask, 0, 1000);
		}
		// The first tick replaces this label almost at once with the seconds left.
		btn_payOrderCode.setText("发送验证码");
		
	}
	/**关闭计时器*/
	private void stopCountDown(){
		
		// Calling this with no countdown running only resets the label and enables the button.
		if(mTimer != null && myTimeTask != null){
    		myTimeTask.cancel();
    		mCount = 60;
    	}
		btn_payOrderCode.setText("发送验证码");
		btn_payOrderCode.setEnabled(true);
		
	}
	/**
	 * Runs on the Timer's background thread, so it posts message 17 to the handler, and all UI
	 * changes happen in handleMessage.
	 */
	private class MyTimeTask extends TimerTask{
        @Override
        public void run()
        {
            Message msg = handler.obtainMessage(17);
            msg.sendToTarget();
        }
    }
}
