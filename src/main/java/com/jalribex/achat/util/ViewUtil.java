/*
 * Scales Android view sizes, margins, padding, text sizes, list dividers and bitmaps from a
 * 720x1280 design layout to the real screen. setRate must run first with an Activity: it stores
 * the screen size and two ratios in Constants, design size over real size, with the axes swapped
 * in landscape. Each getXxxResize helper divides a design value by one of those ratios. The
 * resizeView overloads find a view by id and choose a LinearLayout or FrameLayout rewrite from the
 * parent's type, then scale text size or divider height. Each rewrite builds fresh LayoutParams,
 * keeps or sets gravity, and replaces the view's params; margins and padding are scaled, copied
 * raw or dropped, depending on the variant.
 */
package com.jalribex.achat.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Static helpers with no fields of their own; every scaled result reads Constants.WIDTH_RATE and
 * HEIGHT_RATE, so values depend on the last setRate call.
 */
public class ViewUtil {
	/**
	 * The context must be an Activity or the cast throws. Call this again after rotation so the
	 * ratios follow the new width and height.
	 */
	public static void setRate(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		Constants.PHONE_WIDTH = dm.widthPixels;
		Constants.PHONE_HEIGHT = dm.heightPixels;

		// Portrait compares against 720 wide by 1280 high; landscape swaps the design axes, so the
		// long side is always matched with 1280.
		if (Configuration.ORIENTATION_PORTRAIT == context.getResources()
				.getConfiguration().orientation) {
			// Example: a 480x800 portrait screen gives WIDTH_RATE 1.5 and HEIGHT_RATE 1.6; a
			// 1440x2560 screen gives 0.5 for both, which doubles every design value.
			Constants.WIDTH_RATE = 720f / Constants.PHONE_WIDTH;
			Constants.HEIGHT_RATE = 1280f / Constants.PHONE_HEIGHT;
		} else {
			Constants.WIDTH_RATE = 1280f / Constants.PHONE_WIDTH;
			Constants.HEIGHT_RATE = 720f / Constants.PHONE_HEIGHT;
		}
	}

