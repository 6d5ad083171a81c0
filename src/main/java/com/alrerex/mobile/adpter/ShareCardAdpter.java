/*
 * Lists names with avatars and checkboxes for choosing contacts to share as a card. Checked row
 * positions go into a static set that other code reads through getIsSelected and empties with
 * clearSelected. Because the set is static and rebuilt in the constructor, a new adapter starts a
 * fresh selection for every reader.
 */
package com.alrerex.mobile.adpter;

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
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.util.IOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShareCardAdpter extends BaseAdapter {
	private static HashMap<Integer, Boolean> isSelected;
	ArrayList<String> list = new ArrayList<String>();
	ArrayList<String> listAvatar = new ArrayList<String>();
	Activity mContext;
	/**
	 * Holds row positions, not names; position 3 stands for list.get(3).
	 */
	public static HashSet<Integer> selctSet;

	/**
	 * list and listAvatar are read with the same index, so listAvatar needs at least as many
	 * entries as list.
	 */
	public ShareCardAdpter(ArrayList<String> list,ArrayList<String> listAvatar, Activity context) {
		this.list = list;
		this.mContext = context;
		this.listAvatar = listAvatar;
		isSelected = new HashMap<Integer, Boolean>();
		selctSet = new HashSet<Integer>();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the row's name.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		Holder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.single_chat_share_card_listview_item,parent, false);
			
			holder = new Holder();
			holder.singlechat_sharecard_checkbox = (CheckBox) view.findViewById(R.id.singlechat_sharecard_checkbox);
			holder.singlechat_sharecard_iv_name = (TextView) view.findViewById(R.id.singlechat_sharecard_tv_name);
			holder.singlechat_sharecard_lv_item_picture = (ImageView) view.findViewById(R.id.singlechat_sharecard_lv_item_picture);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		holder.singlechat_sharecard_iv_name.setText(list.get(position));
		// The default avatar is set first, so a recycled row shows it while the loader works or
		// when no avatar path is given.
		holder.singlechat_sharecard_lv_item_picture.setImageResource(R.drawable.defaultavatar);
		if(!TextUtils.isEmpty(listAvatar.get(position))){
			ImageLoader.getInstance(mContext).DisplayImage(IOUtils.getRalativeUrl(listAvatar.get(position)), mContext, holder.singlechat_sharecard_lv_item_picture, IOUtils.ImageCacheType.USER_HEAD_ICON);
		}
		// The listener is replaced before setChecked below. The check state restored for this row
		// then updates the set under this row's position, not the position the recycled view held
		// before.
		holder.singlechat_sharecard_checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							LxLog.d("CARD","---->getview:,position:"+position);
							selctSet.add(position);
						} else {
							selctSet.remove(position);
						}

					}
				});
		if (selctSet == null)
			holder.singlechat_sharecard_checkbox.setChecked(false);
		else {
			// Restores the box from the set, since a recycled view carries the check state of
			// whatever row it showed last.
			holder.singlechat_sharecard_checkbox.setChecked(selctSet.contains(new Integer(position)));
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

	public static void clearSelected() {
		selctSet.clear();
	}
}
