/*
 * Backs a list whose rows are either a time-line label or a photo grid, picked by each item's
 * MsgType. getView first fetches or recycles the row view through the holder for its type. It then
 * looks up or creates the PrivatePhotoGvAdapter kept for that position and stamps the current
 * multi-delete flag on it. Finally it binds either the time-line text or hands the grid its
 * adapter. The two holder fields carry the row between these steps, so fetching must come before
 * binding within one getView call, and grid adapters stay keyed by list position even when
 * setMsgItems swaps the list.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.uicompoent.fragment.PrivatePhotoFragment;
import com.alrerex.mobile.uicompoent.view.customwidget.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 私密相册listView适配器
 */
public class PrivatePhotoListViewAdapter extends BaseAdapter {
	/**
	 * Values returned by getItemViewType; PICTURE items get the grid layout, and every other
	 * message type gets the time-line layout.
	 */
	private final static int ITEM_VIEW_TYPE_TIME_LINE = 1; // 时间线类型
	private final static int ITEM_VIEW_TYPE_PICTURE = 2; // 图片类型

	private Context mContext;
	private LayoutInflater mInflater;
	private List<PrivatePhotoFragment.GridViewItemVo> msgItems;

	/**
	 * Set by getTimeLineView or getPictureView for the row being built and read right after by
	 * setViewByMsgType, so each holds the current row only between those two calls.
	 */
	private TimeLineViewHolder mTimeLineViewHolder;
	private ViewHolder mGridViewHolder;
	// 每个item的GridView的Adapter
	private SparseArray<PrivatePhotoGvAdapter> mGvAdapters;

	// 标记GridView是否是多选删除模式,默认为false
	private boolean isMutiDelPattern;

	/**
	 * Exposes the grid adapters, keyed by list position, as created on the first bind of each
	 * row, or anew when multi-delete mode was last entered.
	 */
	public SparseArray<PrivatePhotoGvAdapter> getmGvAdapters() {
		return mGvAdapters;
	}

	// 设置图片list
	public void setMsgItems(List<PrivatePhotoFragment.GridViewItemVo> imgs) {

		// A null list becomes an empty one, so getCount and the other lookups never see null.
		if (imgs != null) {
			msgItems = imgs;
		} else {
			msgItems = new ArrayList<PrivatePhotoFragment.GridViewItemVo>();
		}
	}

	public List<PrivatePhotoFragment.GridViewItemVo> getMsgItems() {
		return msgItems;
	}

	public PrivatePhotoListViewAdapter(Context context,
                                       List<PrivatePhotoFragment.GridViewItemVo> msgItems) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mGvAdapters = new SparseArray<PrivatePhotoGvAdapter>();