	/**
	 * 
	 * @param activity
	 * @param id
	 *            控件ID
	 * @return
	 */
	public static View resizeView(Activity activity, int id) {
		// The id must exist in the activity's layout; a null result throws at getParent.
		View view = activity.findViewById(id);
		// 取得父控件
		ViewParent viewParent = view.getParent();
		// Only LinearLayout and FrameLayout parents get their params rewritten; under any other
		// parent the size and margins stay, but text and divider scaling below still run.
		if (viewParent instanceof LinearLayout) {
			linearResizeView(view);
		} else if (viewParent instanceof FrameLayout) {
			frameResizeView(view);
		}

		// getTextSize is in pixels and the int cast drops the fraction before scaling; the result
		// is set back in pixels so it is not scaled by density again. Each call scales the current
		// values again, so call it once per view.
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// 改变文字大小
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResize((int) (textView.getTextSize())));
		} else if (view instanceof ListView) {
			ListView listView = (ListView) view;
			// 改变横线高度
			listView.setDividerHeight(getHeightResize(listView
					.getDividerHeight()));
		}
		return view;
	}

	/**
	 * 
	 * @param view
	 * @param id
	 *            控件ID
	 * @return
	 */
	public static View resizeView(View view, int id) {
		// Same as the Activity overload, but searches only the subtree of the given view, such as
		// an inflated list item or dialog body.
		View views = view.findViewById(id);
		// 取得父控件
		ViewParent viewParent = views.getParent();
		if (viewParent instanceof LinearLayout) {
			linearResizeView(views);
		} else if (viewParent instanceof FrameLayout) {
			frameResizeView(views);
		}

		if (views instanceof TextView) {
			TextView textView = (TextView) views;
			// 改变文字大小
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResize((int) (textView.getTextSize())));
		} else if (views instanceof ListView) {
			ListView listView = (ListView) views;
			// 改变横线高度
			listView.setDividerHeight(getHeightResize(listView
					.getDividerHeight()));
		}
		return views;
	}

	/**
	 * 
	 * @param activity
	 * @param id
	 *            控件ID
	 * @return
	 */
	public static View resizeView(Activity activity, int id, int width,
			int height) {
		// Under a FrameLayout the passed design width and height replace the view's own; under a
		// LinearLayout they are ignored and the existing params are scaled.
		View view = activity.findViewById(id);
		// 取得父控件
		ViewParent viewParent = view.getParent();
		if (viewParent instanceof LinearLayout) {
			linearResizeView(view);
		} else if (viewParent instanceof FrameLayout) {
			frameResizeView(view, width, height);
		}

		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			// 改变文字大小
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResize((int) (textView.getTextSize())));
		} else if (view instanceof ListView) {
			ListView listView = (ListView) view;
			// 改变横线高度
			listView.setDividerHeight(getHeightResize(listView
					.getDividerHeight()));
		}
		return view;
	}

	/**
	 * 
	 * @param view
	 * @param id
	 *            控件ID
	 * @return
	 */
	public static View resizeView(View view, int id, int width, int height) {
		// Subtree version of the overload above, with the same split: width and height apply only
		// to FrameLayout parents.
		View views = view.findViewById(id);
		// 取得父控件
		ViewParent viewParent = views.getParent();
		if (viewParent instanceof LinearLayout) {
			linearResizeView(views);
		} else if (viewParent instanceof FrameLayout) {
			frameResizeView(views, width, height);
		}

		if (views instanceof TextView) {
			TextView textView = (TextView) views;
			// 改变文字大小
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					getResize((int) (textView.getTextSize())));
		} else if (views instanceof ListView) {
			ListView listView = (ListView) views;
			// 改变横线高度
			listView.setDividerHeight(getHeightResize(listView
					.getDividerHeight()));
		}
		return views;
	}

	/**
	 * 按宽高比例中较大的一方缩放 必须在设置屏幕分辨率之后才使用
	 * 
	 * @return
	 */
	public static int getResize(int source) {
		// Takes the larger ratio, so the result is the smaller of the two scalings and fits both
		// axes. At rates 1.5 and 1.6, 100 gives 100/1.6 = 62, not 66.
		if (Constants.WIDTH_RATE > Constants.HEIGHT_RATE) {
			return getWidthResize(source);
		} else {
			return getHeightResize(source);
		}
	}

	/**
	 * 必须在设置屏幕分辨率之后才使用
	 * 
	 * @return
	 */
	public static int getWidthResize(int source) {
		// Zero stays zero, so an absent margin or padding never grows to the one-pixel minimum
		// below.
		if (source == 0) {
			return 0;
		}
		// The float quotient is truncated toward zero: 100 at rate 1.5 gives 66.67 and then 66.
		int i = (int) (source / Constants.WIDTH_RATE);
		if (source > 0) {
			// A nonzero design value never collapses to zero: 1 at rate 1.5 gives 0.67, which
			// truncates to 0, so 1 is returned.
			if (i == 0) {
				return 1;
			} else {
				return i;
			}
		} else if (source < 0) {
			// Negative values keep their sign the same way: -1 at rate 1.5 truncates to 0 and is
			// returned as -1.
			if (i == 0) {
				return -1;
			} else {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 必须在设置屏幕分辨率之后才使用
	 * 
	 * @return
	 */
	public static int getHeightResize(int source) {
		if (source == 0) {
			return 0;
		}
		// Same rules as getWidthResize, dividing by HEIGHT_RATE: 100 at 1.6 gives 62.
		int i = (int) (source / Constants.HEIGHT_RATE);
		if (source > 0) {
			if (i == 0) {
				return 1;
			} else {
				return i;
			}
		} else if (source < 0) {
			if (i == 0) {
				return -1;
			} else {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Scales width and height on separate axes, so the aspect ratio changes when the two ratios
	 * differ; a new bitmap is returned and the source is left as it is.
	 */
	public static Bitmap getResizeBmp(Bitmap bmp) {
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		// Passing false to createScaledBitmap turns off filtering, giving nearest-neighbour
		// sampling that is faster but rougher.
		Bitmap bitmap = Bitmap.createScaledBitmap(bmp, getWidthResize(w),
				getHeightResize(h), false);

		return bitmap;
	}

	/**
	 * Ignores the bitmap's own size and stretches it to the scaled design width and height given.
	 */
	public static Bitmap getResizeBmp(Bitmap bmp, int width, int height) {
		int w = width;
		int h = height;

		Bitmap bitmap = Bitmap.createScaledBitmap(bmp, getWidthResize(w),
				getHeightResize(h), false);

		return bitmap;
	}

	/**
	 * Decodes the resource itself; the decoded bitmap's size is treated as the design size and
	 * then scaled. The id must decode to a bitmap, or getWidth throws on null.
	 */
	public static Bitmap getResizeBmp(Resources res, int noresizeid) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Purgeable lets the system reclaim the pixel memory on older platforms; dither keeps
		// colour banding lower when decoding to fewer bits.
		opts.inPurgeable = true;
		opts.inDither = true;

		Bitmap bmp = BitmapFactory.decodeResource(res, noresizeid, opts);
		int w = bmp.getWidth();
		int h = bmp.getHeight();

		Bitmap bitmap = Bitmap.createScaledBitmap(bmp, getWidthResize(w),
				getHeightResize(h), false);

		return bitmap;
	}

	/**
	 * Decodes the resource, then stretches it to the given design size instead of its own.
	 */
	public static Bitmap getResizeBmp(Resources res, int noresizeid,
			int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inDither = true;

		Bitmap bmp = BitmapFactory.decodeResource(res, noresizeid, opts);
		int w = width;
		int h = height;

		Bitmap bitmap = Bitmap.createScaledBitmap(bmp, getWidthResize(w),
				getHeightResize(h), false);

		return bitmap;
	}

	/**
	 * 
	 * @param view
	 *            修正布局
	 */
	public static void linearResizeView(View view) {
		// 取得本身控件宽
		int layout_width = view.getLayoutParams().width;
		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		// The view's params must be LinearLayout.LayoutParams, or this cast throws.
		LinearLayout.LayoutParams pLP = (LayoutParams) view.getLayoutParams();

		// 取得本身控件位置
		int gravity = pLP.gravity;

		// 取得控件边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = 0;

		// 修正宽
		if (layout_width == LayoutParams.FILL_PARENT) {
			width = LayoutParams.FILL_PARENT;
		} else if (layout_width == LayoutParams.WRAP_CONTENT) {
			width = LayoutParams.WRAP_CONTENT;
		} else {
			// Only real pixel sizes are scaled. FILL_PARENT (-1) and WRAP_CONTENT (-2) are passed
			// through, because -1 at rate 0.5 would scale to -2 and turn into WRAP_CONTENT.
			width = getWidthResize(layout_width);
		}

		// 修正高
		if (layout_height == LayoutParams.FILL_PARENT) {
			height = LayoutParams.FILL_PARENT;
		} else if (layout_height == LayoutParams.WRAP_CONTENT) {
			height = LayoutParams.WRAP_CONTENT;
		} else {
			height = getHeightResize(layout_height);
		}

		// 新建布局
		LinearLayout.LayoutParams headLP = new LinearLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正边距
		headLP.leftMargin = getWidthResize(leftMargin);
		headLP.topMargin = getHeightResize(topMargin);
		headLP.rightMargin = getWidthResize(rightMargin);
		headLP.bottomMargin = getHeightResize(bottomMargin);

		// New params replace the old ones, so only gravity and the four margins carry over; any
		// weight in the old params is not copied.
		view.setLayoutParams(headLP);

		// 修正内边距
		int paddingTop = view.getPaddingTop();
		// Padding is read back from the view and scaled in place, left and right by width and top
		// and bottom by height.
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setPadding(getWidthResize(paddingLeft),
				getHeightResize(paddingTop), getWidthResize(paddingRight),
				getHeightResize(paddingBottom));
	}

	/**
	 * 
	 * @param view
	 *            修改布局的控件
	 * @param w
	 *            修改宽
	 * @param h
	 *            修改高
	 */
	public static void linearResizeView(View view, int w, int h) {
		// Like the one-argument version, but w and h are design sizes that replace the view's
		// current width and height; margins and padding are still scaled from the current params.
		LinearLayout.LayoutParams pLP = (LayoutParams) view.getLayoutParams();

		// 取得本身控件位置
		int gravity = pLP.gravity;

		// 取得控件边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = 0;

		// 修正宽
		if (w == LayoutParams.FILL_PARENT) {
			width = LayoutParams.FILL_PARENT;
		} else if (w == LayoutParams.WRAP_CONTENT) {
			width = LayoutParams.WRAP_CONTENT;
		} else {
			// The sentinels are checked before scaling, so FILL_PARENT and WRAP_CONTENT may be
			// passed for w or h.
			width = getWidthResize(w);
		}

		// 修正高
		if (h == LayoutParams.FILL_PARENT) {
			height = LayoutParams.FILL_PARENT;
		} else if (h == LayoutParams.WRAP_CONTENT) {
			height = LayoutParams.WRAP_CONTENT;
		} else {
			height = getHeightResize(h);
		}

		// 新建布局
		LinearLayout.LayoutParams headLP = new LinearLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正边距
		headLP.leftMargin = getWidthResize(leftMargin);
		headLP.topMargin = getHeightResize(topMargin);
		headLP.rightMargin = getWidthResize(rightMargin);
		headLP.bottomMargin = getHeightResize(bottomMargin);

		view.setLayoutParams(headLP);

		// 修正内边距
		int paddingTop = view.getPaddingTop();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setPadding(getWidthResize(paddingLeft),
				getHeightResize(paddingTop), getWidthResize(paddingRight),
				getHeightResize(paddingBottom));

	}

	/**
	 * Counterpart of linearResizeView for FrameLayout children: scales size, margins and padding
	 * and keeps gravity.
	 */
	public static void frameResizeView(View view) {
		// 取得本身控件宽
		int layout_width = view.getLayoutParams().width;

		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		// Throws unless the view's params are FrameLayout.LayoutParams.
		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件位置
		int gravity = pLP.gravity;

		// 取得控件边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = 0;

		// 修正宽
		if (layout_width == FrameLayout.LayoutParams.MATCH_PARENT) {
			width = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (layout_width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			// MATCH_PARENT and WRAP_CONTENT are kept as they are, for the same reason as in
			// linearResizeView.
			width = getWidthResize(layout_width);
		}

		// 修正高
		if (layout_height == FrameLayout.LayoutParams.MATCH_PARENT) {
			height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (layout_height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			height = getHeightResize(layout_height);
		}

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正边距
		headLP.leftMargin = getWidthResize(leftMargin);
		headLP.topMargin = getHeightResize(topMargin);
		headLP.rightMargin = getWidthResize(rightMargin);
		headLP.bottomMargin = getHeightResize(bottomMargin);

		view.setLayoutParams(headLP);

		// 修正内边距
		int paddingTop = view.getPaddingTop();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setPadding(getWidthResize(paddingLeft),
				getHeightResize(paddingTop), getWidthResize(paddingRight),
				getHeightResize(paddingBottom));
	}

	/**
	 * Uses the given design w and h instead of the view's own size; margins and padding are still
	 * scaled from the current values.
	 */
	public static void frameResizeView(View view, int w, int h) {
		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = 0;

		// 修正宽
		if (w == FrameLayout.LayoutParams.MATCH_PARENT) {
			width = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (w == FrameLayout.LayoutParams.WRAP_CONTENT) {
			width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			width = getWidthResize(w);
		}

		// 修正高
		if (h == FrameLayout.LayoutParams.MATCH_PARENT) {
			height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (h == FrameLayout.LayoutParams.WRAP_CONTENT) {
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			height = getHeightResize(h);
		}

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正边距
		headLP.leftMargin = getWidthResize(leftMargin);
		headLP.topMargin = getHeightResize(topMargin);
		headLP.rightMargin = getWidthResize(rightMargin);
		headLP.bottomMargin = getHeightResize(bottomMargin);

		view.setLayoutParams(headLP);

		// 修正内边距
		int paddingTop = view.getPaddingTop();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setPadding(getWidthResize(paddingLeft),
				getHeightResize(paddingTop), getWidthResize(paddingRight),
				getHeightResize(paddingBottom));
	}

	/**
	 * Same as the three-argument version, but gravity comes from the argument instead of the
	 * existing params.
	 */
	public static void frameResizeView(View view, int w, int h, int gravity) {
		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = 0;

		// 修正宽
		if (w == FrameLayout.LayoutParams.MATCH_PARENT) {
			width = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (w == FrameLayout.LayoutParams.WRAP_CONTENT) {
			width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			width = getWidthResize(w);
		}

		// 修正高
		if (h == FrameLayout.LayoutParams.MATCH_PARENT) {
			height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (h == FrameLayout.LayoutParams.WRAP_CONTENT) {
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			height = getHeightResize(h);
		}

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正边距
		headLP.leftMargin = getWidthResize(leftMargin);
		headLP.topMargin = getHeightResize(topMargin);
		headLP.rightMargin = getWidthResize(rightMargin);
		headLP.bottomMargin = getHeightResize(bottomMargin);

		view.setLayoutParams(headLP);

		// 修正内边距
		int paddingTop = view.getPaddingTop();
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setPadding(getWidthResize(paddingLeft),
				getHeightResize(paddingTop), getWidthResize(paddingRight),
				getHeightResize(paddingBottom));
	}

	/**
	 * 只修正宽高，不保留边距
	 */
	public static void frameResizeViewOfBody(View view, int w, int h,
			int gravity) {
		// The existing params are read here, but nothing from them is carried into the new params
		// built below.
		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		int width = 0;
		int height = 0;

		// 修正宽
		if (w == FrameLayout.LayoutParams.MATCH_PARENT) {
			width = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (w == FrameLayout.LayoutParams.WRAP_CONTENT) {
			width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			width = getWidthResize(w);
		}

		// 修正高
		if (h == FrameLayout.LayoutParams.MATCH_PARENT) {
			height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (h == FrameLayout.LayoutParams.WRAP_CONTENT) {
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			height = getHeightResize(h);
		}

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// New FrameLayout params start with zero margins, so any earlier margins are dropped, and
		// padding is left unscaled.
		view.setLayoutParams(headLP);
	}

	/**
	 * Takes design sizes w and h and scales them directly, with no sentinel check, so pass
	 * positive pixel sizes. Margins are copied unscaled. The id must exist under the given view.
	 */
	public static View frameNoResizeView(View view, int id, int w, int h) {
		View views = view.findViewById(id);

		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) views
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(
				getWidthResize(w), getHeightResize(h));

		// 赋值位置
		headLP.gravity = gravity;

		// 边距不修正
		headLP.leftMargin = leftMargin;
		headLP.topMargin = topMargin;
		headLP.rightMargin = rightMargin;
		headLP.bottomMargin = bottomMargin;

		// The found child is returned so the caller can keep working with it without a second
		// lookup.
		views.setLayoutParams(headLP);

		return views;
	}

	/**
	 * Only the width is scaled. Margins are copied raw and padding is left untouched.
	 */
	public static void frameResizeViewOfWidth(View view, int vwidth) {
		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		// The height is copied raw, so MATCH_PARENT or WRAP_CONTENT stays valid.
		int height = layout_height;

		// vwidth goes straight to scaling, so it must be a pixel size and not a sentinel.
		width = getWidthResize(vwidth);

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 边距不修正
		headLP.leftMargin = leftMargin;
		headLP.topMargin = topMargin;
		headLP.rightMargin = rightMargin;
		headLP.bottomMargin = bottomMargin;

		view.setLayoutParams(headLP);
	}

	/**
	 * Mirror of frameResizeViewOfWidth: scales only the height and copies the width and margins as
	 * they are.
	 */
	public static void frameResizeViewOfHeight(View view, int vheight) {
		// 取得本身控件宽
		int layout_width = view.getLayoutParams().width;

		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = layout_width;
		int height = 0;

		// vheight is scaled with no sentinel check, so pass a positive design height.
		height = getHeightResize(vheight);

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 边距不修正
		headLP.leftMargin = leftMargin;
		headLP.topMargin = topMargin;
		headLP.rightMargin = rightMargin;
		headLP.bottomMargin = bottomMargin;

		view.setLayoutParams(headLP);
	}

	/**
	 * Replaces only the left margin with a scaled design value; size, gravity and the other
	 * margins are copied unchanged.
	 */
	public static void frameResizeViewOfLeftMargin(View view, int left) {
		// 取得本身控件宽
		int layout_width = view.getLayoutParams().width;

		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = layout_width;
		int height = layout_height;

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正左边距，其余边距不修正
		headLP.leftMargin = getWidthResize(left);
		// Only the left margin is scaled. Top, right and bottom keep their current pixel values.
		headLP.topMargin = topMargin;
		headLP.rightMargin = rightMargin;
		headLP.bottomMargin = bottomMargin;

		view.setLayoutParams(headLP);
	}

	/**
	 * 宽高、边距、内边距都按同一比例修正
	 */
	public static View frameResizeViewOfEquals(Activity activity, int id) {
		// Uses getResize on both axes, so a square stays square. At rates 1.5 and 1.6 a 160x160
		// design gives 100x100, where per-axis scaling would give 106x100.
		View view = activity.findViewById(id);

		// 取得本身控件宽
		int layout_width = view.getLayoutParams().width;

		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		FrameLayout.LayoutParams pLP = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = 0;

		// 修正宽
		if (layout_width == FrameLayout.LayoutParams.MATCH_PARENT) {
			width = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (layout_width == FrameLayout.LayoutParams.WRAP_CONTENT) {
			width = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			// Width is divided by the larger ratio too, not by WIDTH_RATE, which keeps the
			// proportions.
			width = getResize(layout_width);
		}

		// 修正高
		if (layout_height == FrameLayout.LayoutParams.MATCH_PARENT) {
			height = FrameLayout.LayoutParams.MATCH_PARENT;
		} else if (layout_height == FrameLayout.LayoutParams.WRAP_CONTENT) {
			height = FrameLayout.LayoutParams.WRAP_CONTENT;
		} else {
			height = getResize(layout_height);
		}

		// 新建布局
		FrameLayout.LayoutParams headLP = new FrameLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 修正边距
		headLP.leftMargin = getResize(leftMargin);
		// Margins use the same single ratio so spacing shrinks in proportion with the view.
		headLP.topMargin = getResize(topMargin);
		headLP.rightMargin = getResize(rightMargin);
		headLP.bottomMargin = getResize(bottomMargin);

		view.setLayoutParams(headLP);

		// 修正内边距
		int paddingTop = view.getPaddingTop();
		// Padding is scaled with the same single ratio as the size and margins.
		int paddingLeft = view.getPaddingLeft();
		int paddingRight = view.getPaddingRight();
		int paddingBottom = view.getPaddingBottom();

		view.setPadding(getResize(paddingLeft), getResize(paddingTop),
				getResize(paddingRight), getResize(paddingBottom));

		// The view's params must be FrameLayout.LayoutParams and the id must exist, or this method
		// throws before it returns.
		return view;
	}

	/**
	 * 改变线性布局中控件的宽
	 * 
	 * @param view
	 * @param vwidth
	 */
	public static void LinearResizeViewOfWidth(View view, int vwidth) {
		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		// Sets the width to vwidth as given, in pixels with no scaling; height, gravity and
		// margins are copied. Params must be LinearLayout.LayoutParams.
		LinearLayout.LayoutParams pLP = (LinearLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int leftMargin = pLP.leftMargin;
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = 0;
		int height = layout_height;

		// Because vwidth is not scaled, a caller can pass a pixel size that is already computed,
		// or MATCH_PARENT or WRAP_CONTENT.
		width = vwidth;

		// 新建布局
		LinearLayout.LayoutParams headLP = new LinearLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 边距不修正
		headLP.leftMargin = leftMargin;
		headLP.topMargin = topMargin;
		headLP.rightMargin = rightMargin;
		headLP.bottomMargin = bottomMargin;

		view.setLayoutParams(headLP);
	}

	/**
	 * 改变左边距
	 * 
	 * @param view
	 * @param left
	 */
	public static void linearResizeViewOfLeftMargin(View view, int left) {
		// 取得本身控件宽
		int layout_width = view.getLayoutParams().width;

		// 取得本身控件高
		int layout_height = view.getLayoutParams().height;

		// Sets the left margin to the given value as it is, without scaling, and copies size,
		// gravity and the other margins.
		LinearLayout.LayoutParams pLP = (LinearLayout.LayoutParams) view
				.getLayoutParams();

		// 取得本身控件的位置
		int gravity = pLP.gravity;

		// 取得控件的边距
		int topMargin = pLP.topMargin;
		int rightMargin = pLP.rightMargin;
		int bottomMargin = pLP.bottomMargin;

		int width = layout_width;
		int height = layout_height;

		// 新建布局
		LinearLayout.LayoutParams headLP = new LinearLayout.LayoutParams(width,
				height);

		// 赋值位置
		headLP.gravity = gravity;

		// 边距不修正
		headLP.leftMargin = left;
		// Only the left margin changes; the copied values keep what they held before, so a later
		// resize still sees the old top, right and bottom margins.
		headLP.topMargin = topMargin;
		headLP.rightMargin = rightMargin;
		headLP.bottomMargin = bottomMargin;

		view.setLayoutParams(headLP);
	}
}
