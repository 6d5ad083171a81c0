/*
 * setAdapter wraps a StickyListHeadersAdapter in HeaderRowAdapter, which builds each row as a
 * HeaderRow holding the group's header above the adapter's own view. After the list draws its
 * children, dispatchDraw paints one more header on top of them. That header view is kept in
 * mStickyHeader and is never attached to the view tree; it is measured, laid out and drawn by
 * hand. mAdapter is null for any other adapter, which turns the pinned header off.
 */
package com.alrerex.mobile.uicompoent.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.alrerex.mobile.uicompoent.adpter.StickyListHeadersAdapter;

/**
 * A ListView whose rows are grouped under the headers of a StickyListHeadersAdapter: the first
 * row of each group (a new getHeaderId) carries its header above it, and the header of the
 * topmost group stays pinned to the top while its rows scroll under it, until the next group's
 * header pushes it up. Other adapters are shown as they are.
 */
public class StickyListHeadersListView extends ListView {

	private StickyListHeadersAdapter mAdapter;
	private View mStickyHeader;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof StickyListHeadersAdapter ? (StickyListHeadersAdapter) adapter : null;
		// The pinned header view of the old adapter is dropped so it is never handed to the new
		// adapter as a convertView.
		mStickyHeader = null;
		super.setAdapter(mAdapter != null ? new HeaderRowAdapter(mAdapter) : adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the pinned header is painted over the rows.
		super.dispatchDraw(canvas);
		// first is the adapter position of the top visible row; while a list header view is at the
		// top, it is negative and no pinned header is drawn.
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (mAdapter == null || first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		// The previous pinned view is passed back as convertView so the adapter can rebind it.
		mStickyHeader = mAdapter.getHeaderView(first, mStickyHeader, this);
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// The header is measured at the content width with an open height, and laid out at the
		// origin, because no parent lays it out.
		mStickyHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mStickyHeader.getMeasuredHeight();
		mStickyHeader.layout(0, 0, width, height);
		int top = getPaddingTop();
		// Child 1 is the second visible row. If that row starts a new group, the pinned header is
		// pushed up so that it ends at that row's top. For example, with no top padding, a height
		// of 40 and the next row's top at 30, top is min(0, -10) = -10.
		View next = getChildAt(1);
		if (next != null && first + 1 < mAdapter.getCount()
				&& mAdapter.getHeaderId(first + 1) != mAdapter.getHeaderId(first)) {
			top = Math.min(top, next.getTop() - height);
		}
		// save and restore keep the translate from reaching anything drawn later on this canvas.
		canvas.save();
		canvas.translate(getPaddingLeft(), top);
		mStickyHeader.draw(canvas);
		canvas.restore();
	}

	/** A row: the group's header when the row starts a group, then the adapter's own view. */
	private static class HeaderRow extends LinearLayout {
		View mHeader;
		View mItem;

		HeaderRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}

		/**
		 * A recycled row may still hold a header and an item, so it is emptied before the new
		 * views are added.
		 */
		void bind(View header, View item) {
			removeAllViews();
			if (header != null) {
				mHeader = header;
				addView(header);
			}
			mItem = item;
			addView(item);
		}
	}

	/** Passes everything to the sticky adapter and puts each row with its header. */
	private class HeaderRowAdapter extends BaseAdapter implements SectionIndexer {
		private final StickyListHeadersAdapter mDelegate;

		HeaderRowAdapter(StickyListHeadersAdapter delegate) {
			mDelegate = delegate;
		}

		/**
		 * Observers are registered on the delegate, so its notifyDataSetChanged reaches the list
		 * directly.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mDelegate.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mDelegate.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mDelegate.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mDelegate.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mDelegate.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mDelegate.hasStableIds();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mDelegate.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mDelegate.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return mDelegate.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mDelegate.getItemViewType(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row's previous item and header are handed back to the delegate as convertViews
			// so they can be reused.
			HeaderRow row = convertView instanceof HeaderRow ? (HeaderRow) convertView : new HeaderRow(getContext());
			View item = mDelegate.getView(position, row.mItem, row);
			// For example, header ids 1, 1, 2 give headers to positions 0 and 2 only.
			boolean startsGroup = position == 0
					|| mDelegate.getHeaderId(position) != mDelegate.getHeaderId(position - 1);
			row.bind(startsGroup ? mDelegate.getHeaderView(position, row.mHeader, row) : null, item);
			return row;
		}

		@Override
		public Object[] getSections() {
			// Section calls are forwarded only when the delegate indexes sections; otherwise they
			// return null, -1 and 0, so a SideBar finds no position.
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSections() : null;
		}

		@Override
		public int getPositionForSection(int section) {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getPositionForSection(section) : -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return mDelegate instanceof SectionIndexer ? ((SectionIndexer) mDelegate).getSectionForPosition(position) : 0;
		}
	}
}
