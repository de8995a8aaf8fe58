/*
 * Asks a yes/no question with done and cancel buttons. Each button calls the DialogClickListener,
 * then its own Runnable, and then dismisses the dialog. The done path hands back mIndex, so a
 * caller can tell which item the question was about. The status passed to the second constructor
 * decides whether the back key counts as done, as cancel, or as neither.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalribex.achat.R;

public class TwoButtonDialog extends BaseDialog implements View.OnClickListener {
    private Button mDoneBtn;
    private Button mCancelBtn;
    private TextView mTitleText;
    private TextView mContentText;
    
    private DialogClickListener mListener;

    private Runnable mRunnableDone;
    private Runnable mRunnableCancel;

    /**
     * Tag chosen by the caller; it is 0 until setIndex is called and is only passed back through
     * onDoneClick.
     */
    private int mIndex;
    /**
     * Back-key mode: 1 acts as done, 2 acts as cancel, and any other value, including the default
     * 3, notifies nobody.
     */
    private int mStatus = 3;
    
    public interface DialogClickListener
    {
		public void onDoneClick(int index);
		public void onCancelClick();
    }
    
	public void setOnDialogClickListener(DialogClickListener listener)
	{
		mListener = listener;
	}
    
    public TwoButtonDialog(Context context){
        super(context);
        
        View root = View.inflate(context, R.layout.dialog_two_button, null);
        mIndex = 0;
        mDoneBtn = (Button) root.findViewById(R.id.doneButton);
        mCancelBtn = (Button) root.findViewById(R.id.cancelButton);
        mTitleText = (TextView) root.findViewById(R.id.titleLabel);
        mContentText = (TextView) root.findViewById(R.id.messageLabel);

        mDoneBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        setContentView(root);
    }

    public TwoButtonDialog(Context context, int status){
        super(context);

        View root = View.inflate(context, R.layout.dialog_two_button, null);
        mStatus = status;
        mIndex = 0;
        mDoneBtn = (Button) root.findViewById(R.id.doneButton);
        mCancelBtn = (Button) root.findViewById(R.id.cancelButton);
        mTitleText = (TextView) root.findViewById(R.id.titleLabel);
        mContentText = (TextView) root.findViewById(R.id.messageLabel);

        mDoneBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        setContentView(root);
    }

    public void setTitle(String title){
        mTitleText.setText(title);
    }

    public void setMessage(String message){
        mContentText.setText(message);
    }

    public void setIndex(int idx){
        mIndex = idx;
    }
    
    public void setDoneButtonText(String text) {
        mDoneBtn.setText(text);
    }

    public void setRunnableDone(Runnable runnable){
        mRunnableDone = runnable;
    }

    public void setRunnableCancel(Runnable runnable){
        mRunnableCancel = runnable;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.doneButton: {
            	// The listener runs before the Runnable, and both are optional.
            	if(mListener != null)
            	{
            		mListener.onDoneClick(mIndex);
            	}
            	
                if (mRunnableDone != null) {
                    mRunnableDone.run();
                }

                dismiss();
                break;
            }

            case R.id.cancelButton: {
            	if(mListener != null)
            	{
            		mListener.onCancelClick();
            	}
            	
                if (mRunnableCancel != null) {
                    mRunnableCancel.run();
                }

                dismiss();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The back key only calls the listener, never the Runnable fields. Built with status 2,
        // pressing back calls onCancelClick and then the default back handling; built with the
        // one-argument constructor, pressing back only does the default handling.
        switch (mStatus) {
            case 1:
            {
                if (mListener != null) {
                    mListener.onDoneClick(mIndex);
                }
                break;
            }
            case 2:
            {
                if (mListener != null) {
                    mListener.onCancelClick();
                }
                break;
            }
        }

        // Reached after the switch in every status, so the default back handling always applies.
        super.onBackPressed();
    }
}
