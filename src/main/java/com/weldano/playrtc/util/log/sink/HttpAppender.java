/*
 * Sends log text to a remote monitor through a service helper adapter, then logs how each request
 * turned out. sendLog does nothing until setAdapter has supplied an adapter, and the adapter
 * reports back through the two listener methods.
 */
package com.weldano.playrtc.util.log.sink;

import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperAdapter;
import com.weldano.playrtc.connector.servicehelper.PlayRTCServiceHelperListener;
import com.weldano.playrtc.util.log.Logger;

import org.json.JSONObject;

public final class HttpAppender implements PlayRTCServiceHelperListener {

    private PlayRTCServiceHelperAdapter adapter = null;

    private final class Payload {
        String text = "";
    }

    public final void setAdapter(PlayRTCServiceHelperAdapter adapter) {
        // A null argument is ignored, so any adapter set earlier is kept.
        if (adapter == null) {
            return ;
        }

        this.adapter = adapter;
    }

    public final void sendLog(String msg) {
        Payload payload = new Payload();
        payload.text = msg;

        if (this.adapter != null) {
            // The text goes out both as the message and inside the payload used as the request
            // tag, with this object as the listener for the result.
            this.adapter.setMonitorLog(payload.text, payload, this);
        }
    }

    @Override
    public final void onServiceHelperFail(int status, String statusMsg, Object tag) {
        final String TAG = "HttpAppender";
        Logger.logError(TAG, "code=" + status + " statusMsg=" + statusMsg);
    }

    @Override
    public final void onServiceHelperResponse(int status, String statusMsg, Object tag, JSONObject sData) {
        final String TAG = "HttpAppender";
        Logger.logVerbose(TAG, "code=" + status + " statusMsg=" + statusMsg + " sData=" + sData.toString());
    }

}
// end of HttpAppender.java
