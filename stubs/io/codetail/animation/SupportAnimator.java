/*
 * Stand-in for io.codetail's CircularReveal library (not served here): the members the app calls,
 * handing on to the platform's circular reveal animator.
 */
package io.codetail.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.animation.Interpolator;

public class SupportAnimator {
	private final Animator mAnimator;

	SupportAnimator(Animator animator) {
		mAnimator = animator;
	}

	public void setInterpolator(Interpolator interpolator) {
		mAnimator.setInterpolator(interpolator);
	}

	public void setDuration(int duration) {
		mAnimator.setDuration(duration);
	}

	public void start() {
		mAnimator.start();
	}

	public void addListener(final AnimatorListener listener) {
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				listener.onAnimationEnd();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				listener.onAnimationCancel();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				listener.onAnimationRepeat();
			}
		});
	}

	public interface AnimatorListener {
		void onAnimationStart();

		void onAnimationEnd();

		void onAnimationCancel();

		void onAnimationRepeat();
	}
}
