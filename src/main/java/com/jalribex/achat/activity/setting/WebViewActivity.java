/*
 * Sets up the inherited web page screen from the intent's "type": 2 takes its title from the
 * "title" extra, while any other value picks the notice or guide title and URL.
 */
package com.jalribex.achat.activity.setting;

import android.os.Bundle;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ChannelWebViewActivity;
import com.jalribex.achat.api.ApiUrl;

/**
 * 웹 페이지 화면: type 0 공지사항, type 1 이용안내, type 2 넘겨받은 url 과 title (비밀번호 찾기)
 */
public class WebViewActivity extends ChannelWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int type = getIntent().getIntExtra("type", 0);
        // Type 2 sets no URL here.
        if (type == 2) {
            setTextFiled(getIntent().getStringExtra("title"));
        } else {
            // Any type other than 0 and 2, for example 1 or 5, gets the guide title and TERMS_URL;
            // a missing extra defaults to 0, the notice.
            setTextFiled(type == 0 ? R.string.setting_notice : R.string.setting_guide);
            setUrl(type == 0 ? ApiUrl.NOTICE_URL : ApiUrl.TERMS_URL);
        }
    }
}
