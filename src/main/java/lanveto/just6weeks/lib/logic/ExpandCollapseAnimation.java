/*
 * Animates a view's layout height from its current pixel height to a target given in dip,
 * converted with Global.getDensity() and doubled when Utils.isXLarge is true. startAnimation
 * restarts it on the view, and each frame writes the height and requests a layout.
 */
package lanveto.just6weeks.lib.logic;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    View view;
    float endHeight;
    int startHeight;

    public ExpandCollapseAnimation(View view, float targetHeightDip, int duration) {
        this.view = view;
        // Read once here, so a view that is not laid out yet starts from 0.
        this.startHeight = view.getHeight();
        this.endHeight = targetHeightDip * Global.getDensity();
        if (Utils.isXLarge(view.getContext())) {
            this.endHeight *= 2f;
        }
        setDuration(duration);
    }

    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        ViewGroup.LayoutParams p = this.view.getLayoutParams();
        // Linear between the heights: start 100, end 300, time 0.5 gives 200.
        p.height = this.startHeight + (int) ((this.endHeight - this.startHeight) * interpolatedTime);
        this.view.requestLayout();
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    public boolean willChangeBounds() {
        return true;
    }

    public void startAnimation() {
        // Resetting lets the same instance run again after it has finished.
        reset();
        this.view.clearAnimation();
        this.view.startAnimation(this);
    }
}
