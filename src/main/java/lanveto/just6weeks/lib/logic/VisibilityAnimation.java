package lanveto.just6weeks.lib.logic;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Fades a view in or out, from its current alpha to fully shown or fully hidden, by changing the
 * view's alpha each frame. A duration of 0 applies the end state at once.
 */
public class VisibilityAnimation extends Animation {
    View view;
    float startAlpha;
    float endAlpha;

    public VisibilityAnimation(View view, boolean visible, int duration) {
        this.view = view;
        this.startAlpha = view.getAlpha();
        this.endAlpha = visible ? 1f : 0f;
        setDuration(duration);
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        this.view.setAlpha(this.startAlpha + (this.endAlpha - this.startAlpha) * interpolatedTime);
    }

    public void startAnimation() {
        reset();
        this.view.clearAnimation();
        if (getDuration() == 0) {
            this.view.setAlpha(this.endAlpha);
        } else {
            this.view.startAnimation(this);
        }
    }
}
