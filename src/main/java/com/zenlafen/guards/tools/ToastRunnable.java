/*
 * Runnable that holds a context and message so ToastUtil.showToastOnMainThread can post a short
 * toast to the main looper.
 */
package com.zenlafen.guards.tools;

import android.content.Context;

final class ToastRunnable implements Runnable {
	final Context context;
	final String message;

	ToastRunnable(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void run() {
		ToastUtil.showShortToast(context, message);
	}
}
