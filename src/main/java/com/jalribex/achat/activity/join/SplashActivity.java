/*
 * Runs app startup behind the splash layout. It sets up the ad SDKs, a download folder and the
 * push mode, then asks for runtime permissions on API 23 and up, or waits 200 ms on older systems,
 * before checking the server version. If the version check lets the app go on, a member check by
 * device UUID leads to one of three outcomes: a server work notice that closes the app, an
 * auto-login attempt, or the intro screen. Auto-login copies the returned profile into the
 * SessionManager singleton and routes to the main or intro screen by member level. Startup values
 * are shared through static Constants fields that later screens read.
 */
package com.jalribex.achat.activity.join;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.BaseActivity;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.ad.AudienceNetworkInitializeHelper;
import com.jalribex.achat.api.GetMemberCheckApi;
import com.jalribex.achat.api.GetMemberLoginApi;
import com.jalribex.achat.api.GetServiceVersionApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.gcm.GCMIntentService;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.UserCheckModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.model.VersionModel;
import com.jalribex.achat.service.AppStateService;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomTextView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class SplashActivity extends BaseActivity {

    /** 버전코드 */
    private PackageInfo mPackageInfo;
    private CustomTextView mVersionLabel;

    /** 퍼미션 요청 */
    private static final String[] MANDATORY_PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * Failed auto-login responses needed before startup falls back to a new member check instead
     * of the closing dialog.
     */
    private final int LOGIN_MAX_COUNT = 3;
    /**
     * Counts every login response, success or failure, and is never reset. It therefore keeps
     * growing across repeated member-check and login rounds in the same activity instance.
     */
    private int mLoginRequestCount = 0;;
    /**
     * Set only inside the Firebase completion listener, so its value depends on when that
     * asynchronous callback runs.
     */
    private String mRegId;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        /* 페이스 북 앱 호출 */
        AudienceNetworkInitializeHelper.initialize(SplashActivity.this);

        /* 페이스북 광고 프로세스에서 실행된 경우 이후 초기화를 하지 않는다. */
        if (AudienceNetworkAds.isInAdsProcess(this)) {
            // Returning here skips version checking and navigation, so in the ads process this
            // activity never leaves the splash layout.
            return;
        }

        Log.i("uuid 조회>>", JalriBexApp.getUUID(this));
        Log.i("imei 조회>>", JalriBexApp.getAndroidId());

        ViewUtil.setRate(this);
        ViewUtil.resizeView(this, R.id.loading_imageView);
        ViewUtil.resizeView(this, R.id.versionLabel);

        // admob
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        // Resets the shared ad error counter on each launch of this screen.
        Constants.ADS_ERROR_COUNT = 0;

        // Obtain the shared Tracker instance.
        ((JalriBexApp) getApplication()).getTracker(JalriBexApp.TrackerName.APP_TRACKER)
                .enableAdvertisingIdCollection(true);

        // 버전코드를 가져온다.
        try {
            // Flag 0 asks only for basic package data. The versionName feeds the label, the
            // version API parameter and the login request, while versionCode is used for the
            // update comparison.
            mPackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Constants.SERVICE_VERSION_NAME = mPackageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs before the permission request, so the push mode in Constants.SERVICE_GCM_USED is
        // set before any login or intro call reads it.
        onAppInit(); // 앱 초기화

        mVersionLabel = (CustomTextView) findViewById(R.id.versionLabel);
        // Uses the value copied into Constants above, so it shows the installed versionName once
        // the package lookup succeeds.
        mVersionLabel.setText("ver. "+ Constants.SERVICE_VERSION_NAME);

        // On API 23 and up the version check waits for onRequestPermissionsResult. Older systems
        // grant permissions at install time, so only a short 200 ms delay is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 권한 체크 요청 함수
            checkPermission(MANDATORY_PERMISSIONS);
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    versionCheck();
                }
            }, 200);
        }
    }

    /**
     * The single request code used for the whole MANDATORY_PERMISSIONS array, matched in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSION_REQUEST_STORAGE = 1000;
    /**
     * 권한 체크 요청하는 함수 - Android 6.0 이상
     * @param permissions
     */
    private void checkPermission(String[] permissions){
        // Requests all seven permissions in one system prompt. The result arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_STORAGE);
    }

    /**
     * 권한체크 결과 - Android 6.0 이상
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSION_REQUEST_STORAGE: {
                // Any single denial stops startup with the permission dialog, and versionCheck
                // runs only when no entry is denied. If the request was cancelled and the arrays
                // are empty, the loop does not run and versionCheck proceeds.
                for (int i = 0, len = permissions.length; i < len; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        //권한 획득 실패
                        dialogPermissions();
                        return;
                    }
                }
                // 권한 획득 성공
                versionCheck();
            }
        }
    }

    /**
     * 권한체크 거부 시 띄워주는 다이얼로그 - Android 6.0 이상
     */
    private void dialogPermissions() {
        // The dialog cannot be dismissed by tapping outside it. The positive button closes the
        // app, and the negative button opens system settings so the user can grant the permissions
        // there.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getText(R.string.alert_message_0054));
        builder.setCancelable(false);
        builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
        builder.setPositiveButton(getResources().getText(R.string.alert_message_0056),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setNegativeButton(getResources().getText(R.string.alert_message_0055),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }
                    }
                });
        builder.show();
    }

    /**
     * 앱 필수 설정 등록
     */
    private void onAppInit() {
        // 파일 다운로드 경로 설정
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/AChat/";
        // The folder sits under external storage, which is why the storage permissions are in the
        // mandatory list. The path is kept in SessionManager for later downloads.
        Util.makeDirectory(filePath);
        SessionManager.getInstance().setFilePath(filePath);

        Constants.APP_UPDATE_STATE = 3;
        // The flag is cleared before AppStateService starts, so the service begins with the app
        // marked as running.
        Constants.IS_APPLICATION_END = false;
        startService(new Intent(this, AppStateService.class));

        // 구글 플레이 서비스 사용 가능 여부에 따라 푸시 사용 방식을 설정한다.
        if (checkPlayServices()) {
            // 1 means Firebase push with a token registration, and 2 means push without Play
            // Services. The value is sent as gcmUse at login and passed to the intro screen as
            // playServices.
            Constants.SERVICE_GCM_USED = 1;
            registerInBackground();
        } else {
            // 플레이 서비스를 사용할 수 없는 경우
            Constants.SERVICE_GCM_USED = 2;
        }
    }

    // 서버 버전 조회 API
    private void versionCheck() {
        GetServiceVersionApi service = new GetServiceVersionApi(this);
        // The server receives the versionName, but the update decision below compares the integer
        // versionCode with the one the server returns.
        service.addParam("appVersion", mPackageInfo.versionName);
        service.request(new Request.RequestHandler() {

            @Override
            public void onResult(Object object, Exception error) {

                // An error code shows its message; any other failure offers a retry.
                if (error == null && object != null) {
                    VersionModel item = (VersionModel) object;
                    // For example, an installed versionCode of 12 and a server value of 13 take
                    // the update branch, while an equal or higher installed code goes straight to
                    // the member check.
                    if (mPackageInfo.versionCode < item.getVersionCode()) {
                        // isForce 값이 0이면 업데이트 다이얼로그를 띄운다.
                        if(item.getIsForce() == 0){
                            // Reached when isForce is 0. The dialog cannot be cancelled, and its
                            // only button opens the store page for this package and finishes the
                            // splash, so startup does not continue.
                            new AlertDialog.Builder(SplashActivity.this).setCancelable(false).setMessage(getResources().getString(R.string.version_enforcement_message)).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse("market://details?id=com.jalribex.achat"));
                                    startActivity(intent);
                                    finish();
                                }
                            }).show();
                        } else {
                            // 회원의 상태에 따라서 회원 정보를 조회 할지 회원가입을 시켜줄지 분기
                            requestMemberCheck();
                        }
                    } else {
                        requestMemberCheck();
                    }
                } else if (object != null) {
                    // An error paired with a non-null object means the server returned an error
                    // code, which gets a message dialog with no retry.
                    showDialog(getResources().getString(R.string.alert_message_0009));
                } else if (!isFinishing()) {
                    // With no response object, the dialog offers a retry that starts a fresh
                    // version check. It is skipped if the activity is already finishing, to avoid
                    // showing a dialog on a closing window.
                    new AlertDialog.Builder(SplashActivity.this).setMessage(R.string.alert_message_0008).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            versionCheck();
                        }
                    }).show();
                }
            }
        });
    }

