/*
 * Binds stored favorite entries to list rows and shows each one as text, an image or a voice
 * record, chosen by the entry's type code. Rows are recycled through a ViewHolder kept in the
 * view's tag. setFavorites rebuilds the data set. getView then fills the matching content area and
 * attaches the click handler that opens the image or plays the recording. It finishes with the
 * sender name and formatted time, which every type shares.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.alrerex.mobile.dataprovider.storage.db.model.FavoriteModel;
import com.alrerex.mobile.dataprovider.xmpp.XMPPUtil;
import com.alrerex.mobile.util.ExpressionUtil;
import com.alrerex.mobile.util.AlrerexCoreHelper;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FavoriteListviewAdpter extends ArrayAdapter<FavoriteModel>{

	private Context mContext;
	private LayoutInflater li;
	
	/**
	 * Starts with an empty backing list; rows appear only after setFavorites is called.
	 */
	public FavoriteListviewAdpter(Context context) {
		super(context, 0,new ArrayList<FavoriteModel>());
		this.mContext=context;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LxLog.e("FAVORITE", mContext.toString());
		final FavoriteModel item = getItem(position);
		ViewHolder vh;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder stored in its tag.
		if(convertView == null) {
			li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.favorite_activity_listview_item, null);
			
			vh = new ViewHolder();
			vh.favorite_activity_listview_item_iv = (ImageView) convertView.findViewById(R.id.favorite_activity_lv_item_iv);
			vh.favorite_activity_listview_item_name = (TextView) convertView.findViewById(R.id.favorite_activity_listview_item_name);
			vh.favorite_activity_listview_item_time = (TextView) convertView.findViewById(R.id.favorite_activity_listview_item_time);
			vh.favorite_activity_listview_item_content = (TextView) convertView.findViewById(R.id.favorite_activity_listview_item_content);
			
			vh.favorite_activity_listview_item_record = convertView.findViewById(R.id.favorite_activity_lv_item_record);
			vh.favorite_activity_listview_item_record_time = (TextView) convertView.findViewById(R.id.favorite_activity_lv_item_record_time);
			vh.favorite_activity_listview_item_broadcast_me = (ImageView) convertView.findViewById(R.id.favorite_activity_listview_item_broadcast_me);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		String type=item.getType();
		LxLog.e("FAVORITE", "adpter type:"+type);
		LxLog.e("FAVORITE", "id :"+vh.favorite_activity_listview_item_iv.getId());
		// The type must not be null. Type "0" shows text, "5" an image and "1" a voice record. Any
		// other value leaves the three areas shown or hidden as the recycled row had them.
		if(type.equals("0")) {
			vh.favorite_activity_listview_item_record.setVisibility(View.GONE);
			vh.favorite_activity_listview_item_iv.setVisibility(View.GONE);
			vh.favorite_activity_listview_item_content.setVisibility(View.VISIBLE);
			
			String content = ExpressionUtil.replace(item.getContent(), mContext);
			// Matches expression codes f000 to f099 and f100 to f107, so "f045" and "f107" match
			// but "f108" does not. The content is passed through ExpressionUtil.replace before
			// this pattern is applied.
			String regTx="f0[0-9]{2}|f10[0-7]";
			vh.favorite_activity_listview_item_content.setText(ExpressionUtil
					.getExpressionsString(mContext, content, regTx));		
			
		}else if(type.equals("5")) {
			vh.favorite_activity_listview_item_record.setVisibility(View.GONE);
			vh.favorite_activity_listview_item_iv.setVisibility(View.VISIBLE);
			vh.favorite_activity_listview_item_content.setVisibility(View.GONE);
			// The path is made final so the click listener opens the same file that was decoded
			// for the thumbnail.
			final String localpathPic=XMPPUtil.getContent(XMPPUtil.IMAG_MESSAGE, item.getContent());
			Drawable pic = AlrerexUtil.getSmallDrawable(localpathPic);
			vh.favorite_activity_listview_item_iv.setImageDrawable(pic);
			vh.favorite_activity_listview_item_iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_VIEW);
			
				
				
				 Uri uri = Uri.fromFile(new File(localpathPic)); 
				 it.setDataAndType(uri, "image/*"); 
				 mContext.startActivity(it); 
				 
				}
			});
			
		}else if(type.equals("1")) {
			// The current user's own recordings get the outgoing background and green icon, and
			// others get the incoming ones. The same flag, inverted, is passed to playRecord.
			final boolean isCurrentUser = AlrerexCoreHelper.isCurrentUser(mContext,item.getUserId());
			
			Logger.debug("id(%s, me: %s)", item.getUserId(), isCurrentUser);
			vh.favorite_activity_listview_item_iv.setVisibility(View.GONE);
			vh.favorite_activity_listview_item_content.setVisibility(View.GONE);
			vh.favorite_activity_listview_item_record.setVisibility(View.VISIBLE);
			if (isCurrentUser) {
				vh.favorite_activity_listview_item_record
						.setBackgroundResource(R.drawable.outgoing_message_selector);
				vh.favorite_activity_listview_item_broadcast_me
						.setImageResource(R.drawable.lx_icon_voice_green);
			} else {
				vh.favorite_activity_listview_item_record
						.setBackgroundResource(R.drawable.incoming_message_selector);
				vh.favorite_activity_listview_item_broadcast_me
						.setImageResource(R.drawable.lx_icon_broadcast0);
			}
			AlrerexCoreUiHelper.fitRecordLength(mContext, item.getContent(),
					vh.favorite_activity_listview_item_record_time,
					vh.favorite_activity_listview_item_record);
			final ImageView mbroadCastView2 = vh.favorite_activity_listview_item_broadcast_me;
			vh.favorite_activity_listview_item_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
							String[] recordInfos = AlrerexCoreUiHelper.splitResourceInfo(XMPPUtil.getAudioContent(item.getContent()));
							// The recording plays only when the split resource info passes
							// validation; otherwise the click does nothing.
							if (AlrerexCoreUiHelper.isValidSplittedResourceInfo(recordInfos)) {
								
								AlrerexCoreUiHelper.playRecord(mContext,
										recordInfos[0], mbroadCastView2, !isCurrentUser, position);
							}
				}
			});
		}
		
		vh.favorite_activity_listview_item_name.setText(item.getUserName()+":");
		// Prints month and day with their Chinese unit characters, then hours and minutes joined
		// by a full-width colon.
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日 HH：mm");
		// The stored time must be a numeric string of epoch milliseconds. Any other text makes
		// Long.parseLong throw a NumberFormatException while binding the row.
		long lcc_time = Long.parseLong(item.getTime());
		vh.favorite_activity_listview_item_time.setText(formatter.format(lcc_time));
		return convertView;
	}

	/**
	 * Replaces all entries with ds; a null or empty list just clears the adapter.
	 */
	public void setFavorites(List<FavoriteModel> ds) {
		clear();
		if (ds != null && ds.size() > 0) {
			// Newer platforms add everything in one addAll call, and older ones add items one at a
			// time in the same order.
			if (Build.VERSION.SDK_INT > 11) {
				addAll(ds);
			} else {
				final int count = ds.size();
				for (int i = 0; i < count; i++) {
					add(ds.get(i));

				}
			}
		}
		// Refreshes the list even when nothing was added, so a clear alone also shows up.
		notifyDataSetChanged();
	}
	private class ViewHolder {
		ImageView favorite_activity_listview_item_iv;
		TextView  favorite_activity_listview_item_name;
		TextView favorite_activity_listview_item_time;
		TextView favorite_activity_listview_item_content;
		
		View favorite_activity_listview_item_record;
		TextView favorite_activity_listview_item_record_time;
		
		ImageView favorite_activity_listview_item_broadcast_me;
		
	}
}
