/*
 * Lets the user ask for rework of an existing order. The products of the Order passed in the
 * intent become rows in a list. Tapping a row opens a tooth chooser, and its result replaces that
 * row's tooth grid and amount. A footer form collects a text request, chosen labels, one voice
 * note and cropped photos; each voice note or photo is uploaded as soon as it is made, and only
 * the URLs the server returns are kept. Committing posts those URLs, the text, the labels and the
 * per-product tooth data from getRejectData, then closes this screen and any open
 * OrderDetailActivity.
 */
package com.sollelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.adapter.DesignAdapter;
import com.sollelix.adapter.DesignAdapter.onRefreshItem;
import com.sollelix.adapter.OrderImageAdapter;
import com.sollelix.adapter.OrderImageAdapter.InitGridListener;
import com.sollelix.appManager.MediaManagers;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.bean.Position;
import com.sollelix.bean.User;
import com.sollelix.utils.BitmapUtils;
import com.sollelix.utils.FileUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.view.AudioView;
import com.sollelix.view.ListViewCompat;
import com.sollelix.widget.PublishSelectPicPopupWindow;
import com.sollelix.widget.RecorderPopuwindow;
import com.sollelix.widget.XCFlowLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, the image adapter's grid-rebuild callback, the design
 * adapter's row-removal callback and the list's item listener.
 */
