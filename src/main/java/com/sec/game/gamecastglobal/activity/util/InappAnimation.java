/*
 * Runs the game list popup animations: swapping the record icon and close icon, revealing or
 * hiding a backing view in a circle around the record button, and sliding a toast view into place.
 * Each method builds a new animator, stores it in a field and starts it. The icon swap and circle
 * methods take a mode that picks the opening or closing direction, and both reset their field to
 * null when the animation ends. Closing the icon swap also dismisses the given dialog. The
 * activity is only used to read a dimension resource.
 */
package com.sec.game.gamecastglobal.activity.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sec.game.gamecast.common.constant.Define;
import com.sec.game.gamecast.common.logger.SLog;
import com.sec.game.gamecastglobal.R;
import com.sec.game.gamecastglobal.activity.GamelistActivity;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;

/** 게임 목록 화면의 인앱 애니메이션. */

public class InappAnimation {

	/**
	 * Circle animator; reset to null on end, and also on cancel when opening.
	 */
	SupportAnimator animator = null;
	/**
	 * Icon swap set; reset to null on end or cancel.
	 */
	public AnimatorSet recAnimator = null;
	public AnimatorSet moveAnimator = null;
	GamelistActivity gamelistActivity = null;

	public InappAnimation(GamelistActivity _gamelistActivity) {
		gamelistActivity = _gamelistActivity;
	}

