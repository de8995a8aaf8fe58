/*
 * Email and password login screen. onCreate scales the layout and prefills the stored user ID, and
 * onFindEmail offers the emails of earlier successful logins from MemberDao. onLoginButton
 * validates the input, writes it to SessionManager and calls getMemberLogin, which reads the
 * credentials back from the session. On success the returned user profile is copied into
 * SessionManager, and onFinish opens FragMainActivity and finishes with RESULT_OK. The remaining
 * click handlers open a password-recovery web page or an email chooser for support.
 */
package com.jalribex.achat.activity.join;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.BaseActivity;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.activity.setting.WebViewActivity;
import com.jalribex.achat.api.GetMemberLoginApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.database.MemberDao;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
    private String mVerstion = "";
    private String mGcmUse = "";
    private EditText mInputId;
    private EditText mInputPw;
    private TextView mWebAdLabel;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);
        ViewUtil.setRate(this);
        ViewUtil.resizeView(this, R.id.loginTitle);

        ViewUtil.resizeView(this, R.id.loginLayout);
        ViewUtil.resizeView(this, R.id.emailInputBox);
        ViewUtil.resizeView(this, R.id.emailicon);
        ViewUtil.resizeView(this, R.id.id_edit_text);
        ViewUtil.resizeView(this, R.id.btn_more_image);

        ViewUtil.resizeView(this, R.id.pw_edit_text_Layout);
        ViewUtil.resizeView(this, R.id.ico_pw);
        ViewUtil.resizeView(this, R.id.pw_edit_text);

        ViewUtil.resizeView(this, R.id.login_button);
        ViewUtil.resizeView(this, R.id.findPassword_button);

        ViewUtil.resizeView(this, R.id.contact_button);
        ViewUtil.resizeView(this, R.id.web_ad_label);

        // These extras may be absent, in which case getStringExtra returns null; mGcmUse is sent
        // unchanged as the gcmUse request parameter.
        mVerstion = getIntent().getStringExtra("version");
        mGcmUse = getIntent().getStringExtra("gcmUse");

        mInputId = (EditText) findViewById(R.id.id_edit_text);
        mInputPw = (EditText) findViewById(R.id.pw_edit_text);
        // Prefills the ID with whatever the last login attempt stored in the session, because
        // onLoginButton saves it before the request is sent.
        mInputId.setText(SessionManager.getInstance().getUserId());

        mWebAdLabel = (TextView)findViewById(R.id.web_ad_label);
        mWebAdLabel.setText(Html.fromHtml(getResources().getString(R.string.intro_str_0021)));
        // The label is hidden right after this listener is set, so the browser opens only if the
        // label is made visible again; the address comes from the achat.web.url system property,
        // with a built-in default.
        mWebAdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(System.getProperty("achat.web.url", "http://chatservice.example"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        mWebAdLabel.setVisibility(View.GONE);
    }

    /**
     * Held in a field so the dialog callback can map the tapped row index back to its email, since
     * rows follow the array order given to setItems; an empty list gives a dialog with only its
     * title.
     */
    ArrayList<String> arraylist;
    public void onFindEmail(View v) {
        arraylist = MemberDao.getMember(this);

        CharSequence[] email = arraylist.toArray(new String[arraylist.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.alert_message_0084);
        builder.setItems(email, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mInputId.setText(arraylist.get(which));
            }
        })
            .show();
    }

    /**
     * Checks the email first, then the password, and shows only the first failing message; only
     * when both pass are they stored in SessionManager, and that must happen before getMemberLogin
     * because the request reads userId and passwd from the session.
     */
    public void onLoginButton(View v) {
        if (!Util.isVaildEmail(mInputId.getText().toString())) {
            showDialog(getResources().getString(R.string.alert_message_0032));

        }else if ((!Util.isVaildPwd(mInputPw.getText().toString()))) {
            showDialog(getResources().getString(R.string.alert_message_0033));

        }else {

            SessionManager.getInstance().setUserId(mInputId.getText().toString());
            SessionManager.getInstance().setUserPw(mInputPw.getText().toString());
            getMemberLogin();
        }
    }
	/**
	 * Opens the password-recovery page in WebViewActivity with type 2; the URL is the web base
	 * address with the app language and the device UUID appended as lang and uuid query
	 * parameters.
	 */
	public void onPwdButton(View v) {
        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("url", System.getProperty("achat.web.url", "http://chatservice.example") + "/join/findPasswd.php?"
                + "lang=" + JalriBexApp.getLangCode() + "&uuid="
                + JalriBexApp.getUUID(LoginActivity.this));
        intent.putExtra("title", getResources().getString(R.string.intro_str_0022));

        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    /**
     * Builds a support email whose body places the device UUID between two resource strings, then
     * lets the user pick the mail app.
     */
    public void onQnAButton(View v) {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "help@chatservice.example" });
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Help JalriBex");
        email.putExtra(android.content.Intent.EXTRA_TEXT, "----------------------------------------------------------------"
                + "\n"
                + getResources().getString(R.string.setting_str_0013)
                + "\nUUID : "
                + JalriBexApp.getUUID(this)
                + "\n"
                + getResources().getString(R.string.setting_str_0004)
                + "\n----------------------------------------------------------------\n");
        startActivity(Intent.createChooser(email, "Send Email Using:"));
    }

    /**
     * Sends the login with the credentials from the session plus device details: UUID, push token,
     * app version, OS release, model, Android ID and IP. isSuccess carries the outcome from
     * onResult to onFinish, which reads it after hiding the loading dialog.
     */
    private void getMemberLogin() {
        GetMemberLoginApi api = new GetMemberLoginApi(this);
        api.addParam("uuid", JalriBexApp.getUUID(this));
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("pushToken", SessionManager.getInstance().getPushToken());
        api.addParam("version", Constants.SERVICE_VERSION_NAME);
        api.addParam("os", Build.VERSION.RELEASE);
        api.addParam("model", Build.MODEL);
        api.addParam("gcmUse", mGcmUse);
        api.addParam("imei", JalriBexApp.getAndroidId());
        api.addParam("ip", Util.getDeviceIp());

        api.request(new Request.RequestHandler() {
            // Starts false and is set only after the whole profile has been copied to the session,
            // so a refused level, an error code or an exception leaves the user on this screen.
            boolean isSuccess = false;

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object obj, Exception e) {
                if (e == null) {
                    try {
                        UserModel user = (UserModel) obj;
                        // levels 6 and 7 are refused with a message
                        if (user.getLevel() == 6) {
                            // The OK button does nothing beyond closing the dialog; isSuccess
                            // stays false, so onFinish does not leave the login screen.
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setMessage(R.string.alert_message_0039)
                                    .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();

                        } else if (user.getLevel() == 7) {
                            new AlertDialog.Builder(LoginActivity.this)
                                    .setMessage(R.string.alert_message_0003)
                                    .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();

                        } else {
                            // Numeric flags become booleans in two ways: isSend is true for any
                            // non-zero value, the others only when the value is exactly 1. A value
                            // of 2 therefore sets isSend true but newcomer, push and achat push
                            // false.
                            SessionManager.getInstance().setMemberLevel(user.getLevel());
                            SessionManager.getInstance().setMemberToken(user.getAccessToken());
                            SessionManager.getInstance().setIsSend(user.getIsSend() != 0);
                            SessionManager.getInstance().setUserAge(user.getBirthday());
                            SessionManager.getInstance().setUserNewcomer(user.getIsNewcomer() == 1);
                            SessionManager.getInstance().setPushStatus(user.getIsPush() == 1);
                            SessionManager.getInstance().setAchatPushStatus(user.getIsAchatPush() == 1);
                            SessionManager.getInstance().setReceiveLanguage(user.getIsAnotherLang());
                            SessionManager.getInstance().setUserNickname(user.getNickname());
                            SessionManager.getInstance().setUserGender(user.getGender());
                            SessionManager.getInstance().setIsPosition(user.getIsPosition());

                            // Turns auto login on and saves the email with MemberDao, which is
                            // where onFindEmail gets its list on later visits.
                            SessionManager.getInstance().setAutoLogin(true);
                            SessionManager.getInstance().setUserLeveUpdateDate(user.getUpdateDate());
                            MemberDao.addEmail(LoginActivity.this, SessionManager.getInstance().getUserId());

                            isSuccess = true;
                        }
                    } catch (Exception ex) {
                    }
                } else {

                    if (obj != null) {
                        // On failure obj carries a numeric error code. Codes 100 and 102 show the
                        // same message as refused level 7, codes 112 and 113 share another
                        // message, and any other code shows no dialog.
                        int errorCode = (int) obj;

                        switch (errorCode) {
                            case 100:
                            case 102:
                                showDialog(getResources().getString(R.string.alert_message_0003));
                                break;
                            case 112:
                            case 113:
                                showDialog(getResources().getString(R.string.alert_message_0009));
                                break;
                        }

                    } else {
                        if (e.getMessage().equals("java.net.SocketTimeoutException")) {

                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);

                // The loading dialog is hidden whatever the outcome; only a successful login opens
                // FragMainActivity and finishes this activity with RESULT_OK, so the activity that
                // started it can tell the login worked.
                if (isSuccess) {
                    Intent intent = new Intent(LoginActivity.this,
                            FragMainActivity.class);
                    startActivity(intent);

                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
