/*
 * Shows the app's standard confirmation dialogs and carries out the chosen action: dialing a
 * number, or opening the profile, login or return-to-factory screen. Every public method except
 * hasAssessTip goes through confirm, which builds a MyDialog with the shared title and a cancel
 * button that only closes it. Each positive listener dismisses the dialog before acting.
 * Activities started from a plain Context get FLAG_ACTIVITY_NEW_TASK, so callers need not pass an
 * Activity.
 */
package com.sollelix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;

import com.sollelix.activity.EditorUserDataActivity;
import com.sollelix.activity.LoginActivity;
import com.sollelix.activity.ReturnFcActivity;
import com.sollelix.utils.ToastUtils;
import com.sollelix.utils.Utils;

/**
 * 常用确认对话框
 */
public class DialogUtils {

	private static final String TITLE = "搜牙提示";

	private DialogUtils() {
	}

	/**
	 * 确认后拨打厂家（或客服）电话
	 */
	public static void contactsFcDialog(final Context context, final String phone) {
		// Utils.isValue decides whether there is a number to dial; when it fails the user sees a
		// toast and no dialog opens.
		if (!Utils.isValue(phone)) {
			ToastUtils.shortShow("暂无联系电话");
			return;
		}
		confirm(context, "确定拨打电话：" + phone + "？", "拨打",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the dialed URI is trimmed; the message above shows the phone string
						// as it was passed.
						dial(context, Uri.parse("tel:" + phone.trim()));
					}
				});
	}

	/**
	 * 网页中的电话链接（"tel:..."），确认后拨打
	 */
	public static void contactsEnterpriseDialog(final Activity activity, final String telUrl) {
		if (telUrl == null) {
			return;
		}
		// The "tel:" prefix is stripped only for display; the dial below uses the full telUrl
		// unchanged.
		String phone = telUrl.startsWith("tel:") ? telUrl.substring(4) : telUrl;
		confirm(activity, "确定拨打电话：" + phone + "？", "拨打",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dial(activity, Uri.parse(telUrl));
					}
				});
	}

	/**
	 * 医生资料未完善时提示，确认后去完善资料
	 */
	public static void writeDataDialog(final Activity activity) {
		confirm(activity, "您的资料还未完善，现在去完善吗？", "去完善",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(activity, EditorUserDataActivity.class));
					}
				});
	}

	/**
	 * 未登录时提示，确认后去登录
	 */
	public static void loginDialog(final Activity activity) {
		confirm(activity, "您还没有登录，现在去登录吗？", "去登录",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				});
	}

	/**
	 * 确认后进入返厂页面
	 */
	public static void returnFcDialog(final Context context, final String orderId) {
		confirm(context, "确定要将该订单返厂吗？", "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent(context, ReturnFcActivity.class);
						intent.putExtra("orderId", orderId);
						if (!(context instanceof Activity)) {
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
						context.startActivity(intent);
					}
				});
	}

	/**
	 * 订单已评价的提示
	 */
	public static void hasAssessTip(Activity activity, Button button) {
		MyDialog.Builder builder = new MyDialog.Builder(activity);
		builder.setTitle(TITLE).setMessage("该订单已评价").setPositiveButton("确定", null);
		builder.create().show();
	}

	/**
	 * Passing null as the cancel listener makes MyDialog close the dialog on cancel without any
	 * other action.
	 */
	private static void confirm(Context context, String message, String positive,
			DialogInterface.OnClickListener listener) {
		MyDialog.Builder builder = new MyDialog.Builder(context);
		builder.setTitle(TITLE).setMessage(message).setPositiveButton(positive, listener)
				.setNegativeButton("取消", null);
		builder.create().show();
	}

	private static void dial(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		// Starting an activity from a Context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise Android throws; an Activity context starts it in the
		// current task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
