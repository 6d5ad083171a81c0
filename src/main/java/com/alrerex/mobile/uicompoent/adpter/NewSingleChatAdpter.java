/*
 * Binds a one-to-one chat's message list to list rows. Each Conversation.MsgItem becomes one of
 * three rows: a time-line marker, an outgoing bubble when its sender id equals the signed-in user
 * id, or an incoming bubble otherwise. getView inflates the matching layout once and caches its
 * view lookups in a holder kept as the row tag. It then sets which sub-views are visible for the
 * message type and burn state, and only after that fills in text, images, audio and click
 * handlers. Rows share the friend record, a double-tap time buffer and the last tapped voice clip,
 * which the proximity callbacks use to change the audio mode and restart playback.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.CheckShareLoactionActivity;
import com.alrerex.mobile.activity.ImagePreviewActivity;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.activity.PreviewChatContent;
import com.alrerex.mobile.activity.ReadBurnTextActivity;
import com.alrerex.mobile.activity.ReadBurnVoiceActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory.DaoType;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.android.VICMessageUtil;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.Expressions;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.IOUtils.ImageCacheType;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.ProximitySensorManager.Listener;
import com.alrerex.mobile.util.RoundedDrawable;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一聊天界面在Listview中的item具体layout布局以及对item的具体操作
 */
@SuppressLint("InflateParams")
public class NewSingleChatAdpter extends BaseAdapter implements Listener {

    /**
     * Host activity. It is used for inflating, reading resources, starting screens and screens
     * that return results, and it is cast to NewSingleChatActivity when a failed message is
     * resent.
     */
    private Activity context = null;

    private CommunityMessageResultVO.MessageVO msgItem;

    /**
     * The list passed in by the caller, held as-is rather than copied. Changes the caller makes to
     * it show up after notifyDataSetChanged.
     */
    private List<Conversation.MsgItem> arrayList = new ArrayList<Conversation.MsgItem>();

    /**
     * Signed-in user's id, read once in the constructor. getItemViewType compares each message's
     * sender against it to choose outgoing or incoming.
     */
    private String myId = "";

    /**
     * Created with this adapter as its listener, so onNear and onFar below receive its events.
     * Both voice-click handlers pass it to the UI helper before playback starts.
     */
    public ProximitySensorManager mProximitySensorManager;
    private AudioManager mAudioManager;

    private String avatar = "";

    private String someoneId;

    private LayoutInflater mInflater;

    /**
     * Messages keyed by message id. addToUploadMap keeps the first item stored under an id, and
     * removeFromUploadMap drops it.
     */
    private HashMap<String, Conversation.MsgItem> uploadMap = new HashMap<String, Conversation.MsgItem>();

    /**
     * Describes the voice clip tapped most recently. Each voice click replaces it, and onNear
     * reads it to restart that clip.
     */
    RecordInfo mRecordInfo;

    /**
     * Holders from the latest getView call. setOutViews and setTimeLineViews write through these
     * fields rather than through their parameters, so they depend on getView assigning the fields
     * before calling them.
     */
    ViewHolderIn holderIn = null;
    ViewHolderOut holderOut = null;
    ViewHolderTimeLine holderTimeLine = null;

    /**
     * Friend lookup used once in the constructor. Later reloads in the set*Views methods go
     * through DaoFactory.getFriendDao() instead.
     */
    public FriendDao dao = (FriendDao) DaoFactory.createInstance(this.context, DaoFactory.DaoType.FRIEND_DAO);

    /**
     * Saves the caller's list and activity, reads audio and inflater services, and loads the
     * friend record for freindId. If that record exists, its best available avatar replaces the
     * avatar argument. The proximity manager is created first, with this adapter as listener.
     */
    public NewSingleChatAdpter(Activity context, List<Conversation.MsgItem> arrayList, String avatar, String freindId) {
        mProximitySensorManager = new ProximitySensorManager(context, this);
        this.context = context;
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        this.arrayList = arrayList;
        this.avatar = avatar;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myId = UserInfoUtil.getUserId(context);
        this.mFriendId = freindId;
        // May be null when the friend is not stored. The set*Views methods retry the lookup on
        // each bind until it succeeds.
        friendVO = dao.getFriendInfo(mFriendId);
        clubExpressionUtil = new ClubExpressionUtil(context);

        // Picks the first avatar that is neither empty nor the literal text "null", trying small,
        // then middle, then big, and records the matching cache type. For example, an empty small
        // and a non-empty middle yields the middle URL with USER_HEAD_ICON. If all three fail, the
        // constructor argument stays.
        if (friendVO != null) {
            String avatarSamll = friendVO.getAvatarSmall();
            if (!TextUtils.isEmpty(avatarSamll) && !"null".equals(avatarSamll)) {
                this.avatar = avatarSamll;
                imageType = ImageCacheType.USER_HEAD_SMALL_ICON;
            }
            else if (!TextUtils.isEmpty(friendVO.getAvatarMiddle()) && !"null".equals(friendVO.getAvatarMiddle())) {
                this.avatar = friendVO.getAvatarMiddle();
                imageType = ImageCacheType.USER_HEAD_ICON;
            } else if (!TextUtils.isEmpty(friendVO.getAvatar()) && !"null".equals(friendVO.getAvatar())) {
                this.avatar = friendVO.getAvatar();
                imageType = ImageCacheType.USER_HEAD_BIG_ICON;
            }
        }
        // Colour used for status and time text when the friend is not marked private. It replaces
        // the BLACK default of the field.
        statusColor = context.getResources().getColor(R.color.single_chat_status_color);
    }

