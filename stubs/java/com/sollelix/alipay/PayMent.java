/*
 * Billing stand-in for the app's Alipay payment wrapper (the Alipay SDK is not available here and billing
 * is not rebuilt). pay() never takes money: it answers "unpaid" on the main thread (toast "支付失败" and
 * ConfirmListener.payFail()). Only a test may make it answer "paid", through setPaidForTest(true); no app
 * code calls that. Paid: the listener's confirmProduct() for an order payment, BeginPayActivity's
 * PayCallback() for a points-mall payment (which sets no listener).
 */
package com.sollelix.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sollelix.activity.BeginPayActivity;

public class PayMent {

	/** What BeginPayActivity does with the payment result. */
	public interface ConfirmListener {
		/** The order was paid: confirm receipt of the goods. */
		void confirmProduct();

		/** The payment did not go through. */
		void payFail();
	}

	private static volatile boolean paidForTest;

	private final Activity mActivity;
	private ConfirmListener mListener;

	public PayMent(Activity activity) {
		mActivity = activity;
	}

	/** Test-only: make the following payments answer paid (true) or unpaid (false, the default). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public void setConfirmListener(ConfirmListener listener) {
		mListener = listener;
	}

	/**
	 * Starts a payment. The result comes later on the main thread, so a listener set right after this
	 * call still receives it.
	 */
	public void pay(String subject, String payId, String body, String amount, final boolean isMall) {
		final boolean paid = paidForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (paid) {
					Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
					if (!isMall && mListener != null) {
						mListener.confirmProduct();
					} else if (mActivity instanceof BeginPayActivity) {
						((BeginPayActivity) mActivity).PayCallback();
					}
				} else {
					Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
					if (mListener != null) {
						mListener.payFail();
					}
				}
			}
		});
	}
}
