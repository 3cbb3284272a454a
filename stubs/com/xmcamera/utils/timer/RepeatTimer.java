// stubs/: part of the small replacement for the camera SDK (com.xmcamera.*), which no registry serves; see README.
package com.xmcamera.utils.timer;

import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for the camera SDK's timer (stubs/). It ticks through a Handler on the main looper.
 * start and stop may be called from any thread, stop also from onTick, and a stopped timer may be
 * started again.
 */
public abstract class RepeatTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final boolean repeat;
    private Runnable tick;

    /**
     * @param repeat true ticks every period until stopped, false ticks once
     */
    public RepeatTimer(boolean repeat) {
        this.repeat = repeat;
    }

    public abstract void onTick();

    /**
     * @param periodMs time between ticks
     * @param delayFirst true waits one period before the first tick, false ticks at once
     */
    public synchronized void start(final long periodMs, boolean delayFirst) {
        stop();
        tick = new Runnable() {
            @Override
            public void run() {
                onTick();
                synchronized (RepeatTimer.this) {
                    if (repeat && tick == this) {
                        handler.postDelayed(this, periodMs);
                    } else if (tick == this) {
                        tick = null;
                    }
                }
            }
        };
        handler.postDelayed(tick, delayFirst ? periodMs : 0);
    }

    public synchronized void stop() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
