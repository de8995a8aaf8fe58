/*
 * Lists YouTube search results, one row per YoutubeSearchModel showing a thumbnail, title, channel
 * name and publish time. For a new view, getView inflates the row layout, resizes its parts
 * through ViewUtil and keeps the text and image views in a ViewHolder in the tag. Every bind then
 * rewrites all four views from the model at that position.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalribex.achat.R;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.model.YoutubeSearchModel;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomTextView;

import java.util.List;

public class YoutubeListAdapter extends BaseAdapter {

	private List<YoutubeSearchModel> list  = null;
	private LayoutInflater inflater = null;
	/**
	 * Shared across calls but reassigned at the start of every getView, so it only ever holds the
	 * holder of the row being bound.
	 */
	private ViewHolder viewHolder 	= null;

	private Context mContext  = null;
	private Activity mActivity = null;

	private class ViewHolder {
		public ImageView thumbnailImageView		= null;
		public CustomTextView titleLabel		= null;
		public CustomTextView channelTitleLabel = null;
		public CustomTextView publishedAtLabel	= null;
	}

	public YoutubeListAdapter(Activity mContext, List<YoutubeSearchModel> list) {
		this.mContext  = mContext;
		this.mActivity = mContext;
		this.inflater  = LayoutInflater.from(mContext);
		this.list      = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so they change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {

		View view = convertView;

		if (view == null) {
			viewHolder = new ViewHolder();

			view = inflater.inflate(R.layout.row_youtube, parent, false);

			// These containers are resized for layout only and not kept in the holder.
			ViewUtil.resizeView(view, R.id.row_layout				);
			ViewUtil.resizeView(view, R.id.thumbnail_layout			);
			ViewUtil.resizeView(view, R.id.label_layout				);
			ViewUtil.resizeView(view, R.id.line_imgview				);

			viewHolder.thumbnailImageView 	= (ImageView)ViewUtil.resizeView(view, R.id.thumbnail_imageview		);
			viewHolder.titleLabel			= (CustomTextView)ViewUtil.resizeView(view, R.id.title_label		);
			viewHolder.channelTitleLabel	= (CustomTextView)ViewUtil.resizeView(view, R.id.channel_title_label);
			viewHolder.publishedAtLabel		= (CustomTextView)ViewUtil.resizeView(view, R.id.publishedAt_label	);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		YoutubeSearchModel model = list.get(position);
		// Loading the thumbnail is left to ImageUtil, given the model's image URL and this row's
		// image view.
		ImageUtil.displayImageLoad(model.getImageUrl(), viewHolder.thumbnailImageView);
		viewHolder.titleLabel.setText(model.getTitle());
		viewHolder.channelTitleLabel.setText(model.getChannelTitle());
		viewHolder.publishedAtLabel.setText(model.getPublishedAt());

		return view;
	}
}
