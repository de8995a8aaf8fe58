/*
 * Shows the signed-in member's settings screen: a zoomable profile header with photo, nickname,
 * location, gender, age and counts, above a menu list of settings rows. Almost every value is read
 * from and written back to the SessionManager singleton, which is the shared state between the
 * header, the menu rows and the server calls. Taps on menu rows are routed by list position to
 * option handlers that open other activities, show dialogs, or send one API request each through
 * Request.RequestHandler callbacks. Profile photo changes chain several requests: an optional
 * delete, then the file upload, then registering the uploaded URL, then a redraw of the header.
 */
package com.jalribex.achat.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.AlramSettingActivity;
import com.jalribex.achat.activity.join.SplashActivity;
import com.jalribex.achat.activity.message.InboxSendActivity;
import com.jalribex.achat.activity.setting.WebViewActivity;
import com.jalribex.achat.adapter.SlideMenuAdapter;
import com.jalribex.achat.api.GetMemberNicknameOverlapApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetFriendRequestStateApi;
import com.jalribex.achat.api.SetImageUploadApi;
import com.jalribex.achat.api.SetMemberAnotherLangApi;
import com.jalribex.achat.api.SetMemberLocationApi;
import com.jalribex.achat.api.SetMemberNicknameApi;
import com.jalribex.achat.api.SetMemberProfilePhotoApi;
import com.jalribex.achat.api.SetMemberProfilePhotoDeleteApi;
import com.jalribex.achat.api.SetMemberWithdrawApi;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.image.ImageRealPath;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.SlideMenuModel;
import com.jalribex.achat.model.UserModel;
import com.jalribex.achat.util.Constants;
import com.jalribex.achat.util.GPSTracker;
import com.jalribex.achat.util.ViewUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.jalribex.achat.view.CustomTextView;
import com.ecloud.pulltozoomview.PullToZoomListViewEx;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose view is built once in onCreateView, while its menu adapter is rebuilt on every
 * resume so that session-backed row texts stay current.
 */
public class SettingFragment extends BaseFragment {

