/*
 * Shows a title, a message and one done button. Tapping done runs the optional Runnable, then the
 * optional ClickListener, and then dismisses the dialog. The back key calls only the
 * ClickListener, and only for status values 1 to 3, before the normal back handling.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalribex.achat.R;

public class DefaultDialog extends BaseDialog implements View.OnClickListener{
    private TextView mTitleText;
    private TextView mContentText;
    private Button mDoneBtn;

    /**
     * Back-key mode; it stays 3 unless the two-argument constructor supplies another value.
     */
    private int mStatus = 3;

    private Runnable mRunnable;
    private ClickListener mClickListener;

    public DefaultDialog(Context context){
        super(context);

        View root = View.inflate(context, R.layout.dialog_default, null);
        mTitleText = (TextView) root.findViewById(R.id.titleLabel);
        mContentText = (TextView) root.findViewById(R.id.messageLabel);
        mDoneBtn = (Button) root.findViewById(R.id.doneButton);
        mDoneBtn.setOnClickListener(this);

        setContentView(root);
    }

    /**
     * Same as the one-argument constructor, except that status sets the back-key behaviour; only
     * 1, 2 and 3 notify the listener.
     */
    public DefaultDialog(Context context, int status){
        super(context);

        View root = View.inflate(context, R.layout.dialog_default, null);
        mStatus = status;
        mTitleText = (TextView) root.findViewById(R.id.titleLabel);
        mContentText = (TextView) root.findViewById(R.id.messageLabel);
        mDoneBtn = (Button) root.findViewById(R.id.doneButton);
        mDoneBtn.setOnClickListener(this);

        setContentView(root);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.doneButton: {
                // Both callbacks are optional and run before dismiss, the Runnable first; when
                // both are set, each runs once per tap.
                if (mRunnable != null) {
                    mRunnable.run();
                }

                if (mClickListener != null)
                    mClickListener.onClick();

                dismiss();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public interface ClickListener {
        public void onClick();
    }

    public void setOnClickListener(ClickListener listener){
        mClickListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Statuses 1, 2 and 3 all behave the same here; any other value, such as 0, skips the
        // listener and only does the default back handling. The Runnable is never run from the
        // back key.
        switch (mStatus) {
            case 1:
            {
                if (mClickListener != null)
                    mClickListener.onClick();
                break;
            }
            case 2:
            {
                if (mClickListener != null)
                    mClickListener.onClick();
                break;
            }
            case 3:
            {
                if (mClickListener != null)
                    mClickListener.onClick();
                break;
            }
        }

        // Runs after the listener, so a dialog that cannot be cancelled still notifies the
        // listener without closing.
        super.onBackPressed();
    }

    public void setTitle(String title){
        mTitleText.setText(title);
    }

    public void setMessage(String message){
        mContentText.setText(message);
    }

    public void setRunnable(Runnable runnable){
        mRunnable = runnable;
    }
}
