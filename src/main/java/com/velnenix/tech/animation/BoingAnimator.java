/*
 * Touch listener that shrinks a view to 90% on press and springs it back on release, performing
 * the click only after the bounce-back ends. The four scale animators are built once in the
 * constructor and reused, while each event wraps them in a fresh AnimatorSet. The shared flag
 * mDownTouch ties release and cancel handling to a press this listener saw.
 */
package com.velnenix.tech.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;

@SuppressLint("ClickableViewAccessibility")
public class BoingAnimator implements View.OnTouchListener
{
	/**
	 * Set only on ACTION_DOWN, so a release or cancel without a matching press here triggers no
	 * animation or click.
	 */
	private boolean mDownTouch = false;
	private ObjectAnimator animDownX;
	private ObjectAnimator animDownY;
	private ObjectAnimator animUpX;
	private ObjectAnimator animUpY;

	/**
	 * Each animator is bound to this view and lasts 60 ms. The up pair always starts from 0.9,
	 * even if the down animation had not reached 0.9 yet.
	 */
	public BoingAnimator(View view)
	{
		this.animDownX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.9f);
		this.animDownX.setDuration(60);
		this.animDownY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.9f);
		this.animDownY.setDuration(60);

		this.animUpX = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1f);
		this.animUpX.setDuration(60);
		this.animUpY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1f);
		this.animUpY.setDuration(60);
	}

	@Override
	public boolean onTouch(final View view, MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on the press makes Android send the rest of the gesture,
                // including UP and CANCEL, to this listener.
                result = true;
                mDownTouch = true;

                AnimatorSet animDown = new AnimatorSet();
                // The overshoot interpolator carries the scale slightly past its target before
                // settling, for example briefly below 0.9.
                animDown.setInterpolator(new OvershootInterpolator());
                animDown.play(animDownX).with(animDownY);
                animDown.start();
                break;
            case MotionEvent.ACTION_UP:
                if (mDownTouch) {
                    mDownTouch = false;
                    result = true;
                    AnimatorSet animUp = new AnimatorSet();
                    animUp.setInterpolator(new OvershootInterpolator());
                    animUp.play(animUpX).with(animUpY);
                    // the click is delivered once the view has bounced back
                    animUp.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.performClick();
                        }
                    });
                    animUp.start();
                }
                break;
            // Cancel restores the size with no overshoot and no click, and result stays false.
            // Other actions such as MOVE also return false.
            case MotionEvent.ACTION_CANCEL:
                if (mDownTouch) {
                    mDownTouch = false;
                    AnimatorSet animCancel = new AnimatorSet();
                    animCancel.play(animUpX).with(animUpY);
                    animCancel.start();
                }
                break;
        }
		return result;
	}
}
