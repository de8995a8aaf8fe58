/*
 * EditText subclass that reports the back key to an optional listener before the keyboard sees it,
 * passing the current text, while still letting the normal back handling close the keyboard.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An EditText that tells its listener when the back key closes the keyboard.
 */
public class CustomEditText extends EditText {
	private EditTextImeBackListener mOnImeBack;

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Only ACTION_UP, so one back press gives one callback instead of one for down and one for
		// up.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// Sends the text as a String snapshot taken at the moment of the key press.
			if (mOnImeBack != null) mOnImeBack.onImeBack(this, getText().toString());
		}
		// The result of super is kept, so the listener is only told; it cannot stop the keyboard
		// from closing.
		return super.onKeyPreIme(keyCode, event);
	}

	public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
		mOnImeBack = listener;
	}

	public interface EditTextImeBackListener {
		void onImeBack(CustomEditText editText, String text);
	}
}
