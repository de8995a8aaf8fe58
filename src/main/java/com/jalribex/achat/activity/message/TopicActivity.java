/*
 * Shows the messages of one topic as a paged list, fetching each page from the server and
 * appending it to a list that the adapter is built on. The topic name, topic id and message id
 * come from the intent extras. The first page loads on create behind a blocking loading dialog.
 * Pull-to-refresh reloads page 1, and stopping a scroll with the last row visible requests the
 * next page. isNextDataLoading is set in onStart and cleared in onFinish, so only one request runs
 * at a time, and isMaxPage ends paging once a page returns fewer than ten items.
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

public class TopicActivity extends ActionBarActivity{

    private String mName;
    /**
     * Both ids default to 0 when the extra is missing, and both are sent with every page request.
     */
    private int mTopicId, mMessageId;

    private List<MessageModel> mMessageModels;
    private MessageAdapter mListAdapter;
    private SwipeListView mSwipeListView;
    private ActionBarActivity.BackPressCloseHandler backPressCloseHandler;

    private boolean isMaxPage = false;
    private boolean isNextDataLoading = false;
    private View mFooterView;
    /**
     * One-based number of the page last requested: refresh resets it to 1, and a scroll-triggered
     * load increments it just before its request.
     */
    private int mListPageCount = 1;
    /**
     * Kept up to date by onScroll so that onScrollStateChanged, which gets no position arguments,
     * knows whether the final row is on screen.
     */
    private boolean lastItemVisibleFlag = false;
    private boolean isScrollBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.fragment_basic);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "");

        backPressCloseHandler = new ActionBarActivity.BackPressCloseHandler();

        mName = getIntent().getStringExtra("name");
        mTopicId = getIntent().getIntExtra("topicId", 0);
        mMessageId = getIntent().getIntExtra("messageId", 0);

        setTextFiled("#"+mName);

        mSwipeListView = (SwipeListView) findViewById(R.id.mainMassageListView);
        mSwipeListView.setPullLoadEnable(true);
        mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes onResult clear the list before adding, so a refresh replaces the
                // rows instead of appending to them; the request is posted with zero delay, so it
                // runs on a later pass of the main loop rather than inside the listener callback.
                mListPageCount = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestTopicMessageList(mListPageCount, true);
                    }
                }, 0);
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The footer holds a progress bar that onResult shows while full pages keep arriving and
        // hides once a short page marks the end.
        mFooterView = View.inflate(TopicActivity.this, R.layout.view_list_footer, null);
        mSwipeListView.addFooterView(mFooterView);
        mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The isNextDataLoading check comes before the increment, so a scroll that stops
                // during a running request does not skip a page number.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag && !isScrollBottom
                        && !isMaxPage && !isNextDataLoading){
                    ++mListPageCount;
                    requestTopicMessageList(mListPageCount, true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, firstVisibleItem 14 and visibleItemCount 7 reach totalItemCount 21,
                // so the flag is true; an empty list is never treated as scrolled to the end.
                lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
            }
        });

        mMessageModels = new ArrayList<>();
        // mMessageModels is only cleared and added to, never replaced, so notifyDataSetChanged in
        // onFinish is enough to show new rows.
        mListAdapter = new MessageAdapter(TopicActivity.this, mMessageModels, 1);
        mSwipeListView.setAdapter(mListAdapter);
        // isRefresh false together with page 1 is the only combination that shows the blocking
        // loading dialog.
        requestTopicMessageList(mListPageCount, false);
    }

    /**
     * Sends one page request, with the session token as a header and the user id, password, topic
     * id, page and message id as parameters; if a request is already running it returns at once,
     * and the skipped call is not retried.
     */
    private void requestTopicMessageList(final int listPageCount, final boolean isRefresh) {

        if(isNextDataLoading){
            return;
        }

        GetTopicMessageListApi api = new GetTopicMessageListApi(this);
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("topicId", String.valueOf(mTopicId));
        api.addParam("page", String.valueOf(listPageCount));
        api.addParam("messageId", String.valueOf(mMessageId));

        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                if(!isRefresh && listPageCount == 1){
                    showLoadingDialog(true);
                }

                isNextDataLoading = true;
            }

            @Override
            public void onResult(Object result, Exception e) {
                if(e == null){
                    // The list is cleared only on success, so a failed refresh leaves the old rows
                    // on screen.
                    if(listPageCount == 1) mMessageModels.clear();

                    ArrayList<MessageModel> models = (ArrayList<MessageModel>) result;
                    mMessageModels.addAll(models);

                    // a full page of 10 means more pages may follow
                    if(models.size() == 10){
                        TopicActivity.this.isMaxPage = false;
                        mFooterView.setVisibility(View.VISIBLE);
                        mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                    } else {
                        TopicActivity.this.isMaxPage = true;
                        mFooterView.setVisibility(View.GONE);
                        mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                } else {
                    DefaultDialog defaultDialog = new DefaultDialog(TopicActivity.this);
                    defaultDialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    defaultDialog.show();
                }
            }

            @Override
            public void onFinish() {
                // Refreshes and later pages used no dialog, so they end the pull-to-refresh
                // indicator instead.
                if(!isRefresh && listPageCount == 1){
                    showLoadingDialog(false);
                } else {
                    if(mSwipeListView != null) mSwipeListView.stopRefresh();
                }

                // The guard is released after the result handling, which lets the next scroll or
                // refresh start a new request.
                TopicActivity.this.isNextDataLoading = false;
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
