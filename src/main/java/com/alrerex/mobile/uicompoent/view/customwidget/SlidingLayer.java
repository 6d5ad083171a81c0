package com.alrerex.mobile.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A panel that slides in from the left edge over the screen and back out. It starts closed
 * (invisible); openLayer and closeLayer move it, smoothly or at once, and tell the listener when
 * a move starts (onOpen, onClose) and when it has ended (onOpened, onClosed).
 */
public class SlidingLayer extends FrameLayout {

	public interface OnInteractListener {
		void onOpen();

		void onClose();

		void onOpened();

		void onClosed();
	}

	private static final int SLIDE_DURATION = 300;

	private OnInteractListener mListener;
	private boolean mOpened;

	public SlidingLayer(Context context) {
		super(context);
		setVisibility(INVISIBLE);
	}

	public SlidingLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(INVISIBLE);
	}

	public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setVisibility(INVISIBLE);
	}

	public void setOnInteractListener(OnInteractListener listener) {
		mListener = listener;
	}

	public boolean isOpened() {
		return mOpened;
	}

	public void openLayer(boolean smooth) {
		if (mOpened) {
			return;
		}
		mOpened = true;
		if (mListener != null) {
			mListener.onOpen();
		}
		animate().cancel();
		if (getVisibility() != VISIBLE) {
			setTranslationX(-getWidth());
			setVisibility(VISIBLE);
		}
		Runnable opened = new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onOpened();
				}
			}
		};
		if (smooth) {
			animate().translationX(0).setDuration(SLIDE_DURATION).withEndAction(opened);
		} else {
			setTranslationX(0);
			opened.run();
		}
	}

	public void closeLayer(boolean smooth) {
		if (!mOpened) {
			return;
		}
		mOpened = false;
		if (mListener != null) {
			mListener.onClose();
		}
		animate().cancel();
		Runnable closed = new Runnable() {
			@Override
			public void run() {
				setVisibility(INVISIBLE);
				if (mListener != null) {
					mListener.onClosed();
				}
			}
		};
		if (smooth) {
			animate().translationX(-getWidth()).setDuration(SLIDE_DURATION).withEndAction(closed);
		} else {
			setTranslationX(-getWidth());
			closed.run();
		}
	}
}
