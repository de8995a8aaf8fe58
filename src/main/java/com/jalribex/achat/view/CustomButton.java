/*
 * Button that switches to the NanumGothic.otf typeface only when setFontStyle is called. The
 * constructors just pass through to Button, so a new instance keeps the default typeface.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.jalribex.achat.manager.TypefaceManager;

public class CustomButton extends Button {
	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Looks the typeface up by file name in the TypefaceManager singleton and applies it. Calling
	 * it again only applies it again.
	 */
	public void setFontStyle(Context context) {
		Typeface typeface = TypefaceManager.getInstance().getTypeface(context,"NanumGothic.otf");
		setTypeface(typeface);
	}

	private void applyTypeface(Context context, AttributeSet attrs) {
		Typeface typeface = TypefaceManager.getInstance().getTypeface(context,"NanumGothic.otf");
		setTypeface(typeface);
	}
}