public class AgainActivity extends BaseActivity implements OnClickListener, InitGridListener, onRefreshItem,
		OnItemClickListener {

	/**
	 * Request code for ChooseTeethActivity; it differs from codes 4 to 7 so onActivityResult can
	 * tell the results apart.
	 */
	private static final int FLAG_CHOOSE_TEETH = 1;
	private ListViewCompat mListView;
	private OrderImageAdapter mImageAdapter;
	private DesignAdapter mDesignAdapter;
	private View mAgainHeadView;
	private View mAgainFootView;
	/**
	 * Read from the "isReturn" extra; it picks the original order id over the bill id and is also
	 * passed to the commit request.
	 */
	private boolean mIsReturn;
	/**
	 * Row last tapped in the list; a tooth-chooser result is written into it, so a result arriving
	 * while it is null changes no row.
	 */
	private Position mPosition;

	private ArrayList<Position> mListPosition;
	/**
	 * Two rows of 16 teeth: row 0 is the upper arch (lt/rt in getRejectData) and row 1 the lower
	 * (lb/rb).
	 */
	private boolean[][] mIsChecked;
	/**
	 * Same shape as mIsChecked; marks the teeth a row already had, sent to the chooser as
	 * "canAgain0" and "canAgain1".
	 */
	private boolean[][] mCanAgain;

	private User mUser;

	private RelativeLayout mImageBack;

	private ArrayList<OrderProduct> fixOrderList;
	private RecorderPopuwindow mRpopWindow;
	private RelativeLayout mVoiceMes;
	private TextView mVoiceTip;
	private TextView mVoiceTime;
	private ImageView mAddLabel;
	private XCFlowLayout mLabelLayout;
	private LinearLayout ll_addImage;
	private LinearLayout addImage;
	private Order mOrder;
	private View mAnimView;
	private Button mBtnCommit;
	/** 网格高度 */
	private float mGridHigh;
	/** 选择图片 */
	private static final int FLAG_CHOOSE_IMG = 4;
	/** 拍摄照片 */
	private static final int FLAG_CHOOSE_PHONE = 5;
	/** 裁剪结束 */
	private static final int FLAG_MODIFY_FINISH = 6;
	/** 标签选择 */
	private static final int CHOOSE_LABEL = 7;
	private String mLocalImageName;
	private String mCompanyId;
	private String mOrderId;
	/**
	 * File the camera was told to write to; used when the camera result carries no data URI.
	 */
	private Uri photoUri;
	private LinearLayout ll_childImage;
	private EditText mEdTextRequest;
	private PublishSelectPicPopupWindow mPicPopWindow;
	private GridView mRequestGridView;
	/**
	 * Framed thumbnails shown in the request grid; entry i matches PhotoActivity.bitmap entry i
	 * and mListDir entry i, and dropUnsent relies on this.
	 */
	public ArrayList<Bitmap> mOrderImageList;
	/**
	 * One progress dialog shared by uploads and the commit, so a new request restarts it rather
	 * than stacking dialogs.
	 */
	private Dialog mDialog;
	private int mImageTopCount;
	private ArrayList<OrderProduct> produceList;
	/**
	 * Chosen labels joined by "；"; sent as the reason on commit, separate from the typed text.
	 */
	private StringBuilder remark = new StringBuilder();
	/**
	 * Server URLs of uploaded photos, in upload order; only these photos reach the commit.
	 */
	private ArrayList<String> mListImageUrl = new ArrayList<String>();
	/**
	 * Local paths of cropped photo files; the last entry is always the target of the most recent
	 * crop.
	 */
	private ArrayList<String> mListDir = new ArrayList<String>();
	/**
	 * URL of the last uploaded voice note; null when none was recorded or its upload failed, and a
	 * new recording replaces it.
	 */
	private String mVoiceUrl;
	private String mImageUrl;

	/**
	 * Shared layout params for label tags; initView gives them 5 px margins on every side.
	 */
	private LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView looks up views in it.
		setContentView(R.layout.activity_again_order);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	/**
	 * Header and footer are inflated without a parent and only attached to the list in initData;
	 * the back button lives in the activity layout, not the header.
	 */
	public void initView() {
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		mGridHigh = getResources().getDimension(R.dimen.grid_high);
		mListView = (ListViewCompat) findViewById(R.id.again_list);
		mAgainHeadView = getLayoutInflater().inflate(R.layout.order_again_head, null);
		mAgainFootView = getLayoutInflater().inflate(R.layout.order_again_foot, null);

		// head
		mImageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		// foot
		mVoiceMes = (RelativeLayout) mAgainFootView.findViewById(R.id.iv_voice_message);
		mVoiceTip = (TextView) mAgainFootView.findViewById(R.id.voice_tip);
		mVoiceTime = (TextView) mAgainFootView.findViewById(R.id.tv_voiceTime);
		mAddLabel = (ImageView) mAgainFootView.findViewById(R.id.add_label);
		mLabelLayout = (XCFlowLayout) mAgainFootView.findViewById(R.id.label_layout);
		ll_addImage = (LinearLayout) mAgainFootView.findViewById(R.id.ll_addImage);
		ll_childImage = (LinearLayout) mAgainFootView.findViewById(R.id.ll_childImage);
		addImage = (LinearLayout) mAgainFootView.findViewById(R.id.addImage);
		mRequestGridView = (GridView) mAgainFootView.findViewById(R.id.gridview_process);
		mEdTextRequest = (EditText) mAgainFootView.findViewById(R.id.input_textRequest);
		mBtnCommit = (Button) mAgainFootView.findViewById(R.id.btn_commit);
	}

	/**
	 * Requires a Serializable "order" extra; mOrder is used without a null check.
	 */
	public void initData() {
		mDesignAdapter = new DesignAdapter(this);
		// 实现接口
		mDesignAdapter.setRefreshItem(this);
		// With a header added, list positions are offset by one, which onItemClick subtracts
		// before indexing mListPosition.
		mListView.addHeaderView(mAgainHeadView);
		mListView.addFooterView(mAgainFootView);
		mListView.setAdapter(mDesignAdapter);
		mListView.setOnItemClickListener(this);

		Intent mIntent = getIntent();
		mIsReturn = mIntent.getBooleanExtra("isReturn", false);

		mOrder = (Order) mIntent.getSerializableExtra("order");
		mCompanyId = mOrder.getCompanyId();
		mOrderId = mIsReturn ? mOrder.getOriginalOrderId() : mOrder.getBillId();

		mPicPopWindow = new PublishSelectPicPopupWindow(AgainActivity.this, onPicClickListener);
		mVoiceMes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playback runs only if the recording file exists and is non-empty; otherwise the
				// tap does nothing.
				mAnimView = v.findViewById(R.id.iv_listenVoice);
				File localFile = new File(FileUtils.FILE_RECORDER, "msound.mp3");
				if (localFile.exists() && localFile.length() > 0) {
					if (mAnimView != null) {
						mAnimView.setBackgroundResource(R.drawable.play_icon4);
					}
					mAnimView.setBackgroundResource(R.drawable.play_anim);
					AnimationDrawable mAnim = (AnimationDrawable) mAnimView.getBackground();
					mAnim.start();
					MediaManagers.playSound(localFile.getAbsolutePath(), new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Restores the still icon once playback ends, stopping the frame
							// animation started above.
							mAnimView.setBackgroundResource(R.drawable.play_icon4);
						}
					});
				}

			}
		});
		// Only onSuccess acts: it reveals the voice bubble and uploads the recording.
		mRpopWindow = new RecorderPopuwindow(AgainActivity.this, new AudioView.OnAudioFinishListener() {

			@Override
			public void startAudio() {
			}

			@Override
			public void stopAudio() {
			}

			@Override
			public void onSuccess(float second, String filePath) {
				mRpopWindow.dismiss();

				if (mVoiceMes.getVisibility() == View.GONE) {
					mVoiceTip.setVisibility(View.GONE);
					mVoiceMes.setVisibility(View.VISIBLE);
				}
				// Seconds are truncated, so 4.7 shows as "4'".
				mVoiceTime.setText((int) second + "\'");
				uploadRequest("audio/mp3", new File(filePath));
			}

		});

		fixOrderList = new ArrayList<OrderProduct>();
		mOrderImageList = new ArrayList<Bitmap>();
		mUser = UserInfoUtils.readUserInfo(this);
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		// With no images yet this shows a single column, the add cell.
		gridViewInit();
		refreshToothPosition(mOrder);

	}

	@Override
	protected void setListener() {
		super.setListener();
		mImageBack.setOnClickListener(this);
		// 添加标签
		mAddLabel.setOnClickListener(this);
		// 父LinearLayout添加监听
		addImage.setOnClickListener(this);
		mBtnCommit.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fresh arrays are allocated on every resume instead of being cleared, so an array already
		// stored into mPosition by onActivityResult (which runs first) is never changed later by
		// onItemClick.
		mIsChecked = new boolean[2][16];
		mCanAgain = new boolean[2][16];
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < mImageTopCount; j++) {
				mIsChecked[i][j] = false;
				mCanAgain[i][j] = false;
			}
		}

	}

	@Override
	protected void onDestroy() {
		FileUtils.deleteDir(FileUtils.FILE_PIC_REQUEST.getAbsolutePath());
		int i;
		for (i = 0; i < mOrderImageList.size(); i++) {
			mOrderImageList.get(i).recycle();
		}
		for (i = 0; i < PhotoActivity.bitmap.size(); i++) {
			PhotoActivity.bitmap.get(i).recycle();
		}
		PhotoActivity.bitmap.clear();
		mOrderImageList.clear();
		mListDir.clear();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == FLAG_CHOOSE_TEETH && resultCode == Activity.RESULT_OK) {
			// ChooseTeethActivity returns the ticked teeth in "bundle"; the amount is their number
			Bundle teeth = data.getBundleExtra("bundle");
			Position position = new Position();
			// Row 0 holds the upper arch and row 1 the lower, matching the grid used everywhere
			// else.
			position.setIsChecked(new boolean[][] { teeth.getBooleanArray("top_tooth"), teeth.getBooleanArray("bottom_tooth") });
			// Amount is the number of ticked teeth: 3 upper and 2 lower gives 5.
			int amount = 0;
			for (boolean[] row : position.getIsChecked())
				for (boolean ticked : row)
					if (ticked)
						amount++;
			position.setAmount(amount);
			mIsChecked = position.getIsChecked();
			if (mPosition != null) {
				// The row is removed and appended, so an edited product moves to the end of the
				// list; it also shares the mIsChecked array.
				mListPosition.remove(mPosition);
				mPosition.setIsChecked(mIsChecked);
				mPosition.setAmount(position.getAmount());
				mListPosition.add(mPosition);
				mDesignAdapter.setData(mListPosition);
				mDesignAdapter.notifyDataSetChanged();
			}

		}

		// 添加标签
		else if (resultCode == Activity.RESULT_OK && requestCode == CHOOSE_LABEL) {
			// Labels are rebuilt from scratch each time, so the new list replaces earlier choices
			// instead of adding to them.
			mLabelLayout.removeAllViews();
			if (remark.length() > 0)
				remark.delete(0, remark.length());
			ArrayList<String> mList = data.getStringArrayListExtra("label");
			if (mList != null && !mList.isEmpty()) {
				mLabelLayout.setVisibility(View.VISIBLE);
				for (String mLabel : mList) {
					remark.append(mLabel);
					remark.append("；");
					TextView mTagName = new TextView(this);
					mTagName.setText(mLabel);
					mTagName.setTextColor(getResources().getColor(R.color.soya_cor5));
					mTagName.setTextSize(12);
					mTagName.setPadding(5, 5, 5, 5);
					mTagName.setBackgroundResource(R.drawable.label_item_checked);
					mLabelLayout.addView(mTagName, lp);
				}
				// Drops the trailing separator: labels "A" and "B" give "A；B". An empty list
				// leaves remark empty and the layout cleared.
				remark.deleteCharAt(remark.lastIndexOf("；"));
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == FLAG_CHOOSE_IMG) {

			if (data != null) {
				Uri uri = data.getData();
				// A null cursor ends here with a toast, so no crop is started for that pick.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					// 查询选择图片
					Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					// 返回 没找到选择图片
					if (null == cursor) {
						ToastUtils.shortShow(R.string.no_photo);
						return;
					}
					// 光标移动至开头 获取图片路径
					if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) != -1)
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
				}
				// Every picked image is cropped first; the crop result (FLAG_MODIFY_FINISH) does
				// the upload.
				getCropImageIntentByUri(uri);
			}
		}

		else if (resultCode == Activity.RESULT_OK && requestCode == FLAG_CHOOSE_PHONE) {// 拍照

			Uri fileUri = null;
			if (data != null && data.getData() != null)
				fileUri = data.getData();
			// With EXTRA_OUTPUT set the camera may return no data, so the file chosen before
			// launch is used.
			if (fileUri == null && photoUri != null)
				fileUri = this.photoUri;
			getCropImageIntentByUri(fileUri);
		} else if (resultCode == Activity.RESULT_OK && requestCode == FLAG_MODIFY_FINISH) {
			// getCropImageIntentByUri appended the crop target path, so the last entry is this
			// image.
			File mHeadPic = new File(mListDir.get(mListDir.size() - 1));
			// The upload is asynchronous, so the lists below already hold this image when its
			// callback can call dropUnsent.
			uploadRequest("image/png", mHeadPic);
			Bitmap bitmap = BitmapUtils.getLoacalBitmap(mListDir.get(mListDir.size() - 1));
			// The full bitmap goes to PhotoActivity's shared list and a 300x300 framed copy to the
			// grid list, keeping their indexes aligned.
			PhotoActivity.bitmap.add(bitmap);
			bitmap = BitmapUtils.createFramedPhoto(300, 300, bitmap, (int) (mGridHigh * 1.6f));
			mOrderImageList.add(bitmap);
			// The adapter and column count are rebuilt so the grid widens for the new image.
			this.gridViewInit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.btn_commit:
			if (mOrder != null) {
				// Commit sends whatever is in the form; commitReturnReason does its own checks.
				commitReturnReason(mIsChecked, mOrder);
			}
			break;
		case R.id.add_label:
			startActivityForResult(new Intent(this, AddLabelActivity.class), CHOOSE_LABEL);
			break;
		case R.id.addImage:
			// Tapping the add-image area only reveals the child row; it never hides it again.
			if (ll_childImage.getVisibility() == View.GONE)
				ll_childImage.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	/**
	 * Rebuilds mListPosition from the order's products. An empty or missing product list leaves it
	 * empty and the adapter untouched.
	 */
	public void refreshToothPosition(Order mOrder) {
		mListPosition = new ArrayList<Position>();
		produceList = mOrder.getProductList();
		if (produceList == null || produceList.isEmpty())
			return;
		int length = produceList.size();
		for (int i = 0; i < length; i++) {
			OrderProduct product = produceList.get(i);
			Position position = new Position();
			position.setProductId(product.getProductId());
			// Amount is parsed from text; a non-numeric value throws NumberFormatException.
			position.setAmount(Integer.parseInt(product.getAmount()));
			position.setSinglePrice(product.getPrice());
			position.setName(product.getProductName());
			// webPlace "1", "2" and "3" map to categories 1 to 3; any other value, including an
			// unknown one, becomes category 4.
			if (product.getWebPlace().equals("1")) {
				position.setCateory(getResources().getString(R.string.tooth_fix));
				position.setCateoryNum(1);
			} else if (product.getWebPlace().equals("2")) {
				position.setCateory(getResources().getString(R.string.tooth_activity));
				position.setCateoryNum(2);
			} else if (product.getWebPlace().equals("3")) {
				position.setCateoryNum(3);
				position.setCateory(getResources().getString(R.string.tooth_remove));
			} else {
				position.setCateoryNum(4);
				position.setCateory(getResources().getString(R.string.orthodontic));
			}
			// The product's tooth grid becomes the row's; onItemClick and getRejectData index it
			// as 2 by 16.
			position.setIsChecked(product.getIsChecked());
			mListPosition.add(position);
		}
		if (!mListPosition.isEmpty()) {
			mDesignAdapter.setData(mListPosition);
			mDesignAdapter.notifyDataSetChanged();
		}
	}

	public void uploadRequest(String type, File imgFile) {
		// A missing file only shows a toast: no dialog, no request, no dropUnsent.
		if (!imgFile.exists()) {
			ToastUtils.longShow("你要上传的文件不存在");
			return;
		}
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		// The upload is tagged with the user's mobile phone and the MIME type given by the caller.
		RequestParams params = MakeJson.uploadFile(AgainActivity.this, "newOrder", imgFile, mUser.getMobilePhone(),
				type);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
				ToastUtils.longShow("上传失败");
				// A network failure removes the item from the form so it is not shown as added.
				dropUnsent(type);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mDialog.dismiss();
				String jsonStr = arg0.result;
				// An empty response closes the dialog but drops nothing, so the item stays shown
				// with no URL recorded; a JSON parse error below ends the same way.
				if (jsonStr == null || jsonStr.equals("")) {
					return;
				}
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonStr);
					String state = jsonObject.optString("state");
					// Only state "1" counts as success; its "message" field carries the file URL.
					if (state.equals("1")) {
						ToastUtils.longShow(R.string.upload_success);
						if (type.equals("audio/mp3")) {
							// A voice URL replaces the previous one, while image URLs are appended
							// in order.
							mVoiceUrl = jsonObject.optString("message");
						} else {
							mImageUrl = jsonObject.optString("message");
							mListImageUrl.add(mImageUrl);
						}
					} else {
						ToastUtils.longShow(jsonObject.optString("message"));
						dropUnsent(type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 没有上传成功的语音或图片不再显示为已添加（提交时不会带上它） */
	private void dropUnsent(String type) {
		// Voice: the URL is cleared and the bubble swapped back for the hint. Images: the last
		// entry of all three parallel lists is removed, which assumes the failed image is the one
		// added most recently.
		if (type.equals("audio/mp3")) {
			mVoiceUrl = null;
			mVoiceMes.setVisibility(View.GONE);
			mVoiceTip.setVisibility(View.VISIBLE);
		} else {
			PhotoActivity.bitmap.remove(PhotoActivity.bitmap.size() - 1);
			// The removed thumbnail is recycled since no list refers to it any more.
			mOrderImageList.remove(mOrderImageList.size() - 1).recycle();
			mListDir.remove(mListDir.size() - 1);
			this.gridViewInit();
		}
	}

	/**
	 * Builds the content array and product data, checks them, then posts; on success both this
	 * screen and the order detail screen close.
	 */
	public void commitReturnReason(boolean[][] isChecked, Order mOrder) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObjects = new JSONObject();
		JSONArray jsonArrays = new JSONArray();
		String mEdReason = mEdTextRequest.getText().toString().trim();
		String mReason = remark.toString();
		// At least typed text or one label is required; voice and photos alone are not enough.
		if ((mEdReason == null || mEdReason.equals(""))
				&& (mReason == null || mReason.equals(""))) {
			ToastUtils.shortShow(R.string.tip_edit_request);
			return;
		}

		try {
			// put voice
			if (mVoiceUrl != null) {
				jsonObjects.put("contents", mVoiceUrl);
				jsonObjects.put("type", 3);
				jsonArrays.put(jsonObjects);
			}
			// put image
			for (String url : mListImageUrl) {
				JSONObject object = new JSONObject();
				object.put("contents", url);
				object.put("type", 2);
				jsonArrays.put(object);
			}

			// put edit
			jsonObjects = new JSONObject();
			// The text entry is always added, even empty when only labels were given.
			jsonObjects.put("contents", mEdReason);
			jsonObjects.put("type", 1);
			jsonArrays.put(jsonObjects);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		jsonObject = getRejectData(mListPosition);
		// getRejectData never returns null; productPrice is empty when every row was removed
		// through onRefresh.
		if (jsonObject == null || jsonObject.optJSONArray("productPrice").length() == 0) {
			ToastUtils.shortShow(R.string.tip_choose_product);
			return;
		}

		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		// Labels travel as the separate reason parameter, and the content array carries text,
		// voice and images.
		RequestParams params = MakeJson.commitReason(AgainActivity.this, mOrderId, mReason, mCompanyId, jsonObject,
				jsonArrays, mIsReturn);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://app.service.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure only the dialog closes, so the form stays filled for another try.
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mDialog.dismiss();
				String jsonStr = arg0.result;
				if (jsonStr == null || jsonStr.equals("")) {
					return;
				}

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(jsonStr);
					String state = jsonObject.optString("state");
					if (state.equals("1")) {
						ToastUtils.shortShow("返工成功");
						// The order detail screen is closed too, so going back does not land on
						// it.
						if (OrderDetailActivity.instance() != null) {
							OrderDetailActivity.instance().finish();
						}
						finish();
					} else {
						ToastUtils.shortShow(jsonObject.optString("message"));
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}
		});

	}

	/**
	 * 拍照选择
	 */
	OnClickListener onPicClickListener = new OnClickListener() {

		// Handles the two buttons of the photo popup and starts the camera or gallery for a
		// result.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// Without mounted external storage the camera is not started and the popup stays
				// open.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					try {
						// 目标路径
						mLocalImageName = "myrequest.png";
						File dir = FileUtils.FILE_PIC_SCREENSHOT;
						if (!dir.exists()) {
							// mkdir creates only the last directory level.
							dir.mkdir();
						}
						File f = new File(dir, mLocalImageName);
						photoUri = Uri.fromFile(f);
						Intent cameraIntent = new Intent();

						cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntent.putExtra("orientation", 0);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						// The popup is dismissed only after the camera starts; if no camera app
						// exists the exception is ignored and the popup stays.
						startActivityForResult(cameraIntent, FLAG_CHOOSE_PHONE);
						mPicPopWindow.dismiss();
					} catch (ActivityNotFoundException e) {
					}
				}
				break;
			case R.id.btn_pick_photo:
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, FLAG_CHOOSE_IMG);

				} catch (ActivityNotFoundException e) {
				}
				// Unlike the camera case, the popup closes even when no gallery app is found.
				mPicPopWindow.dismiss();
				break;
			default:
				break;
			}

		}

	};

	/*
	 * 返工订单原因
	 */
	public JSONObject getRejectData(ArrayList<Position> mList) {

		// Turns each row into one productPrice entry: categories 1 and 3 list their chosen teeth
		// by quadrant, and categories 2 and 4 are described by location.
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject2;
		StringBuilder lt;
		StringBuilder rt;
		StringBuilder lb;
		StringBuilder rb;
		boolean[][] isChoosed;
		for (Position item : mList) {

			// Requires a grid of at least 2 by 16 for these categories.
			if (item.getCateoryNum() == 1 || item.getCateoryNum() == 3) {
				jsonObject2 = new JSONObject();
				lt = new StringBuilder();
				rt = new StringBuilder();
				lb = new StringBuilder();
				rb = new StringBuilder();
				// 解析之前被选中的牙齿信息
				isChoosed = item.getIsChecked();
				for (int i = 0; i < 2; i++)
					for (int j = 0; j < 16; j++) {

						if (isChoosed[i][j]) {

							// Left quadrants count from the middle outward, right ones inward:
							// upper j = 0 gives lt "8", j = 7 gives "1", j = 8 gives rt "1", j =
							// 15 gives "8". Upper j = 5 and 6 give lt "32".
							if (i == 0 && j < 8) {
								lt.append(8 - j);
							} else if (i == 0 && j >= 8) {
								rt.append(j - 7);
							} else if (i == 1 && j < 8) {
								lb.append(8 - j);
							} else if (i == 1 && j >= 8) {
								rb.append(j - 7);
							}

						}
					}
				try {
					jsonObject2.put("productId", item.getProductId());
					// Here amount is the row's number, while the location-based rows below send a
					// string.
					jsonObject2.put("amount", item.getAmount());
					jsonObject2.put("lt", lt);
					jsonObject2.put("lb", lb);
					jsonObject2.put("rt", rt);
					jsonObject2.put("rb", rb);
					jsonObject2.put("price", item.getSinglePrice());
					jsonObject2.put("subTotal", item.getPrice());
					jsonObject2.put("webPlace", item.getCateoryNum());

					jsonArray.put(jsonObject2);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			else if (item.getCateoryNum() == 2 || item.getCateoryNum() == 4) {
				jsonObject2 = new JSONObject();
				try {
					// Location 0 is the full upper arch, 1 the full lower arch (amount "1" each),
					// and 2 both arches with amount "2".
					switch (item.getLocation()) {
					case 0:
						jsonObject2.put("productId", item.getProductId());
						jsonObject2.put("amount", "1");
						jsonObject2.put("lt", "87654321");
						jsonObject2.put("lb", "");
						jsonObject2.put("rt", "12345678");
						jsonObject2.put("rb", "");
						jsonObject2.put("webPlace", item.getCateoryNum());
						jsonObject2.put("price", item.getSinglePrice());
						jsonObject2.put("subTotal", item.getPrice());
						break;
					case 1:
						jsonObject2.put("productId", item.getProductId());
						jsonObject2.put("amount", "1");
						jsonObject2.put("lt", "");
						jsonObject2.put("lb", "87654321");
						jsonObject2.put("rt", "");
						jsonObject2.put("rb", "12345678");
						jsonObject2.put("price", item.getSinglePrice());
						jsonObject2.put("subTotal", item.getPrice());
						jsonObject2.put("webPlace", item.getCateoryNum());
						break;
					case 2:
						jsonObject2.put("productId", item.getProductId());
						jsonObject2.put("amount", "2");
						jsonObject2.put("lt", "87654321");
						jsonObject2.put("lb", "87654321");
						jsonObject2.put("rt", "12345678");
						jsonObject2.put("rb", "12345678");
						jsonObject2.put("price", item.getSinglePrice());
						jsonObject2.put("subTotal", item.getPrice());
						jsonObject2.put("webPlace", item.getCateoryNum());
						break;

					// An unknown location leaves jsonObject2 empty, yet it is still appended
					// below.
					default:
						break;
					}
					jsonArray.put(jsonObject2);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		if (jsonArray != null) {
			try {
				jsonObject.put("productPrice", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Always returns an object with a productPrice array, possibly empty.
		return jsonObject;

	}

	@Override
	public void gridViewInit() {
		mImageAdapter = new OrderImageAdapter(AgainActivity.this, mOrderImageList, mListDir, mListImageUrl);
		// 实现接口
		mImageAdapter.setmInitGridListener(this);
		// 选择的位置
		mImageAdapter.setSelectedPosition(0);
		int mGridCloumn;
		// Below 3 images there is one extra column for the add cell: 0 images gives 1 column, 2
		// gives 3, 3 gives 3.
		if (mOrderImageList.size() < 3) {
			mGridCloumn = mOrderImageList.size() + 1;
		} else {
			mGridCloumn = mOrderImageList.size();
		}
		ViewGroup.LayoutParams mGridParams = mRequestGridView.getLayoutParams();
		// Each column is mGridHigh × 9.4 truncated: with mGridHigh 10, columns are 94 px and 3
		// columns make the grid 282 px wide.
		int gridWidth = mGridCloumn * (int) (mGridHigh * 9.4f);
		mGridParams.width = gridWidth;
		mRequestGridView.setLayoutParams(mGridParams);
		mRequestGridView.setColumnWidth((int) (mGridHigh * 9.4f));
		mRequestGridView.setStretchMode(GridView.NO_STRETCH);
		mRequestGridView.setNumColumns(mGridCloumn);
		mRequestGridView.setAdapter(mImageAdapter);

		mRequestGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The cell just past the last image is the add cell; it opens the photo popup only
				// with storage mounted.
				if (position == mOrderImageList.size()) {
					String state = Environment.getExternalStorageState();
					if (state.equals(Environment.MEDIA_MOUNTED)) {
						mPicPopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
					} else {
						Toast.makeText(getApplicationContext(), R.string.no_sdcard, Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent startIntent = new Intent(AgainActivity.this, PhotoActivity.class);
					// Position i is passed as "ID", which matches index i in PhotoActivity.bitmap.
					startIntent.putExtra("ID", position);
					startActivity(startIntent);
				}
			}
		});
	}

	public void getCropImageIntentByUri(Uri uri) {
		// Pattern is year, day of month, 12-hour hour, minutes and seconds, with no month; two
		// crops in the same second get the same name.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyddhhmmss");
		String date = sDateFormat.format(new Date());
		if (!FileUtils.FILE_PIC_REQUEST.exists()) {
			FileUtils.FILE_PIC_REQUEST.mkdir();
		}
		// The path is recorded before the crop starts, and the FLAG_MODIFY_FINISH branch reads it
		// back as the last entry.
		mListDir.add(FileUtils.FILE_PIC_REQUEST + "/" + date + ".png");
		Uri imageUri = Uri.parse("file://" + FileUtils.FILE_PIC_REQUEST + "/" + date + ".png");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// Asks for a 300 by 300 square crop written as PNG to imageUri.
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FLAG_MODIFY_FINISH);
	}

	public void addVoice(View v) {
		// Shows the recorder at the bottom; its onSuccess callback in initData does the rest.
		mRpopWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
	}

	@Override
	public void onRefresh(int index) {
		// Removes the row at the adapter's index; the product is then missing from getRejectData.
		mListPosition.remove(index);
		mDesignAdapter.setData(mListPosition);
		mDesignAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracts the header so index 0 is the first product; header and footer taps return
		// below.
		int index = position - mListView.getHeaderViewsCount();
		if (index < 0 || index >= mListPosition.size()) {
			return; // the header or the footer form
		}
		mPosition = mListPosition.get(index);
		// The row's grid must be at least 2 by 16, or the loop below goes out of bounds.
		boolean[][] canAgain = mPosition.getIsChecked();

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 16; j++) {
				// Only sets teeth to true; onResume supplies the all-false arrays that each visit
				// starts from.
				if (canAgain[i][j]) {
					mIsChecked[i][j] = true;
					mCanAgain[i][j] = true;
				}
			}
		}

		Intent designIntent = new Intent(this, ChooseTeethActivity.class);
		Bundle bundle = new Bundle();
		for (int i = 0; i < 2; i++) {
			// The chooser gets each arch twice: as the current choice ("position") and as the
			// teeth the row already had ("canAgain").
			bundle.putBooleanArray("position" + i, mIsChecked[i]);
			bundle.putBooleanArray("canAgain" + i, mCanAgain[i]);
		}
		designIntent.putExtras(bundle);
		// ChooseTeethActivity shows the teeth it is given in "fixbundle"
		Bundle teeth = new Bundle();
		teeth.putBooleanArray("top_ischeck", mIsChecked[0]);
		teeth.putBooleanArray("bottom_ischeck", mIsChecked[1]);
		designIntent.putExtra("fixbundle", teeth);
		// The result comes back to onActivityResult under FLAG_CHOOSE_TEETH and updates mPosition.
		startActivityForResult(designIntent, FLAG_CHOOSE_TEETH);

	}
}
