/*
 * Shows one page of the join flow inside a FrameLayout: init inflates a shared image row, and
 * setImage(index) then decides what the page holds. Indices below 12 set a guide image from the
 * Korean or English table according to the app language code. Index 12 adds the account form
 * (email, password, password confirmation), and index 13 adds the profile form (gender, birth
 * date, location, join and agree buttons). Each layout is scaled with ViewUtil.resizeView after
 * inflation, and the form pages are filled from device accounts and the session country code.
 */
package com.jalribex.achat.activity.join;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalribex.achat.JalriBexApp;
import com.jalribex.achat.R;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomTextView;

import java.util.Locale;

public class JoinPageRow extends FrameLayout {

    private Context mContext;

    private ImageView mImageView;
    private View view_page1;

    private String mEmail;

    /**
     * Korean guide images, indexed 0 to 11 by setImage; this table must keep the same length and
     * order as IMAGE_RESOURCE_EN so that a page index shows the matching picture in either
     * language.
     */
    private static int[] IMAGE_RESOURCE_KR = {R.drawable.guide_kr01, R.drawable.guide_kr02, R.drawable.guide_kr03, R.drawable.guide_kr04,
            R.drawable.guide_kr05, R.drawable.guide_kr06, R.drawable.guide_kr07, R.drawable.guide_kr08, R.drawable.guide_kr09,
            R.drawable.guide_kr10, R.drawable.guide_kr11, R.drawable.guide_kr12};

    private static int[] IMAGE_RESOURCE_EN = {R.drawable.guide_en01, R.drawable.guide_en02, R.drawable.guide_en03, R.drawable.guide_en04,
            R.drawable.guide_en05, R.drawable.guide_en06, R.drawable.guide_en07, R.drawable.guide_en08, R.drawable.guide_en09,
            R.drawable.guide_en10, R.drawable.guide_en11, R.drawable.guide_en12};

    public JoinPageRow(Context context) {
        super(context);

        init(context);
    }

    public JoinPageRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public JoinPageRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    /**
     * Every constructor ends here, so mImageView exists before setImage is called; View.inflate
     * with this as root attaches row_join as a child and returns this view, so view_page1 is the
     * row itself.
     */
    private void init(Context context) {
        mContext = context;

        view_page1 = View.inflate(mContext, R.layout.row_join, this);

        mImageView = (ImageView) ViewUtil.resizeView(view_page1, R.id.join_image_view);
    }

    public void setImage(int index) {

        switch(index){
            case 12:
                // Inflating with this as root adds row_join1 next to the image row the FrameLayout
                // already holds rather than replacing it, and returns this, so view_page1 and the
                // findViewById calls below search the same tree.
                view_page1 = View.inflate(mContext, R.layout.row_join1, this);

                //email, pw, 확인암호 layout
                ViewUtil.resizeView(view_page1, R.id.text_label);
                ViewUtil.resizeView(view_page1, R.id.row_join_Layout);
                ViewUtil.resizeView(view_page1, R.id.mailLayout);
                ViewUtil.resizeView(view_page1, R.id.ico_mail);
                ViewUtil.resizeView(view_page1, R.id.id_edit_text);
                ViewUtil.resizeView(view_page1, R.id.pw_edit_text_Layout);
                ViewUtil.resizeView(view_page1, R.id.ico_pw);
                ViewUtil.resizeView(view_page1, R.id.pw_edit_text);
                ViewUtil.resizeView(view_page1, R.id.re_pw_edit_text_layout);
                ViewUtil.resizeView(view_page1, R.id.ico_re_pw);
                ViewUtil.resizeView(view_page1, R.id.re_pw_edit_text);


                ((TextView) view_page1.findViewById(R.id.text_label)).setText(getContext().getString(R.string.intro_str_0007));

                final EditText inputId = (EditText) findViewById(R.id.id_edit_text);
                inputId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus){
                        // Shows a hint toast every time the email field gains focus.
                        if(hasFocus){
                            Toast.makeText(mContext, getResources().getString(R.string.intro_str_0023), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // Prefills the email field from the device accounts; the loop does not stop at the
                // first match, so with several Google accounts the last one listed is shown, and
                // with none the field stays empty.
                Account[] accounts = AccountManager.get(mContext).getAccounts();
                for (int i=0; i<accounts.length; i++){
                    if(accounts[i].type.equals("com.google")){
                        inputId.setText(accounts[i].name);
                    }
                }
                break;
            case 13:
                view_page1 = View.inflate(mContext, R.layout.row_join2, this);

                ViewUtil.resizeView(view_page1, R.id.text_label);

                ViewUtil.resizeView(view_page1, R.id.row_layout);
                ViewUtil.resizeView(view_page1, R.id.maleTextBox);
                ViewUtil.resizeView(view_page1, R.id.iv_gender_male);
                ViewUtil.resizeView(view_page1, R.id.femaelTextBox);
                ViewUtil.resizeView(view_page1, R.id.iv_gender_female);

                ViewUtil.resizeView(view_page1, R.id.birth_layout);
                ViewUtil.resizeView(view_page1, R.id.ico_calendar);
                ViewUtil.resizeView(view_page1, R.id.birth_text);

                ViewUtil.resizeView(view_page1, R.id.location_layout);
                ViewUtil.resizeView(view_page1, R.id.ico_location);
                ViewUtil.resizeView(view_page1, R.id.location_text);
                ViewUtil.resizeView(view_page1, R.id.join_button);

                ViewUtil.resizeView(view_page1, R.id.agree_btn_layout);
                ViewUtil.resizeView(view_page1, R.id.agree_btn);
                ((TextView) view_page1.findViewById(R.id.text_label)).setText(getContext().getString(R.string.intro_str_0008));

                ((Button) view_page1.findViewById(R.id.agree_btn)).setText(Html.fromHtml(getResources().getString(R.string.intro_str_0018)));

                CustomTextView location_text = (CustomTextView) findViewById(R.id.location_text);
                // A Locale with an empty language and the session country code yields only the
                // country name in the device's default language; for example, a code of "KR" shows
                // as "South Korea" on an English device.
                location_text.setText(new Locale("", SessionManager.getInstance().getCountryCode()).getDisplayCountry());
                break;
            default:
                // Any index other than 12 or 13 takes the same position in one of the two tables,
                // Korean when the language code is "ko" and English otherwise, and uses it as the
                // image background.
                if(JalriBexApp.getLangCode().equals("ko"))
                    mImageView.setBackgroundResource(IMAGE_RESOURCE_KR[index]);
                else
                    mImageView.setBackgroundResource(IMAGE_RESOURCE_EN[index]);
                break;
        }
    }
}
