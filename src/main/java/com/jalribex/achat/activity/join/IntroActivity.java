/*
 * Entry screen that uses the authJoin extra to choose its start: show login only, force the user
 * into sign-up, or show a rejoin date and then close. The join button first asks the server
 * whether this device's Android ID is already registered. A zero answer opens JoinActivity; any
 * other answer offers login instead. Join and login are both started for a result, and a RESULT_OK
 * from either (request codes 5 and 6) closes this screen. The flagPrc flag keeps a second device
 * check from starting while one is still running.
 */
package com.jalribex.achat.activity.join;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.BaseActivity;
import com.jalribex.achat.api.GetMemberIMEICheckApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.service.AppStateService;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.DateUtil;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;

public class IntroActivity extends BaseActivity {
	/**
	 * True from the moment a device check is sent until that request's onFinish callback;
	 * onJoinButton ignores taps while it is set, so repeated taps send only one request.
	 */
	private boolean flagPrc = false;
	/**
	 * Set at the end of onCreate; both button handlers do nothing until it is true.
	 */
	private boolean flagCert = false;
	/**
	 * Value of the authJoin extra, 0 when the extra is absent; it picks the startup branch in
	 * onCreate, and the value 3 also changes what onJoinButton does.
	 */
	private int authJoin;
	/**
	 * Used only to build the rejoin-date text shown when authJoin is 3.
	 */
	private String removeDate;
	/**
	 * Forwarded to LoginActivity as the gcmUse string extra, so 1 becomes "1".
	 */
	private int mPlayServices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);

		TelephonyManager mTelephonyManager = (TelephonyManager) JalriBexApp
				.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

		ViewUtil.setRate(this);

		ViewUtil.resizeView(this, R.id.intro_layout);
		ViewUtil.resizeView(this, R.id.intro_image_view);

		ViewUtil.resizeView(this, R.id.text_label1);
		ViewUtil.resizeView(this, R.id.text_label2);
		ViewUtil.resizeView(this, R.id.text_label3);

		ViewUtil.resizeView(this, R.id.buttonLayout);
		ViewUtil.resizeView(this, R.id.login_button);
		ViewUtil.resizeView(this, R.id.join_button);

		authJoin = getIntent().getIntExtra("authJoin", 0);
		removeDate = getIntent().getStringExtra("removeDate");
		mPlayServices = getIntent().getIntExtra("playServices", 0);

		/*********************************************************
		 * 회원가입, 로그인, 버튼 표시 설정
		 * ********************************************************/
		switch (authJoin) {
		// Case 1 shows only the login button; the join button keeps whatever visibility the layout
		// gives it.
		case 1:
			findViewById(R.id.login_button).setVisibility(View.VISIBLE);
			break;

		case 2:
			// Case 2 shows a non-cancelable dialog whose only button opens sign-up directly,
			// skipping the device check that onJoinButton performs; request code 5 lets
			// onActivityResult close this screen when sign-up succeeds.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(
							getResources().getString(R.string.alert_message_0038))
					.setPositiveButton(R.string.alert_message_0047,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(IntroActivity.this,
											JoinActivity.class);
									startActivityForResult(intent, 5);
								}
							}).show();
			break;

		// 재가입 가능일 안내 후 종료
		case 3:
			// The dialog cannot be dismissed with back or an outside tap, so its button, which
			// finishes this activity, is the only way out.
			new AlertDialog.Builder(this)
					.setCancelable(false)
					.setMessage(
							getResources().getString(R.string.alert_message_0003)
									+ " ("
									+ DateUtil.reJoinDate(this, removeDate)
									+ ")")
					.setPositiveButton(R.string.alert_message_0047,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
			break;

		//기본 상태값 
		default:
			// Any other value, including 0 when the extra is missing, shows both buttons.
			findViewById(R.id.join_button).setVisibility(View.VISIBLE);
			findViewById(R.id.login_button).setVisibility(View.VISIBLE);
			break;
		}

		TextView labelView1 = (TextView) findViewById(R.id.text_label1);
		TextView labelView2 = (TextView) findViewById(R.id.text_label2);
		TextView labelView3 = (TextView) findViewById(R.id.text_label3);

		labelView1.setText(R.string.intro_str_0000);
		labelView2.setText(R.string.intro_str_0001);
		labelView3.setText(R.string.intro_str_0002);

		flagCert = true;

		// Util.copyDB runs only when Util.isCheckDB reports false; any exception is swallowed, so
		// a failure here never stops the screen from showing.
		try {
			if (!Util.isCheckDB(this)) {
				Util.copyDB(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 기기 ID 중복 확인 요청
	 */
	private void requestMemberIMEICheck() {
		// Set before the request goes out so that taps arriving while the server answers are
		// ignored; it is cleared only in onFinish.
		flagPrc = true;

		GetMemberIMEICheckApi request = new GetMemberIMEICheckApi(this);
		request.addParam("imei", JalriBexApp.getAndroidId());
		request.request(new Request.RequestHandler() {
			public void onResult(Object result, Exception e) {
				if (e == null) {
					// A successful result is an Integer; 0 means no account uses this ID, and any
					// other value sends the user toward login.
					int device = (Integer) result;

					//0 중복아아디 없음
					if (device == 0) {
						Intent intent = new Intent(IntroActivity.this,
								JoinActivity.class);
						startActivityForResult(intent, 5);
					} 
					else {
						// The answer arrives asynchronously, so no dialog is built once the
						// activity is already finishing.
						if (!IntroActivity.this.isFinishing()) {
							AlertDialog alertDialog = new AlertDialog.Builder(
									IntroActivity.this).setCancelable(false)
									.setMessage(
											getResources().getString(
													R.string.intro_str_0036))
									.setPositiveButton(R.string.alert_message_0047,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Reuses the login handler with a throwaway View;
													// onLoginButton never reads its argument.
													onLoginButton(new View(
															IntroActivity.this));
												}
											}).show();
						}
					}
				} else if(result != null){
					// On failure the result, when present, carries an Integer code; codes 100,
					// 102, 112 and 113 share one message, and any other code shows nothing.
					int code = (Integer)result;
					if(code == 100 || code == 102 || code == 112 || code == 113){
						showDialog(getResources().getString(
								R.string.alert_message_0009));
					}
				}
			}

			@Override
			public void onFinish() {
				flagPrc = false;
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Sets the global end flag and stops AppStateService before finishing, so backing out of
		// this screen also ends that service.
		Constants.IS_APPLICATION_END = true;

		Intent assistantIntent = new Intent(this, AppStateService.class);
		stopService(assistantIntent);
		finish();
	}

	public void onJoinButton(View v) {
		if (flagCert) {
			// With authJoin 3 no request is made; the rejoin date is shown again, this time in a
			// cancelable dialog.
			if (authJoin == 3) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(
										R.string.alert_message_0003)
										+ " ("
										+ DateUtil.reJoinDate(this,
												removeDate) + ")").show();
			} else {
				// 회원가입
				if (!flagPrc) {
					requestMemberIMEICheck();
				}
			}
		}
	}

	public void onLoginButton(View v) {
		if (flagCert) {
			// 로그인
			  Intent intent = new Intent(this, LoginActivity.class);
			  intent.putExtra("version", Constants.SERVICE_VERSION_NAME);
			  intent.putExtra("os", Build.VERSION.RELEASE);
			  intent.putExtra("model", Build.MODEL);
			  intent.putExtra("gcmUse", ""+mPlayServices);
			 
			// Request code 6 lets onActivityResult tell a login return apart from a sign-up
			// return.
			startActivityForResult(intent, 6);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// A successful return from sign-up (5) or login (6) closes this screen; any other
			// result leaves it open so the user can choose again.
			if (requestCode == 5 || requestCode == 6) {
				finish();
			} 
		}
	}
}
