package com.weldano.playrtc.renderer;

import android.graphics.Bitmap;

final class VideoSession$6 implements Runnable {
    private final Bitmap /* synthetic */bitmap;
    final VideoSession this$0;

    VideoSession$6(VideoSession this$0, Bitmap bitmap) {
        this.this$0 = this$0;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Hands the captured bitmap to the snapshot observer before the follow-up session call.
        this.this$0.snapshotObserver.onSnapshotImage(this.bitmap);
        VideoSession.access$6600(this.this$0);
    }
}