	/** 녹화 버튼 아이콘과 닫기 아이콘을 회전/확대하며 전환하는 애니메이션. */
	public void startRecButtonAnimation(final ImageView iconIv, final ImageView exitIv, final ImageButton clickableButton, final Dialog _thisDialog, Define.ANIMATION_MODE _mode) {

		recAnimator = new AnimatorSet();
		ObjectAnimator anim1 = null;
		ObjectAnimator anim2 = null;
		switch (_mode) {
		case START_POPUP_GAMELIST: {
			// Opening: the record icon shrinks to 0 while turning from 0 to -180 degrees; with a
			// single scale value the animator starts from the view's current scale.
			anim1 = ObjectAnimator.ofPropertyValuesHolder(iconIv, PropertyValuesHolder.ofFloat("scaleX", 0), PropertyValuesHolder.ofFloat("scaleY", 0),
					PropertyValuesHolder.ofFloat("rotation", 0, -180));
			// Meanwhile the close icon grows to 1 and turns from 180 back to 0.
			anim2 = ObjectAnimator.ofPropertyValuesHolder(exitIv, PropertyValuesHolder.ofFloat("scaleX", 1), PropertyValuesHolder.ofFloat("scaleY", 1),
					PropertyValuesHolder.ofFloat("rotation", 180, 0));

			recAnimator.setInterpolator(new DecelerateInterpolator());
			recAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					exitIv.setVisibility(View.VISIBLE);
					iconIv.setVisibility(View.VISIBLE);
					// The button ignores taps until onAnimationEnd, so a second tap cannot start
					// another swap mid-way.
					clickableButton.setClickable(false);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					exitIv.setVisibility(View.VISIBLE);
					iconIv.setVisibility(View.INVISIBLE);
					recAnimator = null;
					clickableButton.setClickable(true);
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					recAnimator = null;
				}
			});
		}
			break;
		case END_POPUP_GAMELIST: {

			// Closing mirrors opening: the close icon shrinks away while the record icon turns in
			// from -180.
			anim1 = ObjectAnimator.ofPropertyValuesHolder(exitIv, PropertyValuesHolder.ofFloat("scaleX", 0), PropertyValuesHolder.ofFloat("scaleY", 0),
					PropertyValuesHolder.ofFloat("rotation", 0, 180));
			anim2 = ObjectAnimator.ofPropertyValuesHolder(iconIv, PropertyValuesHolder.ofFloat("scaleX", 1), PropertyValuesHolder.ofFloat("scaleY", 1),
					PropertyValuesHolder.ofFloat("rotation", -180, 0));
			recAnimator.setInterpolator(new DecelerateInterpolator());
			recAnimator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
					exitIv.setVisibility(View.VISIBLE);
					iconIv.setVisibility(View.VISIBLE);
					clickableButton.setClickable(false);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					iconIv.setVisibility(View.VISIBLE);
					exitIv.setVisibility(View.INVISIBLE);
					recAnimator = null;
					clickableButton.setClickable(true);
					// The dialog closes only after the swap has played out.
					_thisDialog.dismiss();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					recAnimator = null;
				}
			});
		}
			break;
		default:
			break;
		}
		// Both icon animations run together for 500 ms on the decelerate curve.
		recAnimator.setDuration(500);
		recAnimator.playTogether(anim1, anim2);
		recAnimator.start();

	}

	/** 녹화 버튼 위치를 중심으로 원형으로 펼치거나 접는 애니메이션. */
	public void startCircleAnimation(final ViewGroup ibRelLayout, final ImageButton ib, final View circleView, Define.ANIMATION_MODE _mode) {
		int cx = (circleView.getLeft() + circleView.getRight()) / 2;
		int ibRelTop = ibRelLayout.getTop();
		int ibRelBottom = ibRelLayout.getBottom();

		int ibRelMargin = (int) gamelistActivity.getResources().getDimension(R.dimen.gamelist_view_recbutton_margin);
		int ibRelHeight = (ibRelBottom + ibRelTop);

		// ibRelHeight is top plus bottom, so half of it is the layout's vertical centre, moved up
		// by half the margin; for example, top 100, bottom 300 and margin 40 give (400 - 40) / 2 =
		// 180.
		int cy = (ibRelHeight - ibRelMargin) / 2;

		int finalRadius = Math.max(circleView.getWidth(), circleView.getHeight());

		// This is negative twice the button height; for example, a 48 px button gives -96.
		int startRadius = -(ib.getBottom() - ib.getTop()) * 2;
		SLog.d("uxdev", "startRadius :" + startRadius);

		switch (_mode) {
		case START_POPUP_GAMELIST: {

			// Opening grows the circle from startRadius to the larger side of circleView, showing
			// the view as it starts.
			animator = ViewAnimationUtils.createCircularReveal(circleView, cx, cy, startRadius, finalRadius);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new SupportAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart() {
					circleView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat() {
				}

				@Override
				public void onAnimationEnd() {
					animator = null;
				}

				@Override
				public void onAnimationCancel() {
					animator = null;
				}
			});

		}
			break;
		case END_POPUP_GAMELIST: {
			// Closing runs the same radii in reverse and hides circleView when it ends.
			animator = ViewAnimationUtils.createCircularReveal(circleView, cx, cy, finalRadius, startRadius);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addListener(new SupportAnimator.AnimatorListener() {

				@Override
				public void onAnimationStart() {
				}

				@Override
				public void onAnimationRepeat() {
				}

				@Override
				public void onAnimationEnd() {
					circleView.setVisibility(View.INVISIBLE);
					animator = null;
				}

				@Override
				public void onAnimationCancel() {

				}
			});

		}
			break;
		default:
			break;
		}
		animator.setDuration(500);
		animator.start();
	}

	/** 토스트 뷰를 이동시키며 나타나게 하는 애니메이션. */
	public void startToastAnimation(final View _toastView, float _startPos, float _endPos) {

		moveAnimator = new AnimatorSet();

		// Moves the toast along Y from _startPos to _endPos while fading alpha from 0 to 1, and
		// shows the view when this animation starts.
		ObjectAnimator anim3 = ObjectAnimator.ofPropertyValuesHolder(_toastView, PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, _startPos,
				_endPos), PropertyValuesHolder.ofFloat("alpha", 0, 1));

		anim3.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				_toastView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		moveAnimator.setInterpolator(new DecelerateInterpolator());
		// Waits 250 ms, then runs for 500 ms, decelerating.
		moveAnimator.setStartDelay(250);
		moveAnimator.setDuration(500);
		moveAnimator.play(anim3);
		moveAnimator.start();
	}

}
