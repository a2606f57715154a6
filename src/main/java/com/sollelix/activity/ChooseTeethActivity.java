/*
 * Lets the user mark teeth on an upper and a lower row of checkboxes, each paired with a tooth
 * image. It returns which teeth are checked and which the user toggled on this screen. InitView
 * must run before setChecked, which restores states passed in the starting intent.
 * onCheckedChanged mirrors every state change into the images and _isChecked. The click listener
 * records only taps made by the user.
 */
package com.sollelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.teldarel.soya.R;
import com.sollelix.appManager.AppManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseTeethActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * 该数组用以接收记录选择选项
	 */
	private boolean[][] _isChecked = new boolean[2][16];
	/**
	 * Per tooth, true when the user's last tap on it left it checked. Restoring states through
	 * setChecked fires no click, so restored teeth stay false here.
	 */
	private boolean[][] _newChecked = new boolean[2][16];

	/**
	 * 保存单选框的数组;
	 */
	private CheckBox[][] _chBo;

	private int _imagesCount;

	/**
	 * 保存imageView
	 */
	private ImageView[][] _images;

	private LinearLayout _tooth_top;
	private RelativeLayout _layout_tooth_top;
	private LinearLayout _tooth_bottom;
	private RelativeLayout _layout_tooth_bottom;
	private ImageView _iv_commit_choose;
	private RelativeLayout _rl_imageback;

	private int _mCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_tooth);
		InitView();
		setChecked();
	}

	public void InitView() {

		_iv_commit_choose = (ImageView) findViewById(R.id.commit_choose_teeth);
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		_iv_commit_choose.setOnClickListener(this);
		_rl_imageback.setOnClickListener(this);

		_tooth_top = (LinearLayout) findViewById(R.id.tooth_top);
		_layout_tooth_top = (RelativeLayout) findViewById(R.id.layout_tooth_top);
		_tooth_bottom = (LinearLayout) findViewById(R.id.tooth_Bottom);
		_layout_tooth_bottom = (RelativeLayout) findViewById(R.id.layout_tooth_bottom);
		// 判断checkBox状态数通过牙齿个数来判断是否等于相应牙齿数量,方便判断.

		_imagesCount = _tooth_top.getChildCount();
		// The checkbox count in the upper layout sets the columns for both rows and the loop
		// bounds below. The lower layouts must hold at least as many children.
		_mCount = _layout_tooth_top.getChildCount();
		_chBo = new CheckBox[2][_mCount];
		_images = new ImageView[2][_imagesCount];

		// 对牙齿进行初始化
		// 使用tag
		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < _mCount; j++) {
				if (i == 0) {
					_chBo[i][j] = (CheckBox) _layout_tooth_top.getChildAt(j);
					_images[i][j] = (ImageView) _tooth_top.getChildAt(j);

					// The plain tag holds the row (0 upper, 1 lower). The column goes under a
					// keyed tag, so onCheckedChanged can find the tooth from the view alone.
					_chBo[i][j].setTag(i);
					_chBo[i][j].setTag(R.id.tooth_top, j);
					_newChecked[i][j] = false;
				} else {
					_chBo[i][j] = (CheckBox) _layout_tooth_bottom.getChildAt(j);
					_images[i][j] = (ImageView) _tooth_bottom.getChildAt(j);
					_chBo[i][j].setTag(i);

					_chBo[i][j].setTag(R.id.tooth_Bottom, j);
					_newChecked[i][j] = false;
				}
				// Both listeners are needed: the change listener fires on programmatic and user
				// changes, the click listener only on user taps.
				_chBo[i][j].setOnCheckedChangeListener(this);
				_chBo[i][j].setOnClickListener(onCheckBoxClickListener);
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Row 0 reads the column from the tooth_top key and row 1 from the tooth_Bottom key,
		// matching how InitView tagged them.
		int row = (Integer) v.getTag();
		if (row == 0) {
			int column = (Integer) v.getTag(R.id.tooth_top);
			_images[row][column].setSelected(isChecked);
			_isChecked[row][column] = isChecked;

		} else {
			int column = (Integer) v.getTag(R.id.tooth_Bottom);
			_images[row][column].setSelected(isChecked);
			_isChecked[row][column] = isChecked;
		}

	}

	@Override
	public void onClick(View v) {

		if (v == _iv_commit_choose) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Row 0 goes under the top keys and row 1 under the bottom keys, packed into one
			// Bundle under the extra "bundle".
			for (int i = 0; i < 2; i++) {
				if (i == 0) {
					bundle.putBooleanArray("top_tooth", _isChecked[i]);
					bundle.putBooleanArray("newchecked_top", _newChecked[i]);

				} else {
					bundle.putBooleanArray("bottom_tooth", _isChecked[i]);
					bundle.putBooleanArray("newchecked_bottom", _newChecked[i]);
				}
			}

			intent.putExtra("bundle", bundle);

			setResult(RESULT_OK, intent);
			finish();
		}
		if (v == _rl_imageback) {
			// Back closes the screen through AppManager without setting a result.
			AppManager.getAppManager().finishActivity(this);
		}

	}

	/**
	 * 判断是否有传递过来的勾选状态，并恢复。
	 */
	public void setChecked() {

		Intent intent = getIntent();
		if (intent != null) {
			Bundle fixbundle = intent.getBundleExtra("fixbundle");
			Bundle evetbundle = intent.getBundleExtra("eventbundle");
			List<boolean[]> list = new ArrayList<boolean[]>();
			// The states are restored only when exactly one of "fixbundle" or "eventbundle" is
			// present. If both or neither are given, every box stays unchecked.
			if (fixbundle != null && evetbundle == null) {
				for (int i = 0; i < 2; i++) {
					if (i == 0) {
						list.add(fixbundle.getBooleanArray("top_ischeck"));
					} else {
						list.add(fixbundle.getBooleanArray("bottom_ischeck"));
					}
				}

				if (list != null) {
					// The two passed arrays replace _isChecked, and the loop below sets 16
					// checkboxes per row from them. Each setChecked call fires onCheckedChanged,
					// which updates the images.
					_isChecked = list.toArray(new boolean[0][]);
				}
				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 16; j++) {
						_chBo[i][j].setChecked(_isChecked[i][j]);
					}
				}

			} else if (evetbundle != null && fixbundle == null) {
				for (int i = 0; i < 2; i++) {
					if (i == 0) {
						list.add(evetbundle.getBooleanArray("top_ischeck"));

					} else {
						list.add(evetbundle.getBooleanArray("bottom_ischeck"));
					}
				}
				if (list != null) {
					_isChecked = list.toArray(new boolean[0][]);
				}

				for (int i = 0; i < 2; i++) {
					for (int j = 0; j < 16; j++) {

						_chBo[i][j].setChecked(_isChecked[i][j]);

					}
				}

			}
		}
	}
	/**
	 * Finds the tapped checkbox by reference and stores its new state in _newChecked. The check
	 * has already happened by then.
	 */
	View.OnClickListener onCheckBoxClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < 2; i++) {
				for (int j = 0; j < 16; j++) {

					if (_chBo[i][j] == v) {
						if (!_chBo[i][j].isChecked()) {
							_newChecked[i][j] = false;

						} else {
							_newChecked[i][j] = true;

						}
					}

				}
			}
		}
	};
}
