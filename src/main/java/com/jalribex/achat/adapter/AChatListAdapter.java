/*
 * Feeds a ListView of chat rooms, mixing in native ad rows. getView reuses row views through a
 * ViewHolder kept in each row's tag and fills a row in one of two ways: a model of type 256 shows
 * the ad container and starts an AdMob load, and any other model shows a chat summary. Tapping a
 * summary opens the detail screen, and a long press opens a five-item menu. Each menu choice sends
 * a server request built from SessionManager credentials. On success it edits the shared list in
 * place, and most then call notifyDataSetChanged so the rows are rebound.
 */
package com.jalribex.achat.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.achat.AChatDetailActivity;
import com.jalribex.achat.ad.AdmobAdNative;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetAChatDeleteApi;
import com.jalribex.achat.api.SetAChatListDeleteApi;
import com.jalribex.achat.api.SetAchatAlramPushApi;
import com.jalribex.achat.api.SetAchatLikeApi;
import com.jalribex.achat.api.SetAchatNameApi;
import com.jalribex.achat.api.SetAchatReleaseLikeApi;
import com.jalribex.achat.dialog.AChatListDialog;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.util.DateUtil;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalribex.achat.view.CustomTextView;
import com.facebook.ads.NativeAd;

import java.util.List;

/**
 * Holds the caller's list rather than a copy, so every remove and add done in the request
 * callbacks changes the caller's data as well.
 */
public class AChatListAdapter extends BaseAdapter {

	/**
	 * Read by getCount, getItem and getView, and changed by the request callbacks. It must not be
	 * null, since getCount calls size on it directly.
	 */
	private List<AChatModel> list = null;
	private LayoutInflater inflater = null;
	/**
	 * Set again on every getView call, either to a new holder or to the one in the recycled row's
	 * tag. It only has meaning for the row being bound at that moment.
	 */
	private ViewHolder viewHolder = null;
	
	private Context mContext = null;
	private Activity mActivity = null;
	
	private int adLoadCount = 0;
	private NativeAd nativeAd;
	
	/**
	 * The same Activity is stored twice: mContext builds dialogs, toasts and API objects, and
	 * mActivity is needed for startActivityForResult and overridePendingTransition.
	 */
	public AChatListAdapter(Activity context, List<AChatModel> list) {
		mContext = context;
		mActivity = context;
		
		inflater = LayoutInflater.from(context);
		
		this.list = list;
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
		// Uses the position as the id, so ids are not stable once rows are removed or moved by the
		// request callbacks.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated only when the list has no view to recycle. Each widget is looked
		// up once and stored in the holder, which is then saved as the view's tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_row_achat, parent, false);

			// ViewUtil.resizeView returns the view for the given id, and the result is cast to the
			// widget type. aChatContentLayout, aChatContentLayout1 and unReadLabelImageView are
			// passed through it only for what the call does to them, since their results are
			// dropped.
			viewHolder.messageInfoLayout = (LinearLayout) ViewUtil.resizeView(convertView, R.id.messageInfoLayout);
			viewHolder.genderImageView = (CircleImageView) ViewUtil.resizeView(convertView, R.id.genderImageView);
			viewHolder.newImageView = (ImageView) ViewUtil.resizeView(convertView, R.id.newImageView);

			ViewUtil.resizeView(convertView, R.id.aChatContentLayout);
			viewHolder.titleTextLabel = (CustomTextView) ViewUtil.resizeView(convertView, R.id.titleTextLabel);
			viewHolder.contentTextLabel = (CustomTextView) ViewUtil.resizeView(convertView, R.id.contentTextLabel);
			
			ViewUtil.resizeView(convertView, R.id.aChatContentLayout1);
			viewHolder.groupCountLayout = (LinearLayout) ViewUtil.resizeView(convertView, R.id.groupCountLayout);
			viewHolder.groupCountLabel = (CustomTextView) ViewUtil.resizeView(convertView, R.id.groupCountLabel);
			viewHolder.icoGroupnum = (ImageView) ViewUtil.resizeView(convertView, R.id.ico_groupnum);
			viewHolder.icoGroupnum.setImageResource(R.drawable.ico_groupnum);
			
			viewHolder.reportCountLayout = (LinearLayout) ViewUtil.resizeView(convertView, R.id.reportCountLayout);
			viewHolder.icoAccusationOn = (ImageView) ViewUtil.resizeView(convertView, R.id.ico_accusation_on);
			viewHolder.icoAccusationOn.setImageResource(R.drawable.ico_accusation_on);
			
			viewHolder.lastTimeLabel = (CustomTextView) ViewUtil.resizeView(convertView, R.id.lastTimeLabel);
			
			// This one is looked up with plain findViewById, unlike its siblings, so it does not
			// go through resizeView.
			viewHolder.unReadLabelLayout = (FrameLayout) convertView.findViewById(R.id.unReadLabelLayout);
			viewHolder.unReadLabel = (CustomTextView) ViewUtil.resizeView(convertView, R.id.unReadLabel);
			ViewUtil.resizeView(convertView, R.id.unReadLabelImageView);
			
			// The tag is what lets the else branch below get the holder back from a recycled row
			// without looking views up again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The ad container is not kept in the holder, so it is looked up again on every bind,
		// whether the row is new or recycled.
		final LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.ad_container);

