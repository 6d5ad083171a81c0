package com.alrerex.mobile.uicompoent.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adds a header to each position of a ListAdapter; getHeaderId tells which header a position
 * belongs to.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * 返回headerView
	 * 
	 * @param position
	 *            正在scroll的位置
	 * @param convertView
	 *            可复用的headerView
	 * @param parent
	 *            Listview
	 * @return 和ListView的item同样的效果
	 */
	public View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * 获取header'id
	 * 
	 * @param position
	 *            获取ID的位置
	 * @return header的ID
	 */
	public long getHeaderId(int position);
}
