/*
 * Shows toasts through one shared static Toast. Each show method cancels the previous toast before
 * making a new one with the application context, so only the latest message is on screen. All but
 * showSimpleToast center the toast, 200 pixels below center.
 */
package com.letv.loginsdk.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

public class ToastUtils {
	/**
	 * Holds the last toast shown so the next call can cancel it.
	 */
	public static Toast toast;

	/**
	 * Does nothing when no view has focus, because the window token comes from the focused view.
	 */
	public static void hideKeyboard(Activity act) {
		if (act == null || act.getCurrentFocus() == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public static void showToast(Context context, int textResId) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), textResId, Toast.LENGTH_SHORT);
		toast.setText(textResId);
		// Centered, moved 200 pixels down on the y axis.
		toast.setGravity(Gravity.CENTER, 0, 200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 仅在 flag 为 true 时显示 toast
	 */
	public static void showToastIf(Context context, int textResId, boolean flag) {
		// Returns before cancelling, so when the flag is false any toast already showing stays up.
		if (!flag) {
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), textResId, Toast.LENGTH_SHORT);
		toast.setText(textResId);
		toast.setGravity(Gravity.CENTER, 0, 200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToast(Context context, String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.setGravity(Gravity.CENTER, 0, 200);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 没有任何特殊功能的toast
	 */
	public static void showSimpleToast(Context context, String text) {
		// Keeps the platform's default toast position, with no gravity or offset set.
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.setText(text);
		toast.show();
	}
}
