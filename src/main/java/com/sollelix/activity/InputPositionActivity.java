/*
 * Lets the user pick tooth positions on a two-row grid of 16 checkboxes per row and returns them,
 * with a computed price, to the calling activity. refreshView reads the launch extras and picks
 * one of three modes: extraction with a RemoveCategory product, restoration with a FixCategory
 * product, or a case mode that only restores checked boxes. onCheckedChanged keeps mIsChecked and
 * the running count length in step with the boxes. commitPosition fills a Position from that state
 * and returns it as the "mOrderPosition" extra with RESULT_OK.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.teldarel.soya.R;
import com.sollelix.bean.FixCategory;
import com.sollelix.bean.Position;
import com.sollelix.bean.RemoveCategory;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;

import java.math.BigDecimal;

public class InputPositionActivity extends BaseActivity implements
		OnClickListener, OnCheckedChangeListener {
	private RelativeLayout rl_imageBack;
	private RelativeLayout rl_toothTop;
	private RelativeLayout rl_toothBottom;
	private RelativeLayout rl_confirm;
	private Position mOrderPosition;
	/**
	 * Row 0 holds the top layout's boxes and row 1 the bottom's; the column is the box's index
	 * among its layout's children, so each layout needs 16 CheckBox children at indices 0–15.
	 */
	private CheckBox[][] mPosition = new CheckBox[2][16];
	/**
	 * Mirrors each box's state and is handed to the Position as is, so the caller sees the same
	 * row/column grid.
	 */
	private boolean[][] mIsChecked = new boolean[2][16];
	/**
	 * Number of boxes currently checked, kept up to date by onCheckedChanged; commitPosition may
	 * lower it while pricing.
	 */
	private int length = 0;
	private float mTotalPrice = 0;
	private boolean isEmr;
	private boolean mIsFix;
	private boolean hasColor;
	private FixCategory mFixCategory;
	private RemoveCategory mRemoveCategory;
	private Dialog mDialog;
	private boolean isRelate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_input_layout);
		initView();
		initData();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		rl_imageBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		rl_confirm = (RelativeLayout) findViewById(R.id.input_desirm);
		rl_toothTop = (RelativeLayout) findViewById(R.id.layout_tooth_top);
		rl_toothBottom = (RelativeLayout) findViewById(R.id.layout_tooth_bottom);

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 16; j++) {
				if (i == 0) {
					mPosition[i][j] = (CheckBox) rl_toothTop.getChildAt(j);
					// The plain tag stores the row, and a tag keyed by the layout id stores the
					// column, so onCheckedChanged can find the cell from the button alone.
					mPosition[i][j].setTag(i);
					mPosition[i][j].setTag(R.id.layout_tooth_top, j);
				} else {
					mPosition[i][j] = (CheckBox) rl_toothBottom.getChildAt(j);
					mPosition[i][j].setTag(i);
					mPosition[i][j].setTag(R.id.layout_tooth_bottom, j);
				}
				mPosition[i][j].setOnCheckedChangeListener(this);
			}
		}
	}

	public void initData() {
		mOrderPosition = new Position();
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		refreshView();
	}

	@Override
	protected void setListener() {
		super.setListener();
		rl_imageBack.setOnClickListener(this);
		rl_confirm.setOnClickListener(this);
		rl_toothTop.setOnClickListener(this);
		rl_toothBottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.input_desirm:// 确定
			commitPosition();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonview, boolean ischecked) {

		int row = 0;
		int column = 0;
		row = (Integer) buttonview.getTag();

		if (row == 0) {
			column = (Integer) buttonview.getTag(R.id.layout_tooth_top);
			mIsChecked[row][column] = ischecked;
		} else {
			column = (Integer) buttonview.getTag(R.id.layout_tooth_bottom);
			mIsChecked[row][column] = ischecked;
		}
		// This also runs when refreshView checks boxes from the extras, so preselected positions
		// are counted. CompoundButton only notifies on an actual state change, so the count stays
		// equal to the number of checked boxes.
		if (ischecked)
			length++;
		else
			length--;

	}

	/**
	 * 提交选中的位置
	 */
	public void commitPosition() {
		// With nothing checked, a toast is shown and the activity stays open.
		if (length < 1) {
			ToastUtils.shortShow(R.string.toast_toothPosition_tip);
		} else {
			// Case mode takes priority; otherwise the isFix flag chooses between extraction
			// pricing and restoration pricing.
			if (!mIsFix || isEmr) {
				if (!isEmr) {
					// Saves the true count, because length is capped and decremented below only
					// for pricing, while the amount reported uses the real count.
					int tempLength = length;
					// Caps the billed count: with topAmount "3" and 5 teeth checked, length
					// becomes 3.
					if (Utils.isValue(mRemoveCategory.getTopAmount())
							&& length > Integer.parseInt(mRemoveCategory
									.getTopAmount())) {
						length = Integer.parseInt(mRemoveCategory
								.getTopAmount());
					}
					// A public product not opened in relation mode is billed at sell price;
					// otherwise the plain price is used. A missing value is stored as "0".
					if (mRemoveCategory.getPublicProduct().equals("1")
							&& !isRelate) {
						mOrderPosition
								.setSinglePrice(Utils
										.isValue(mRemoveCategory.getSellPrice()) ? mRemoveCategory
										.getSellPrice() : "0");
					} else {
						mOrderPosition
								.setSinglePrice(Utils.isValue(mRemoveCategory
										.getPrice()) ? mRemoveCategory
										.getPrice() : "0");
					}
					// With a first-tooth price, that tooth is billed separately: 3 teeth at price
					// 100 with first price 150 give 2 × 100 + 150 = 350.
					if (Utils.isValue(mRemoveCategory.getFirstPrice())) {
						length = length - 1;
						if (mRemoveCategory.getPublicProduct().equals("1")
								&& !isRelate) {
							mTotalPrice = Utils.parseFloat(mRemoveCategory
									.getSellPrice()) * length
									+ Utils.parseFloat(mRemoveCategory
											.getFirstPrice());
						} else {
							mTotalPrice = Utils.parseFloat(mRemoveCategory
									.getPrice()) * length
									+ Utils.parseFloat(mRemoveCategory
											.getFirstPrice());
						}
						mOrderPosition.setPrice(mTotalPrice);
					} else {
						if (mRemoveCategory.getPublicProduct().equals("1")
								&& !isRelate) {

							mTotalPrice = Utils.parseFloat(mRemoveCategory
									.getSellPrice()) * length;
						} else {
							mTotalPrice = Utils.parseFloat(mRemoveCategory
									.getPrice()) * length;
						}
						mOrderPosition.setPrice(mTotalPrice);
					}
					// A top price caps the total: the 350 above becomes 300 when the top price is
					// 300.
					if (Utils.isValue(mRemoveCategory.getTopPrice())
							&& mTotalPrice > Utils.parseFloat(mRemoveCategory
									.getTopPrice())) {
						mTotalPrice = Utils.parseFloat(mRemoveCategory
								.getTopPrice());
						mOrderPosition.setPrice(mTotalPrice);
					}
					mOrderPosition.setName(mRemoveCategory.getProductName());
					mOrderPosition.setIsChecked(mIsChecked);
					mOrderPosition.setCateory(getResources().getString(
							R.string.tooth_remove));
					// Reports the real number of checked teeth (5 in the example), not the capped
					// or decremented count.
					mOrderPosition.setAmount(tempLength);
					mOrderPosition.setCateoryNum(3);
					mOrderPosition.setProductId(mRemoveCategory.getProductId());

				} else {
					// Case mode only carries the checked grid and the count; no name, price or
					// product is set.
					mOrderPosition.setIsChecked(mIsChecked);
					mOrderPosition.setAmount(length);
				}
			} else {
				// Restoration pricing is a plain count × unit price, with the same sell-price or
				// price choice as extraction.
				mOrderPosition.setName(mFixCategory.getProductName());
				mOrderPosition.setIsChecked(mIsChecked);
				if (mFixCategory.getPublicProduct().equals("1") && !isRelate) {
					mOrderPosition.setSinglePrice(Utils.isValue(mFixCategory
							.getSellPrice()) ? mFixCategory.getSellPrice()
							: "0");
					mTotalPrice = length
							* Utils.parseFloat(mFixCategory.getSellPrice());
				} else {
					mTotalPrice = length
							* Utils.parseFloat(mFixCategory.getPrice());
					mOrderPosition.setSinglePrice(Utils.isValue(mFixCategory
							.getPrice()) ? mFixCategory.getPrice() : "0");
				}
				// Rounds half up to two decimals, so a float such as 59.969997 (3 × 19.99) is
				// stored as 59.97.
				BigDecimal b = new BigDecimal(mTotalPrice);
				mOrderPosition.setPrice(b.setScale(2, BigDecimal.ROUND_HALF_UP)
						.floatValue());
				mOrderPosition.setCateory(getResources().getString(
						R.string.tooth_fix));
				mOrderPosition.setAmount(length);
				mOrderPosition.setCateoryNum(1);
				mOrderPosition.setProductId(mFixCategory.getProductId());
				mOrderPosition.setHasColor(hasColor);
			}
			// Returns the whole Position under "mOrderPosition" and closes the activity.
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("mOrderPosition", mOrderPosition);
			data.putExtras(bundle);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * 接收前一个Activity传入数据
	 */
	public void refreshView() {
		Intent intent = getIntent();
		// Mode flags: isRelate defaults to true when absent, which selects the plain price over
		// the sell price.
		isEmr = intent.getBooleanExtra("emrcase", false);
		mIsFix = intent.getBooleanExtra("isFix", false);
		isRelate = intent.getBooleanExtra("isRelate", true);
		if (isEmr || !mIsFix) {

			// Extraction mode only reads the product. Case mode restores earlier selections from
			// the "position0"/"position1" boolean arrays, and a missing array leaves that row
			// unchecked.
			if (!isEmr && !mIsFix) {
				mRemoveCategory = (RemoveCategory) intent
						.getSerializableExtra("product");				
			} else {
				for (int i = 0; i < 2; i++) {
					boolean[] bool = intent
							.getBooleanArrayExtra("position" + i);
					if (bool != null) {
						for (int j = 0; j < 16; j++) {
							mPosition[i][j].setChecked(bool[j]);
						}
					}
				}
			}
		} else {
			mFixCategory = (FixCategory) intent.getSerializableExtra("product");
			// Any isColor value other than "0" counts as having color.
			hasColor = mFixCategory.getIsColor().equals("0") ? false : true;

			if (mFixCategory != null) {
				for (int i = 0; i < 2; i++) {
					boolean[] bool = intent
							.getBooleanArrayExtra("position" + i);
					if (bool != null) {
						for (int j = 0; j < 16; j++) {
							mPosition[i][j].setChecked(bool[j]);
						}
					}
				}
			}
		}
	}

}
