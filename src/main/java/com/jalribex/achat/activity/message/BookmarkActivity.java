/*
 * Shows a paged list of messages for one topic, fetched from GetTopicMessageListApi into
 * mMessageModels, which MessageAdapter renders in the SwipeListView. onCreate loads page 1 behind
 * a loading dialog. Pull-to-refresh reloads page 1, and stopping at the list bottom requests the
 * next page. isNextDataLoading lets only one request run at a time, and isMaxPage stops paging
 * once a page returns other than ten items.
 */
package com.jalribex.achat.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.adapter.MessageAdapter;
import com.jalribex.achat.api.GetTopicMessageListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

// 즐겨찾기
public class BookmarkActivity extends ActionBarActivity {

	private ActionBarActivity.BackPressCloseHandler backPressCloseHandler;


	/**
	 * The backing list is shared with mListAdapter; it is cleared and refilled in place, so the
	 * adapter keeps the same reference.
	 */
	private List<MessageModel> mMessageModels;
	private SwipeListView mSwipeListView;
	private View mFooterView;
	private MessageAdapter mListAdapter;

	// infinte Scroll 구현
	private boolean isMaxPage = false;
	private boolean isNextDataLoading = false;
	/**
	 * Page number of the most recent request: it starts at 1, is incremented before each
	 * bottom-scroll load, and is reset to 1 on refresh.
	 */
	private int mListPageCount = 1;

	// 최하단 스크롤 확인
	private boolean lastItemVisibleFlag = false;
	private boolean isScrollBottom = false;
	private String mName;

	private int mTopicId;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_basic);


		this.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_DETAIL,"");
		backPressCloseHandler = new ActionBarActivity.BackPressCloseHandler();


		mName = getIntent().getStringExtra("name");
		// Defaults to 0 when the intent carries no topicId extra.
		mTopicId = getIntent().getIntExtra("topicId", 0);


		setTextFiled("#"+mName);


		mSwipeListView = (SwipeListView) this.findViewById(R.id.mainMassageListView);
		mSwipeListView.setPullLoadEnable(true);
		mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mListPageCount = 1;
				// A zero-delay post runs the request on a later pass of the main looper rather
				// than inside the refresh callback itself.
				new Handler().postDelayed(new Runnable() {
					public void run() {


						requestTopicMessageList(mListPageCount, true);
					}
				}, 0);
			}

			@Override
			public void onLoadMore() {
			}
		});
		mFooterView = View.inflate(this, R.layout.view_list_footer, null);
		mSwipeListView.addFooterView(mFooterView);
		mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads only when scrolling has come to rest with the last row visible; the footer
				// view counts as that row.
				if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleFlag) {
					// 최하단 확인 여부 설정
					if (isScrollBottom || isMaxPage || isNextDataLoading) {
						return;
					}
					mListPageCount++;


					requestTopicMessageList(mListPageCount, true);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// True when the visible window reaches the final item. For example, with
				// firstVisibleItem 5, 8 visible and 13 in total, 5 + 8 == 13 and the flag is set.
				// An empty list (total 0) never counts as the bottom.
				lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
			}
		});
		mMessageModels = new ArrayList<MessageModel>();
		mListAdapter = new MessageAdapter(this, mMessageModels,1);



		mSwipeListView.setAdapter(mListAdapter);

		requestTopicMessageList(mListPageCount,false);
	}


	/**
	 * Sends one page request. Page 1 replaces the list and higher pages append to it. A call with
	 * isRefresh false and page 1 is the initial load, and only that case shows the blocking
	 * loading dialog.
	 */
	private void requestTopicMessageList(final int listPageCount, final boolean isRefresh) {

		if (isNextDataLoading) {
			return;
		}

		GetTopicMessageListApi getTopicMessageListApi = new GetTopicMessageListApi(this);
		getTopicMessageListApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		getTopicMessageListApi.addParam("userId", SessionManager.getInstance().getUserId());
		getTopicMessageListApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		getTopicMessageListApi.addParam("topicId", mTopicId+"");
		getTopicMessageListApi.addParam("page", listPageCount+"");

		getTopicMessageListApi.request(new Request.RequestHandler() {
			public void onStart() {

				if (!isRefresh && listPageCount == 1) {
					showLoadingDialog(true);
				}

				isNextDataLoading = true;
			}

			@Override
			public void onResult(Object result, Exception e) {


				// When no exception is reported, the result is cast to an ArrayList of
				// MessageModel.
				if (e == null) {

					if (listPageCount == 1) {
						mMessageModels.clear();
					}
					List<MessageModel> messageModelArrayList = (ArrayList<MessageModel>) result;
					mMessageModels.addAll(messageModelArrayList);

					// A page of exactly ten items means more may follow, so the footer spinner
					// stays visible and paging continues. A page of seven, for example, sets
					// isMaxPage and hides the footer.
					if (messageModelArrayList.size() == 10) {
						isMaxPage = false;
						mFooterView.setVisibility(View.VISIBLE);
						mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

					} else {
						isMaxPage = true;
						mFooterView.setVisibility(View.GONE);
						mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
					}
				} else {

					DefaultDialog defaultDialog = new DefaultDialog(BookmarkActivity.this);
					defaultDialog.setMessage(getResources().getString(R.string.alert_message_0008));
					defaultDialog.show();
				}

			}

			@Override
			public void onFinish() {
				// Mirrors onStart: the initial load closes its dialog, and every other load ends
				// the pull-to-refresh indicator.
				if (!isRefresh && listPageCount == 1) {
					showLoadingDialog(false);
				} else {
					if (mSwipeListView != null)
						mSwipeListView.stopRefresh();
				}
				// Cleared before notifying the adapter so that the next idle scroll at the bottom
				// can start another page.
				isNextDataLoading = false;


				mListAdapter.notifyDataSetChanged();
			}
		});
	}



	@Override
	public void onBackPressed() {


		finish();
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
	public void onDestroy() {

		super.onDestroy();
	}


}