// [START 로그인 관련 ]===================================================================================================================================================

    // 인트로 화면으로 이동
    private void onMoveIntro(int authJoin, String removeDate) {
        // Passes the member type and removal date from the member check, plus the push mode, for
        // the intro screen to use.
        Intent takeOverIntent = new Intent(SplashActivity.this, IntroActivity.class);

        takeOverIntent.putExtra("authJoin", authJoin);
        takeOverIntent.putExtra("removeDate", removeDate);
        takeOverIntent.putExtra("playServices", Constants.SERVICE_GCM_USED);

        startActivity(takeOverIntent);
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    // 메인 화면으로 이동
    public void onMoveMain() {
        Intent takeOverIntent = new Intent(SplashActivity.this, FragMainActivity.class);
        startActivity(takeOverIntent);
        finish();
    }

    // 회원정보 조회 API
    private void requestMemberCheck() {
        // Identifies the device by UUID only. The server's answer decides between a work notice,
        // auto-login and the intro screen.
        GetMemberCheckApi service = new GetMemberCheckApi(this);
        service.addParam("uuid", JalriBexApp.getUUID(this));
        service.request(new Request.RequestHandler() {

            // onResult saves the parsed model and a success flag, and onFinish acts on them. This
            // relies on onFinish running after onResult on this same handler.
            UserCheckModel item;
            boolean onSuccess = false;

            @Override
            public void onResult(Object object, Exception error) {
                if (error == null) {
                    item = (UserCheckModel) object;
                    onSuccess = true;
                } else {
                    if (object != null) {
                        // Codes 112, 113, 102 and 100 share one message. Any other code shows
                        // nothing and leaves startup stopped on the splash.
                        int codeNumber = (Integer) object;
                       switch (codeNumber){
                           case 112:
                           case 113:
                           case 102:
                           case 100:
                               showDialog(getResources().getString(R.string.alert_message_0009));
                               break;
                       }

                    } else {
                        // Any network failure offers a retry, and tapping the button starts a fresh
                        // member check.
                        if (!isFinishing()) {
                            new AlertDialog.Builder(SplashActivity.this).setMessage(R.string.alert_message_0008).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    requestMemberCheck();
                                }
                            }).show();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

                // 처리 성공되지 않은 경우 패스
                if (!onSuccess) {
                    // Failures were already handled in onResult, which either showed a message or
                    // offered a retry.
                    return;
                }

                // An isWork value of 1 shows the server-supplied work message, and its button
                // closes the app. Any other value continues startup.
                if (item.getIsWork() != 1) {
                    // 자동로그인 인지 비교
                    if (SessionManager.getInstance().getAutoLogin()) {
                        // Auto-login sends the stored credentials, so the member check's authJoin
                        // and removeDate are not used on this path.
                        getMemberLogin();
                    } else {
                        // 회원이 이미 존재한다면
                        if (item.getAuthJoin() == 1) {
                            // 회원 아이디 저장
                            SessionManager.getInstance().setUserId(item.getUserId());
                        }

                        // 애너미챗 회원 유형 및 회원 탈퇴 날짜 표기를 위하여
                        onMoveIntro(item.getAuthJoin(), item.getRemoveDate());
                    }
                } else {

                    // 작업 메시지를 보여주고 종료
                    new AlertDialog.Builder(SplashActivity.this).setMessage(item.getWorkMsg()).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    }).show();
                }
            }
        });
    }

    // 자동 로그인 API
    private void getMemberLogin() {
        // Sends the stored user ID, password and push token along with device details. The push
        // token may still be empty if Firebase has not yet returned one.
        GetMemberLoginApi service = new GetMemberLoginApi(this);
        service.addParam("uuid", JalriBexApp.getUUID(this));
        service.addParam("userId", SessionManager.getInstance().getUserId());
        service.addParam("passwd", SessionManager.getInstance().getUserPw());
        service.addParam("pushToken", SessionManager.getInstance().getPushToken());
        service.addParam("version", Constants.SERVICE_VERSION_NAME);
        service.addParam("os", Build.VERSION.RELEASE);
        service.addParam("model", Build.MODEL);
        service.addParam("gcmUse", Constants.SERVICE_GCM_USED+"");
        service.addParam("imei", JalriBexApp.getAndroidId());
        service.addParam("ip", Util.getDeviceIp());
        service.request(new Request.RequestHandler() {

            // Set only when the response parses as a UserModel. onFinish uses it to choose between
            // navigation and failure handling.
            boolean isResult = false;

            @Override
            public void onStart() {
                // Shows the loading dialog, which onFinish hides on every outcome.
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object object, Exception error) {
                // Counted before the result is checked, so successes also move the counter toward
                // LOGIN_MAX_COUNT.
                mLoginRequestCount++;
                if (error == null) {
                    try {
                        UserModel item = (UserModel) object;

                        // 회원 레벨이 6, 7인 경우 자동 로그인을 해제한다.
                        if(item.getLevel() == 6 || item.getLevel() == 7){
                            // 로그인 회원레벨 정보 저장
                            SessionManager.getInstance().setMemberLevel(item.getLevel());
                            // Members at level 6 or 7 keep only their level, and auto-login is
                            // turned off, so the next launch goes through the intro screen.
                            SessionManager.getInstance().setAutoLogin(false);
                            isResult = true;
                        }else{
                            // 로그인시 회원레벨 정보 저장
                            SessionManager.getInstance().setMemberLevel(item.getLevel());

                            // 멤버토큰 값 저장
                            SessionManager.getInstance().setMemberToken(item.getAccessToken());

                            // 회원 발송여부
                            SessionManager.getInstance().setIsSend(item.getIsSend() == 0 ? false : true);

                            // 회원 (생일) 나이
                            SessionManager.getInstance().setUserAge(item.getBirthday());

                            // 회원 신규가입 자 체크 값 저장
                            SessionManager.getInstance().setUserNewcomer(item.getIsNewcomer() == 1 ? true : false);

                            // 회원 푸시 알람 여부
                            SessionManager.getInstance().setPushStatus(item.getIsPush() == 1 ? true : false);

                            // 회원 애너미챗 푸시 알람 잠금 여부
                            SessionManager.getInstance().setAchatPushStatus(item.getIsAchatPush() == 1 ? true : false);

                            // 회원 닉네임
                            SessionManager.getInstance().setUserNickname(item.getNickname());

                            // 회원 성별
                            SessionManager.getInstance().setUserGender(item.getGender());

                            // 회원 위치 허용 여부
                            SessionManager.getInstance().setIsPosition(item.getIsPosition());

                            // 회원 변경날짜
                            SessionManager.getInstance().setUserLeveUpdateDate(item.getUpdateDate());

                            // All profile fields are saved before isResult is set, so onFinish
                            // only routes to the main screen after the session is filled.
                            isResult = true;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    if (object != null) {
                        // Codes 100 and 113 share one message and 102 has its own. Other codes
                        // only fall through to the failure handling in onFinish.
                        int codeNumber = (Integer) object;
                        switch (codeNumber){
                            case 100:
                                showDialog(getResources().getString(R.string.alert_message_0009));
                                break;
                            case 113:
                                showDialog(getResources().getString(R.string.alert_message_0009));
                                break;
                            case 102:
                                showDialog(getResources().getString(R.string.alert_message_0039));
                                break;
                        }
                    } else {
                        if (error.getMessage().equals("java.net.SocketTimeoutException")) {

                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // Hides the loader first so that no navigation or dialog happens while it is still
                // showing.
                showLoadingDialog(false);

                if (isResult) {
                    // 회원레벨에 따른 화면 분기
                    if((SessionManager.getInstance().getMemberLevel() == 6 )|| (SessionManager.getInstance().getMemberLevel() == 7)) {
                        // Levels 6 and 7 go to the intro screen as existing members (authJoin 1)
                        // with an empty removal date.
                        onMoveIntro(1,"");
                    } else {
                        onMoveMain();
                    }
                } else {
                    // For example, after the third counted response the app runs a new member
                    // check instead of closing. On the first and second failures it shows the
                    // closing dialog.
                    if(mLoginRequestCount >= LOGIN_MAX_COUNT) {
                        // 로그인 요청 횟수 초과 시 회원정보를 다시 조회한다.
                        requestMemberCheck();
                    } else {
                        if (SplashActivity.this != null && !SplashActivity.this.isFinishing()) {
                            // Its only button finishes the activity. If the activity is already
                            // finishing, it closes without a dialog.
                            new AlertDialog.Builder(SplashActivity.this).setMessage(R.string.alert_message_0018).setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    finish();
                                }
                            }).show();
                        } else {
                            finish();
                        }
                    }
                }
            }
        });
    }
// [END 로그인 관련 ]=====================================================================================================================================================

// [START GCM 관련 ]===================================================================================================================================================

    // FCM 토큰을 받아 푸시 토큰으로 저장한다.
    private void registerInBackground() {
        // Runs on a background thread, but the token arrives later through the Firebase listener.
        // The logged and returned mRegId therefore reflect whatever the field held when the task
        // ran.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                FirebaseInstanceId.getInstance().getInstanceId()
                        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                            @Override
                            public void onComplete(Task<InstanceIdResult> task) {
                                if (!task.isSuccessful()) {
                                    Log.d("fcm>>", "getInstanceId failed", task.getException());
                                    return;
                                }

                                // Get new Instance ID token
                                mRegId = task.getResult().getToken();
                                // Stored in SessionManager, from which getMemberLogin reads it as
                                // pushToken.
                                SessionManager.getInstance().setPushToken(mRegId);
                            }
                        });

                Log.d("fcm>>>", "FCM Registration Token: "+mRegId);
                return mRegId;
            }

            @Override
            protected void onPostExecute(String msg) {

            }
        }.execute(null, null, null);
    }

    private boolean checkPlayServices() {
        // Any result other than SUCCESS, such as a missing or outdated Play Services install,
        // returns false and selects push mode 2.
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }
    // [END GCM 관련 ]===================================================================================================================================================

    @Override
    protected void onResume() {
        // Clears the stored unread push counts and removes the chat and message notifications whenever
        // the splash screen becomes visible.
        SessionManager.getInstance().setGCMAchatCount(0);
        SessionManager.getInstance().setGCMMessageCount(0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Both push notification IDs are cancelled along with the counters being reset, so no
        // stale badge or notification remains.
        notificationManager.cancel(GCMIntentService.PUSH_TYPE_MASSEGE);
        notificationManager.cancel(GCMIntentService.PUSH_TYPE_ACHAT);

        super.onResume();
    }
}
