/*
 * Builds a new dental-design order from one form: patient details, a factory and salesman, tooth
 * products in three groups, an optional annex, labels, and a note made of text, a recorded voice
 * clip and a cropped image. Lookup lists such as colors, annexes, factories, products, salesmen
 * and labels come from POST requests whose JSON has a "state" of "1" on success and the payload in
 * "mes"; they fill PopMenu instances. Tooth positions are picked in ChooseTeethActivity and come
 * back through onActivityResult. Picking a product then turns the newly checked teeth into JSON
 * entries and adds to the running totalPrice. The voice clip and image are uploaded first, and
 * commitOrder sends their returned addresses together with the collected JSON.
 */
package com.sollelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.bean.Annex;
import com.sollelix.bean.EventCategory;
import com.sollelix.bean.Factory;
import com.sollelix.bean.FixCategory;
import com.sollelix.bean.ProductLabel;
import com.sollelix.bean.RemoveCategory;
import com.sollelix.bean.SalesMan;
import com.sollelix.bean.ToothColor;
import com.sollelix.dialog.DialogUtils;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.entity.UserLoginUtils;
import com.sollelix.widget.XCFlowLayout;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.FileUtils;
import com.sollelix.utils.Utils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.widget.ChoosepicPopuWindow;
import com.sollelix.widget.PopMenu;
import com.sollelix.widget.RecorderPopuwindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and checkbox listener: most views are routed through onClick by
 * view id, while menu selections go to the listener fields declared further down.
 */
public class AddDesignActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener{
	
	private final static String TAG = "AddDesign";
	private ChoosepicPopuWindow _choosePicPopuwindow;
	//录音
	private RecorderPopuwindow _rdPopuwindow;
	private String _localImageName;
	private Dialog mDialog;
	private TextView _fill_fc_name;
	private TextView _fill_clinic_name;
	private TextView _fill_doctor_name;
	private TextView _fill_doctor_phone;
	private LinearLayout _ll_gender;
	private TextView _tv_gender;
	private TextView _order_totalPrice;
	private PopMenu _sexPopMenu;
	private CheckBox _checkBox_try;
	private CheckBox _checkBox_urgent;
	
	//选择固定类牙齿部位
	private RelativeLayout _rl_choose_fix_tooth;
	
	private  LinearLayout _ll_fix_top,_ll_fix_bottom;
	private ImageView[][] _fixTeeth_iamges;
	private ImageView[][] _eventTeeth_iamges;
	/**
	 * Selection grid indexed [row][column], with row 0 the upper arch and 16 columns per row. It
	 * is sent to ChooseTeethActivity so earlier choices show as checked, and it is replaced by
	 * that activity's result.
	 */
	private boolean[][] _fixIsChecked = new boolean[2][16];
	
	/**
	 * Teeth newly checked in the last ChooseTeethActivity round that no fixed product has been
	 * applied to yet. The fixed category listener turns every true cell into an order entry and
	 * then clears the whole grid, so each tooth is priced only once per pick.
	 */
	private boolean[][] _fixDiffChecked = new boolean[2][16];
	/**
	 * Pending counterpart of _fixDiffChecked for row-arrangement teeth; only the getRemoveUnit
	 * callback reads it and clears it.
	 */
	private boolean[][] _removeDiffChecked = new boolean[2][16];
	
	/**
	 * Request codes for startActivityForResult. onActivityResult tells the returning screens apart
	 * only by these values, so they must stay distinct.
	 */
	private static final int _CHOOSE_FC = 4;
	private List<FixCategory> _listFix;
	private List<FixCategory> _ischoosedFix;
	//保存每次的固定类为json
	private List<JSONObject> _fixJsonList;
	private static final int _FLAG_CHOOSE_IMG = 5;
	private static final int _FLAG_CHOOSE_PHONE = 6;
	private static final int _TOOTH_CHOOSE_FIX = 7;
	private static final int _TOOTH_CHOOSE_EVENT = 8;
	private static final int _FLAG_MODIFY_FINISH = 9;
	
	private PopMenu _annexPopMenu;
	private TextView _tv_add_annex;
	private boolean _isTest;
	private boolean _isUrgent;
	/**
	 * File name inside FileUtils.FILE_RECORDER; the recorder popup plays it back, and the upload
	 * after recording reads it.
	 */
	private String _recordeName = "mysound.mp3";
	
	private RelativeLayout _rl_title_event;
	//添加排牙类别
	private RelativeLayout _choose_teeth_event;
	private LinearLayout _ll_event_top,_ll_event_bottom;
	private boolean[][] _eventIsChecked = new boolean[2][16];
	
	private LinearLayout _ll_teeth_event;
	//录音，文字，上传图片
	private RelativeLayout _rl_addVoice;
	private RelativeLayout _rl_addText;
	private RelativeLayout _rl_addImage;
	private RelativeLayout _rl_commit_order;
	private RelativeLayout _rlRuestsend;
	private ScrollView _sc_write_design;
	
	private ImageView _iv_requestimage;
	private RelativeLayout _rl_imageback;
	private TextView _tv_add_text;
	private TextView _tv_add_voice;
	private TextView _tv_add_image;
	private Button _btn_send_sure;
	private RelativeLayout _iv_voice_message;
	private ImageView _iv_listenVoice;
	private TextView _tv_voiceTime;
	private Button _btSend;
	private EditText _etRequest;
	
	//请求录音的地址Url
	private String voiceUrl = "";
	//请求上传图片的地址url
	private String imageUrl = "";
	/**
	 * Target file given to the camera as EXTRA_OUTPUT; it becomes the crop source when the camera
	 * result carries no data Uri.
	 */
	private Uri photoUri = null;
	
	private RelativeLayout _choose_teeth_fixed;
	
	private PopMenu _fixCategoryMenu;
	/**
	 * Id of the selected factory. Product, salesman and order requests all send it, and the
	 * product and salesman pickers refuse to open while it is null or empty.
	 */
	private String _comPanyId;
	
	private PopMenu _eventCategoryMenu;
	private TextView _event_category;
	private EventCategory _eventCategory;
	private JSONObject _eventObject;
	private List<EventCategory> _listEvent;
	private String[] arrEvent;
	
	private PopMenu _removeCategoryMenu;
	private TextView _remove_category;
	private String _orderNum;
	private String _relateClinic;
	
	private TextView _fixed_category;
	private String[] arrFix;
	private FixCategory fixCategory = null;
	/**
	 * Running order total shown in _order_totalPrice. Fixed and row-arrangement picks only ever
	 * add to it, while the event amount listener first subtracts its previous eventPrice, so a new
	 * amount replaces the old one instead of stacking.
	 */
	private float totalPrice = 0;
	
	private PopMenu _toothColorMenu;
	private TextView _fixed_color;
	private String _fixColor;
	private String[] arrColor;
	private List<ToothColor> _listColor;
	/**
	 * Set from the chosen fixed product's isColor flag, where anything but "0" means true. It
	 * gates the color picker and makes a color required at commit.
	 */
	private boolean _hasColor;
	private String[] arrAnnex;
	private List<Annex> _listAnnex;
	private Annex annex = null;
	private String[] arrSalesMan;
	private PopMenu _salesManPopMenu;
	private TextView _tv_salesman;
	private SalesMan salesMan = null;
	private List<SalesMan> _listSalesMan;
	
	private EditText _et_patient_name;
	private EditText _et_age;
	private RelativeLayout _rl_add_design;
	
