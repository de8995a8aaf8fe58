/*
 * Loads the inbox as a paged list from GetInboxFromMessageListApi, sending the session token, user
 * id and password, and shows it through a MessageAdapter over mMessageModels. Pages load when the
 * view is first built, on pull-to-refresh, and when scrolling halts at the last row, one request
 * at a time under isNextDataLoading. Every page of three or more messages gets an ad entry after
 * its third message, and an empty first page is replaced by a single type 64 row.
 * requestBannerList stores banners in mBannerModels and then chains a message request.
 */
package com.jalribex.achat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.adapter.MessageAdapter;
import com.jalribex.achat.api.GetBannerListApi;
import com.jalribex.achat.api.GetInboxFromMessageListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.BannerModel;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class InboxFromFragment extends BaseFragment {

	/**
	 * Set by requestBannerList on success; stays null until then.
	 */
	private ArrayList<BannerModel> mBannerModels;
	private ArrayList<MessageModel> mMessageModels;

	private MessageAdapter mListAdapter;

	private SwipeListView mSwipeListView;

	private View mFooterView;

	/**
	 * isMaxPage ends scroll paging after a page shorter than ten rows. isNextDataLoading spans
	 * onStart to onFinish of the current request. mListPageCount is the 1-based page last
	 * requested.
	 */
	private boolean isMaxPage = false;
	private boolean isNextDataLoading = false;
	private int mListPageCount = 1;
	private boolean lastItemVisibleFlag = false;
	private boolean isScrollBottom = false;

	public static InboxFromFragment newInstance(int position) {
		InboxFromFragment fragment = new InboxFromFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("num", position);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The adapter holds this same list, so changing it and then calling notifyDataSetChanged
		// updates the rows on screen.
		mMessageModels = new ArrayList<MessageModel>();
		mListAdapter = new MessageAdapter(getActivity(), mMessageModels,
				1);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs once per fragment creation, before any view is built.
		ViewUtil.setRate(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_basic, container, false);

		mSwipeListView = (SwipeListView) v.findViewById(R.id.mainMassageListView);
		mSwipeListView.setAdapter(mListAdapter);
		mSwipeListView.setPullLoadEnable(true);
		mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {

				// Resetting to page 1 makes the coming result clear the old rows; the zero-delay
				// post runs the request after this callback returns.
				mListPageCount = 1;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						requestFromMessageList(mListPageCount, true);

					}
				}, 0);
			}

			// Left empty because the scroll listener handles loading more.
			public void onLoadMore() {
			}
		});

		mFooterView = View.inflate(getActivity(), R.layout.view_list_footer,
				null);
		// The footer's progress bar is shown or hidden after each result, depending on whether
		// more pages may follow.
		mSwipeListView.addFooterView(mFooterView);
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when the list is idle at its last row, paging has not
				// ended and nothing is loading; the page is incremented first.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemVisibleFlag
						&& !isScrollBottom
						&& !isMaxPage
						&& !isNextDataLoading) {

					mListPageCount++;
					requestFromMessageList(mListPageCount, true);

				}
			}
		});

		// The initial page-1 load is a non-refresh request, which matters to the stopRefresh check
		// in onFinish.
		requestFromMessageList(mListPageCount, false);
		return v;
	}

	/**
	 * Returns without a request while one is already running. The captured page and refresh flag
	 * keep each response tied to the call that made it.
	 */
	private void requestFromMessageList(final int listPageCount,
			final boolean isRefresh) {

		if (isNextDataLoading) {
			return;
		}

		GetInboxFromMessageListApi api = new GetInboxFromMessageListApi(getActivity());
		api.addHeader(
				"accessToken",
				SessionManager.getInstance().getMemberToken());
		api.addParam(
				"userId",
				SessionManager.getInstance().getUserId());
		api.addParam(
				"passwd",
				SessionManager.getInstance().getUserPw());
		api.addParam("page", listPageCount + "");
		api.request(new Request.RequestHandler() {

			@Override
			public void onStart() {
				if (!isRefresh
						&& listPageCount == 1
						&& Constants.FRAGMENT_POSITION == 0) {
				}
				isNextDataLoading = true;

			}

			@SuppressWarnings("unchecked")
			public void onResult(Object response, Exception error) {

				if (error == null) {
					try {

						if (listPageCount == 1) {
							mMessageModels.clear();
						}
						ArrayList<MessageModel> ads = (ArrayList<MessageModel>) response;
						// With three messages the loop runs i = 0..3 and yields m0, m1, m2, ad;
						// with fewer than three, no ad is added.
						if(ads.size() >= 3){
							MessageModel model = new MessageModel();
							model.setType(256);
							model.setMessageKey("ad");

							// insert the ad entry after the first three messages
							ArrayList<MessageModel> msList = new ArrayList<MessageModel>();
							for(int i=0; i<=ads.size(); i++){
								if(i<3){
									msList.add(ads.get(i));
								}else if(i==3){
									msList.add(model);	
								}else{
									msList.add(ads.get(i-1));
								}
							}


							ads.clear(); 
							ads.addAll(msList);
						}
						mMessageModels.addAll(ads);						
						
						// The ad counts toward the ten, so nine messages plus the ad keep paging
						// on.
						if (ads.size() >= 10) {
							isMaxPage = false;

							mFooterView.setVisibility(View.VISIBLE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						} else {
							isMaxPage = true;

							mFooterView.setVisibility(View.GONE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
						}
						
						// Runs after the short-page check, so an empty first page hides the footer
						// and ends paging before the type 64 row is added in its place.
						if (listPageCount == 1 && mMessageModels.size() == 0) {
							
							MessageModel msg = new MessageModel();
							msg.setType(64);
							
							mMessageModels.add(msg);
						}
					} catch (Exception e) {
                    }
				} else {
					if (response != null) {
						// Dialogs are shown only while the activity is attached and not finishing.
						// Code 113 only shows a message; 102 turns off auto-login, blanks the
						// password and restarts at SplashActivity.
						if (getActivity() != null
								&& !getActivity().isFinishing()) {
							DefaultDialog dialog = new DefaultDialog(
									getActivity());
							switch ((int) response) {
								case 113:
									dialog.setMessage(getResources().getString(
											R.string.alert_message_0009));
									dialog.show();
									break;
								case 102:
									dialog.setMessage(getResources().getString(
											R.string.alert_message_0039));
									dialog.setOnClickListener(new DefaultDialog.ClickListener() {

										@Override
										public void onClick() {
											SessionManager.getInstance()
													.setAutoLogin(false);
											SessionManager.getInstance()
													.setUserPw("");

											Constants.IS_APPLICATION_END = true;
											startActivity(new Intent(
													getActivity(),
													SplashActivity.class));
											getActivity().finish();

										}
									});
									dialog.show();
									break;
								default:
									break;
							}

						}
					} else {
						// A timeout is detected from the exception message text; the retry button
						// reloads the current page as a non-refresh request.
						if (error.getMessage().equals(
								"java.net.SocketTimeoutException")) {
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								DefaultDialog dialog = new DefaultDialog(
										getActivity());
								dialog.setMessage(getResources().getString(
										R.string.alert_message_0008));
								dialog.setOnClickListener(new DefaultDialog.ClickListener() {

									@Override
									public void onClick() {
										requestFromMessageList(mListPageCount,
												false);

									}
								});
								dialog.show();
							}
						}
					}
				}
			}

			@Override
			public void onFinish() {

				// Stops the refresh indicator except for a non-refresh page-1 load made while
				// FRAGMENT_POSITION is 0.
				if ((isRefresh
						|| listPageCount != 1
						|| Constants.FRAGMENT_POSITION != 0)
						&& mSwipeListView != null)
					mSwipeListView.stopRefresh();

				// Only a hint to the JVM to collect garbage after each request.
				System.gc();

				// Released in onFinish so both success and failure free the guard before the
				// adapter redraws.
				isNextDataLoading = false;

				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Fetches banners with the same credentials; the result is kept only when there is no error.
	 */
	private void requestBannerList() {

		GetBannerListApi api = new GetBannerListApi(getActivity());
		api.addHeader(
				"accessToken",
				SessionManager.getInstance().getMemberToken());
		api.addParam(
				"userId",
				SessionManager.getInstance().getUserId());
		api.addParam(
				"passwd",
				SessionManager.getInstance().getUserPw());
		api.request(new Request.RequestHandler() {

			public void onStart() {
			}

			@SuppressWarnings("unchecked")
			public void onResult(Object response, Exception error) {

				if (error == null) {
					mBannerModels = (ArrayList<BannerModel>) response;
				}
			}

			@Override
			public void onFinish() {

				// Runs whether or not banners arrived, so the message list always loads after this
				// call.
				requestFromMessageList(mListPageCount, false);
			}
		});
	}

	/**
	 * Delegates to the host only when it is an ActionBarActivity.
	 */
	public void showLoadingDialog(boolean show) {
		if (getActivity() instanceof ActionBarActivity) {
			((ActionBarActivity) getActivity()).showLoadingDialog(show);
		}
	}

	/**
	 * Reloads from page 1 and jumps to the top once the list view exists; an in-flight request
	 * makes the loading guard skip this one.
	 */
	public void onReflash() {
		mListPageCount = 1;
		
		if(mSwipeListView != null){
			requestFromMessageList(mListPageCount, true);
			mSwipeListView.setSelection(0);
		
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
