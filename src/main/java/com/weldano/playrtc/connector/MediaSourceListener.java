/*
 * Declares the callback that reports a stream id together with its PlayRTCMedia media source.
 */
package com.weldano.playrtc.connector;

import com.weldano.playrtc.stream.PlayRTCMedia;

public interface MediaSourceListener {
    void onStreamAdded(String streamId, PlayRTCMedia.MediaSource mediaSource);
}
