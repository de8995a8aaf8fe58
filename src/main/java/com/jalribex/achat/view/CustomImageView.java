/*
 * ImageView subclass that adds no behaviour beyond ImageView; it only exposes the three standard
 * constructors so layouts can inflate it.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of a message's photo pages.
 */
public class CustomImageView extends ImageView {
	public CustomImageView(Context context) {
		super(context);
	}

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
