/*
 * Shows friends as a grid of small avatars, using the same cell layout as the club member grid and
 * caching each cell's ImageView in a ViewHolder tag. getView reuses cells, resets each one to the
 * default avatar, and then lets UserSmallAvatar load the picture from the whole FriendVO.
 * onMovedToScrapHeap clears the image of scrapped cells, and updata triggers a redraw.
 */
package com.alrerex.group.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.util.UserSmallAvatar;

public class FriendSelectAdapter extends BaseListAdapter<FriendResultVO.FriendVO> implements AbsListView.RecyclerListener {
	Context context;
	
	public FriendSelectAdapter(Context activity) {
		super(activity);
		this.context = activity;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	LayoutInflater mLayoutInflater;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = new ViewHolder();

		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.group_invite_friend_gridview, parent, false);
			mHolder.mHead = (ImageView) convertView.findViewById(R.id.group_invite_friend_image);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The null check covers a layout that lacks the image id, and the default avatar hides
		// whatever the reused cell showed before.
		if (mHolder.mHead != null) {
			mHolder.mHead.setImageResource(R.drawable.default_avatar_small);
		}

		if (mList.get(position) != null) {
			UserSmallAvatar.setUserSmallAvatar(mHolder.mHead, mList.get(position));
		}
				
		return convertView;
	}

	private class ViewHolder {
		ImageView mHead;
	}

	public void updata() {
		notifyDataSetChanged();
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.mHead.setImageBitmap(null);
		viewHolder.mHead = null;
	}
}
