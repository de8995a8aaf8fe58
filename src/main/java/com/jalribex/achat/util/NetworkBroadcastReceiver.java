/*
 * Connectivity receiver that checks the active network on each broadcast and shows a short toast
 * only when none is connected; it says nothing when the network returns.
 */
package com.jalribex.achat.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalribex.achat.R;

/**
 * Registered by each screen for connectivity changes: tells the user when the network is gone.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
	private final Context mContext;

	public NetworkBroadcastReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Uses the context given at construction rather than the one passed in, so the toast
		// belongs to the registering screen.
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network means no network at all; a present but unconnected one is treated
		// the same.
		if (info == null || !info.isConnected()) {
			Toast.makeText(mContext, R.string.alert_message_0008, Toast.LENGTH_SHORT).show();
		}
	}
}
