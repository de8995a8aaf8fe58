/*
 * Lets the user write a post of up to 900 characters and attach either up to three pictures (from
 * the camera or the gallery) or one YouTube video, then sends it to the server. Picked media fill
 * three image slots in order. mImagePathList is kept parallel to those slots, so its size is both
 * the number of attachments and the index of the next free slot. On send, each picture is uploaded
 * through requestImageUrl, and each upload's onFinish calls requestMessageSend once the collected
 * URL count equals the path count. YouTube and text-only posts go to requestMessageSend directly.
 * The isSendConnection flag blocks a second send until a step fails or the server refuses the
 * post.
 */
package com.jalribex.achat.activity.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jalribex.achat.R;
import com.jalribex.achat.activity.ActionBarActivity;
import com.jalribex.achat.activity.achat.YoutubeSearchActivity;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.api.SetImageUploadApi;
import com.jalribex.achat.api.SetMessageWriteApi;
import com.jalribex.achat.dialog.DefaultDialog;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.image.ImageUtil2;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.MessageModel;
import com.jalribex.achat.util.Util;
import com.jalribex.achat.util.ViewUtil;
import com.jalribex.achat.view.CustomEditText;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Action-bar screen whose send and exit buttons arrive through the onSendButton and onExitButton
 * overrides; it also handles clicks on its three add buttons itself.
 */
