/*
 * Billing stand-in for the app's WeChat Pay wrapper (the WeChat SDK is not available here and billing is
 * not rebuilt). startWxPay() never takes money: it answers "unpaid" on the main thread (toast "支付失败"
 * and, when the paying activity is a PayMent.ConfirmListener, its payFail()). Only a test may make it
 * answer "paid", through setPaidForTest(true); no app code calls that. Paid: BeginPayActivity's
 * PayCallback(), as WeChat's result screen would call it.
 */
package com.sollelix.payorder;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollelix.activity.BeginPayActivity;
import com.sollelix.alipay.PayMent;

public class WXPay {

	private static volatile boolean paidForTest;

	private final Activity mActivity;

	public WXPay(Activity activity) {
		mActivity = activity;
	}

	/** Test-only: make the following payments answer paid (true) or unpaid (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	/** Starts a payment; the result comes later on the main thread. */
	public void startWxPay(String body, String payId, String amount) {
		final boolean paid = paidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					if (mActivity instanceof BeginPayActivity) {
						((BeginPayActivity) mActivity).PayCallback();
					}
				} else {
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					if (mActivity instanceof PayMent.ConfirmListener) {
						((PayMent.ConfirmListener) mActivity).payFail();
					}
				}
			}
		});
	}
}
