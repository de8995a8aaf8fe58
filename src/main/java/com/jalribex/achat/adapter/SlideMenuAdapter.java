/*
 * Builds the rows of a slide menu list from SlideMenuModel items, each row showing an icon and
 * title plus extras chosen by the item's button type. getView inflates the supplied row layout
 * once per new view and keeps the looked-up child views in a ViewHolder stored in the view's tag.
 * On every bind it hides the optional extras, then shows the ones that type asks for. Toggle rows
 * for two specific icons read their on or off state from SessionManager settings at bind time.
 */
package com.jalribex.achat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.SlideMenuModel;
import com.jalribex.achat.util.ViewUtil;

import java.util.ArrayList;

public class SlideMenuAdapter extends ArrayAdapter<SlideMenuModel> {

	/**
	 * Button type codes compared with getButtonType(); a value outside 1 to 5 matches no case and
	 * leaves the row like the default type, with all extras hidden.
	 */
	private final int LAYOUT_TYPE_DEFAULT = 0x1;
	private final int LAYOUT_TYPE_TOGGLE = 0x2;
	private final int LAYOUT_TYPE_ARROW = 0x3;
	private final int LAYOUT_TYPE_RIGHT_TEXT = 0x4;
	private final int LAYOUT_TYPE_ARROW_TEXT = 0x5;

	private Context mContext = null;
	private LayoutInflater mLayoutInflater = null;
	private ArrayList<SlideMenuModel> mSlideMenuModels = null;
	/**
	 * Row layout given to the constructor and inflated for every new row; it is expected to
	 * contain every id looked up in getView.
	 */
	private int LAYOUT_RESOURCE_ID;

	public SlideMenuAdapter(Context context, int resourceId, ArrayList<SlideMenuModel> slideMenuModels) {
		super(context, resourceId, slideMenuModels);
		mContext = context;
		mSlideMenuModels = slideMenuModels;
		LAYOUT_RESOURCE_ID = resourceId;

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Caches a row's child views so a recycled row skips the id lookups and resizing.
	 */
	private static class ViewHolder {
		public FrameLayout itemSlideMenuListLayout;
		public ImageView buttonImage;
		public TextView buttonLabel;
		public LinearLayout rightLayout;
		public LinearLayout arrowLayout;
		public ImageView toggleImageView;
		public ImageView newImageView;
		public TextView messageLabel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		ViewHolder viewHolder;

		if (view == null) {

			// Inflated with attachToRoot false because the list itself adds the returned view to
			// parent.
			view = mLayoutInflater.inflate(LAYOUT_RESOURCE_ID, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.itemSlideMenuListLayout = (FrameLayout) ViewUtil.resizeView(view, R.id.itemSlideMenuListLayout);

			viewHolder.buttonImage = (ImageView) ViewUtil.resizeView(view, R.id.buttonImageView);
			viewHolder.buttonLabel = (TextView) ViewUtil.resizeView(view, R.id.buttonLabel);

			viewHolder.rightLayout = (LinearLayout) ViewUtil.resizeView(view, R.id.rightLayout);
			viewHolder.arrowLayout = (LinearLayout) ViewUtil.resizeView(view, R.id.arrowLayout);
			viewHolder.toggleImageView = (ImageView) ViewUtil.resizeView(view, R.id.toggleImageView);
			viewHolder.newImageView = (ImageView) ViewUtil.resizeView(view, R.id.newImageView);
			viewHolder.messageLabel = (TextView) ViewUtil.resizeView(view, R.id.messageLabel);
			// The divider is resized with the rest but not kept, since binding never changes it.
			ViewUtil.resizeView(view, R.id.slideMenuListViewDivider);


			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		{
			viewHolder.buttonImage.setImageResource(getItem(position).getButtonResId());
			viewHolder.buttonLabel.setText(getItem(position).getButtonTitleName());

			// Rows are recycled, so extras left visible by a previous item are hidden first;
			// otherwise a toggle or arrow from another row would show here.
			viewHolder.toggleImageView.setVisibility(View.GONE);
			viewHolder.arrowLayout.setVisibility(View.GONE);
			viewHolder.messageLabel.setVisibility(View.GONE);

			switch(mSlideMenuModels.get(position).getButtonType()) {
				case LAYOUT_TYPE_DEFAULT:
					break;
				case LAYOUT_TYPE_TOGGLE:
					viewHolder.toggleImageView.setVisibility(View.VISIBLE);

					// 설정창 이며 다국어버튼 일경우
					if(mSlideMenuModels.get(position).getButtonResId() == R.drawable.ico_foreign) {
						// Selected only when the stored flag is exactly 1; 0 or any other value
						// shows the toggle unselected.
						viewHolder.toggleImageView.setSelected(SessionManager.getInstance().getReceiveLanguage() == 1 ? true : false);
					}
					// 설정창 이며 .친구신청 버튼일 경우
					else if(mSlideMenuModels.get(position).getButtonResId() == R.drawable.ico_friend2) {
						viewHolder.toggleImageView.setSelected(SessionManager.getInstance().getReceiveFriendRequest() == 1 ? true : false);
					}
					break;
				case LAYOUT_TYPE_ARROW:
					viewHolder.arrowLayout.setVisibility(View.VISIBLE);
					break;
				case LAYOUT_TYPE_RIGHT_TEXT:
					viewHolder.messageLabel.setVisibility(View.VISIBLE);
					viewHolder.messageLabel.setText(mSlideMenuModels.get(position).getTextLabel());
					break;
				case LAYOUT_TYPE_ARROW_TEXT:
					viewHolder.arrowLayout.setVisibility(View.VISIBLE);
					viewHolder.messageLabel.setVisibility(View.VISIBLE);
					viewHolder.messageLabel.setText(mSlideMenuModels.get(position).getTextLabel());
					break;
			}
		}

		return view;
	}
}
