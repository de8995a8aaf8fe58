/*
 * Shows a paged list of AChatModel items for one message id in a dialog. The constructor builds
 * the views and the adapter, then asks the server for page 1 through requestAChatList. Each
 * successful response is added to mAChatModels, which the adapter shares. onFinish attaches the
 * adapter on the first response and refreshes it after every response. isMaxPage and
 * isNextDataLoading hold paging state that this class only writes and never reads.
 */
package com.jalribex.achat.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.jalribex.achat.R;
import com.jalribex.achat.adapter.AChatListAdapter;
import com.jalribex.achat.api.GetAChatListApi;
import com.jalribex.achat.api.Request;
import com.jalribex.achat.manager.SessionManager;
import com.jalribex.achat.model.AChatModel;
import com.jalribex.achat.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class AChatListDialog extends BaseDialog implements View.OnClickListener
{
	private DialogClickListener mListener;
	protected ListView mListView;
	protected AChatListAdapter mListAdapter;
	protected List<AChatModel> mAChatModels;
	
	protected boolean isMaxPage = false;
	protected boolean isNextDataLoading = false;
	
	/**
	 * Page number used for the constructor's first request.
	 */
	private int mListPageCount = 1;
	
	private int iMessageId = 0;
	
	private Context mContext;
	private Activity mActivity;
	
	public interface DialogClickListener
	{
		public void onClickClick();
	}
    
	public void setOnDialogClickListener(DialogClickListener listener)
	{
		mListener = listener;
	}
	
	private boolean isEmptyViewAdd = false;
	
	public AChatListDialog(Activity context, int messageId)
    {
        super(context);
        
    	mContext = context;
    	mActivity = context;
    	// messageId is sent with every list request this dialog makes.
    	iMessageId = messageId;
    	
        View root = View.inflate(context, R.layout.dialog_achat_list, null);
        ViewUtil.resizeView(root, R.id.dialogAchatListLayout);
        ViewUtil.resizeView(root, R.id.itemContentLayout);
        ViewUtil.resizeView(root, R.id.itemTitleLayout);
        ViewUtil.resizeView(root, R.id.itemTitleText);
        ViewUtil.resizeView(root, R.id.closeImageView);
        ViewUtil.resizeView(root, R.id.itemTitleLine);
        ViewUtil.resizeView(root, R.id.itemListView);        
        ViewUtil.resizeView(root, R.id.emptyElement);
        ViewUtil.resizeView(root, R.id.emptyElementImage);
        ViewUtil.resizeView(root, R.id.emptyElementText);
        
        root.findViewById(R.id.closeImageView).setOnClickListener(this);
        
        mListView = (ListView) root.findViewById(R.id.itemListView);
        mAChatModels = new ArrayList<AChatModel>();
		
        mListAdapter = new AChatListAdapter(mActivity, mAChatModels);
        mListAdapter.setIsMessageListDialog(true, this);
        
        requestAChatList(mListPageCount, false);
        
        setContentView(root);
    }

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.closeImageView:
			{
				// setOnDialogClickListener must be called before the close icon is tapped, because
				// the listener is called here without a null check.
				mListener.onClickClick();
				dismiss();
				break;
			}
		}
	}
	
	
	/**
	 * page counts from 1: page 1 replaces the current items and any higher page adds to them. The
	 * token and credentials are read from SessionManager at call time, so each request uses the
	 * current session.
	 */
	public void requestAChatList(final int page, final boolean isRefresh)
	{
		GetAChatListApi achatListApi = new GetAChatListApi(mContext);
		achatListApi.addHeader("accessToken", SessionManager.getInstance().getMemberToken());
		achatListApi.addParam("userId", SessionManager.getInstance().getUserId());
		achatListApi.addParam("passwd", SessionManager.getInstance().getUserPw());
		achatListApi.addParam("page", ""+page);
		
		achatListApi.addParam("messageId", ""+iMessageId);
		
		achatListApi.request(new Request.RequestHandler()
        {
	        @Override
	        public void onStart()
	        {
	        	if(isRefresh == false)
	        	{
		        	if(page == 1)
		        	{
		        	}
	        	}
	        }
	        
	        @Override
	        public void onResult(Object object, Exception e)
	        {
	        	// On error the list is left as it was, but onFinish still refreshes the adapter
	        	// and clears the loading flag.
	        	if(e == null)
	        	{
	        		if(page == 1)
	        		{
	        			mAChatModels.clear();
	        		}
	        		
	        		ArrayList<AChatModel> list = (ArrayList<AChatModel>)object;
            		mAChatModels.addAll(list);
            		
            		// A full page of 10 means another page may exist: 10 items gives isMaxPage
            		// false and 7 gives true. If the last page holds exactly 10 items, the flag is
            		// only set by a later, shorter page.
            		if(list.size() == 10)
            		{
            			//다음페이지 데이터 존재
            			isMaxPage = false;
            		}
            		else
            		{
            			//다음페이지 데이터 없음
            			isMaxPage = true;
            		}
	        	}
	        }
	        
	        @Override
	        public void onFinish()
	        {
	        	if(isRefresh == false)
	        	{
		        	if(page == 1)
					{
					}
	        	}
	        	
	        	isNextDataLoading = false;
	        	
	        	// The adapter is set only once, so later pages keep the list's scroll
	        	// position.
	        	if(mListView.getAdapter() == null)
	        	{
	        		mListView.setAdapter(mListAdapter);
	        	}
	        	mListAdapter.notifyDataSetChanged();
	        	
	        	// The empty view is attached once, after the first response, so the empty element
	        	// is not used as the list's empty view before any data has arrived.
	        	if(isEmptyViewAdd == false)
	        	{
	        		isEmptyViewAdd = true;
	        		mListView.setEmptyView(findViewById(R.id.emptyElement));
	        	}
	        }
        });
	}
}
