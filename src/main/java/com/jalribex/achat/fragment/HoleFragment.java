/*
 * Shows a paged list of messages from GetHoleMessageListApi in a SwipeListView. Page 1 is
 * requested when the view is created. Pull-to-refresh and onReflash reload page 1, and stopping a
 * scroll with the last row visible asks for the next page. Each request sends the session token,
 * language and stored credentials; its handler fills mMessageModels, which the adapter shares, and
 * notifies the adapter in onFinish. isNextDataLoading keeps requests one at a time, and isMaxPage
 * stops paging once a page comes back short.
 */
package com.jalribex.achat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.adapter.MessageAdapter;
import com.jalribex.achat.api.GetHoleMessageListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class HoleFragment extends BaseFragment {

	/**
	 * Backing list shared with mListAdapter; the request handler clears and fills it, and rows
	 * change only after notifyDataSetChanged.
	 */
	private ArrayList<MessageModel> mMessageModels;

	private MessageAdapter mListAdapter;

	private SwipeListView mSwipeListView;

	private LinearLayout mEmptyLayout;

	private TextView mEmptyLabel;

	private View mFooterView;

	/**
	 * isMaxPage turns true when a page yields fewer than 10 entries and then blocks scroll paging;
	 * isNextDataLoading spans a request's onStart to onFinish; mListPageCount is the last page
	 * asked for, starting at 1.
	 */
	private boolean isMaxPage = false;
	private boolean isNextDataLoading = false;
	private int mListPageCount = 1;

	private boolean lastItemVisibleFlag = false;
	private boolean isScrollBottom = false;

	public static HoleFragment newInstance(int position) {
		HoleFragment fragment = new HoleFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("num", position);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Built in onAttach so the list and adapter exist before onCreateView binds the adapter.
		mMessageModels = new ArrayList<MessageModel>();
		mListAdapter = new MessageAdapter(getActivity(), mMessageModels,
				3);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_hole, container, false);

		mSwipeListView = (SwipeListView) v.findViewById(R.id.mainMassageListView);
		mSwipeListView.setAdapter(mListAdapter);
		mSwipeListView.setPullLoadEnable(true);
		mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {

			public void onRefresh() {

				// Page 1 makes onResult clear the list first, so a refresh replaces rather than
				// appends.
				mListPageCount = 1;
				// A zero delay queues the request on the main looper, so it runs after this
				// listener call returns.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						requestHoleMessageList(mListPageCount, true);
					}
				}, 0);
			}

			public void onLoadMore() {
			}
		});

		mEmptyLayout = (LinearLayout) v.findViewById(R.id.emptyElement);
		mEmptyLabel = (TextView) v.findViewById(R.id.text_label);

		// onResult shows this footer's progress bar while more pages may exist and hides it once
		// isMaxPage is set.
		mFooterView = View.inflate(getActivity(), R.layout.view_list_footer,
				null);
		mSwipeListView.addFooterView(mFooterView);
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last adapter row, footer included, is on screen: first 5 plus 6
				// visible equals total 11. A zero total never counts.
				lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Paging fires only once scrolling comes to rest with the last row visible and no
				// request in flight.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& lastItemVisibleFlag
						&& !isScrollBottom
						&& !isMaxPage
						&& !isNextDataLoading) {

					mListPageCount++;
					requestHoleMessageList(mListPageCount, true);
				}
			}
		});

		// Initial page-1 load with isRefresh false, which onFinish checks before stopRefresh.
		requestHoleMessageList(mListPageCount, false);

		return v;
	}

	private void requestHoleMessageList(final int listPageCount,
			final boolean isRefresh) {

		// Drops the call while another request is in flight; onStart sets the flag and onFinish
		// clears it.
		if (isNextDataLoading) {
			return;
		}

		GetHoleMessageListApi api = new GetHoleMessageListApi(getActivity());
		api.addHeader(
				"accessToken",
				SessionManager.getInstance().getMemberToken());
		api.addHeader(
				"lang",
				JalriBexApp.getLangCode());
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
						&& Constants.FRAGMENT_POSITION == 4) {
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

						ArrayList<MessageModel> ms = (ArrayList<MessageModel>) response;
						// The first element's isUse picks the mode: 0 shows the empty layout with
						// its alertMsg rendered as HTML and adds nothing to the list.
						if(ms.get(0).getIsUse() == 0){
							mSwipeListView.setEmptyView(mEmptyLayout);
							mEmptyLabel.setText(Html.fromHtml(ms.get(0).getAlertMsg()));

						}else{
							if(ms.size() >= 3){
								MessageModel model = new MessageModel();
								model.setType(256);
								model.setMessageKey("ad");

								// insert the ad entry after the first three messages
								ArrayList<MessageModel> msList = new ArrayList<MessageModel>();
								// Runs size+1 times to fit the extra entry: with 5 messages it
								// adds m0, m1, m2, the ad entry, m3, m4, giving 6.
								for(int i=0; i<=ms.size(); i++){
									if(i<3){
										msList.add(ms.get(i));
									}else if(i==3){
										msList.add(model);	
									}else{
										msList.add(ms.get(i-1));
									}
								}


								// Refills ms in place, so the size test below counts the inserted
								// entry.
								ms.clear(); 
								ms.addAll(msList);
							}
							mMessageModels.addAll(ms);

						}
						// 10 or more entries, counted after insertion, means more may follow: 9
						// messages plus the ad entry give 10 and keep paging on.
						if (ms.size() >= 10) {
							isMaxPage = false;

							mFooterView.setVisibility(View.VISIBLE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						} else {
							isMaxPage = true;

							mFooterView.setVisibility(View.GONE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
						}						
					} catch (Exception e) {
                    }
				} else {
					// The fragment may be detached when the response arrives, and dialogs need an
					// activity.
					if (getActivity() == null) return;
					if (response != null) {
						DefaultDialog dialog = new DefaultDialog(getActivity());
						// On error a non-null response is an int code; only 113 and 102 show
						// dialogs.
						switch ((int) response) {
							case 113:
								dialog.setMessage(getResources()
										.getString(R.string.alert_message_0009));
								dialog.show();
								break;
							case 102:
								dialog.setMessage(getResources()
										.getString(R.string.alert_message_0039));
								dialog.setOnClickListener(new DefaultDialog.ClickListener() {

									@Override
									public void onClick() {
										// Clearing auto-login and the stored password before
										// restarting at SplashActivity keeps the next start from
										// signing in with the old credentials.
										SessionManager.getInstance()
												.setAutoLogin(false);
										SessionManager.getInstance()
												.setUserPw("");

										Constants.IS_APPLICATION_END = true;
										startActivity(new Intent(getActivity(),
														SplashActivity.class));
										getActivity().finish();
									}
								});
								dialog.show();
								break;
							default:
								break;
						}

					} else {
						
						// A timeout, recognised by the exception's message text, offers a retry;
						// other errors without a code show nothing.
						if (error.getMessage().equals(
								"java.net.SocketTimeoutException")) {
							
							DefaultDialog dialog = new DefaultDialog(getActivity());
							dialog.setMessage(getResources().getString(R.string.alert_message_0008));
							dialog.setOnClickListener(new DefaultDialog.ClickListener() {

								@Override
								public void onClick() {
									// Retries the current page with isRefresh false.
									requestHoleMessageList(mListPageCount, false);		
								}
							});
							dialog.show();

						}
					}
				}
			}

			@Override
			public void onFinish() {

				// stopRefresh runs except for an initial non-refresh page-1 load while
				// Constants.FRAGMENT_POSITION is 4.
				if ((isRefresh
						|| listPageCount != 1
						|| Constants.FRAGMENT_POSITION != 4)
						&& mSwipeListView != null)
					mSwipeListView.stopRefresh();

				isNextDataLoading = false;

				// Runs after success or failure, so the adapter redraws whatever onResult left in
				// the list.
				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Forwards to the host's loading dialog only when the host is an ActionBarActivity.
	 */
	public void showLoadingDialog(boolean show) {
		if (getActivity() instanceof ActionBarActivity) {
			((ActionBarActivity) getActivity()).showLoadingDialog(show);
		}
	}

	/**
	 * Reloads page 1 and jumps to the top; does nothing before onCreateView has set
	 * mSwipeListView.
	 */
	public void onReflash() {
		mListPageCount = 1;

		if(mSwipeListView != null){
			requestHoleMessageList(mListPageCount, true);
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
