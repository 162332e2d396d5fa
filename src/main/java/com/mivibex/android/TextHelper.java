package com.mivibex.android;

import android.widget.EditText;

public class TextHelper {

	/** The field keeps its text but can no longer take focus or be edited. */
	public static void lockEditText(EditText editText) {
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		editText.setCursorVisible(false);
	}

	public static void unlockEditText(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.setCursorVisible(true);
	}
}
