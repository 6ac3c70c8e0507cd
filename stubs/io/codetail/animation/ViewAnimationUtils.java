/*
 * Replacement for CircularReveal's ViewAnimationUtils (io.codetail.animation): hands on to the
 * framework's android.view.ViewAnimationUtils.createCircularReveal. The layer type, a drawing aid
 * of the backport, is set on the view for the length of the animation.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ViewAnimationUtils {

    private ViewAnimationUtils() {
    }

    public static Animator createCircularReveal(View view, int centerX, int centerY, float startRadius, float endRadius) {
        return android.view.ViewAnimationUtils.createCircularReveal(view, centerX, centerY, startRadius, endRadius);
    }

    public static Animator createCircularReveal(final View view, int centerX, int centerY, float startRadius, float endRadius, final int layerType) {
        Animator animator = createCircularReveal(view, centerX, centerY, startRadius, endRadius);
        final int previousLayerType = view.getLayerType();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setLayerType(layerType, null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setLayerType(previousLayerType, null);
            }
        });
        return animator;
    }
}
