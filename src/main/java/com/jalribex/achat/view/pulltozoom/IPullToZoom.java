/*
 * Contract for a view that exposes a root view of type T, a header view and a zoom view, state
 * flags, and setup from styled attributes.
 */
package com.jalribex.achat.view.pulltozoom;

import android.content.res.TypedArray;
import android.view.View;

public interface IPullToZoom<T extends View> {

	public T getPullRootView();

	public View getHeaderView();

	public View getZoomView();

	public boolean isParallax();

	public boolean isHideHeader();

	public boolean isPullToZoomEnabled();

	public boolean isZooming();

	public void handleStyledAttributes(TypedArray typedArray);
}
