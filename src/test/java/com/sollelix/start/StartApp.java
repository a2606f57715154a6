/*
 * Logs in by typing into the login screen and waiting for its success toast, so MainActivity
 * starts with a session. The main looper is drained, then the decor view is laid out at a fixed
 * 480 by 800 and drawn into a bitmap of the same size. NATIVE graphics mode is what makes that
 * draw produce real pixels. printTexts then walks the view tree depth first.
 */
package com.sollelix.start;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollelix.activity.LoginActivity;
import com.sollelix.activity.MainActivity;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Ui;
import com.teldarel.soya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (not part of the test run): starts the backend stand-in, logs in as the
 * sample dentist, starts MainActivity under Robolectric, saves target/start-screen.png and prints the
 * texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Backend.start();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Ui.type(login, R.id.user_name, "13800000000");
		Ui.type(login, R.id.user_password, "123456");
		Ui.click(login, R.id.btn_login);
		Ui.waitForToast("登录成功");

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Drains the main looper so work posted while the activity was set up has run before the
		// screen is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View root = main.getWindow().getDecorView();
		// Measured and laid out by hand at exactly the bitmap's size, since no display sizes the
		// window here.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// The quality argument has no effect for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
		System.out.println("Texts on the screen:");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A view that is not visible ends the walk for its whole subtree, so texts under hidden
		// parents are never printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are skipped, so only lines with content are printed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
