/*
 * A vertical slider that draws a background, a bottom image and a movable knob, with the knob's
 * top edge held in drawY. Touch drags move the knob; on release, or when a drag leaves the
 * background's width, the knob either reports sliderIsUp or snaps back to rest and reports
 * sliderIsDown. drawY is shared by the touch handler, onDraw and myHandler, which motion() feeds
 * from a worker thread with step-by-step positions.
 */
package com.alrerex.mobile.uicompoent.view.customwidget;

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

/*
 * 自定义控件：拨动条
 * 
 */
public class SliderView extends View {

    private Bitmap slipopenBg;
    private Bitmap slipopenBtn;
    private Bitmap slipopenBot;
    private float y;
    private float x;
    private float drawY;
    private float progress;
    private Context context;
    public SliderListener silderListener;
    private int bottomMargin;
    private int height;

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

    private void init() {
        slipopenBtn = BitmapFactory.decodeResource(getResources(), R.drawable.lx_bg_photo);
        slipopenBg = BitmapFactory.decodeResource(getResources(), R.drawable.lx_icon_answer_call);
        slipopenBot = BitmapFactory.decodeResource(getResources(), R.drawable.lx_btn_hangup);
        // The context must be an Activity, or this cast throws ClassCastException during
        // construction.
        height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
        // Integer math: with a background 300 high and a knob 60 high, bottomMargin is 150 - 60 =
        // 90, and drawY and progress both start at 150 - 90 = 60, which always works out to the
        // knob height.
        bottomMargin = slipopenBg.getHeight() / 2 - slipopenBtn.getHeight();
        drawY = slipopenBg.getHeight() / 2 - bottomMargin;
        progress = slipopenBg.getHeight() / 2 - bottomMargin;
    }

    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        canvas.drawBitmap(slipopenBg, 10, 10, paint);
        canvas.drawBitmap(slipopenBot, 10, 400, paint);
        canvas.drawBitmap(slipopenBtn, 10, drawY, paint);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            Log.d("SliderView", "0down?");
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            Log.d("SliderView", "5down?");
            break;
        case MotionEvent.ACTION_POINTER_UP:
            Log.d("SliderView", "6down?");
            break;
        case MotionEvent.ACTION_MOVE:
            y = event.getY();
            x = event.getX();

            Log.d("SliderView", "2down?");

            if (x <= slipopenBg.getWidth()) {
                // The knob follows only while drawY is at or past bottomMargin + bottomMargin / 2
                // (135 in the example above) and the finger is below bottomMargin plus a quarter
                // knob; it is then centred on the finger, so y = 200 with a 60 knob gives drawY
                // 170.
                if (drawY >= bottomMargin + bottomMargin / 2) {
                    if (y >= bottomMargin + slipopenBtn.getHeight() / 4) {
                        drawY = y - slipopenBtn.getHeight() / 2;
                    }
                }
                break;
            }
            // 超出拨动条宽度时按抬起处理
        case MotionEvent.ACTION_UP:
            Log.d("SliderView", "1down?");
            if (drawY <= bottomMargin + bottomMargin / 2) {
                // silderListener is called without a null check, so one must be set through the
                // constructor or setSilderListener before the first release.
                silderListener.sliderIsUp();
            }
            if (drawY > bottomMargin + bottomMargin / 2) {
                drawY = (slipopenBg.getHeight() / 2) - bottomMargin;
                silderListener.sliderIsDown();
            }
            break;
        }
        // Returning true for ACTION_DOWN claims the gesture, which is what makes later MOVE and UP
        // events reach this view.
        invalidate();
        return true;
    }

    private void drop() {
        new Thread(new Runnable() {
            public void run() {
                motion();
            }
        }).start();
    }

    private void motion() {
        // Runs on the drop() worker thread: the first pass waits a second, then each pass adds 3
        // to drawY, pausing 12 ms while i is up to 70 and 3 ms while i is under 140; later passes
        // do nothing.
        for (int i = 0; i < progress; i += 2) {
            if (i == 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                continue;
            } else {
                if (i <= 70) {

                    try {
                        drawY += 3;

                        Message msg = new Message();
                        msg.what = 1;
                        // drawY is sent as an int through the Handler so the redraw happens on the
                        // Handler's thread, not on this worker.
                        msg.arg1 = (int)drawY;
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
                        msg.arg1 = (int)drawY;
                        myHandler.sendMessage(msg);
                        Thread.sleep(3);
                        if (drawY > 175) {
                            drawY = (slipopenBg.getHeight() / 2) - bottomMargin;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        drawY = (slipopenBg.getHeight() / 2) - bottomMargin;
        // This final call runs on the worker thread.
        silderListener.sliderIsDown();
    }

    /**
     * A no-argument Handler binds to the Looper of the thread creating the view; handleMessage
     * copies arg1 into drawY before redrawing and ignores msg.what.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            drawY = msg.arg1;
            invalidate();
            super.handleMessage(msg);
        }

        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
        }
    };

    public interface SliderListener {
        void sliderIsUp();

        void sliderIsDown();
    }

    public SliderListener getSilderListener() {
        return silderListener;
    }

    public void setSilderListener(SliderListener silderListener) {
        this.silderListener = silderListener;
    }
}