		setMsgItems(msgItems);
	}

	@Override
	public int getCount() {
		return msgItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A null type is not PICTURE either, so it falls to the time-line layout.
		MsgType msg = msgItems.get(position).getMsgType();
		if (msg == MsgType.PICTURE) { // 图片类型布局
			return ITEM_VIEW_TYPE_PICTURE;
		} else { // 时间轴布局
			return ITEM_VIEW_TYPE_TIME_LINE;
		}
	}

	@Override
	public int getViewTypeCount() {
		// The types are 1 and 2, and the adapter's view recycling needs every type to be below the
		// type count, so the count has to be at least 3.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return msgItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow the item's hashCode, not its position.
		return msgItems.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = getViewByMsgType(convertView, position);
		// gridView的adapter处理
		List<CollectionMessage> imgs = msgItems.get(position).getImgs();
		// The grid adapter of a row is kept across binds, and it copies the multi-delete flag as
		// it stands at this moment.
		PrivatePhotoGvAdapter mGvAdapter = mGvAdapters.get(position);
		if (mGvAdapter == null) {
			mGvAdapter = new PrivatePhotoGvAdapter(mContext,
					imgs);
		}
		// Set on every bind, so a row catches up with the list-wide flag whenever it is redrawn.
		mGvAdapter.setMutiDelPattern(isMutiDelPattern);
		mGvAdapters.put(position, mGvAdapter);
		setViewByMsgType(position);
		setViewVisible();
		return convertView;
	}

	// 设置listView中的View的可见性
	private void setViewVisible() {
		if (msgItems != null
				&& msgItems.get(0).getMsgType() == MsgType.TIME_LINE) {
			View v = mInflater.inflate(R.layout.pri_photo_time_line_layout,
					null);
			v.findViewById(R.id.pri_photo_time_line).setVisibility(View.GONE);
		} else {
			View v = mInflater.inflate(R.layout.pri_photo_time_line_layout,
					null);
			v.findViewById(R.id.pri_photo_time_line)
					.setVisibility(View.VISIBLE);
		}

	}

	// 根据消息类型获取视图
	private View getViewByMsgType(View convertView, int position) {
		switch (getItemViewType(position)) {
		case ITEM_VIEW_TYPE_TIME_LINE:
			convertView = getTimeLineView(convertView);
			break;
		case ITEM_VIEW_TYPE_PICTURE:
			convertView = getPictureView(convertView);
			break;
		default:
			break;
		}
		return convertView;
	}

	// 获取时间轴的View
	private View getTimeLineView(View convertView) {

		// A null convertView means a new row must be inflated; otherwise the recycled row has the
		// same view type, so its tag is the matching holder.
		if (convertView == null) {
			mTimeLineViewHolder = new TimeLineViewHolder();
			convertView = mInflater.inflate(R.layout.pri_photo_time_line_layout,
					null);
			mTimeLineViewHolder.timeLineTv = (TextView) convertView
					.findViewById(R.id.pri_photo_time_line);
			convertView.setTag(mTimeLineViewHolder);
		} else {
			mTimeLineViewHolder = (TimeLineViewHolder) convertView.getTag();
		}
		return convertView;

	}

	// 获取图片view
	private View getPictureView(View convertView) {
		// Same pattern as the time-line row, but with the grid holder and grid layout.
		if (convertView == null) {
			mGridViewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.private_photo_lv_item_layout, null);
			mGridViewHolder.gridView = (MyGridView) convertView
					.findViewById(R.id.pri_photo_lv_item_gv);
			convertView.setTag(mGridViewHolder);
		} else {
			mGridViewHolder = (ViewHolder) convertView.getTag();
		}
		return convertView;

	}

	// 根据消息类型将数据映设值View
	private void setViewByMsgType(int position) {

		switch (getItemViewType(position)) {
		case ITEM_VIEW_TYPE_TIME_LINE:
			if (mTimeLineViewHolder != null) {
				mTimeLineViewHolder.timeLineTv.setText(msgItems.get(position)
						.getTimeLine());
			}

			break;
		case ITEM_VIEW_TYPE_PICTURE:
			if (mGridViewHolder != null) {
				// Never null here, because getView stored an adapter for this position just before
				// this call.
				mGridViewHolder.gridView.setAdapter(mGvAdapters.get(position));
			}

			break;
		default:
			break;
		}

	}

	class TimeLineViewHolder {
		TextView timeLineTv;
	}

	class ViewHolder {
		MyGridView gridView;
	}

	public boolean isMutiDelPattern() {
		return isMutiDelPattern;
	}

	/**
	 * This only affects grid adapters on their later binds, and it does not refresh the list.
	 */
	public void setMutiDelPattern(boolean isMutiDelPattern) {
		// Entering multi-delete mode gives each kept row a fresh grid adapter, so no selection is
		// left over from an earlier delete.
		if (isMutiDelPattern && !this.isMutiDelPattern) {
			for (int i = 0; i < mGvAdapters.size(); i++) {
				mGvAdapters.setValueAt(i, new PrivatePhotoGvAdapter(mContext, mGvAdapters.valueAt(i).getMsgItems()));
			}
		}
		// Leaving multi-delete mode keeps the current grid adapters. Only a change from false to
		// true replaces them; true followed by true again does nothing.
		this.isMutiDelPattern = isMutiDelPattern;
	}

}
