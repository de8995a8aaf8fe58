// Stand-in for org.webrtc.VideoRenderer of the native WebRTC engine: a sink of I420 frames that a
// video track hands each frame to.
package org.webrtc;

import java.nio.ByteBuffer;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
        public final int width;
        public final int height;
        public final int[] yuvStrides;
        public ByteBuffer[] yuvPlanes;
        public int rotationDegree;

        /**
         * Any rotation is accepted here, unlike the real frame, which throws
         * IllegalArgumentException when the rotation is not a multiple of 90.
         */
        public I420Frame(int width, int height, int rotationDegree, int[] yuvStrides, ByteBuffer[] yuvPlanes) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.yuvStrides = yuvStrides;
            this.yuvPlanes = yuvPlanes;
        }

        public int rotatedWidth() {
            return rotationDegree % 180 == 0 ? width : height;
        }

        public int rotatedHeight() {
            return rotationDegree % 180 == 0 ? height : width;
        }
    }

    /** A renderer hands each frame back when done with it; the stand-in's frames hold no native memory to free. */
    public static void renderFrameDone(I420Frame frame) {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Does nothing in this stub, unlike the real renderer, whose dispose frees its native
     * renderer.
     */
    public void dispose() {
    }
}
