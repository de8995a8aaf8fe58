/*
 * ViewPager that ignores all touch input, so pages change only when code calls setCurrentItem.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager: the tabs change through the top buttons, not by swiping.
 */
public class CustomViewPager extends ViewPager {
	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Never intercepts, so touches still reach the child views on each page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ignores its own touches, so no swipe or drag can move the pages.
		return false;
	}
}
