/*
 * Factory helpers over the nineoldandroids animators for view translation, rotation, alpha and
 * layout width. Most return an unstarted animator with only its duration set, while fadeInFadeOut,
 * showView and hideView start their own. fade sets visibility and the enabled flag around the
 * alpha change, and the show and hide helpers are built on it.
 */
package lanveto.just6weeks.lib.logic;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

public class Animations {
    public static ValueAnimator ofInt(int begin, int end, long duration) {
        ValueAnimator va = ValueAnimator.ofInt(begin, end);
        va.setDuration(duration);
        return va;
    }
    public static ValueAnimator ofFloat(float begin, float end, long duration) {
        ValueAnimator va = ValueAnimator.ofFloat(begin, end);
        va.setDuration(duration);
        return va;
    }

    public static ObjectAnimator slideX(final View view, float begin, float end, long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX", begin, end);
        oa.setDuration(duration);
        return oa;
    }
    public static ObjectAnimator slideY(final View view, float begin, float end, long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationY", begin, end);
        oa.setDuration(duration);
        return oa;
    }
    public static ObjectAnimator rotate(final View view, float begin, float end, long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "rotation", begin, end);
        oa.setDuration(duration);
        return oa;
    }

    /**
     * Width is not an animated property here: each frame writes the value into the view's layout
     * params and sets them back, which forces a relayout, so the view must already have layout
     * params.
     */
    public static ValueAnimator width(final View view, int from, int to, long duration) {
        ValueAnimator va = ofInt(from, to, duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (Integer) valueAnimator.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });

        return va;
    }


    public static ObjectAnimator fade(final View view, final float valueFrom, final float valueTo, long duration) {
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "alpha", valueFrom, valueTo);
        oa.setDuration(duration)
            .setInterpolator(new LinearInterpolator());

        // At the start the view becomes visible and disabled, so a fade-in can be seen and taps
        // are ignored. At the end the target is compared exactly: 0 hides the view, 1 re-enables
        // it, and any other value leaves it disabled.
        oa.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
                view.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (valueTo == 0) {
                    view.setVisibility(View.INVISIBLE);
                } else
                if (valueTo == 1) {
                    view.setEnabled(true);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        return oa;
    }

    /**
     * Both fades share one set, but view1's fade-in waits one duration. With 300 ms, view2 fades
     * out first and the swap ends at 600 ms.
     */
    public static void fadeInFadeOut(View view1, View view2, long duration) {
        ObjectAnimator oa1 = fade(view2, 1f, 0f, duration);
        ObjectAnimator oa2 = fade(view1, 0f, 1f, duration);
        oa2.setStartDelay(duration);
        createSet(oa1, oa2).start();
    }

    public static AnimatorSet createSet(Animator... anims) {
        AnimatorSet as = new AnimatorSet();
        // All animators start together, so only start delays set on them stagger the playback.
        as.playTogether(anims);
        return as;
    }

    public static void showView(View view) {
        // An already visible view is left alone; otherwise a 150 ms fade-in starts and enables the
        // view when it ends.
        if (view.getVisibility() == View.VISIBLE) {
            return;
        }
        fade(view, 0f, 1f, 150).start();
    }

    public static void hideView(View view) {
        // Only a visible view fades out; an INVISIBLE or GONE view stays as it is.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        fade(view, 1f, 0f, 150).start();
    }

    public static void showViews(View... views) {
        for (View view : views) {
            showView(view);
        }
    }

    public static void hideViews(View... views) {
        for (View view : views) {
            hideView(view);
        }
    }
}
