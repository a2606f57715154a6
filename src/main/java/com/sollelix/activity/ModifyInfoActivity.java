/*
 * Lets the user view and change their profile: nickname, avatar, area and bound phone. onResume
 * reloads the stored user and clinic info into the views, so changes saved by the area and phone
 * screens started from onClick show up on return. An avatar change runs as a chain of activity
 * results: a camera or gallery pick goes to the system crop screen, and the cropped bitmap is
 * written to a per-user PNG. That PNG is uploaded, and the URL the server returns is posted back
 * as the new header. Each server call is a POST whose JSON reply counts as success only when
 * "state" is "1"; otherwise "mes" holds the message to show.
 */
package com.sollelix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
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
import com.sollelix.bean.Clinic;
import com.sollelix.dialog.MySingleTextDialog;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.FileUtils;
import com.sollelix.utils.Utils;
import com.sollelix.widget.PublishSelectPicPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for every row registered in initView.
 */
public class ModifyInfoActivity extends BaseActivity implements OnClickListener{

	private View _input_newName;
	private TextView _tv_userId,_tv_userArea,_tv_userName,_tv_userClinic,_tv_userPhone;
	private ImageView _iv_userIcon;
	private RelativeLayout _rl_imageback,_rl_userArea,_rl_userIcon,_rl_userName,_rl_mobilePhone;
	private Clinic _clinic;
	private User _user;
	/**
	 * Per-user avatar PNG, built from the same directory and name that the crop handler writes to,
	 * so uplodUserIcon sends the image just saved.
	 */
	private File file;
	/**
	 * Current nickname, refreshed in onResume and after a successful rename, and passed into each
	 * new rename dialog.
	 */
	private String userName;
	// 用来标识请求照相功能的activity
	private static int _FLAG_CHOOSE_PHONE = 5;
	// 用来标识请求从图库选图片
	private static int _FLAG_CHOOSE_IMG = 6;
	/**
	 * Request codes 7, 8 and 9 tag the crop, area and phone screens; only crop results are handled
	 * in onActivityResult.
	 */
	private static int _FLAG_MODIFY_FINISH = 7;
	private static int _MOFIFY_AREA = 8;
	private static int _CHANGE_BINDPHONE = 9;