public class WriteActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Passed through unchanged as the optionId request parameter; it is 0 when the launching
     * intent has no such extra.
     */
    private int mOptionId;
    /**
     * Post kind from the launching intent, default 1. Only 1 and 4 get a title and hint, and the
     * value is sent as messageType and handed on to the next screen.
     */
    private int mWriteType;
    /**
     * Read through Util.isBoolean after a successful post to decide whether the session write
     * count goes up.
     */
    private int mIsAds;
    private JSONObject mLocationJson;
    /**
     * Local file paths of attached pictures, or the single YouTube id. Entry i matches slot i of
     * mImageViewList, so it holds at most three entries.
     */
    private List<String> mImagePathList;
    private List<String> mImageUrlList;                            //이미지 받아온 주소 리스트
    /**
     * The three attachment slots, filled in order: first, second, third.
     */
    private List<ImageView> mImageViewList;

    /**
     * Request codes that onActivityResult switches on to tell which picker returned.
     */
    private final int ACTIVITY_RESULT_CAMERA = 1;
    private final int ACTIVITY_RESULT_GALLERY = 2;
    private final int ACTIVITY_RESULT_CROP = 3;
    private final int ACTIVITY_RESULT_YOUTUBE = 4;

    /**
     * Character limit enforced by the text watcher, which cuts longer text back, and checked again
     * in sendMessage.
     */
    private final int WRITE_TEXT_MAX_COUNT = 900;

    /**
     * Slot size measured after layout; it is used to restore the slots after the keyboard closes
     * or a picker returns.
     */
    private int mOriginWidth;
    private int mOriginHeight;

    /**
     * Set in requestMessageSend to 0 for text only, 1 for uploaded pictures or 3 for YouTube, and
     * sent as contentType.
     */
    private int mContentType;

    private CustomEditText mContentEditText;
    private ImageView mYoutubeButton;
    private ImageView mAlbumButton;
    private ImageView mCameraButton;

    /**
     * Guard against double sending: set when a send starts and cleared on each path that ends
     * without leaving the screen, so the button works again.
     */
    private boolean isSendConnection;

    /**
     * Path of the file made for the last camera shot. The camera writes into this file, so
     * onActivityResult reads the picture back from here.
     */
    private String mCameraFilPath = "";
    /**
     * Holds the id returned by the YouTube search screen. Empty means no video; a non-empty value
     * locks out picture attachments.
     */
    private String mYoutubeUrl = "";

    private ActionBarActivity.BackPressCloseHandler backPressCloseHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_write);
        ViewUtil.setRate(this);
        ViewUtil.resizeView(this, R.id.writeEditText);
        ViewUtil.resizeView(this, R.id.writeTextLabelLayout);
        ViewUtil.resizeView(this, R.id.writeTextLabel);
        ViewUtil.resizeView(this, R.id.layoutline);
        ViewUtil.resizeView(this, R.id.writeAddButtonLayout);
        ViewUtil.resizeView(this, R.id.youtubeButton);
        ViewUtil.resizeView(this, R.id.albumButton);
        ViewUtil.resizeView(this, R.id.cameraButton);
        ViewUtil.resizeView(this, R.id.layoutline1);



        setTextFiled(getString(R.string.list_write));
        backPressCloseHandler = new BackPressCloseHandler();
        isSendConnection = false;
        mImagePathList = new ArrayList<>();
        mImageUrlList = new ArrayList<>();
        mImageViewList = new ArrayList<>();

        // Missing extras fall back to type 1, option 0 and no ads.
        mWriteType = getIntent().getIntExtra("writeType", 1);
        mOptionId = getIntent().getIntExtra("optionId", 0);
        mIsAds = getIntent().getIntExtra("isAds", 0);

        onUiInit();
    }

    private void onUiInit() {
        mYoutubeButton = (ImageView) findViewById(R.id.youtubeButton);
        mAlbumButton = (ImageView) findViewById(R.id.albumButton);
        mCameraButton = (ImageView) findViewById(R.id.cameraButton);

        mYoutubeButton.setOnClickListener(this);
        mAlbumButton.setOnClickListener(this);
        mCameraButton.setOnClickListener(this);

        mContentEditText = (CustomEditText) findViewById(R.id.writeEditText);
        // Pressing back while the keyboard is up is reported through this listener, which restores
        // the slot sizes.
        mContentEditText.setOnEditTextImeBackListener(mEditTextImeBackListener);
        // Tapping the text sets the slot weight to 0. The LayoutParams object of slot 0 is set on
        // all three slots, so they share one instance and any later change to it moves them
        // together.
        mContentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageViewList.get(0).getLayoutParams();
                lp.weight = 0f;

                mImageViewList.get(0).setLayoutParams(lp);
                mImageViewList.get(1).setLayoutParams(lp);
                mImageViewList.get(2).setLayoutParams(lp);
            }
        });
        mContentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Up to 900 characters the label stays blue. Past that it turns red, warns, and
                // cuts the text to its first 900 characters. That setText runs this watcher again
                // with exactly 900 characters, which takes the first branch and writes 0 to the
                // label.
                if (WRITE_TEXT_MAX_COUNT >= s.length()) {
                    ((TextView) findViewById(R.id.writeTextLabel)).setTextColor(Color.parseColor("#00C8ED"));
                } else {
                    ((TextView) findViewById(R.id.writeTextLabel)).setTextColor(Color.RED);
                    showDialog(getResources().getString(R.string.msglimit_alert));
                    WriteActivity.this.mContentEditText.setText(
                            WriteActivity.this.mContentEditText.getText().toString().substring(0, WRITE_TEXT_MAX_COUNT));
                }

                // The label shows the characters left: with 850 typed it reads 50, and at 900 or
                // more it reads 0.
                if (s.length() < WRITE_TEXT_MAX_COUNT) {
                    ((TextView) findViewById(R.id.writeTextLabel)).setText(String.valueOf(WRITE_TEXT_MAX_COUNT - s.length()));
                } else {
                    ((TextView) findViewById(R.id.writeTextLabel)).setText(String.valueOf(0));
                }
            }
        });
        final ImageView firstImageView = (ImageView) findViewById(R.id.firstAddImageView);
        final ImageView secondImageView = (ImageView) findViewById(R.id.secondAddImageView);
        final ImageView thirdImageView = (ImageView) findViewById(R.id.thirdAddImageView);

        // Deferred with post so the width is read after the view has been measured.
        secondImageView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams lp = secondImageView.getLayoutParams();
                mOriginWidth = secondImageView.getMeasuredWidth();
                // Height keeps a 320:192 ratio to the width. For example, a width of 1000 px gives
                // 1000 * 192 / 320 = 600 px; integer division drops any fraction.
                mOriginHeight = secondImageView.getMeasuredWidth() * 192 / 320;

                lp.height = secondImageView.getMeasuredWidth() * 192 / 320;

                // The second slot's params object is set on all three slots, so they share it.
                firstImageView.setLayoutParams(lp);
                secondImageView.setLayoutParams(lp);
                thirdImageView.setLayoutParams(lp);
            }
        });

        mImageViewList.add(firstImageView);
        mImageViewList.add(secondImageView);
        mImageViewList.add(thirdImageView);

        for(int i = 0; i < mImageViewList.size(); i++) {
            // Copied into a final local so each anonymous listener keeps its own slot index.
            final int position = i;
            mImageViewList.get(i).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only a filled slot offers deletion; tapping an empty slot does nothing.
                    if (mImageViewList.get(position).getDrawable() != null) {
                        showMediaTypeDialog(position);
                    }
                }
            });
        }

        String writeTitle = "";
        // Types 1 and 4 choose the action-bar title and the empty-text hint. Any other type leaves
        // the title empty and the layout's hint in place.
        switch (mWriteType) {
            case 1 : {
                writeTitle = getResources().getString(R.string.etc_str_0001);
                mContentEditText.setHint(R.string.write_str_0001);
            } break;
            case 4 : {
                writeTitle = getResources().getString(R.string.etc_str_0002);
                mContentEditText.setHint(R.string.write_str_0002);
            } break;
        }
        actionBarButtonViewSetting(ACTION_BAR_TYPE.ACTION_BAR_WRITE, writeTitle);
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    @Override
    public void onExitButton(View view) {
        onExit();
    }

    /**
     * Asks before leaving. Confirming returns to WriteTopicActivity with the same write type; the
     * negative button only closes the dialog and keeps the draft.
     */
    private void onExit() {
        new android.app.AlertDialog.Builder(this)
                .setTitle(R.string.alert_message_0015)
                .setMessage(R.string.alert_message_0028)
                .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(WriteActivity.this, WriteTopicActivity.class);
                        intent.putExtra("writeType", mWriteType);
                        // Hands any result owed to this screen's caller on to the topic screen,
                        // which then has to answer it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        overridePendingTransition(R.anim.close_out_to_right, R.anim.close_in_from_left);
                        finish();
                    }
                }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();
    }

    @Override
    public void onSendButton(View view) {
        // While a send is in progress, further presses are ignored.
        if (!isSendConnection) {
            isSendConnection = true;

            // The label holds the remaining-count text written by the watcher. A negative number
            // goes to the limit toast instead of sending.
            if (Integer.valueOf(((TextView) findViewById(R.id.writeTextLabel)).getText().toString()) >= 0) {
                // Trimmed text shorter than 10 characters is refused with the hint for the current
                // type. For example, "  hi  " trims to 2 characters and is refused.
                if (mContentEditText.getText().toString().trim().length() < 10 || mContentEditText.getText().toString().trim().length() == 0) {
                    switch (mWriteType) {
                        case 1: {
                            showOverKeyboardToast(mContentEditText, getResources().getString(R.string.write_str_0001));
                        } break;
                        case 4: {
                            showOverKeyboardToast(mContentEditText, getResources().getString(R.string.write_str_0002));
                        } break;
                    }
                    // Cleared so the user can fix the text and press send again.
                    isSendConnection = false;
                } else {
                    sendMessage();
                }
            } else {
                Toast.makeText(this, getResources().getString(R.string.msglimit_alert), Toast.LENGTH_SHORT).show();
                isSendConnection = false;
            }
        }
    }

    // 메시지 보내기
    private boolean sendMessage() {
        // Checks the untrimmed text for empty and for the 900 limit; each refusal clears the send
        // guard.
        if (mContentEditText.getText().toString().length() == 0) {
            showOverKeyboardToast(mContentEditText, getResources().getString(R.string.input_alert));
            isSendConnection = false;
            return false;
        } else if (mContentEditText.getText().toString().length() > WRITE_TEXT_MAX_COUNT) {
            showOverKeyboardToast(mContentEditText, getResources().getString(R.string.msglimit_alert));
            isSendConnection = false;
            return false;
        } else {
            // Pictures are uploaded first: each path is resized by ImageUtil.getResizeBitmapPath
            // and uploaded separately, and the last finished upload triggers the post. A YouTube
            // post also has one entry in mImagePathList, so the id check has to come first to send
            // it straight on.
            if (mYoutubeUrl.equals("") && mImagePathList.size() > 0) {
                // drop URLs left over from an earlier, unfinished send
                mImageUrlList.clear();
                for (int i = 0; i < mImagePathList.size(); i++) {
                    requestImageUrl(ImageUtil.getResizeBitmapPath(mImagePathList.get(i)));
                }
            } else {
                requestMessageSend();
            }
            // Every branch returns false, and onSendButton ignores the value.
            return false;
        }
    }

    /**
     * Asks before removing the attachment in the tapped slot; only the positive button deletes it.
     */
    private void showMediaTypeDialog(final int mImageViewPosition) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.alert_message_0015)
                .setMessage(R.string.delete_alert)
                .setPositiveButton(R.string.alert_message_0047, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteImageView(mImageViewPosition);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.alert_message_0048, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        }).show();

    }

    /**
     * Clears the slot, removes its path, then closes the gap by moving later pictures left. With
     * three pictures and slot 0 deleted, the list drops to two. At i=0 slot 0 is empty and takes
     * slot 1's image; at i=1 slot 1 is now empty and takes slot 2's image. Slots 0 and 1 then
     * match the two paths.
     */
    private void deleteImageView(int position) {
        mImageViewList.get(position).setImageDrawable(null);
        mImageViewList.get(position).destroyDrawingCache();
        mImagePathList.remove(position);
        for(int i = 0; i < mImagePathList.size(); i++) {
            if(mImageViewList.get(i).getDrawable() == null) {
                mImageViewList.get(i).setImageDrawable(mImageViewList.get(i + 1).getDrawable());
                mImageViewList.get(i + 1).setImageDrawable(null);
                mImageViewList.get(i + 1).destroyDrawingCache();
            }
        }
        // A YouTube thumbnail is only placed in slot 0, because a video can only be picked with
        // nothing attached. Deleting slot 0 therefore also drops the id and frees the picture
        // buttons.
        if(position == 0 && !mYoutubeUrl.equals("")){
            mYoutubeUrl = "";
        }
        mImagePathList.size();
    }

    /**
     * Builds and posts the message with credentials from SessionManager. The body is a JSON object
     * with Content, url, youtubeId and youtubeUrl, Base64-encoded; Base64.DEFAULT inserts line
     * breaks into long output.
     */
    private void requestMessageSend() {
        String writeParam1 = mContentEditText.getText().toString();
        SetMessageWriteApi api = new SetMessageWriteApi(this);
        api.addHeader("Accesstoken", SessionManager.getInstance().getMemberToken());
        api.addParam("userId", SessionManager.getInstance().getUserId());
        api.addParam("passwd", SessionManager.getInstance().getUserPw());
        api.addParam("messageType", mWriteType + "");
        JSONObject cateSeqJson = new JSONObject();
        try {
            cateSeqJson.put("Content", writeParam1);
            // Reset on each call so a retry works out the type again from the current attachments.
            mContentType = 0;
            if(mYoutubeUrl.equals("")) {
                // Uploaded picture URLs go in as an array and set contentType 1. With none, url is
                // an empty string and contentType stays 0.
                if (mImageUrlList.size() > 0) {
                    JSONArray jsonArray = new JSONArray();
                    for(int i = 0; i < mImageUrlList.size(); i++) {
                        jsonArray.put(mImageUrlList.get(i));
                    }
                    cateSeqJson.put("url", jsonArray);
                    mContentType = 1;
                } else {
                    cateSeqJson.put("url", "");
                }
                cateSeqJson.put("youtubeId", "");
                cateSeqJson.put("youtubeUrl", "");
            } else {
                cateSeqJson.put("url", "");
                // The same id is sent under both YouTube keys, with contentType 3.
                cateSeqJson.put("youtubeId", mYoutubeUrl);
                cateSeqJson.put("youtubeUrl", mYoutubeUrl);
                mContentType = 3;
            }

        } catch (JSONException e) {
        }
        // getBytes uses the platform default charset.
        api.addParam("messageBody", Base64.encodeToString(cateSeqJson.toString().getBytes(), Base64.DEFAULT));
        api.addParam("optionId", mOptionId + "");
        api.addParam("contentType", mContentType + "");
        api.request(new Request.RequestHandler() {
            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception ex) {
                showLoadingDialog(false);
                if (ex == null) {
                    MessageModel o = (MessageModel)resultObj;
                    // Result 101 is a refusal: the server's message is shown and the guard is
                    // cleared so the user can edit and retry. Any other code is treated as
                    // success.
                    if (o.getResult() == 101) {
                        isSendConnection = false;
                        DefaultDialog dialog = new DefaultDialog(WriteActivity.this);
                        dialog.setMessage(o.getResultMessage());
                        dialog.show();
                    } else {
                        // On success, when mIsAds counts as true, the session write counter goes
                        // up by one before moving on.
                        if (Util.isBoolean(mIsAds)){
                        SessionManager.getInstance().setWriteStanceCount(SessionManager.getInstance().getWriteStanceCount() + 1);}
                        Intent intent = new Intent(WriteActivity.this, WriteResultActivity.class);
                        intent.putExtra("writeType", mWriteType);
                        // the main screen's request goes on to the result screen, which answers it
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        finish();
                    }
                } else {
                    // An exception from the request leaves the draft in place and shows a generic
                    // error.
                    isSendConnection = false;
                    DefaultDialog dialog = new DefaultDialog(WriteActivity.this);
                    dialog.setMessage(getResources().getString(R.string.alert_message_0008));
                    dialog.show();
                }
            }
        });
    }

    /**
     * Uploads one file under the form field "upload" and collects the returned URL. The post is
     * started from onFinish, not from onResult.
     */
    private void requestImageUrl(final String mImagePath) {
        SetImageUploadApi api = new SetImageUploadApi(this);
        api.addFile("upload", mImagePath);
        api.request(new Request.RequestHandler() {

            @Override
            public void onStart() {
                showLoadingDialog(true);
            }

            @Override
            public void onResult(Object resultObj, Exception ex) {
                if (ex == null) {
                    // The result's string form is taken as the picture URL.
                    mImageUrlList.add(resultObj.toString());
                } else {
                    // Only exceptions that handlerException does not deal with get the generic
                    // toast and clear the guard.
                    if (!handlerException(ex)) {
                        Toast.makeText(WriteActivity.this, getResources().getString(R.string.etc_error_alert), Toast.LENGTH_SHORT).show();
                        isSendConnection = false;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Deleted after upload only when its parent directory is named .temp; any other
                // path is left on disk.
                File tempFile = new File(mImagePath);
                if (tempFile.getParentFile().getName().equals(".temp")) {
                    tempFile.delete();
                }
                // Each finished upload compares the two counts, so the post goes out once. With
                // three pictures, the third successful upload makes both sizes 3. A failed upload
                // adds no URL, so the counts stay unequal and that round posts nothing.
                if (mImagePathList.size() == mImageUrlList.size()) {
                    requestMessageSend();
                }
                showLoadingDialog(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The add buttons allow one kind of attachment: YouTube only when nothing is attached,
        // camera and album only with no video and fewer than three pictures.
        switch(v.getId()) {
            case R.id.youtubeButton : {
                // Anything attached blocks a video: alert 0075 when the attachments are pictures,
                // 0076 when a video is already there.
                if (mImagePathList.size() > 0) {
                    if(mYoutubeUrl.equals("")) {
                        showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0075));
                    } else {
                        showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0076));
                    }
                } else if(mYoutubeUrl.equals("")) {
                    Intent intent = new Intent(this, YoutubeSearchActivity.class);
                    startActivityForResult(intent, ACTIVITY_RESULT_YOUTUBE);
                } else {
                    showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0076));
                }
            } break;
            case R.id.cameraButton : {
                if(mYoutubeUrl.equals("")) {
                    if(mImagePathList != null) {
                        if(mImagePathList.size() == 3){
                            showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0076));
                        } else {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // If the file cannot be created, the exception is dropped and the
                            // camera is not opened.
                            File photoFile = null;
                            try {
                                photoFile = createImageFile();
                            } catch (IOException ex) {
                            }
                            if (photoFile != null) {
                                // Above Android 5.1 the camera gets a content URI from
                                // FileProvider with this authority; older versions get a plain
                                // file URI.
                                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ? FileProvider.getUriForFile(this, "com.jalribex.achat.provider", photoFile) : (Uri.fromFile(photoFile)));
                                startActivityForResult(cameraIntent, ACTIVITY_RESULT_CAMERA);
                            }

                        }
                    }
                } else {
                    showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0075));
                }
            } break;
            case R.id.albumButton : {
                if(mYoutubeUrl.equals("")) {
                    if(mImagePathList != null) {
                        if(mImagePathList.size() == 3){
                            showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0076));
                        } else {
                            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                            galleryIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                            startActivityForResult(galleryIntent, ACTIVITY_RESULT_GALLERY);
                        }
                    } else {
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
                        galleryIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                        startActivityForResult(galleryIntent, ACTIVITY_RESULT_GALLERY);
                    }
                } else {
                    showOverKeyboardToast(mContentEditText, getResources().getString(R.string.alert_message_0075));
                }
            } break;
        }
    }

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageViewList.get(0).getLayoutParams();
                lp.weight = 0f;

                mImageViewList.get(0).setLayoutParams(lp);
                mImageViewList.get(1).setLayoutParams(lp);
                mImageViewList.get(2).setLayoutParams(lp);
            }
        }

    };

    private CustomEditText.EditTextImeBackListener mEditTextImeBackListener = new CustomEditText.EditTextImeBackListener() {

        @Override
        public void onImeBack(CustomEditText editText, String text) {
            android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mImageViewList.get(0).getLayoutParams();
            lp.height = mOriginHeight;
            lp.width = mOriginWidth;
            lp.weight = 1f;
            mImageViewList.get(0).setLayoutParams(lp);
            mImageViewList.get(1).setLayoutParams(lp);
            mImageViewList.get(2).setLayoutParams(lp);
            mContentEditText.clearFocus();
            mImagePathList.size();
        }
    };

    /**
     * Creates an empty .jpg named from the current time in milliseconds under the session's
     * Pictures directory, and records its path for the camera result. createTempFile adds random
     * characters after the prefix, so two shots in the same millisecond still get different files.
     */
    private File createImageFile() throws IOException {
        File image = File.createTempFile(
                System.currentTimeMillis() + "",  /* prefix */
                ".jpg",         /* suffix */
                Util.makeDirectory(SessionManager.getInstance().getFilePath() + "/Pictures/")      /* directory */
        );
        mCameraFilPath = image.getPath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker changes nothing. On success, focus is cleared and slot 0's params,
        // which all slots share, are set back to the measured size.
        if(resultCode == RESULT_OK) {
            mContentEditText.clearFocus();
            ViewGroup.LayoutParams lp = mImageViewList.get(0).getLayoutParams();
            lp.height = mOriginHeight;
            lp.width = mOriginWidth;

                mImageViewList.get(0).setLayoutParams(lp);
                mImageViewList.get(1).setLayoutParams(lp);
                mImageViewList.get(2).setLayoutParams(lp);
            switch (requestCode) {
                case ACTIVITY_RESULT_YOUTUBE : {
                    // The picker returns the id under youtubeId. Its thumbnail goes in slot 0, the
                    // only free slot when a video is allowed. The id is also appended to
                    // mImagePathList so slot and list stay aligned for deletion.
                    mYoutubeUrl = data.getStringExtra("youtubeId");
                    // The thumbnail host can be overridden with the achat.youtube.image.url system
                    // property.
                    ImageUtil.displayImageLoad(System.getProperty("achat.youtube.image.url", "http://img.youtube.com") + "/vi/" + mYoutubeUrl + "/0.jpg", mImageViewList.get(0));
                    mImagePathList.add(mImagePathList.size(), mYoutubeUrl);
                } break;
                case ACTIVITY_RESULT_CAMERA : {
                    try {
                        // The picture is read back from the file the camera wrote, turned upright
                        // using its EXIF orientation (1 when absent) and scaled to 30% for display
                        // only. For example, 4000 x 3000 becomes 1200 x 900. The stored path still
                        // points to the full file.
                        Bitmap originBitmap = BitmapFactory.decodeFile(mCameraFilPath);

                        ExifInterface exif = new ExifInterface(mCameraFilPath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                        int orientationDegrees = ImageUtil2.exifOrientationToDegrees(orientation);
                        Bitmap rotateBitmap = ImageUtil2.rotate(originBitmap, orientationDegrees);
                        int resizeWidth = (int)(rotateBitmap.getWidth() * 0.3);
                        int resizeHeight = (int)(rotateBitmap.getHeight() * 0.3);
                        Bitmap bigImage = Bitmap.createScaledBitmap(rotateBitmap, resizeWidth, resizeHeight, true);
                        // The current list size is the next free slot: with one picture attached,
                        // the new one goes into slot 1.
                        mImageViewList.get(mImagePathList.size()).setImageBitmap(bigImage);

                        mImageViewList.get(mImagePathList.size()).setScaleType(ImageView.ScaleType.CENTER_CROP);

                        // Appended after the view is filled. If any step above throws, the path is
                        // not added and the pick is dropped.
                        mImagePathList.add(mImagePathList.size(), mCameraFilPath);
                    } catch (Exception e) {
                    }
                } break;
                case ACTIVITY_RESULT_GALLERY : {
                    try {
                        // The gallery returns a content URI, which ImageUtil2 maps to a file path
                        // so the file can be decoded, read for EXIF and later uploaded.
                        Uri selectedImage = data.getData();
                        String imagePath = ImageUtil2.getImageRealPathFromURI(getContentResolver(), selectedImage);
                        Bitmap originBitmap = BitmapFactory.decodeFile(imagePath);

                        ExifInterface exif = new ExifInterface(imagePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

                        int orientationDegrees = ImageUtil2.exifOrientationToDegrees(orientation);

                        Bitmap rotateBitmap = ImageUtil2.rotate(originBitmap, orientationDegrees);
                        int resizeWidth = (int)(rotateBitmap.getWidth() * 0.3);
                        int resizeHeight = (int)(rotateBitmap.getHeight() * 0.3);
                        Bitmap bigImage = Bitmap.createScaledBitmap(rotateBitmap, resizeWidth, resizeHeight, true);
                        mImageViewList.get(mImagePathList.size()).setImageBitmap(bigImage);

                        mImageViewList.get(mImagePathList.size()).setScaleType(ImageView.ScaleType.CENTER_CROP);


                        mImagePathList.add(mImagePathList.size(), imagePath);

                    } catch (Exception e) {

                    }

                } break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        /* INIT VALUE */
        mLocationJson = new JSONObject();
        try {
            mLocationJson.put("status", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the send guard when the screen is destroyed.
        isSendConnection = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static boolean IS_FINISH = false;
}
