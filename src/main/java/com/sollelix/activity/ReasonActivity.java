/*
 * Collects a rework reason for an order (typed text, optional labels, an optional voice recording
 * and a required image) and posts it to the server. initView wires the views and two popups, and
 * onClick routes taps. The image path runs ItemOclickListen to the camera or gallery, then
 * onActivityResult, a crop, saving request.png, and uploadReason. The voice path runs the recorder
 * popup callback into uploadReason. Uploads store the returned URL in _imageUrl or voiceUrl, and
 * btn_commit sends everything through commitReturnReason only once text and _imageUrl exist. _user
 * and _order are loaded in onResume, so uploads and commits depend on it having run.
 */
package com.sollelix.activity;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.teldarel.soya.R;
import com.sollelix.bean.Order;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.widget.XCFlowLayout;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.FileUtils;
import com.sollelix.utils.Utils;
import com.sollelix.widget.ChoosepicPopuWindow;
import com.sollelix.widget.RecorderPopuwindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReasonActivity extends BaseActivity implements OnClickListener {
	private ChoosepicPopuWindow _choosePicPopuwindow;
	private RecorderPopuwindow _rdPopuwindow;
	/**
	 * Label strings from R.array.label; each one becomes a checkbox in initChildViews.
	 */
	private String[] array;
	private TextView _tv_add_voice;
	private TextView _tv_add_image;
	private TextView _tv_add_text;
	private ImageView _iv_requestimage;
	private ImageView _iv_add_voice;
	private ImageView _iv_add_image;
	private ImageView _iv_add_text;
	private RelativeLayout _rl_imageback;
	private ScrollView _sc_Allreason;
	private XCFlowLayout _label_choosed;
	private XCFlowLayout _label_commit;
	private EditText _et_reason;
	private ImageView _iv_add_label;
	private Button _btn_commit;
	private TextView _tv_voiceTime;
	private RelativeLayout _iv_voice_message;
	/**
	 * URL returned by a successful voice upload; stays null when nothing is recorded and is passed
	 * to the commit as it is.
	 */
	private String voiceUrl;
	/**
	 * Set only by a successful image upload; btn_commit refuses to submit while this is null or
	 * empty.
	 */
	private String _imageUrl;

	private User _user;
	private Order _order;

	/**
	 * Request codes that tell the activity results apart: gallery (5) and camera (6) both lead
	 * into a crop request (9).
	 */
	private static final int _FLAG_CHOOSE_IMG = 5;
	private static final int _FLAG_CHOOSE_PHONE = 6;
	private static final int _FLAG_MODIFY_FINISH = 9;
	private Button _btSend;
	private RelativeLayout _rlRequestsend;
	/**
	 * File URI that the camera was asked to write to, used when the camera result carries no data
	 * Uri.
	 */
	private Uri photoUri;
	private String _localImageName;
	/**
	 * Fixed file name under FileUtils.FILE_RECORDER, so each recording upload reads the same file.
	 */
	private String _recordeName = "mysound.mp3";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.return_reason);
		initView();
	}

	public void initView() {
		_rlRequestsend = (RelativeLayout) findViewById(R.id.rlRequestsend);
		_sc_Allreason = (ScrollView) findViewById(R.id.sc_Allreason);
		
		// Touching the scroll area hides the text-entry bar; returning false lets the ScrollView
		// still handle the touch.
		_sc_Allreason.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				_rlRequestsend.setVisibility(View.GONE);
				return false;
			}
		});
		_label_choosed = (XCFlowLayout) findViewById(R.id.toplayout);
		_iv_add_label = (ImageView) findViewById(R.id.iv_add_label);
		_et_reason = (EditText) findViewById(R.id.et_request);
		_btSend = (Button) findViewById(R.id.btSend);
		_iv_voice_message = (RelativeLayout) findViewById(R.id.iv_voice_message);
		_tv_voiceTime = (TextView) findViewById(R.id.tv_voiceTime);
		_tv_add_text = (TextView) findViewById(R.id.tv_add_text);
		_iv_requestimage = (ImageView) findViewById(R.id.iv_requestimage);
		_btn_commit = (Button) findViewById(R.id.btn_commit);
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);

		_iv_add_voice = (ImageView) findViewById(R.id.iv_add_voice);

		_iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
		_iv_add_text = (ImageView) findViewById(R.id.iv_add_text);
		_label_commit = (XCFlowLayout) findViewById(R.id.label_commit);

		_tv_add_voice = (TextView) findViewById(R.id.tv_add_voice);
		_tv_add_image = (TextView) findViewById(R.id.tv_add_image);

		array = getResources().getStringArray(R.array.label);
		initChildViews(array);

		_iv_add_voice.setOnClickListener(this);
		_rl_imageback.setOnClickListener(this);
		_iv_add_image.setOnClickListener(this);
		_btn_commit.setOnClickListener(this);
		_iv_add_text.setOnClickListener(this);
		_btSend.setOnClickListener(this);
		_iv_add_label.setOnClickListener(this);

		_choosePicPopuwindow = new ChoosepicPopuWindow(this,
				new ItemOclickListen());
		// Runs when the recorder popup's button is clicked: dismiss, reveal the voice bubble the
		// first time, show the duration, then upload the recording.
		_rdPopuwindow = new RecorderPopuwindow(this, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_rdPopuwindow.dismiss();
				if (_iv_voice_message.getVisibility() == View.GONE) {
					_iv_voice_message.setVisibility(View.VISIBLE);
					_tv_add_voice.setVisibility(View.GONE);
				}
				// Shows one less than _second, e.g. _second of 6 displays "5".
				_tv_voiceTime.setText(_rdPopuwindow._second - 1 + "");
				File file = new File(FileUtils.FILE_RECORDER, _recordeName);
				// voiceUrl is filled asynchronously when this upload succeeds.
				uploadReason("audio/mp3", file);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so uploads use the current user's phone; the order comes from
		// the launching intent's "order" extra.
		_user = UserInfoUtils.readUserInfo(this);
		_order = (Order) getIntent().getSerializableExtra("order");
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onClick(View v) {
		// Read once before the switch because both btSend and btn_commit validate it.
		String request = _et_reason.getText().toString();
		switch (v.getId()) {
		case R.id.rl_imageback:
			finish();
			break;
		case R.id.btSend:
			if (request == null || request.equals("")) {
				ToastUtils.shortShow("请输入要求内容再发送！");
			} else {
				// Copies the typed text into the display bubble; the EditText keeps its content,
				// which is what btn_commit later sends.
				_tv_add_text.setBackgroundResource(R.drawable.bg_iv_sendmessage);
				_tv_add_text.setText(request);
				_tv_add_text.setTextColor(getResources().getColor(R.color.soya_cor5));
				_rlRequestsend.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard state; here it closes the keyboard left open
				// while typing.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.iv_add_voice:
			_rdPopuwindow.showAtLocation(_iv_add_voice, Gravity.BOTTOM
					| Gravity.FILL_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_add_text:
			_rlRequestsend.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_add_image:
			_choosePicPopuwindow.showAtLocation(_iv_add_image, Gravity.BOTTOM
					| Gravity.FILL_HORIZONTAL, 0, 0);
			break;
		case R.id.iv_add_label:
			// Only reveals the label picker; no branch hides it again.
			if (_label_commit.getVisibility() == View.GONE) {
				_label_commit.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_commit:
			// Checks run in order: text first, then image; voice is optional. With a null _order
			// nothing is sent and no message appears.
			if (request == null || request.equals("")) {
				ToastUtils.shortShow("请输入返工原因！");
			} else if (_imageUrl == null || _imageUrl.equals("")) {
				ToastUtils.shortShow("请上传图片！");
			} else {
				if(_order != null){
				commitReturnReason(request,
						_imageUrl, voiceUrl, _order.getBillId());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a file as a POST built by MakeJson.uploadFile with the "ReturnOrder" tag and the
	 * user's phone. On state "1" the "mes" value is stored as the URL; exactly "audio/mp3" goes to
	 * voiceUrl and any other content type goes to _imageUrl. Any other state shows "mes" as a
	 * toast, and an empty or unparsable response is ignored.
	 */
	public void uploadReason(String contentType, File file) {
		if (!file.exists()) {
			ToastUtils.longShow("你要上传的文件不存在");
		} else {
			RequestParams params = MakeJson.uploadFile(this, "ReturnOrder",
					file, _user.get_mobilePhone(), contentType);
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.POST, "https://api.service.example/?", params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							ToastUtils.longShow("文件上传失败！");
						}

						@Override
						public void onSuccess(ResponseInfo<String> info) {
							String result = info.result;
							System.out.println("-------file--" + result);
							if (result != null && !result.equals("")) {
								try {
									JSONObject object = new JSONObject(result);
									// optString returns "" for a missing key, so a response
									// without "state" is treated as a failure.
									if (object.optString("state").equals("1")) {
										ToastUtils.longShow("文件上传成功！");
										if (contentType
												.equals("audio/mp3")) {
											voiceUrl = object.optString("mes");
										} else {
											_imageUrl = object.optString("mes");
										}
									} else {
										ToastUtils.longShow(object
												.optString("mes"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
	}

	/**
	 * Adds one checkbox per label to _label_commit. Checking a box adds a matching TextView to
	 * _label_choosed, and unchecking removes that exact view.
	 */
	private void initChildViews(String[] items) {
		// This single params object is shared by every checkbox and every chosen-label view,
		// giving each a 10px margin on all sides.
		MarginLayoutParams lp = new MarginLayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
		for (int i = 0; i < items.length; i++) {
			final CheckBox checBox = (CheckBox) LayoutInflater.from(this)
					.inflate(R.layout.lable_item_layout, null);
			checBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Any change reveals the chosen area; it is hidden again only when the last
					// chosen label is removed.
					if (_label_choosed.getVisibility() == View.GONE) {
						_label_choosed.setVisibility(View.VISIBLE);
					}
					if (isChecked) {
						TextView choosedLabel = new TextView(ReasonActivity.this);
						choosedLabel.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.label_item_checked));
						choosedLabel.setText(buttonView.getText());
						choosedLabel.setTextColor(getResources().getColor(
								R.color.soya_cor4));
						// The tag links the checkbox to its TextView so the uncheck branch removes
						// the right one.
						buttonView.setTag(choosedLabel);
						_label_choosed.addView(choosedLabel, lp);
					} else {
						_label_choosed.removeView((View) buttonView.getTag());
						if (_label_choosed.getChildCount() == 0) {
							_label_choosed.setVisibility(View.GONE);
						}
					}
				}
			});
			checBox.setText(items[i]);
			_label_commit.addView(checBox, lp);
		}
	}

	/**
	 * Handles the image popup choices and starts the gallery or camera activity whose result lands
	 * in onActivityResult.
	 */
	private class ItemOclickListen implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 本地上传
			case R.id.from_pic:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					// If no picker exists the exception is swallowed, and the popup is still
					// dismissed.
					startActivityForResult(intent, _FLAG_CHOOSE_IMG);
				} catch (ActivityNotFoundException e) {
				}
				_choosePicPopuwindow.dismiss();
				break;
			// 拍照上传
			case R.id.from_take_photo:
				// The camera option needs mounted external storage; otherwise nothing happens and
				// the popup stays open.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					try {
						// Fixed name, so each photo overwrites the previous one.
						_localImageName = "myrequest.png";
						File filePath = FileUtils.FILE_PIC_SCREENSHOT;
						if (!filePath.exists()) {
							// mkdir creates only the last directory level, not missing parents.
							filePath.mkdir();
						}
						File f = new File(filePath, _localImageName);
						photoUri = Uri.fromFile(f);
						Intent intent = new Intent();
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);
						// With EXTRA_OUTPUT the full image is written to photoUri, and the camera
						// may return no data Uri, which is why photoUri is the fallback below.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, _FLAG_CHOOSE_PHONE);
						_choosePicPopuwindow.dismiss();
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Camera result: prefer the returned data Uri, otherwise fall back to photoUri, then
		// request a crop.
		if (requestCode == _FLAG_CHOOSE_PHONE && resultCode == RESULT_OK) {
			Uri uri = null;
			if (data != null && data.getData() != null) {
				uri = data.getData();
			}
			if (uri == null && photoUri != null) {
				uri = photoUri;
			}
			Intent intent = getCropImageIntentByUri(uri);
			startActivityForResult(intent, _FLAG_MODIFY_FINISH);
		}
		// 本地选择的图片
		if (requestCode == _FLAG_CHOOSE_IMG && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			// Both branches end in the same crop request; the authority branch differs only in
			// stopping when the query returns no cursor.
			if (!TextUtils.isEmpty(uri.getAuthority())) {

				// 查询选择图片
				Cursor cursor = getContentResolver().query(
						uri,
						new String[] { MediaStore.Images.Media.DATA },
						null,
						null,
						null);
				// 返回 没找到选择图片
				if (null == cursor) {
					ToastUtils.shortShow("当前相册没有照片");
					return;
				}
				// 光标移动至开头 获取图片路径
				cursor.moveToFirst();
				if (!cursor.isAfterLast() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) // 结果为空或没有路径列时不读
					cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				Intent intent_image = getCropImageIntentByUri(uri);
				startActivityForResult(intent_image, _FLAG_MODIFY_FINISH);
			} else {
				Intent intent_image = getCropImageIntentByUri(uri);
				startActivityForResult(intent_image, _FLAG_MODIFY_FINISH);
			}
		}
		// Crop result: the bitmap comes back inline under "data" because getCropImageIntentByUri
		// asked for return-data. It is previewed, saved as request.png and uploaded.
		if (requestCode == _FLAG_MODIFY_FINISH && resultCode == RESULT_OK) {
			if (!FileUtils.FILE_PIC_REQUEST.exists()) {
				FileUtils.FILE_PIC_REQUEST.mkdir();
			}
			File file = new File(FileUtils.FILE_PIC_REQUEST, "request.png");
			FileOutputStream fos = null;
			Bitmap bmap = data == null ? null : data.getParcelableExtra("data");
			if (bmap == null) { // 裁剪应用没有返回图片
				return;
			}
			// The 250x250 copy is only for the preview; the file is written from the original
			// bitmap, which the crop asked to be 300x300.
			Bitmap ivRequest = Bitmap.createScaledBitmap(bmap, 250, 250, true);
			// The first time only, swap the "add image" placeholder for the image view.
			if (_iv_requestimage.getVisibility() == View.GONE
					&& _tv_add_image.getVisibility() == View.VISIBLE) {
				_iv_requestimage.setVisibility(View.VISIBLE);
				_tv_add_image.setVisibility(View.GONE);
			}
			_iv_requestimage.setImageBitmap(ivRequest);
			try {
				fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				bmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The upload fills _imageUrl asynchronously, so btn_commit stays blocked until the
			// server replies with state "1".
			uploadReason("image/png", file);
		}
	}

	/**
	 * Posts the reason text, image URL, voice URL (possibly null) and the order's bill id through
	 * MakeJson.commitReason. State "1" shows a toast and closes the activity; any other state
	 * shows "mes". A network failure gives no feedback.
	 */
	public void commitReturnReason(String orderDetails, String partImage,
			String orderSound, String orderId) {
		RequestParams params = MakeJson.commitReason(this, orderDetails,
				partImage, orderSound, orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, "https://api.service.example/?", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						String result = info.result;
						if (result != null && !result.equals("")) {
							JSONObject object;
							try {
								object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									ToastUtils.shortShow("返工成功!");
									finish();
								} else {
									ToastUtils.shortShow(object
											.optString("mes"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Builds a square (1:1) 300x300 crop request that returns the bitmap inline in the "data"
	 * extra, which the _FLAG_MODIFY_FINISH branch reads. It is static and touches no activity
	 * state.
	 */
	public static Intent getCropImageIntentByUri(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 宽高比 x轴比例
		intent.putExtra("aspectX", 1);
		// 宽高比 y轴比例
		intent.putExtra("aspectY", 1);
		// 宽
		intent.putExtra("outputX", 300);
		// 高
		intent.putExtra("outputY", 300);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		return intent;
	}
}
