/*
 * Redraws the timer circle on the surface from its own thread for as long as the running flag is
 * set. resume sets the flag and starts a new thread. pause clears the flag and waits for that
 * thread to end. resume must come first, because pause joins the thread resume created.
 */
package lanveto.just6weeks.lib.views;

import lanveto.just6weeks.lib.R;
import lanveto.just6weeks.lib.logic.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that continuously draws the training timer circle
 */
public class TimerView extends SurfaceView implements Runnable {

    private SurfaceHolder mSurfaceHolder;
    /**
     * volatile so the drawing loop sees the false written by pause on another thread.
     */
    private volatile boolean surfaceCreated;
    private TimerCircle mTimerCircle;
    private Thread mThread;

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceHolder = getHolder();
        // The drawable resource ID is read from the current theme's circle_drawable attribute.
        mTimerCircle = new TimerCircle(context.getResources()
                .getDrawable(Utils.getThemeAttrValue(context, R.attr.circle_drawable)));
    }

    @Override
    public void run() {
        while (surfaceCreated) {
            // Frames are drawn only while the surface is valid; otherwise the loop keeps checking
            // until pause clears the flag.
            if (mSurfaceHolder.getSurface().isValid()) {
                Canvas canvas = mSurfaceHolder.lockCanvas();
                mTimerCircle.draw(canvas);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    public void pause() {
        surfaceCreated = false;
        // The join is retried after an interrupt, so pause returns only once the drawing thread
        // has stopped.
        while (true) {
            try {
                mThread.join();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void resume() {
        surfaceCreated = true;
        mThread = new Thread(this);
        mThread.start();
    }
}
