/*
 * Shows the chat-room list in a SwipeListView and loads it page by page from GetAChatListApi with
 * the session's token and credentials. onResume, pull-to-refresh and onReflash restart at page 1.
 * Stopping a scroll at the bottom requests the next page. The request callback clears the list on
 * page 1, appends each result, and treats a page shorter than 10 items as the last one. The
 * isNextDataLoading and isMaxPage flags are shared between the scroll listener and that callback,
 * which gates further page requests. Server codes 102 and 113 and a socket timeout each show a
 * dialog.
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
import com.jalribex.achat.adapter.AChatListAdapter;
import com.jalribex.achat.api.GetAChatListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomTextView;
import com.jalribex.achat.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * 메인 채팅방 리스트 fragment
 */
public class AChatFragment extends BaseFragment {
    private SwipeListView mSwipeListView;
    private AChatListAdapter mListAdapter;
    private List<AChatModel> mAChatModels;
    /**
     * Set in onResult from the size of the latest page. While true, the scroll listener requests
     * no more pages.
     */
    private boolean isMaxPage = false;
    /**
     * True from the request's onStart until its onFinish. It keeps the scroll listener from firing
     * a second page request while one is in flight.
     */
    private boolean isNextDataLoading = false;
    /**
     * 1-based page number sent as the "page" parameter.
     */
    private int mListPageCount = 1;
    private boolean lastItemVisibleFlag = false;
    private boolean isScrollBottom = false;
    private View mFooterView;

