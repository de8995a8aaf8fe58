/*
 * Adapts a list of AChatMenuModel items into rows of one shared layout for a ListView-style
 * widget, where each row's menu type decides which of its sections is shown. getView inflates and
 * resizes the row once, caches its child views in a ViewHolder stored as the view tag, and on
 * every later bind hides all sections before revealing the ones for the current item. The message
 * id, sender flag and type given to the constructor are held for the adapter's life and passed on
 * only when a user row is tapped.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ProfileExploreActivity;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatMenuModel;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalribex.achat.view.CustomTextView;

import java.util.List;

public class AChatMenuListAdapter extends BaseAdapter {
	private List<AChatMenuModel> list = null;
	
	private LayoutInflater inflater = null;
	/**
	 * Holds the holder of the row most recently bound; getView overwrites it on each call, so it
	 * only means something inside one call.
	 */
	private ViewHolder viewHolder = null;
	private Context mContext = null;
	private Activity mActivity = null;
	/**
	 * Constructor values forwarded unchanged as extras to the profile screen: messageId as
	 * "topId", isSender as "messageOwnder", and type as "type".
	 */
	private int messageId;
	private int isSender;
	private int type;
	private class ViewHolder {
		public LinearLayout nicknameLayout = null;
		public LinearLayout messageLayout = null;
		public LinearLayout userLayout = null;
		public LinearLayout titleLayout = null;
		public LinearLayout hideLayout = null;
		public CircleImageView profileImageView = null;
		public ImageView lineImageview = null;
		public ImageView hideImageview = null;
		public CustomTextView nicknameLabel = null;
		public CustomTextView messageLabel = null;
		public CustomTextView userNicknameLabel = null;
		public CustomTextView titleLabel = null;
		public CustomTextView hideLabel = null;
	}
	
	public AChatMenuListAdapter(final Activity context, final List<AChatMenuModel> aChatMenuListDatas, int messageId, int isSender , int type) {
		mContext = context;
		mActivity = context;
		inflater = LayoutInflater.from(context);
		list = aChatMenuListDatas;
		this.messageId =messageId;
		this.isSender =isSender;
		this.type = type;
	}
	@Override
	public int getCount() {
		// The caller's list reference is kept, not copied, so its current size is reported.
		return list.size();
	}
	
	@Override
	public Object getItem(int i) {
		return list.get(i);
	}
	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids change when items move.
		return i;
	}
	@Override
	public View getView(final int position, View view, ViewGroup parent) {		
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.row_achat_menu, parent,false);

			// Each child is passed through ViewUtil.resizeView, whose return value is cast to the
			// widget type and cached; children whose result is discarded are not referenced again
			// after this pass.
			viewHolder.nicknameLayout = (LinearLayout)ViewUtil.resizeView(view ,R.id.nickname_layout);
			ViewUtil.resizeView(view ,R.id.nickname_imageview);
			viewHolder.nicknameLabel = (CustomTextView)ViewUtil.resizeView(view ,R.id.nickname_label);

			viewHolder.messageLayout = (LinearLayout)ViewUtil.resizeView(view ,R.id.message_layout);
			viewHolder.messageLabel = (CustomTextView)ViewUtil.resizeView(view ,R.id.message_label);
			viewHolder.titleLayout = (LinearLayout)ViewUtil.resizeView(view ,R.id.title_layout);
			viewHolder.titleLabel= (CustomTextView)ViewUtil.resizeView(view ,R.id.title_label);
			viewHolder.userLayout = (LinearLayout)ViewUtil.resizeView(view ,R.id.user_layout);
			viewHolder.profileImageView = (CircleImageView)ViewUtil.resizeView(view, R.id.profile_imageview);
			viewHolder.userNicknameLabel = (CustomTextView)ViewUtil.resizeView(view , R.id.user_nickname_label);
			viewHolder.hideLayout = (LinearLayout)ViewUtil.resizeView(view , R.id.hide_layout);
			ViewUtil.resizeView(view , R.id.listItemLine);

			ViewUtil.resizeView(view , R.id.hide_layout1);
			viewHolder.hideImageview = (ImageView)ViewUtil.resizeView(view ,R.id.hide_imageview);
			viewHolder.hideLabel = (CustomTextView)ViewUtil.resizeView(view ,R.id.hide_label);


			viewHolder.lineImageview = (ImageView)ViewUtil.resizeView(view ,R.id.line_imageview);

			// Storing the holder as the tag lets recycled rows skip the lookups above.
			view.setTag(viewHolder);		
		}else {			
			viewHolder = (AChatMenuListAdapter.ViewHolder)view.getTag();
		}
		
		final AChatMenuModel menuModel = list.get(position);
		// A recycled row still shows whatever sections its previous item used, so every section is
		// hidden first and the branch below reveals only those for this item; hideLayout stays
		// hidden in every branch.
		viewHolder.nicknameLayout.setVisibility(View.GONE);
		viewHolder.messageLayout.setVisibility(View.GONE);
		viewHolder.userLayout.setVisibility(View.GONE);
		viewHolder.titleLayout.setVisibility(View.GONE);
		viewHolder.lineImageview.setVisibility(View.GONE);
		viewHolder.hideLayout.setVisibility(View.GONE);


		// Types 1 and 2 show a divider plus a single text taken from getNickname; type 4 shows a
		// title without the divider; any other value, e.g. 3 or 0, falls through to the user row.
		if(menuModel.getMenuType() == 1) {
			viewHolder.lineImageview.setVisibility(View.VISIBLE);
			viewHolder.nicknameLayout.setVisibility(View.VISIBLE);
			viewHolder.nicknameLabel.setText(menuModel.getNickname());
		}else if (menuModel.getMenuType() == 2){
			viewHolder.lineImageview.setVisibility(View.VISIBLE);
			viewHolder.messageLayout.setVisibility(View.VISIBLE);
			viewHolder.messageLabel.setText(menuModel.getNickname());
		}else if (menuModel.getMenuType() == 4){
  				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.titleLabel.setText(menuModel.getNickname());

		}else {
			viewHolder.userLayout.setVisibility(View.VISIBLE);
			// The thumbnail address is the profile URL with ".thumb" appended, e.g. ".../a.jpg"
			// becomes ".../a.jpg.thumb".
			ImageUtil.displayImageLoad(menuModel.getProfileUrl() + ".thumb", viewHolder.profileImageView);
			viewHolder.userNicknameLabel.setText(menuModel.getNickname());
			// The listener is replaced on every bind so a recycled row opens the profile of its
			// current item, not an earlier one.
			viewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a member level of exactly 1 opens the profile screen; any other level
					// makes the tap do nothing.
					if (SessionManager.getInstance().getMemberLevel() == 1) {
						Intent intent = new Intent(mContext, ProfileExploreActivity.class);
						intent.putExtra("viewType", 2);
						intent.putExtra("targetId", menuModel.getXid());
						intent.putExtra("topId", messageId);
						intent.putExtra("messageOwnder", isSender);
						intent.putExtra("type", type);
						mActivity.startActivity(intent);
					}
				}
			});
		}

		return view;
	}
}
