/*
 * Draws a circle drawable at a set position, then erases a pie wedge over it whose size follows
 * the training activity's static remaining and total time. setCenter positions the image by its
 * intrinsic size, and draw is called once per frame.
 */
package lanveto.just6weeks.lib.views;

import lanveto.just6weeks.lib.activities.TrainingActivity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Represent circle on training screen
 */
public class TimerCircle {

    private int mWidth;
    private int mHeight;

    private Point mPoint;

    private Drawable mColorImage;

    public TimerCircle(Drawable colorCircle) {
        this.mColorImage = colorCircle;
        mPoint = new Point(0, 0);
        mWidth = mColorImage.getIntrinsicWidth();
        mHeight = mColorImage.getIntrinsicHeight();
    }

    public void draw(Canvas canvas) {
        mColorImage.setBounds(mPoint.x, mPoint.y, mPoint.x + mWidth, mPoint.y + mHeight);
        mColorImage.draw(canvas);

        // Clears a sector of the circle that grows as the remaining time shrinks
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setAntiAlias(true);
        // The erase oval extends 5 px past each side, so the wedge reaches beyond the image edges.
        RectF oval = new RectF(mPoint.x - 5, mPoint.y - 5, mPoint.x + mWidth + 5, mPoint.y + mHeight + 5);
        float startAngel = -90;
        // The sweep is left*360/timeout - 360, measured from the top of the circle. Full time left
        // gives 0, so nothing is cleared; half left gives -180, clearing half the circle.
        float roundAngel = TrainingActivity.mLeftMillis * 360.0F / TrainingActivity.mTimeoutMillis - 360.0F;
        canvas.drawArc(oval, startAngel, roundAngel, true, paint);
    }

    public void setCenter(int x, int y) {
        // Shifts the top-left corner by half the intrinsic size, so the image is centered on (x,
        // y).
        mPoint.x = x - mWidth / 2;
        mPoint.y = y - mHeight / 2;
    }
}
