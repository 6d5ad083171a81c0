package com.alrerex.mobile.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.widget.ImageView;

import com.alrerex.mobile.common.LxLog;

/**
 * Plays one voice clip at a time and remembers the list row that started it, so that the row's
 * icon can be reset when another clip starts.
 */
public class MediaManager {

	private static final String TAG = "MediaManager";

	private final boolean mLooping;
	private MediaPlayer mPlayer;
	private OnPalyFinishListener mOnPalyFinishListener;

	private AnimationDrawable mPreAnimationDrawble;
	private int mPrePostion = -1;
	private ImageView mPreImageView;
	private boolean mIsFriend;

	/** looping: whether a clip starts again when it ends. */
	public MediaManager(boolean looping) {
		mLooping = looping;
	}

	/**
	 * Stops any clip and plays the file; false when it cannot be played. The finish listener hears
	 * the end of the clip.
	 */
	public boolean playSound(String path, Context context) {
		stopSound();
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.setLooping(mLooping);
			player.prepare();
		} catch (Exception e) {
			LxLog.e(TAG, "cannot play " + path, e);
			player.release();
			return false;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mOnPalyFinishListener != null) {
					mOnPalyFinishListener.onFinish(mp);
				}
				if (mp == mPlayer) {
					stopSound();
				}
			}
		});
		player.start();
		mPlayer = player;
		return true;
	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void stopSound() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void setOnPalyFinishListener(OnPalyFinishListener listener) {
		mOnPalyFinishListener = listener;
	}

	public void setPreAnimationDrawble(AnimationDrawable drawable) {
		mPreAnimationDrawble = drawable;
	}

	public int getPrePostion() {
		return mPrePostion;
	}

	public void setPrePostion(int position) {
		mPrePostion = position;
	}

	public ImageView getPreImageView() {
		return mPreImageView;
	}

	public void setPreImageView(ImageView imageView) {
		mPreImageView = imageView;
	}

	public boolean isFriend() {
		return mIsFriend;
	}

	public void setFriend(boolean isFriend) {
		mIsFriend = isFriend;
	}

	public interface OnPalyFinishListener {
		void onFinish(MediaPlayer mp);
	}
}
