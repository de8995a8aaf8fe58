package com.weldano.playrtc.util.android;

import android.os.Handler;
import android.os.Looper;

/**
 * 스레드 관련 활용 메서드
 *
 */
public final class ThreadUtils {

    /** InterruptedException 이 발생할 수 있는 작업에 사용된다. */
    public interface BlockingTask {
        public void run() throws InterruptedException;
    }

    /** 스레드의 id 를 이용해서 동일 스레드 여부를 판단하는 static inner 클래스 */
    public final static class ThreadChecker {
        /**
         * Records the id of the thread that constructs the checker. Later calls compare the
         * current thread against it.
         */
        private final Long threadId = Thread.currentThread().getId();
        public final boolean isSameThread() {
            return this.threadId.equals(Thread.currentThread().getId());
        }
    }

    /*
     * 스레드 정보를 반환한다.
     * @return 스레드의 id, name 정보
     */
    public static String getThreadInfo() {
        return "@[name=" + Thread.currentThread().getName() + ", id=" + Thread.currentThread().getId() + "]";
    }

    /**
     * 작업을 메인 스레드에서 실행한다.
     *
     * @param r 실행할 작업
     */
    public static void runOnMainThread(Runnable r) {
        // On the main thread the task runs synchronously, before this method returns.
        if (isMainThread()) {
            r.run();
            return;
        }

        // The handler is created lazily. This check is not synchronized.
        if (mainHandler == null)
            mainHandler = createMainHandler();

        mainHandler.post(r);
    }

    /**
     * 일정 시간지연 후 작업을 메인 스레드에서 실행한다.
     *
     * @param r 실행할 작업
     * @param delayMillis 실행 지연 시간
     */
    public static void runOnMainThreadDelayed(Runnable r, long delayMillis) {
        // On the main thread a zero or negative delay runs the task immediately.
        if (isMainThread() && delayMillis <= 0) {
            r.run();
            return;
        }

        if (mainHandler == null)
            mainHandler = createMainHandler();

        // A zero or negative delay posts the task without delay.
        if (delayMillis <= 0) {
            mainHandler.post(r);
        } else {
            mainHandler.postDelayed(r, delayMillis);
        }
    }

    /**
     * 주어진 스레드가 종료될 때까지 대기한다.
     *
     * 대기 중 interrupt 되어도 계속 대기하며, 종료 후 interrupt 상태를 복원한다.
     */
    public static void joinUninterruptibly(final Thread thread) {
        runUninterruptibly(new BlockingTask() {
            @Override
            public void run() throws InterruptedException {
                thread.join();
            }
        });
    }

    /**
     * Retries the task after each interrupt until it completes. The interrupt flag is set again
     * afterwards so callers can still see it.
     */
    private static void runUninterruptibly(BlockingTask task) {
        boolean didGetInterrupted = false;
        while (true) {
            try {
                task.run();
                break;
            } catch (InterruptedException e) {
                didGetInterrupted = true;
            }
        }
        if (didGetInterrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 주어진 조건을 확인한다.
     * @param condition 확인하고자 하는 true, false 조건
     */
    public static void checkTrue(boolean condition) {
        if (!condition) {
            throw new AssertionError("Expected condition to be true");
        }
    }

    /**
     *
     * @return 현재의 스레드가 메인 스레드이면 true
     */
    private static boolean isMainThread() {
        // True only when the calling thread is the thread of the main Looper.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private static Handler mainHandler = null;

    /**
     * 메인 스레드의 handle 을 생성한다.
     *
     * @return 생성된 핸들러
     */
    private static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

}
