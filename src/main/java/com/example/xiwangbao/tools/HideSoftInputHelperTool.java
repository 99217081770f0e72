/*
 * Hides the soft keyboard when a touch starts outside the currently focused text field.
 */
package com.example.xiwangbao.tools;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 点击输入框以外的地方时关闭软键盘
 */
public class HideSoftInputHelperTool {

	public static void hide(Activity activity, MotionEvent ev) {
		// Only the initial press is checked, so moves and releases never hide the keyboard.
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view instanceof EditText) {
			int[] location = new int[2];
			view.getLocationInWindow(location);
			float x = ev.getX();
			float y = ev.getY();
			// Raw event x and y are compared with the field's window position, edges counting as
			// inside: a field at 20,100 sized 200 by 50 keeps the keyboard for a touch at 220,150
			// but hides it at 221,150.
			boolean inside = x >= location[0] && x <= location[0] + view.getWidth()
					&& y >= location[1] && y <= location[1] + view.getHeight();
			if (!inside) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
}