    public static AChatFragment newInstance(int position) {
        AChatFragment f = new AChatFragment();
        Bundle args = new Bundle();
        args.putInt("num", position);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // The list and adapter exist before onCreateView binds the adapter. requestAChatList fills
        // this list and then calls notifyDataSetChanged on this adapter.
        mAChatModels = new ArrayList<AChatModel>();
        mListAdapter = new AChatListAdapter(getActivity(), mAChatModels);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtil.setRate(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_achat, container, false);
        mSwipeListView = (SwipeListView) view.findViewById(R.id.mainMassageListView);
        mSwipeListView.setAdapter(mListAdapter);
        mSwipeListView.setPullLoadEnable(true);
        mSwipeListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1. The reload is posted with zero delay,
                // so it runs after this callback returns.
                mListPageCount = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestAChatList(mListPageCount, true);
                    }
                }, 0);
            }

            // Left empty; loading more pages is driven by the scroll listener below instead.
            @Override
            public void onLoadMore() {

            }
        });
        // The empty placeholder is attached only after 1.5 seconds, so during that time an empty
        // list shows no placeholder.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeListView.setEmptyView(view.findViewById(R.id.emptyElement));
            }
        }, 1500);
        mFooterView = View.inflate(getActivity(), R.layout.view_list_footer, null);
        // The footer is shown or hidden by onResult, depending on whether more pages may follow.
        mSwipeListView.addFooterView(mFooterView);
        mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible 5 plus 6 visible rows equals a total of 11, so the last
                // row is on screen. A total of 0 never counts as the bottom.
                lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount != 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only once scrolling settles at the bottom, when the
                // last page has not been reached and no request is running. The page number is
                // raised before the request is sent.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastItemVisibleFlag) {
                    if (!isScrollBottom) {
                        if (!isMaxPage) {
                            if (!isNextDataLoading) {
                                mListPageCount++;
                                requestAChatList(mListPageCount, true);
                            }
                        }
                    }
                }
            }
        });
        CustomTextView inboxLabel = (CustomTextView) view.findViewById(R.id.achatInboxLabel);
        inboxLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInboxMessage(v);
            }
        });
        return view;
    }

    private void onInboxMessage(View view) {
        if (getActivity() instanceof ActionBarActivity) {
            ((ActionBarActivity) getActivity()).onInBoxButton(view);
        }
    }

    /**
     * 채팅방 리스트 엑세스
     * @param list_page_count
     * @param isNotIndicator
     */
    public void requestAChatList(final int list_page_count, final boolean isNotIndicator) {
        GetAChatListApi api = new GetAChatListApi(getActivity());
        // Token, user id and password come from SessionManager, and the page number is sent as a
        // decimal string.
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("page", list_page_count + "");
        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                // Cleared again in onFinish, which runs whatever the outcome.
                isNextDataLoading = true;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onResult(Object result, Exception e) {
                if (e == null) {
                    try {
                        // Page 1 replaces the list's contents; any later page is appended.
                        if (list_page_count == 1) mAChatModels.clear();
                        ArrayList<AChatModel> list = (ArrayList<AChatModel>) result;
                        mAChatModels.addAll(list);
                        // Example: 10 items back means more may follow, so the footer and its
                        // progress bar stay visible. 7 items marks the last page and hides both.
                        if (list.size() < 10) {
                            isMaxPage = true;
                            mFooterView.setVisibility(View.GONE);
                            mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        } else {
                            isMaxPage = false;
                            mFooterView.setVisibility(View.VISIBLE);
                            mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                    }
                } else if (result != null) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        DefaultDialog mDialog = new DefaultDialog(getActivity());
                        switch ((Integer) result) {
                            // Code 102 turns off auto login, clears the stored password, sets
                            // IS_APPLICATION_END, opens SplashActivity and finishes the current
                            // activity once the user taps the dialog.
                            case 102:
                                mDialog.setMessage(getResources().getString(R.string.alert_message_0039));
                                mDialog.setOnClickListener(new DefaultDialog.ClickListener() {

                                    @Override
                                    public void onClick() {
                                        SessionManager.getInstance().setAutoLogin(false);
                                        SessionManager.getInstance().setUserPw("");
                                        Constants.IS_APPLICATION_END = true;
                                        Intent mSplashIntent = new Intent(getActivity(), SplashActivity.class);
                                        startActivity(mSplashIntent);
                                        getActivity().finish();
                                    }
                                });
                                mDialog.show();
                                break;
                            case 113:
                                mDialog.setMessage(getResources().getString(R.string.alert_message_0009));
                                mDialog.show();
                                break;
                        }
                    }
                } else {
                    // The retry dialog appears only when the exception message equals this exact
                    // text. Its button re-requests the current mListPageCount with isNotIndicator
                    // false.
                    if (e.getMessage().equals("java.net.SocketTimeoutException")) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            DefaultDialog mDialog = new DefaultDialog(getActivity());
                            mDialog.setMessage(getResources().getString(R.string.alert_message_0008));
                            mDialog.setOnClickListener(new DefaultDialog.ClickListener() {

                                @Override
                                public void onClick() {
                                    requestAChatList(mListPageCount, false);
                                }
                            });
                            mDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // stopRefresh is skipped only for a page-1 request with isNotIndicator false while
                // FRAGMENT_POSITION is 3. For example, onResume's request skips it when
                // FRAGMENT_POSITION is 3.
                if (isNotIndicator || list_page_count != 1 || Constants.FRAGMENT_POSITION != 3) {
                    mSwipeListView.stopRefresh();
                }
                System.gc();
                isNextDataLoading = false;
                // Runs after every request, so the list redraws from mAChatModels even when only
                // an error was handled.
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    protected void showLoadingDialog(boolean start) {
        // Does nothing when the host activity is not an ActionBarActivity.
        if (getActivity() instanceof ActionBarActivity) ((ActionBarActivity) getActivity()).showLoadingDialog(start);
    }

    /**
     * Reloads page 1 only once the list view exists. It then also asks the host ActionBarActivity
     * to run requestNewAchat.
     */
    public void onReflash() {
        mListPageCount = 1;
        if (mSwipeListView != null) requestAChatList(mListPageCount, true);
        if (getActivity() instanceof ActionBarActivity) ((ActionBarActivity) getActivity()).requestNewAchat();
    }

    @Override
    public void onResume() {
        super.onResume();
        mListPageCount = 1;
        // Each resume scrolls back to the top and reloads page 1 with isNotIndicator false.
        mSwipeListView.setSelection(0);
        requestAChatList(mListPageCount, false);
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
