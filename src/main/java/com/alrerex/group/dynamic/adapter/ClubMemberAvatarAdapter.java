/*
 * Binds each club member in the base adapter's list to a grid cell that shows only the member's
 * small avatar. getView inflates a cell once, keeps its ImageView in a ViewHolder stored as the
 * view's tag, and reuses that holder for later rows. onMovedToScrapHeap clears the image when the
 * list scraps a cell, and updata asks the list to redraw after the caller changes the data.
 */
package com.alrerex.group.dynamic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.ClubMemberListVO;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.util.UserSmallAvatar;

/**
 * 俱乐部创建虚拟摇成员
 */
public class ClubMemberAvatarAdapter extends BaseListAdapter<ClubMemberListVO.MemberItem> implements AbsListView.RecyclerListener {
	Context context;
	
	public ClubMemberAvatarAdapter(Context activity) {
		super(activity);
		this.context = activity;
		mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	LayoutInflater mLayoutInflater;
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ClubMemberListVO.MemberItem curInfo = mList.get(position);
		
		ViewHolder mHolder = new ViewHolder();
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.group_invite_friend_gridview, parent, false);
			mHolder.mHead = (ImageView) convertView.findViewById(R.id.group_invite_friend_image);
			
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// The placeholder is set first so that a reused cell never keeps the previous member's
		// avatar, whether the new one is still loading or the item is null.
		mHolder.mHead.setImageResource(R.drawable.default_avatar_small);
		if (curInfo != null) {
			UserSmallAvatar.setUserAvatar(mHolder.mHead, curInfo.getAvatarSmall(), curInfo.getUserid());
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
		// The cast depends on getView having stored a ViewHolder as the tag of every cell it
		// handed out.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.mHead.setImageBitmap(null);
		viewHolder.mHead = null;
	}
}