		final AChatModel model = list.get(position);
		
		// 256: 광고 항목
		if(model.getType() == 256){
			
			adLoadCount = 0;
			
			// A recycled view may have been either kind of row before, so both branches set the
			// visibility of the summary layout and the ad container explicitly.
			viewHolder.messageInfoLayout.setVisibility(View.GONE);
			linearLayout.setVisibility(View.VISIBLE);
			
			loadAds(linearLayout);
		} else {
		
			viewHolder.messageInfoLayout.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.GONE);
			
			// getGroupName must not return null here, because equals is called on its result. An
			// empty name hides the title label entirely.
			if (!model.getGroupName().equals("")) {
				viewHolder.titleTextLabel.setText(model.getGroupName());
				viewHolder.titleTextLabel.setVisibility(View.VISIBLE);
			} else {
				viewHolder.titleTextLabel.setVisibility(View.GONE);
			}
			
			// 관심친구 여부 설정
			if(model.getIsFriend() == 1){
				viewHolder.newImageView.setVisibility(View.VISIBLE);
				viewHolder.newImageView.setImageResource(R.drawable.ico_friend);
			} else {
				viewHolder.newImageView.setVisibility(View.GONE);
				
			}
			
			// Liked rooms get a different background selector, and requestAChatLike moves them to
			// the top of the list.
			if(model.getIsLike() == 1){
				viewHolder.messageInfoLayout.setBackgroundResource(R.drawable.selector_chat_fix_list);
			} else {
				viewHolder.messageInfoLayout.setBackgroundResource(R.drawable.selector_chat_list);
			}
			
			// Types 1 and 3 get a two-line preview and the profile thumbnail, and the group count
			// is hidden. Every other type gets a one-line preview, the fixed group icon and the
			// reply user count.
			if (model.getType() == 1 || model.getType() == 3) {
				viewHolder.contentTextLabel.setMaxLines(2);
				
				if (!TextUtils.isEmpty(model.getProfileUrl())) {
					// The thumbnail URL is the profile URL with ".thumb" appended. If the URL is
					// empty, the image view is not touched, so a recycled row keeps whatever image
					// it had before.
					ImageUtil.displayImageLoad(model.getProfileUrl() + ".thumb", viewHolder.genderImageView);
				}
				
				viewHolder.groupCountLayout.setVisibility(View.GONE);
			} else{
				viewHolder.contentTextLabel.setMaxLines(1);
				
				viewHolder.genderImageView.setImageResource(R.drawable.ico_groupachat);
				
				viewHolder.groupCountLayout.setVisibility(View.VISIBLE);
				viewHolder.groupCountLabel.setText(model.getReplyUserCnt() + "");
			}
			
			viewHolder.contentTextLabel.setText(model.getLastCont());
			
