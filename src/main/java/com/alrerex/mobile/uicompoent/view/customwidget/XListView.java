package com.alrerex.mobile.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.R;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more. Pulling the
 * first row down past the header's height and letting go calls onRefresh; pulling the last row up
 * past the footer's threshold, or tapping the footer, calls onLoadMore. The list stays in that
 * state until stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// The finger moves this many pixels for each pixel the header or footer grows.
	private static final float PULL_RESISTANCE = 1.8f;
	// The header content is 60dp high (layout xlistview_header); the footer pull to load is 50dp.
	private static final int REFRESH_DP = 60;
	private static final int LOAD_MORE_DP = 50;

	private static final int FOOTER_NORMAL = 0;
	private static final int FOOTER_READY = 1;
	private static final int FOOTER_LOADING = 2;

	private XListViewHeader mHeaderView;
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private IXListViewListener mListener;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mFooterAdded;
	private float mLastY = -1;
	private int mHeaderHeight;
	private int mFooterPull;
	private int mRefreshHeight;
	private int mLoadMoreHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (REFRESH_DP * density);
		mLoadMoreHeight = (int) (LOAD_MORE_DP * density);
		mHeaderView = new XListViewHeader(context);
		// Not selectable, so a tap on the header never reaches the item click listeners.
		addHeaderView(mHeaderView, null, false);

		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEnablePullLoad && !mPullLoading) {
					startLoadMore();
				}
			}
		});
		mFooterContent.setVisibility(View.GONE);
	}

	/**
	 * The footer goes in with the first adapter, below any footer the caller added before.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	/**
	 * The footer shows only while loading more is enabled.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			setFooterState(FOOTER_NORMAL);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(FOOTER_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		((TextView) mHeaderView.findViewById(R.id.header_time_tv)).setText(time);
	}

	public void setTimeViewVisible(int visibility) {
		mHeaderView.findViewById(R.id.header_time_container).setVisibility(visibility);
	}

	public void hideFootView() {
		mFooterContent.setVisibility(View.GONE);
	}

	public void showFootView() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

	/**
	 * A header that is not VISIBLE cannot be pulled.
	 */
	public void setHeadVisible(int visibility) {
		mHeaderView.setVisibility(visibility);
	}

	public void setHeaderType(XListViewHeader.HeaderType headerType) {
		mHeaderView.setHeaderType(headerType);
		mHeaderView.setViewVisibleByType(headerType);
	}

	// The top view is the header's picture that stands in for the arrow.
	public void setTopPic(int resId) {
		((ImageView) mHeaderView.findViewById(R.id.header_top_iv)).setImageResource(resId);
	}

	public void setTopViewVisible() {
		mHeaderView.findViewById(R.id.header_top_iv).setVisibility(View.VISIBLE);
	}

	public void setTopViewGone() {
		mHeaderView.findViewById(R.id.header_top_iv).setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// The down event may have gone to a row, so the first move can start the pull.
				if (mLastY == -1) {
					mLastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				if (mEnablePullRefresh && mHeaderView.getVisibility() == View.VISIBLE
						&& getFirstVisiblePosition() == 0 && (mHeaderHeight > 0 || deltaY > 0)) {
					setHeaderHeight(mHeaderHeight + (int) (deltaY / PULL_RESISTANCE));
					setSelection(0);
				} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
						&& (mFooterPull > 0 || deltaY < 0)) {
					setFooterPull(mFooterPull - (int) (deltaY / PULL_RESISTANCE));
				}
				break;
			default:
				mLastY = -1;
				if (mHeaderHeight > 0) {
					if (mEnablePullRefresh && !mPullRefreshing && mHeaderHeight > mRefreshHeight) {
						mPullRefreshing = true;
						mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
						if (mListener != null) {
							mListener.onRefresh();
						}
					}
					// A refreshing header stays open at its full height until stopRefresh.
					setHeaderHeight(mPullRefreshing ? mRefreshHeight : 0);
				}
				if (mFooterPull > 0) {
					if (mEnablePullLoad && !mPullLoading && mFooterPull > mLoadMoreHeight) {
						startLoadMore();
					}
					setFooterPull(0);
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		mHeaderHeight = Math.max(height, 0);
		mHeaderView.setVisiableHeight(mHeaderHeight);
		if (!mPullRefreshing) {
			mHeaderView.setState(mHeaderHeight > mRefreshHeight ? XListViewHeader.STATE_READY
					: XListViewHeader.STATE_NORMAL);
		}
	}

	private void setFooterPull(int pull) {
		mFooterPull = Math.max(pull, 0);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterPull;
		mFooterContent.setLayoutParams(lp);
		if (!mPullLoading) {
			setFooterState(mFooterPull > mLoadMoreHeight ? FOOTER_READY : FOOTER_NORMAL);
		}
	}

	private void startLoadMore() {
		mPullLoading = true;
		setFooterState(FOOTER_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == FOOTER_LOADING ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setText(state == FOOTER_READY ? R.string.xlistview_footer_hint_ready
				: state == FOOTER_LOADING ? R.string.xlistview_footer_hint_loading
						: R.string.xlistview_footer_hint_normal);
	}
}
