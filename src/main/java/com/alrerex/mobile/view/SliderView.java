/*
 * A custom View that draws a background, a bottom image and a knob that can be dragged vertically,
 * and reports through SliderListener whether the knob was let go high or low. Touch moves update
 * drawY and redraw. On release, drawY is compared with bottomMargin + bottomMargin / 2 to choose
 * sliderIsUp or sliderIsDown. A worker-thread animation (drop, motion) steps drawY downward and
 * posts each position to myHandler, which redraws on the thread that created the view.
 */
package com.alrerex.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alrerex.mobile.R;

public class SliderView extends View {
	private Bitmap slipopenBtn, slipopenBg, slipopenBot;
	private Context context;
	private int height;// 屏幕高度
	private int bottomMargin;
	private float x, y;// 滑动位置点
	private float drawY;// 滑动位置
	private float progress;// 滑动停顿位置
	public SliderListener silderListener;

	public SliderView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public SliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public SliderView(Context context, SliderListener openlocklistener) {
		super(context);
		this.context = context;
		this.silderListener = openlocklistener;
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		slipopenBtn = BitmapFactory.decodeResource(getResources(),
				R.drawable.lx_bg_photo);
		slipopenBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.lx_icon_answer);
		slipopenBot = BitmapFactory.decodeResource(getResources(),
				R.drawable.lx_btn_hangup);
		// The context must be an Activity, or this cast throws.
		height = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		// These are the start offsets. Example: a background 200 px high and a knob 40 px high
		// give bottomMargin 60, with drawY at 160 and progress at 40. The release threshold bottomMargin
		// + bottomMargin / 2 is then 90 under integer division.
		bottomMargin = (slipopenBg.getHeight() / 2 - slipopenBtn.getHeight());
		drawY = slipopenBg.getHeight() / 2 + bottomMargin;
		progress = slipopenBg.getHeight() / 2 - bottomMargin;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// Positions are fixed pixel offsets: the knob always sits at x 10, and only drawY moves
		// it.
		canvas.drawBitmap(slipopenBg, 10, 10, paint);
		canvas.drawBitmap(slipopenBot, 10, 400, paint);
		canvas.drawBitmap(slipopenBtn, 10, drawY, paint);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_MASK removes the pointer index, so multi-touch pointer events reach their own
		// cases.
		int i = event.getAction() & MotionEvent.ACTION_MASK;
		switch (i) {
		case MotionEvent.ACTION_DOWN: {
			Log.d("sliderlog", "0down?");
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			y = event.getY();
			x = event.getX();
			Log.d("sliderlog", "2down?");
			// 判断是否是在滑动块上，不在则按抬起处理
			if (x <= slipopenBg.getWidth()) {
				if (drawY >= bottomMargin + bottomMargin / 2
						&& y >= bottomMargin + slipopenBtn.getHeight() / 4) {
					drawY = y - slipopenBtn.getHeight() / 2;
				}
				break;
			}
		}
		case MotionEvent.ACTION_UP: {
			Log.d("sliderlog", "1down?");
			// 判断解锁
			if (drawY <= bottomMargin + bottomMargin / 2) {
				// 解锁成功
				silderListener.sliderIsUp();
			}
			if (drawY > bottomMargin + bottomMargin / 2) {
				drawY = slipopenBg.getHeight() / 2 + bottomMargin;
				silderListener.sliderIsDown();
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			Log.d("sliderlog", "5down?");
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			Log.d("sliderlog", "6down?");
			break;
		}
		}
		// Every event triggers a redraw and returns true, so this view keeps receiving the whole
		// gesture.
		invalidate();
		return true;
	}

	/**
	 * Created without a Looper, so this Handler is bound to the thread that builds the view. It
	 * copies arg1 into drawY and redraws there.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			drawY = msg.arg1;
			invalidate();
			super.handleMessage(msg);
		}

		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
		}
	};

	private void drop() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				motion();
			}
		}).start();
	}

	private void motion() {
		// i rises by 2 up to progress. The first pass waits 1 s, each step up to 70 moves 3 px
		// every 12 ms, and steps up to 138 move faster. With progress 40 this gives 19 steps, or
		// 57 px.
		for (int i = 0; i < progress; i = i + 2) {
			if (i == 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (i <= 70) {
				try {
					drawY += 3;
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = (int) drawY;
					myHandler.sendMessage(msg);
					Thread.sleep(12);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else if (i > 70 && i < 140) {
				try {
					drawY += 3;
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = (int) drawY;
					myHandler.sendMessage(msg);
					Thread.sleep(3);
					if (drawY > 175) {// 超出下限时复位到初始位置
						drawY = slipopenBg.getHeight() / 2 - bottomMargin;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// The final position and the sliderIsDown call both happen on the worker thread, not the
		// UI thread.
		drawY = slipopenBg.getHeight() / 2 - bottomMargin;
		silderListener.sliderIsDown();// 掉下去了也算
	}

	public SliderListener getSilderListener() {
		return silderListener;
	}

	public void setSilderListener(SliderListener silderListener) {
		this.silderListener = silderListener;
	}

	/**
	 * 滑动监听接口
	 */
	public interface SliderListener {
		/**
		 * sliderIsUp means the knob was released at or above the threshold, and sliderIsDown means
		 * it was released below it or dropped by the animation.
		 */
		public abstract void sliderIsUp();

		public abstract void sliderIsDown();
	}
}
