// Stand-in for org.webrtc.EglBase of the native WebRTC engine: no GL here, so an EGL base is a
// plain object whose context is only handed around.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private Context context = new Context() {
    };

    public static EglBase create() {
        // Makes no EGL context, unlike the real create.
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
