/*
 * Runs sign-up as a 14-page ViewPager wizard that collects email, password, gender, birth year and
 * city. On submit the inputs are checked locally, then three server calls run in a chain: an
 * email-overlap check, the join request, and a login. Each call starts the next only after it
 * succeeds. The join step stores the token, level and entered credentials in SessionManager, and
 * the login step reads the credentials back from there. A completed login opens FragMainActivity
 * and returns RESULT_OK to the caller. The city list is fetched once in onCreate, for the country
 * taken from the device locale.
 */
package com.jalribex.achat.activity.join;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.BaseActivity;
import com.jalribex.achat.activity.FragMainActivity;
import com.jalribex.achat.api.GetLocationListApi;
import com.jalribex.achat.api.GetMemberEmailOverlapApi;
import com.jalribex.achat.api.GetMemberLoginApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetMemberJoinApi;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.LocationModel;
import com.jalribex.achat.model.UserDeviceModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JoinActivity extends BaseActivity {
	/**
	 * Number of wizard pages, so page indexes run from 0 to 13; the adapter count, the last-page
	 * button rule and the forward bound all use it.
	 */
	final private int VIEW_PAGE_CNT = 14;
	private ArrayAdapter<String> mYearAdapter;
	private ArrayAdapter<String> mLocationAdapter;
	/**
	 * City models and their names share indexes, so a picker position pos gives the id from
	 * mLocationModels.get(pos) and the label from mLocationArray.get(pos).
	 */
	private ArrayList<LocationModel> mLocationModels;
	/**
	 * Picker rows are a leading intro_str_0019 entry, the years 2006 down to 1960, then
	 * intro_str_0020, which makes 49 entries in all.
	 */
	private List<String> mYearArray;
	private List<String> mLocationArray;
	/**
	 * Id of the chosen city, sent as cityId; it stays 0 if no city is picked.
	 */
	private int mUserLocationId = 0;
	/**
	 * Device locale read in onCreate; its country picks the city list and the nation parameter,
	 * and its language is sent as lang.
	 */
	private Locale locale;
	private ViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);

		ViewUtil.setRate(this);

		mViewPager = (ViewPager) findViewById(R.id.join_pager);
		mViewPager.setAdapter(new JoinViewPagerAdapter());

		final ImageView joinLeftButtonImage = (ImageView) ViewUtil.resizeView(
				this, R.id.joinLeftButtonImage);
		final ImageView joinRightButtonImage  = (ImageView) ViewUtil.resizeView(
				this, R.id.joinRightButtonImage);
		final Button joinLeftButton = (Button) ViewUtil.resizeView(this,
				R.id.joinLeftButton);
		final Button joinRightButton = (Button) ViewUtil.resizeView(this,
				R.id.joinRightButton);

		locale = getResources().getConfiguration().locale;

		SessionManager.getInstance().setCountryCode(
				locale.getCountry());

		// A locale with no country gives an empty code; KR is put in its place so the city request
		// and the join request carry a country.
		if (SessionManager.getInstance().getCountryCode().equals("")) {
			SessionManager.getInstance().setCountryCode("KR");
		}

		// Page 0 has nothing before it, so the back controls start hidden; onPageScrolled keeps
		// them in step after that.
		joinLeftButton.setVisibility(View.GONE);
		joinLeftButtonImage.setVisibility(View.GONE);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int currentPageIndex) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the left-hand page of the current scroll, so while dragging from
				// page 3 to page 4 it is 3; the first page hides back, the last page (13) hides
				// next, and every other page shows both.
				if (position == 0) {
					joinLeftButton.setVisibility(View.GONE);
					joinLeftButtonImage.setVisibility(View.GONE);
					joinRightButton.setVisibility(View.VISIBLE);
					joinRightButtonImage.setVisibility(View.VISIBLE);

				} else if (position == VIEW_PAGE_CNT - 1) {

					joinLeftButton.setVisibility(View.VISIBLE);
					joinLeftButtonImage.setVisibility(View.VISIBLE);
					joinRightButton.setVisibility(View.GONE);
					joinRightButtonImage.setVisibility(View.GONE);
				} else {
					joinLeftButton.setVisibility(View.VISIBLE);
					joinLeftButtonImage.setVisibility(View.VISIBLE);
					joinRightButton.setVisibility(View.VISIBLE);
					joinRightButtonImage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mYearArray = new ArrayList<String>();
		mYearArray.add(getResources().getString(R.string.intro_str_0019));

		// Years run newest first, from 2006 down to 1960 inclusive.
		for (int i = 2006; i >= 1960; i--) {
			mYearArray.add(i + "");
		}

		mYearArray.add(getResources().getString(R.string.intro_str_0020));

		mYearAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mYearArray);

		// The city list loads asynchronously; mLocationAdapter and mLocationModels stay null until
		// the response arrives.
		getLocationList();
	}

	public void onNextPageButton(View v) {
		// Stops at the last page, index 13; a tap there does nothing.
		if (mViewPager.getCurrentItem() < VIEW_PAGE_CNT - 1) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		}
	}

	public void onPrevPageButton(View v) {
		// ViewPager clamps the target index, so a tap on page 0 leaves the pager where it is.
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	public class JoinViewPagerAdapter extends PagerAdapter {

		/**
		 * Each page is a new JoinPageRow, and setImage(position) chooses what that page shows.
		 */
		public Object instantiateItem(View pager, int position) {
			JoinPageRow row = new JoinPageRow(JoinActivity.this);
			row.setImage(position);
			((ViewPager) pager).addView(row, 0);
			return row;
		}

		@Override
		public void destroyItem(View pager, int position, Object view) {
			((ViewPager) pager).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View pager, Object obj) {
			return pager == obj;
		}

		@Override
		public int getCount() {
			return VIEW_PAGE_CNT;
		}
	}

	@Override
	public void onBackPressed() {
		// Back asks for confirmation first; the positive button returns RESULT_CANCELED, which
		// leaves IntroActivity open, and the negative button only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(R.string.alert_message_0015)
				.setMessage(R.string.alert_message_0031)
				.setPositiveButton(R.string.alert_message_0047,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								setResult(RESULT_CANCELED);
								finish();

							}
						})
				.setNegativeButton(R.string.alert_message_0048,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								return;
							}
						}).show();
	}

	public void onMaleButton(View v) {
		// Gender is held only as which check mark is visible; onJoinButton reads it back with
		// isShown.
		findViewById(R.id.iv_gender_male).setVisibility(View.VISIBLE);
		findViewById(R.id.iv_gender_female).setVisibility(View.INVISIBLE);
	}

	public void onFemaleButton(View v) {
		findViewById(R.id.iv_gender_male).setVisibility(View.INVISIBLE);
		findViewById(R.id.iv_gender_female).setVisibility(View.VISIBLE);
	}

	public void onBirthButton(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getResources().getString(R.string.intro_str_0012))
				.setAdapter(mYearAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				((CustomTextView) findViewById(R.id.birth_text))
							.setText(mYearArray.get(pos));
			Toast.makeText(JoinActivity.this,
							getResources().getString(R.string.intro_str_0024),
					Toast.LENGTH_SHORT).show();
			}
		});

		builder.create().show();
	}

	public void onTermsButton(View v) {
		Intent intent = new Intent(this, TermsActivity.class);
		intent.putExtra("token", SessionManager.getInstance()
				.getMemberToken());
		startActivity(intent);
	}

	public void onJoinButton(View v) {
		String email = ((EditText) findViewById(R.id.id_edit_text)).getText()
				.toString();
		String passwd = ((EditText) findViewById(R.id.pw_edit_text)).getText()
				.toString();
		String re_passwd = ((EditText) findViewById(R.id.re_pw_edit_text))
				.getText().toString();
		String birthday =  ((TextView) findViewById(R.id.birth_text)).getText().toString();

		// Checks run in order and stop at the first failure; email, password and confirmation
		// errors also move the pager back one page.
		if (!Util.isVaildEmail(email)) {
			showDialog(getResources().getString(R.string.alert_message_0032));
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		} else if (!Util.isVaildPwd(passwd)) {
			showDialog(getResources().getString(R.string.alert_message_0033));
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		} else if (!passwd.equals(re_passwd)) {
			showDialog(getResources().getString(R.string.alert_message_0029));
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		} else if (!findViewById(R.id.iv_gender_male).isShown()
				&& !findViewById(R.id.iv_gender_female).isShown()) {
			showDialog(getResources().getString(R.string.alert_message_0034));
		} else if (birthday.equals(getResources().getString(R.string.intro_str_0012))) {
			showDialog(getResources().getString(R.string.alert_message_0035));
		} else {
			// Gender is M when the male check mark is visible and F otherwise; the previous branch
			// ensures that one of the two is showing.
			getUserIdOverlap(email, passwd, birthday,
					(findViewById(R.id.iv_gender_male).isShown()) ? "M" : "F");
		}
	}

	private void getUserIdOverlap(final String userId, final String passwd, final String birthday, final String gender) {
		GetMemberEmailOverlapApi request = new GetMemberEmailOverlapApi(this);
		request.addParam("userId", userId);

		request.request(new Request.RequestHandler() {

			public void onStart() {
				JoinActivity.this.showLoadingDialog(true);
			}

			@Override
			public void onResult(Object result, Exception e) {
				if (e == null) {
					JoinActivity.this.showLoadingDialog(false);
					// A result of 1 means the email is already registered; any other value goes on
					// to the join request.
					if ((Integer) result == 1) {
						showDialog(getResources().getString(
								R.string.alert_message_0037));
					} else {
						setMemberSign(userId, passwd, birthday, gender);
					}
				} else {
					JoinActivity.this.showLoadingDialog(false);
					handlerException(e);
				}
			}
		});
	}

	private void setMemberSign(final String userId, final String passwd, final String birthday, final String gender) {
		SetMemberJoinApi request = new SetMemberJoinApi(this);
		request.addParam("uuid", JalriBexApp.getUUID(this));
		request.addParam("device", "android");
		request.addParam("nation", SessionManager.getInstance()
				.getCountryCode());
		request.addParam("gender", gender);
		request.addParam("lang", locale.getLanguage());
		request.addParam("pushToken", SessionManager.getInstance()
				.getPushToken());
		request.addParam("isPush", "1");
		request.addParam("isAchatPush", "1");
		request.addParam("nickname", "");
		request.addParam("userId", userId);
		request.addParam("passwd", passwd);
		request.addParam("cityId", "" + mUserLocationId);
		// Only the first four characters of the chosen entry are sent, so a pick of "1985" is sent
		// as "1985".
		request.addParam("birthday", birthday.substring(0, 4));
		request.addParam("imei", JalriBexApp.getAndroidId());
		request.addParam("ip", Util.getDeviceIp());
		
		request.request(new Request.RequestHandler() {
			// Set in onResult and read in onFinish, so login starts only after the loading dialog
			// is dismissed, and only when the join succeeded.
			boolean isSuccess = false;

			@Override
			public void onStart() {
				JoinActivity.this.showLoadingDialog(true);
			}

			@Override
			public void onResult(Object result, Exception e) {
				if (e == null) {
					UserDeviceModel model = (UserDeviceModel) result;

					// An isSecede of 1 is treated as a failure: the alert_message_0003 text is
					// shown, nothing is stored and isSuccess stays false.
					if(model.getIsSecede() == 1){
						showDialog(getResources().getString(R.string.alert_message_0003));
					} else {
						isSuccess = true;

						// The token, level 1 and the entered credentials are saved here because
						// getMemberLogin reads userId and passwd back from SessionManager.
						SessionManager.getInstance().setMemberToken(
								model.getToken());
						SessionManager.getInstance().setMemberLevel(1);

						SessionManager.getInstance().setUserId(userId);
						SessionManager.getInstance().setUserPw(passwd);
						SessionManager.getInstance().setAutoLogin(true);
					}

				} else {
					// When handlerException does not handle the error, an exception message of
					// "112" gets its own dialog; other messages show nothing.
					if (!handlerException(e)) {
						if ("112".equals(e.getMessage())) {
							showDialog(getResources().getString(
									R.string.alert_message_0042));
						}
					}
				}
			}

			@Override
			public void onFinish() {
				JoinActivity.this.showLoadingDialog(false);
				if (isSuccess) {
					getMemberLogin();
				}
			}
		});
	}

	private void getMemberLogin() {
		GetMemberLoginApi request = new GetMemberLoginApi(this);
		request.addParam("uuid", JalriBexApp.getUUID(this));
		request.addParam("userId", SessionManager.getInstance().getUserId());
		request.addParam("passwd", SessionManager.getInstance().getUserPw());
		request.addParam("pushToken", SessionManager.getInstance()
				.getPushToken());
		request.addParam("version", Constants.SERVICE_VERSION_NAME);
		request.addParam("os", Build.VERSION.RELEASE);
		request.addParam("model", Build.MODEL);
		// Here gcmUse comes from Constants.SERVICE_GCM_USED, not from the playServices extra that
		// the intro screen received.
		request.addParam("gcmUse", Constants.SERVICE_GCM_USED + "");

		request.request(new Request.RequestHandler() {
			boolean isSuccess = false;

			public void onStart() {
				JoinActivity.this.showLoadingDialog(true);
			}

			@Override
			public void onResult(Object result, Exception e) {
				if (e == null) {
					try {
						UserModel user = (UserModel) result;

						// Levels 6 and 7 are rejected with alert_message_0039 and leave the
						// session as the join step left it, so no main screen opens.
						if (user.getLevel() == 6 || user.getLevel() == 7) {
							showDialog(getResources().getString(
									R.string.alert_message_0039));
						} else {
							SessionManager.getInstance().setMemberLevel(
									user.getLevel());
							SessionManager.getInstance().setMemberToken(
									user.getAccessToken());
							// Any non-zero isSend counts as true.
							SessionManager.getInstance().setIsSend(
									user.getIsSend() != 0);

							SessionManager.getInstance().setUserAge(user.getBirthday());
							SessionManager.getInstance().setUserNewcomer(user.getIsNewcomer() == 1);
							SessionManager.getInstance().setPushStatus(user.getIsPush() == 1);
							SessionManager.getInstance().setAchatPushStatus(user.getIsAchatPush() == 1);
							SessionManager.getInstance().setUserNickname(user.getNickname());
							SessionManager.getInstance().setUserGender(user.getGender());
							SessionManager.getInstance().setIsPosition(user.getIsPosition());
							// Set last, so an exception thrown by any earlier setter leaves it
							// false and the catch below swallows that exception.
							isSuccess = true;
						}
					} catch (Exception ex) {
					}
				} else {
					if (result != null) { 
						// Codes 100 and 113 share alert_message_0009, 102 maps to
						// alert_message_0039, and any other code shows nothing.
						int code = (Integer) result;
						switch (code) {
						case 100:
							showDialog(getResources().getString(R.string.alert_message_0009));
							break;
						case 113:
							showDialog(getResources().getString(
									R.string.alert_message_0009));
							break;
						case 102:
							showDialog(getResources().getString(R.string.alert_message_0039));
							break;
						}
					} else {
						if (e.getMessage().equals(
								"java.net.SocketTimeoutException")) {
						}
					}
				}
			}

			@Override
			public void onFinish() {
				JoinActivity.this.showLoadingDialog(false);
				if (isSuccess) {
					// The main screen is started before this one finishes, and RESULT_OK makes
					// IntroActivity, which started this with request code 5, close as well.
					Intent intent = new Intent(JoinActivity.this,
							FragMainActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	private void getLocationList() {
		GetLocationListApi request = new GetLocationListApi(this);
		request.addParam("contryCode", SessionManager.getInstance()
				.getCountryCode());

		request.request(new Request.RequestHandler() {

			@Override
			public void onResult(Object result, Exception e) {

				if (e == null) {
					// The list is kept as returned, and the names are copied into mLocationArray
					// at the same indexes so both lists stay aligned.
					mLocationModels = (ArrayList<LocationModel>) result;
					mLocationArray = new ArrayList<String>();
					for (int i = 0; i < mLocationModels.size(); i++) {
						mLocationArray.add(i, mLocationModels.get(i).getCity());
					}

					mLocationAdapter = new ArrayAdapter<String>(
							JoinActivity.this,
							android.R.layout.simple_list_item_1, mLocationArray);

				} else {
					// On failure neither list nor the adapter is built, so the city picker has
					// nothing to show.
					handlerException(e);
				}

			}
		});
	}

	public void onLocationButton(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setAdapter(mLocationAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int pos) {
				// pos is the row in mLocationAdapter, which mirrors mLocationModels, so the id and
				// the label come from the same city.
				mUserLocationId = mLocationModels.get(pos).getId();
				((CustomTextView) findViewById(R.id.location_text))
							.setText(mLocationArray.get(pos));
			}
		});

		builder.create().show();
	}

}
