/*
 * SideBar splits its height into 27 equal cells and draws one letter per cell. A touch at a given
 * height picks the letter under it and asks the list's SectionIndexer for a row, passing the
 * letter's character code as the section.
 */
package com.alrerex.mobile.uicompoent.view.customwidget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * The letter index beside a list: "#" and A to Z from top to bottom. Touching or sliding over a
 * letter shows it in the text view and scrolls the list to the first row of that letter, which
 * the list's adapter (a SectionIndexer) finds from the letter's character code.
 */
public class SideBar extends View {

	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView mListView;
	private TextView mTextView;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mPaint.setColor(Color.rgb(0x55, 0x55, 0x55));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// Lifting or cancelling the touch hides the letter preview; the event is still consumed.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mTextView != null) {
				mTextView.setVisibility(INVISIBLE);
			}
			return true;
		}
		// The y position is scaled to a cell. For example, with a height of 540 each cell is 20,
		// and y = 45 gives 45 * 27 / 540 = 2, which is 'B'. The clamp keeps a drag above or below
		// the bar on '#' or 'Z'.
		int index = (int) (event.getY() * LETTERS.length / getHeight());
		char letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
		if (mTextView != null) {
			mTextView.setText(String.valueOf(letter));
			mTextView.setVisibility(VISIBLE);
		}
		if (mListView != null) {
			ListAdapter adapter = mListView.getAdapter();
			// A list with header views wraps its adapter, so the wrapper is opened to reach the
			// indexer. The header count is then added back to the position.
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			if (adapter instanceof SectionIndexer) {
				int position = ((SectionIndexer) adapter).getPositionForSection(letter);
				// A negative position means no row has that letter, and the list stays where it
				// is.
				if (position >= 0) {
					mListView.setSelection(position + mListView.getHeaderViewsCount());
				}
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = (float) getHeight() / LETTERS.length;
		// The text size is 80% of a cell, capped at 14sp.
		mPaint.setTextSize(Math.min(cell * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits at the bottom of the cell, raised by half the space the text
			// leaves. For example, with a cell of 20 and a size of 14, it is at 20 * (i + 1) - 3.
			canvas.drawText(String.valueOf(LETTERS[i]), x, cell * (i + 1) - (cell - mPaint.getTextSize()) / 2,
					mPaint);
		}
	}
}
