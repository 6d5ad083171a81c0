/*
 * Shows saved favorites in a list, one row per FavoriteModel, and picks the row form from the
 * model's type string: "0" is text with expression codes, "5" is a local image and "1" is a voice
 * recording. Every row also gets the sender name followed by a colon and the saved time.
 * setFavorites replaces the whole content and refreshes the list. getView reuses rows through a
 * ViewHolder stored as the tag, so each of the three branches sets the visibility of the image,
 * text and record views itself.
 */
package com.alrerex.mobile.adpter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.core.helper.AlrerexCoreHelper;
import com.alrerex.mobile.core.helper.AlrerexCoreUiHelper;
import com.alrerex.mobile.persistence.model.FavoriteModel;
import com.alrerex.mobile.util.ExpressionUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.Logger;
import com.alrerex.mobile.xmpp.XMPPUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表所使用到的适配器
 */
public class FavoriteListviewAdpter extends ArrayAdapter<FavoriteModel> {
	private Context mContext;
	/**
	 * Assigned only when a row is first inflated, and used only there.
	 */
	private LayoutInflater li;



	public FavoriteListviewAdpter(Context context) {
		// Starts with an empty backing list that setFavorites fills; resource 0 is passed because
		// getView inflates its own layout.
		super(context, 0, new ArrayList<FavoriteModel>());
		mContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LxLog.e("FAVORITE", mContext.toString());
		final FavoriteModel favoritemodel = getItem(position);
		
		ViewHolder viewHolder;
		if (convertView == null) {
			li = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.favorite_activity_listview_item,
					null);

			viewHolder = new ViewHolder();
			viewHolder.favorite_activity_listview_item_iv = (ImageView) convertView
					.findViewById(R.id.favorite_activity_lv_item_iv);

			viewHolder.favorite_activity_listview_item_name = (TextView) convertView
					.findViewById(R.id.favorite_activity_listview_item_name);
			viewHolder.favorite_activity_listview_item_time = (TextView) convertView
					.findViewById(R.id.favorite_activity_listview_item_time);
			viewHolder.favorite_activity_listview_item_content = (TextView) convertView
					.findViewById(R.id.favorite_activity_listview_item_content);
			viewHolder.favorite_activity_listview_item_record = convertView.findViewById(R.id.favorite_activity_lv_item_record);
			viewHolder.favorite_activity_listview_item_record_time = (TextView) convertView.findViewById(R.id.favorite_activity_lv_item_record_time);
			viewHolder.favorite_activity_listview_item_broadcast_me=(ImageView)convertView.findViewById(R.id.favorite_activity_listview_item_broadcast_me);
			convertView.setTag(viewHolder);
					
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String type=favoritemodel.getType();
		LxLog.e("FAVORITE","adpter type:"+type);
		LxLog.e("FAVORITE","id :"+viewHolder.favorite_activity_listview_item_iv.getId());
		// type.equals throws if the model's type is null, and a type other than 0, 5 or 1 leaves
		// the row's views as their last use set them.
		if(type.equals("0"))
		{
			
			viewHolder.favorite_activity_listview_item_record.setVisibility(View.GONE);
			viewHolder.favorite_activity_listview_item_iv.setVisibility(View.GONE);
			viewHolder.favorite_activity_listview_item_content.setVisibility(View.VISIBLE);
			// ExpressionUtil.replace runs on the raw content first, then getExpressionsString
			// matches the codes f000 through f099 and f100 through f107 in the result.
			String string = ExpressionUtil.replace(favoritemodel.getContent(),mContext);
			viewHolder.favorite_activity_listview_item_content.setText(ExpressionUtil.getExpressionsString(mContext, string, "f0[0-9]{2}|f10[0-7]"));
		}else if(type.equals("5"))
		{	
			
			viewHolder.favorite_activity_listview_item_record.setVisibility(View.GONE);
			viewHolder.favorite_activity_listview_item_iv.setVisibility(View.VISIBLE);
			viewHolder.favorite_activity_listview_item_content
			.setVisibility(View.GONE);
			
			// For type 5 the content is a local file path, used both for the small drawable and
			// for the viewer intent.
			viewHolder.favorite_activity_listview_item_iv.setImageDrawable(AlrerexUtil.getSmallDrawable(favoritemodel.getContent()));
			viewHolder.favorite_activity_listview_item_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it=new Intent(android.content.Intent.ACTION_VIEW);
					Uri uri = Uri.fromFile(new File(favoritemodel.getContent()));
					it.setDataAndType(uri, "image/*");
					mContext.startActivity(it);
					
				}
			});
			
		}else if(type.equals("1")){
			
			// Whether the recording came from the signed-in user picks the outgoing or incoming
			// bubble and icon, and the negated value is passed to playRecord.
			boolean isCurrentUser = AlrerexCoreHelper
					.isCurrentUser(mContext, favoritemodel.getUserId());

			Logger.debug("id(%s, me: %s)", favoritemodel.getUserId(), isCurrentUser);

			
			
			viewHolder.favorite_activity_listview_item_iv.setVisibility(View.GONE);
			viewHolder.favorite_activity_listview_item_content
			.setVisibility(View.GONE);
			viewHolder.favorite_activity_listview_item_record.setVisibility(View.VISIBLE);
			if (isCurrentUser) {
				viewHolder.favorite_activity_listview_item_record
						.setBackgroundResource(R.drawable.outgoing_message_selector);

				viewHolder.favorite_activity_listview_item_broadcast_me
						.setImageResource(R.drawable.lx_icon_mybroadcast0);

			} else {
				viewHolder.favorite_activity_listview_item_record
						.setBackgroundResource(R.drawable.incoming_message_selector);
				
				viewHolder.favorite_activity_listview_item_broadcast_me
						.setImageResource(R.drawable.lx_icon_broadcast0);
				
				

			}
			AlrerexCoreUiHelper.fitRecordLength(mContext, favoritemodel.getContent(),
					viewHolder.favorite_activity_listview_item_record_time,
					viewHolder.favorite_activity_listview_item_record);

			// Copied to a final local so the click listener can reach it.
			final ImageView mbroadCastView = viewHolder.favorite_activity_listview_item_broadcast_me;
			
			viewHolder.favorite_activity_listview_item_record
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// On click the audio part of the content is extracted and split, and
							// only when the split passes isValidSplittedResourceInfo is its first
							// field played, together with the row position.
							String[] recordInfos = AlrerexCoreUiHelper
									.splitResourceInfo(XMPPUtil
											.getAudioContent(favoritemodel
													.getContent()));

							if (AlrerexCoreUiHelper
									.isValidSplittedResourceInfo(recordInfos)) {
								AlrerexCoreUiHelper.playRecord(
										mContext,
										recordInfos[0],
										mbroadCastView,
										!isCurrentUser,
										position);
							}
						}

					});
			
			
		}
		viewHolder.favorite_activity_listview_item_name.setText(favoritemodel.getUserName()+":");
		// The pattern uses the Chinese month and day markers and a full-width colon; HH is a
		// 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH：mm");
		// The time is stored as milliseconds since the epoch in text form; Long.parseLong throws
		// NumberFormatException on anything non-numeric, and SimpleDateFormat formats the long as
		// a Date in the device's time zone.
		long l = Long.parseLong(favoritemodel.getTime());
		String format = sdf.format(l);
		viewHolder.favorite_activity_listview_item_time.setText(format);
		
		
		return convertView;
	}
	private class ViewHolder {
		TextView favorite_activity_listview_item_name,
				favorite_activity_listview_item_time,
				favorite_activity_listview_item_content,favorite_activity_listview_item_record_time;
		ImageView favorite_activity_listview_item_iv,favorite_activity_listview_item_broadcast_me;
		View favorite_activity_listview_item_record;

	}



	/**
	 * Replaces all rows with the given list; null or empty leaves the adapter empty, and the list
	 * is refreshed in every case.
	 */
	public void setFavorites(List<FavoriteModel> favorites) {
		clear();
		
		if (favorites != null && favorites.size() > 0) {
			// addAll is used only above API 11, and devices at API 11 or older add the items one
			// at a time.
			if (Build.VERSION.SDK_INT>11) {
				addAll(favorites);
			}else{
				for (int i = 0; i < favorites.size(); i++) {
					add(favorites.get(i));
				}
			}
		}
		notifyDataSetChanged();
		
	}

}
