/*
 * A confirm dialog with a title, a message, a done button, a cancel button and a tappable "not
 * see" label, built from the same layout by either constructor. Both constructors look up the
 * views, so every setter works right after construction, before show(). Each tap first notifies
 * the optional DialogClickListener, then runs the matching Runnable if one is set, then dismisses.
 * A back press reports done or cancel to the listener only, as chosen by the status given at
 * construction.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalribex.achat.R;

/**
 * 확인,취소 or 다시 그만 보기 대화상자
 */
public class TwoButtonNotSeeDialog extends BaseDialog implements View.OnClickListener {
    private Button mDoneBtn, mCancelBtn;
    private TextView mTitleText, mContentText, mNotSeeText;
    private DialogClickListener mListener;
    /**
     * The default of 3 matches no case in onBackPressed, so a dialog made with the one-argument
     * constructor only closes on back.
     */
    private int mStatus = 3;
    /**
     * Passed to onDoneClick both from the done button and from a back press with status 1. It
     * starts at 0 until setIndex is called.
     */
    private int mIndex;
    private Runnable mRunnableDone;
    private Runnable mRunnableCancel;
    private Runnable mRunnableNotSee;

    /**
     * 생성자
     * @param context
     */
    public TwoButtonNotSeeDialog(Context context) {
        super(context);
        View contentView = View.inflate(context, R.layout.dialog_two_button_not_see, null);
        mIndex = 0;
        mDoneBtn = (Button) contentView.findViewById(R.id.doneButton);
        mCancelBtn = (Button) contentView.findViewById(R.id.cancelButton);
        mTitleText = (TextView) contentView.findViewById(R.id.titleLabel);
        mContentText = (TextView) contentView.findViewById(R.id.messageLabel);
        mNotSeeText = (TextView) contentView.findViewById(R.id.notSeeLabel);
        mDoneBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mNotSeeText.setOnClickListener(this);
        setContentView(contentView);
    }
    
    /**
     * 생성자
     * @param context
     * @param status 뒤로가기 동작 (1: 확인, 2: 취소)
     */
    	public TwoButtonNotSeeDialog(Context context, int status) {
   	     super(context);
   	     View contentView = View.inflate(context, R.layout.dialog_two_button_not_see, null);
   	     mStatus = status;
   	     mIndex = 0;
   	     mDoneBtn = (Button) contentView.findViewById(R.id.doneButton);
   	     mCancelBtn = (Button) contentView.findViewById(R.id.cancelButton);
   	     mTitleText = (TextView) contentView.findViewById(R.id.titleLabel);
   	     mContentText = (TextView) contentView.findViewById(R.id.messageLabel);
   	     mNotSeeText = (TextView) contentView.findViewById(R.id.notSeeLabel);
   	     mDoneBtn.setOnClickListener(this);
   	     mCancelBtn.setOnClickListener(this);
   	     mNotSeeText.setOnClickListener(this);
   	     setContentView(contentView);
   	    }
    
    /**
     * Dialog의 타이틀 제목을 세팅한다.
     */
    public void setTitle(String title) {
        mTitleText.setText(title);
    }

    /**
     * Dialog의 컨텐츠를 세팅한다.
     */
    public void setMessage(String message) {
        mContentText.setText(message);
    }

    public void setOnDialogClickListener(DialogClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Only the listener is told on back. No Runnable runs here, so code set through
        // setRunnableDone or setRunnableCancel is skipped when the user backs out.
        switch (mStatus) {
            case 1:
                if (mListener != null) {
                    mListener.onDoneClick(mIndex);
                }
                break;
            case 2:
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;
        }
        // This runs for every status, so the platform's default back handling always follows the
        // listener call.
        super.onBackPressed();
    }

    public void setIndex(int index) {
        mIndex = index;
    }
    
    public void setDoneButtonText(String buttonText) {
        mDoneBtn.setText(buttonText);
    }
    /**
     * 버튼 클릭이벤트시 실행할 Runnable을 세팅한다.
     */
    public void setRunnableDone(Runnable runnable) {
        mRunnableDone = runnable;
    }
    public void setRunnableCancel(Runnable runnable) {
        mRunnableCancel = runnable;
    }

    public void setRunnableNotSee(Runnable runnable) {
    	mRunnableNotSee = runnable;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface DialogClickListener {
        void onDoneClick(int index);
        void onCancelClick();
        void onNotSeeClick();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each branch calls the listener before its Runnable and calls dismiss() last, so both
        // callbacks run while the dialog is still showing.
        if (id == R.id.doneButton) {
            if (mListener != null) {
                mListener.onDoneClick(mIndex);
            }
            if (mRunnableDone != null) {
                mRunnableDone.run();
            }
            dismiss();
        } else if (id == R.id.cancelButton) {
            if (mListener != null) {
                mListener.onCancelClick();
            }
            if (mRunnableCancel != null) {
                mRunnableCancel.run();
            }
            dismiss();
        } else if (id == R.id.notSeeLabel) {
            if (mListener != null) {
                mListener.onNotSeeClick();
            }
            if (mRunnableNotSee != null) {
            	mRunnableNotSee.run();
            }
            dismiss();
        }
    }
}
