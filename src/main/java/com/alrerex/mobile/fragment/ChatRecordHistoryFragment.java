/*
 * Shows the user's recent conversations as a list and lets the user open a chat, place a call,
 * delete a conversation or change the relation with the other person from dialogs. onResume calls
 * requestChatRecord, which may start LoadData; LoadData reads conversation summaries from
 * ChatRecordDao on a background thread and then swaps them into mRecentChats on the main thread,
 * and ConversationSummaryAdapter renders that list. The fields conversion, friendVo, someoneId,
 * relationType and add_superfd are shared state: getView and the avatar dialogs write them, and
 * onClick and the network callbacks read them later. onAttach must run before initViews, because
 * initViews uses mActivity. Receivers are registered while the view is created and unregistered in
 * onDestroyView, and the friend-status listener is held only between onResume and onPause.
 */
package com.alrerex.mobile.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.activity.SomeOneHomePageActivity;
import com.alrerex.mobile.base.LxBaseFragment;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.Conversation;
import com.alrerex.mobile.entity.FriendResultVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.net.AccessNetManager;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.ChatRecordDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.FriendDao;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.FriendNetworkStatusMamager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.xmpp.VICConnectionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Description 会话记录界面
 */
public class ChatRecordHistoryFragment extends LxBaseFragment implements View.OnClickListener, FriendNetworkStatusMamager.OnFriendNetworkStatusChangedListener {
    /**
     * Set in onAttach. Inflating rows, building dialogs and starting the chat activity all go
     * through this reference, so views must not be built before the fragment is attached.
     */
    private Activity mActivity;
    private ListView listView;
    private ConversationSummaryAdapter mConversationAdapter;
    /**
     * The adapter's backing list; row positions index straight into it. LoadData replaces its
     * contents on the main thread, the long-click delete removes one object, and the refresh
     * broadcast removes an entry by conversation id.
     */
    private List<Conversation> mRecentChats = new ArrayList<Conversation>();
    private View loadingView;
    private View emptyView;
    /**
     * Assigned only inside LoadData.doInBackground. The delete confirmation in the long-click
     * dialog therefore needs at least one load to have run, and the first onResume always starts
     * one.
     */
    private ChatRecordDao chatRecordDao;
    //----更新关系呈现状态合并字段
    /* 未知关系 */
    public static final int R_NONE = -1;
    /* 普通关系 */
    public static final int R_NORMAl = 1;
    /* 好友关系 */
    public static final int R_FRIEND = 2;
    /* 亲友关系 */
    public static final int R_CLOSE_RRIEND = 3;
    /**
     * Written when the relation dialog opens and after each successful relation request; onClick
     * reads it to pick the request to send. The start value 0 matches no case in onClick or
     * refreshRelationStatePic, so the relation button does nothing until a dialog has set the
     * value.
     */
    private int relationType = 0;

    private View mNetworkErrHint;

    /**
     * Only the first LoadData shows the loading view. Later loads keep the current list visible
     * until the new data arrives.
     */
    private boolean isFirstLoading = true;// 是否是第一次进入
    /**
     * Set true in onCreateView and false in onDestroyView. refreshViews checks it so that an
     * outside caller cannot start a load while no list view exists.
     */
    private boolean isViewCreate = false;// 视图是否已创建
    /**
     * Static reference to the most recently created fragment, set in onCreate. getInstanse returns
     * null until then. It is also the click listener given to the relation button in the dialog.
     */
    private static ChatRecordHistoryFragment instance;
    /**
     * Forces a load on the first resume, whatever the global change flag says; requestChatRecord
     * clears it.
     */
    private boolean isFirstResume = true;
    /**
     * Indexed by Conversation.MsgType ordinal in getView, so the order of the string array must
     * follow the order of the enum constants.
     */
    private String[] msgTypeLabels;
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;
    public static ChatRecordHistoryFragment getInstanse() {
        return instance;

    }
    // 获取到好友的Model
    public FriendResultVO.FriendVO friendVo;
    /**
     * Together with friendVo above, overwritten by every getView call and by the click handlers.
     * After a layout pass they hold the last bound row, not the clicked one, which is why each
     * click handler reads them again from its own position before use.
     */
    public Conversation conversion;
    /**
     * Created in onCreate. The relation callbacks use it to read a friend's stored relation status
     * and to write the new one.
     */
    public FriendDao dao;
    /**
     * Userid of the person whose relation dialog (the branch without the "10" prefix) was opened
     * last. onClick sends addFriend, addCloseFriend or cancelCloseFriend for this id.
     */
    private String someoneId;
    /**
     * The relation button in the most recently opened relation dialog. refreshRelationStatePic
     * changes its image after a request succeeds.
     */
    private ImageButton add_superfd;
    private ImageButton home;

