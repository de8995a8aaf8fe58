/*
 * Shows a list of YouTube videos and returns the chosen video's id to the calling activity. When
 * the screen opens it loads the most-popular chart for the session's country code. After that, a
 * search from the keyboard's search action or the search button replaces the list with results for
 * the trimmed keyword. Both requests append to the shared mYoutubeModels list behind the adapter
 * and refresh the list view when the request finishes. Tapping a row asks for confirmation, then
 * finishes with RESULT_OK and a youtubeId extra.
 */
package com.jalribex.achat.activity.achat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.adapter.YoutubeListAdapter;
import com.jalribex.achat.api.GetYoutubeSearchApi;
import com.jalribex.achat.api.GetYoutubeVideoApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.YoutubeSearchModel;
import com.jalribex.achat.util.ViewUtil;

import java.util.ArrayList;

public class YoutubeSearchActivity extends ActionBarActivity {

    private EditText mSearchEdit;

    private ListView mListView;
    private ArrayList<YoutubeSearchModel> mYoutubeModels;
    private YoutubeListAdapter mListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_youtube_search);

        super.actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_DETAIL, "");
        setTextFiled(getString(R.string.achat_str_0030));

        ViewUtil.setRate(this);

        mYoutubeModels =new ArrayList<YoutubeSearchModel>();
        // The adapter holds this same list, so later clear and addAll calls change what it shows
        // once notifyDataSetChanged is called.
        mListAdapter=new YoutubeListAdapter(this, mYoutubeModels);

        ViewUtil.resizeView(this, R.id.search_layout);
        ViewUtil.resizeView(this, R.id.edit_layout);
        ViewUtil.resizeView(this, R.id.line_imgview);
        mListView=(ListView)ViewUtil.resizeView(this, R.id.search_list);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new ListViewItemClickListener());
        // The empty view is shown while the list has no items, for example while a search is
        // running or after one returns nothing.
        mListView.setEmptyView(ViewUtil.resizeView(this, R.id.emptyElement));

        mSearchEdit=(EditText)ViewUtil.resizeView(this, R.id.edit_text);
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a request, but returning true consumes every
                // editor action, whichever it is.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A keyword that is blank after trimming is ignored, and the current results
                    // stay.
                    if (!mSearchEdit.getText().toString().trim().equals("")) {
                        // The old results are cleared (and the list told so) before the request.
                        // The new ones are appended in onResult, so two searches do not mix.
                        mYoutubeModels.clear();
                        mListAdapter.notifyDataSetChanged();

                        requestYoutubeSearch(mSearchEdit.getText().toString().trim());
                    }
                }
                return true;
            }
        });

        ImageButton searchBtn=(ImageButton)ViewUtil.resizeView(this, R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same blank check and list clearing as the keyboard search path.
                if (!mSearchEdit.getText().toString().trim().equals("")) {
                    mYoutubeModels.clear();
                    mListAdapter.notifyDataSetChanged();

                    requestYoutubeSearch(mSearchEdit.getText().toString().trim());
                }
            }
        });

        // Loads the first content before any search, appending into the still-empty list.
        requestYoutubeVideo();
    }

    private void requestYoutubeVideo(){
        GetYoutubeVideoApi youtubeVideoApi=new GetYoutubeVideoApi(this);
        youtubeVideoApi.addParam("part", "snippet");
        // maxResults caps each response at 50 items.
        youtubeVideoApi.addParam("maxResults", "50");
        youtubeVideoApi.addParam("chart", "mostPopular");
        // regionCode chooses which country's popular chart comes back.
        youtubeVideoApi.addParam("regionCode", SessionManager.getInstance().getCountryCode());
        youtubeVideoApi.addParam("key", "YOUR_YOUTUBE_API_KEY");
        youtubeVideoApi.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                // The loading dialog opens in onStart and closes in onFinish, whatever the
                // outcome.
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object result, Exception exception) {
                // A failure leaves the list as it was.
                if (exception == null) {
                    // The result is taken to be an ArrayList of YoutubeSearchModel and appended to
                    // the list the adapter shows.
                    mYoutubeModels.addAll((ArrayList<YoutubeSearchModel>) result);
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                // The adapter is told about the change here rather than in onResult, so the list
                // refreshes on success and failure alike.
                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void requestYoutubeSearch(String keyword){
        GetYoutubeSearchApi youtubeSearchApi=new GetYoutubeSearchApi(this);
        youtubeSearchApi.addParam("part", "snippet");
        youtubeSearchApi.addParam("maxResults", "50");
        // type video asks the search API for videos only.
        youtubeSearchApi.addParam("type", "video");
        // q carries the trimmed keyword.
        youtubeSearchApi.addParam("q", keyword);
        youtubeSearchApi.addParam("key", "YOUR_YOUTUBE_API_KEY");
        youtubeSearchApi.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object result, Exception exception) {
                if (exception == null) {
                    mYoutubeModels.addAll((ArrayList<YoutubeSearchModel>) result);
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                mListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving without choosing returns RESULT_CANCELED with no youtubeId.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onExitButton(View v) {
        super.onExitButton(v);
        setResult(RESULT_CANCELED);
        finish();
    }

    private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // position is final so the dialog callback can read it. The id is looked up only when
            // the positive button is pressed, from the list as it stands then.
            new AlertDialog.Builder(YoutubeSearchActivity.this)
                    .setTitle(R.string.alert_message_0015)
                    .setMessage(R.string.alert_message_0074)
                    .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent=new Intent();
                            intent.putExtra("youtubeId", mYoutubeModels.get(position).getVideoId());
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
                        // The negative button only closes the dialog and leaves the user on the
                        // list.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }
}