    @Override
    public int getCount() {

        // One row per list entry, time-line markers included.
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an id names a different message once entries are inserted
        // above it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Time-line entries are checked first, so their user id is never read. Every other entry
        // needs a non-null user id, because equals is called on it.
        if (MsgType.TIME_LINE == arrayList.get(position).getType()) {
            return 3;
        }
        if (arrayList.get(position).getUserId().equals(myId)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns 4 so the values 1, 2 and 3 from getItemViewType stay below the count, as ListView
     * requires of view types. Value 0 is never produced.
     */
    @Override
    public int getViewTypeCount() {
        // 聊天一共有多少种类型
        return 4;
    }

    /**
     * Music-stream volume saved by onNear and restored by onFar. It is 0 if onFar arrives before
     * any onNear.
     */
    int currentVolume;

    /**
     * Cached friend record. It decides private-friend colours, sets incoming avatars and is sent
     * with read receipts. modifyPrivateFriendStatus changes it in place.
     */
    private FriendResultVO.FriendVO friendVO;

    private String mFriendId;

    private int statusColor = Color.BLACK;

    /**
     * Cache type matching the avatar picked in the constructor, small icon by default.
     */
    private IOUtils.ImageCacheType imageType = IOUtils.ImageCacheType.USER_HEAD_SMALL_ICON;

    /**
     * Turns expression codes in text messages into styled text. Created once per adapter.
     */
    ClubExpressionUtil clubExpressionUtil = null;

    /**
     * Because the list separates view types, a recycled convertView always comes from a row of the
     * same type. Its tag therefore holds the holder kind that matches inOrOut.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // New holders are made on every call, but on the recycled path the tag's holder replaces
        // the one that matters. The fields end up pointing at the holder in use.
        holderIn = new ViewHolderIn();
        holderOut = new ViewHolderOut();
        holderTimeLine = new ViewHolderTimeLine();
        final int inOrOut = getItemViewType(position);
        final MsgType type = arrayList.get(position).getType();

        // First use of a row: inflate by type, look up child views once, and keep the holder in
        // the row's plain tag for later reuse.
        if (convertView == null) {
            if (inOrOut == 1) {
                convertView = mInflater.inflate(R.layout.newsinglechatactivity_chat_out, null);
                findOutViews(convertView, holderOut);
                convertView.setTag(holderOut);
            } else if (inOrOut == 2) {
                convertView = mInflater.inflate(R.layout.newsinglechatactivity_chat_in, null);
                findInViews(convertView, holderIn);
                // The incoming avatar is set only when the row is inflated. Every incoming row
                // shows the same friend, so a recycled row keeps a correct avatar.
                UserSmallAvatar.setUserSmallAvatar(holderIn.new_chat_in_iv_icon, friendVO);
                convertView.setTag(holderIn);
            } else {
                convertView = mInflater.inflate(R.layout.newsinglechatactivity_chat_timeline, null);
                holderTimeLine.new_chat_timeline_tv_time = (TextView) convertView.findViewById(R.id.new_chat_timeline_tv_time);
                convertView.setTag(holderTimeLine);
            }
        } else {
            // Recycled row: takes the cached holder back from the tag. The instanceof chain picks
            // whichever holder kind was stored.
            Object viewHolder = convertView.getTag();
            if (viewHolder instanceof ViewHolderOut) {
                holderOut = (ViewHolderOut) viewHolder;
            } else if (viewHolder instanceof ViewHolderIn) {
                holderIn = (ViewHolderIn) viewHolder;
            } else if (viewHolder instanceof ViewHolderTimeLine) {
                holderTimeLine = (ViewHolderTimeLine) viewHolder;
            }
        }

        // For both bubble kinds, visibility is set before content. The content methods fill views
        // that the visibility pass has just shown for this message type.
        if (inOrOut == 1) {
            setOutViews(holderOut);
            setOutViewVisibility(holderOut, type, arrayList.get(position));
            setOutMessage(holderOut, type, arrayList.get(position), position);
        } else if (inOrOut == 2) {
            setInViews(holderIn);
            setInViewVisibility(holderIn, type, arrayList.get(position));
            setInMessage(holderIn, type, arrayList.get(position), position);
        } else {
            setTimeLineViews(holderTimeLine);
            // The time-line entry's date string is parsed as epoch milliseconds, so a non-numeric
            // date throws here.
            holderTimeLine.new_chat_timeline_tv_time.setText(LxDateUtils.getFormatTime(Long.valueOf(Long.parseLong(arrayList.get(position).getDate())), 20));
        }
        // Stores the message's package id under a keyed tag. A keyed tag is kept apart from the
        // plain tag, so the holder cached earlier is not overwritten.
        convertView.setTag(KEY_ID_TAG, arrayList.get(position).getPackageId());

        return convertView;
    }

    /**
     * Private friend: status and time text turn white, otherwise statusColor. It writes through
     * the holderOut field, which getView has just set to the same holder it passes here.
     */
    private void setOutViews(ViewHolderOut holder) {
        if (friendVO == null) {
            friendVO = DaoFactory.getFriendDao().getFriendInfo(mFriendId);
        }
        if (friendVO != null && PrivateSettingUtils.isFrdPrivate(friendVO)) {
            holderOut.message_state.setTextColor(Color.WHITE);
            holderOut.mTimeStamp.setTextColor(Color.WHITE);
        } else {
            holderOut.message_state.setTextColor(statusColor);
            holderOut.mTimeStamp.setTextColor(statusColor);
        }
    }

    /**
     * Same colour rule as setOutViews, applied to the time-line label through the holderTimeLine
     * field.
     */
    private void setTimeLineViews(ViewHolderTimeLine holder) {
        if (friendVO == null) {
            friendVO = DaoFactory.getFriendDao().getFriendInfo(mFriendId);
        }
        if (friendVO != null && PrivateSettingUtils.isFrdPrivate(friendVO)) {
            holderTimeLine.new_chat_timeline_tv_time.setTextColor(Color.WHITE);
        } else {
            holderTimeLine.new_chat_timeline_tv_time.setTextColor(statusColor);
        }
    }

    /**
     * Turns the voice-length and time text white for a private friend. Unlike the outgoing
     * version, it has no branch that sets statusColor.
     */
    private void setInViews(ViewHolderIn holderIn) {
        if (friendVO == null) {
            friendVO = DaoFactory.getFriendDao().getFriendInfo(mFriendId);
        }
        if (friendVO != null && PrivateSettingUtils.isFrdPrivate(friendVO)) {
            holderIn.new_chat_in_record_time_tv.setTextColor(Color.WHITE);
            holderIn.mTimeStamp.setTextColor(Color.WHITE);
        }
    }

    /**
     * Fills an incoming row after setInViewVisibility has chosen its sub-views. It sets the avatar
     * click, the HH:mm time and per-type content, and wires click handlers that start preview
     * screens, downloads, read receipts and voice playback. The position is passed to burn screens
     * so the result can be matched to a row.
     */
    private void setInMessage(ViewHolderIn holderIn, final MsgType type, final Conversation.MsgItem item, final int postion) {
        holderIn.new_chat_in_iv_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalInformation.class);
                intent.putExtra("uid", item.getUserId());
                context.startActivity(intent);
            }
        });
        // The date is epoch milliseconds as a string. A format such as HH:mm turns 14:05 local
        // time into "14:05", using the device's default time zone.
        String itemMsg = item.getContent();
        SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
        String timeStamp = formatBuilder.format(new Date(Long.parseLong(item.getDate())));
        holderIn.mTimeStamp.setText(timeStamp);
        // The receive error and progress views are hidden for every type first. Only the non-burn
        // audio branch turns them back on.
        holderIn.receiveErrView.setVisibility(View.GONE);
        holderIn.receiveprogress.setVisibility(View.GONE);
        switch (type) {
        case TEXT:
            if (item.getMsgState().equals("1")) {// 阅后即焚
                holderIn.burn_Container.setBackgroundResource(R.drawable.lx_bg_burn_text_in);

                // burn_view's drawable is assumed to be an AnimationDrawable or null. While it is
                // running, the static icon background is cleared so the icon does not sit behind
                // the animation.
                AnimationDrawable frameAnimation = (AnimationDrawable) holderIn.burn_view
                        .getDrawable();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    holderIn.burn_view.setBackgroundResource(0);
                } else {
                    holderIn.burn_view
                            .setBackgroundResource(R.drawable.lx_icon_burn_text_in);
                }

                holderIn.burn_Container.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intents = new Intent(context, ReadBurnTextActivity.class);
                        // Every burn preview here uses request code BURN_CODE and passes the row
                        // position under the key "positon". That spelling must match whatever
                        // reads the result.
                        intents.putExtra("positon", postion);
                        intents.putExtra("item", item);
                        context.startActivityForResult(intents, NewSingleChatActivity.BURN_CODE);

                        // The read receipt goes out off the main thread. The in-memory flag is set
                        // before sending, so a second tap does not send again, while the database
                        // is updated only when sending succeeds.
                        Application.getInstance().runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                if (!item.isReadFriendMsg()) {
                                    item.setReadFriendMsg(true);
                                    List<String> packageIds = new ArrayList<String>();
                                    packageIds.add(item.getPackageId());
                                    boolean sucess = VICMessageUtil.sendMsgReadStatus(packageIds, friendVO);
                                    if (sucess) {
                                        DaoFactory.getChatRecordDao().updateFriendMessageReadStatus(packageIds,
                                                true);
                                    }
                                }
                            }
                        });
                    }
                });
            } else {

                // replaceWithNumber converts the text, and the pattern then matches codes f000 to
                // f099 and f100 to f107. For example, "f042" is matched, while "f108" is left as
                // plain text.
                String replaceString = clubExpressionUtil.replaceWithNumber(itemMsg, context);
                holderIn.new_chat_in_tv_msg.setText(clubExpressionUtil.getExpressionsString(context, replaceString,
                        "f0[0-9]{2}|f10[0-7]"));
                holderIn.new_chat_in_ll_location_video_msg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shifts the two-slot tap buffer left and stores the current time last.
                        // For taps at 1000 and 1300 ms the buffer becomes [1000, 1300], and 1000 >
                        // 1300 - 500 opens the full-text preview. A second tap 600 ms later would
                        // fail the check.
                        System.arraycopy(myHits, 1, myHits, 0, myHits.length - 1);
                        myHits[myHits.length - 1] = SystemClock.uptimeMillis();
                        if (myHits[0] > SystemClock.uptimeMillis() - 500) {
                            if (item.getType().equals(MsgType.TEXT)) {
                                Intent intents = new Intent(context, PreviewChatContent.class);
                                intents.putExtra("content", item.getContent());
                                context.startActivity(intents);
                            }
                        }
                    }
                });
                // Returning false leaves the long press unconsumed, so any other long-click
                // handling still runs.
                holderIn.new_chat_in_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            break;
        // in中的音频类型layout
        case AUDIO:
            // Burn voice message: shows the burn bubble and opens the voice burn screen for a
            // result under the same request code and extras as burn text.
            if (item.getMsgState().equals("1")) {// 阅后即焚
                holderIn.burn_Container.setBackgroundResource(R.drawable.lx_bg_burn_voice_in);

                AnimationDrawable frameAnimation = (AnimationDrawable) holderIn.burn_view
                        .getDrawable();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    holderIn.burn_view.setBackgroundResource(0);
                } else {
                    holderIn.burn_view.setBackgroundResource(R.drawable.lx_icon_burn_in);
                }

                holderIn.burn_Container.setOnClickListener(new android.view.View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intents = new Intent(context, ReadBurnVoiceActivity.class);
                        intents.putExtra("positon", postion);
                        intents.putExtra("item", item);
                        context.startActivityForResult(intents, NewSingleChatActivity.BURN_CODE);

                        // For an unread burn voice message, only the database row is marked read,
                        // on a new thread. The item's own isRead flag is not changed here.
                        if (!item.isRead()) {
                            final long conversationId = item.conversionId;
                            final String msgItemId = item.getPackageId();
                            new Thread() {
                                public void run() {
                                    ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(context,
                                            DaoType.CHAT_RECORD_DAO);
                                    chatRecordDao.updateChatRecordReadStatus(conversationId, msgItemId, true);
                                };

                            }.start();
                        }
                    }
                });

            } else {
                // With the audio file present locally, the unread marker depends on isRead.
                // Without it, receive state 2 shows progress and any other value shows the error
                // view with its retry tap.
                if (VICMessageUtil.isResourceExist(item)) {
                    holderIn.receiveErrView.setVisibility(View.GONE);
                    holderIn.receiveprogress.setVisibility(View.GONE);
                    if(item.isRead) {
                        holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
                    }else{
                        holderIn.new_chat_in_record_time_iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
                    if (2 == item.getReceiveState()) {
                        holderIn.receiveErrView.setVisibility(View.GONE);
                        holderIn.receiveprogress.setVisibility(View.VISIBLE);
                    } else {
                        holderIn.receiveErrView.setVisibility(View.VISIBLE);
                        holderIn.receiveprogress.setVisibility(View.GONE);
                    }
                }
                holderIn.receiveErrView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // After confirmation, the retry shows progress and sets receive state 2,
                        // then downloads to the local resource path. Success sets 1 and failure
                        // sets 0, and both rebind the list so the branch above redraws the row.
                        AlertDialogManager.createRedownloadMSGDlg(context, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                holderIn.receiveErrView.setVisibility(View.GONE);
                                holderIn.receiveprogress.setVisibility(View.VISIBLE);
                                item.setReceiveState(2);

                                String localpath = VICMessageUtil.getResLocalPath(item);

                                VICFileStorage.downloadResouse(item.getUrl(), localpath, new ResponseListener() {
                                    @Override
                                    public void onResponse(ResponseResult requestInfo) {
                                        item.setReceiveState(1);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, String detailMessage) {
                                        item.setReceiveState(0);
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        }).show();
                    }
                });
                // The voice length is read from the message property, so a non-numeric property
                // throws NumberFormatException.
                long recordTime = Long.valueOf(item.getProperty());
                holderIn.new_chat_in_record_time_tv.setText(TimeRender.getTime(recordTime));

                int width = AlrerexUtil.getScreenResolutionWidth(context);
                // Bubble width grows in steps of the screen width. On a 1080-pixel screen, lengths
                // 0 to 10 give 270, 11 to 20 give 360, 21 to 30 give 540, and longer clips give
                // 648 (three fifths).
                if (recordTime < 11) {
                    holderIn.new_chat_in_ll_recoard
                            .setLayoutParams(new LinearLayout.LayoutParams(width * 1 / 4, LayoutParams.WRAP_CONTENT));
                } else if (recordTime < 21) {
                    holderIn.new_chat_in_ll_recoard
                            .setLayoutParams(new LinearLayout.LayoutParams(width / 3, LayoutParams.WRAP_CONTENT));
                } else if (recordTime < 31) {
                    holderIn.new_chat_in_ll_recoard
                            .setLayoutParams(new LinearLayout.LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
                } else {
                    holderIn.new_chat_in_ll_recoard
                            .setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 5, LayoutParams.WRAP_CONTENT));
                }
                // Read state captured when the row is bound. A click marks the database only if
                // the message was unread at that time.
                final boolean isRead = item.isRead;
                holderIn.new_chat_in_ll_recoard.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the unread marker straight away. The database write on the new
                        // thread also raises the global chat-history-changed flag.
                        holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
                        if (!isRead) {
                            final long conversationId = item.conversionId;
                            final String msgItemId = item.getPackageId();
                            new Thread() {
                                public void run() {
                                    ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory.createInstance(context,
                                            DaoType.CHAT_RECORD_DAO);
                                    chatRecordDao.updateChatRecordReadStatus(conversationId, msgItemId, true);
                                    GlobalVar.IS_CHAT_HISTORY_CHANGED = true;
                                };

                            }.start();
                        }

                        // Unlike the burn-text path, the in-memory read-receipt flag is set only
                        // after the receipt has been sent successfully.
                        if (!item.isReadFriendMsg()) {
                            Application.getInstance().runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> packageIds = new ArrayList<String>();
                                    packageIds.add(item.getPackageId());
                                    boolean sucess = VICMessageUtil.sendMsgReadStatus(packageIds, friendVO);
                                    if (sucess) {
                                        item.setReadFriendMsg(true);
                                        DaoFactory.getChatRecordDao().updateFriendMessageReadStatus(packageIds, true);
                                    }
                                }
                            });
                        }

                        // The proximity manager and RecordInfo are set before playback, so a later
                        // onNear can restart this exact clip. In this file canRecordPlay is set
                        // true only next to such an assignment.
                        AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
                        GlobalVar.canRecordPlay = true;
                        String path = VICMessageUtil.getAudioLoacalPathForPlay(item);
                        mRecordInfo = new RecordInfo();
                        mRecordInfo.currentfilePath = path;
                        mRecordInfo.mImageView = holderIn.mSoundRecordAnimation;
                        mRecordInfo.isFriend = true;
                        mRecordInfo.currentPosition = postion;
                        // Marks the item read in memory so the next bind hides the unread marker.
                        item.isRead = true;
                        onPlay(path, holderIn.mSoundRecordAnimation, true, postion);
                    }
                });
                holderIn.new_chat_in_ll_recoard.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            break;
        case DIALED_CALL:
            holderIn.new_chat_in_call_tv.setText(context.getResources().getString(R.string.xmpp_new_chat_dialed_call));
            break;
        case RECEIVED_CALL:
            holderIn.new_chat_in_call_tv.setText(context.getResources().getString(R.string.xmpp_new_chat_received_call));

            // Replaces the received-call text set just above with the call-time label plus the
            // duration formatted from the content. The content must be numeric.
            String duration = item.getContent();
            String timeString = TimeRender.formatTime(Long.valueOf(duration));
            holderIn.new_chat_in_call_tv.setText(context.getResources().getString(R.string.call_time) + timeString);
            break;

        case MISSED_CALL:
            holderIn.new_chat_in_call_tv.setText(context.getResources().getString(R.string.xmpp_new_chat_missed_call));
            // Only the missed-call case sets the call icon on incoming rows.
            holderIn.new_chat_in_call_iv.setBackgroundResource(R.drawable.lx_icon_missedcall);
            break;
        case PICTURE:
            try {
                // Burn picture: the bubble opens the image preview for a result, with dialog type
                // 3, the position and the item. The break on this branch leaves the switch, so the
                // picture click handlers below are not installed.
                if (item.getMsgState().equals("1")) {// 阅后即焚
                    holderIn.burn_Container.setBackgroundResource(R.drawable.lx_burn_letter_left);

                    AnimationDrawable frameAnimation = (AnimationDrawable) holderIn.burn_view
                            .getDrawable();
                    if (frameAnimation != null && frameAnimation.isRunning()) {
                        holderIn.burn_view.setBackgroundResource(0);
                    } else {
                        holderIn.burn_view
                                .setBackgroundResource(R.drawable.lx_burn_photo_left);
                    }

                    holderIn.burn_Container.setOnClickListener(new android.view.View.OnClickListener() {
                        public void onClick(View view) {
                            Intent it = new Intent(context, ImagePreviewActivity.class);
                            it.putExtra(ImagePreviewActivity.KEY_RES_DATA, item.getContent());
                            it.putExtra(ImagePreviewActivity.KEY_RES_URI, item.getUrl());
                            it.putExtra(ImagePreviewActivity.KEY_USER_ID, item.getUserId());
                            it.putExtra("key_dlg_type", 3);
                            it.putExtra(ImagePreviewActivity.KEY_SEND_TIME, item.getDate());
                            it.putExtra("positon", postion);
                            it.putExtra("item", item);
                            context.startActivityForResult(it, NewSingleChatActivity.BURN_CODE);
                        }
                    });
                    break;
                } else {

                    holderIn.receiveErrView.setVisibility(View.GONE);
                    holderIn.receiveprogress.setVisibility(View.GONE);
                    // The URL tag marks which message the image view currently shows. The decode
                    // callback below compares it before drawing.
                    holderIn.mInPicture.setTag(item.getUrl());
                    final String content = item.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        Application.getInstance().runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Decodes and resizes the Base64 content on a background thread,
                                // then draws it on the UI thread with 10-pixel rounded corners.
                                final Bitmap bitmap = scaleBitmap(content);
                                Application.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Drops the bitmap if the view has since been rebound to
                                        // another message. A null tag counts as a match only when
                                        // the URL is also null.
                                        Object tag = holderIn.mInPicture.getTag();
                                        if (tag == null ? item.getUrl() != null : !tag.equals(item.getUrl())) {
                                            return;
                                        }
                                        RoundedDrawable roundedDrawable = RoundedDrawable
                                                .fromBitmap(bitmap).setCornerRadius(10.0F);
                                        holderIn.mInPicture
                                                .setImageDrawable(roundedDrawable);
                                    }
                                });
                            }
                        });
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Tapping the picture opens the preview with the raw content, URL, sender and send
            // time, without expecting a result.
            holderIn.mInPicture.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, ImagePreviewActivity.class);
                    it.putExtra(ImagePreviewActivity.KEY_RES_DATA, item.getContent());
                    it.putExtra(ImagePreviewActivity.KEY_RES_URI, item.getUrl());
                    it.putExtra(ImagePreviewActivity.KEY_USER_ID, item.getUserId());
                    it.putExtra(ImagePreviewActivity.KEY_SEND_TIME, item.getDate());
                    context.startActivity(it);
                }
            });
            holderIn.mInPicture.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            holderIn.new_chat_in_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            break;
        case VIDEO:
            // The thumbnail is read from the file path in the content, synchronously, while the
            // row binds. A null result leaves the previous background in place.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getContent(), 1);
            if (bitmap != null) {
                holderIn.new_chat_in_iv_play.setBackgroundDrawable(AlrerexUtil.getRoundedDrawable(bitmap));
            }
            holderIn.new_chat_in_ll_location_video_msg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the local file with any app that can view it as MP4 video.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(item.getContent()));
                    it.setDataAndType(uri, "video/mp4");
                    context.startActivity(it);
                }
            });
            break;
        case LOCATION:
            try {
                // The property holds the place text shown in the bubble. The content holds the
                // coordinates read on click.
                holderIn.new_chat_in_tv_location.setText(item.getProperty());
                holderIn.new_chat_in_iv_play.setBackgroundResource(R.drawable.lx_location);
                holderIn.new_chat_in_iv_play.setImageBitmap(null);

                holderIn.locationViewContainer.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CheckShareLoactionActivity.class);
                        try {
                            String content = item.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                // The content is split on a literal "|" as longitude then
                                // latitude. For example, "116.39|39.90" passes "116.39" and
                                // "39.90". A content without a second part opens nothing.
                                String[] locations = content.split("\\|");
                                if (locations.length > 1) {
                                    String log = locations[0];
                                    String lat = locations[1];
                                    intent.putExtra("longtitude", log);
                                    intent.putExtra("latitude", lat);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case CARD:
            try {
                // The card content is JSON with nickName, headurl and userId. If it is not valid
                // JSON, the outer catch logs the error and the card keeps its old text.
                final JSONObject jsonObject = new JSONObject(item.getContent());
                String nickName = "";
                String headUrl = "";
                // A missing nickName skips the headurl read as well, so both stay empty and only
                // the default avatar shows.
                try {
                    nickName = jsonObject.getString("nickName");
                    headUrl = jsonObject.getString("headurl");
                } catch (Exception e) {
                }
                holderIn.new_chat_in_card_tv_name.setText(nickName);
                // The default avatar is set before loading, so a recycled row never shows the
                // previous card's picture while the new one loads.
                holderIn.new_chat_in_card_iv_headicon.setImageResource(R.drawable.default_avatar_small);
                if (!TextUtils.isEmpty(headUrl)) {
                    ImageLoader.getInstance().displayImage(headUrl, holderIn.new_chat_in_card_iv_headicon,
                            AlrerexUtil.getDisplayOptionsForSmallIcon());
                }

                holderIn.new_chat_in_card_ll.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The userId is read only when the card is tapped. A card without it logs
                        // and opens nothing.
                        try {
                            Intent intent = new Intent(context, PersonalInformation.class);
                            intent.putExtra("uid", jsonObject.getString("userId"));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case STICKER:
            // The sticker name in the content is mapped to a drawable resource id.
            int resId = Expressions.getStickerResId(item.getContent());
            holderIn.stickerView.setImageResource(resId);
            break;
        case UNKNOW_CALL:
            // Shows the sender's name followed by the not-a-friend call tip in the text bubble.
            holderIn.new_chat_in_tv_msg.setText(item.getUserName() + Application.getContext().getString(R.string.not_frd_call_tips));

            holderIn.new_chat_in_ll_location_video_msg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.arraycopy(myHits, 1, myHits, 0, myHits.length - 1);
                    myHits[myHits.length - 1] = SystemClock.uptimeMillis();
                    if (myHits[0] > SystemClock.uptimeMillis() - 500) {
                        if (item.getType().equals(MsgType.TEXT)) {
                            Intent intents = new Intent(context, PreviewChatContent.class);
                            intents.putExtra("content", item.getContent());
                            context.startActivity(intents);
                        }
                    }
                }
            });
            holderIn.new_chat_in_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
            break;
        }
    }

    /**
     * Fills an outgoing row after setOutViewVisibility. First the send state decides whether
     * progress, the error retry or the read label shows. Then per-type content and click handlers
     * are set, much like the incoming side but with no downloads or read receipts.
     */
    private void setOutMessage(ViewHolderOut holderOut, final MsgType type, final Conversation.MsgItem item, int postion) {
        String itemMsg = item.getContent();
        int sentState = item.getSentState();
        // State 1 shows time and read label, 0 shows time and the retry error icon, and any other
        // value shows only the sending progress.
        switch (sentState) {
        case 1:
        case 0:
            holderOut.new_chat_out_send_progress.setVisibility(View.GONE);
            if (item.sentState == 1) {
                holderOut.new_chat_out_sent_error.setVisibility(View.GONE);
                holderOut.mTimeStamp.setVisibility(View.VISIBLE);
                holderOut.stateRelativeyout.setVisibility(View.VISIBLE);
                holderOut.message_state.setVisibility(View.VISIBLE);
                // Shown as read when the friend has read it, or when the recipient id equals the
                // fixed string compared here.
                if (item.isFriendReadMyMsg() || "10000".equals(item.getRecipienttUId())) {
                    holderOut.message_state.setText(context.getResources().getString(R.string.alread_read));
                } else {
                    holderOut.message_state.setText(context.getResources().getString(R.string.not_read));
                }
            } else {
                holderOut.mTimeStamp.setVisibility(View.VISIBLE);
                holderOut.message_state.setVisibility(View.GONE);
                holderOut.stateRelativeyout.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_sent_error.setVisibility(View.VISIBLE);
                // Tapping the error icon opens the resend confirmation for this item and this
                // row's views.
                holderOut.new_chat_out_sent_error.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog(item, holderOut.new_chat_out_sent_error, holderOut.new_chat_out_send_progress, holderOut.mTimeStamp);
                    }
                });
            }
            break;
        default:
            // While sending, the time and status block are hidden along with the error icon.
            holderOut.new_chat_out_send_progress.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_sent_error.setVisibility(View.GONE);
            holderOut.mTimeStamp.setVisibility(View.GONE);
            holderOut.stateRelativeyout.setVisibility(View.GONE);
            break;
        }

        SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
        String timeStamp = formatBuilder.format(new Date(Long.parseLong(item.getDate())));
        holderOut.mTimeStamp.setText(timeStamp);

        switch (type) {
        case TEXT:
            // Burn text shows only the burn bubble here. Unlike incoming rows, no click handler is
            // set on it.
            if (item.getMsgState().equals("1")) {// 阅后即焚
                holderOut.burn_Container.setBackgroundResource(R.drawable.lx_bg_burn_text_out);

                AnimationDrawable frameAnimation = (AnimationDrawable) holderOut.burn_view
                        .getDrawable();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    holderOut.burn_view.setBackgroundResource(0);
                } else {
                    holderOut.burn_view
                            .setBackgroundResource(R.drawable.lx_icon_burn_text_out);
                }

            } else {
                // Same expression conversion and double-tap full-text preview as incoming text.
                String replaceString = clubExpressionUtil.replaceWithNumber(itemMsg, context);
                holderOut.new_chat_out_tv_msg.setText(clubExpressionUtil.getExpressionsString(context, replaceString,
                        "f0[0-9]{2}|f10[0-7]"));

                holderOut.new_chat_out_ll_location_video_msg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.arraycopy(myHits, 1, myHits, 0, myHits.length - 1);
                        myHits[myHits.length - 1] = SystemClock.uptimeMillis();
                        if (myHits[0] > SystemClock.uptimeMillis() - 500) {
                            if (item.getType().equals(MsgType.TEXT)) {
                                Intent intents = new Intent(context, PreviewChatContent.class);
                                intents.putExtra("content", item.getContent());
                                context.startActivity(intents);
                            }
                        }
                    }
                });
                holderOut.new_chat_out_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            break;
        // out中的音频类型
        case AUDIO:
            // Null-safe state check. A null state falls through to the normal voice branch.
            if ("1".equals(item.getMsgState())) {
                holderOut.burn_Container.setBackgroundResource(R.drawable.lx_bg_burn_voice_out);

                AnimationDrawable frameAnimation = (AnimationDrawable) holderOut.burn_view
                        .getDrawable();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    holderOut.burn_view.setBackgroundResource(0);
                } else {
                    holderOut.burn_view
                            .setBackgroundResource(R.drawable.lx_icon_burn_voice_out);
                }
            } else {
                long recordTime = Long.valueOf(item.getProperty());
                holderOut.new_chat_out_record_time_tv_time.setText(TimeRender.getTime(recordTime));

                int width = AlrerexUtil.getScreenResolutionWidth(context);
                // Same width steps as incoming voice, except that clips of 31 or more take three
                // quarters of the screen. On 1080 pixels that is 810 rather than 648.
                if (recordTime < 11) {
                    holderOut.new_chat_out_record_ll.setLayoutParams(
                            new LinearLayout.LayoutParams(width * 1 / 4, LayoutParams.WRAP_CONTENT));
                } else if (recordTime < 21) {
                    holderOut.new_chat_out_record_ll
                            .setLayoutParams(new LinearLayout.LayoutParams(width / 3, LayoutParams.WRAP_CONTENT));
                } else if (recordTime < 31) {
                    holderOut.new_chat_out_record_ll
                            .setLayoutParams(new LinearLayout.LayoutParams(width / 2, LayoutParams.WRAP_CONTENT));
                } else {
                    holderOut.new_chat_out_record_ll
                            .setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 4, LayoutParams.WRAP_CONTENT));
                }

                holderOut.new_chat_out_record_ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Outgoing clips play from the item's local resource path, with isFriend
                        // false so playback knows which side's animation to use.
                        holderOut.mSoundRecordAnimation.setImageResource(R.drawable.lx_icon_voice_green);
                        holderOut.new_chat_out_record_time_iv_time.setVisibility(View.GONE);

                        AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
                        GlobalVar.canRecordPlay = true;
                        mRecordInfo = new RecordInfo();
                        mRecordInfo.currentfilePath = item.getResLocalPath();
                        mRecordInfo.mImageView = holderOut.mSoundRecordAnimation;
                        mRecordInfo.isFriend = false;
                        mRecordInfo.currentPosition = postion;
                        onPlay(item.getResLocalPath(), holderOut.mSoundRecordAnimation, false, postion);
                    }
                });

                holderOut.new_chat_out_record_ll.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            break;
        case DIALED_CALL:
            // Call rows hide the read label, which the send-state block may have shown.
            holderOut.message_state.setVisibility(View.GONE);
            holderOut.new_chat_out_call_tv.setText(context.getResources().getString(R.string.xmpp_new_chat_dialed_call));
            holderOut.new_chat_out_call_iv.setBackgroundResource(R.drawable.lx_icon_callingoff);
            break;
        case RECEIVED_CALL:
            holderOut.message_state.setVisibility(View.GONE);
            // The content is the call duration and must be numeric.
            String duration = item.getContent();
            String timeString = TimeRender.formatTime(Long.valueOf(duration));
            holderOut.new_chat_out_call_tv.setText(timeString);
            holderOut.new_chat_out_call_iv.setBackgroundResource(R.drawable.lx_icon_green_phone_nomal);
            break;
        case MISSED_CALL:
            holderOut.new_chat_out_call_tv.setText(context.getResources().getString(R.string.xmpp_new_chat_missed_call));
            holderOut.new_chat_out_call_iv.setBackgroundResource(R.drawable.lx_icon_missedcall);
            break;
        case PICTURE:
            if (item.getMsgState().equals("1")) {// 阅后即焚
                holderOut.burn_Container.setBackgroundResource(R.drawable.lx_burn_letter_right);

                AnimationDrawable frameAnimation = (AnimationDrawable) holderOut.burn_view
                        .getDrawable();
                if (frameAnimation != null && frameAnimation.isRunning()) {
                    holderOut.burn_view.setBackgroundResource(0);
                } else {
                    holderOut.burn_view
                            .setBackgroundResource(R.drawable.lx_burn_photo_right);
                }

            } else {
                // Looks in the image loader's memory cache by URL first. On a miss the bitmap is
                // decoded in the background and drawn through setImageData.
                Bitmap imagebitmap = ImageLoader.getInstance().getMemoryCache().get(item.getUrl());
                holderOut.new_chat_out_iv_picture.setTag(item.getUrl());
                if (imagebitmap == null) {
                    Application.getInstance().runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            String content = item.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                final Bitmap resultBitmap = scaleBitmap(content);
                                Application.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setImageData(resultBitmap, item, holderOut);
                                    }
                                });
                            }
                        }
                    });
                }
                // Runs straight away even on a cache miss. With a null bitmap it skips drawing but
                // still clears the background and sets the tap handlers, and the background result
                // calls it again later.
                setImageData(imagebitmap, item, holderOut);
            }
            break;

        case VIDEO:
            // Outgoing video shares the location icon view for its thumbnail.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getContent(), 1);
            if (bitmap != null) {
                holderOut.new_chat_out_iv_location.setBackgroundDrawable(AlrerexUtil.getRoundedDrawable(bitmap));
            }

            holderOut.new_chat_out_ll_location_video_msg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(item.getContent()));
                    it.setDataAndType(uri, "video/mp4");
                    context.startActivity(it);
                }
            });
            break;
        case LOCATION:
            try {
                holderOut.new_chat_out_tv_location.setText(item.getProperty());
                holderOut.new_chat_out_iv_location.setBackgroundResource(R.drawable.lx_location);
                // The transparent image clears any thumbnail left from a recycled video row, so
                // only the location background shows.
                holderOut.new_chat_out_iv_location.setImageResource(R.drawable.common_transparent);

                holderOut.new_chat_out_ll_location_video_msg.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CheckShareLoactionActivity.class);
                        try {
                            String content = item.getContent();
                            if (!TextUtils.isEmpty(content)) {
                                String[] locations = content.split("\\|");
                                if (locations.length > 1) {
                                    String log = locations[0];
                                    String lat = locations[1];
                                    intent.putExtra("longtitude", log);
                                    intent.putExtra("latitude", lat);
                                    context.startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            break;
        case CARD:
            try {
                final JSONObject jsonObject = new JSONObject(item.getContent());
                // Unlike incoming cards, a missing nickName or headurl throws here. The outer
                // catch then skips the avatar and click setup.
                holderOut.new_chat_out_card_tv_name.setText(jsonObject.getString("nickName"));
                LxLog.d("PIC", "out---------->" + jsonObject.getString("nickName") + ",    " + jsonObject.getString("headurl"));

                holderOut.new_chat_out_card_iv_headicon.setImageResource(R.drawable.default_avatar_small);
                if (!TextUtils.isEmpty(jsonObject.getString("headurl"))) {
                    ImageLoader.getInstance().displayImage(jsonObject.getString("headurl"),
                            holderOut.new_chat_out_card_iv_headicon, AlrerexUtil.getDisplayOptionsForSmallIcon());
                }

                holderOut.new_chat_out_card_ll.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, PersonalInformation.class);
                            intent.putExtra("uid", jsonObject.getString("userId"));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        case STICKER:
            // Same sticker lookup as incoming rows.
            int resid = Expressions.getStickerResId(item.getContent());
            holderOut.stickerView.setImageResource(resid);
            break;
        }
    }

    /**
     * 将Base64图片解码，并按聊天内容的最小/最大尺寸进行缩放和裁剪
     */
    private Bitmap scaleBitmap(String content) {
        // The content must decode to an image, because a null bitmap would fail at getWidth. Width
        // and height limits come from dimension resources.
        byte[] bytes = Base64.decode(content, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int minwidth = context.getResources().getDimensionPixelSize(R.dimen.chat_content_min_width);
        int minHeght = context.getResources().getDimensionPixelSize(R.dimen.chat_content_min_height);
        int maxHeight = context.getResources().getDimensionPixelSize(R.dimen.chat_content_max_height);
        int maxWidth = context.getResources().getDimensionPixelSize(R.dimen.chat_content_max_width);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // An image strictly inside both limits is returned unchanged. The inner branches use
        // strict comparisons, so a width exactly at a limit keeps its size.
        if (width <= minwidth || width >= maxWidth
                || height <= minHeght || height >= maxHeight) {
            int scaleWidth;
            int scaleHeight;
            // Width is brought into range and height scaled by the same factor. With limits of 100
            // to 400 wide, an 800×200 image becomes 400×100.
            if (width < minwidth) {
                scaleWidth = minwidth;
                scaleHeight = (int) ((scaleWidth / (float) width) * height);
            } else if (width > maxWidth) {
                scaleWidth = maxWidth;
                scaleHeight = (int) ((maxWidth / (float) width) * height);
            } else {
                scaleWidth = width;
                scaleHeight = height;
            }

            // 进行图片的缩放处理
            Bitmap temBitmap;
            // Each replaced bitmap is recycled right after its copy is made, so only one full copy
            // is kept.
            if (width != scaleWidth) {
                temBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth,
                        scaleHeight, false);
                bitmap.recycle();
                bitmap = temBitmap;
            }

            // A still-too-short image is scaled up to the minimum height. Anything wider than the
            // maximum is then cut from the left edge.
            if (bitmap.getHeight() < minHeght) {
                Bitmap bitmapTemClip;
                scaleHeight = minHeght;
                scaleWidth = (int) (bitmap.getWidth() / (float) bitmap
                        .getHeight() * minHeght);
                temBitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth,
                        scaleHeight, false);
                bitmap.recycle();
                bitmap = temBitmap;
                if (bitmap.getWidth() > maxWidth) {
                    bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0, maxWidth,
                            bitmap.getHeight());
                    bitmap.recycle();
                    bitmap = bitmapTemClip;
                }
            }

            // 图片高度限制
            if (bitmap.getHeight() > maxHeight) {
                // Too-tall images are cropped from the top. With a maximum of 600, a 50×400 image
                // first scaled to 100×800 ends as 100×600.
                Bitmap bitmapTemClip = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), maxHeight);
                bitmap.recycle();
                bitmap = bitmapTemClip;
            }
        }
        return bitmap;
    }

    /**
     * Draws only while the picture view's tag still equals this message's URL, so a late
     * background result cannot land on a recycled row. The message URL must be non-null.
     */
    private void setImageData(Bitmap bitmap, final Conversation.MsgItem msgItem, ViewHolderOut holderOut) {
        if (msgItem.getUrl().equals(holderOut.new_chat_out_iv_picture.getTag())) {
            if (bitmap != null) {
                RoundedDrawable roundedDrawable = RoundedDrawable.fromBitmap(bitmap)
                        .setCornerRadius(10.0F);
                holderOut.new_chat_out_iv_picture.setImageDrawable(roundedDrawable);
            }

            // Clears the placeholder background whether or not a bitmap arrived.
            holderOut.new_chat_out_iv_picture.setBackgroundResource(R.drawable.common_transparent);
            holderOut.imageContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is opened from the local file path, not from the remote URL.
                    Uri uri = Uri.fromFile(new File(msgItem.getResLocalPath()));
                    Intent it = new Intent(context, ImagePreviewActivity.class);
                    it.putExtra(ImagePreviewActivity.KEY_RES_URI, uri.toString());
                    it.putExtra(ImagePreviewActivity.KEY_USER_ID, msgItem.getUserId());
                    it.putExtra(ImagePreviewActivity.KEY_SEND_TIME, msgItem.getDate());
                    context.startActivity(it);
                }
            });
            holderOut.imageContainer.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        }
    }

    /**
     * Looks up every outgoing child view once, at inflate time. The holder is then reused for each
     * bind of this row.
     */
    private void findOutViews(View convertView, ViewHolderOut holderOut) {
        holderOut.burn_view = (ImageView) convertView
                .findViewById(R.id.burn_view);
        holderOut.burn_Container = convertView.findViewById(R.id.burn_affter_container);
        holderOut.burnTypeIcon = convertView.findViewById(R.id.burn_type_icon);

        // out中state RelativeLayout的方法
        holderOut.stateRelativeyout = (RelativeLayout) convertView.findViewById(R.id.stateRelativeyout);
        // out中录音布局
        holderOut.new_chat_out_record_ll = (LinearLayout) convertView.findViewById(R.id.new_chat_out_record_ll);
        // out中名片布局
        holderOut.new_chat_out_card_ll = (LinearLayout) convertView.findViewById(R.id.new_chat_out_card_ll);
        // out中文字、图片、视频layout布局的linearlayout
        holderOut.new_chat_out_ll_location_video_msg = (LinearLayout) convertView
                .findViewById(R.id.new_chat_out_ll_location_video_msg);
        // out中语音时长linearlayout
        holderOut.new_chat_out_record_time_ll = (LinearLayout) convertView
                .findViewById(R.id.new_chat_out_record_time_ll);
        // out中的通话linearlayout
        holderOut.new_chat_out_call_ll = (LinearLayout) convertView.findViewById(R.id.new_chat_out_call_ll);

        // out中时长textview
        holderOut.new_chat_out_call_tv = (TextView) convertView.findViewById(R.id.new_chat_out_call_tv);
        // out中录音时间textview
        holderOut.new_chat_out_record_time_tv_time = (TextView) convertView.findViewById(R.id.new_chat_out_record_time_tv_time);
        // out中位置text
        holderOut.new_chat_out_tv_location = (TextView) convertView.findViewById(R.id.new_chat_out_tv_location);
        holderOut.new_chat_out_tv_msg = (TextView) convertView.findViewById(R.id.new_chat_out_tv_msg);
        holderOut.new_chat_out_iv_location = (ImageView) convertView.findViewById(R.id.new_chat_out_iv_location);
        // out中名片Text
        holderOut.new_chat_out_card_tv_name = (TextView) convertView.findViewById(R.id.new_chat_out_card_tv_name);
        //out中名片头像icon
        holderOut.new_chat_out_card_iv_headicon = (ImageView) convertView.findViewById(R.id.new_chat_out_card_iv_headicon);
        // out中录音时长图标
        holderOut.new_chat_out_record_time_iv_time = (ImageView) convertView
                .findViewById(R.id.new_chat_out_record_time_iv_time);
        //图片显示view
        holderOut.new_chat_out_iv_picture = (ImageView) convertView.findViewById(R.id.new_chat_out_iv_picture);
        // out中通话图标
        holderOut.new_chat_out_call_iv = (ImageView) convertView.findViewById(R.id.new_chat_out_call_iv);
        // 发送中的进度显示
        holderOut.new_chat_out_send_progress = convertView.findViewById(R.id.new_chat_out_sent_progress);
        // out中错误重发图片
        holderOut.new_chat_out_sent_error = convertView.findViewById(R.id.new_chat_out_sent_error);
        // out中的时间戳
        holderOut.mTimeStamp = (TextView) convertView.findViewById(R.id.timeStamp);
        holderOut.message_state = (TextView) convertView.findViewById(R.id.message_state);
        // 用于说话时显示的图片
        holderOut.mSoundRecordAnimation = (ImageView) convertView.findViewById(R.id.chat_broadcast_me);
        holderOut.locationContainer = convertView.findViewById(R.id.location_container);
        holderOut.stickerView = (ImageView) convertView.findViewById(R.id.sticker_view);
        holderOut.imageContainer = convertView.findViewById(R.id.image_container);
    }

    /**
     * Starts by hiding the shared containers and burn views, then turns on the views the message
     * type needs. Views a case does not touch keep their visibility from the previous bind.
     */
    private void setOutViewVisibility(ViewHolderOut holderOut, final MsgType type, Conversation.MsgItem item) {
        holderOut.locationContainer.setVisibility(View.GONE);
        holderOut.stickerView.setVisibility(View.GONE);
        holderOut.imageContainer.setVisibility(View.GONE);
        holderOut.burn_view.setVisibility(View.GONE);
        holderOut.burn_Container.setVisibility(View.GONE);
        holderOut.new_chat_out_card_ll.setVisibility(View.GONE);//去掉名片显示

        switch (type) {
        case TEXT:
            // Here only state "0" is a normal text. Any other value gets the burn layout.
            if (item.getMsgState().equals("0")) {
                holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_msg.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);// 图片显示view
                holderOut.new_chat_out_call_ll.setVisibility(View.GONE);

                holderOut.burn_view.setVisibility(View.GONE);
                holderOut.burn_Container.setVisibility(View.GONE);
            } else {
                // Burn text hides every content area and shows only the burn bubble.
                holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);// 图片显示view
                holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
                holderOut.stickerView.setVisibility(View.GONE);

                holderOut.burn_view.setVisibility(View.VISIBLE);
                holderOut.burn_Container.setVisibility(View.VISIBLE);
            }
            break;
        case AUDIO:
            // Normal voice shows the record bubble and the length row but hides the length icon,
            // which a voice click also hides.
            if (item.getMsgState().equals("0")) {
                holderOut.new_chat_out_record_ll.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_record_time_ll.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_record_time_iv_time.setVisibility(View.GONE);
                holderOut.new_chat_out_call_ll.setVisibility(View.GONE);

                holderOut.burn_view.setVisibility(View.GONE);
                holderOut.burn_Container.setVisibility(View.GONE);
            } else {
                holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);// 图片显示view
                holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
                holderOut.stickerView.setVisibility(View.GONE);

                holderOut.burn_view.setVisibility(View.VISIBLE);
                holderOut.burn_Container.setVisibility(View.VISIBLE);
            }

            break;
        // All three call kinds share the call row and differ only in text and icon.
        case DIALED_CALL:
        case RECEIVED_CALL:
        case MISSED_CALL:
            holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
            holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_call_ll.setVisibility(View.VISIBLE);
            break;
        case PICTURE:
            // The message container is made visible and later set gone again, so the picture
            // appears only through imageContainer.
            if (item.getMsgState().equals("0")) {
                holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
                holderOut.imageContainer.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_iv_picture.setVisibility(View.VISIBLE);
                holderOut.burn_view.setVisibility(View.GONE);
                holderOut.burn_Container.setVisibility(View.GONE);
            } else {
                holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
                holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
                holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
                holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
                holderOut.imageContainer.setVisibility(View.GONE);
                holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
                holderOut.burn_view.setVisibility(View.VISIBLE);
                holderOut.burn_Container.setVisibility(View.VISIBLE);
            }
            break;
        // Video reuses the location icon view to show its thumbnail.
        case VIDEO:
            holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
            holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
            holderOut.new_chat_out_iv_location.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);// 图片显示view
            holderOut.new_chat_out_call_ll.setVisibility(View.GONE);

            holderOut.burn_view.setVisibility(View.GONE);
            holderOut.burn_Container.setVisibility(View.GONE);
            break;
        // Location shows the place text and icon inside the message container, plus the location
        // container.
        case LOCATION:
            holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
            holderOut.new_chat_out_tv_location.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_iv_location.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);// 图片显示view
            holderOut.locationContainer.setVisibility(View.VISIBLE);

            holderOut.burn_view.setVisibility(View.GONE);
            holderOut.burn_Container.setVisibility(View.GONE);
            break;
        // Only the card layout is shown, reversing the card hide at the top of this method.
        case CARD:
            holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_card_ll.setVisibility(View.VISIBLE);
            holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
            holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_call_ll.setVisibility(View.GONE);

            holderOut.burn_view.setVisibility(View.GONE);
            holderOut.burn_Container.setVisibility(View.GONE);
            break;
        case STICKER:
            holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
            holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
            holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
            holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
            holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
            holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);// 图片显示view
            holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
            holderOut.stickerView.setVisibility(View.VISIBLE);

            holderOut.burn_view.setVisibility(View.GONE);
            holderOut.burn_Container.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Incoming counterpart of findOutViews, run only when an incoming row is inflated.
     */
    private void findInViews(View convertView, ViewHolderIn holderIn) {
        holderIn.burn_view = (ImageView) convertView
                .findViewById(R.id.burn_view);
        holderIn.burn_Container = convertView.findViewById(R.id.burn_affter_container);
        holderIn.burnTypeIcon = convertView.findViewById(R.id.burn_type_icon);

        // in中的头像
        holderIn.new_chat_in_iv_icon = (ImageView) convertView.findViewById(R.id.new_chat_in_iv_icon);
        // in中的录音语音
        holderIn.new_chat_in_ll_recoard = (LinearLayout) convertView.findViewById(R.id.new_chat_in_ll_recoard);
        // in中的文字位置视频图片语音布局
        holderIn.new_chat_in_ll_location_video_msg = (LinearLayout) convertView
                .findViewById(R.id.new_chat_in_ll_location_video_msg);
        //in中的名片布局
        holderIn.new_chat_in_card_ll = (LinearLayout) convertView.findViewById(R.id.new_chat_in_card_ll);
        // in中的语音时长View
        holderIn.new_chat_in_record_time_ll = (LinearLayout) convertView.findViewById(R.id.new_chat_in_record_time_ll);
        // in中的视频播放
        holderIn.new_chat_in_iv_play = (ImageView) convertView.findViewById(R.id.new_chat_in_iv_play);
        // in中的地理位置text
        holderIn.new_chat_in_tv_location = (TextView) convertView.findViewById(R.id.new_chat_in_tv_location);
        holderIn.new_chat_in_tv_msg = (TextView) convertView.findViewById(R.id.new_chat_in_tv_msg);
        //in中的名片Text
        holderIn.new_chat_in_card_tv_name = (TextView) convertView.findViewById(R.id.new_chat_in_card_tv_name);
        //in中名片headIcon
        holderIn.new_chat_in_card_iv_headicon = (ImageView) convertView.findViewById(R.id.new_chat_in_card_iv_headicon);
        // in中语音时长文字text
        holderIn.new_chat_in_record_time_tv = (TextView) convertView.findViewById(R.id.new_chat_in_record_time_tv);
        // Looks up the same id as new_chat_in_record_time_ll, so both fields refer to one view.
        // The unread marker and the length row show and hide together.
        holderIn.new_chat_in_record_time_iv = convertView.findViewById(R.id.new_chat_in_record_time_ll);
        // in中通话部分linearLayout
        holderIn.new_chat_in_call_ll = (LinearLayout) convertView.findViewById(R.id.new_chat_in_call_ll);
        // in中接通电话时间
        holderIn.new_chat_in_call_tv = (TextView) convertView.findViewById(R.id.new_chat_in_call_tv);
        // in中播放通话图片
        holderIn.new_chat_in_call_iv = (ImageView) convertView.findViewById(R.id.new_chat_in_call_iv);
        // in中的时间戳
        holderIn.mTimeStamp = (TextView) convertView.findViewById(R.id.timeStamp);
        // 用于说话时显示的图片
        holderIn.mSoundRecordAnimation = (ImageView) convertView.findViewById(R.id.chat_broadcast_friend);
        // The receive error and progress views are driven by the download state in setInMessage.
        holderIn.receiveErrView = convertView.findViewById(R.id.new_chat_in_receive_error);
        holderIn.receiveprogress = (ProgressBar) convertView.findViewById(R.id.new_chat_in_receive_progress);
        holderIn.mInPicture = (ImageView) convertView.findViewById(R.id.new_chat_in_iv_picture);
        holderIn.locationViewContainer = convertView.findViewById(R.id.location_view_container);
        holderIn.stickerView = (ImageView) convertView.findViewById(R.id.sticker_view);
        holderIn.imageContainer = convertView.findViewById(R.id.image_container);
    }

    /**
     * Incoming counterpart of setOutViewVisibility, where state "1" marks a burn message.
     */
    private void setInViewVisibility(ViewHolderIn holderIn, final MsgType type, Conversation.MsgItem item) {
        holderIn.locationViewContainer.setVisibility(View.GONE);
        holderIn.stickerView.setVisibility(View.GONE);
        holderIn.imageContainer.setVisibility(View.GONE);
        holderIn.burn_Container.setVisibility(View.GONE);
        switch (type) {
        case TEXT:
            // Burn text shows only the burn bubble, matching the click handler that setInMessage
            // puts on it.
            if (item.getMsgState().equals("1")) {
                holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
                holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
                holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
                holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
                holderIn.imageContainer.setVisibility(View.GONE);
                holderIn.locationViewContainer.setVisibility(View.GONE);
                holderIn.burn_view.setVisibility(View.VISIBLE);
                holderIn.burn_Container.setVisibility(View.VISIBLE);
            } else {
                holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
                holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.VISIBLE);
                holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
                holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
                holderIn.new_chat_in_tv_msg.setVisibility(View.VISIBLE);
                holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
                holderIn.burn_view.setVisibility(View.GONE);
            }
            break;
        case AUDIO:
            // Burn voice hides the record bubble but shows the length row next to the burn bubble.
            if (item.getMsgState().equals("1")) {
                holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
                holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
                holderIn.new_chat_in_record_time_ll.setVisibility(View.VISIBLE);
                holderIn.new_chat_in_call_ll.setVisibility(View.GONE);

                holderIn.burn_Container.setVisibility(View.VISIBLE);
                holderIn.burn_view.setVisibility(View.VISIBLE);
            } else {
                holderIn.new_chat_in_ll_recoard.setVisibility(View.VISIBLE);
                holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
                holderIn.burn_view.setVisibility(View.GONE);
            }
            break;
        // Call kinds show the call row and hide every content area.
        case DIALED_CALL:
        case RECEIVED_CALL:
        case MISSED_CALL:
            holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
            holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
            holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
            holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
            holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
            holderIn.new_chat_in_call_ll.setVisibility(View.VISIBLE);
            break;
        // Both picture branches show the play icon view. Only the non-burn branch shows
        // imageContainer, where the decoded image is drawn.
        case PICTURE:
            if (item.getMsgState().equals("1")) {
                holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
                holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
                holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
                holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
                holderIn.imageContainer.setVisibility(View.GONE);
                holderIn.locationViewContainer.setVisibility(View.GONE);

                holderIn.burn_Container.setVisibility(View.VISIBLE);
                holderIn.burn_view.setVisibility(View.VISIBLE);
            } else {
                holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
                holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
                holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
                holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
                holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
                holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
                holderIn.imageContainer.setVisibility(View.VISIBLE);
                holderIn.locationViewContainer.setVisibility(View.GONE);

                holderIn.burn_Container.setVisibility(View.GONE);
                holderIn.burn_view.setVisibility(View.GONE);
            }
            break;
        case VIDEO:
            holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
            holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
            holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
            holderIn.new_chat_in_call_ll.setVisibility(View.GONE);

            break;
        case LOCATION:
            holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
            holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_tv_location.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
            // The location icon replaces any bitmap left from a recycled video row.
            holderIn.new_chat_in_iv_play.setBackgroundResource(R.drawable.lx_location);
            holderIn.new_chat_in_iv_play.setImageBitmap(null);

            holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
            holderIn.locationViewContainer.setVisibility(View.VISIBLE);
            break;
        case CARD:
            holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
            holderIn.new_chat_in_card_ll.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
            holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
            break;
        case STICKER:
            holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
            holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.GONE);
            holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
            holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
            holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
            // Stickers show the sticker view, together with the picture and play views.
            holderIn.mInPicture.setVisibility(View.VISIBLE);
            holderIn.locationViewContainer.setVisibility(View.GONE);

            holderIn.stickerView.setVisibility(View.VISIBLE);
            break;
        // Unknown-caller rows reuse the text bubble for the tip text.
        case UNKNOW_CALL:
            holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
            holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_ll_location_video_msg.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
            holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
            holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
            holderIn.new_chat_in_tv_msg.setVisibility(View.VISIBLE);
            holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 播放录音
     */
    private void onPlay(String filePath, ImageView imageView, boolean isFirend, int currentPostion) {
        // Hands playback to the UI helper, which receives the position and whether the clip is
        // from the friend.
        AlrerexCoreUiHelper.playRecord(context, filePath, imageView, isFirend, currentPostion);
    }

    /**
     * Confirmation before resending. Cancel only dismisses. OK hides the error icon and time,
     * shows progress unless the message is a picture, and asks the host activity to send the item
     * again, so the adapter must be built with a NewSingleChatActivity.
     */
    private void dialog(final Conversation.MsgItem item, final View error, final View progress,final View mTimeStamp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.resend));

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                error.setVisibility(View.GONE);
                mTimeStamp.setVisibility(View.GONE);
                MsgType type = item.getType();
                switch (type) {
                case PICTURE:
                    progress.setVisibility(View.GONE);
                    break;

                default:
                    progress.setVisibility(View.VISIBLE);
                    break;
                }

                ((NewSingleChatActivity) context).sendMessageAgain(item);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 录音信息类
     */
    class RecordInfo {
        // 当前播放的文件路径
        String currentfilePath;

        // 当前播放语音对应的图片
        ImageView mImageView;

        // item的位置
        int currentPosition;

        /**
         * True for clips from the friend, false for the user's own.
         */
        boolean isFriend;
    }

    /**
     * Proximity sensor covered. The music volume is saved first. If the media manager is playing,
     * the mode switches to in-call with music at three quarters of the maximum (15 gives 11). If
     * playback is allowed, the last clip is stopped and restarted from mRecordInfo.
     */
    @SuppressLint("InlinedApi")
    @Override
    public void onNear() {
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (AlrerexCoreUiHelper.getsMediaManager() != null && AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume * 3 / 4, 12);
        }
        // canRecordPlay is set true only in the voice click handlers, right after mRecordInfo is
        // assigned.
        if (GlobalVar.canRecordPlay) {
            AlrerexCoreUiHelper.stopRecord();
            onPlay(mRecordInfo.currentfilePath, mRecordInfo.mImageView, mRecordInfo.isFriend,
                    mRecordInfo.currentPosition);
        }
    }

    /**
     * Sensor uncovered: puts back the volume saved by onNear and returns to the normal audio mode.
     */
    @Override
    public void onFar() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 12);
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * Key for the keyed row tag that holds the package id. A keyed tag needs an app resource id,
     * and any id declared in resources will do.
     */
    public static final int KEY_ID_TAG = R.id.about_relaLayout;

    /**
     * View lookups for an outgoing row, filled by findOutViews and kept as the row tag.
     */
    class ViewHolderOut {

        ImageView burn_view;
        View burn_Container;
        View burnTypeIcon;
        // out中的录音语音
        LinearLayout new_chat_out_record_ll;
        // out中的文字位置视频图片语音布局
        LinearLayout new_chat_out_ll_location_video_msg;
        // out中的语音时长View
        LinearLayout new_chat_out_record_time_ll;
        LinearLayout new_chat_out_card_ll;
        // out中通话部分linearLayout
        LinearLayout new_chat_out_call_ll;
        // out中通话文字
        TextView new_chat_out_call_tv;
        // out中语音时长文字text
        TextView new_chat_out_record_time_tv_time;
        // out中的地理位置text
        TextView new_chat_out_tv_location;
        TextView new_chat_out_tv_msg;
        //out中名片text
       TextView new_chat_out_card_tv_name;
       //out中名片头像
       ImageView new_chat_out_card_iv_headicon;
        // out中的视频缩略图/位置图标
        ImageView new_chat_out_iv_location;
        // out中语音时长图标iamgeView
        ImageView new_chat_out_record_time_iv_time;
        // 图片显示view
        ImageView new_chat_out_iv_picture;
        // out中通话图标
        ImageView new_chat_out_call_iv;
        // 发送中时显示
        View new_chat_out_send_progress;
        // 发送失败时显示
        View new_chat_out_sent_error;
        // 时间戳
        TextView mTimeStamp;
        // 已读/未读状态
        TextView message_state;
        RelativeLayout stateRelativeyout;
        // 录音
        ImageView mSoundRecordAnimation;
        View locationContainer;
        View imageContainer;
        ImageView stickerView;
    }

    /**
     * View lookups for an incoming row, filled by findInViews and kept as the row tag.
     */
    class ViewHolderIn {

        // in中的头像
        ImageView new_chat_in_iv_icon;
        ImageView burn_view;
        View burn_Container;
        View burnTypeIcon;
        // in中的录音语音
        LinearLayout new_chat_in_ll_recoard;
        // in中的文字位置视频图片语音布局
        LinearLayout new_chat_in_ll_location_video_msg;
        //in中的名片布局
        LinearLayout new_chat_in_card_ll;
        // in中的语音时长View
        LinearLayout new_chat_in_record_time_ll;
        // in中的视频播放
        ImageView new_chat_in_iv_play;
        // in中的地理位置text
        TextView new_chat_in_tv_location;
        //in 中的名片Name
        TextView new_chat_in_card_tv_name;
        //in中的名片头像
        ImageView new_chat_in_card_iv_headicon;
        TextView new_chat_in_tv_msg;
        // in中语音时长文字text
        TextView new_chat_in_record_time_tv;
        /**
         * Unread marker for voice messages. It shares its view with new_chat_in_record_time_ll.
         */
        View new_chat_in_record_time_iv;
        // in中通话部分linearLayout
        LinearLayout new_chat_in_call_ll;
        // in中接通电话时间
        TextView new_chat_in_call_tv;
        // in中播放通话图片
        ImageView new_chat_in_call_iv;
        // 时间戳
        TextView mTimeStamp;
        // 语音播放动画图片
        ImageView mSoundRecordAnimation;
        // 接收失败时显示
        View receiveErrView;
        // 接收中
        ProgressBar receiveprogress;

        ImageView mInPicture;
        View locationViewContainer;
        ImageView stickerView;
        View imageContainer;
    }

    /**
     * Holds the single label of a time-line row.
     */
    class ViewHolderTimeLine {
        TextView new_chat_timeline_tv_time;
    }

    /**
     * Changes the cached friend's private flag to 1 or 0, which decides white or statusColor text.
     * Rows already drawn change only when they are bound again. Nothing happens if no friend was
     * loaded.
     */
    public void modifyPrivateFriendStatus(boolean isPrivate) {
        if (friendVO != null) {

            friendVO.setPrivatefriend(isPrivate ? 1 : 0);
        }
    }

    /**
     * Keeps the first item for a message id, so a later call with the same id does not replace it.
     */
    public void addToUploadMap(String messageId, Conversation.MsgItem uploadItem) {
        if (!uploadMap.containsKey(messageId)) {
            uploadMap.put(messageId, uploadItem);
        }
    }

    /**
     * 从上传集合中移除
     */
    public void removeFromUploadMap(String messageId) {
        // A missing id leaves the map unchanged.
        if (uploadMap.containsKey(messageId)) {
            uploadMap.remove(messageId);
        }
    }

    public void updateProgressToMapItem(String messageId, Conversation.MsgItem newItem) {
    }

    /*双击检测*/
    long[] myHits = new long[2];
}