    /**
     * Removes the first conversation whose id matches. Ids of zero or less are ignored, so the
     * broadcast's default of -1 changes nothing. The break is required: removing from the list
     * inside a for-each loop and then iterating again would throw ConcurrentModificationException.
     * The adapter is not notified here; the caller does that.
     */
    private void deleteConversation(long conversationId) {
        if (conversationId > 0) {
            for (Conversation conversation : mRecentChats) {
                if (conversation.conversationId == conversationId) {
                    mRecentChats.remove(conversation);
                    break;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAO is created before any view exists, because the relation network callbacks may
        // use it any time after a dialog has been opened.
        dao = (FriendDao) DaoFactory.createInstance(getActivity(), DaoFactory.DaoType.FRIEND_DAO);
        instance = this;

    }

    /**
     * Besides inflating the layout, this registers both broadcast receivers: the connectivity
     * receiver inside initViews and the refresh receiver in initReceiver. onDestroyView
     * unregisters both, so each registration here has a matching release.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chathistory_view, container, false);
        initViews(view);
        initReceiver();
        isViewCreate = true;
        Log.d("E", "onCreateView");
        return view;
    }

    private void initReceiver() {
        // 注册广播
        mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();
        // The receiver is registered on the host activity, so it keeps receiving broadcasts until
        // onDestroyView unregisters it. Each onCreateView creates a fresh receiver instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RefreshBroadcastReceiver.REFRESH_ACTION);
        getActivity().registerReceiver(mRefreshBroadcastReceiver, intentFilter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Reloads the list only when requestChatRecord allows it, starts listening for changes in
     * friends' network status, and syncs the network hint with the current connectivity. The hint
     * is synced here because the state may have changed while the fragment was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        requestChatRecord();
        FriendNetworkStatusMamager.addNetworkStatusChangedListener(this);
        checkAndSyncNetworkState();
    }

    /**
     * Stops listening for friend status changes, so the adapter is not rebound while the fragment
     * is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        FriendNetworkStatusMamager.removeNetworkStatusChangedListener(this);
    }


    /**
     * Clearing isViewCreate first makes any later refreshViews call do nothing. Then both
     * receivers registered during onCreateView are released.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreate = false;
        unregisterNetowrkStateListener();
        getActivity().unregisterReceiver(mRefreshBroadcastReceiver);
    }

    private void initViews(View view) {
        // Runs from onCreateView, after onAttach has set mActivity. It binds the list, the loading
        // view and the empty view, attaches the adapter, installs the long-press delete flow and
        // registers the connectivity receiver.
        msgTypeLabels = mActivity.getResources().getStringArray(R.array.msgtype_labels);
        listView = (ListView) view.findViewById(R.id.chathistory_listview);
        loadingView = view.findViewById(R.id.loading_view);
        emptyView = view.findViewById(R.id.empty_view);
        // 初始化adapter
        mConversationAdapter = new ConversationSummaryAdapter();
        listView.setAdapter(mConversationAdapter);
        // Long press opens a chooser with a single item at index 0 (delete), then a confirmation
        // dialog. Returning true consumes the long press, so the item click listener does not also
        // open the chat.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Holds the pressed conversation from the long press until the confirm button runs, so
            // the object deleted is the one pressed even if rows are rebound in between.
            private Conversation currentMsgItem;

            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                currentMsgItem = mRecentChats.get(position);
                CharSequence[] items = {getResources().getString(R.string.msg_delete)};
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
                mBuilder.setTitle(getResources().getString(R.string.selecting_operation)).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setMessage(getResources().getString(R.string.confirm_delete));
                                builder.setTitle(getResources().getString(R.string.prompt));
                                builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        delete_chat();
                                    }

                                    private void delete_chat() {
                                        // Deletes in the database by conversation id first, then
                                        // removes the same object from the in-memory list, then
                                        // rebinds the list so the row disappears.
                                        chatRecordDao.deleteConversation(currentMsgItem.getConversationId());
                                        mRecentChats.remove(currentMsgItem);
                                        mConversationAdapter.notifyDataSetChanged();
                                    }
                                });

                                // Cancel only closes the confirmation dialog; the database and the
                                // list are left as they were.
                                builder.setNegativeButton(getResources().getString(R.string.umeng_common_action_cancel), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                                break;
                            default:
                                break;
                        }
                    }
                }).create().show();

                return true;
            }
        });

        // Looked up before the connectivity receiver is registered. The receiver's handler calls
        // checkAndSyncNetworkState, which needs this view.
        mNetworkErrHint = view.findViewById(R.id.network_error_hint);
        registerNetowrkStateListener();
    }

    private void checkAndSyncNetworkState() {
        // Does nothing when the hint view was not found or the fragment is detached. Otherwise it
        // shows or hides the hint based on AccessNetManager.isNetActive. onResume and the
        // connectivity receiver both call it.
        LxLog.d("NetworkState", "mNetworkErrHint:" + mNetworkErrHint);
        if (mNetworkErrHint != null && getActivity() != null) {
            AccessNetManager netmgr = new AccessNetManager(getActivity());
            boolean connected = netmgr.isNetActive();
            LxLog.d("NetworkState", "connected:" + connected);
            if (connected) {
                hideNetworkHint();
            } else {
                showNetworkHit();
            }
        }
    }

    private void registerNetowrkStateListener() {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // A failed registration is logged and not rethrown, so view creation carries on without
        // the network hint updates.
        try {
            getActivity().registerReceiver(mNetworkStateReceiver, filter);
        } catch (Exception e) {
            LxLog.d("NetworkState", "cannot register network state receiver: " + e);
        }
    }

    private void unregisterNetowrkStateListener() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException; it is
        // caught and logged here, so onDestroyView continues to the next unregister.
        try {
            getActivity().unregisterReceiver(mNetworkStateReceiver);
        } catch (Exception e) {
            LxLog.d("NetworkState", "cannot unregister network state receiver: " + e);
        }
    }

    private void hideNetworkHint() {
        mNetworkErrHint.setVisibility(View.GONE);
    }

    private void showNetworkHit() {
        mNetworkErrHint.setVisibility(View.VISIBLE);
    }

    /**
     * Public entry for outside callers. It works only while the view exists, and the load still
     * depends on the first-resume flag or the global change flag in requestChatRecord.
     */
    public void refreshViews() {
        if (isViewCreate) {
            requestChatRecord();
        }
    }

    private void requestChatRecord() {
        // Loads only on the first call or when GlobalVar.IS_CHAT_HISTORY_CHANGED is set. Both
        // flags are cleared whether or not a load started, so one change reported by other code
        // causes exactly one reload. Example: the first resume loads; a second resume with the
        // flag false loads nothing; after another component sets the flag, the next resume or
        // refreshViews loads once and clears it again.
        if (isFirstResume || GlobalVar.IS_CHAT_HISTORY_CHANGED) {
            new LoadData().execute();
        }
        isFirstResume = false;
        GlobalVar.IS_CHAT_HISTORY_CHANGED = false;
    }

    /**
     * Renders mRecentChats. Item ids are positions, so they are not stable after a reload or a
     * deletion.
     */
    private class ConversationSummaryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mRecentChats.size();
        }

        @Override
        public Object getItem(int position) {
            return mRecentChats.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the ViewHolder kept as the row's tag, so findViewById runs only when a row is first
         * inflated. Each call also overwrites the shared fields conversion and friendVo, and
         * installs the list's item click listener again.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.chathistory_item_view, null);
                viewHolder = new ViewHolder();
                viewHolder.userPic = (ImageView) convertView.findViewById(R.id.userAvatar);
                // 打电话
                viewHolder.telBtn = convertView.findViewById(R.id.callButton);
                viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
                viewHolder.messageSnippet = (TextView) convertView.findViewById(R.id.message_snippet);
                viewHolder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
                viewHolder.unreadMsgView = (TextView) convertView.findViewById(R.id.unreadCountText);
                viewHolder.userAvatarContainer = convertView.findViewById(R.id.userAvatarContainer);

                // 网络状态
                viewHolder.mNetworkStatus = (ImageView) convertView.findViewById(R.id.network_status_img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            conversion = mRecentChats.get(position);
            friendVo = conversion.getFriendModel();
            // The listener keeps the row's position and reads the conversation again at click
            // time. The call goes ahead only when the relation status is non-null and contains no
            // '0': for example "11" or "21" starts the call, while "10" or null shows a toast.
            viewHolder.telBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    conversion = mRecentChats.get(position);
                    friendVo = conversion.getFriendModel();
                    String status = friendVo.getRelationStatus();
                    LxLog.d("XMPP", "when call status is :" + status);
                    if (status != null && !status.contains("0")) {
                        conversion = mRecentChats.get(position);
                        friendVo = conversion.getFriendModel();
                        startCalling(friendVo);
                    } else {
                        Toast.makeText(mActivity, R.string.xmpp_no_call, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // 设置用户头像
            viewHolder.userPic.setImageResource(R.drawable.defaultavatar);
            // The default avatar was set just above so that a recycled row whose conversation has
            // no friend model does not keep the previous row's picture. With a friend model, a
            // non-empty avatar path is loaded through ImageLoader, and the name and avatar click
            // dialog are bound.
            if (friendVo != null) {
                String avatar = friendVo.getAvatar();
                viewHolder.userPic.setImageResource(R.drawable.defaultavatar);
                if (!TextUtils.isEmpty(avatar)) {
                    ImageLoader.getInstance(getActivity()).DisplayImage(IOUtils.getRalativeUrl(avatar), getActivity(), viewHolder.userPic, IOUtils.ImageCacheType.USER_HEAD_ICON);
                } else {
                    viewHolder.userPic.setImageResource(R.drawable.defaultavatar);
                }
                LxLog.d("XMPP", "--------> history name : " + friendVo.getNickname());
                viewHolder.userName.setText(friendVo.getNickname());

                // The dialog type is decided at click time, from the friend model read again for
                // this position.
                viewHolder.userAvatarContainer.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final AlertDialog dialog;
                        conversion = mRecentChats.get(position);
                        friendVo = conversion.getFriendModel();
                        // A relation status starting with "10" opens a profile dialog with
                        // home-page and message actions only. Every other status, null included,
                        // opens the dialog with the relation button and call actions.
                        if (friendVo.getRelationStatus() != null && friendVo.getRelationStatus().startsWith("10")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            dialog = builder.create();
                            mActivity.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
                            View view = View.inflate(mActivity, R.layout.people_infor_, null);
                            // 头像
                            ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
                            fd_header.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                            if (!TextUtils.isEmpty(friendVo.avatar)) {
                                String iconPath = IOUtils.getRalativeUrl(friendVo.avatar);
                                ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), fd_header, IOUtils.ImageCacheType.USER_HEAD_ICON);
                            }
                            TextView contactName = (TextView) view.findViewById(R.id.contactName);
                            // This dialog clears the contact name when it is empty, so the view
                            // never shows layout placeholder text.
                            if (!TextUtils.isEmpty(friendVo.getContactName())) {
                                contactName.setText(friendVo.getContactName());
                            } else {
                                contactName.setText("");
                            }
                            TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
                            fd_name.setText(friendVo.getNickname());
                            LinearLayout num1_layou = (LinearLayout) view.findViewById(R.id.num1_layou);
                            home = (ImageButton) view.findViewById(R.id.home);
                            // The row and the icon do the same thing: open the person's home page
                            // with the userid as "someoneId" and close the dialog. The dialog
                            // variable is final so these inner listeners can dismiss it.
                            num1_layou.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
                                    intent.putExtra("someoneId", friendVo.getUserid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            home.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
                                    intent.putExtra("someoneId", friendVo.getUserid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            LinearLayout num2_layou = (LinearLayout) view.findViewById(R.id.num2_layou);
                            ImageButton send_message = (ImageButton) view.findViewById(R.id.send_message);
                            // The message entries open the chat for this row's position only when
                            // the friend has a non-empty userid; otherwise a toast is shown and
                            // the dialog stays open.
                            num2_layou.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(friendVo.getUserid())) {
                                        toast("Friend userid is Null ");
                                    } else {
                                        enterChatView(position);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            send_message.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(friendVo.getUserid())) {
                                        toast("Friend userid is Null ");
                                    } else {
                                        enterChatView(position);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Zero spacing lets the inflated layout fill the dialog with no extra
                            // padding.
                            dialog.setView(view, 0, 0, 0, 0);
                            dialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                            dialog = builder.create();
                            View view = View.inflate(mActivity, R.layout.ppwindow, null);
                            conversion = mRecentChats.get(position);
                            friendVo = conversion.getFriendModel();
                            // Stored in fields because onClick runs later on the fragment (through
                            // instance) and needs the target userid and the button whose image
                            // will change.
                            someoneId = friendVo.getUserid();
                            add_superfd = (ImageButton) view.findViewById(R.id.add_superfd);
                            add_superfd.setOnClickListener(instance);
                            if (friendVo != null) {
                                // Maps the relation status to a button image and relationType. For
                                // example, "01" gives R_NORMAl with add_friend; "11" or "12" gives
                                // R_FRIEND with add_close_friend; "21" gives R_CLOSE_RRIEND with
                                // cancel_close_friend; any other non-empty status, such as "3",
                                // gives R_NONE. A null or empty status also gives R_NONE.
                                if (!TextUtils.isEmpty(friendVo.getRelationStatus())) {
                                    if (friendVo.getRelationStatus().startsWith("0")) {
                                        add_superfd.setBackgroundResource(R.drawable.add_friend);
                                        relationType = R_NORMAl;
                                    } else {
                                        if (friendVo.getRelationStatus().startsWith("11")) {
                                            add_superfd.setBackgroundResource(R.drawable.add_close_friend);
                                            relationType = R_FRIEND;
                                        } else if (friendVo.getRelationStatus().startsWith("12")) {
                                            add_superfd.setBackgroundResource(R.drawable.add_close_friend);
                                            relationType = R_FRIEND;
                                        } else if (friendVo.getRelationStatus().startsWith("2")) {
                                            add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
                                            relationType = R_CLOSE_RRIEND;
                                        } else {
                                            add_superfd.setBackgroundResource(R.drawable.add_friend);
                                            relationType = R_NONE;
                                        }
                                    }
                                } else {
                                    add_superfd.setBackgroundResource(R.drawable.add_friend);
                                    relationType = R_NONE;
                                }
                            }
                            // 头像
                            ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
                            fd_header.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                }
                            });
                            if (!TextUtils.isEmpty(friendVo.avatar)) {
                                String iconPath = IOUtils.getRalativeUrl(friendVo.avatar);
                                ImageLoader.getInstance(getActivity()).DisplayImage(iconPath, getActivity(), fd_header, IOUtils.ImageCacheType.USER_HEAD_ICON);
                            }
                            TextView contactName = (TextView) view.findViewById(R.id.contactName);
                            if (!TextUtils.isEmpty(friendVo.getContactName())) {
                                contactName.setText(friendVo.getContactName());
                            }
                            TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
                            fd_name.setText(friendVo.getNickname());
                            LinearLayout num1_layou = (LinearLayout) view.findViewById(R.id.num1_layou);
                            ImageButton home = (ImageButton) view.findViewById(R.id.home);
                            home.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
                                    intent.putExtra("someoneId", friendVo.getUserid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                            num1_layou.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), SomeOneHomePageActivity.class);
                                    intent.putExtra("someoneId", friendVo.getUserid());
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            LinearLayout num2_layou = (LinearLayout) view.findViewById(R.id.num2_layou);
                            ImageButton send_messag = (ImageButton) view.findViewById(R.id.send_message);
                            send_messag.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(friendVo.getUserid())) {
                                        toast("Friend userid is Null ");
                                    } else {
                                        enterChatView(position);
                                        dialog.dismiss();
                                    }

                                }
                            });
                            num2_layou.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(friendVo.getUserid())) {
                                        toast("Friend userid is Null ");
                                    } else {
                                        enterChatView(position);
                                        dialog.dismiss();
                                    }
                                }
                            });
                            LinearLayout num3_layou = (LinearLayout) view.findViewById(R.id.num3_layou);
                            ImageButton calling = (ImageButton) view.findViewById(R.id.calling);
                            // Both call entries pass this dialog's friend to startCalling and
                            // close the dialog. Unlike the row's call button, they do not check
                            // the relation status first.
                            calling.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 语音电话
                                    startCalling(friendVo);
                                    dialog.dismiss();
                                }
                            });
                            num3_layou.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startCalling(friendVo);
                                    dialog.dismiss();
                                }
                            });
                            dialog.setView(view, 0, 0, 0, 0);
                            dialog.show();
                        }
                    }
                });
            }

            // Set again on every bind, but the handler only uses the tapped index, so the listener
            // that ends up installed behaves the same each time.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    enterChatView(index);
                }
            });
            // 设置消息类型
            final Conversation.MsgType type = conversion.getCurrentMsgType();
            // Text messages show their snippet. Any other type shows the label found at its
            // ordinal; for example, the third MsgType constant uses msgTypeLabels[2].
            String msgTypeLabel = msgTypeLabels[type.ordinal()];
            if (Conversation.MsgType.TEXT == type) {
                viewHolder.messageSnippet.setText(conversion.getSnippet());
            } else {
                viewHolder.messageSnippet.setText(msgTypeLabel);
            }

            // 设置时间
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            // The stored date is parsed as milliseconds since the epoch and shown as hours and
            // minutes in the device time zone, with no day part. A non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            String date = sdf.format(new Date(Long.parseLong(conversion.getDate())));
            viewHolder.msgTime.setText(date);

            // 设置未读白点
            int num = conversion.getMsgCount();
            // A positive count shows the badge with the number in decimal: 5 shows "5", 150 shows
            // "150". Zero or a negative count makes the badge INVISIBLE, so its space in the row
            // layout is kept.
            if (num > 0) {
                viewHolder.unreadMsgView.setVisibility(View.VISIBLE);
                if (num == 0) {
                    viewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.unreadMsgView.setVisibility(View.VISIBLE);
                    if (num > 0 && num < 100) {
                        viewHolder.unreadMsgView.setText(num + "");
                    } else {
                        viewHolder.unreadMsgView.setText(String.valueOf(num));
                    }
                }
            } else {
                viewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
            }

            // From here on, a row without a friend model hides the call button, and a friend model
            // needs a non-null userid.
            String ralation = friendVo != null ? friendVo.getRelationStatus() : null;

            // A relation status containing '0', such as "10" or "20", hides the call button.
            // Otherwise the button shows for any friend whose userid is not "10000", and the
            // network icon is chosen from the status string: "2" gives the good-signal image,
            // anything else the bad one.
            if (!TextUtils.isEmpty(ralation) && ralation.contains("0")) {
                viewHolder.telBtn.setVisibility(View.INVISIBLE);
            } else {
                // 用户 10000 不显示电话按钮
                if (friendVo != null && !friendVo.userid.equals("10000")) {
                    viewHolder.telBtn.setVisibility(View.VISIBLE);
                    // The status is read again on every bind. onFriendNetworkStatusChanged rebinds
                    // all rows, so the icons follow status changes while the fragment is resumed.
                    String status = FriendNetworkStatusMamager.getUserNetworkStatus(ChatRecordHistoryFragment.this.getActivity(), friendVo.userid);
                    if ("2".equals(status)) {
                        viewHolder.mNetworkStatus.setImageResource(R.drawable.lx_btn_signalgood);
                    } else {
                        viewHolder.mNetworkStatus.setImageResource(R.drawable.lx_btn_signalbad);
                    }
                } else {
                    viewHolder.telBtn.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }// end-getView

        /**
         * 开始呼叫
         *
         * @param firendInfo
         */
        private void startCalling(final FriendResultVO.FriendVO firendInfo) {
            // A null friend starts nothing. Otherwise the outgoing-call screen gets the nickname,
            // userid and mobile phone under the extras "name", "uid" and "tel".
            if (firendInfo != null) {
                Intent intent = new Intent(getActivity(), OutCommingActivity.class);
                intent.putExtra("name", firendInfo.getNickname());
                intent.putExtra("uid", firendInfo.getUserid());
                intent.putExtra("tel", firendInfo.getMobilephone());
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Holds the row's views after the first lookup; it is stored as the row's tag and reused
     * whenever the row is recycled.
     */
    private class ViewHolder {
        /*---会话摘要用户头像------*/
        ImageView userPic;
        TextView userName;
        TextView messageSnippet;
        TextView msgTime;
        TextView unreadMsgView;
        View userAvatarContainer;
        // 电话
        View telBtn;

        ImageView mNetworkStatus;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * Results go into a separate temporary list so that mRecentChats, which the adapter reads, is
     * only changed on the main thread.
     */
    class LoadData extends AsyncTask<Void, Void, Void> {

        private List<Conversation> mTempRecentChats = new ArrayList<Conversation>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // On the first load the list and the empty view are hidden behind the loading view.
            // Later loads keep the list visible while they run.
            if (isFirstLoading) {
                loadingView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            } else {
                loadingView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
            }
            isFirstLoading = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Also assigns the shared chatRecordDao field, which the delete confirmation uses. A
            // null or empty summary leaves the temporary list empty, and onPostExecute then shows
            // the empty view.
            mTempRecentChats.clear();
            long lastestConversationId = -1;
            chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(getActivity(), DaoFactory.DaoType.CHAT_RECORD_DAO);
            List<Conversation> tempConversations = chatRecordDao.getConversationsSummary(lastestConversationId);
            if (tempConversations != null && tempConversations.size() > 0) {
                mTempRecentChats.addAll(0, tempConversations);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            loadingView.setVisibility(View.INVISIBLE);
            // An empty result clears mRecentChats and swaps the list for the empty view.
            if (mTempRecentChats.size() > 0) {
                // Clearing before addAll replaces the shown conversations instead of appending to
                // them, so repeated loads do not duplicate rows.
                mRecentChats.clear();
                mRecentChats.addAll(0, mTempRecentChats);
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.INVISIBLE);
                mConversationAdapter.notifyDataSetChanged();
            } else {
                // 对话记录为空
                mRecentChats.clear();
                mConversationAdapter.notifyDataSetChanged();
                listView.setVisibility(View.INVISIBLE);
                emptyView.setVisibility(View.VISIBLE);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 进入聊天界面
     *
     * @param pos
     */
    private void enterChatView(int pos) {
        // 更新未读消息状态
        Conversation con = mRecentChats.get(pos);
        // Marks the conversation as read only in memory; nothing is written to a DAO here. The
        // chat screen gets the recipient uid under "fragment2userid", plus the nickname when a
        // friend model exists. pos must be a valid index into mRecentChats.
        con.readStatus = true;

        // 页面跳转，跳转到聊天界面
        Intent intent = new Intent(mActivity, NewSingleChatActivity.class);
        intent.putExtra("fragment2userid", con.getRecipentUid());
        FriendResultVO.FriendVO firendinfo = con.getFriendModel();
        if (firendinfo != null) {
            intent.putExtra("friendusername", firendinfo.getNickname());
        }
        mActivity.startActivity(intent);
    }

    private VICConnectionListener mVicConnectionListener = new VICConnectionListener() {

        private Runnable mCheckAndSyncNetworkStateRunnable = new Runnable() {
            @Override
            public void run() {
                checkAndSyncNetworkState();
            };
        };

        private Handler mHandler = new Handler();

        @Override
        public void reconnectionSuccessful() {
            LxLog.d("NetworkState", "request check network: reconnectionSuccessful");
            requestCheckAndSyncNetworkState();
        }

        @Override
        public void connectionClosedOnError() {
            LxLog.d("NetworkState", "request check network: connectionClosedOnError");
            requestCheckAndSyncNetworkState();
        }

        private void requestCheckAndSyncNetworkState() {
            mHandler.post(mCheckAndSyncNetworkStateRunnable);
        }
    };

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
        private final String TAG = "NetworkState";

        // Logs whether a network is active when the intent has extras, then always syncs the hint
        // through checkAndSyncNetworkState, whatever was logged.
        public void onReceive(Context context, Intent intent) {
            LxLog.d(TAG, "Network connectivity change");
            if (intent.getExtras() != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                if (ni != null && ni.isConnectedOrConnecting()) {
                    LxLog.i(TAG, "Network " + ni.getTypeName() + " connected");
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    LxLog.d(TAG, "There's no network connectivity");
                }
            }
            checkAndSyncNetworkState();
        }
    };

    /**
     * Only the relation button is handled. relationType picks the request: R_NORMAl sends
     * addFriend, R_FRIEND sends addCloseFriend and R_CLOSE_RRIEND sends cancelCloseFriend, each
     * for someoneId and only when the network is available; otherwise a toast is shown. R_NONE and
     * 0 do nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.add_superfd:
                switch (relationType) {
                    case R_NORMAl:
                        if (AppInfoUtil.isNetworkAvailable(getActivity())) {
                            addFriend(someoneId);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R_FRIEND:
                        if (AppInfoUtil.isNetworkAvailable(getActivity())) {
                            addCloseFriend(someoneId);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R_CLOSE_RRIEND:
                        if (AppInfoUtil.isNetworkAvailable(getActivity())) {
                            cancelCloseFriend(someoneId);
                        } else {
                            Toast.makeText(mActivity, getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 按关系类型刷新关系按钮图片，并重新加载会话记录
     *
     * @param type 关系类型
     */
    private void refreshRelationStatePic(int type) {
        // Gives the last dialog's relation button the image for the new type and reloads the
        // conversations, so rows show the updated friend models. Types not listed, such as 0,
        // change nothing and do not reload.
        switch (type) {
            case R_NONE:
            case R_NORMAl:
                add_superfd.setBackgroundResource(R.drawable.add_friend);
                new LoadData().execute();
                break;
            case R_FRIEND:
                add_superfd.setBackgroundResource(R.drawable.add_close_friend);
                new LoadData().execute();
                break;
            case R_CLOSE_RRIEND:
                add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
                new LoadData().execute();
                break;
        }
    }

    /**
     * 取消亲友
     *
     * @param friendId 好友id
     */
    private void cancelCloseFriend(final String friendId) {
        // Sends updateFriendCommon for this friend. A response status of 2000 counts as success:
        // relationType falls back to R_FRIEND, the stored status is rewritten, and the button and
        // list are refreshed. Any other status, or a transport failure, only shows the failure
        // toast.
        final RequestParams params = new RequestParams(mActivity);
        params.put("v", "1.0");
        params.put("userid", UserInfoUtil.getUserId(mActivity));
        params.put("frdid", friendId);

        WhisperDataPrivoder.executeNetworkApi("updateFriendCommon", params, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                if (result.status == 2000) {
                    // 取消亲友
                    relationType = R_FRIEND;

                    // Keeps the second status character and sets the first to "1"; for example,
                    // "21" becomes "11". The status is read from the database for this friend; a
                    // one-character status becomes "1".
                    String relation = dao.getFriendInfo(friendId).getRelationStatus();
                    dao.updateFriendRelation(friendId, "1" + relation.substring(1, Math.min(2, relation.length())));

                    // 刷新界面、
                    refreshRelationStatePic(relationType);
                    Toast.makeText(mActivity, getString(R.string.cancelCloseFriendSuccess),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.cancelCloseFriendFailed),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                Toast.makeText(mActivity, getString(R.string.cancelCloseFriendFailed),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加亲友
     *
     * @param friendId 好友id
     */
    private void addCloseFriend(final String friendId) {
        // Sends updateFriendClose. On status 2000 the type becomes R_CLOSE_RRIEND and the stored
        // status is rewritten. The friendVo field is then reloaded for someoneId, which is the
        // same id when the call comes from onClick.
        final RequestParams params = new RequestParams(mActivity);
        params.put("v", "1.0");
        params.put("userid", UserInfoUtil.getUserId(mActivity));
        params.put("frdid", friendId);

        WhisperDataPrivoder.executeNetworkApi("updateFriendClose", params, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                if (result.status == 2000) {
                    // 设为亲友
                    relationType = R_CLOSE_RRIEND;
                    // An empty status, or the literal text "null", becomes "20". Otherwise the
                    // second character is kept under a leading "2"; for example, "11" becomes
                    // "21". The status is read from the database for this friend.
                    String relation = dao.getFriendInfo(friendId).getRelationStatus();
                    if (!TextUtils.isEmpty(relation)
                            && !relation.equals("null")) {
                        dao.updateFriendRelation(friendId, "2" + relation.substring(1, Math.min(2, relation.length())));

                        friendVo = dao.getFriendInfo(someoneId);
                    } else {
                        dao.updateFriendRelation(friendId, "20");
                    }

                    // 刷新界面
                    refreshRelationStatePic(relationType);
                    Toast.makeText(mActivity, getString(R.string.addCloseFriendSuccess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.addCloseFriendFailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                Toast.makeText(mActivity, getString(R.string.addCloseFriendFailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 加好友
     *
     * @param friendId 好友id
     */
    private void addFriend(final String friendId) {
        // Sends addFriend with the extra parameter sourcefrom "1". The result is cast to FriendVO
        // before the status is checked. On 2000, the button switches to the add-close-friend
        // image, the list reloads, and the returned friend is saved through the DAO.
        final RequestParams params = new RequestParams(mActivity);
        params.put("v", "1.0");
        params.put("userid", UserInfoUtil.getUserId(mActivity));
        params.put("frdid", friendId);
        params.put("sourcefrom", "1");

        WhisperDataPrivoder.executeNetworkApi("addFriend", params, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                FriendResultVO.FriendVO friendVo = (FriendResultVO.FriendVO) result;
                if (result.status == 2000) {
                    // 设为好友
                    relationType = R_FRIEND;

                    // 刷新界面
                    refreshRelationStatePic(relationType);
                    // 补充朋友信息
                    dao.addFriend(friendVo);

                    dao.getFriendInfo(someoneId);
                    Log.d("==", result.toString());
                    Toast.makeText(mActivity, getString(R.string.addFriendSuccess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, getString(R.string.addFriendFailed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                Toast.makeText(mActivity, getString(R.string.addFriendFailed), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 刷新会话列表
     *
     * @description 广播接收器，按 conversationId 移除会话
     */
    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Senders must use this exact action with a long "conversationId" extra. The receiver
         * removes that conversation from the list only; the database is not touched here.
         */
        public static final String REFRESH_ACTION = "action.refreshFriend";

        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is notified even when there are no extras, so a bare broadcast with this
            // action just rebinds the current rows.
            if (intent.getAction().equals(REFRESH_ACTION)) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    long conversationId = extras.getLong("conversationId", -1);
                    deleteConversation(conversationId);
                }
                mConversationAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebinds every row so the network icons pick up the new statuses from
     * FriendNetworkStatusMamager. It runs only while registered, between onResume and onPause.
     */
    @Override
    public void onFriendNetworkStatusChanged() {
        mConversationAdapter.notifyDataSetChanged();
    }
}
