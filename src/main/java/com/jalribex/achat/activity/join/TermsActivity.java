/*
 * Shows the terms of use and the privacy policy, both taken from string resources, under an action
 * bar titled with the agreement label. Nothing is fetched, despite the loader's name.
 */
package com.jalribex.achat.activity.join;

import android.os.Bundle;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;

/**
 * 약관 동의 화면
 */
public class TermsActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_terms);
        super.actionBarButtonViewSetting(ActionBarActivity.ACTION_BAR_TYPE.ACTION_BAR_WRITE_OPTION,getResources().getString(R.string.setup_ruleagrees));
        super.setTextFiled(getResources().getString(R.string.setup_ruleagrees));

        requestTermsData();
    }

    private void requestTermsData() {
        ((TextView)findViewById(R.id.tearmsTopLabel)).setText(getResources().getString(R.string.user_terms));
        ((TextView)findViewById(R.id.termsBottomLabel)).setText(getResources().getString(R.string.user_policy));
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen and returns to the previous activity.
        finish();
    }

}
