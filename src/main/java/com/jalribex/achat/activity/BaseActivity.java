/*
 * Common base for the app's activities. It registers a connectivity-change receiver for the
 * activity's lifetime, colors the status bar, and finishes the activity on resume once the
 * app-wide end flag is set. It also offers helpers for toasts, message dialogs and a blocking
 * loading dialog. The two loading-dialog methods share one flag, so at most one of their dialogs
 * is up at a time, and each dialog is closed by calling the same method with false.
 */
package com.jalribex.achat.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.jalribex.achat.R;
import com.jalribex.achat.dialog.AdLoadingDialog;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.dialog.LoadingDialog;
import com.jalribex.achat.dialog.TwoButtonDialog;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.NetworkBroadcastReceiver;

@SuppressWarnings("deprecation")
public class BaseActivity extends FragmentActivity {

    /**
     * Holds the last toast shown, so a second call while it is still visible cancels it instead of
     * stacking another.
     */
    private Toast mToast;
    /**
     * Shared by showLoadingDialog and showAdLoadingDialog. While either dialog is up, a show
     * request to either method returns without doing anything.
     */
    private boolean IsShowProgressDialog = false;
    private LoadingDialog mLoadingDialog;
    private AdLoadingDialog mAdLoadingDialog;
    private NetworkBroadcastReceiver receiver;

    /**
     * Works as a toggle: a call made while the previous toast is visible only cancels it and shows
     * nothing new.
     */
    public void showOverKeyboardToast(View anchor, String message){
        if(mToast != null && mToast.getView() != null && mToast.getView().getWindowVisibility() == View.VISIBLE){ // text toasts have no view from Android 11 on
            mToast.cancel();
            return;
        }

        mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the input method is active for the anchor, the toast is centered so the keyboard
        // does not cover it. Otherwise it sits 100 px above the bottom edge.
        if(manager.isActive(anchor)){
            mToast.setGravity(Gravity.CENTER, 0, 0);
        }else{
            mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 100);
        }
        mToast.show();
    }

    public void showDialog(String description){
        // Any Exception thrown while building or showing the dialog is swallowed, so the call
        // simply shows nothing.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(description).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            }).show();

        } catch (Exception e) {}
    }

    public void showDialog(String description, final Runnable runnable){
        DefaultDialog d = new DefaultDialog(this);
        d.setRunnable(runnable);
        d.setMessage(description);
        d.show();
    }

    public void showTwoButtonDialog(String description, final Runnable runnableDone, final Runnable runnableCancel){
        TwoButtonDialog d = new TwoButtonDialog(this);
        d.setMessage(description);
        d.setRunnableDone(runnableDone);
        d.setRunnableCancel(runnableCancel);
        d.show();

    }
    public void showTwoButtonDialog(String subject, String description, final Runnable runnableDone, final Runnable runnableCancel){

    }

    public void showLoadingDialog(boolean show) {
        // Does nothing once the activity is finishing, whether asked to show or to hide.
        if (isFinishing()) {
            return;
        }
        if (show) {
            if (IsShowProgressDialog) {
                return;
            }
            IsShowProgressDialog = true;

            // A new dialog is built on each show, and mLoadingDialog keeps the latest one so the
            // false call can dismiss it. setCancelable(false) means back or outside taps do not
            // close it; only showLoadingDialog(false) does.
            mLoadingDialog = new LoadingDialog(this);
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.show();

        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                IsShowProgressDialog = false;
            }
        }
    }
    public void showAdLoadingDialog(boolean show) {
        if (isFinishing()) {
            return;
        }
        if (show) {
            if (IsShowProgressDialog) {
                return;
            }
            IsShowProgressDialog = true;
            mAdLoadingDialog = new AdLoadingDialog(this);
            mAdLoadingDialog.setCancelable(false);
            mAdLoadingDialog.show();
        } else {
            if (mAdLoadingDialog != null) {
                mAdLoadingDialog.dismiss();
                IsShowProgressDialog = false;
            }
        }
    }

    protected boolean handlerException(Exception e) {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Constants.IS_APPLICATION_END is a global flag. Once it is set, every activity built on
        // this class finishes as soon as it comes back to the foreground.
        if(Constants.IS_APPLICATION_END){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it lives exactly as
        // long as the activity.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkBroadcastReceiver(this);
        registerReceiver(receiver, filter);



        // setStatusBarColor exists only from API 21, hence the check.
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets the window paint the bar so the color shows.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.STATUSBAR_BACKGROUND_COLOR));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }
}
