package com.weldano.playrtc.renderer;

final class VideoSession$7 implements Runnable {
    final VideoSession this$0;

    VideoSession$7(VideoSession this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Wrapped in a Runnable so the layout request can run on the thread that owns the view.
        this.this$0.videoView.requestLayout();
    }
}
