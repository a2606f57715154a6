/*
 * Builds the app's styled confirmation dialog from a title, a message and up to two buttons. The
 * Builder only records texts and listeners; create inflates the layout, hides whatever was not set
 * and wires each button. Setters therefore must be called before create, and later changes affect
 * only dialogs created afterwards. Each create makes a new MyDialog, so one Builder can produce
 * several.
 */
package com.sollelix.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollelix.utils.DensityUtil;
import com.teldarel.soya.R;

/**
 * 自定义样式的对话框；用 Builder 建立带标题、内容和确定/取消按钮的确认框
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The int overloads resolve a string resource through the builder's context at call time,
		 * so that context must be usable then.
		 */
		public Builder setTitle(int title) {
			this.title = context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			this.positiveText = context.getText(text);
			this.positiveListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getText(text);
			this.negativeListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * 建立对话框；没有设置的按钮不显示，按钮没有监听时点击只关闭对话框
		 */
		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context, R.style.MyDialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.my_dialog_layout, null);
			TextView tvTitle = (TextView) layout.findViewById(R.id.my_dialog_title);
			TextView tvMessage = (TextView) layout.findViewById(R.id.my_dialog_message);
			Button btnPositive = (Button) layout.findViewById(R.id.my_dialog_positive);
			Button btnNegative = (Button) layout.findViewById(R.id.my_dialog_negative);

			if (title != null) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
			if (message != null) {
				tvMessage.setText(message);
			} else {
				tvMessage.setVisibility(View.GONE);
			}
			bindButton(dialog, btnPositive, positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, btnNegative, negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			// The divider stays only when both buttons are shown; with one button or none it is
			// hidden.
			if (positiveText == null || negativeText == null) {
				layout.findViewById(R.id.my_dialog_divider).setVisibility(View.GONE);
			}
			// The width is fixed from 280 through DensityUtil.dip2px, while the height wraps the
			// content.
			dialog.setContentView(layout, new ViewGroup.LayoutParams(
					DensityUtil.dip2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only outside touches are ignored; the back key still cancels, since the dialog stays
			// cancelable by default.
			dialog.setCanceledOnTouchOutside(false);
			return dialog;
		}

		private void bindButton(final MyDialog dialog, Button button, CharSequence text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener replaces the default dismiss, so the dialog stays open
					// unless the listener closes it; this is why each listener in DialogUtils
					// calls dismiss first.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
