/*
 * Lets the user pick product labels from a list fetched from the server, add new labels, and hand
 * the chosen label texts back to the caller. onCreate finds the views and makes an add-button
 * image the flow layout's first child. It then POSTs for the existing labels, and each returned
 * label becomes a CheckBox appended after that image. Tapping the image opens a one-line text
 * dialog; its confirm POSTs the new label and, on state "1", appends another CheckBox. The confirm
 * area collects the texts of all checked boxes and returns them under the "label" extra with
 * RESULT_OK.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.bean.ProductLabel;
import com.sollelix.dialog.MySingleTextDialog;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.widget.XCFlowLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLabelActivity extends BaseActivity implements View.OnClickListener {
	private XCFlowLayout mFlowLayout;
	private ImageView mImageView;
	private RelativeLayout mImageBack;
	private RelativeLayout mInputDisirm;
	private String[] mArrLabel;
	
	private ArrayList<String> mHasChoosedLabel;
	private ArrayList<ProductLabel> mListLabel;
	private ArrayList<CheckBox> mListCheckBox;
	/**
	 * One margin object, set to 5 on every side in initData, is shared by the add image and every
	 * label CheckBox placed in the flow layout.
	 */
	private final ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
	
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_label);
		initView();
		initData();
		getLabelInfo();
		super.onCreate(savedInstanceState);
	}
	/**
	 * 初始化view
	 */
	public void initView(){
		mFlowLayout = (XCFlowLayout)findViewById(R.id.label);
		mImageBack = (RelativeLayout)findViewById(R.id.rl_imageBack);
		mInputDisirm = (RelativeLayout)findViewById(R.id.input_desirm);
	}
	/**
	 * 初始化数据
	 */
	public void initData(){
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
        lp.bottomMargin = 5;
        //存放选好的标签
        mHasChoosedLabel = new ArrayList<String>();
        mListCheckBox = new ArrayList<CheckBox>();
        // The add image is added first, so it is always child 0 of the flow layout; every label is
        // appended after it, which is why onClick starts its scan at index 1.
        mImageView = new ImageView(AddLabelActivity.this);
        mImageView.setBackgroundResource(R.drawable.bg_addlabel_selector);
        mFlowLayout.addView(mImageView,lp);
        //创建加载框
        mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
	}
	@Override
	protected void setListener() {
		super.setListener();
		// These calls use views created in initView and initData, so those methods must have run
		// before setListener is called.
		mImageBack.setOnClickListener(this);
		mInputDisirm.setOnClickListener(this);
		mImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showAddLabelDialog();
			}
		});
	}
	/**
	 * 获取标签信息
	 */
	public void getLabelInfo(){
		// Dismissing before showing keeps a single progress dialog on screen even if an earlier
		// request left it open.
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.getLabelItem(this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The progress dialog is closed on both outcomes; a null or empty body leaves only
				// the add image in the flow layout.
				mDialog.dismiss();
				String result = arg0.result;
				if(result!=null&&!result.equals("")){
					mListLabel = ProductLabel.getProductLabel(result);
					int length = mListLabel.size();
					// Label texts are copied in server order, so three ProductLabel entries give
					// three CheckBoxes in that same order.
					mArrLabel = new String[length];
					for(int i=0;i<length;i++){
						mArrLabel[i] = mListLabel.get(i).getLabelSub();
					}
					if(mArrLabel==null||mArrLabel.length==0){
						ToastUtils.shortShow(R.string.no_label);
					}else{
						initChildViews(mArrLabel);
					}
				}
			}
			
		});
	}
	/**
	 * 根据返回的内容显示标签
	 * @param arr
	 */
	private void initChildViews(String[] arr){
		for (int i = 0; i < arr.length; i++) {
			View itemView = getLayoutInflater().from(this).inflate(R.layout.lable_item_layout, null);
			CheckBox checkBox = (CheckBox)itemView;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						// mListCheckBox follows the checked state: a box is added when it is
						// checked and removed when it is unchecked.
						mListCheckBox.add((CheckBox)buttonView);
					}else{
						mListCheckBox.remove(buttonView);
					}
				}
			});
			checkBox.setText(arr[i]); 
			mFlowLayout.addView(checkBox, lp);
	    }
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.input_desirm:
			//选择的标签
			int length = mFlowLayout.getChildCount();
			// Starting at 1 skips the add image, so only CheckBoxes are cast. Because the loop
			// reads isChecked directly, boxes added through the dialog are also collected even
			// though they have no change listener.
			for(int i=1;i<length;i++){
				if(((CheckBox)mFlowLayout.getChildAt(i)).isChecked()){
					String label = ((CheckBox)mFlowLayout.getChildAt(i)).getText().toString().trim();
					// Texts are trimmed, so a label shown as " a " is returned as "a".
					mHasChoosedLabel.add(label);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("label", mHasChoosedLabel);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	/**
	 * 添加标签
	 */
	public void showAddLabelDialog(){
		// This local dialog shadows the progress-dialog field, so every mDialog inside this
		// method, including inside the callbacks, refers to the text-input dialog.
		final MySingleTextDialog mDialog = new MySingleTextDialog(this, R.layout.single_line_dialog, R.style.MyDialog, R.string.add_label, "", "");
		mDialog.setOnClickListenerForConfirm(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mDialog.isShowing()){
					mDialog.dismiss();
				}
				mDialog.show();
				
				final String labelName = mDialog.getSingleText().toString().trim();
				// Input that is empty after trimming only shows a hint toast, and no request is
				// sent.
				if(labelName==null||labelName.equals("")){
					ToastUtils.shortShow(R.string.tip_input_label);
				}else{
					RequestParams params = MakeJson.addLabelItem(AddLabelActivity.this, labelName);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, "https://app.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							mDialog.dismiss();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							mDialog.dismiss();
							String result = arg0.result;
							if(result!=null&&!result.equals("")){
								try {
									JSONObject jsonObj = new JSONObject(result);
									String state = jsonObj.optString("state");
									// Only state "1" adds the label, as a CheckBox with no change
									// listener appended to the end of the flow layout; any other
									// state shows the server's message text as a toast.
									if(state.equals("1")){
										ToastUtils.shortShow(R.string.label_add_success);
										View itemView = getLayoutInflater().from(AddLabelActivity.this).inflate(R.layout.lable_item_layout, null);
										CheckBox checBox = (CheckBox)itemView;
										checBox.setText(labelName);
										mFlowLayout.addView(checBox,lp);
									}else{
										String message = jsonObj.optString("message");
										ToastUtils.shortShow(message);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
				
					});
				}
			}
		});
		mDialog.show();
	}
}
