/*
 * Supplies the main pager with five fragments, one for each position from 0 to 4. Each fragment is
 * created lazily on first request and cached in a field, so every later call returns the same
 * instance. The public accessors let other code reach those cached fragments directly, while the
 * pager reaches them through getItem.
 */
package com.jalribex.achat.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalribex.achat.fragment.AChatFragment;
import com.jalribex.achat.fragment.ChannelFragment;
import com.jalribex.achat.fragment.FriendFragment;
import com.jalribex.achat.fragment.HoleFragment;
import com.jalribex.achat.fragment.InboxFromFragment;
import com.jalribex.achat.fragment.LiveFragment;
import com.jalribex.achat.fragment.NativeAdSampleFragment;
import com.jalribex.achat.fragment.SettingFragment;

public class MainFragAdapter extends FragmentPagerAdapter
{
    /**
     * Fixes the page count at five, matching the positions 0 to 4 handled in getItem.
     */
    private static int NUM_ITEM = 5;

    private InboxFromFragment   mInboxFromFragment  = null; //창구
    private LiveFragment        mLiveFragment       = null; //채널
    private FriendFragment      mFriendFragment     = null; //Acoin 네트워크
    private HoleFragment        mHoleFragment       = null; //홀
    private ChannelFragment     mChannelFragment    = null; //채널
    private SettingFragment     mSettingFragment    = null; //설정
    private AChatFragment       mAChatFragment      = null; //담소
    private NativeAdSampleFragment mNativeAd        = null; //광고

    public MainFragAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);

    }

    @Override
    public Fragment getItem(int position)
    {
        // Stays null for any position outside 0 to 4.
        Fragment result = null;

        switch(position)
        {
            case 0: { result = onInboxFromFragment();   break; } //창구
            case 1: { result = onLiveFragment();        break; } //채널
            case 2: { result = onFriendFragment();      break; } //Acoin 네트워크
            case 3: { result = onAChatFragment();       break; } //담소
            case 4: { result = onSettingFragment();     break; } //설정
        }

        return result;
    }

    /**
     * Creates the fragment once with argument 0 and returns the cached instance afterwards, so the
     * pager and any other caller share the same object. The other accessors follow the same
     * pattern.
     */
    public InboxFromFragment onInboxFromFragment()
    {
        if(mInboxFromFragment == null)
        {
            mInboxFromFragment = InboxFromFragment.newInstance(0);
        }

        return mInboxFromFragment;
    }


    public LiveFragment onLiveFragment()
    {
        if(mLiveFragment == null)
        {
            mLiveFragment = LiveFragment.newInstance(1);
        }

        return mLiveFragment;
    }


    public FriendFragment onFriendFragment()
    {
        if(mFriendFragment == null)
        {
            mFriendFragment = FriendFragment.newInstance(2);
        }

        return mFriendFragment;
    }


    public AChatFragment onAChatFragment()
    {
        if(mAChatFragment == null)
        {
            mAChatFragment = AChatFragment.newInstance(3);
        }

        return mAChatFragment;
    }


    public HoleFragment onHoleFragment()
    {
        if(mHoleFragment == null)
        {
            mHoleFragment = HoleFragment.newInstance(4);
        }

        return mHoleFragment;
    }


    public ChannelFragment onChannelFragment()
    {
        if(mChannelFragment == null)
        {
            // Argument 4 is also passed for the hole and setting fragments, so this value does not
            // identify a single page.
            mChannelFragment = ChannelFragment.newInstance(4);
        }

        return mChannelFragment;
    }


    public SettingFragment onSettingFragment()
    {
        if(mSettingFragment == null)
        {
            // Backs pager position 4 and is built with argument 4.
            mSettingFragment = SettingFragment.newInstance(4);
        }

        return mSettingFragment;
    }

    @Override
    public int getCount()
    {
        return NUM_ITEM;
    }
}
