/*
 * Shows a paged list of message rows in a pull-to-refresh SwipeListView, fetched from
 * GetInboxFromMessageListApi with the session's token, user id and password. Pages load three
 * ways: once when the view is built, again when a pull-refresh resets the page to 1, and again
 * when scrolling stops at the bottom, which bumps the page counter. Each request sets
 * isNextDataLoading in onStart and clears it in onFinish, so only one request runs at a time.
 * Results are appended to one list shared with the adapter. A page with fewer than 10 rows marks
 * the end and hides the footer.
 */
package com.jalribex.achat.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.adapter.ChannelTestAdapter;
import com.jalribex.achat.api.GetInboxFromMessageListApi;
import com.jalribex.achat.api.GetLiveMessageListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class ChannelFragment extends BaseFragment {

	/**
	 * Footer row added below the list items; it is shown while another page is expected and hidden
	 * once the last page has been reached.
	 */
	private View mFooterView;
	private boolean isMaxPage = false;								// 마지막 페이지 여부 판별
	/**
	 * Set only in a request's onStart and cleared only in its onFinish; scroll paging and the
	 * request methods both check it.
	 */
	private boolean isNextDataLoading = false;						// 다음 데이터 로딩 중 여부 판별
	/**
	 * Page number sent as the "page" parameter; pull-refresh and onReflash reset it to 1, and
	 * reaching the bottom increments it before requesting.
	 */
	private int mListPageCount = 1;									// 페이징 카운트
	private boolean lastItemVisibleFlag = false;					// 스크롤 바닥 체크
	private boolean isScrollBottom = false;							// 채팅방 안에서 스크롤 위치 저장 여부

	private ChannelTestAdapter mListAdapter;						// 리스트 어댑터
	private SwipeListView mSwipeListView;							// 리스트 뷰
    private List<MessageModel> mMessageModel1;
	/**
	 * The one list the adapter was built with; requests clear and append to it in place, and
	 * onFinish calls notifyDataSetChanged.
	 */
	private List<MessageModel> mMessageModel;


	/**
	 * Stores num in the arguments under "num"; nothing in this class reads it back.
	 */
	public static ChannelFragment newInstance(int num) {
		ChannelFragment f = new ChannelFragment();

		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		// The list is created before the adapter so that the adapter and the request callbacks
		// work on the same list object.
		mMessageModel = new ArrayList<MessageModel>();
		mListAdapter = new ChannelTestAdapter(getActivity(), mMessageModel);
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_basic,
				container, false);
		mSwipeListView =  (SwipeListView) rootView.findViewById(R.id.mainMassageListView);
		mSwipeListView.setAdapter(mListAdapter);
		mSwipeListView.setPullLoadEnable(true);
		// A pull-refresh restarts at page 1 and passes isRefresh true, so onFinish stops the
		// refresh indicator. The request is posted to a Handler with zero delay, so it runs after
		// the current listener callback returns.
		mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mListPageCount = 1;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						requestChannelList(mListPageCount, true);
					}
				}, 0);
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The footer is itself a list row, so it counts in totalItemCount, and the bottom check
		// fires when the footer comes into view.
		mFooterView = View.inflate(getActivity(), R.layout.view_list_footer, null);
		mSwipeListView.addFooterView(mFooterView);

		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// This only records whether the last row is visible; the page request waits for the
			// idle state. Example: first 5 + visible 6 == total 11 gives true, while an empty list
			// (total 0) never does.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

				/** 마지막에 도달했을때 */
				lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0);
			}

			/** 스크롤 했을때 */
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested only when scrolling settles at the bottom, no request
				// is running and the last page has not been reached; the counter is bumped before
				// the call, so the new page number is sent.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					/** idle 상태일때 */
					if( lastItemVisibleFlag && // 끝에 도달했는지 여부
						!isScrollBottom &&	   // 채팅방에서 스크롤 위치를 페이지 끝으로 고정할 것인지 여부
						!isMaxPage && 		   // 마지막 페이지 여부 판별
						!isNextDataLoading) {  // 다음 데이터 가져오기 로딩 플래그
						// 다음 페이지 요청
						mListPageCount++;
						requestChannelList(mListPageCount, true);
					}
				}
			}
		});

		// The first load passes isRefresh false, so onFinish leaves the refresh indicator alone
		// when FRAGMENT_POSITION is 4.
		requestChannelList(mListPageCount, false);
		return rootView;
	}

	/**
	 *  채널 목록 가져오기.
	 */
	private void requestChannelList(final int listPageCount, final boolean isRefresh) {
		// Because the flag is set in onStart rather than here, two calls made before the first
		// request starts can both pass this check.
		if(isNextDataLoading) return;								// 로딩 중 플래그 검사


		GetInboxFromMessageListApi api = new GetInboxFromMessageListApi(getActivity());
		// The credentials are read from SessionManager on every call, so a changed token or
		// password takes effect on the next page request.
		api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		api.addParam("userId", SessionManager.getInstance().getUserId());
		api.addParam("passwd", SessionManager.getInstance().getUserPw());
		api.addParam("page", ""+ listPageCount);
		api.request(new Request.RequestHandler() {
			@Override
			public void onStart() {
				/** 리스트 최초 호출일 경우. */
				if(!isRefresh && listPageCount == 1 && Constants.FRAGMENT_POSITION == 4){
				}
				isNextDataLoading = true;
			}

			@Override
			public void onResult(Object object, Exception e) {
				/** 데이터 처리 */
				if (e == null) {
					try {
						// Page 1 replaces the list instead of appending, which makes a refresh
						// show fresh data rather than duplicates.
						if (listPageCount == 1) {
							mMessageModel.clear();
						}
						@SuppressWarnings("unchecked")
						ArrayList<MessageModel> messageModels = (ArrayList<MessageModel>) object;
						// Pages with fewer than 3 rows skip reshaping and are appended as they
						// came.
						if(messageModels.size() >= 3){

							List<MessageModel> messageModel1 = new ArrayList<MessageModel>();
							// On page 1 the loop runs size+1 times to leave room for one extra
							// row. Example: rows A..E (size 5) become A, B, C set to type 257,
							// then a new MessageModel of type 256, then D and E, giving 6 rows.
							for(int i = 0; i <= messageModels.size(); i++){

								if(listPageCount == 1){

									if(i < 3){
										messageModels.get(i).setType(257);
										messageModel1.add(messageModels.get(i));
									} else if(i == 3){
										MessageModel time = new MessageModel();
										time.setType(256);
										messageModel1.add(time);

									} else {
										messageModel1.add(messageModels.get(i-1));
									}
								}else if(i < messageModels.size()){
									// On later pages the guard stops at size, so rows are copied
									// unchanged and no type-256 row is added.
									messageModel1.add(messageModels.get(i));
								}

							}

							// The reshaped rows replace the page's contents in the same list
							// object, so the append and the size check below both see the reshaped
							// page.
							messageModels.clear();
							messageModels.addAll(messageModel1);




						}
						mMessageModel.addAll(messageModels);

                        Log.i("model >>>", String.valueOf(mMessageModel));


                        // The size is taken after the type-256 row is added. Example: a first page
                        // of 9 server rows becomes 10 and still counts as having a next page.
                        if(messageModels.size() >= 10){
							isMaxPage = false;										// 다음 페이지가 있는경우.
							mFooterView.setVisibility(View.VISIBLE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						}
						else{  // 마지막 정상 처리된 데이터의 갯수가 10개보다 적은 경우
							isMaxPage = true;										// 마지막페이지
							mFooterView.setVisibility(View.GONE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
						}
					}
					catch (Exception exception) {
					}
				}
				else if(object != null){ // 에러가 발생한 경우

					// When no exception came with the result, a non-null object is read as an
					// Integer result code; only 102 and 113 show a dialog, and any other code
					// shows nothing.
					if(getActivity() == null)	return;
					if(getActivity().isFinishing())	return;		// 엑티비티가 종료된 경우 체크
					DefaultDialog dialog = null;
					dialog = new DefaultDialog(getActivity());
                    int code = (Integer) object;
					switch (code) {
						// Confirming this dialog turns off auto-login, stores an empty password,
						// sets Constants.IS_APPLICATION_END, opens SplashActivity and finishes the
						// host activity.
						case 102:
                            /** 다른장치 알림 */
                            dialog.setMessage((getResources().getString(R.string.alert_message_0039)));
                            dialog.setOnClickListener(new DefaultDialog.ClickListener() {
                                @Override
                                public void onClick() {
                                    SessionManager.getInstance().setAutoLogin(false);
                                    SessionManager.getInstance().setUserPw("");
                                    Constants.IS_APPLICATION_END = true;
                                    startActivity(new Intent(getActivity(), SplashActivity.class));
                                    getActivity().finish();
                                }
                            });
                            dialog.show();
						break;
					// Code 113 only shows the message; the dialog has no click listener, and the
					// list and session are left unchanged.
					case 113:
                        dialog.setMessage(
                                (getResources().getString(R.string.alert_message_0009)));
                        dialog.show();
						break;
					default:
						break;
					}
				} else {  // 소켓 타임아웃 처리
					// The timeout case is matched by the exception's message text. Confirming the
					// dialog retries the current mListPageCount with isRefresh false. Other
					// exceptions show nothing.
					if (e.getMessage().equals("java.net.SocketTimeoutException")) {
						if(getActivity() == null)	return;
						if(getActivity().isFinishing())	return;
						DefaultDialog dialog = new DefaultDialog(getActivity());
						dialog.setMessage(getResources().getString(R.string.alert_message_0008));
						dialog.setOnClickListener(new DefaultDialog.ClickListener() {
                            @Override
                            public void onClick() {
                                requestChannelList(mListPageCount, false);
                            }
						});
						dialog.show();
					}
				}
			}

			@Override
			public void onFinish() {
				// The refresh indicator is kept only for the first load while FRAGMENT_POSITION is
				// 4; every other case stops it.
				if (!isRefresh && listPageCount == 1 && Constants.FRAGMENT_POSITION == 4) {

				} else if (mSwipeListView != null) {
					mSwipeListView.stopRefresh();
				}

				System.gc();								// 메모리 정리
				// The flag is cleared here for success and failure alike, so paging and refresh
				// can run again. The adapter is notified last, after the list has been changed.
				isNextDataLoading = false;

				mListAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Sends the same credentials and page to GetLiveMessageListApi. It shares the loading flag,
	 * page state, list, footer and end-of-list rule with requestChannelList, so the two cannot run
	 * at the same time.
	 */
	private void requestChannelBestList(final int listPageCount, final boolean isRefresh) {
		if(isNextDataLoading) return;								// 로딩 중 플래그 검사


		GetLiveMessageListApi api = new GetLiveMessageListApi(getActivity());
		api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		api.addParam("userId", SessionManager.getInstance().getUserId());
		api.addParam("passwd", SessionManager.getInstance().getUserPw());
		api.addParam("page", ""+ listPageCount);
		api.request(new Request.RequestHandler() {
			@Override
			public void onStart() {
				/** 리스트 최초 호출일 경우. */
				if(!isRefresh && listPageCount == 1 && Constants.FRAGMENT_POSITION == 4){
				}
				isNextDataLoading = true;
			}

			@Override
			public void onResult(Object object, Exception e) {
				/** 데이터 처리 */
				if (e == null) {
					try {
						if (listPageCount == 1) {
							mMessageModel.clear();
						}
						@SuppressWarnings("unchecked")
						ArrayList<MessageModel> messageModels = (ArrayList<MessageModel>) object;
						if(messageModels.size() >= 3){

							List<MessageModel> messageModel1 = new ArrayList<MessageModel>();
							for(int i = 0; i <= messageModels.size(); i++){

								if(listPageCount == 1){

								}else{
									mMessageModel.add(messageModels.get(i));
								}

							}

							messageModels.clear();
							messageModels.addAll(messageModel1);

						}
						mMessageModel.addAll(messageModels);

						Log.i("model >>>", String.valueOf(mMessageModel));


						if(messageModels.size() >= 10){
							isMaxPage = false;										// 다음 페이지가 있는경우.
							mFooterView.setVisibility(View.VISIBLE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
						}
						else{  // 마지막 정상 처리된 데이터의 갯수가 10개보다 적은 경우
							isMaxPage = true;										// 마지막페이지
							mFooterView.setVisibility(View.GONE);
							mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
						}
					}
					catch (Exception exception) {
					}
				}
				else if(object != null){ // 에러가 발생한 경우

					if(getActivity() == null)	return;
					if(getActivity().isFinishing())	return;		// 엑티비티가 종료된 경우 체크
					DefaultDialog dialog = null;
					dialog = new DefaultDialog(getActivity());
					int code = (Integer) object;
					switch (code) {
						case 102:
							/** 다른장치 알림 */
							dialog.setMessage((getResources().getString(R.string.alert_message_0039)));
							dialog.setOnClickListener(new DefaultDialog.ClickListener() {
								@Override
								public void onClick() {
									SessionManager.getInstance().setAutoLogin(false);
									SessionManager.getInstance().setUserPw("");
									Constants.IS_APPLICATION_END = true;
									startActivity(new Intent(getActivity(), SplashActivity.class));
									getActivity().finish();
								}
							});
							dialog.show();
						break;
					case 113:
						dialog.setMessage(
								(getResources().getString(R.string.alert_message_0009)));
						dialog.show();
						break;
					default:
						break;
					}
				} else {  // 소켓 타임아웃 처리
					if (e.getMessage().equals("java.net.SocketTimeoutException")) {
						if(getActivity() == null)	return;
						if(getActivity().isFinishing())	return;
						DefaultDialog dialog = new DefaultDialog(getActivity());
						dialog.setMessage(getResources().getString(R.string.alert_message_0008));
						dialog.setOnClickListener(new DefaultDialog.ClickListener() {
							@Override
							public void onClick() {
								requestChannelList(mListPageCount, false);
							}
						});
						dialog.show();
					}
				}
			}

			@Override
			public void onFinish() {
				if (!isRefresh && listPageCount == 1 && Constants.FRAGMENT_POSITION == 4) {

				} else if (mSwipeListView != null) {
					mSwipeListView.stopRefresh();
				}

				System.gc();								// 메모리 정리
				isNextDataLoading = false;

				mListAdapter.notifyDataSetChanged();

			}
		});
	}


	/**
	 * Reloads from page 1 with isRefresh true, but only once the view exists. The jump to the top
	 * happens right away, while the data is still loading.
	 */
	public void onReflash() {
		mListPageCount = 1;
		if (mSwipeListView != null) {
			requestChannelList(mListPageCount, true);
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
