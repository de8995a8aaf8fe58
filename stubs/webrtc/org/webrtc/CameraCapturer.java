// Stand-in for org.webrtc.CameraCapturer of the native WebRTC engine. There is no camera here: a
// started capturer makes frames of one plain colour at the asked size and rate on its own thread.
package org.webrtc;

import java.nio.ByteBuffer;

public class CameraCapturer implements CameraVideoCapturer {
    private final String cameraName;
    private final CameraEventsHandler eventsHandler;
    private volatile int rotation = 0;
    VideoSource source = null;
    private Thread thread = null;

    CameraCapturer(String cameraName, CameraEventsHandler eventsHandler) {
        this.cameraName = cameraName;
        this.eventsHandler = eventsHandler;
    }

    public String getCameraName() {
        return cameraName;
    }

    @Override
    public void setCameraRotation(int degree) {
        rotation = degree;
    }

    /** There is one camera here, so there is none to switch to. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        // This stub always reports this error. The library's capturer switches to the next camera
        // when the device has more than one.
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchError("No camera to switch to");
        }
    }

    @Override
    public synchronized void startCapture(final int width, final int height, int framerate) {
        if (thread != null) {
            return;
        }
        // The library opens a real camera at the requested rate. This stub sends synthetic frames
        // at no more than 15 per second, and a rate of 0 or less gives one frame per second.
        final long interval = 1000 / Math.max(1, Math.min(framerate, 15));
        eventsHandler.onCameraOpening(cameraName);
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Y, U and V of a mid grey-green, each plane filled once.
                ByteBuffer y = ByteBuffer.allocateDirect(width * height);
                ByteBuffer u = ByteBuffer.allocateDirect(width * height / 4);
                ByteBuffer v = ByteBuffer.allocateDirect(width * height / 4);
                while (y.hasRemaining()) y.put((byte) 0x80);
                while (u.hasRemaining()) u.put((byte) 0x60);
                while (v.hasRemaining()) v.put((byte) 0x60);
                boolean first = true;
                while (!Thread.currentThread().isInterrupted()) {
                    VideoSource target = source;
                    if (target != null) {
                        y.rewind();
                        u.rewind();
                        v.rewind();
                        target.onFrame(new VideoRenderer.I420Frame(width, height, rotation,
                                new int[]{width, width / 2, width / 2}, new ByteBuffer[]{y, u, v}));
                        if (first) {
                            eventsHandler.onFirstFrameAvailable();
                            first = false;
                        }
                    }
                    try {
                        Thread.sleep(interval);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        }, "camera-" + cameraName);
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void dispose() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
            eventsHandler.onCameraClosed();
        }
    }
}
