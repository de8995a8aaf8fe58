/*
 * Pages through member profile cards, starting with the member the intent identifies and then
 * adding random members one at a time. onCreate copies the intent context into fields, attaches a
 * ProfileAdapter over mItems and requests the first profile. A successful first result is appended
 * and at once triggers one explore request, and each later arrival at the last card sends another.
 * isNextDataLoading, cleared only in onFinish, keeps at most one explore request in flight.
 * ProfileHandler's isFirst decides whether a result gets the intent's context or neutral values.
 */
package com.jalribex.achat.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.R;
import com.jalribex.achat.adapter.ProfileAdapter;
import com.jalribex.achat.api.GetMemberExploreApi;
import com.jalribex.achat.api.GetMessageProfileApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageProfileModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile cards in a pager: the first is the member the starter names (GetMessageProfileApi),
 * further pages are random members (GetMemberExploreApi) loaded as the member pages on.
 * viewType 1 = from the friend list, 2 = from a chat, 3 = own profile.
 */
public class ProfileExploreActivity extends ActionBarActivity {

    /**
     * Shared with the adapter: cards are appended through mProfileAdapter.addItem, and
     * onPageSelected reads this list by position to title the page.
     */
    private List<MessageProfileModel> mItems = new ArrayList<>();
    private ProfileAdapter mProfileAdapter;

    /**
     * Intent values given only to the first card; a missing extra reads as 0.
     */
    private int mViewType, mTopId, mMessageId, mTargetId, mMessageType, mMessageOwnder;
    private String mMessageKey;
    private boolean isNextDataLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_profile_explore);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "");

        mViewType = getIntent().getIntExtra("viewType", 0);
        mTopId = getIntent().getIntExtra("topId", 0);
        mMessageId = getIntent().getIntExtra("messageId", 0);
        mTargetId = getIntent().getIntExtra("targetId", 0);
        mMessageKey = getIntent().getStringExtra("messageKey");
        mMessageType = getIntent().getIntExtra("type", 0);
        mMessageOwnder = getIntent().getIntExtra("messageOwnder", 0);

        mProfileAdapter = new ProfileAdapter(this, mItems);
        ViewPager pager = (ViewPager) findViewById(R.id.profile_explore_pager);
        pager.setAdapter(mProfileAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTextFiled(mItems.get(position).getNickname());
                // Selecting the last card, for example position 1 of 2 cards, asks for one more,
                // so there is always a next page to swipe to.
                if (position == mItems.size() - 1) requestExplore();
            }
        });

        requestProfileInfo();
    }

    /**
     * Adds the session token header and the user id and password params; both profile requests go
     * through it.
     */
    private Request setAuth(Request api) {
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        return api;
    }

    private void requestProfileInfo() {
        Request api = setAuth(new GetMessageProfileApi(this));
        api.addParam("messageId", mMessageId + "");
        api.addParam("targetId", mTargetId + "");
        // true marks this as the first card, so its result keeps the intent context and starts
        // exploring.
        api.request(new ProfileHandler(true));
    }

    private void requestExplore() {
        // A call made while an explore request is pending is dropped; the flag is cleared only in
        // ProfileHandler.onFinish.
        if (isNextDataLoading) return;
        isNextDataLoading = true;
        setAuth(new GetMemberExploreApi(this)).request(new ProfileHandler(false));
    }

    private class ProfileHandler extends Request.RequestHandler {
        /**
         * True only for the handler that requestProfileInfo creates.
         */
        private boolean isFirst;

        ProfileHandler(boolean first) {
            isFirst = first;
        }

        @Override
        public void onResult(Object result, Exception e) {
            if (e == null) {
                MessageProfileModel model = (MessageProfileModel) result;
                // the starter's card keeps the starter's context; random cards are shown as from the friend list
                model.setViewType(isFirst ? mViewType : 1);
                model.setMessageOwnder(isFirst ? mMessageOwnder : 0);
                model.setTopId(isFirst ? mTopId : 0);
                model.setMessageType(isFirst ? mMessageType : 0);
                if (isFirst) {
                    model.setMessageId(mMessageId); // the leave button blocks the sender of this chat message
                    // The server's messageKey is kept unless the intent supplied one.
                    if (mMessageKey != null) model.setMessageKey(mMessageKey);
                }
                mProfileAdapter.addItem(model);
                if (isFirst) {
                    setTextFiled(model.getNickname());
                    // Exploring starts only after the first card is added, so random cards always
                    // follow it.
                    requestExplore();
                }
            } else if (isFirst && !isFinishing()) {
                DefaultDialog dialog = new DefaultDialog(ProfileExploreActivity.this);
                // The dialog text depends on whether the failure still carried a result object.
                dialog.setMessage(getResources().getString(result != null ? R.string.alert_message_0009 : R.string.alert_message_0008));
                dialog.show();
            }
        }

        @Override
        public void onFinish() {
            // The first request never sets the flag, so only explore handlers clear it.
            if (!isFirst) isNextDataLoading = false;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
