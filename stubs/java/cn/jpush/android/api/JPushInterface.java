/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (the SDK is not available here and
 * push is not rebuilt). It only keeps, in memory for this process, whether push is stopped:
 * stopPush stops it, resumePush restarts it; as with JPush, init does not undo a stopPush.
 */
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

	private static volatile boolean initialized;
	private static volatile boolean stopped;

	private JPushInterface() {
	}

	/**
	 * Only records a flag; the JPush SDK's init also starts its push service.
	 */
	public static void init(Context context) {
		initialized = true;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