	private List<RemoveCategory> _listRemove;
	private String[] arrRemove;
	private PopMenu _eventAmountPopMenu;
	private String[] arrCount;
	/**
	 * Group number stored as "color" in each fixed entry. It goes up by one each time a fixed
	 * product is applied to at least one tooth, so entries from the same pick share a number: the
	 * first pick gets 1, the second gets 2.
	 */
	private int count = 0;
	private TextView _event_count;
	private List<ProductLabel> _listLabel;
	
	
	private XCFlowLayout  _labelToplayout;
	private XCFlowLayout _labelBottomlayout;
	private ImageView  _iv_add_label;
	private String[] addLabel;
	/**
	 * Row-arrangement entries for the order's "Tooth" array. Once it holds one entry, tapping the
	 * arrangement tooth chart only shows a toast, which limits the order to one such product.
	 */
	private List<JSONObject> _removeJsonList;
	private List<RemoveCategory> _ischooseRemove;
	/**
	 * Unit text read from the first "mes" item in getRemoveUnit; whether it is non-null decides if
	 * "amount" is written.
	 */
	private String removeUnit;
	private User _user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_design);
		// initView must run before the requests, because their callbacks write into the menus and
		// text views it creates.
		initView();
		loadInfo();
		getToothColor();
		getAttachment();
		getFactoryList();
	}

	/**
	 * Looks up every view, creates the PopMenus with their listeners and empty lists, resets the
	 * four tooth grids and maps each tooth ImageView into 2-row arrays. An optional "result" extra
	 * becomes the order number; when it is absent, commitOrder makes one from the current time.
	 */
	public void initView() {
		Intent intent = getIntent();
		if (intent != null) {
			_orderNum = intent.getStringExtra("result");
		}
		_order_totalPrice = (TextView) findViewById(R.id.order_totalPrice);
		mDialog = new Dialog(this,R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		_sexPopMenu = new PopMenu(this);
		_sexPopMenu.addItems(this.getResources().getStringArray(R.array.sex));
		_sexPopMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The gender shown is the text of the tapped row's tv_item, and commitOrder later
				// compares it with the placeholder "选填".
				_tv_gender.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
				_sexPopMenu.dismiss(); 
			}
		});
		//固定类别
		_fixCategoryMenu = new PopMenu(this);
		_fixCategoryMenu.setOnItemClickListener(fixCategoryPopMenuItemListener);
		_listFix = new ArrayList<FixCategory>();
		_ischoosedFix = new ArrayList<FixCategory>();
		_fixJsonList = new ArrayList<JSONObject>();
		//牙齿颜色
		_toothColorMenu = new PopMenu(this);
		_toothColorMenu.setOnItemClickListener(toothColorPopMenuItemListener);
		_fixed_color = (TextView) findViewById(R.id.fixed_color);
		_fixed_color.setOnClickListener(this);
		_listColor = new ArrayList<ToothColor>();
		//添加附件
		_listAnnex = new ArrayList<Annex>();
		_annexPopMenu = new PopMenu(this);
		_annexPopMenu.setOnItemClickListener(annexPopMenuItemListener);
		_tv_add_annex = (TextView) findViewById(R.id.tv_add_annex);
		_tv_add_annex.setOnClickListener(this);
		
		_tv_salesman = (TextView) findViewById(R.id.tv_salesman);
		_tv_salesman.setOnClickListener(this);
		_salesManPopMenu = new PopMenu(this);
		_salesManPopMenu.setOnItemClickListener(salesManPopMenuItemListener);
		_listSalesMan = new ArrayList<SalesMan>(); 
		//添加是否试戴，是否加急
		_checkBox_try = (CheckBox) findViewById(R.id.checkBox_try);
		_checkBox_urgent = (CheckBox) findViewById(R.id.checkBox_urgent);
		_checkBox_try.setOnCheckedChangeListener(this);
		_checkBox_urgent.setOnCheckedChangeListener(this);
		
		//活动类及数量选择
		_eventCategoryMenu = new PopMenu(this);
		_eventAmountPopMenu = new PopMenu(this);
		_eventAmountPopMenu.setOnItemClickListener(EventAmountPopMenuItemListener);
		_eventCategoryMenu.setOnItemClickListener(eventCategoryItemClickListener);
		_event_category = (TextView) findViewById(R.id.event_category);
		_event_category.setOnClickListener(this);
		_listEvent = new ArrayList<EventCategory>();
		// The amount menu's items come from a fixed resource array. EventAmountPopMenuItemListener
		// treats position 0, position 1 and anything higher as three different cases, so the order
		// of the array matters.
		arrCount = this.getResources().getStringArray(R.array.position);
		if (arrCount != null) {
			_eventAmountPopMenu.addItems(arrCount);
		}
		_event_count = (TextView) findViewById(R.id.event_amount);
		_event_count.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text still equal to the placeholder means no event product was picked. The
				// amount listener reads _eventCategory, which is set only by that pick.
				if (_event_category.getText().equals("活动类")) {
					ToastUtils.shortShow("请先选择活动类别！");
				}else {
					_eventAmountPopMenu.showAsDropDown(v);
				}
				
			}
		});
		//排牙类选择
		_removeCategoryMenu = new PopMenu(this);
		_removeCategoryMenu.setOnItemClickListener(removeCategoryItemClickListener);
		_remove_category = (TextView) findViewById(R.id.remove_category);
		_remove_category.setOnClickListener(this);
		_listRemove = new ArrayList<RemoveCategory>();
		_ischooseRemove = new ArrayList<RemoveCategory>();
		_removeJsonList = new ArrayList<JSONObject>();
		//语音
		_iv_voice_message = (RelativeLayout) findViewById(R.id.iv_voice_message);
		_iv_voice_message.setOnClickListener(this);
		_iv_listenVoice = (ImageView) findViewById(R.id.iv_listenVoice);
		_tv_voiceTime = (TextView) findViewById(R.id.tv_voiceTime);
		_tv_add_voice = (TextView) findViewById(R.id.tv_add_voice);
		_btn_send_sure = (Button) findViewById(R.id.send_sure);
		//文字要求
		_tv_add_text = (TextView) findViewById(R.id.tv_add_text);
		_btSend = (Button) findViewById(R.id.btSend);
		_btSend.setOnClickListener(this);
		_etRequest = (EditText) findViewById(R.id.et_request);
		_listLabel = new ArrayList<ProductLabel>();
		_iv_add_label = (ImageView) findViewById(R.id.iv_add_label);
		_labelToplayout = (XCFlowLayout) findViewById(R.id.toplayout);
		_labelBottomlayout = (XCFlowLayout) findViewById(R.id.bottomlayout);
		_iv_add_label.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLabelInfo();
			}
		});
		
		//立即下单
		_rl_commit_order = (RelativeLayout) findViewById(R.id.rl_commit_order);
		_rl_commit_order.setOnClickListener(this);
		_et_patient_name = (EditText) findViewById(R.id.et_patient_name);
		_et_age = (EditText) findViewById(R.id.et_age);
		
		_tv_gender = (TextView) findViewById(R.id.tv_gender);
		_ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
		_ll_gender.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_sexPopMenu.showAsDropDown(v);
			}
		});
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_rl_imageback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_tv_add_image = (TextView) findViewById(R.id.tv_add_image);
		
		_iv_requestimage = (ImageView) findViewById(R.id.iv_requestimage);
		_iv_requestimage.setOnClickListener(this);
		
		_choose_teeth_fixed = (RelativeLayout) findViewById(R.id.choose_teeth_fixed);
		_ll_teeth_event = (LinearLayout) findViewById(R.id.teeth_event);
		_rl_title_event = (RelativeLayout) findViewById(R.id.rl_title_event);
		_rl_addVoice = (RelativeLayout) findViewById(R.id.rl_add_voice);
		_rl_addText = (RelativeLayout) findViewById(R.id.rl_add_text);
		_rl_addImage = (RelativeLayout) findViewById(R.id.rl_add_image);
		_rlRuestsend = (RelativeLayout) findViewById(R.id.rlRequestsend);
		_sc_write_design = (ScrollView) findViewById(R.id.sc_write_design);
		_fixed_category = (TextView) findViewById(R.id.fixed_category);
		_rl_add_design = (RelativeLayout) findViewById(R.id.rl_add_design);
		
		
		_choose_teeth_event = (RelativeLayout) findViewById(R.id.teeth_event_position);
		// Each chart layout must hold the upper row at child 0 and the lower row at child 1, each
		// a LinearLayout whose children are all ImageViews.
		_ll_event_top = (LinearLayout) _choose_teeth_event.getChildAt(0);
		_ll_event_bottom = (LinearLayout) _choose_teeth_event.getChildAt(1);
		
		_rl_choose_fix_tooth = (RelativeLayout) findViewById(R.id.choose_teeth_fixed);
		
	    // Java already creates the boolean grids filled with false; this loop just makes the
	    // starting state explicit.
	    for(int i =0; i<2 ; i++) {
			for(int j =0; j<16; j++) {
				_fixIsChecked[i][j] = false;
				_eventIsChecked[i][j] = false;
				_fixDiffChecked[i][j] = false;
				_removeDiffChecked[i][j] = false;
			}
		}
		
		_ll_fix_top = (LinearLayout) _rl_choose_fix_tooth.getChildAt(0);
		_ll_fix_bottom = (LinearLayout) _rl_choose_fix_tooth.getChildAt(1);
		// The column count comes from the upper fixed row and is used for both charts, so the
		// event chart needs at least as many teeth per row; chooseTooth assumes 16.
		int mCount_fix = _ll_fix_top.getChildCount();
		_fixTeeth_iamges = new ImageView[2][mCount_fix];
		_eventTeeth_iamges = new ImageView[2][mCount_fix];
		for (int i =0; i<2; i++) {
			for (int j =0; j<mCount_fix; j++) {
				if (i==0) {
					_fixTeeth_iamges[i][j] = (ImageView) _ll_fix_top.getChildAt(j);
					_eventTeeth_iamges[i][j] = (ImageView) _ll_event_top.getChildAt(j);
				}else {
					_fixTeeth_iamges[i][j] = (ImageView) _ll_fix_bottom.getChildAt(j);
					_eventTeeth_iamges[i][j] = (ImageView) _ll_event_bottom.getChildAt(j);
				}
			}
		}
	     
		
		_choose_teeth_fixed.setOnClickListener(this);
		_choose_teeth_event.setOnClickListener(this);
		_ll_teeth_event.setOnClickListener(this);
		_rl_title_event.setOnClickListener(this);
		_rl_addVoice.setOnClickListener(this);
		_rl_addImage.setOnClickListener(this);
		_rl_addText.setOnClickListener(this);
		_fixed_category.setOnClickListener(this);
		
		// Any touch on the scrolling form hides the text-request panel, and returning false lets
		// the ScrollView still handle the touch and scroll.
		_sc_write_design.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_rlRuestsend.setVisibility(View.GONE);
				return false;
			}
		});
		
		_fill_fc_name = (TextView) findViewById(R.id.fill_fc_name);
		_fill_clinic_name = (TextView) findViewById(R.id.fill_clinic_name);
		_fill_doctor_name = (TextView) findViewById(R.id.fill_doctor_name);
		_fill_doctor_phone = (TextView) findViewById(R.id.fill_doctor_phone);
		_fill_fc_name.setOnClickListener(this);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		showDialog();
		_choosePicPopuwindow = new ChoosepicPopuWindow(this, new ItemOclickListen());
		//录音
		_rdPopuwindow = new RecorderPopuwindow(this,new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_rdPopuwindow.dismiss();
				// A _second above zero means something was recorded. Dismissing with nothing
				// recorded leaves the voice row and voiceUrl untouched.
				if (_rdPopuwindow._second > 0) {
					if (_iv_voice_message.getVisibility() == View.GONE) {
						_iv_voice_message.setVisibility(View.VISIBLE);
						_tv_add_voice.setVisibility(View.GONE);
					}
					// The shown duration is _second minus one; for example, a _second of 6
					// displays 5.
					_tv_voiceTime.setText(_rdPopuwindow._second-1 + "");
					File file = new File(FileUtils.FILE_RECORDER,_recordeName);
					String path = file.getAbsolutePath();
					System.out.println("--path--" + path + "--name:" + _recordeName);
					// Because the type is "audio/mp3", uploadRequest stores the returned address
					// in voiceUrl.
					uploadRequest("audio/mp3", file);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		_user = UserInfoUtils.readUserInfo(this);
		_fill_doctor_name.setText(_user.get_linkmanName());
		if (_user.get_linkmanName().equals("") || _user.get_linkmanName().equals("null")) {
			DialogUtils.writeDataDialog(this);
		}
		_fill_doctor_phone.setText(_user.get_mobilePhone());
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()) {
		case R.id.checkBox_try:
			_isTest = isChecked;
			break;
		case R.id.checkBox_urgent:
			_isUrgent = isChecked;
			break;
		}
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		// Opening the chart resets the category and color labels to their placeholders. After new
		// teeth are picked, the user must choose a fixed product again, and that choice is what
		// consumes _fixDiffChecked.
		case R.id.choose_teeth_fixed:
			_fixed_category.setText("固定类");
			_fixed_color.setText("颜色");
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Current selections go out under top_ischeck and bottom_ischeck so that
			// ChooseTeethActivity opens with them already checked.
			for(int i=0; i<2 ; i++) {
				if(i ==0) {
					bundle.putBooleanArray("top_ischeck", _fixIsChecked[i]);
				}else {
					bundle.putBooleanArray("bottom_ischeck", _fixIsChecked[i]);
				}
			 
		  }
			intent.putExtra("fixbundle", bundle);
			intent.setClass(this, ChooseTeethActivity.class);
			startActivityForResult(intent, _TOOTH_CHOOSE_FIX);
			break;
		case R.id.fixed_category:
			if(_comPanyId == null || _comPanyId.equals("")) {
				ToastUtils.shortShow("您还没有关联加工厂！请去关联！");
			}else {
				// The product list is fetched only while the menu is empty, and getProduct opens
				// the menu itself once it is filled. Choosing a factory empties the menus, so the
				// next tap fetches that factory's products.
				if (!_fixCategoryMenu.hasItem()) {
					getProduct("1",v);
				}else {
					_fixCategoryMenu.showAsDropDown(v);
				}
			}
			
			break;
		case R.id.fixed_color:
			// The placeholder text means no fixed product has been chosen yet, so _hasColor does
			// not yet describe the current product.
			if (_fixed_category.getText().equals("固定类")) {
				ToastUtils.shortShow("请先选择固定类别");
			}else {
				if (_hasColor) {
					if (!_toothColorMenu.hasItem()) {
						getToothColor();
					}
					_toothColorMenu.showAsDropDown(v);
				}else {
					ToastUtils.shortShow("该类别没有可选的颜色值");
				}
			}
			
			break;
		case R.id.rl_title_event:
			if (_ll_teeth_event.getVisibility() == View.GONE) {
				_ll_teeth_event.setVisibility(View.VISIBLE);
			}else {
				_ll_teeth_event.setVisibility(View.GONE);
			}
			break;
		case R.id.btSend:
			// request is kept as a field because commitOrder accepts it in place of a voice note.
			request = _etRequest.getText().toString().trim();
			if(request == null || request.equals("")) {
				ToastUtils.shortShow("请输入要求内容再发送！");
			}else {
				_tv_add_text.setBackgroundResource(R.drawable.bg_iv_sendmessage);
				_tv_add_text.setText(request);
				_tv_add_text.setTextColor(getResources().getColor(R.color.soya_cor5));
				_rlRuestsend.setVisibility(View.GONE);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  //隐藏键盘
			}
			break;
		case R.id.tv_add_annex:
			_annexPopMenu.showAsDropDown(v);
			break;
		case R.id.tv_salesman:
			if(_comPanyId == null || _comPanyId.equals("")) {
				ToastUtils.shortShow("您还没有关联加工厂，请去关联");
			}else {
				getSalesMan(v);
			}
			break;
		case R.id.rl_commit_order:
			commitOrder();
			break;
		case R.id.rl_add_voice:
			_rdPopuwindow.showAtLocation(_rl_addVoice,Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_voice_message:
			//播放录音
			_rdPopuwindow.soundUse(_recordeName);
			break;
		case R.id.rl_add_text: {
			_rlRuestsend.setVisibility(View.VISIBLE);
			_etRequest.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(_etRequest, 0);
			break;
		}
		case R.id.rl_add_image:
			_choosePicPopuwindow.showAtLocation(_rl_addImage,Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
			break;
		case R.id.fill_fc_name:
			Intent addFcintent = new Intent(this, FactoryActivity.class);
			startActivityForResult(addFcintent, _CHOOSE_FC);
			break;
		case R.id.teeth_event_position:
			if (_removeJsonList.size() >= 1) {
				ToastUtils.longShow("排牙类产品只能选取一种哦！");
			}else {
				// Resetting the label to its placeholder goes with getRemoveUnit, which needs a
				// product picked after the teeth in order to consume _removeDiffChecked.
				_remove_category.setText("排牙类");
				Intent intent_event = new Intent();
				Bundle eventbundle = new Bundle();
				for(int i=0; i<2 ; i++) {
					if(i == 0) {
						eventbundle.putBooleanArray("top_ischeck", _eventIsChecked[i]);
					}else {
						eventbundle.putBooleanArray("bottom_ischeck", _eventIsChecked[i]);
					}
				 
			  }
				intent_event.putExtra("eventbundle", eventbundle);
				intent_event.setClass(this, ChooseTeethActivity.class);
				startActivityForResult(intent_event, _TOOTH_CHOOSE_EVENT);
			}
			break;
		case R.id.remove_category:
			if(_comPanyId == null || _comPanyId.equals("")) {
				ToastUtils.shortShow("您还没有关联加工厂！请去关联！");
			}else {
				if (!_removeCategoryMenu.hasItem()) {
					getProduct("3",v);
				}else {
					_removeCategoryMenu.showAsDropDown(v);
				}
			}
			break;
		case R.id.event_category:
			if(_comPanyId == null || _comPanyId.equals("")) {
				ToastUtils.shortShow("您还没有关联加工厂！请去关联！");
			}else {
				if (!_eventCategoryMenu.hasItem()) {
					getProduct("2",v);
				}else {
					_eventCategoryMenu.showAsDropDown(v);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		//选择加工厂返回
		if (requestCode == _CHOOSE_FC) {
			if (resultCode==RESULT_OK) {
				// Products belong to one factory, so all three product menus are emptied; the next
				// tap on a category fetches again for the new _comPanyId.
				if (_fixCategoryMenu.hasItem()) {
					_fixCategoryMenu.removeAllItems();
				}
				_eventCategoryMenu.removeAllItems();
				_removeCategoryMenu.removeAllItems();
				if (data != null) {
					_comPanyId = data.getStringExtra("mCompanyId");
					_fill_fc_name.setText(data.getStringExtra("mfcName"));
					loadInfo();
				}
				// Called with null so the salesman list and the default first salesman are
				// refreshed without opening the menu.
				getSalesMan(null);
			}
		}
		//拍照返回，进行裁剪
		if (requestCode == _FLAG_CHOOSE_PHONE) {
			if (resultCode == RESULT_OK) {
				Uri uri = null;
				if (data != null) {
					if (data.getData() != null) {
						uri = data.getData();
					}
				}
				// When the camera writes to EXTRA_OUTPUT, the returned Intent may have no data
				// Uri, so the file kept in photoUri is cropped instead.
				if (uri == null) {
					if (photoUri != null) {
						uri = photoUri;
					}
				}
				Intent intent = getCropImageIntentByUri(uri);
				startActivityForResult(intent, _FLAG_MODIFY_FINISH);
			}
		}
		//相册选图返回，进行裁剪
		if (requestCode == _FLAG_CHOOSE_IMG) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					Uri uri = data.getData();
					// A Uri with an authority is looked up through the content resolver first;
					// both branches send the same Uri to the crop activity.
					if (!TextUtils.isEmpty(uri.getAuthority())) {
						//查询选择图片
						Cursor cursor = getContentResolver().query(
															uri, 
															new String[] { MediaStore.Images.Media.DATA }, 
															null, 
															null, 
															null);
						//返回 没找到选择图片
						if (null == cursor) {
							// A null cursor ends the flow here without cropping or uploading.
							ToastUtils.shortShow("当前相册没有照片");
							return;
						}
						//光标移动至开头获取图片路径
						if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
							String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
						cursor.close();
						Intent intent = getCropImageIntentByUri(uri);
						startActivityForResult(intent, _FLAG_MODIFY_FINISH);
					}else {
						Intent intent = getCropImageIntentByUri(uri);
						startActivityForResult(intent, _FLAG_MODIFY_FINISH);
					}
				}
			}
		}
		if (requestCode == _FLAG_MODIFY_FINISH) {
			if (resultCode == Activity.RESULT_OK) {
				// The crop was asked to return its data, so the result arrives as a Bitmap in the
				// "data" extra. Without it, nothing is saved or uploaded.
				if (!FileUtils.FILE_PIC_REQUEST.exists()) {
					FileUtils.FILE_PIC_REQUEST.mkdir();
				}
				File file = new File(FileUtils.FILE_PIC_REQUEST,"request.png");
				Bitmap bitmap = data == null ? null : data.getParcelableExtra("data");
				if (bitmap == null) {
					return;
				}
				// The 250 by 250 copy is only the on-screen preview; the full cropped bitmap is
				// what gets written to request.png as a PNG at quality 100.
				Bitmap ivRequest = Bitmap.createScaledBitmap(bitmap, 250, 250, true);
				if (_iv_requestimage.getVisibility() == View.GONE) {
					if(_tv_add_image.getVisibility() == View.VISIBLE) {
						_iv_requestimage.setVisibility(View.VISIBLE);
						_tv_add_image.setVisibility(View.GONE);
					}
				}
				_iv_requestimage.setImageBitmap(ivRequest);
				FileOutputStream outputStream = null;
				try {
					outputStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}finally{
					if (null != outputStream) {
						try {
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// The "image/png" type makes uploadRequest store the returned address in imageUrl,
				// which commitOrder requires.
				uploadRequest("image/png", file);
				}
			}
		if (requestCode == _TOOTH_CHOOSE_FIX) {
			if(resultCode == Activity.RESULT_OK) {
				// ChooseTeethActivity returns its selection inside a "bundle" extra, and the chart
				// array passed along tells chooseTooth which grids to update.
				Bundle bundle = data.getBundleExtra("bundle");
				chooseTooth(bundle,_fixTeeth_iamges);
			}
		}
		if (requestCode == _TOOTH_CHOOSE_EVENT) {
			if(resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getBundleExtra("bundle");
				chooseTooth(bundle,_eventTeeth_iamges);
			}
		}
	}
	
	/**
	 * Copies a returned selection into either the fixed or the event grids, choosing by whether
	 * imaView is the same array object as _fixTeeth_iamges. The full rows top_tooth and
	 * bottom_tooth set each ImageView's selected state. The rows newchecked_top and
	 * newchecked_bottom become the pending grid that the next product pick turns into order
	 * entries. The loops require each returned row to have 16 entries.
	 */
	public void chooseTooth(Bundle bundle,ImageView[][] imaView) {
		List<boolean[]> arrays = new ArrayList<boolean[]>();
		List<boolean[]> diffArrays = new ArrayList<boolean[]>();
		if (bundle != null) {
			for (int i = 0; i <2; i++) {
				if(i==0) {
					arrays.add(bundle.getBooleanArray("top_tooth"));
					diffArrays.add(bundle.getBooleanArray("newchecked_top"));
				}else {
					arrays.add(bundle.getBooleanArray("bottom_tooth"));
					diffArrays.add(bundle.getBooleanArray("newchecked_bottom"));
				}
			}
			if (diffArrays != null) {
				// This is a reference comparison, so any other array, including
				// _eventTeeth_iamges, updates the row-arrangement and event grids.
				if (imaView == _fixTeeth_iamges) {
					_fixDiffChecked = diffArrays.toArray(new boolean[0][]);
				}else {
					_removeDiffChecked = diffArrays.toArray(new boolean[0][]);
				}
			}
			if (arrays != null) {
				if (imaView == _fixTeeth_iamges) {
					_fixIsChecked = arrays.toArray(new boolean[0][]);
					for(int i =0; i<2 ; i++) {
						for(int j =0; j<16; j++) {
							imaView[i][j].setSelected(_fixIsChecked[i][j]);
						}
					}
				}else {
					_eventIsChecked = arrays.toArray(new boolean[0][]);
					for(int i =0; i<2 ; i++) {
						for(int j =0; j<16; j++) {
							imaView[i][j].setSelected(_eventIsChecked[i][j]);
						}
					}
				}
				
			}
		}
	}
	
	
	/**
	 * Opens the login dialog when no login name is stored or the saved status is logged out.
	 */
	public void showDialog() {
		if (TextUtils.isEmpty(UserLoginUtils.readLoginName(this))
				|| !UserLoginUtils.readLoginStatus(this)) {
				DialogUtils.loginDialog(this);
		}
	}
	
	/**
	 * Fetches the user's linked clinic and puts the fullName of the first "mes" element into the
	 * clinic field and _relateClinic. It runs at creation and again after a factory is chosen; the
	 * shared progress dialog is closed and reopened so each call shows it fresh.
	 */
	public void loadInfo() {
		if(mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = new RequestParams();
		params.addHeader("Cookie",UserInfoUtils.readCookies(this));
		params.addBodyParameter("Instance", "Order");
		params.addBodyParameter("ApiMethod","GetUserHospitalClinic");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"https://api.example/?",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				mDialog.dismiss();
				String infoResult = msg.result;
				if (infoResult == null || infoResult.equals("")) {
				}else {
					try {
						JSONObject jsonObject = new JSONObject(infoResult);
						String retState = jsonObject.optString("state");
						if (retState.equals("1")) {
							JSONArray retArray = jsonObject.getJSONArray("mes");
							JSONObject userObject = retArray.getJSONObject(0);
							_relateClinic = userObject.optString("fullName");
							_fill_clinic_name.setText(_relateClinic);
							ToastUtils.longShow("个人信息加载完成，可以下单了");
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	
    /**
     * The category code is sent as "often": "1" for fixed, "2" for event and "3" for row
     * arrangement, matching the three onClick callers. On success the matching list is parsed, its
     * product names become menu items in the same order, and the menu opens under v. Because of
     * that order, a menu position maps straight to a list index in the item listeners. Any state
     * other than "1" shows the server's "mes" text.
     */
    public void getProduct(final String category,final View v) {
    	mDialog.show();
    	RequestParams params = new RequestParams();
    	params.addHeader("Cookie",UserInfoUtils.readCookies(this));
    	params.addBodyParameter("Instance", "Order");
		params.addBodyParameter("ApiMethod","GetFactoryProduct");
		params.addBodyParameter("often",category);
		params.addBodyParameter("companyId", _comPanyId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,"https://api.example/?",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> msgString) {
				mDialog.dismiss();
				String infoResult = msgString.result;
				if (infoResult == null || infoResult.equals("")) {
				}else {
					try {
						JSONObject jsonObject = new JSONObject(infoResult);
						String retState = jsonObject.optString("state");
						if (retState.equals("1")) {
							if (category.equals("1")) {
								_listFix = FixCategory.getFixccategoryListJson(infoResult);
								int mLength = _listFix.size();
								arrFix = new String[mLength];
								for (int i = 0; i < mLength; i++) {
									arrFix[i] = _listFix.get(i).getProductName();
								}
								// An empty product list leaves the menu empty, so the next tap on
								// the category fetches again.
								if(arrFix != null && arrFix.length != 0 ) {
									_fixCategoryMenu.addItems(arrFix);
									_fixCategoryMenu.showAsDropDown(v); 
								}
							}else if (category.equals("3")) {
								_listRemove = RemoveCategory.getRemoveCategoryList(infoResult);
								int mLength = _listRemove.size();
								arrRemove = new String[mLength];
								for (int i = 0; i < mLength; i++) {
									arrRemove[i] = _listRemove.get(i).getProductName();
								}
								if(arrRemove != null && arrRemove.length != 0) {
									_removeCategoryMenu.addItems(arrRemove);
									_removeCategoryMenu.showAsDropDown(v); 
								}
							}
							
							if (category.equals("2")) {
								_listEvent = EventCategory.getEventCategory(infoResult);
								int mLength = _listEvent.size();
								arrEvent = new String[mLength];
								for (int i = 0; i < mLength; i++) {
									arrEvent[i] = _listEvent.get(i).getProductName();
								}
								if(arrEvent != null && arrEvent.length != 0) {
									_eventCategoryMenu.addItems(arrEvent);
									_eventCategoryMenu.showAsDropDown(v); 
								}
								
							}
							 
						}else {
			                ToastUtils.shortShow(jsonObject.optString("mes"));
						}
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
    }
    
    /**
     * Loads color names into the color menu. The color listener later maps a tapped position back
     * into _listColor for its data code, so the two must keep the same order. A failed request
     * leaves the menu empty, and the next fixed_color click tries again.
     */
    public void getToothColor() {
    	HttpUtils http = new HttpUtils();
		RequestParams params = MakeJson.getTeethColor(this);
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				String getinfo = msg.result;
				if(getinfo == null || getinfo.equals("")) {
				}else {
					try {
						JSONObject jsonObject = new JSONObject(getinfo);
						if (jsonObject.optString("state").equals("1")) {
							_listColor = ToothColor.getToothColor(getinfo);
							int mLength = _listColor.size();
							arrColor = new String[mLength];
							for (int i = 0; i < mLength; i++) {
								arrColor[i] = _listColor.get(i).getDataItem();
							}
							_toothColorMenu.addItems(arrColor);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					
				}
			}
		});
    }
    
    
    /**
     * Fills the annex menu from the response without checking "state"; a parse error leaves the
     * menu as it was.
     */
    public void getAttachment() {
    	HttpUtils http = new HttpUtils();
    	RequestParams param = MakeJson.getAttachment(this);
    	http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", param,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				String getinfo = msg.result;
				if(getinfo == null || getinfo.equals("")) {
				}else {
					try {
						JSONObject jsonObject = new JSONObject(getinfo);
						
						_listAnnex = Annex.getAnnex(getinfo);
						int mLength = _listAnnex.size();
						arrAnnex = new String[mLength];
						for (int i = 0; i < mLength; i++) {
							arrAnnex[i] = _listAnnex.get(i).getDataItem();
						}
						_annexPopMenu.addItems(arrAnnex);
					} catch (JSONException e) {
						e.printStackTrace();
					}  
					
				}
				
			}
		});
    }
    
    /**
     * Replaces the salesman menu with the factory's employees and preselects the first one, both
     * as the label and as the salesMan that commitOrder sends. v is the view to show the menu
     * under, or null to refresh quietly after a factory change.
     */
    public void getSalesMan(final View v) {
    	HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", MakeJson.getsalesMan(this, _comPanyId),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> msg) {
						String getinfo = msg.result;
						if(getinfo == null || getinfo.equals("")) {
						}else {
							try {
								JSONObject jsonObject = new JSONObject(getinfo);
								String retState = jsonObject.optString("state");
								if (retState.equals("1")) {
									_listSalesMan = SalesMan.getSalesManlist(getinfo);
									int mLength = _listSalesMan.size();
									arrSalesMan = new String[mLength];
									for (int i = 0; i < mLength; i++) {
										arrSalesMan[i] = _listSalesMan.get(i).getEmployeeName();
										if (i == 0) {
											_tv_salesman.setText(arrSalesMan[i]);
											salesMan = _listSalesMan.get(i);
										}
									}
									// Old items are removed first so that a second load, for
									// example after switching factory, does not add a second copy
									// of the list.
									if (_salesManPopMenu.hasItem()) {
										_salesManPopMenu.removeAllItems();
									}
									_salesManPopMenu.addItems(arrSalesMan);
									if (v != null) {
										_salesManPopMenu.showAsDropDown(v); 
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}  
							
						}
						
					}
				});
    }
    
	/**
	 * Posts the file together with the user's mobile phone and its MIME type. On state "1", the
	 * "mes" value is the stored address: it goes to voiceUrl for "audio/mp3" and to imageUrl for
	 * any other type. Uploading again replaces the earlier address.
	 */
	public void uploadRequest(final String type,File file) {
		if (!file.exists()) {
			ToastUtils.longShow("你要上传的文件不存在");
		}else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
				mDialog.show();
			RequestParams params = MakeJson.uploadFile(this, "NewOrder", file, _user.get_mobilePhone(),type);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST,"https://api.example/?", params,new RequestCallBack<String>() 
			{

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					mDialog.dismiss();
				}

				@Override
				public void onSuccess(ResponseInfo<String> msg) {
					mDialog.dismiss();
					String resultString = msg.result;
					if (resultString == null || resultString.equals("")) {
						
					}else {
						try {
							JSONObject json = new JSONObject(resultString);
							String state = json.optString("state");
							if (state.equals("1")) {
								ToastUtils.longShow("文件上传成功！");
								if (type.equals("audio/mp3")) {
									voiceUrl = json.optString("mes");
								}else {
									imageUrl = json.optString("mes");
								}
							}else {
								ToastUtils.longShow(json.optString("mes"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
    
    ///排牙产品选择
    AdapterView.OnItemClickListener removeCategoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parents, View view,
				int position, long id) {
			// Clears the previous pick's tooth list and then requests the product's unit. Only
			// that callback turns pending teeth into an entry, so a product with an empty unit
			// adds no entry and no price.
			_ischooseRemove.clear();
			_remove_category.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			RemoveCategory removeCategory = _listRemove.get(position);
			
			String mUnit = removeCategory.getUnit();
			if(mUnit != null && !mUnit.equals("")) {
				getRemoveUnit(mUnit,removeCategory);
			}
			_removeCategoryMenu.dismiss();
		}
	};
	
	/**
	 * Turns every pending tooth in _removeDiffChecked into a direction and position and clears the
	 * grid. It adds price times tooth count to the total and appends one JSON entry whose lt, lb,
	 * rt and rb hold that quadrant's positions as joined digits.
	 */
	public void getRemoveUnit(String unit,final RemoveCategory removeCategory) {
		RequestParams params = MakeJson.getRemoveUnit(this, unit);
	    HttpUtils http = new HttpUtils();
	    http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				String resultString = msg.result;
				if(resultString == null || resultString.equals("")) {
					
				}else {
					try {
						JSONObject jsonObject = new JSONObject(resultString);
						String state = jsonObject.optString("state");
						if (state.equals("1")) {
							JSONArray mes = jsonObject.getJSONArray("mes");
							JSONObject json = mes.getJSONObject(0);
							removeUnit = json.optString("dataItem");
							JSONObject removeJson = new JSONObject();
							StringBuilder stringbuilder_lt = new StringBuilder();
							StringBuilder stringbuilder_rt = new StringBuilder();
							StringBuilder stringbuilder_lb = new StringBuilder();
							StringBuilder stringbuilder_rb = new StringBuilder();
							
							 for(int i =0; i<2 ; i++) {
									for(int j =0; j<16; j++) {
										if(_removeDiffChecked[i][j] == true) {
											RemoveCategory category = new RemoveCategory();
											// Mapping example: in the upper row, column 0 is LT 8
											// and column 7 is LT 1, while column 8 is RT 1 and
											// column 15 is RT 8. The lower row does the same with
											// LB and RB.
											if(i==0 && j<8) {
												category.setDirection("LT");
												category.setPosition(8-j);
											}else if(i==0 && j>=8) {
												category.setDirection("RT");
												category.setPosition(1+(j-8));
											}else if(i==1 && j<8) {
												category.setDirection("LB");
												category.setPosition(8-j);
											}else if(i==1 && j>=8) {
												category.setDirection("RB");
												category.setPosition(1+(j-8));
											}
											_ischooseRemove.add(category);
										}
										// Every cell is cleared whether it was checked or not, so
										// the same teeth are never counted twice.
										_removeDiffChecked[i][j] = false;
											
									}
									
							 }
							 // Example: a price of "80" with three pending teeth adds 240.
							 // getPrice must parse as a float.
							 totalPrice += (Float.parseFloat(removeCategory.getPrice())*_ischooseRemove.size());
							 _order_totalPrice.setText("合计：" + totalPrice + "元");
							 if (_ischooseRemove.size() > 0) {
								// Positions are appended without separators in grid order; for
								// example, LT teeth in columns 5 and 6 give "32".
								for (int i = 0; i < _ischooseRemove.size(); i++) {
									if (_ischooseRemove.get(i).getDirection().equals("LT")) {
										stringbuilder_lt.append(_ischooseRemove.get(i).getPosition());
									}else if (_ischooseRemove.get(i).getDirection().equals("RT")) {
										stringbuilder_rt.append(_ischooseRemove.get(i).getPosition());
									}else if (_ischooseRemove.get(i).getDirection().equals("LB")) {
										stringbuilder_lb.append(_ischooseRemove.get(i).getPosition());
									}else if (_ischooseRemove.get(i).getDirection().equals("RB")) {
										stringbuilder_rb.append(_ischooseRemove.get(i).getPosition());
									}
								}
								try {
									removeJson.put("productId", removeCategory.getProductId());
									if (removeUnit != null) {
										removeJson.put("amount", _ischooseRemove.size());
									}
									removeJson.put("lt", stringbuilder_lt);
									removeJson.put("lb", stringbuilder_lb);
									removeJson.put("rt", stringbuilder_rt);
									removeJson.put("rb", stringbuilder_rb);
									// An entry is added only when at least one tooth was pending.
									_removeJsonList.add(removeJson);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		 });
	}
	///活动类选择
	AdapterView.OnItemClickListener eventCategoryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parents, View view,
				int position, long id) {
			// Remembers the chosen event product; its price counts only once an amount is picked.
			_event_category.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			 _eventCategory = _listEvent.get(position);
			_eventCategoryMenu.dismiss();
		}
	};
	///活动类数量选择
	float eventPrice = 0;
	AdapterView.OnItemClickListener EventAmountPopMenuItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Example: with a total of 500 and an earlier eventPrice of 100, picking position 2
			// for a product priced "100" gives 500 - 100 = 400, then 400 + 200 = 600.
			totalPrice = totalPrice -eventPrice;
			_event_count.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			try {
				_eventObject = new JSONObject();
				// Position 0 fills the upper quadrants LT and RT with the digit string 12345678,
				// the same form getRemoveUnit builds. Position 1 fills the lower quadrants LB and
				// RB. Any higher position fills all four and counts the price twice.
				if (position == 0) {
					_eventObject.put("productId", _eventCategory.getProductId());
					_eventObject.put("amount", "1");
					_eventObject.put("LT", "12345678");
					_eventObject.put("LB","");
					_eventObject.put("RT", "12345678");
					_eventObject.put("RB","");
					
					eventPrice = Float.parseFloat(_eventCategory.getPrice());
					totalPrice = totalPrice + eventPrice;
					_order_totalPrice.setText("总价：" + totalPrice + "元");
				}else if (position == 1) {
					_eventObject.put("productId", _eventCategory.getProductId());
					_eventObject.put("amount", "1");
					_eventObject.put("LT", "");
					_eventObject.put("LB","12345678");
					_eventObject.put("RT", "");
					_eventObject.put("RB","12345678");
					eventPrice = Float.parseFloat(_eventCategory.getPrice());
					totalPrice = totalPrice + eventPrice;
					_order_totalPrice.setText("总价：" + totalPrice + "元");
				}else{
					_eventObject.put("productId", _eventCategory.getProductId());
					_eventObject.put("amount", "1");
					_eventObject.put("LT", "12345678");
					_eventObject.put("LB","12345678");
					_eventObject.put("RT", "12345678");
					_eventObject.put("RB","12345678");
					
					eventPrice = Float.parseFloat(_eventCategory.getPrice())*2;
					totalPrice = totalPrice + eventPrice;
					_order_totalPrice.setText("总价:" + totalPrice + "元");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			_eventAmountPopMenu.dismiss();
		}
	};
	///提交订单
	public void commitOrder() {
		if(_orderNum == null || _orderNum.equals("")) {
			// With no order number from the starting Intent, the barcode is built from the current
			// date and time through ViewUtils.
			_orderNum = String.valueOf(ViewUtils.getStringToDate(ViewUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss")));
		}
		String patientname = _et_patient_name.getText().toString().trim();
		String yewuyuan = _tv_salesman.getText().toString().trim();
		String fujian = _tv_add_annex.getText().toString().trim();
		String age = _et_age.getText().toString().trim();
		
		String sex = null;
		// The gender placeholder is sent as a single space instead of its label text.
		if (_tv_gender.getText().equals("选填")) {
			 sex =" ";
		}else {
			 sex =  _tv_gender.getText().toString();
		}
		StringBuilder sbuilder = new StringBuilder();
		if(patientname.equals("") || patientname == null) {
			ToastUtils.shortShow("请输入患者姓名");
			_et_patient_name.requestFocus();
			return;
		}else {
			 // The placeholder means getSalesMan never preselected anyone, so salesMan is still
			 // unset.
			 if(yewuyuan.equals("业务员")){
				 ToastUtils.shortShow("请选择业务员");
				return;
			}else if ((voiceUrl == null ||voiceUrl.equals("")) && (request ==null || request.equals(""))) {
				ToastUtils.longShow("请输入你想说的文字要求或者直接录音");
				return;
			}else if(imageUrl.equals("")) {
				ToastUtils.shortShow("请上传图片，以便我们更了解您的需求");
				return;
			}else if(_hasColor && (_fixColor == null || _fixColor.equals(""))) {
				ToastUtils.shortShow("请选择固定类牙齿的颜色");
				return;
			}
			else {
				// Labels in the upper flow layout are joined with ":" and the last colon is
				// removed, so labels A and B give "A:B". With no labels, the remark is empty.
				if(_labelToplayout.getChildCount() == 0) {
				}else {
					for (int i = 0; i <_labelToplayout.getChildCount(); i++) {
						TextView mTextView = (TextView) _labelToplayout.getChildAt(i);
						sbuilder.append(mTextView.getText());
						sbuilder.append(":");
					}
					sbuilder.deleteCharAt(sbuilder.lastIndexOf(":"));
				}
			   
				RequestParams params = new RequestParams();
				params.addHeader("Cookie",UserInfoUtils.readCookies(this));
				params.addBodyParameter("Instance", "Order");
				params.addBodyParameter("ApiMethod","CreateNewOrder");
				params.addBodyParameter("companyId",_comPanyId);
				params.addBodyParameter("barCode", _orderNum);
				params.addBodyParameter("suffererName", patientname);
				params.addBodyParameter("sex",sex);
				params.addBodyParameter("age",age);
				// A color is sent only when the fixed product takes one.
				params.addBodyParameter("toothColor",_hasColor?_fixColor:"");
				params.addBodyParameter("isTest",_isTest?"1":"0");
				params.addBodyParameter("operationer", salesMan.getEmployeeId());
				params.addBodyParameter("remark", sbuilder.toString());
				// The annex placeholder sends an empty accessory.
				if(fujian.equals("附件")) {
					params.addBodyParameter("accessory","");
				}else {
					params.addBodyParameter("accessory",fujian);
				}
				//是否加急
				params.addBodyParameter("isUrgent",_isUrgent?"1":"0");
				//产品信息
				JSONObject mainjson = new JSONObject();
				// Product is one JSON object holding the arrays "Fixed", "Activity" and "Tooth".
				// The event entry is included only once an amount has been chosen, because
				// _eventObject is built there.
				JSONArray fixjsons = new JSONArray();
				JSONArray eventjsons = new JSONArray();
				JSONArray removejsons = new JSONArray();
				try {
					for (int i = 0; i < _fixJsonList.size(); i++) {
						fixjsons.put(_fixJsonList.get(i));
				}
					for (int j = 0; j < _removeJsonList.size(); j++) {
						removejsons.put(_removeJsonList.get(j));
					}
					if (_eventObject != null) {
						eventjsons.put(_eventObject);
					}
					mainjson.put("Fixed", fixjsons);
					mainjson.put("Activity", eventjsons);
					mainjson.put("Tooth", removejsons);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.addBodyParameter("Product", mainjson.toString());
				//添加请求url
				params.addBodyParameter("OrderNoteImg",imageUrl);
				params.addBodyParameter("OrderNoteText", request);
				params.addBodyParameter("OrderNoteSound", voiceUrl);
				HttpUtils http = new HttpUtils();
				http.send(HttpRequest.HttpMethod.POST,"https://api.example/?",params,new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(final ResponseInfo<String> msgString) {
						String resultInfo = msgString.result;
						System.out.println("------commit:" + resultInfo);
						if(resultInfo ==null  || resultInfo.equals("")) {
						}else {
							try {
								JSONObject jsonObject = new JSONObject(resultInfo);
								String  retState = jsonObject.optString("state");
								// On success, OrderSuccessActivity shows the order number and this
								// form closes. Otherwise the server message is shown and the form
								// stays open for another try.
								if (retState.equals("1")) {
									ToastUtils.longShow("提交订单成功！");
									Intent intent = new Intent();
									intent.setClass(AddDesignActivity.this, OrderSuccessActivity.class);
									intent.putExtra("number", _orderNum);
									startActivity(intent);
									finish();
								}else {
					                ToastUtils.longShow(jsonObject.optString("mes"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		}
	}
	 /**
     * 通过Uri传递图像信息以供裁剪
     * @param uri
     * @return 裁剪图片的Intent
     */
    public static Intent getCropImageIntentByUri(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("noFaceDetection", true);
        // With return-data set, the crop result carries its Bitmap in the Intent, and the
        // _FLAG_MODIFY_FINISH branch depends on that.
        intent.putExtra("return-data", true);
        return intent;
    }
	
	/**
	 * Handles the two buttons of the picture popup. The camera writes to a fixed file whose Uri is
	 * kept in photoUri, while the gallery returns the picked Uri; both continue in
	 * onActivityResult, which crops and then uploads.
	 */
	private class ItemOclickListen implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.from_take_photo:
				// Without mounted external storage, the camera option does nothing and the popup
				// stays open.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				}else {
					try {
						_localImageName = "myrequest.png";
						File filePath = FileUtils.FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdir();
						}
						File file = new File(filePath,_localImageName);
						photoUri = Uri.fromFile(file);
						Intent takeIntent = new Intent();
						takeIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						takeIntent.putExtra("orientation", 0);
						takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(takeIntent, _FLAG_CHOOSE_PHONE);
						_choosePicPopuwindow.dismiss();
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			case R.id.from_pic:
				
				try {
					Intent pickIntent = new Intent(Intent.ACTION_PICK);
					pickIntent.setType("image/*");
					startActivityForResult(pickIntent, _FLAG_CHOOSE_IMG);
				} catch (ActivityNotFoundException e) {
				}
				// Unlike the camera branch, the popup closes even when no gallery app could be
				// started.
				_choosePicPopuwindow.dismiss();
				break;
			}
		}
		
    }
	
	AdapterView.OnItemClickListener toothColorPopMenuItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parents, View view,
				int position, long id) {
			// The visible name and the stored code come from the same position, so _listColor must
			// still match the menu's item order.
			_fixed_color.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			_fixColor = _listColor.get(position).getDataCode();
			_toothColorMenu.dismiss();
		}
	};
	private String request;
	
	///添加固定类别
	AdapterView.OnItemClickListener fixCategoryPopMenuItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			// Clears the last pick's tooth list and records whether the product takes a color.
			// Every pending tooth in _fixDiffChecked is turned into a FixCategory, using the same
			// column mapping as getRemoveUnit, and the grid is cleared. Price times tooth count is
			// added to totalPrice, and one JSON entry per tooth goes to _fixJsonList with
			// location, number and the group number count.
			_ischoosedFix.clear();
			_fixed_category.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			fixCategory = _listFix.get(position);
			// Any isColor value other than "0" enables color, and choosing a color then becomes
			// required at commit.
			_hasColor = !fixCategory.getIsColor().equals("0");
			 for(int i =0; i<2; i++) {
					for(int j =0; j<16; j++) {
						if(_fixDiffChecked[i][j] == true) {
							FixCategory category = new FixCategory();
							if(i==0 && j<8) {
								category.setDirection("LT");
								category.setPosition(8-j);
							}else if(i==0 && j>=8) {
								category.setDirection("RT");
								category.setPosition(1+(j-8));
							}else if(i==1 && j<8) {
								category.setDirection("LB");
								category.setPosition(8-j);
							}else if(i==1 && j>=8) {
								category.setDirection("RB");
								category.setPosition(1+(j-8));
							}
							_ischoosedFix.add(category);
						}
						_fixDiffChecked[i][j] = false; 
					}
			 }
			 
			 // Example: a price of "120" with two pending teeth adds 240; with none pending it
			 // adds 0 and creates no entries.
			 totalPrice += (Float.parseFloat(fixCategory.getPrice())*_ischoosedFix.size());
			 _order_totalPrice.setText("总价：" + totalPrice + "元");
			 if (_ischoosedFix.size() > 0) {
				count += 1;
				for(int k =0; k<_ischoosedFix.size();k++) {
					JSONObject json = new JSONObject();
					try {
						json.put("productId", fixCategory.getProductId());
						json.put("location", _ischoosedFix.get(k).getDirection());
						json.put("number", _ischoosedFix.get(k).getPosition());
						json.put("color", count);
						if (_ischoosedFix.get(k).getPosition() != 0) {
							_fixJsonList.add(json);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			_fixCategoryMenu.dismiss();
		}
		};
	///添加附件
	AdapterView.OnItemClickListener annexPopMenuItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			_tv_add_annex.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			// Only the label text is sent at commit; annex holds the chosen item.
			annex = _listAnnex.get(position);
			_annexPopMenu.dismiss();
		}
	};
	///添加业务员
	AdapterView.OnItemClickListener salesManPopMenuItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			_tv_salesman.setText(((TextView)view.findViewById(R.id.tv_item)).getText());
			// Replaces the first salesman that getSalesMan preselected.
			salesMan = _listSalesMan.get(position);
			_salesManPopMenu.dismiss();
		}
	};
	
	/**
	 * Selects the factory automatically only when the user has exactly one. Otherwise the user
	 * must pick one in FactoryActivity before products or salesmen can load.
	 */
	private void getFactoryList() {
		mDialog.show();
		RequestParams params = MakeJson.getUserFactory(this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				mDialog.dismiss();
				String resultString = msg.result;
				if(resultString == null || resultString.equals("")) {
				}else {
					try {
						JSONObject json = new JSONObject(resultString);
						ArrayList<Factory> _fcList = Factory.getFactory(resultString);
						if(_fcList != null && _fcList.size() == 1) {
							_comPanyId =_fcList.get(0).getCompanyId();
							_fill_fc_name.setText(_fcList.get(0).getFullName());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	///获取标签信息
	public void getLabelInfo() {
		// Fetches labels and passes their labelSub texts to initChildViews; an empty list shows a
		// toast instead.
		RequestParams params = MakeJson.getLabelItem(this);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.example/?", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> msg) {
				String resultString = msg.result;
				if (resultString == null || resultString.equals("")) {
				}else {
					_listLabel = ProductLabel.getProductLabel(resultString);
					int length = _listLabel.size();
					addLabel = new String[length];
					for(int i =0; i<length; i++) {
						addLabel[i] = _listLabel.get(i).getLabelSub();
					}
					if (addLabel == null || addLabel.length == 0) {
						ToastUtils.shortShow("没有标签");
					}else {
						initChildViews(addLabel);
					}
				}
				
			}
		});
	}
	/**
	 * Shows each label as a checkbox in the lower flow layout. Checking one adds a matching
	 * TextView to the upper layout, which commitOrder reads as the remark.
	 */
	private void initChildViews(String[] arr) {
		if (_labelBottomlayout.getVisibility() == View.GONE) {
			_labelBottomlayout.setVisibility(View.VISIBLE);
			// The add-label button is disabled the first time the list appears, so the checkboxes
			// are not added a second time.
			_iv_add_label.setEnabled(false);
		}
		//设置边距  
		final MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One params object with 5-pixel margins is shared by every view added to both layouts.
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		for(int j =0; j<arr.length; j++) {
			final CheckBox checBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.lable_item_layout, null);
			checBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (_labelToplayout.getVisibility() == View.GONE) {
						_labelToplayout.setVisibility(View.VISIBLE);
					}
					if(isChecked) {
						TextView tv = new TextView(AddDesignActivity.this);
						tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.label_item_checked));
						tv.setText(buttonView.getText());
						tv.setTextColor(getResources().getColor(R.color.soya_cor4));
						// The TextView is stored as the checkbox's tag so that unchecking removes
						// exactly the view this checkbox added.
						buttonView.setTag(tv);
						_labelToplayout.addView(tv,lp);
						
					}else{
						_labelToplayout.removeView((View)buttonView.getTag());
						// The upper layout hides again once its last label is removed.
						if (_labelToplayout.getChildCount() == 0) {
							_labelToplayout.setVisibility(View.GONE);
						}
						
					}
				}
			});
			checBox.setText(arr[j]);
			_labelBottomlayout.addView(checBox,lp);	
		}
	}
	
}
