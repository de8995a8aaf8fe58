/*
 * XListView whose touch routing depends on a swipe-open state set from outside. In state 1, each
 * dispatched event goes only to the registered ListTouchListener, and a down touch that the
 * listener leaves unhandled posts a force-close SwipeOpenEvent on the default EventBus. In state 0
 * the list never intercepts its children's touches. Any other value, including the initial 2,
 * keeps the normal XListView behaviour.
 */
package com.jalribex.achat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewConfigurationCompat;

import com.jalribex.achat.event.SwipeOpenEvent;

import de.greenrobot.event.EventBus;

import me.maxwin.view.XListView;

public class SwipeListView extends XListView {
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING_X = 1;
	private static final int TOUCH_STATE_SCROLLING_Y = 2;
	private int touchState = TOUCH_STATE_REST;
	private float lastMotionX;
	private float lastMotionY;

	private ListTouchListener listener;

	/**
	 * It starts at 2, which no branch checks, so a new list acts like a plain XListView until
	 * setSwipeMenuState is called.
	 */
	private int swipeOpenState = 2;
	private int touchSlop;
	public SwipeListView(Context context) {
		super(context);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(
				ViewConfiguration.get(getContext()));
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(
				ViewConfiguration.get(getContext()));
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(
				ViewConfiguration.get(getContext()));
	}

	public void setSwipeMenuState(int swipeOpen){
		this.swipeOpenState = swipeOpen;
		Log.d("open",swipeOpenState+" : ");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		// In this state super.dispatchTouchEvent is skipped, so neither the list nor its rows see
		// the event. With no listener set, every event is reported as not consumed.
		if(swipeOpenState == 1){
			boolean result = false;
			if(listener != null)
				result = listener.onInterceptTouchEvent(ev);
			// A down touch the listener leaves unhandled posts a STATE_FORCE_CLOSE SwipeOpenEvent, and the event is
			// still reported as unconsumed.
			if (action == MotionEvent.ACTION_DOWN && !result) {
						EventBus.getDefault().post(
								new SwipeOpenEvent(SwipeOpenEvent.STATE_FORCE_CLOSE));
			}
			return result;
		}else{
			return super.dispatchTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the whole gesture to the touched child and skips the list's own
		// interception, such as for scrolling.
		if(swipeOpenState == 0){
			return false;
		}
		return super.onInterceptTouchEvent(ev);

	}

	/**
	 * The listener is only used in state 1. Passing null makes that state consume nothing.
	 */
	public void setTouchListener(ListTouchListener listener){
		this.listener = listener;
	}
	public interface ListTouchListener{
		public boolean onInterceptTouchEvent(MotionEvent ev);
	}
}
