/*
 * Shows the user's recent chats as a pick list for sharing, inside a ChoiceFriendShareActivity
 * host. onCreateView caches the host and the ListView. onActivityCreated then wires the adapter,
 * loads the recent-chat list from ChatRecordDao and fills the adapter with it, so rows and
 * chatList stay in the same order. A row tap hands the matching FriendVO back to the host to open
 * ShareFriendPromptActivity. The "create new chat" row asks the host to open FriendListActivity
 * instead.
 */
package com.alrerex.mobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.fragment.LxBaseFragment;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ShareChatListFragment extends LxBaseFragment implements AdapterView.OnItemClickListener {

    ListView listView;
    ArrayList<FriendResultVO.FriendVO> chatList;
    ChoiceFriendShareActivity mActivity;
    RelativeLayout creatnew_chat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException if the fragment is attached to any other activity;
        // mActivity must be set here because the click handlers and adapter use it later.
        mActivity = (ChoiceFriendShareActivity) getActivity();
        View view = inflater.inflate(R.layout.local_share_list, null);
        listView = (ListView) view.findViewById(R.id.listView);
        setupviews(view);
        return view;
    }

    private void setupviews(View view) {
        // The "create new chat" row bypasses the recent list and lets the host show the full
        // friend list.
        creatnew_chat = (RelativeLayout) view.findViewById(R.id.choice_friend_share_creatnew_chat);
        creatnew_chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.enterChatFriendListView(FriendListActivity.class);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mActivity is already set by onCreateView, which runs before onActivityCreated, so the
        // adapter gets a valid context.
        MyAdapter adapter = new MyAdapter(mActivity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // getData must run before addAll, otherwise chatList is still null at this point.
        getData();
        adapter.addAll(chatList);
    }

    public void getData() {
        ChatRecordDao chatRecordDao = DaoFactory.getChatRecordDao();
        // Replaces chatList outright; onItemClick indexes this same list, so it must keep the
        // order the adapter was filled with.
        chatList = chatRecordDao.getRecentChatList();
    }

    private class ViewHolder {
        ImageView ivMessageFlag;
        ImageView ivIsMute;
        ImageView userPic;
        TextView userName;
        TextView messageSnippet;
        TextView unreadMsgView;
        View telBtn;
        View userAvatarContainer;
        TextView msgTime;
        ImageView mNetworkStatus;
        ImageView cloFrdIv;
    }

    private class MyAdapter extends BaseListAdapter<FriendResultVO.FriendVO> {

        public MyAdapter(final Context context) {
            super(context);
        }

        /**
         * The first bind of a row inflates it and caches its child views in a ViewHolder stored as
         * the tag; recycled rows reuse that holder and skip the findViewById lookups.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.chathistory_item_view, null);
                mHolder = new ViewHolder();
                mHolder.ivMessageFlag = (ImageView) convertView.findViewById(R.id.ivMessageFlag);
                mHolder.ivIsMute = (ImageView) convertView.findViewById(R.id.ivIsMute);
                mHolder.userPic = (ImageView) convertView.findViewById(R.id.userAvatar);
                mHolder.telBtn = convertView.findViewById(R.id.callButton);
                mHolder.userName = (TextView) convertView.findViewById(R.id.userName);
                mHolder.messageSnippet = (TextView) convertView.findViewById(R.id.message_snippet);
                mHolder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
                mHolder.unreadMsgView = (TextView) convertView.findViewById(R.id.unreadCountText);
                mHolder.userAvatarContainer = convertView.findViewById(R.id.userAvatarContainer);
                mHolder.mNetworkStatus = (ImageView) convertView.findViewById(R.id.network_status_img);
                mHolder.cloFrdIv = (ImageView) convertView.findViewById(R.id.clo_frd_iv);


                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }

            // These views are hidden on every bind, fresh or recycled, so each row shows only the
            // nickname and avatar.
            mHolder.mNetworkStatus.setVisibility(View.GONE);
            mHolder.unreadMsgView.setVisibility(View.GONE);
            mHolder.messageSnippet.setVisibility(View.GONE);

            FriendResultVO.FriendVO friendVO = getItem(position);
            mHolder.userName.setText(friendVO.getNickname());
            setUserAvatarIv(mHolder.userPic, friendVO);
            return convertView;
        }

        private void setUserAvatarIv(ImageView imgAvatar, FriendResultVO.FriendVO mFriendVO) {
            AlrerexUtil.getDisplayOptionsForSmallIcon();
            // ImageLoader loads the small-avatar address asynchronously into the recycled
            // ImageView with the small-icon display options.
            String smallAvatar = IOUtils.getSmallAvatar(mFriendVO);
            ImageLoader.getInstance().displayImage(smallAvatar, imgAvatar, AlrerexUtil.getDisplayOptionsForSmallIcon());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards taps that arrive before getData has filled the list.
        if (chatList != null) {
            // ListView positions count header views, so they are subtracted to get the list index;
            // with one header, position 1 maps to chatList index 0.
            FriendResultVO.FriendVO friendmodel = chatList.get(position - listView.getHeaderViewsCount());
            if (friendmodel != null) {
                mActivity.enterFriendChatPromptView(friendmodel, ShareFriendPromptActivity.class);
            }
        }
    }

}
