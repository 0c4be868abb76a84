/*
 * Shows toasts through one shared static Toast: the first call creates it, later calls only
 * replace its text and duration, so a new message replaces the one on screen instead of queuing
 * behind it. The shared field is not synchronized, so callers off the main thread should go
 * through showToastOnMainThread.
 */
package com.zenlafen.guards.tools;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {
	/**
	 * Null until the first show call; after that the Toast built with the first caller's context
	 * is reused for every later message.
	 */
	private static Toast toast = null;

	public static void showShortToast(Context context, CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showShortToast(Context context, int strResId) {
		if (toast == null) {
			toast = Toast.makeText(context, strResId, Toast.LENGTH_SHORT);
		} else {
			// The int overload resolves the string resource through the existing toast rather than
			// through the context passed in.
			toast.setText(strResId);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	public static void showLongToast(Context context, CharSequence text) {
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	public static void showLongToast(Context context, int strResId) {
		if (toast == null) {
			toast = Toast.makeText(context, strResId, Toast.LENGTH_LONG);
		} else {
			toast.setText(strResId);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		toast.show();
	}

	/**
	 * Posts a short toast to the main looper, so it can be called from any thread.
	 * @param context context
	 * @param message message string
	 */
	public static void showToastOnMainThread(Context context, String message) {
		// Posting returns at once; the toast appears later, when the main looper runs
		// ToastRunnable.
		Handler mainThread = new Handler(context.getMainLooper());
		mainThread.post(new ToastRunnable(context, message));
	}
}
