/*
 * Creates or edits one course-of-disease record, which holds a remark, a first-visit or
 * repeat-visit treatment type, a date and a set of images. Each image comes from the camera or the
 * gallery and goes through the system crop activity into a PNG file. The file is uploaded, and
 * only when the server returns its URL is the image added at the same index to mCouseImageList,
 * PhotoActivity.bitmap and mOrderImageList. A Course passed in the intent preloads stored images
 * by URL, and the grid is rebuilt once all of them arrive. Saving posts to the add or change
 * endpoint, depending on whether the course already has an id.
 */
package com.sollelix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.teldarel.soya.R;
import com.sollelix.adapter.CreateCourseAdapter;
import com.sollelix.bean.Course;
import com.sollelix.bean.CourseImage;
import com.sollelix.bean.User;
import com.sollelix.datepic.TimePopupWindow;
import com.sollelix.datepic.TimePopupWindow.OnTimeSelectListener;
import com.sollelix.datepic.TimePopupWindow.Type;
import com.sollelix.dialog.DialogHint;
import com.sollelix.dialog.MyTreatTypeDialog;
import com.sollelix.utils.BitmapUtils;
import com.sollelix.utils.FileUtils;
import com.sollelix.utils.InputMethodUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.Utils;
import com.sollelix.utils.ViewUtils;
import com.sollelix.widget.PublishSelectPicPopupWindow;
import com.sollelix.widget.TitleBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建病程记录
 */
public class CreateActivity extends BaseActivity implements OnClickListener,CreateCourseAdapter.InitGridListener {

	/**
	 * Base grid dimension; every grid column is 9.4 times this value wide.
	 */
	private float mGridHigh;
	private Button mBtnSave;
	private EditText mEtRemark;
	private RelativeLayout mLayoutTreatType;
	private GridView mGridView;
	private TextView mTvTreatType, mCreateDate;
	/**
	 * One entry per image shown. Entries with an attachment id came from the server; entries
	 * without one are new uploads whose contents hold the URL the server returned. Index i here
	 * matches index i in mOrderImageList and PhotoActivity.bitmap.
	 */
	private ArrayList<CourseImage> mCouseImageList;
	/**
	 * Framed 300x300 thumbnails the adapter shows; the grid position equal to this list's size is
	 * the add-image cell.
	 */
	public ArrayList<Bitmap> mOrderImageList;
	private User mUser;
	private TitleBar mTitleBar;
	private Dialog mDialog; // loading...对话框
	private DialogHint mDialogHint; // 询问提示框
	private CreateCourseAdapter mImageAdapter;
	private LinearLayout mLayoutChooseDate;
	private PublishSelectPicPopupWindow mPicPopWindow; // 选择照片弹出窗

	/**
	 * Request codes for startActivityForResult; camera and gallery results are both sent on to the
	 * crop step, and the crop result triggers the upload.
	 */
	private static final int FLAG_CHOOSE_PHONE = 1; // 拍照
	private static final int FLAG_CHOOSE_IMG = 2; // 从手机相册中选择图片
	private static final int FLAG_MODIFY_FINISH = 3; // 裁剪完成后
	
	private TimePopupWindow mTimeWindow; // 时间选择器
	private String mLocalImageName; // 截图名字
	/**
	 * Points at the fixed camera output file; used when the camera returns no data Uri.
	 */
	private Uri photoUri; // 拍照时返回的Uri
	/**
	 * Path the crop activity writes its PNG to, read back when the FLAG_MODIFY_FINISH result
	 * arrives.
	 */
	private String mCurrentFile; // 截图地址

	private ArrayList<String> mListImageUrl = new ArrayList<String>();
	private String mImageUrl;
	/**
	 * 0 for first visit and 1 for repeat visit; set from the dialog's checked index or from the
	 * loaded course, and sent as a string on save.
	 */
	private int courseType = 0;
    private Course mCourse;
	private String recordId;
    /**
     * Attachment ids of server-side images removed with deleteImage; sent on save under
     * attachIdIdArr.
     */
    private ArrayList<String> mAttachIdList;
    /**
     * URLs of the existing images in attachment order; fixes the order thumbnails are placed in
     * after all loads finish.
     */
    private ArrayList<String> urlList;
    /**
     * Framed bitmaps keyed by URL, filled as loads complete in whatever order they finish.
     */
    private HashMap<String, Bitmap> mLoadedImages = new HashMap<String, Bitmap>();