	/**
	 * Target file given to the camera, kept here because the camera result may carry no data URI.
	 */
	private Uri photoUri = null;
	private String _localTempImageFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_userinfo);	
		
		initView();
	}
	
	
	public void initView(){
		// Computed once at creation from the stored user id.
		file = new File(FileUtils.FILE_PIC_ICON, UserInfoUtils.getUserId(this)+"_icon.png");
		_tv_userName = (TextView)findViewById(R.id.tv_usermodifyName);
		_tv_userId = (TextView)findViewById(R.id.tv_userId);
		_tv_userPhone = (TextView)findViewById(R.id.tv_userPhone);
		_tv_userPhone.setOnClickListener(this);
		_rl_imageback = (RelativeLayout)findViewById(R.id.rl_imageback);
		_rl_userArea = (RelativeLayout)findViewById(R.id.rl_area);
		_rl_userArea.setOnClickListener(this);
		_rl_imageback.setOnClickListener(this);
		_tv_userArea = (TextView)findViewById(R.id.tv_userArea);
		_tv_userClinic = (TextView)findViewById(R.id.tv_userClinic);
		_iv_userIcon = (ImageView)findViewById(R.id.iv_modifyicon);
		_rl_userIcon = (RelativeLayout)findViewById(R.id.rl_userIcon);
		_rl_userIcon.setOnClickListener(this);
		// Popup offering take-photo or pick-photo, whose buttons are handled by itemsOnClick.
		_pspwindow = new PublishSelectPicPopupWindow(this, itemsOnClick);
		_rl_userName = (RelativeLayout)findViewById(R.id.rl_modifyName);
		_rl_userName.setOnClickListener(this);
		_rl_mobilePhone = (RelativeLayout)findViewById(R.id.rl_mobilePhone);
		_rl_mobilePhone.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on each resume so edits made in other screens appear without restarting this one.
		_user = UserInfoUtils.readUserInfo(this);
		if(_user != null){
			userName = _user.get_linkmanName();
			ImageLoader.getInstance().displayImage(_user.get_header(), _iv_userIcon, DisplayImageOptionsUtils.getImageOptions(R.drawable.user_icon));
			_tv_userId.setText(_user.get_uID());
			_tv_userPhone.setText(_user.get_mobilePhone());
			_tv_userName.setText(userName);
			_clinic = UserInfoUtils.readClinicInfo(ModifyInfoActivity.this);
			// The clinic's province is compared with the literal text "null"; area and clinic
			// labels are only filled when a real province is stored.
			if(!_clinic.getProvince().equals("null")){
				_tv_userArea.setText(_clinic.getProvince()+"/"+_clinic.getCityName()+"/"+_clinic.getAreaName());
				_tv_userClinic.setText(_clinic.getFullName());
			}
		}
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.rl_imageback:
				this.finish();
				break;
			case R.id.rl_userIcon:
				_pspwindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL,
						0, 0);
				break;
			case R.id.rl_modifyName:
				showModifyNameDialog();
				break;
			case R.id.rl_area:
				Intent intent = new Intent(this, EditorUserDataActivity.class);
				intent.putExtra("isModify", true);
				// Passes the displayed name along so the editor screen opens in modify mode with
				// the current name.
				intent.putExtra("userName", _tv_userName.getText().toString().trim());
				startActivityForResult(intent, _MOFIFY_AREA);
				break;
			case R.id.rl_mobilePhone:
				// An empty phone label counts as not logged in, so the bind screen is not opened.
				String oldPhone = _tv_userPhone.getText().toString().trim();
				if(oldPhone==null||oldPhone.equals("")){
					ToastUtils.shortShow("您还没有登录");
					return;
				}
				Intent bindPhone = new Intent(this, BindPhoneActivity.class);
				bindPhone.putExtra("phone",oldPhone);
				startActivityForResult(bindPhone, _CHANGE_BINDPHONE);
				break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent returnedIntent) {
		// Gallery result: the picked URI is sent to cropping whether or not it has an authority;
		// the query branch only checks that the provider answers.
		if (requestCode == _FLAG_CHOOSE_IMG && resultCode == RESULT_OK
				&& returnedIntent != null) {
			Uri uri = returnedIntent.getData();
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver()
						.query(uri,
								new String[] { MediaStore.Images.Media.DATA },
								null, null, null);
				// A null cursor stops the flow with a toast and no crop is started.
				if (null == cursor) {
					ToastUtils.shortShow("当前相册没有照片");
					return;
				}
				if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
					cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				}
				cursor.close();
				Intent intent_image = getCropImageIntentByUri(uri);
				startActivityForResult(intent_image, _FLAG_MODIFY_FINISH);
			} else {
				Intent intent_image = getCropImageIntentByUri(uri);
				startActivityForResult(intent_image, _FLAG_MODIFY_FINISH);
			}
		}
		// Crop result: because the crop intent asks for return-data, the cropped bitmap arrives in
		// the "data" extra instead of a file.
		if (requestCode == _FLAG_MODIFY_FINISH && resultCode == RESULT_OK
				&& returnedIntent != null) {
			Bitmap bmap = returnedIntent.getParcelableExtra("data");
			if (bmap == null) {
				return;
			}
			// Creates only the last directory level; mkdir does not create missing parents.
			if (!FileUtils.FILE_PIC_ICON.exists()) {
				FileUtils.FILE_PIC_ICON.mkdir();
			}
			File picFile = new File(FileUtils.FILE_PIC_ICON, UserInfoUtils.getUserId(this)+"_icon.png");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(picFile);
				// Quality 100 is ignored for PNG, which is lossless.
				bmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();

					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Called in finally, so the upload starts even if opening the output file threw.
				uplodUserIcon();
			}
		}
		// Camera result: with EXTRA_OUTPUT set, the camera may return no data URI, so the URI
		// saved before launch is used instead.
		if(requestCode==_FLAG_CHOOSE_PHONE&& RESULT_OK==resultCode){
			Uri uri = null;
			if ( returnedIntent != null && returnedIntent.getData() != null) {
				uri = returnedIntent.getData();
			}
			if (uri == null ) {
				if (photoUri != null) {
					uri = photoUri;
				}
			}
			Intent intent = getCropImageIntentByUri(uri);
			startActivityForResult(intent, _FLAG_MODIFY_FINISH);
		}
	}

	/*获取修改名字的对话框*/
	public void showModifyNameDialog(){
		// The stored nickname is handed to the dialog along with the layout, style and title
		// resources.
		final MySingleTextDialog mDialog = new MySingleTextDialog(this, R.layout.single_line_dialog, R.style.MyDialog,R.string.nickName,"",userName);
		mDialog.setOnClickListenerForConfirm(new OnClickListener() {
			@Override
			public void onClick(View v) {
					final String nickName = mDialog.getSingleText().toString().trim();
					// Blank input is rejected and the dialog stays open.
					if(nickName==null||nickName.equals("")){
						ToastUtils.shortShow("请输入名称！");
						return;
					}
					RequestParams params=  MakeJson.modifyNewName(ModifyInfoActivity.this, nickName);
					HttpUtils http = new HttpUtils();
					http.send(HttpRequest.HttpMethod.POST, "https://api.clinicapp.example/?", params, new RequestCallBack<String>() {

						// Network failures are ignored, so the dialog remains open and nothing
						// changes.
						@Override
						public void onFailure(HttpException arg0, String arg1) {
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							String result = arg0.result;
							if(result!=null&&!result.equals("")){
								try {
									JSONObject jo = new JSONObject(result);
									// On success the name is saved locally, in the field and in
									// the label, so all three agree; on a server error the message
									// is shown and the dialog closes.
									if(jo.optString("state").equals("1")){
										//数据修改成功;
										UserInfoUtils.writeLinkmanName(ModifyInfoActivity.this, nickName);
										userName = nickName;
										_tv_userName.setText(nickName);
										ToastUtils.shortShow("修改成功");
										mDialog.dismiss();
									}
									else
									{
										//数据修改失败    弹框提示数据
										ToastUtils.shortShow(jo.optString("mes"));
										mDialog.dismiss();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
			}
		});
		mDialog.show();
	}

	/**
	 * First step of the avatar upload: it sends the saved PNG with the user's phone and expects
	 * the hosted image URL in "mes".
	 */
	public void uplodUserIcon(){
		// Needs _user, which is set in onResume, so it must run after the activity has resumed.
		RequestParams params = MakeJson.uploadUserIcon(this, file,_user.get_mobilePhone());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.clinicapp.example/?", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if(result!=null&&!result.equals("")){
					try {
						JSONObject jo = new JSONObject(result);
						if(jo.optString("state").equals("1")){
							//数据修改成功;
							String url = jo.optString("mes");
							// The URL is stored locally before the server confirms the header
							// change in modifyUserIcon.
							if(!url.equals("")){
								UserInfoUtils.writeUserIcon(ModifyInfoActivity.this, url);
								modifyUserIcon(url);
							}
						}
						else
						{
							//数据修改失败    弹框提示数据
							ToastUtils.shortShow(jo.optString("mes"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Second step of the avatar upload: it tells the server to use the uploaded URL as the user's
	 * header, and only after it succeeds does the on-screen image change.
	 */
	public void modifyUserIcon(String header){
		RequestParams params = MakeJson.modifyUserIcon(this, header);
		HttpUtils  http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.clinicapp.example/?", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if(result!=null&&!result.equals("")){
					try {
						JSONObject jo = new JSONObject(result);
						if(jo.optString("state").equals("1")){
							//数据修改成功;
							ImageLoader.getInstance().displayImage(header, _iv_userIcon, DisplayImageOptionsUtils.getImageOptions(R.drawable.user_icon));
							ToastUtils.shortShow("头像修改成功！");
						}else{
							ToastUtils.shortShow(jo.optString("mes"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						}
				}
			}
		});
		
	}
	
	/** 裁剪 */
	public static Intent getCropImageIntentByUri(Uri uri) {
		// Builds the system crop request: a 1:1 aspect ratio, a 300 by 300 output, and the result
		// returned inline as a bitmap extra, which onActivityResult reads under request code 7.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true);//人脸识别
		intent.putExtra("return-data", true);
		return intent;
	}
	
	/**
	 * Created in initView; itemsOnClick must not run before that.
	 */
	private PublishSelectPicPopupWindow _pspwindow;
	// 为弹出窗口实现监听类
	OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			_pspwindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:// 照相
				// Taking a photo is only offered when external storage is mounted; otherwise the
				// tap does nothing.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						_localTempImageFileName = "";
						// The temp file is named with the current time in milliseconds plus
						// ".png", so each capture gets a new file in the screenshot directory.
						_localTempImageFileName = String.valueOf(new Date()
								.getTime())
								+ ".png";
						File filePath = FileUtils.FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							filePath.mkdir();
						}
						File f = new File(filePath, _localTempImageFileName);
						// Saved to a field because the camera result handler falls back to it when
						// the returned intent has no URI.
						photoUri = Uri.fromFile(f);
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, _FLAG_CHOOSE_PHONE); // 此处_FLAG_CHOOSE_PHONE 为自定义请求码，可以自定义其他的
						_pspwindow.dismiss();
					} catch (ActivityNotFoundException e) {

					}
				}
				break;
			case R.id.btn_pick_photo:
				try {
					// ACTION_PICK with an image MIME type lets the user choose from any gallery
					// app; its result comes back under request code 6.
					Intent innerIntent = new Intent(
							Intent.ACTION_PICK);
					innerIntent.setType("image/*");
					startActivityForResult(innerIntent, _FLAG_CHOOSE_IMG);
					_pspwindow.dismiss();
				} catch (ActivityNotFoundException e) {

				}
				break;
			default:
				break;
			}
		}
	};
}
