package com.sollelix.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollelix.view.PullToRefreshView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Test support: drives screens whose requests answer on background threads. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until it has nothing left to do now. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	public static void waitUntil(Callable<Boolean> condition) {
		long deadline = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				idle();
				if (Boolean.TRUE.equals(condition.call())) {
					return;
				}
				if (System.currentTimeMillis() > deadline) {
					fail("condition not met in time");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until a toast with exactly this text has shown. */
	public static void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	public static String toast() {
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		click(activity.findViewById(id));
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** Waits until the list shows this many rows. */
	public static void waitForRows(final ListView list, final int rows) {
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
	}

	/** Whether the list's footer still shows "loading" (its request has not answered yet). */
	public static boolean loading(PullToRefreshView pull) {
		ViewGroup footer = (ViewGroup) pull.getChildAt(pull.getChildCount() - 1);
		return footer.getChildAt(0).getVisibility() == View.VISIBLE;
	}

	/** Asks for the list's next page once with no network, then once more with it (a failed page is asked again). */
	public static void loadMoreAfterAFailure(PullToRefreshView pull) {
		Backend.offline(true);
		pull.footerLoading();
		waitUntil(() -> !loading(pull));
		Backend.offline(false);
		pull.footerLoading();
	}

	/** Taps a row of a list as a finger would (the row view is the adapter's). */
	public static void tapRow(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		idle();
	}

	/** Starts the screen the activity asked for last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