			// A count of zero or less hides the badge. Larger counts are capped for display: 42
			// shows as "42", 999 as "999", and 1500 as "999+".
			if (model.getUnReadCnt() > 0) {
				viewHolder.unReadLabelLayout.setVisibility(View.VISIBLE);
				
				if (model.getUnReadCnt() > 999) {
					viewHolder.unReadLabel.setText("999+");
				} else {
					viewHolder.unReadLabel.setText(model.getUnReadCnt() + "");
				}
			} else {
				viewHolder.unReadLabelLayout.setVisibility(View.GONE);
			}
			// The time label is formatted by DateUtil from the model's update date, using the
			// context.
			viewHolder.lastTimeLabel.setText(DateUtil.calculateAchatListTime(mContext, model.getUpdateDate()));
			
			// The listeners are set again on every bind, so a recycled row always acts on the
			// model and position of its current bind. These are final locals captured by the
			// anonymous classes.
			viewHolder.messageInfoLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AChatDetailActivity.class);
					intent.putExtra("messageId", model.getMessageId());
					intent.putExtra("messageType", model.getType());
					intent.putExtra("groupId", model.getGroupId());
					// The hosting activity gets the result of the detail screen under request code
					// 3. The slide transition has to be set right after the activity starts to
					// take effect.
					mActivity.startActivityForResult(intent, 3);
					mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
	
			// Returning true at the end consumes the long press, so the click listener does not
			// also fire.
			viewHolder.messageInfoLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The array order must match the switch cases below: 0 like or unlike, 1
					// rename, 2 push toggle, 3 list delete, 4 delete with confirmation. Items 0
					// and 2 change their label depending on the model's current isLike and isPush.
					CharSequence[] reportCommand = new CharSequence[5];
					reportCommand[0] = model.getIsLike() == 1 ? mContext.getResources().getString(R.string.achat_str_0017) : mContext.getResources().getString(R.string.achat_str_0012); 
					reportCommand[1] = mContext.getResources().getString(R.string.achat_str_0013); 
					reportCommand[2] = model.getIsPush() == 1 ? mContext.getResources().getString(R.string.achat_str_0014) : mContext.getResources().getString(R.string.achat_str_0015);
					
					reportCommand[3] = mContext.getResources().getString(R.string.achat_str_0035); 
					reportCommand[4] = mContext.getResources().getString(R.string.achat_str_0016);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.achat_str_0011);
					builder.setItems(reportCommand, new DialogInterface.OnClickListener() {
		
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									if(model.getIsLike() == 0) {
										// The flag is read when the item is chosen, so an isLike
										// of 0 sends a like request and any other value sends a
										// release.
										requestAChatLike(model, position);
									} else {
										requestAChatLeleaseLike(model, position);
									}
									break;
								case 1:
									// Builds a second dialog from dialog_achat_title. Only the
									// positive button sends the rename, with whatever text is in
									// name_edit, which may be empty.
									LayoutInflater li = LayoutInflater.from(mContext);
									View promptsView = li.inflate(R.layout.dialog_achat_title, null);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
									builder.setView(promptsView);
									
									final EditText mNameEdit = (EditText) promptsView.findViewById(R.id.name_edit);
									
									builder.setCancelable(false).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialogq, int which) {
											requestAChatName(model, position, mNameEdit.getText().toString());
										 }
									})
									.setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									
									AlertDialog alertDialog = builder.create();
									alertDialog.show();
									break;
								case 2:
									requestAChatAlram(model, position);
									break;
								case 3:
									requestAChatListDelete(model, position);
									break;
								case 4:
									// Types 3 and others get different confirmation messages. The
									// negative button does nothing beyond closing the dialog.
									new AlertDialog.Builder(mContext)
									.setTitle(R.string.achat_str_0016)
									.setMessage(model.getType() == 3 ? R.string.alert_message_0005 : R.string.alert_message_0063)
									.setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
										 public void onClick(DialogInterface dialog, int whichButton) {
											requestAChatDelete(model, position);
										 }
									})
									.setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
		
										}
									}).show();
									break;
							}
							// Closes the menu after any choice, including those that have just
							// opened a follow-up dialog.
							dialog.dismiss();
						}
					});
					builder.show();
					
					return true;
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * Caches the widgets of one row so that rebinding a recycled view needs no further lookups.
	 */
	private class ViewHolder {
		public LinearLayout messageInfoLayout = null;
		
		public LinearLayout adContainerLayout = null;
		
		public LinearLayout groupCountLayout = null;
		public LinearLayout reportCountLayout = null;
		
		public CircleImageView genderImageView = null;
		
		public ImageView newImageView = null;
		
		public CustomTextView titleTextLabel = null;
		public CustomTextView contentTextLabel = null;
		
		public CustomTextView groupCountLabel = null;
		public ImageView icoGroupnum = null;
		public ImageView icoAccusationOn = null;
		
		public CustomTextView lastTimeLabel = null;
		public CustomTextView unReadLabel = null;
		public FrameLayout unReadLabelLayout = null;
	}
	
	// Google
	private void loadAds(final LinearLayout linearLayout){
		// Starts the load before logging, so the log line appears even when the load goes on to
		// fail.
		onAdLoaderAdmob(linearLayout);
		Log.i("구글 광고 >>", "List");
	}
	
	private void onAdLoaderAdmob(final LinearLayout linearLayout){
		
		// Each call creates a new loader that fills the given container. The last argument is a
		// flag passed through to AdmobAdNative.
		AdmobAdNative admobAdNative = new AdmobAdNative(mContext, linearLayout, "YOUR_ADMOB_AD_UNIT_ID", true);
		admobAdNative.setAdmobAdListener(new AdmobAdNative.AdmobAdListener() {
			@Override
			public void onAdLoaded() {
				Log.i("구글 광고", "로딩");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// 실패하면 조건에 따라 다시 로딩한다.
				boolean adChange = Util.setAdsChangeType();
				if (adChange) {
					loadAds(linearLayout);
				}
				Log.i("구글 광고", "실패");
			}
			
			@Override
			public void onAdOpened() {
				Log.i("구글 광고", "오픈");
			}
			
			@Override
			public void onAdClicked() {
				Log.i("구글 광고", "클릭");
			}
		});
		// The listener is attached before adLoad, so no callback from this load is missed.
		admobAdNative.adLoad();
		
	}

	/**
	 * Sends the member token as a header and the user id, password, top id and group id as
	 * parameters. The empty onStart and onFinish overrides only call super.
	 */
	private void requestAChatListDelete(final AChatModel model, final int position){
		SetAChatListDeleteApi setAChatListDeleteApi = new SetAChatListDeleteApi(mContext);
		setAChatListDeleteApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		setAChatListDeleteApi.addParam("userId", SessionManager.getInstance().getUserId());
		setAChatListDeleteApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		setAChatListDeleteApi.addParam("topId", model.getMessageId() + "");
		setAChatListDeleteApi.addParam("groupId", model.getGroupId() + "");
		
		setAChatListDeleteApi.request(new Request.RequestHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onResult(Object result, Exception exception) {
				// On success, the row at the position captured at long-press time is removed and
				// the list is rebound. On an exception, the list is left unchanged.
				if (exception == null) {
					list.remove(position);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Sends the same parameters as requestAChatListDelete to a different endpoint, and is reached
	 * only after the confirmation dialog in case 4.
	 */
	private void requestAChatDelete(final AChatModel model, final int position){
		SetAChatDeleteApi setAChatDeleteApi = new SetAChatDeleteApi(mContext);
		setAChatDeleteApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		setAChatDeleteApi.addParam("userId", SessionManager.getInstance().getUserId());
		setAChatDeleteApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		setAChatDeleteApi.addParam("topId", model.getMessageId() + "");
		setAChatDeleteApi.addParam("groupId", model.getGroupId() + "");
		
		setAChatDeleteApi.request(new Request.RequestHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
			}
			
			@Override
			public void onResult(Object result, Exception exception) {
				if (exception == null) {
					list.remove(position);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Identifies the room by group id alone, with no message id.
	 */
	private void requestAChatLike(final AChatModel model, final int position){
		SetAchatLikeApi setAchatLikeApi = new SetAchatLikeApi(mContext);
		setAchatLikeApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		setAchatLikeApi.addParam("userId", SessionManager.getInstance().getUserId());
		setAchatLikeApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		setAchatLikeApi.addParam("groupId", model.getGroupId() + "");
		setAchatLikeApi.request(new Request.RequestHandler() {
			@Override
			public void onResult(Object result, Exception exception) {
				if (exception == null) {
					// Moves a newly liked room to the top. For example, a room at position 4 is
					// removed and reinserted at index 0, and every row that was above it shifts
					// down by one.
					list.remove(position);
					model.setIsLike(1);
					list.add(0, model);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Unlike requestAChatLike, this one reinserts the model at its old position, so unliking
	 * changes only the flag and the background, not the order.
	 */
	private void requestAChatLeleaseLike(final AChatModel model, final int position){
		SetAchatReleaseLikeApi setAchatReleaseLikeApi = new SetAchatReleaseLikeApi(mContext);
		setAchatReleaseLikeApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		setAchatReleaseLikeApi.addParam("userId", SessionManager.getInstance().getUserId());
		setAchatReleaseLikeApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		setAchatReleaseLikeApi.addParam("groupId", model.getGroupId() + "");
		setAchatReleaseLikeApi.request(new Request.RequestHandler() {
			@Override
			public void onResult(Object result, Exception exception) {
				if (exception == null) {
					// The remove and add at the same index replace the entry with the same object,
					// now carrying isLike 0.
					list.remove(position);
					model.setIsLike(0);
					list.add(position, model);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Sends the opposite of the current push flag: an isPush of 0 sends "1", and anything else
	 * sends "0".
	 */
	private void requestAChatAlram(final AChatModel model, final int position){
		SetAchatAlramPushApi setAchatAlramPushApi = new SetAchatAlramPushApi(mContext);
		setAchatAlramPushApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		setAchatAlramPushApi.addParam("userId", SessionManager.getInstance().getUserId());
		setAchatAlramPushApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		setAchatAlramPushApi.addParam("groupId", model.getGroupId() + "");
		setAchatAlramPushApi.addParam("isPush",  model.getIsPush() == 0 ? "1" : "0");
		setAchatAlramPushApi.request(new Request.RequestHandler() {
			@Override
			public void onResult(Object result, Exception exception) {
				if (exception == null) {
					list.remove(position);
					// Flips the flag locally to match what was sent, then picks the toast from the
					// new value. The callback does not call notifyDataSetChanged, so the row is
					// not redrawn here.
					model.setIsPush(model.getIsPush() == 0 ? 1 : 0);
					list.add(position, model);
					if(model.getIsPush() == 0){
						Toast.makeText(mContext, mContext.getResources().getString(R.string.alert_message_0013), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.alert_message_0014), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	/**
	 * The name is passed as typed in the rename dialog. After success, the model is updated and
	 * the row is rebound with the new title.
	 */
	private void requestAChatName(final AChatModel model, final int position, final String name){
		SetAchatNameApi setAchatNameApi = new SetAchatNameApi(mContext);
		setAchatNameApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		setAchatNameApi.addParam("userId", SessionManager.getInstance().getUserId());
		setAchatNameApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		setAchatNameApi.addParam("groupId", model.getGroupId() + "");
		setAchatNameApi.addParam("name",  name);
		setAchatNameApi.request(new Request.RequestHandler() {
			@Override
			public void onResult(Object result, Exception exception) {
				if (exception == null) {
					// Removes and reinserts the same model at the same index, so only its group
					// name changes and the order stays the same.
					list.remove(position);
					model.setGroupName(name);
					list.add(position, model);
					notifyDataSetChanged();
				}
			}
		});
	}
	
	public void setIsMessageListDialog(boolean isMessageListDialog, AChatListDialog aChatListDialog) {
	}
}
