/*
 * Binds CommunityItem entries held in the base adapter's mList to grid cells built from the
 * community_view_item layout, keeping the three child views in a ViewHolder stored as the cell's
 * tag. Each bind resets a placeholder background, loads the community's background image when
 * there is a URL, picks the Chinese or English name from the device locale and shows the follower
 * count.
 */
package com.alrerex.mobile.adpter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.entity.CommunityResult;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.util.IOUtils;

import java.util.Locale;

public class CommunityGridViewAdpter extends BaseListAdapter<CommunityResult.CommunityItem> {
	/**
	 * Kept as an Activity because getView inflates cells through its getLayoutInflater.
	 */
	Activity context;

	public CommunityGridViewAdpter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewholder;
		CommunityResult.CommunityItem item = mList.get(position);
		if (view != null) {
			viewholder = (ViewHolder) view.getTag();
		} else {
			viewholder = new ViewHolder();

			view = context.getLayoutInflater()
					.inflate(R.layout.community_view_item,null);
			viewholder.communityBackground = (ImageView) view
					.findViewById(R.id.communityBackground);
			viewholder.communityName = (TextView) view
					.findViewById(R.id.communityName);
			viewholder.communityCount = (TextView) view
					.findViewById(R.id.communityCount);
			view.setTag(viewholder);
		}
		
		// A null item leaves a recycled cell showing whatever it last held.
		if (item != null) {

			viewholder.communityBackground
					.setBackgroundResource(R.drawable.message_bg);

			// 判断图片URL
			if (!TextUtils.isEmpty(item.getBackground())) {
				ImageLoader.getInstance(context).DisplayImage(item.getBackground(),
						context, viewholder.communityBackground,
						IOUtils.ImageCacheType.USER_COMMUNITY_MIDDLE);
			}

			// 判读采用中文还是英文
			Locale locale = context.getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			// A language code such as "zh" selects the Chinese name, and any other, for example
			// "en", falls to the English one.
			if (language.endsWith("zh")) {
				viewholder.communityName.setText(item.getCnName());
			} else {
				viewholder.communityName.setText(item.getEnName());
			}

			// community count
			viewholder.communityCount.setText(item.getFollowerCount() + "");

		}

		return view;
	}

	class ViewHolder {
		public ImageView communityBackground;
		public TextView communityName;
		public TextView communityCount;
	}
}