    private String remark;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_create_process);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化布局
	 */
	public void initView() {
		mGridHigh = this.getResources().getDimension(R.dimen.grid_high);
		mBtnSave = (Button) findViewById(R.id.btnSave);
		mEtRemark = (EditText) findViewById(R.id.et_processDetail);
		mLayoutTreatType = (RelativeLayout) findViewById(R.id.rl_treatType);
		mTvTreatType = (TextView) findViewById(R.id.treat_type);
		mGridView = (GridView) findViewById(R.id.gridview_process);
        mLayoutChooseDate = (LinearLayout) findViewById(R.id.rl_ChooseDate);
        mCreateDate = (TextView) findViewById(R.id.date);
		mTitleBar = (TitleBar) findViewById(R.id.titleBar);
		mTitleBar.setLeftButton(R.drawable.btn_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Unsaved work means a non-empty trimmed remark or at least one uploaded image;
                // then mDialogHint asks first, and its confirm finishes without saving. This rule
                // matches onBackPressed.
                remark = mEtRemark.getText().toString().trim();
				if ((remark != null && !remark.equals("")) || !mCouseImageList.isEmpty()) {
					mDialogHint.show();
				}else {
					finish();
				}
			}
		});
		mTitleBar.setTitle(R.string.create_process);
        // Defaults to today; the date picker or an existing course's creation time can replace it.
        mCreateDate.setText(ViewUtils.getTime(new Date()));
		mDialogHint = new DialogHint(this, getResources().getString(
				R.string.tip_save_content), new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/*
	 * 初始化数据
	 */
	public void initData() {
        // PhotoActivity.bitmap is a static list shared with the preview screen, cleared here so
        // its indices start aligned with this screen's empty lists.
        PhotoActivity.bitmap.clear();
        mTimeWindow = new TimePopupWindow(this, Type.YEAR_MONTH_DAY);
		mUser = UserInfoUtils.readUserInfo(this);
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		mPicPopWindow = new PublishSelectPicPopupWindow(this, onPicClickListener);
		mOrderImageList = new ArrayList<Bitmap>();
		mCouseImageList = new ArrayList<CourseImage>();
        mAttachIdList= new ArrayList<String>();
        urlList = new ArrayList<String>();
        Intent intent = getIntent();
        mCourse = (Course) intent.getSerializableExtra("course");
        // Without a course extra this is a new record for the given recordId, and the grid shows
        // only the add cell. Otherwise the screen is filled from the passed course.
        if(mCourse == null){
            mCourse = new Course();
            recordId = intent.getStringExtra("recordId");
            mCourse.setRecordId(recordId);
            gridViewInit();
        }else{
            refreshView(mCourse);
        }
	}

	@Override
	protected void setListener() {
		super.setListener();
		// Relies on initData having already created mTimeWindow and the views.
		mLayoutTreatType.setOnClickListener(this);
		mBtnSave.setOnClickListener(this);
		mLayoutChooseDate.setOnClickListener(this);
		 // 时间选择后回调
        mTimeWindow.setOnTimeSelectListener(new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mCreateDate.setText(ViewUtils.getTime(date));
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnSave:
				// A course that already has a course id is sent to the change endpoint; otherwise
				// it goes to the add endpoint.
				if(mCourse != null){
                    if(Utils.isValue(mCourse.getCourseId())){
                        getCourseId(mCourse, "https://app.clinic.example:8803/app/user/disease/changeCourseOfDisease.do");
                    }else{
                        getCourseId(mCourse, "https://app.clinic.example:8803/app/user/disease/addCourseOfDisease.do");
                    }
                }
				break;
			case R.id.rl_treatType:
				// Opens the treatment-type dialog keyed "type"; its confirm stores the checked
				// index in courseType.
				showSpecialTreatTypeDialog("type",0,R.string.treat_again);
				break;
            case R.id.rl_ChooseDate:
                mTimeWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked image always goes on to cropping. A Uri with an authority is queried first, and
		// a null cursor stops the flow with a toast.
		if (resultCode == Activity.RESULT_OK && requestCode == FLAG_CHOOSE_IMG) { // 说明是从手机文件中选择文件
			if (data == null)
				return;
			Uri mImgUri = data.getData();
			if (!TextUtils.isEmpty(mImgUri.getAuthority())) {
				Cursor cursor = getContentResolver().query(mImgUri,
						new String[] { MediaStore.Images.Media.DATA }, null,
						null, null);
				if (null == cursor) {
					ToastUtils.shortShow(R.string.no_photo);
					return;
				}
				cursor.moveToFirst();
				if (!cursor.isAfterLast() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) // 结果为空或没有路径列时不读
					cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				getCropImageIntentByUri(mImgUri);
			} else {
				getCropImageIntentByUri(mImgUri);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == FLAG_CHOOSE_PHONE) { // 拍照
			// Prefers the Uri in the result and otherwise uses photoUri, the file passed as
			// EXTRA_OUTPUT.
			Uri uri = null;
			if (data != null && data.getData() != null) {
				uri = data.getData();
			}
			if (uri == null) {
				if (photoUri != null) {
					uri = photoUri;
				}
			}
			getCropImageIntentByUri(uri);

		}else if (resultCode == Activity.RESULT_OK && requestCode == FLAG_MODIFY_FINISH) {
            // The crop activity wrote its output to mCurrentFile; that PNG is what gets uploaded.
            File file = new File(mCurrentFile);
            uploadRequest("image/png", file);
		}
	}

	//治疗方式
	private void showSpecialTreatTypeDialog(String strKey,int type, int nTitleId){
		// Built each time it is shown; on confirm it copies the selection into courseType and the
		// label, then closes.
		final MyTreatTypeDialog specialDialog = new MyTreatTypeDialog(this, R.style.MyDialog,R.layout.treat_type_dialog,
				nTitleId,strKey, type);
		specialDialog.setOnClickListenerForConfirm(new OnClickListener() {
			@Override
			public void onClick(View view) {
				courseType = specialDialog.getCheckedIndex();
				mTvTreatType.setText(specialDialog.getKey());
				specialDialog.dismiss();
			}
		});
		specialDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Recycles every preview bitmap in the shared static list and empties it, so the next
        // screen does not get recycled bitmaps.
        for (int i = 0; i < PhotoActivity.bitmap.size(); i++) {
            PhotoActivity.bitmap.get(i).recycle();
        }
        PhotoActivity.bitmap.clear();
	}

	@Override
	public void onBackPressed() {
        remark = mEtRemark.getText().toString().trim();
		if ((remark != null && !remark.equals("")) || !mCouseImageList.isEmpty()) {
			mDialogHint.show();
		}else {
            Log.e("fl","-----remark:"+remark);
			super.onBackPressed();
		}
	}

	/**
	 * 病历图片的显示以及上传
	 * 
	 */
	@Override
	public void gridViewInit() {
		// Rebuilt after every add, delete or load. With fewer than 5 images there is one extra
		// cell for adding. For example, 2 images give 3 cells and a width of 3 × 9.4 × mGridHigh;
		// 5 images give 5 cells with no add cell.
		mImageAdapter = new CreateCourseAdapter(CreateActivity.this, mOrderImageList);
		mImageAdapter.setmInitGridListener(this);
		mImageAdapter.setSelectedPosition(0);
		int size;
		if (mOrderImageList.size() < 5) {
			size = mOrderImageList.size() + 1;
		} else {
			size = mOrderImageList.size();
		}
		ViewGroup.LayoutParams params = mGridView.getLayoutParams();
		int length = (int) (mGridHigh * 9.4f);
		params.width = size * length;
		mGridView.setLayoutParams(params);
		mGridView.setColumnWidth(length);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mGridView.setNumColumns(3);
		mGridView.setAdapter(mImageAdapter);
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				// Tapping the add cell opens the picker only when external storage is mounted,
				// since the camera and crop files live there. Any other position opens
				// PhotoActivity with ID as the index into PhotoActivity.bitmap.
				if (position == mOrderImageList.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {// 判断是否有内存
						InputMethodUtils.hideSoftInputMode(CreateActivity.this, mGridView);
						mPicPopWindow.showAtLocation(view, Gravity.BOTTOM
								| Gravity.FILL_HORIZONTAL, 0, 0);
					} else {
						Toast.makeText(CreateActivity.this.getApplicationContext(),
								R.string.no_sdcard, Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(CreateActivity.this, PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 删除前台和后台中保存的图片
	 * 
	 * @param position
	 */
	@Override
	public void deleteImage(int position) {
		// Removes index position from all three aligned lists, recycling the thumbnail first. A
		// removed server-side image's attachment id is kept for the save request, and the grid is
		// then rebuilt.
		mOrderImageList.get(position).recycle();
		mOrderImageList.remove(position);
		PhotoActivity.bitmap.remove(position);
        String attachMent = mCouseImageList.get(position).getAttachmentId();
        if(Utils.isValue(attachMent)){
            mAttachIdList.add(attachMent);
        }
		mCouseImageList.remove(position);
		gridViewInit();
	}

	/**
	 * 
	 * 方法描述：截取图片
	 */
	public void getCropImageIntentByUri(Uri uri) {
		// The file name comes from the current time. The crop is asked for a 1:1, 300x300 PNG
		// written to that file, whose path is kept in mCurrentFile for the result handler.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyddhhmmss");
		String address = sDateFormat.format(new Date());
		if (!FileUtils.FILE_PIC_REQUEST.exists()) {
			FileUtils.FILE_PIC_REQUEST.mkdir();
		}
		mCurrentFile = FileUtils.FILE_PIC_REQUEST + "/" + address + ".png";
		Uri imageUri = Uri.parse("file://" + FileUtils.FILE_PIC_REQUEST + "/" + address + ".png");
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // 输出图片大小
		intent.putExtra("outputY", 300);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, FLAG_MODIFY_FINISH);
	}

	/*
	 * 点击弹出选择图片
	 */
	View.OnClickListener onPicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_take_photo:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						try {
							// 用于保存调用相机拍照后所生成的文件
							mLocalImageName = "type.png";
							File tmpFile = FileUtils.FILE_PIC_SCREENSHOT;
							if (!tmpFile.exists()) {
								tmpFile.mkdir();
							}
							File img = new File(tmpFile, mLocalImageName);
							photoUri = Uri.fromFile(img);
							Intent cameraIntent = new Intent();
							cameraIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							cameraIntent.putExtra("orientation", 0);
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
							startActivityForResult(cameraIntent, FLAG_CHOOSE_PHONE);
							// The popup is dismissed only when the camera starts; the gallery
							// branch dismisses it either way.
							mPicPopWindow.dismiss();
						} catch (ActivityNotFoundException e) {
						}
					}
					break;
				case R.id.btn_pick_photo:
					try {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setType("image/*");
						startActivityForResult(intent, FLAG_CHOOSE_IMG);
					} catch (ActivityNotFoundException e) {
					}
					mPicPopWindow.dismiss();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 病历图片上传
	 * 
	 * @param type
	 * @param file
	 */

	public void uploadRequest(String type, final File file) {
		// A missing file stops with a toast. Otherwise the loading dialog is dismissed before it
		// is shown again so only one is up, and the file is posted with the user's phone number
		// and MIME type.
		if (!file.exists()) {
			ToastUtils.longShow("你要上传的文件不存在");
			return;
		} else {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog.show();

			RequestParams params = MakeJson.uploadFile(this, "other", file,
					mUser.getMobilePhone(), type);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, "https://app.clinic.example:8801/1.1.3/request.php",
					params, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException exception, String msg) {
					mDialog.dismiss();
					ToastUtils.longShow("上传失败");
				}

				@Override
				public void onSuccess(
						ResponseInfo<String> info) {
					mDialog.dismiss();
					String rlt = info.result;
					if (rlt != null && !rlt.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(rlt);
							boolean state = jsonObject.optString("state").equals("1");
							if (state) {
								ToastUtils.longShow(R.string.upload_success);
                                // The new CourseImage has no attachment id, which marks it as a
                                // new upload for the save request.
                                CourseImage image = new CourseImage();
								mImageUrl = jsonObject.optString("message");
                                image.setContents(mImageUrl);
                                mCouseImageList.add(image);
                                mListImageUrl.add(mImageUrl);
                                // 上传成功后才显示图片，图片与附件一一对应
                                Bitmap bitmap = BitmapUtils.getLoacalBitmap(file.getPath()); // 本地路径读出图
                                PhotoActivity.bitmap.add(bitmap);
                                // The full-size bitmap goes to the preview list and a framed
                                // 300x300 copy to the grid.
                                bitmap = BitmapUtils.createFramedPhoto(300, 300, bitmap, 0f);
                                mOrderImageList.add(bitmap);
                                gridViewInit();
							} else {
								// A state other than "1" shows the server's message; bad JSON only
								// prints the trace, and the dialog is already closed.
								ToastUtils.longShow(jsonObject
										.optString("message"));
							}
						} catch (JSONException ex) {
							ex.printStackTrace();
						}
					}
				}
			});
		}
	}

    public void refreshView(Course course) {
        // Copies the stored images, then collects their URLs in order and requests each one with a
        // LoadingListener that shares urlList, pausing 100 ms between requests.
        mCouseImageList.addAll(course.getImageList());
        if(mCouseImageList == null || mCouseImageList.isEmpty()){
            gridViewInit();
        }else{
            for(CourseImage mUseImage : mCouseImageList){
                urlList.add(mUseImage.getContents());
            }
            for(String  url: urlList){
                try {
                    Thread.sleep(100);
                    ImageLoader.getInstance().loadImage(url, new LoadingListener(urlList));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mEtRemark.setText(mCourse.getRemark());
        if(Utils.isValue(mCourse.getCourseCreatedTime())){
            // Keeps the first ten characters of the stored creation time as the shown date.
            mCreateDate.setText(mCourse.getCourseCreatedTime().substring(0, 10));
        }
        // "0" means first visit; any other value means repeat visit.
        if(course.getCourseType().equals("0")){
            mTvTreatType.setText(R.string.treat_first);
            courseType = 0;
        }else{
            mTvTreatType.setText(R.string.treat_again);
            courseType = 1;
        }
    }

    /**
     * Saves only when the trimmed remark is non-empty or there is at least one image, and
     * otherwise shows a toast. array lists images without an attachment id as {contents, type 2},
     * and addArray lists the deleted attachment ids. For example, one stored image kept, one new
     * upload and one stored image deleted give one entry in each.
     */
    public void getCourseId(Course course, String url) {

			try {
                    remark = mEtRemark.getText().toString();
                    JSONArray array = new JSONArray();
                    JSONArray addArray = new JSONArray();
                    remark = mEtRemark.getText().toString().trim();
                    if((remark != null && !remark.equals("")) || !mCouseImageList.isEmpty()){
                        mCourse.setRemark(remark);
                        if(mCouseImageList!=null && !mCouseImageList.isEmpty()){
                                for(CourseImage mCourseImage: mCouseImageList){
                                    if(!Utils.isValue(mCourseImage.getAttachmentId())){
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("contents", mCourseImage.getContents());
                                        jsonObject.put("type", 2);
                                        array.put(jsonObject);
                                    }
                            }
                        }
                        if(mAttachIdList != null && !mAttachIdList.isEmpty()){
                                for(String attachId : mAttachIdList){
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("attachmentId", attachId);
                                    addArray.put(jsonObject);
                                }
                            }
                        course.setAttachIdIdArr(addArray.toString());
                        course.setAddAttachment(array.toString());
                        course.setRemark(remark);
                        course.setCourseType(courseType+"");
                        // Sends the date text exactly as shown, whether it is today, a picked date
                        // or the loaded one.
                        course.setCreatedTime(mCreateDate.getText().toString().trim());
                        RequestParams params = MakeJson.commitCourse(this,course);
                        HttpUtils httpUtils = new HttpUtils();
                        httpUtils.send(HttpRequest.HttpMethod.POST,
                                url, params,
                                new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                            String rlt = responseInfo.result;
                                            if(rlt != null && !rlt.equals("")){
                                                JSONObject jsonObject = null;
                                                try {
                                                    jsonObject = new JSONObject(rlt);
                                                    boolean state = jsonObject.optString(
                                                            "state").equals("1");
                                                    // On success it returns RESULT_OK to the caller and
                                                    // closes; otherwise it shows the server's message
                                                    // and the screen stays open.
                                                    if (state) {
                                                        ToastUtils.shortShow(R.string.save_success);
                                                        Intent intent = new Intent();
                                                        setResult(Activity.RESULT_OK, intent);
                                                        finish();
                                                    } else {
                                                        ToastUtils.shortShow(jsonObject.optString("message"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }

                                }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {

                                    }
                                });
                    } else{
				ToastUtils.shortShow("填写内容才能保存");
                    }
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

	/**
	 * Collects every image load for refreshView and fills the grid only once all URLs in list have
	 * a bitmap.
	 */
	private class LoadingListener implements ImageLoadingListener{
		private ArrayList<String> list;
		public LoadingListener(ArrayList<String> list) {
			this.list=list;
		}
		@Override
		public void onLoadingStarted(String s, View view) {

		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			onLoadingComplete(s, view, BitmapFactory.decodeResource(getResources(), R.drawable.iv_model)); // 加载失败的图片以占位图显示，图片与附件仍一一对应

		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// Completions arrive in any order, so each framed bitmap is stored under its URL.
			Bitmap bt = BitmapUtils.createFramedPhoto(300, 300, bitmap, 0f);
			mLoadedImages.put(s, bt);
			if(mLoadedImages.size() == list.size()){ // 全部图片加载完成后才刷新列表
				for (String url : list) { // 按附件顺序排列
					mOrderImageList.add(mLoadedImages.get(url));
				}
				// Fills the preview list in the same order, keeping it aligned with the
				// thumbnails.
				PhotoActivity.bitmap.addAll(mOrderImageList);
				gridViewInit();
			}
		}

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	}

}
