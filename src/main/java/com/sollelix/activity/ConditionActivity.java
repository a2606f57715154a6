/*
 * Shows and edits one patient's case record: five text fields plus a 2×16 grid of tooth images
 * whose checked cells are also encoded as four quadrant digit strings on mCondition. When the
 * "conditionId" extra has a value, initData loads the record with a GET and refreshView fills the
 * screen; otherwise the screen starts empty. Tooth choices come back from InputPositionActivity
 * and pass through updateToothPosition, which redraws the grid and rewrites the quadrant strings.
 * Saving posts to the add or change endpoint, depending on whether an id is known, and returns the
 * saved Condition as the activity result. Any edit sets isModify, so back and the title button ask
 * for confirmation first.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.bean.Condition;
import com.sollelix.bean.Position;
import com.sollelix.dialog.DialogHint;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.MyTextWatcher;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.ToothPositionUtils;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.utils.Utils;
import com.sollelix.widget.TitleBar;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病例详情
 */
public class ConditionActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code that pairs startActivityForResult in onClick with the matching branch in
     * onActivityResult.
     */
    private static final int FLAG_POSITION = 6;
    private EditText mEtDisease;
    private EditText mEtSickPast;
    private EditText mEtDiagnose;
    private EditText mEtRecord;
    private EditText mEtPrograms;

    private LinearLayout mLayoutPosition;
    private TextView mTvPostion;
    /**
     * Row 0 is the top jaw and row 1 the bottom. Each row holds the 16 child ImageViews of
     * tooth_top or tooth_bottom, in layout order.
     */
    private ImageView[][] mPositionArr;
    private Condition mCondition;
    private String conditionId;//病例讨论id
    private String recordId;//患者id
    private TitleBar mTitleBar;
    private Button mBtnSave;
    private DialogHint mDialogHint;
    /**
     * Set by any text change or by a returned tooth selection. It is never reset, so once true
     * every exit goes through mDialogHint.
     */
    private boolean isModify;
    private Dialog mDialog;
    private LinearLayout tooth_top;
    private LinearLayout tooth_bottom;
    /**
     * Last tooth selection, with the same 2×16 shape as mPositionArr. It is null until a selection
     * is returned or a loaded record has positions.
     */
    private boolean[][] isChecked;

    /**
     * Highlighted drawables indexed by tooth number minus one within a quadrant, so index 0 is
     * position 1 and index 7 is position 8.
     */
    private int[] mImageResourse = {
            R.drawable.teeth_position1_click,
            R.drawable.teeth_position2_click,
            R.drawable.teeth_position3_click,
            R.drawable.teeth_position4_click,
            R.drawable.teeth_position5_click,
            R.drawable.teeth_position6_click,
            R.drawable.teeth_position7_click,
            R.drawable.teeth_position8_click,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condition);
        initView();
        initData();
    }

    public void initView() {
        ConditionTextWatch watch = new ConditionTextWatch();
        mDialog = new Dialog(this, R.style.Theme_billing_dialog);
        mDialog.setContentView(R.layout.progressbarcir);
        mTitleBar = (TitleBar) findViewById(R.id.titleBar);
        mTitleBar.setTitle(R.string.sick_detail);

        mTitleBar.setLeftButton(R.drawable.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unsaved edits route the exit through mDialogHint, whose confirm listener
                // finishes the activity.
                if (isModify){
                    mDialogHint.show();
                }else {
                    finish();
                }
            }
        });

        mEtDisease = (EditText) findViewById(R.id.etDisease);
        mEtSickPast = (EditText) findViewById(R.id.etSickPast);
        mEtDiagnose = (EditText) findViewById(R.id.EtDiagnose);
        mEtPrograms = (EditText) findViewById(R.id.etPrograms);
        mEtRecord = (EditText) findViewById(R.id.et_record);
        // One watcher is shared by all five fields, so any keystroke marks the screen as modified.
        mEtPrograms.addTextChangedListener(watch);
        mEtRecord.addTextChangedListener(watch);
        mEtDiagnose.addTextChangedListener(watch);
        mEtSickPast.addTextChangedListener(watch);
        mEtDisease.addTextChangedListener(watch);

        mLayoutPosition = (LinearLayout) findViewById(R.id.layout_position);
        mTvPostion = (TextView) findViewById(R.id.add_position);
        findViewById(R.id.btnSave).setOnClickListener(this);
        mTvPostion.setOnClickListener(this);

        tooth_top = (LinearLayout)findViewById(R.id.tooth_top_item);
        tooth_bottom = (LinearLayout)findViewById(R.id.tooth_bottom_item);

        mDialogHint = new DialogHint(this, this.getResources().getString(R.string.tip_save_content), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initData() {
        Intent intent = getIntent();
        conditionId = intent.getStringExtra("conditionId");
        recordId = intent.getStringExtra("recordId");

        mCondition = new Condition();
        mPositionArr = new ImageView[2][16];
        // getChildAt returns null past the last child, so each row layout must supply 16 ImageView
        // children.
        for (int i = 0; i < mPositionArr.length; i++) {
            for (int j = 0; j < 16; j++) {
                if (i == 0) {
                    mPositionArr[i][j] = (ImageView) tooth_top.getChildAt(j);
                }else {
                    mPositionArr[i][j] = (ImageView) tooth_bottom.getChildAt(j);
                }
            }
        }

        // Utils.isValue decides whether an existing record is loaded. Without a usable id the
        // screen stays blank for a new record.
        if (Utils.isValue(conditionId)){
            getConditionDetail(conditionId);
        }
    }

    /** 提交病例的数据*/
    public void commitConditionData(Condition condition,String url) {
        String disease = mEtDisease.getText().toString().trim();
        // The disease text is the only required field. When it is empty nothing is sent and a hint
        // toast appears.
        if (null == disease || disease.equals("")){
            ToastUtils.shortShow(R.string.tip_add_disease);
        }else{
            condition.setCondition(disease);
            condition.setDagnosticResults(mEtDiagnose.getText().toString().trim());
            condition.setMedicalHistory(mEtSickPast.getText().toString().trim());
            condition.setExaminationOfMouth(mEtRecord.getText().toString().trim());
            condition.setTreatmentPlan(mEtPrograms.getText().toString().trim());

            final HttpUtils http = new HttpUtils();
            RequestParams params = MakeJson.commitCondition(this, mCondition);
            http.send(HttpRequest.HttpMethod.POST, url,
                    params, new RequestCallBack<String>() {

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            if (result != null && !result.equals("")) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    String state = object.optString("state");
                                    // On state "1" the server's "message" field is taken as the
                                    // record id, stored on mCondition and returned with RESULT_OK
                                    // under "condition". Other states leave the screen open.
                                    if (state.equals("1")) {
                                        // Refreshes the stored cookie using this HttpUtils
                                        // instance after a successful save.
                                        UserInfoUtils.changeCookie(ConditionActivity.this,UserInfoUtils.readCookies(ConditionActivity.this),http);
                                        ToastUtils.shortShow(R.string.save_success);
                                        conditionId = object.optString("message");
                                        mCondition.setConditionId(conditionId);
                                        Intent intent = new Intent();
                                        intent.putExtra("condition", mCondition);
                                        ConditionActivity.this.setResult(RESULT_OK, intent);
                                        finish();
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
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnSave:
                //如果id不为空 表示修改
                if (conditionId!=null && !conditionId.equals("")){
                    // The id is set on mCondition only for the change request; the add path sends
                    // it without one.
                    mCondition.setConditionId(conditionId);
                    commitConditionData(mCondition,"https://app.clinic-service.example:8803/app/user/disease/changePatientCondition.do");
                }else{
                    commitConditionData(mCondition,"https://app.clinic-service.example:8803/app/user/disease/addPatientCondition.do");
                }
                break;

            case R.id.add_position:
                Intent intent = new Intent(this, InputPositionActivity.class);
                intent.putExtra("emrcase", true);
                // The previous selection travels as two boolean arrays, "position0" for the top
                // row and "position1" for the bottom, so the picker can start from it. "emrcase"
                // is always true here.
                if (isChecked != null){
                    Bundle bundle = new Bundle();
                    for (int i = 0; i < 2; i++) {
                        bundle.putBooleanArray("position"+i,isChecked[i]);
                    }
                    intent.putExtras(bundle);
                }
                startActivityForResult(intent, FLAG_POSITION);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data returns before the request or result code is examined, so only an OK result
        // carrying "mOrderPosition" updates the grid.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case FLAG_POSITION:
                if (resultCode == RESULT_OK) {
                    isModify = true;
                    Position position = (Position) data.getSerializableExtra("mOrderPosition");
                    int amount = position.getAmount();
                    // A positive amount shows the tooth layout and zero hides it. The grid and
                    // quadrant strings are redrawn either way.
                    if (amount > 0) {
                        mLayoutPosition.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutPosition.setVisibility(View.GONE);
                    }
                    isChecked = position.getIsChecked();
                    updateToothPosition(isChecked,mPositionArr,mCondition);
                }
                break;
        }
    }

    /**
     * 获取疾病详情
     * @param conditionId 疾病id
     */
    public void getConditionDetail(String conditionId) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("patientConditionId", conditionId);
        RequestParams params = new RequestParams();
        params.addHeader("Cookie", UserInfoUtils.readNewCookies(this));
        HttpUtils http = new HttpUtils();
        // Responses are cached for 5000 ms, so a reload within five seconds may reuse the earlier
        // body.
        http.configCurrentHttpCacheExpiry(5000L);
        // MakeJson.getDataUrl builds the GET address from the base path and the patientConditionId
        // map, and the stored cookie goes in the header.
        http.send(HttpRequest.HttpMethod.GET, MakeJson.getDataUrl("https://app.clinic-service.example:8803/app/user/disease/getPatientConditionInfo.do", map), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        mDialog.dismiss();
                        String result = responseInfo.result;
                        if (null != result && !result.equals("")) {
                            // Condition.getConditionDetail parses the body, and refreshView
                            // ignores a null result.
                            Condition condition = Condition.getConditionDetail(result);
                            refreshView(condition);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        mDialog.dismiss();
                    }
                });
    }

    /**
     * 从服务器获取到数据刷新页面
     */
    public void refreshView(Condition condition) {
        if (condition != null) {
            // These setText calls fire ConditionTextWatch, so isModify becomes true once a loaded
            // record is shown.
            mEtDisease.setText(condition.getCondition());
            mEtDiagnose.setText(condition.getDagnosticResults());
            mEtSickPast.setText(condition.getMedicalHistory());
            mEtRecord.setText(condition.getExaminationOfMouth());
            mEtPrograms.setText(condition.getTreatmentPlan());
            String lt = condition.getPositionTopLeft();
            String lb = condition.getPositionBottomLeft();
            String rt = condition.getPositionTopRight();
            String rb = condition.getPositionBottomRight();
            // The tooth layout is shown only when at least one quadrant string has a value.
            // Otherwise it keeps its current visibility and isChecked stays as it was.
            if (Utils.isValue(lt) || Utils.isValue(rb) || Utils.isValue(rt) || Utils.isValue(lb)) {
                mLayoutPosition.setVisibility(View.VISIBLE);
                // Arguments go in the order top-left, top-right, bottom-left, bottom-right, which
                // differs from the order the strings are read above.
                isChecked = ToothPositionUtils.getToothChecked(lt, rt, lb, rb);
                updateToothPosition(isChecked,mPositionArr,mCondition);
            }
        }
    }

    /**
     * 刷新选择部位
     */
    public void updateToothPosition(boolean [][] checked,ImageView[][] position,Condition condition){
        // Digits are appended in column order, so checked top-left columns 2 and 5 give lt = "63".
        // Tooth numbers are single digits from 1 to 8.
        StringBuilder lb = new StringBuilder();
        StringBuilder lt = new StringBuilder();
        StringBuilder rb = new StringBuilder();
        StringBuilder rt = new StringBuilder();
        // In each row, columns 0–7 form the left quadrant counted outward from the centre, so
        // column 7 is tooth 1 and column 0 is tooth 8. Columns 8–15 form the right quadrant, with
        // column 8 as tooth 1. For example, a checked top cell at column 2 shows drawable index 5
        // and appends 6 to lt, and column 10 shows index 2 and appends 3 to rt.
        for (int i = 0; i < position.length; i++) {
            for (int j = 0; j < 16; j++) {

                if (checked[i][j]) {

                    if (i == 0 && j < 8){//lt
                        position[i][j].setImageResource(mImageResourse[7-j]);
                        lt.append(8-j);
                    }else if (i == 0 && j >= 8){//rt
                        position[i][j].setImageResource(mImageResourse[j-8]);
                        rt.append(j - 7);
                    }

                    if (i == 1 && j < 8){//lb
                        position[i][j].setImageResource(mImageResourse[7-j]);
                        lb.append(8-j);
                    }else if (i == 1 && j >= 8){//rb
                        rb.append(j - 7);
                        position[i][j].setImageResource(mImageResourse[j-8]);
                    }
                } else {
                    // Unchecked cells lose their image, so the grid always mirrors the checked
                    // array.
                    position[i][j].setImageDrawable(null);
                }
            }
        }
        // Every call overwrites all four strings, with empty strings for quadrants that have
        // nothing checked.
        condition.setPositionTopLeft(lt.toString());
        condition.setPositionBottomLeft(lb.toString());
        condition.setPositionBottomRight(rb.toString());
        condition.setPositionTopRight(rt.toString());
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same rule as the title bar button.
        if (isModify){
            mDialogHint.show();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Marks the screen as modified on any text change in the watched fields.
     */
    private class ConditionTextWatch extends MyTextWatcher{
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isModify = true;
        }
    }

}
