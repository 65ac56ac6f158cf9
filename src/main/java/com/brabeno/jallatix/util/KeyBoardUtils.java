/*
 * Shows or hides the soft keyboard for a given EditText through the input method service.
 */
package com.brabeno.jallatix.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {

	public static void openKeybord(EditText et, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	public static void closeKeybord(EditText et, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hiding uses the field's window token, so the field must be attached to a window.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

}
