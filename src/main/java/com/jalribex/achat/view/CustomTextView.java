/*
 * TextView whose constructors call the font hooks setFontStyle and applyTypeface. Both bodies are
 * empty, so it behaves like a plain TextView.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomTextView extends TextView {
	private Paint mPaint;
	private int mAvailableWidth = 0;
	private List<String> mCutStr = new ArrayList<String>();

	public CustomTextView(Context context) {
		super(context);
		// This constructor has no attributes, so only setFontStyle runs.
		setFontStyle(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface(context, attrs);
		setFontStyle(context);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface(context, attrs);
		setFontStyle(context);
	}

	/**
	 * It is public and called from every constructor, so a subclass override runs before the
	 * subclass's own fields are initialised.
	 */
	public void setFontStyle(Context ctx){
	}

	private void applyTypeface(Context context, AttributeSet attrs) {
	}
}
