/*
 * Shows a paged list of live messages from the server in a pull-to-refresh list. Page 1 is
 * requested when the view is built, and pull-to-refresh or onReflash start again from page 1.
 * Stopping a scroll with the last row on screen asks for the next page. Every request goes through
 * requestLiveMessageList, which adds results to mMessageModels (the list the adapter shows),
 * inserts one ad entry after the third message and uses the result size to decide whether more
 * pages exist. isNextDataLoading is set in onStart and cleared in onFinish, so only one request
 * runs at a time.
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
import com.jalribex.achat.ad.AudienceNetworkInitializeHelper;
import com.jalribex.achat.adapter.MessageAdapter;
import com.jalribex.achat.api.GetLiveMessageListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.SwipeListView;
import com.facebook.ads.AudienceNetworkAds;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class LiveFragment extends BaseFragment
{
    // 멤버 변수
    private ArrayList<MessageModel> mMessageModels;
    private MessageAdapter mListAdapter;
    private SwipeListView mSwipeListView;
    private View mFooterView;
    /**
     * Set to true after a response with fewer than 10 entries, which stops scroll paging until a
     * later response with 10 or more sets it back to false.
     */
    private boolean isMaxPage = false;
    /**
     * True from a request's onStart until its onFinish, and requestLiveMessageList returns at once
     * while it is set.
     */
    private boolean isNextDataLoading = false;
    /**
     * The 1-based page last asked for, sent as the "page" parameter.
     */
    private int mListPageCount = 1;
    /**
     * Updated on every onScroll and read when scrolling becomes idle.
     */
    private boolean lastItemVisibleFlag = false;
    /**
     * While true, it stops scroll-triggered paging.
     */
    private boolean isScrollBottom = false;

    public LiveFragment() {}

    /**
     * Stores num under "num" in the fragment arguments.
     */
    public static LiveFragment newInstance(int num)
    {
        LiveFragment fragment = new LiveFragment();

        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The list and adapter are built on attach, so they exist before onCreateView binds the
        // adapter, and each attach replaces both with empty ones.
        mMessageModels = new ArrayList<>();
        mListAdapter = new MessageAdapter(getActivity(), mMessageModels, 3);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ViewUtil.setRate(getActivity());
        AudienceNetworkInitializeHelper.initialize(getActivity()); // ad init

        if (AudienceNetworkAds.isInAdsProcess(getActivity()))
        {
        } else
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // XML to View
        View v = inflater.inflate(R.layout.fragment_basic, container, false);

        // 뷰 객체 얻기
        mSwipeListView = v.findViewById(R.id.mainMassageListView);
        mSwipeListView.setAdapter(mListAdapter);

        mSwipeListView.setPullLoadEnable(true);
        mSwipeListView.setXListViewListener(new XListView.IXListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // Going back to page 1 makes the response clear the list before adding to it.
                mListPageCount = 1;

                // A zero delay still defers the request to a later pass of this thread's looper,
                // after the refresh callback has returned.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        requestLiveMessageList(mListPageCount, true);
                    }
                }, 0);
            }

            // Later pages are loaded by the scroll listener below.
            @Override
            public void onLoadMore()
            {

            }
        });

        // footer view add
        mFooterView = View.inflate(getActivity(), R.layout.view_list_footer, null);
        // Footer with a progress bar, shown or hidden by each response depending on whether
        // another page is expected.
        mSwipeListView.addFooterView(mFooterView);

        // scroll
        mSwipeListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // 화면이 바닥에 닿을때 처리
                lastItemVisibleFlag = (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // 스크롤이 멈추고, 마지막 아이템이 보여지는 화면일때
                if (scrollState == SCROLL_STATE_IDLE && lastItemVisibleFlag)
                {
                    // 바닥에 닿았다면
                    if (!isScrollBottom && !isMaxPage && !isNextDataLoading)
                    {
                        // The page number is raised only here, and only when no request is
                        // running, so the request below is not dropped by the loading guard.
                        mListPageCount++;
                        requestLiveMessageList(mListPageCount, true);
                    }
                }
            }
        });

        // The first load passes isRefresh false, which onFinish checks together with
        // Constants.FRAGMENT_POSITION to decide whether to call stopRefresh.
        requestLiveMessageList(mListPageCount, false);

        return v;
    }

    // 라이브 메시지 리스트 가져오기
    private void requestLiveMessageList(final int listPageCount, final boolean isRefresh)
    {
        // A call made while another request is running is dropped, not queued.
        if(isNextDataLoading)
            return;

        GetLiveMessageListApi api = new GetLiveMessageListApi(getActivity());
        // Session credentials and the page number are sent with every request, the page as a
        // decimal string.
        api.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("page", listPageCount + "");
        api.request(new Request.RequestHandler()
        {
            @Override
            public void onStart()
            {
                if (!isRefresh && listPageCount == 1)
                {
                    if (Constants.FRAGMENT_POSITION == 1)
                    {
                    }
                }

                // Set when the request starts and cleared in onFinish, whether it succeeds or
                // fails.
                isNextDataLoading = true;
            }

            @Override
            public void onResult(Object result, Exception e)
            {
                if (e == null)
                {
                    try
                    {
                        // Page 1 replaces the list; later pages are added at the end.
                        if(listPageCount == 1)
                            mMessageModels.clear();

                        ArrayList<MessageModel> resultDatas = (ArrayList<MessageModel>)result;

                        // Example: five results m0 to m4 loop index 0 to 5 and give m0, m1, m2,
                        // ad, m3, m4; exactly three give m0, m1, m2, ad; fewer than three get no
                        // ad entry, and each page gets its own.
                        if(resultDatas.size() >= 3)
                        {
                            MessageModel adModel = new MessageModel();
                            // Only the type and key are set on the inserted entry.
                            adModel.setType(256);
                            adModel.setMessageKey("ad");

                            ArrayList<MessageModel> tempList = new ArrayList<>();

                            for(int index=0; index <= resultDatas.size(); index++)
                            {
                                if(index < 3)
                                    tempList.add(resultDatas.get(index));
                                else if(index == 3)
                                    tempList.add(adModel);
                                else
                                    tempList.add(resultDatas.get(index - 1));
                            }

                            // resultDatas is rewritten in place, so the size check below counts
                            // the ad entry too.
                            resultDatas.clear();
                            resultDatas.addAll(tempList);
                        }

                        mMessageModels.addAll(resultDatas);

                        // Example: nine messages plus the ad make 10, so isMaxPage stays false and
                        // the footer stays visible.
                        if(resultDatas.size() >= 10)
                        {
                            isMaxPage = false;
                            mFooterView.setVisibility(View.VISIBLE);
                            mFooterView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            // A short page is treated as the last one, so the footer is hidden and
                            // scroll paging stops.
                            isMaxPage = true;
                            mFooterView.setVisibility(View.GONE);
                            mFooterView.findViewById(R.id.progressBar).setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e1) {}
                }
                else
                {
                    // On failure a non-null result is cast to an Integer code; only 113 and 102
                    // show a dialog, and any other code shows nothing.
                    if(result != null)
                    {
                        // The dialog is built only while the host activity exists and is not
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing())
                        {
                            DefaultDialog dialog = new DefaultDialog(getActivity());
                            switch((Integer)result)
                            {
                                case 113:
                                    dialog.setMessage(getResources().getString(R.string.alert_message_0009));
                                    dialog.show();
                                    break;
                                case 102:
                                    dialog.setMessage(getResources().getString(R.string.alert_message_0039));
                                    dialog.setOnClickListener(new DefaultDialog.ClickListener()
                                    {
                                        @Override
                                        public void onClick()
                                        {
                                            // Confirming turns off auto-login, clears the stored
                                            // password, sets IS_APPLICATION_END, opens
                                            // SplashActivity and finishes the current activity.
                                            SessionManager.getInstance().setAutoLogin(false);
                                            SessionManager.getInstance().setUserPw("");
                                            Constants.IS_APPLICATION_END = true;
                                            startActivity(new Intent(getActivity(), SplashActivity.class));
                                            getActivity().finish();
                                        }
                                    });
                                    dialog.show();
                                    break;
                            }
                        }
                    }
                    else if(e.getMessage().equals("java.net.SocketTimeoutException"))
                    {
                        if (getActivity() != null && !getActivity().isFinishing())
                        {
                            DefaultDialog dialog = new DefaultDialog(getActivity());
                            dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                            dialog.setOnClickListener(new DefaultDialog.ClickListener()
                            {
                                @Override
                                public void onClick()
                                {
                                    // The retry uses the current page with isRefresh false; when
                                    // that page is 1 the list is cleared again.
                                    requestLiveMessageList(mListPageCount, false);
                                }
                            });
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onFinish()
            {
                // stopRefresh is skipped only for a first-page, non-refresh load while
                // FRAGMENT_POSITION is 1.
                if ((!isRefresh && listPageCount == 1) && Constants.FRAGMENT_POSITION == 1)
                {
                }
                else
                {
                    if (mSwipeListView != null)
                        mSwipeListView.stopRefresh();
                }

                // System.gc only asks for a collection; the runtime may ignore it.
                System.gc();

                isNextDataLoading = false;

                // The adapter is notified even after a failure, so it always redraws from the
                // current list.
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Forwards to the host only when it is an ActionBarActivity; otherwise it does nothing.
     */
    public void showLoadingDialog(boolean isShowing)
    {
        if (getActivity() instanceof ActionBarActivity)
            ((ActionBarActivity)getActivity()).showLoadingDialog(isShowing);
    }

    /**
     * Reloads page 1 and jumps to the top; before onCreateView has run it changes only the page
     * counter.
     */
    public void onReflash()
    {
        mListPageCount = 1;
        if(mSwipeListView != null)
        {
            requestLiveMessageList(mListPageCount, true);
            // The jump to the top happens at once, before the response arrives.
            mSwipeListView.setSelection(0);
        }
    }

    /**
     * The lifecycle overrides from here to the end only call the superclass.
     */
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
