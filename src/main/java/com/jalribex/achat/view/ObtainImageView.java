package com.jalribex.achat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.util.Pools;

/**
 * {@link android.widget.ImageView} that may advise to other instances to reuse their resources.
 * <p>
 * When detached from window it will detach the bitmap from this view and release it to an
 * internal pool. When another instance of this views is created after the internal pool has
 * released instances, it will reuse them.
 */
public class ObtainImageView extends ImageView {
	// The max number of ImageViews we keep in the pool.
	private static final int POOL_LIMIT = 30;

	/**
	 * Shared across every instance and thread; at most POOL_LIMIT released views are kept and
	 * extra releases are dropped. Obtaining drops the pooled views of another context on the way:
	 * no view goes to another screen, and a closed screen's views go at the next obtain.
	 */
	private static final Pools.SynchronizedPool<ObtainImageView> sPool = new Pools.SynchronizedPool<>(POOL_LIMIT);

	public static ObtainImageView obtain(Context context) {
		ObtainImageView imageView;
		do {
			imageView = sPool.acquire();
		} while (imageView != null && imageView.getContext() != context);
		if (imageView == null) {
			imageView = new ObtainImageView(context);
		}
		return imageView;
	}

	/**
	 * A pooled view keeps the attributes it was first built with; attr only applies when a new
	 * view is created.
	 */
	public static ObtainImageView obtain(Context context, AttributeSet attr) {
		ObtainImageView imageView;
		do {
			imageView = sPool.acquire();
		} while (imageView != null && imageView.getContext() != context);
		if (imageView == null) {
			imageView = new ObtainImageView(context, attr);
		}
		return imageView;
	}

	public ObtainImageView(Context context) {
		super(context);
	}

	public ObtainImageView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		release();
	}

	/**
	 * Clearing the callback first stops the drawable from holding a reference back to this view
	 * while pooled.
	 */
	public void release() {
		//make sure the image wont leak.
		if (null != getDrawable()) {
			getDrawable().setCallback(null);
		}
		setImageBitmap(null);
		setImageDrawable(null);
		// Releasing the same instance twice without acquiring it in between makes the pool throw.
		try {
			sPool.release(this);
		} catch (IllegalStateException alreadyPooled) {
			// This instance is already in the pool.
		}
	}
}
