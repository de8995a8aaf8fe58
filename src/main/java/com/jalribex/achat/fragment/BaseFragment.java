/*
 * Base fragment that holds two optional callbacks. Subclasses use them to reach the host (loading
 * indicator, list delete, dialogs) and to report item use. It also offers an email format check.
 */
package com.jalribex.achat.fragment;

import androidx.fragment.app.Fragment;

import java.util.regex.Pattern;

public class BaseFragment extends Fragment  {
    protected getActivityListener mGetActivityListener;
    protected UseItemListener mUseItemListener;

    /**
     * Sets the same field as setOnGetActivityListener.
     */
    public void setLoadingIndicatorListener(getActivityListener listener) {
        mGetActivityListener = listener;
    }

    public void setItemUse() {
        // Does nothing until a UseItemListener has been set.
        if (mUseItemListener != null) mUseItemListener.onItemUse();
    }

    public interface UseItemListener {
		void onItemUse();
	}
    public interface getActivityListener {
    	void setLoadingIndicatorView(boolean isLoading);
		void onListDelete();
		void showDialogView(String message);
		void showDialogView(String message, Runnable listener);
		void showTwoButtonDialogView(String message, Runnable doneListener, Runnable cancelListener);
	}
    
    public void setOnGetActivityListener(getActivityListener listener) {
    	mGetActivityListener= (getActivityListener) listener;
    }
    
    public void setOnUseItemListener(UseItemListener listener) {
    	mUseItemListener= (UseItemListener) listener;
    }

    /**
     * 이메일형식에 맞는지 검사한다
     * @param str
     * @return
     */
    protected boolean isEmail(String str) {
        if(str==null) return false;
        boolean result = Pattern.matches("[\\w\\~\\-\\.]+@[\\w\\~\\-]+(\\.[\\w\\~\\-]+)+", str.trim());

        return result;
    }
}
