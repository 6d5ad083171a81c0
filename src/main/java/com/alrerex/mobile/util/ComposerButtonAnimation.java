package com.alrerex.mobile.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;

/**
 * Moves one composer button between the bottom centre of its wrapper, where the show/hide button
 * sits (hidden), and its own place (shown).
 */
public class ComposerButtonAnimation extends InOutAnimation {

	private static final long DURATION = 300;

	private ComposerButtonAnimation(Direction direction, View view) {
		super(direction, DURATION, view);
	}

	/**
	 * Shows (IN) or hides (OUT) every button of the wrapper with the move; hidden buttons stay
	 * invisible afterwards.
	 */
	public static void startAnimations(ViewGroup wrapper, Direction direction) {
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			final View button = wrapper.getChildAt(i);
			ComposerButtonAnimation animation = new ComposerButtonAnimation(direction, button);
			animation.setStartOffset(i * 30L);
			if (direction == Direction.OUT) {
				animation.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						button.setVisibility(View.INVISIBLE);
					}
				});
			}
			button.setVisibility(View.VISIBLE);
			button.startAnimation(animation);
		}
	}

	@Override
	protected void addInAnimation(View... views) {
		setInterpolator(new OvershootInterpolator(2f));
		addAnimation(new Move(views[0], true));
	}

	@Override
	protected void addOutAnimation(View... views) {
		setInterpolator(new AnticipateInterpolator(2f));
		addAnimation(new Move(views[0], false));
		addAnimation(new AlphaAnimation(1f, 0f));
	}

	/** The way between the two places is measured when the move starts, after layout. */
	private static class Move extends Animation {
		private final View mView;
		private final boolean mIn;
		private float mDx;
		private float mDy;

		Move(View view, boolean in) {
			mView = view;
			mIn = in;
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
			mDx = parentWidth / 2f - (mView.getLeft() + width / 2f);
			mDy = parentHeight - (mView.getTop() + height / 2f);
		}

		@Override
		protected void applyTransformation(float t, Transformation transformation) {
			float away = mIn ? 1 - t : t;
			transformation.getMatrix().setTranslate(mDx * away, mDy * away);
		}
	}
}
