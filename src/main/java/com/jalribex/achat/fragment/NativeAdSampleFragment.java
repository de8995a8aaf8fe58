package com.jalribex.achat.fragment;

/**
 * Ad page slot of the main tab adapter; no tab shows it.
 */
public class NativeAdSampleFragment extends BaseFragment {
}
