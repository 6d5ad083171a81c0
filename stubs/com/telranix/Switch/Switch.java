/*
 * Stand-in for the switch widget of the com.telranix.Switch library (a two-state on/off switch;
 * its R.java in src/main/java is the record of the library's resource ids). Built on the
 * platform's CompoundButton, which keeps the checked state, toggles on click and tells its
 * OnCheckedChangeListener; this class draws a track with a thumb on the "on" or "off" side.
 */
package com.telranix.Switch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class Switch extends CompoundButton {
	private static final int TRACK_ON = 0xFF33B5E5, TRACK_OFF = 0xFFB0B0B0, THUMB = 0xFFFFFFFF;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (32 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		int alpha = isEnabled() ? 255 : 96;
		track.set(0, 0, getWidth(), getHeight());
		paint.setColor(isChecked() ? TRACK_ON : TRACK_OFF);
		paint.setAlpha(alpha);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(THUMB);
		paint.setAlpha(alpha);
		canvas.drawCircle(isChecked() ? getWidth() - radius : radius, radius, radius * 0.8f, paint);
	}
}
