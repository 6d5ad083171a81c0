/*
 * Shows a checkable list of friends, one nick name and avatar per row, for choosing whom to share
 * a card with. Checked rows are kept as positions in the static selctSet, which each new adapter
 * replaces. Callers read that set through getIsSelected and empty it through clearSelected. Each
 * bind restores the checkbox from that set, so scrolling does not lose a check. The nick name list
 * and avatar list are matched by index.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.util.AlrerexUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShareCardAdpter extends BaseAdapter {

	ArrayList<String> list = new ArrayList<String>();// 好友呢称
	ArrayList<String> listAvatar = new ArrayList<String>();
	Activity mContext;

	private static HashMap<Integer, Boolean> isSelected;

	/**
	 * Static, so every instance shares it and it outlives the adapter; building a new adapter
	 * starts it empty.
	 */
	public static HashSet<Integer> selctSet;

	public ShareCardAdpter(ArrayList<String> redlist,
			ArrayList<String> imgStringList, Activity ct) {
		list = redlist;
		mContext = ct;
		listAvatar = imgStringList;
		isSelected = new HashMap<Integer, Boolean>();
		selctSet = new HashSet<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		View view = convertView;

		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.single_chat_share_card_listview_item, parent,
					false);
			holder = new Holder();
			holder.singlechat_sharecard_checkbox = (CheckBox) view
					.findViewById(R.id.singlechat_sharecard_checkbox);
			holder.singlechat_sharecard_iv_name = (TextView) view
					.findViewById(R.id.singlechat_sharecard_tv_name);

			holder.singlechat_sharecard_lv_item_picture = (ImageView) view
					.findViewById(R.id.singlechat_sharecard_lv_item_picture);
			view.setTag(holder);
		} else {

			holder = (Holder) view.getTag();
		}
		holder.singlechat_sharecard_iv_name.setText(list.get(position));
		// The default avatar is set first, so a recycled row never shows the previous friend's
		// picture while the new one loads or when this friend has none.
		holder.singlechat_sharecard_lv_item_picture
				.setImageResource(R.drawable.default_avatar_small);
		// listAvatar must have at least as many entries as list, or this lookup fails for the
		// extra rows.
		if (!TextUtils.isEmpty(listAvatar.get(position))) {
			ImageLoader.getInstance().displayImage(listAvatar.get(position),
					holder.singlechat_sharecard_lv_item_picture, 
					AlrerexUtil.getDisplayOptionsForSmallIcon());

		}
		// The listener is replaced before setChecked below, so the old listener of a recycled row,
		// bound to another position, cannot record this row's state.
		holder.singlechat_sharecard_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							LxLog.d("CARD", "---->getview:," + "position:"
									+ position);
							selctSet.add(position);
						} else {
							selctSet.remove(position);
						}
					}
				});
		if (selctSet == null) {
			holder.singlechat_sharecard_checkbox.setChecked(false);
		} else {
			// setChecked fires the new listener, which adds or removes this same position, so the
			// set stays as it was.
			holder.singlechat_sharecard_checkbox.setChecked(selctSet
					.contains(new Integer(position)));
		}
		return view;
	}

	public static HashSet<Integer> getIsSelected() {
		return selctSet;
	}

	class Holder {
		public CheckBox singlechat_sharecard_checkbox;
		public TextView singlechat_sharecard_iv_name;
		public ImageView singlechat_sharecard_lv_item_picture;
	}

	/**
	 * Empties the shared set; the checkboxes only follow once the rows are bound again.
	 */
	public static void clearSelected() {
		selctSet.clear();
	}
}