    /**
     * Factory that puts the given num into the arguments Bundle, which the platform keeps and
     * restores with the fragment if it is recreated.
     */
    public static SettingFragment newInstance(int num) {

        SettingFragment fragment = new SettingFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("num", num);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so ViewUtil.setRate has already been called for this activity
        // by the time any ViewUtil.resizeView call below runs.
        super.onCreate(savedInstanceState);
        ViewUtil.setRate(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the whole menu adapter so rows whose text comes from the session show the
        // latest values, such as the push ON/OFF state or the ad pass count after returning from
        // another screen.
        initSlideMenuButton(mMenuListView);
    }


    /**
     * Request codes passed to startActivityForResult and compared again in onActivityResult; a
     * gallery pick and a return from the alarm settings screen are told apart only by these
     * values.
     */
    private final int ACTIVITY_RESULT_GALLERY = 1;
    private final int ACTIVITY_RESULT_CAMERA = 2;
    private final int ACTIVITY_RESULT_ALRAM = 3;

    /**
     * Row layout kinds handed to SlideMenuModel; SlideMenuAdapter decides how each kind is drawn,
     * for example with a toggle, an arrow, or text on the right.
     */
    private final int LAYOUT_TYPE_DEFAULT = 1;
    private final int LAYOUT_TYPE_TOGGLE = 2;
    private final int LAYOUT_TYPE_ARROW = 3;
    private final int LAYOUT_TYPE_RIGHT_TEXT = 4;
    private final int LAYOUT_TYPE_ARROW_TEXT = 5;

    /**
     * List positions for the menu when the session country code is "KR"; each is one more than the
     * row's index in dataList, so the ad count row added first (index 0) is position 1, and the
     * notice row at index 7 is position 8.
     */
    private final int KR_MENU_POSITION_AD_PASS_COUNT = 1;
    private final int KR_MENU_POSITION_INBOX_SEND = 2;
    private final int KR_MENU_POSITION_LOCATION = 3;
    private final int KR_MENU_POSITION_PUSH_SET = 4;
    private final int KR_MENU_POSITION_SKIN_SET = 5;
    private final int KR_MENU_POSITION_FRIEND_SET = 6;
    private final int KR_MENU_POSITION_ANOTHER_SET = 7;
    private final int KR_MENU_POSITION_NOTICE = 8;
    private final int KR_MENU_POSITION_INFORMATION = 9;
    private final int KR_MENU_POSITION_CONTACT = 10;
    private final int KR_MENU_POSITION_MEM_STATE = 11;
    private final int KR_MENU_POSITION_KAKAO = 12;
    private final int KR_MENU_POSITION_LOGOFF = 13;
    private final int KR_MENU_POSITION_MEM_OUT = 14;

    /**
     * List positions for every other country; with the KR-only notice and share rows left out, the
     * information row moves from position 9 to 8 and logoff from 13 to 11.
     */
    private final int ETC_MENU_POSITION_AD_PASS_COUNT = 1;
    private final int ETC_MENU_POSITION_INBOX_SEND = 2;
    private final int ETC_MENU_POSITION_LOCATION = 3;
    private final int ETC_MENU_POSITION_PUSH_SET = 4;
    private final int ETC_MENU_POSITION_SKIN_SET = 5;
    private final int ETC_MENU_POSITION_FRIEND_SET = 6;
    private final int ETC_MENU_POSITION_ANOTHER_SET = 7;
    private final int ETC_MENU_POSITION_INFORMATION = 8;
    private final int ETC_MENU_POSITION_CONTACT = 9;
    private final int ETC_MENU_POSITION_MEM_STATE = 10;
    private final int ETC_MENU_POSITION_LOGOFF = 11;
    private final int ETC_MENU_POSITION_MEM_OUT = 12;
    /**
     * views
     */
    private PullToZoomListViewEx mMenuListView;
    private ImageView mProfileBgView;
    private ImageView mProfileImageViewBackground;
    private CircleImageView mProfileImageView;


    private CustomTextView mProfileNicknameLabel;
    private CustomTextView mAlramMessageLabel;
    private EditText mProfileNicknameEdit;
    private ImageView mNicknameLineImageView;
    private ImageView mProfileEditImageView;
    private ImageView mEditNicknameBtn;
    private CustomTextView mInfoLabel;
    private CustomTextView mFriendCountLabel;
    private CustomTextView mLikeCountLabel;

    /**
     * Working state shared between callbacks: the uploaded image URL from the server, and whether
     * the nickname field is currently in edit mode.
     */
    private String mCameraFileName = "";
    private String mSelectedImageServerUrl;
    private boolean isNicknameEdit = false;

    private TextView mAdCountLabel;
    private TextView mAdInfoLabel;

    private double mLat;
    private double mLon;
    /**
     * Scratch JSON reused by every getLocation call; each successful geocode overwrites its
     * "Location" key, so callers must read it right after the call they care about.
     */
    private JSONObject mLocationJson = new JSONObject();
    /**
     * Kept in a field so a later location request, or onDestroy, can stop the previous tracker
     * before it is dropped.
     */
    private GPSTracker mGPSTracker;

    /**
     * Text for the ad count row, of the form "<used> / <limit>", for example "3 / 10" when the
     * session holds 3 and Constants.ADS_CHAT_CNT is 10.
     */
    private String adPassCount;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        /*
         * 전달받은 레이아웃을 inflate한다.
		 *
		 * inflate 두번째 매서드 파라미터로 container(컨테이너 즉 프래그먼트를 사용하는 액티비티
		 * 여기선 UI 디자이너에 배치된 frameLayout
		 *) 을 명시하고, 세번째 매서드 파라미터로 false즉, attachToRoot를 명시한다. 이렇게 명시된
		 * attachToRoot값에 따라서 해당 컨테이너에 inflate한 레이아웃이 붙을 것인지 아닌지 판단한다.
		 * 현재까진 아직까지 Fragment가 컨테이너(액티비티)에 붙지 않았으므로 해당 파라미터에는
		 * false값을 명시한다.
		 */
        View v = inflater.inflate(R.layout.fragment_setting, container, false);
        // The menu list is sized and filled first so the adapter is in place before the header
        // views below are looked up.
        mMenuListView = (PullToZoomListViewEx) ViewUtil.resizeView(v, R.id.listview);

        // Fills the menu once here; onResume calls the same method again, so every time the screen
        // comes back the adapter is replaced by a new one.
        initSlideMenuButton(mMenuListView);

        mProfileBgView = (ImageView) v.findViewById(R.id.profileBgView);
        mProfileImageViewBackground = (ImageView) ViewUtil.resizeView(v, R.id.profileImageViewBackground);
        mProfileImageView = (CircleImageView) ViewUtil.resizeView(v, R.id.profileImageView);
        // Sets a fixed ring width around the round profile photo.
        mProfileImageView.setBorderWidth(7);

        mProfileEditImageView = (ImageView) ViewUtil.resizeView(v, R.id.profileEditImageView);

        ViewUtil.resizeView(v, R.id.profileImageViewFramelayout);
        ViewUtil.resizeView(v, R.id.pf_friend_imageview);
        ViewUtil.resizeView(v, R.id.pf_like_imageview);
        ViewUtil.resizeView(v, R.id.pf_info2_layout);
        ViewUtil.resizeView(v, R.id.pf_like_layout);
        ViewUtil.resizeView(v, R.id.profileImageViewLayout);

        mNicknameLineImageView = (ImageView) ViewUtil.resizeView(v, R.id.nickname_line_imgview);

        mInfoLabel = (CustomTextView) ViewUtil.resizeView(v, R.id.info_label);
        mFriendCountLabel = (CustomTextView) ViewUtil.resizeView(v, R.id.friendCountLabel);
        mLikeCountLabel = (CustomTextView) ViewUtil.resizeView(v, R.id.likeCountLabel);

        mProfileNicknameLabel = (CustomTextView) ViewUtil.resizeView(v, R.id.profileNicknameLabel);

        mProfileNicknameEdit = (EditText) ViewUtil.resizeView(v, R.id.profileNicknameEdit);
        // The keyboard's Done action goes through the same path as tapping the pencil icon, so a
        // nickname can be submitted from either.
        mProfileNicknameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNicknameChange();
                }
                // Returning false leaves the editor action unconsumed, so the default IME handling
                // still runs after onNicknameChange.
                return false;
            }
        });

        mEditNicknameBtn = (ImageView) ViewUtil.resizeView(v, R.id.edit_nickname_btn);
        mEditNicknameBtn.setImageResource(R.drawable.ico_pencil);
        mEditNicknameBtn.setOnClickListener(mClickListener);

        mProfileBgView.setOnClickListener(mClickListener);
        mProfileImageView.setOnClickListener(mClickListener);
        mProfileImageViewBackground.setOnClickListener(mClickListener);
        mProfileEditImageView.setOnClickListener(mClickListener);

        // Header labels and the photo are filled from the session before the list listener is
        // attached; they change later only through onProfileDisplay or direct label updates.
        onProfileDisplay();

        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Rows with no case, such as the ad count row and the member status row, do
                // nothing when tapped.
                if (SessionManager.getInstance().getCountryCode().equals("KR")) {
                    switch (position) {
                        case KR_MENU_POSITION_INBOX_SEND:
                            onOptionInboxSend();
                            break;
                        case KR_MENU_POSITION_LOCATION:
                            onOptionLocation();
                            break;
                        case KR_MENU_POSITION_PUSH_SET:
                            onOptionPush(v);
                            break;
                        case KR_MENU_POSITION_SKIN_SET:
                            onChatRoomSkin();
                            break;
                        case KR_MENU_POSITION_FRIEND_SET:
                            onOptionFriendRequet(v);
                            break;
                        case KR_MENU_POSITION_ANOTHER_SET:
                            onOptionAnotherRequest(v);
                            break;
                        case KR_MENU_POSITION_NOTICE:
                            onOptionNotice();
                            break;
                        case KR_MENU_POSITION_INFORMATION:
                            onOptionInformation();
                            break;
                        case KR_MENU_POSITION_CONTACT:
                            onOptionEmailQnA();
                            break;
                        case KR_MENU_POSITION_KAKAO:
                            onOptionKakao();
                            break;
                        case KR_MENU_POSITION_LOGOFF:
                            onOptionLogoff();
                            break;
                        case KR_MENU_POSITION_MEM_OUT:
                            onOptionMemWithdraw();
                            break;
                    }
                } else {
                    // Non-KR list has no notice or share rows, so positions 8 and above map to
                    // different handlers than in the KR branch.
                    switch (position) {
                        case ETC_MENU_POSITION_INBOX_SEND:
                            onOptionInboxSend();
                            break;
                        case ETC_MENU_POSITION_LOCATION:
                            onOptionLocation();
                            break;
                        case ETC_MENU_POSITION_PUSH_SET:
                            onOptionPush(v);
                            break;
                        case ETC_MENU_POSITION_SKIN_SET:
                            onChatRoomSkin();
                            break;
                        case ETC_MENU_POSITION_FRIEND_SET:
                            onOptionFriendRequet(v);
                            break;
                        case ETC_MENU_POSITION_ANOTHER_SET:
                            onOptionAnotherRequest(v);
                            break;
                        case ETC_MENU_POSITION_INFORMATION:
                            onOptionInformation();
                            break;
                        case ETC_MENU_POSITION_CONTACT:
                            onOptionEmailQnA();
                            break;
                        case ETC_MENU_POSITION_LOGOFF:
                            onOptionLogoff();
                            break;
                        case ETC_MENU_POSITION_MEM_OUT:
                            onOptionMemWithdraw();
                            break;
                    }
                }
            }
        });

        return v;
    }

    /**
     * Opens the send-to-inbox screen with a slide-in-from-right transition, the same animation the
     * other forward navigations here use.
     */
    private void onOptionInboxSend() {
        Intent intent = new Intent(getActivity(), InboxSendActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Any tracker from an earlier tap is stopped first, so two trackers never report at once into
     * the same loading dialog.
     */
    private void onOptionLocation() {
        if (mGPSTracker != null) {
            mGPSTracker.stopUsingGPS();
        }

        // The loading dialog stays up until the tracker reports a location, a timeout, or whether
        // location can be read at all.
        showLoadingDialog(true);

        mGPSTracker = new GPSTracker(getActivity(), new GPSTracker.CallBack() {
            @Override
            public void getLocation(double lat, double lon) {
                showLoadingDialog(false);
                // Stops updates after the first fix, so one tap sends at most one location to the
                // server.
                mGPSTracker.stopUsingGPS();

                // Reverse geocodes the fix and sends it; the success toast is shown right after,
                // without waiting for the server reply.
                requestLocation(lat, lon);

                Toast.makeText(getActivity(), getResources().getString(R.string.alert_message_0026), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onTimeouted() {
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_message_0027), Toast.LENGTH_SHORT).show();
                showLoadingDialog(false);
            }

            @Override
            public void canGetLocation(Boolean b) {
                showLoadingDialog(false);
                if (!b) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.alert_message_0016)
                            .setMessage(R.string.alert_message_0017)
                            .setPositiveButton(R.string.alert_message_0047,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Opens the system location source settings so the
                                            // user can switch location on and tap the row again.
                                            Intent intentLocation = new Intent(
                                                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivity(intentLocation);
                                        }
                                    })
                            .setNegativeButton(R.string.alert_message_0048,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // 취소일 경우
                                        }
                                    }).show();
                }
            }

        });
    }

    /**
     * Keeps the tapped row's message label so onActivityResult can write the new push state into
     * it when the alarm screen returns RESULT_OK.
     */
    private void onOptionPush(View v) {
        mAlramMessageLabel = (CustomTextView) v.findViewById(R.id.messageLabel);

        Intent intent = new Intent(getActivity(), AlramSettingActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_ALRAM);
        getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
    }

    // 알림 설정 줄: 메세지나 A+ 알림 중 하나라도 켜져 있으면 ON
    private String getPushState() {
        // Both flags off gives setting_push_off; any one of the two on gives setting_push_on.
        return getString(SessionManager.getInstance().getPushStatus() || SessionManager.getInstance().getAchatPushStatus() ? R.string.setting_push_on : R.string.setting_push_off);
    }

    /**
     * Offers four skin names; the index tapped, 0 to 3, is stored directly as the chat room skin
     * value in the session.
     */
    private void onChatRoomSkin() {
        CharSequence items[] = new CharSequence[]{getActivity().getResources().getString(R.string.setting_str_0028), getActivity().getResources().getString(R.string.setting_str_0029),
                getActivity().getResources().getString(R.string.setting_str_0030), getActivity().getResources().getString(R.string.setting_str_0031)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.setting_str_0027);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface which, int position) {
                SessionManager.getInstance().setAChatSkin(position);
                Toast.makeText(getActivity(), R.string.alert_message_0078, Toast.LENGTH_SHORT).show();
                which.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Flips the row's toggle view first and then sends the new state as 1 (selected) or 0; the
     * session value is changed only when the server reply has no exception.
     */
    private void onOptionFriendRequet(View v) {
        if (v.findViewById(R.id.toggleImageView).isSelected()) {
            v.findViewById(R.id.toggleImageView).setSelected(false);
        } else {
            v.findViewById(R.id.toggleImageView).setSelected(true);
        }

        setFriendRequestChange(v.findViewById(R.id.toggleImageView).isSelected() ? 1 : 0);
    }

    /**
     * Same flip-then-send pattern as the friend request row, but for the receive-other-language
     * setting.
     */
    private void onOptionAnotherRequest(View v) {
        if (v.findViewById(R.id.toggleImageView).isSelected()) {
            v.findViewById(R.id.toggleImageView).setSelected(false);
        } else {
            v.findViewById(R.id.toggleImageView).setSelected(true);
        }

        setAnotherLangChange(v.findViewById(R.id.toggleImageView).isSelected() ? 1 : 0);
    }

    /**
     * WebViewActivity receives type 0 here and type 1 for the information row; the page shown
     * depends on that extra alone.
     */
    private void onOptionNotice() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("type", 0);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void onOptionInformation() {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Opens a send chooser with a fixed recipient, a subject, and a body holding two template
     * strings and the device UUID from JalriBexApp.getUUID between two rule lines.
     */
    private void onOptionEmailQnA() {
        Intent email = new Intent(Intent.ACTION_SEND);
        // The type string is "plain/text" as written, and that string is what the platform uses to
        // match apps that can handle the intent.
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Help Achat");
        email.putExtra(Intent.EXTRA_TEXT, "----------------------------------------------------------------\n"
                + getResources().getString(R.string.setting_str_0013)
                + "\nUUID : " + JalriBexApp.getUUID(getActivity())
                + "\n" + getResources().getString(R.string.setting_str_0004)
                + "\n----------------------------------------------------------------\n");
        startActivity(email);
    }

    /**
     * Builds a KakaoLink message with text, a 434 by 288 image and an app launch button, then
     * sends it; a KakaoParameterException is caught and nothing is shown to the user.
     */
    private void onOptionKakao() {
        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(getActivity());

            final KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
            kakaoTalkLinkMessageBuilder.addText(getResources().getString(R.string.link_str_0001));
            kakaoTalkLinkMessageBuilder.addImage("http://images.example/files/kakao/kakao1.png", 434, 288);
            kakaoTalkLinkMessageBuilder.addAppButton("아챗 실행하기");
            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), getActivity());
        } catch (KakaoParameterException e) {
            // 인자가 부족할 경우
        }
    }

    /**
     * Opens this app's page in the store app through a market scheme URI.
     */
    private void onOptionMaketReview() {
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW);
        playStoreIntent.setData(Uri.parse("market://details?id=com.jalribex.achat"));
        startActivity(playStoreIntent);
    }

    /**
     * After confirmation, clears auto login and the saved password so the splash screen cannot
     * sign in again on its own, sets the application end flag, and replaces the host activity with
     * SplashActivity.
     */
    private void onOptionLogoff() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.setting_str_0012)
                .setMessage(R.string.alert_message_0041)
                .setPositiveButton(R.string.alert_message_0047,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                SessionManager.getInstance().setAutoLogin(false);
                                SessionManager.getInstance().setUserPw("");

                                // Global static flag in Constants; other screens can read it to
                                // know the app is shutting down.
                                Constants.IS_APPLICATION_END = true;

                                startActivity(new Intent(getActivity(), SplashActivity.class));
                                getActivity().finish();
                            }
                        })
                .setNegativeButton(R.string.alert_message_0048,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // 취소일 경우
                            }
                        }).show();
    }

    /**
     * Asks for confirmation first; the withdraw request is sent only from the positive button.
     */
    private void onOptionMemWithdraw() {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.etc_memberout)
                .setMessage(R.string.quit_alert)
                .setPositiveButton(R.string.alert_message_0047,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                memberRemoveRequest();
                            }
                        })
                .setNegativeButton(R.string.alert_message_0048,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // 취소일 경우
                            }
                        }).show();
    }

    /**
     * Builds the menu rows from session values each time it is called; the row order here must
     * stay in step with the KR_ and ETC_ position constants used by the click listener.
     */
    private void initSlideMenuButton(PullToZoomListViewEx button) {
        String memberLevel = "";
        // Levels 1, 2, 3, 4 and 8 have labels; any other level, for example the 6 stored after
        // withdrawal, leaves the status text empty.
        switch (SessionManager.getInstance().getMemberLevel()){
            case 1:
                memberLevel = getString(R.string.profile_normal);
                break;
            case 2:
                memberLevel = getString(R.string.etc_str_0004);
                break;
            case 3:
                memberLevel = getString(R.string.etc_str_0005);
                break;
            case 4:
                memberLevel = getString(R.string.etc_str_0007);
                break;
            case 8:
                memberLevel = getString(R.string.etc_str_0006);
                break;
        }

        // Combines the session's ad pass count with the fixed limit, for example "0 / 5" when no
        // passes are used and the limit is 5.
        adPassCount = SessionManager.getInstance().getAdPassCount() + " / " + String.valueOf(Constants.ADS_CHAT_CNT);

        ArrayList<SlideMenuModel> dataList = new ArrayList<SlideMenuModel>();

        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0032), R.drawable.ad_info_ico1, LAYOUT_TYPE_RIGHT_TEXT, adPassCount));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0009), R.drawable.ico_send, LAYOUT_TYPE_ARROW, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0011), R.drawable.ico_gps, LAYOUT_TYPE_DEFAULT, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0014), R.drawable.ico_push, LAYOUT_TYPE_ARROW_TEXT, getPushState()));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0027), R.drawable.ico_skin, LAYOUT_TYPE_ARROW_TEXT, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0007), R.drawable.ico_friend2, LAYOUT_TYPE_TOGGLE, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.language), R.drawable.ico_foreign, LAYOUT_TYPE_TOGGLE, ""));
        // The notice row exists only for "KR", which shifts every later row down one position
        // compared with other countries.
        if (SessionManager.getInstance().getCountryCode().equals("KR")) {
            dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_notice), R.drawable.ico_notice, LAYOUT_TYPE_ARROW, ""));
        }
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_guide), R.drawable.ico_guide, LAYOUT_TYPE_ARROW, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.notice_contact), R.drawable.ico_mail, LAYOUT_TYPE_ARROW, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.profile_status), R.drawable.ico_member, LAYOUT_TYPE_RIGHT_TEXT, memberLevel));
        // The share row is also KR-only and sits between member status and logoff, which is why KR
        // logoff is position 13 but other countries' is 11.
        if (SessionManager.getInstance().getCountryCode().equals("KR")) {
            dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0003), R.drawable.ico_kakao2, LAYOUT_TYPE_ARROW_TEXT, ""));
        }
        dataList.add(new SlideMenuModel(getResources().getString(R.string.setting_str_0012), R.drawable.ico_logout, LAYOUT_TYPE_DEFAULT, ""));
        dataList.add(new SlideMenuModel(getResources().getString(R.string.etc_memberout), R.drawable.ico_exit, LAYOUT_TYPE_DEFAULT, ""));

        // A new adapter is created and set on every call; nothing carries over from the previous
        // adapter.
        SlideMenuAdapter adapter = new SlideMenuAdapter(getActivity(), R.layout.item_slide_menu_list, dataList);
        mMenuListView.setAdapter(adapter);

    }


    /**
     * One listener shared by the header views, dispatched on the clicked view's id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // This id matches none of the views this listener is set on here, so this case
                // does nothing.
                case R.id.profileBgLayout:
                    break;
                case R.id.profileImageView:
                    // Both the round photo and its placeholder open the image picker with the same
                    // request code, so the result is handled the same way for either.
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                    startActivityForResult(intent, ACTIVITY_RESULT_GALLERY);
                    break;
                case R.id.edit_nickname_btn:
                    onNicknameChange();
                    break;
                case R.id.profileImageViewBackground:
                    Intent intent2 = new Intent(Intent.ACTION_PICK);
                    intent2.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                    startActivityForResult(intent2, ACTIVITY_RESULT_GALLERY);
                    break;
                case R.id.profileEditImageView:
                    // The icon works as delete when a photo URL is stored and as add when it is
                    // empty; onProfileDisplay sets its image to match.
                    if (!SessionManager.getInstance().getUserProfileUrl().equals("")) {
                        // Deletes with an empty new path, so once the request finishes only
                        // onProfileDisplay runs and no upload follows.
                        deleteMemberProfilePhoto(0, 1, "");
                    } else {
                        Intent intent3 = new Intent(Intent.ACTION_PICK);
                        intent3.setType(android.provider.MediaStore.Images.Media.CONTENT_TYPE);
                        startActivityForResult(intent3, ACTIVITY_RESULT_GALLERY);
                    }
                    break;
            }
        }
    };


    /**
     * Builds "place / gender / age": the place is the Korean city for "KR", the English city
     * elsewhere, and the country when both cities are empty; for example empty cities, country
     * "JP", gender "F", age 25 gives "JP / <woman label> / 25".
     */
    private String onProfileInfo() {
        String info = "";

        // Both city fields must be empty to fall back to the country; if only one is set, the
        // branch below may still pick the empty one.
        if (SessionManager.getInstance().getCityEN().equals("") && SessionManager.getInstance().getCityKR().equals("")) {
            if (SessionManager.getInstance().getCountryCode().equals("KR")) {
                info += "대한민국";
            } else {
                info += SessionManager.getInstance().getCountryCode();
            }
        } else if (SessionManager.getInstance().getCountryCode().equals("KR")) {
            info += SessionManager.getInstance().getCityKR();
        } else {
            info += SessionManager.getInstance().getCityEN();
        }

        // Only the exact value "M" gets the man label; any other value, including an empty one,
        // gets the woman label.
        info = SessionManager.getInstance().getUserGender().equals("M") ? info + " / " + getResources().getString(R.string.setup_gender_man) : info + " / " + getResources().getString(R.string.setup_gender_woman);
        info = info + " / " + SessionManager.getInstance().getUserAge();

        return info;
    }

    /**
     * Redraws the header from the session; called after every photo change so the view, the edit
     * icon and the blurred background always follow the stored profile URL.
     */
    private void onProfileDisplay() {
        mProfileNicknameEdit.setText(SessionManager.getInstance().getUserNickname());
        mProfileNicknameLabel.setText(SessionManager.getInstance().getUserNickname());
        mInfoLabel.setText(onProfileInfo());
        mFriendCountLabel.setText(SessionManager.getInstance().getUserFriendCount() + "");
        mLikeCountLabel.setText(SessionManager.getInstance().getUserLikeCount() + "");

        // A non-empty profile URL shows the round photo and hides the placeholder; an empty one
        // does the reverse.
        if (!SessionManager.getInstance().getUserProfileUrl().equals("")) {
            mProfileImageViewBackground.setVisibility(View.GONE);
            mProfileImageView.setVisibility(View.VISIBLE);

            ImageUtil.displayImageLoad(SessionManager.getInstance().getUserProfileUrl(), mProfileImageView);

            // With a photo present the edit icon becomes the delete icon, matching the case in
            // mClickListener.
            mProfileEditImageView.setImageResource(R.drawable.pf_delete);

            // The blurred background is only drawn on API levels above 16; on older devices the
            // background keeps whatever image it already had.
            if (Build.VERSION.SDK_INT > 16) {
                try {
                    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .cacheOnDisk(true)
                            .considerExifParams(true)
                            .build();

                    // Loads the ".thumb" variant of the profile URL, the same suffix
                    // requestPhotoList registers as the thumbnail, and replaces the view's image
                    // with a blurred copy once loading completes.
                    ImageLoader.getInstance().displayImage(SessionManager.getInstance().getUserProfileUrl() + ".thumb", mProfileBgView, defaultOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            mProfileBgView.setImageBitmap(ImageUtil.blur(getActivity(), loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

                } catch (Exception e) {
                }
            }
        } else {
            mProfileImageView.setVisibility(View.GONE);
            mProfileImageViewBackground.setVisibility(View.VISIBLE);

            mProfileEditImageView.setImageResource(R.drawable.pf_new);

            // Without a photo the background becomes the action bar color, the same color
            // deleteMemberProfilePhoto sets on success.
            mProfileBgView.setImageResource(R.color.ACTIONBAR_BACKGROUND_COLOR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        getActivity();
        // Any cancelled or failed result returns here, so a dismissed picker or a cancelled alarm
        // screen changes nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        // Writes the new push state into the row label kept by onOptionPush.
        if (requestCode == ACTIVITY_RESULT_ALRAM)
            mAlramMessageLabel.setText(getPushState());
        if (requestCode == ACTIVITY_RESULT_GALLERY) {
            try {
                Uri albumUri = intent.getData();
                String albumPath = null;

                // Picks the path resolver by API level: below 11 one helper, otherwise the API 11
                // to 18 helper, turning the picked content Uri into a file path.
                if (Build.VERSION.SDK_INT < 11) {
                    albumPath = ImageRealPath.getRealPathFromURI_BelowAPI11(getActivity(), albumUri);
                } else {
                    albumPath = ImageRealPath.getRealPathFromURI_API11to18(getActivity(), albumUri);
                }

                Log.i("uri 확인 == >>", String.valueOf(albumUri));
                Log.i("경로 확인 == >>", String.valueOf(albumPath));

                // Without a stored photo the resized file is uploaded at once; with one, the old
                // photo is deleted first and the upload is started from the delete callback.
                if (SessionManager.getInstance().getUserProfileUrl().equals("")) {
                    requestImageUrl(ImageUtil.getResizeBitmapPath(albumPath));
                } else {
                    deleteMemberProfilePhoto(0, 1, ImageUtil.getResizeBitmapPath(albumPath));
                }
            } catch (Exception e) {
                Log.d("text", String.valueOf(e.getMessage()), e);
            }
        }

    }

    /**
     * Two-step toggle: the first call shows the edit field and keyboard, the next call submits the
     * text; an empty text leaves the field in edit mode and sends nothing.
     */
    private void onNicknameChange() {
        if (isNicknameEdit) {
            if (!mProfileNicknameEdit.getText().toString().equals("")) {
                setMemberNicknameOverlap(mProfileNicknameEdit.getText().toString());
            }
        } else {
            isNicknameEdit = true;
            mProfileNicknameLabel.setVisibility(View.GONE);
            mProfileNicknameEdit.setVisibility(View.VISIBLE);
            mNicknameLineImageView.setVisibility(View.VISIBLE);
            mProfileNicknameEdit.requestFocus();
            // Focus is requested first because the keyboard is shown for the focused field.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            imm.showSoftInput(mProfileNicknameEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Checks the nickname before saving it; only a reply with isNickName 0 and isSpam 0 goes on to
     * setMemberNickname, a taken name shows one message and a spam hit another.
     */
    private void setMemberNicknameOverlap(final String nickname) {
        GetMemberNicknameOverlapApi request = new GetMemberNicknameOverlapApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("nickname", nickname);
        request.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object object, Exception e) {
                // The loading dialog is hidden here in both branches instead of in onFinish,
                // because on success setMemberNickname shows its own loading dialog straight away.
                if (e == null) {
                    showLoadingDialog(false);

                    UserModel data = (UserModel) object;

                    if (data.getIsNickName() == 0) {
                        if (data.getIsSpam() == 0) {
                            setMemberNickname(nickname);
                        } else {
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_message_0045), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_message_0030), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    showLoadingDialog(false);
                }
            }

            @Override
            public void onFinish() {
                // Leaves edit mode whatever the reply was, so the next tap on the pencil starts a
                // fresh edit instead of submitting again.
                isNicknameEdit = false;
                mProfileNicknameEdit.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mProfileNicknameEdit.getWindowToken(), 0);
                mProfileNicknameEdit.setVisibility(View.GONE);
                mNicknameLineImageView.setVisibility(View.GONE);
                mProfileNicknameLabel.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Sends the new nickname with the stored id and password; the session and label change only
     * when the reply has no exception, so on failure the label keeps the old name.
     */
    private void setMemberNickname(final String nickname) {
        SetMemberNicknameApi request = new SetMemberNicknameApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.addParam("nickname", nickname);
        request.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    SessionManager.getInstance().setUserNickname(nickname);
                    mProfileNicknameLabel.setText(nickname);
                    Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_message_0040), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);
            }
        });
    }

    /**
     * Uploads an image file; an existing file above 5 * 1024 * 1024 = 5242880 bytes is refused
     * with a message before any request is sent, and a missing file skips the size check.
     */
    private void requestImageUrl(final String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.length() > 1024 * 1024 * 5) {
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_message_0065), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        SetImageUploadApi request = new SetImageUploadApi(getActivity());
        request.addFile("upload", filePath);
        request.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    // The server returns the stored image URL, which is then registered as the
                    // profile photo with profileId 0.
                    mSelectedImageServerUrl = object.toString();
                    Log.i("serverUrl >>>>>>>>>>>", mSelectedImageServerUrl);
                    requestPhotoList(mSelectedImageServerUrl, 0, "");
                } else {
                    DefaultDialog dialog = new DefaultDialog(getActivity());
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.setOnClickListener(new DefaultDialog.ClickListener() {
                        @Override
                        public void onClick() {
                        }
                    });
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                // Files whose parent folder is named ".temp" are deleted once the upload ends;
                // files anywhere else are kept.
                File f = new File(filePath);
                if (f.getParentFile().getName().equals(".temp")) {
                    f.delete();
                }
            }
        });
    }

    /**
     * Registers an uploaded URL as a profile photo, with the thumbnail URL made by adding
     * ".thumb", the same suffix onProfileDisplay loads for the background.
     */
    private void requestPhotoList(final String filePath, final int profileId, final String thumbnail) {
        SetMemberProfilePhotoApi request = new SetMemberProfilePhotoApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.addParam("profileUrl", filePath);
        request.addParam("thumbnailUrl", filePath + ".thumb");
        request.addParam("isRepresent", "N");
        // A profileId of 0 leaves the parameter out; only that case also writes the URL into the
        // session on success.
        if (profileId != 0)
            request.addParam("profileId", profileId + "");
        request.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    if (profileId == 0) {
                        SessionManager.getInstance().setUserProfileUrl(filePath);
                    }
                    // Redraws the header after success, whether or not the session URL was changed
                    // above.
                    onProfileDisplay();

                } else {
                    String msg = "";
                    if (object != null) {
                        // A non-null result object is read as an Integer server code; codes 100,
                        // 102, 112 and 113 share one message and any other code leaves it empty.
                        int resultCode = (Integer) object;
                        if (resultCode == 100
                                || resultCode == 102
                                || resultCode == 112
                                || resultCode == 113) {
                            msg = getResources().getString(R.string.alert_message_0009);
                        }
                    } else {
                        // With no result object, only an exception message equal to
                        // "java.net.SocketTimeoutException" picks the timeout text; other failures
                        // show the dialog with an empty message.
                        if (e.getMessage().equals("java.net.SocketTimeoutException")) {
                            msg = getResources().getString(R.string.alert_message_0008);
                        }
                    }

                    DefaultDialog dialog = new DefaultDialog(getActivity());
                    dialog.setMessage(msg);
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Deletes the photo with the given profileId (both callers pass 1), then in onFinish either
     * uploads newPath or just redraws; the type argument is not sent.
     */
    private void deleteMemberProfilePhoto(int type, final int profileId, final String newPath) {
        SetMemberProfilePhotoDeleteApi request = new SetMemberProfilePhotoDeleteApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.addParam("profileId", profileId + "");
        request.request(new Request.RequestHandler() {

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    // On success the session URL is cleared and the background reset, so a later
                    // onProfileDisplay shows the placeholder.
                    SessionManager.getInstance().setUserProfileUrl("");
                    mProfileBgView.setImageResource(R.color.ACTIONBAR_BACKGROUND_COLOR);
                } else {
                    DefaultDialog dialog = new DefaultDialog(getActivity());
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }

            @Override
            public void onFinish() {
                // A non-empty path means this delete was the first half of a photo replacement;
                // the path is passed through getResizeBitmapPath again before the upload.
                if (newPath != null && !newPath.equals("")) {
                    requestImageUrl(ImageUtil.getResizeBitmapPath(newPath));
                } else {
                    onProfileDisplay();
                }
            }
        });
    }

    /**
     * Sends "true" for 1 and "false" for any other flag; the session keeps the numeric flag, and
     * only when the reply has no exception.
     */
    public void setAnotherLangChange(final int flag) {
        SetMemberAnotherLangApi request = new SetMemberAnotherLangApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.addParam("isAnotherLang", flag == 1 ? "true" : "false");
        request.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    SessionManager.getInstance().setReceiveLanguage(flag);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Sends the flag as its number text, "1" or "0", and copies it into the session only when the
     * reply has no exception.
     */
    public void setFriendRequestChange(final int flag) {
        SetFriendRequestStateApi request = new SetFriendRequestStateApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.addParam("isFriend", flag + "");
        request.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    SessionManager.getInstance().setReceiveFriendRequest(flag);
                }
            }

            @Override
            public void onFinish() {
            }
        });
    }

    /**
     * Withdraws the member with the device UUID, id and password; on success it clears the token,
     * id, password and auto login, stores level 6, sets the end flag and finishes the host
     * activity without starting another screen.
     */
    private void memberRemoveRequest() {
        SetMemberWithdrawApi request = new SetMemberWithdrawApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("uuid", JalriBexApp.getUUID(getActivity()));
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object object, Exception e) {
                if (e == null) {
                    SessionManager.getInstance().setMemberToken("");
                    SessionManager.getInstance().setMemberLevel(6);
                    SessionManager.getInstance().setAutoLogin(false);
                    SessionManager.getInstance().setUserId("");
                    SessionManager.getInstance().setUserPw("");

                    Constants.IS_APPLICATION_END = true;

                    getActivity().finish();
                }
            }

            @Override
            public void onFinish() {
                showLoadingDialog(false);
            }
        });
    }

    /**
     * Geocodes the point twice, in Korean and in US English, storing each JSON snapshot in the
     * session, then sends the coordinates with both stored strings.
     */
    private void requestLocation(double lat, double lon) {
        // The string is read right after each call, before the next call overwrites the shared
        // "Location" key.
        if (getLocation("Location", Locale.KOREA, lat, lon)) {
            SessionManager.getInstance().setLocationKR(mLocationJson.toString());
        }

        // If one locale fails, the session keeps its older value for that language, and that older
        // value is what gets sent below.
        if (getLocation("Location", Locale.US, lat, lon)) {
            SessionManager.getInstance().setLocationEN(mLocationJson.toString());
        }

        SetMemberLocationApi request = new SetMemberLocationApi(getActivity());
        request.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
        request.addParam("userId", SessionManager.getInstance().getUserId());
        request.addParam("passwd", SessionManager.getInstance().getUserPw());
        request.addParam("lat", lat + "");
        request.addParam("lon", lon + "");
        request.addParam("locationKR", SessionManager.getInstance().getLocationKR());
        request.addParam("locationEN", SessionManager.getInstance().getLocationEN());

        request.request(new Request.RequestHandler() {

            @Override
            public void onResult(Object object, Exception e) {
                // The info label is refreshed from the session on success; any failure leaves the
                // label unchanged.
                if (e == null)
                    mInfoLabel.setText(onProfileInfo());
            }

            @Override
            public void onFinish() {
                // Marks that a position has been set, whatever the reply was.
                SessionManager.getInstance().setIsPosition(1);
            }
        });
    }

    /**
     * Reverse geocodes one address in the given locale and puts its fields under key in
     * mLocationJson; returns true when an address was found, false when the list is null or empty
     * or the lookup throws IOException.
     */
    private boolean getLocation(final String key, Locale localeDefault, final double lat, final double lon) {

        Geocoder geocoder = new Geocoder(getActivity(), localeDefault);
        List<Address> list = null;

        boolean isSuccess = false;

        try {
            // Asks for at most one result, so only the first address is used.
            list = geocoder.getFromLocation(lat, lon, 1);
            if (list != null) {
                if (list.size() > 0) {
                    Address addr = list.get(0);
                    JSONObject addressJson = new JSONObject();
                    try {
                        addressJson.put("countryName", addr.getCountryName());
                        addressJson.put("adminName", addr.getAdminArea());
                        addressJson.put("locality", addr.getLocality());
                        addressJson.put("subLocality", addr.getSubLocality());
                        addressJson.put("thoroughfare", addr.getThoroughfare());
                        addressJson.put("featureName", addr.getFeatureName());

                        mLocationJson.put(key, addressJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Still true when the JSON put failed, in which case mLocationJson may keep
                    // the entry from an earlier call.
                    isSuccess = true;
                } else {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        } catch (IOException e2) {
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Forwards to the host's loading dialog only when the host is an ActionBarActivity; with any
     * other host, or none, it does nothing.
     */
    public void showLoadingDialog(boolean show) {
        Activity activity = getActivity();
        if (activity instanceof ActionBarActivity) {
            ActionBarActivity actionBarActivity = (ActionBarActivity) activity;
            actionBarActivity.showLoadingDialog(show);
        }
    }

    @Override
    public void onDestroy() {
        // Stops a tracker that is still running so it does not report into this fragment after it
        // is destroyed.
        if (mGPSTracker != null) {
            mGPSTracker.stopUsingGPS();
        }
        super.onDestroy();
    }
}
