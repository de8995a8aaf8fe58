/*
 * Shows a paged friend list in a pull-to-refresh SwipeListView, fetched from GetFriendListApi with
 * the session's token, user id and password. The first page starts with a title row, and header
 * rows (type 3) are inserted into the server rows: one before the first type 1 or type 0 entry,
 * and one before the first type 0 entry. Two flags remember whether each header has been placed,
 * so later pages skip that pass. Paging, refresh and error handling follow the same flow: the
 * loading flag is set in onStart and cleared in onFinish, scrolling to the bottom requests the
 * next page, and a page smaller than 10 ends the list.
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
import com.jalribex.achat.adapter.FriendListAdapter;
import com.jalribex.achat.api.GetFriendListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.FriendModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class FriendFragment extends BaseFragment {

	private View mFooterView;
	private boolean isMaxPage = false;								// 마지막 페이지 여부 판별
	private boolean isNextDataLoading = false;						// 다음 데이터 로딩 중 여부 판별
	private int mListPageCount = 1;									// 페이징 카운트
	private boolean lastItemVisibleFlag = false;					// 스크롤 바닥 체크
	private boolean isScrollBottom = false;							// 채팅방 안에서 스크롤 위치 저장 여부

	private FriendListAdapter mListAdapter;						// 리스트 어댑터
	private SwipeListView mSwipeListView;							// 리스트 뷰
	private List<FriendModel> mFriendModels;
	/**
	 * True once the friend_str_0002 header is in the list; it is reset when page 1 loads and then
	 * keeps the bookmark pass from running on later pages.
	 */
	private boolean isGroupBookmark = false;
	/**
	 * The same rule for the friend_str_0003 header, inserted before the first type 0 entry.
	 */
	private boolean isGroupFriend = false;

	public static FriendFragment newInstance(int num) {
		FriendFragment f = new FriendFragment();

		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mFriendModels = new ArrayList<FriendModel>();
		// The list is created here and handed to the adapter along with this fragment; requests
		// mutate this same list object.
		mListAdapter = new FriendListAdapter(getActivity(), mFriendModels, this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Called with the host activity in onCreate, so it runs before onCreateView builds the
		// list.
		ViewUtil.setRate(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_basic, container, false);
		mSwipeListView =  (SwipeListView) rootView.findViewById(R.id.mainMassageListView);
		mSwipeListView.setAdapter(mListAdapter);
		mSwipeListView.setPullLoadEnable(true);
		// Pull-refresh restarts at page 1 and posts the request with zero delay, so it runs after
		// the listener callback returns.
		mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mListPageCount = 1;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						requestFriendList(mListPageCount, true);
					}
				}, 0);
			}

			@Override
			public void onLoadMore() {
			}
		});
		mFooterView = View.inflate(getActivity(), R.layout.view_list_footer, null);
		mSwipeListView.addFooterView(mFooterView);

		// 리스트 바텀 이벤트
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				// The footer counts in totalItemCount, so this becomes true when the footer row is
				// visible; an empty list never sets it.
				lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount)
						&& (totalItemCount != 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page is requested only when scrolling stops at the bottom, no
					// request is in flight and the last page hasn't been reached.
					if (lastItemVisibleFlag && !isScrollBottom && !isMaxPage && !isNextDataLoading) {
						// 다음 페이지 요청
						mListPageCount++;
						requestFriendList(mListPageCount, true);
					}
				}
			}
		});


		// The first load passes isRefresh true, so onFinish always stops the refresh indicator for
		// it.
		requestFriendList(mListPageCount, true);
		return rootView;
	}

	/**
	 * 새로고침
	 */
	public void onReflesh () {
		// Unlike onReflash, this also asks an ActionBarActivity host to run requestNewAchat, and
		// it does not scroll to the top.
		mListPageCount = 1;
		if(mSwipeListView != null) {
			requestFriendList(mListPageCount, true);
		}
		if(getActivity() instanceof ActionBarActivity) {
			((ActionBarActivity) getActivity()).requestNewAchat();
		}
	}

	/**
	 *  친구 목록 가져오기.
	 */
	private void requestFriendList(final int listPageCount, final boolean isRefresh) {
		// Guarded by the flag that onStart sets, so a second call is dropped only once the first
		// request has started.
		if(isNextDataLoading) return;								// 로딩 중 플래그 검사

		GetFriendListApi api = new GetFriendListApi(getActivity());
		api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		api.addParam("userId", SessionManager.getInstance().getUserId());
		api.addParam("passwd", SessionManager.getInstance().getUserPw());
		api.addParam("page", ""+ listPageCount);
		api.request(new Request.RequestHandler() {
			@Override
			public void onStart() {
				/** 리스트 최초 호출일 경우. */
				if(!isRefresh){

				}
				isNextDataLoading = true;
			}

			@Override
			public void onResult(Object object, Exception e) {
				/** 데이터 처리 */
				if (e == null) {
					try {
						// Page 1 clears the list, resets both header flags and adds the title row
						// (type 3, friend_str_0001) before any server rows.
						if (listPageCount == 1) {
							mFriendModels.clear();
							isGroupBookmark = false;
							isGroupFriend = false;

							// 친구목록 타이틀 지정.
							FriendModel friendModel = new FriendModel();
							friendModel.setType(3);
							friendModel.setNickname(getResources().getString(R.string.friend_str_0001));
							mFriendModels.add(friendModel);
						}
						@SuppressWarnings("unchecked")
						ArrayList<FriendModel> friendModels = (ArrayList<FriendModel>) object;
						// Bookmark pass. Example: types [2, 1, 0, 0] become [2, H2, 1, 0, 0],
						// where H2 is a type 3 row placed before the first type 1 or 0 entry.
						if(!isGroupBookmark) {
							ArrayList<FriendModel> modelTemp = new ArrayList<FriendModel>();

							FriendModel model = new FriendModel();
							model.setType(3);
							model.setNickname(getResources().getString(R.string.friend_str_0002));

							if (friendModels.size() > 0) {
								for (int i = 0; i < friendModels.size(); i++) {

									if(friendModels.get(i).getType() == 1
											|| friendModels.get(i).getType() == 0) {
										if (!isGroupBookmark) {
											isGroupBookmark = true;
											modelTemp.add(model);
										}
										modelTemp.add(friendModels.get(i));
									}
									else {
										modelTemp.add(friendModels.get(i));
									}
								}
								// If no type 1 or 0 entry was found, the header goes at the end
								// and the flag stays false, so the next page runs this pass again.
								if (!isGroupBookmark) {
									modelTemp.add(model);
								}

							} else {
								// An empty page still gets the header and sets the flag.
								isGroupBookmark = true;
								modelTemp.add(model);
							}

							friendModels.clear();
							friendModels.addAll(modelTemp);
							modelTemp.clear();
						}

						// Friend pass on the output of the bookmark pass. Continuing the example,
						// [2, H2, 1, 0, 0] becomes [2, H2, 1, H3, 0, 0]. H2 has type 3, so it is
						// copied as-is.
						if(!isGroupFriend) {
							ArrayList<FriendModel> modelTemp = new ArrayList<FriendModel>();
							FriendModel model = new FriendModel();
							model.setType(3);
							model.setNickname(getResources().getString(R.string.friend_str_0003));
							if (friendModels.size() > 0) {
								for (int i = 0; i < friendModels.size(); i++) {
									if (friendModels.get(i).getType() == 0) {
										if (!isGroupFriend) {
											isGroupFriend = true;
											modelTemp.add(model);
										}
										modelTemp.add(friendModels.get(i));
									} else {
										modelTemp.add(friendModels.get(i));
									}
								}
								if (!isGroupFriend) {
									modelTemp.add(model);
								}

							} else {
								isGroupFriend = true;
								modelTemp.add(model);
							}

							friendModels.clear();
							friendModels.addAll(modelTemp);
							modelTemp.clear();
						}


						// The reshaped page, headers included, is appended after the existing rows
						// and the title.
						mFriendModels.addAll(friendModels);

						// The count includes the inserted headers but not the title row. Example:
						// 8 type 0 friends get H2 and H3 added, making 10, so another page is
						// expected.
						if(friendModels.size() >= 10){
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

					// A non-null object without an exception is read as an Integer code. Code 102
					// resets the login and restarts at SplashActivity when confirmed, 113 shows a
					// message, and other codes show nothing.
					if(getActivity() == null || getActivity().isFinishing())	return;		// 엑티비티가 종료된 경우 체크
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
					// The timeout is matched by the exception's message text. Confirming the
					// dialog retries the current page with isRefresh false. Other exceptions show
					// nothing.
					if (e.getMessage().equals("java.net.SocketTimeoutException")) {
						if(getActivity() == null || getActivity().isFinishing())	return;
						DefaultDialog dialog = new DefaultDialog(getActivity());
						dialog.setMessage(getResources().getString(R.string.alert_message_0008));
						dialog.setOnClickListener(new DefaultDialog.ClickListener() {
							@Override
							public void onClick() {
								requestFriendList(mListPageCount, false);
							}
						});
						dialog.show();
					}
				}
			}

			@Override
			public void onFinish() {
				// The refresh indicator is left running only for a page-1 load that was not a
				// refresh, as after the timeout retry of page 1.
				if (!isRefresh && listPageCount == 1) {

				} else if (mSwipeListView != null) {
					mSwipeListView.stopRefresh();
				}

				// Cleared whether the request succeeded or not, then the adapter is notified so
				// the list shows any change.
				isNextDataLoading = false;

				mListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Reloads from page 1 once the view exists. The scroll to the top happens right away, while
	 * the data is still loading.
	 */
	public void onReflash() {
		mListPageCount = 1;
		if (mSwipeListView != null) {
			requestFriendList(mListPageCount, true);
			mSwipeListView.setSelection(0);
		}
	}

	/**
	 * Forwards to the host only when it is an ActionBarActivity; any other host gets no loading
	 * dialog.
	 */
	protected void showLoadingDialog(boolean isShow) {
		if(getActivity() instanceof ActionBarActivity){
			((ActionBarActivity)getActivity()).showLoadingDialog(isShow);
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
