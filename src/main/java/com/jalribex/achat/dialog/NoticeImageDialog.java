/*
 * Shows a notice picture with three actions. Tapping the picture reports a link tap and closes the
 * dialog. Tapping the check box area or its label reports a "don't show" tap and keeps the dialog
 * open. The close button reports a close and dismisses the dialog. Each action calls the
 * DialogClickListener, if set, then the matching Runnable field, if set. The back key is ignored,
 * so only the picture or the close button ends the dialog.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.image.ImageUtil;
import com.jalribex.achat.util.ViewUtil;

public class NoticeImageDialog extends BaseDialog implements View.OnClickListener
{
	private DialogClickListener mListener;
	
	private Runnable mRunnableLink;
	private Runnable mRunnableNoSee;
	private Runnable mRunnableClose;
	
	private ImageView mCloseBtn;
	private ImageView mContentImageView;
	private ImageView mCheckBgImageView;
	private ImageView mCheckImageView;
	private TextView mNotSeeLabel;
	
	public void setImage(String imageLink)
	{
		// Hands the link to ImageUtil, which fills the content picture.
		ImageUtil.displayImageLoad(imageLink, mContentImageView);
	}
	
	public void setCheck(boolean check)
	{
		// The dialog never changes the check mark itself, so a listener that handles onNoSeeClick
		// must call this method to show the new state. INVISIBLE keeps the mark's space, so the
		// layout does not shift when the mark toggles.
		mCheckImageView.setVisibility(check ? View.VISIBLE : View.INVISIBLE);
	}
	
	
	public interface DialogClickListener
	{
		public void onLinkClick();
		public void onNoSeeClick();
		public void onCloseClick();
	}
	
	public void setOnDialogClickListener(DialogClickListener listener)
	{
		mListener = listener;
	}
	
    public NoticeImageDialog(Context context)
    {
        super(context);
        
        View root = View.inflate(context, R.layout.dialog_notice_image, null);
        ViewUtil.resizeView(root, R.id.noticeLayout);
        ViewUtil.resizeView(root, R.id.contentImageView);
        ViewUtil.resizeView(root, R.id.closeButton);
        ViewUtil.resizeView(root, R.id.noticeLayoutBottomLayout);
        ViewUtil.resizeView(root, R.id.noticeLayoutBottomLayout1);
        ViewUtil.resizeView(root, R.id.checkBgImageView);
        ViewUtil.resizeView(root, R.id.checkImageView);
        ViewUtil.resizeView(root, R.id.notSeeLabel);
		
        mCloseBtn = (ImageView) root.findViewById(R.id.closeButton);
        mContentImageView = (ImageView) root.findViewById(R.id.contentImageView);
        mCheckBgImageView = (ImageView) root.findViewById(R.id.checkBgImageView);
        mCheckImageView = (ImageView) root.findViewById(R.id.checkImageView);
        mNotSeeLabel = (TextView) root.findViewById(R.id.notSeeLabel);
        
        mCloseBtn.setOnClickListener(this);
        mContentImageView.setOnClickListener(this);
        mCheckBgImageView.setOnClickListener(this);
        mNotSeeLabel.setOnClickListener(this);
        
        setContentView(root);
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.contentImageView:
			{
				if (mListener != null) 
				{
					mListener.onLinkClick();
				}
				
				if (mRunnableLink != null) 
				{
					mRunnableLink.run();
				}
				
				dismiss();
				break;
			}
			
			// The background and the label share one action, which gives a larger tap area for the
			// same choice; the dialog stays open afterwards.
			case R.id.checkBgImageView:
			case R.id.notSeeLabel:
			{
				if (mListener != null) 
				{
					mListener.onNoSeeClick();
				}
				
				if (mRunnableNoSee != null) 
				{
					mRunnableNoSee.run();
				}
				break;
			}
			
			case R.id.closeButton:
			{
				if (mListener != null) 
				{
					mListener.onCloseClick();
				}
				
				if (mRunnableClose != null) 
				{
					mRunnableClose.run();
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

    /**
     * Left empty, so the back key neither closes the dialog nor calls any listener.
     */
    @Override
    public void onBackPressed() {
        
    }
}
