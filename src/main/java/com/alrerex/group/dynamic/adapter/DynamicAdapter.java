/*
 * Binds a club's message feed to a ListView, giving each ClubMessage one of nine row layouts based
 * on its action and type strings. getItemViewType does that mapping, and getView inflates or
 * recycles the matching layout and fills in text, pictures, audio, stickers, location or system
 * text. While binding, getView writes derived values back onto the message so later binds can
 * reuse them: system text, avatar path, middle picture, picture list, audio URLs and sticker URL.
 * Row clicks open the resend dialog, the detail, profile or map screens, or the praise calls on
 * ClubMessageUtil, and showPop toggles a per-message menu kept in hashMap. Audio clicks store the
 * clip in mRecordInfo, so the proximity callbacks onNear and onFar can switch between earpiece and
 * speaker and replay it.
 */
package com.alrerex.group.dynamic.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrerex.group.dynamic.interfaces.ClubImageOnPageChangeListener;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.CheckShareLoactionActivity;
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.activity.GroupPhotoDetailActivity;
import com.alrerex.mobile.activity.PersonalInformation;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubPicMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.uicompoent.view.ClubCustomViewPager;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;
import com.alrerex.mobile.util.XmlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群动态适配器
 */
public class DynamicAdapter extends BaseListAdapter<ClubMessage> implements ProximitySensorManager.Listener {

    /**
     * 系统消息
     */
    private static final int TYPE_SYSTEM = 0;
    /**
     * 文本消息
     */
    private static final int TYPE_TEXT = 1;
    /**
     * 图片消息
     */
    private static final int TYPE_IMAGE = 2;
    /**
     * 图文消息
     */
    private static final int TYPE_IMAGE_TEXT = 3;
    /**
     * 地址消息
     */
    private static final int TYPE_LOCATION = 4;
    /**
     * 语音消息
     */
    private static final int TYPE_AUDIO = 5;
    /**
     * 贴图消息
     */
    private static final int TYPE_STICKER = 6;
    /**
     * 时间戳消息
     */
    private static final int TYPE_TIME_STAMP = 7;
    /**
     * 默认消息
     */
    private static final int TYPE_DEFAULE = 8;


    /**
     * Context for resources, inflation, intents, toasts and dialogs, set once in the constructor
     * and cleared only by clearContext. Every startActivity call made with it adds
     * FLAG_ACTIVITY_NEW_TASK. showRepeatDialog only triggers a resend when this context is a
     * GroupMainActivity.
     */
    Context context;

    /**
     * Fetched once in the constructor and used for every row layout. The pager page views in the
     * two picture branches get their own inflater from the context instead.
     */
    private LayoutInflater mLayoutInflater;

    /**
     * 优化配置
     */
    DisplayImageOptions defaultOptions = null;
    /**
     * 距离感应
     */
    public ProximitySensorManager mProximitySensorManager;
    /**
     * 声音
     */
    private AudioManager mAudioManager;
    /**
     * 录音信息
     */
    RecordInfo mRecordInfo;
    /**
     * 动画
     */
    private Animation mLitteAnimation = null;
    /**
     * 群图片预加载页数
     */
    private static int TOTAL_COUNT = 2;
    /**
     * 当前声音
     */
    int currentVolume;
    /**
     * Must stay one more than the highest value getItemViewType hands to the list, because
     * ListView sizes its recycle bins from it. The types TYPE_SYSTEM through TYPE_TIME_STAMP take
     * the values 0 to 7 and TYPE_DEFAULE takes 8, which makes 9.
     */
    private final int TYPE_COUNT = 9;
    /**
     * 数据层接口
     */
    FriendDao dao = null;
    /**
     * json转换类
     */
    Gson gson = null;
    /**
     * 输入流
     */
    InputStream inExpression = null;
    /**
     * 表情集合
     */
    ArrayList<Expression> expressionList = null;
    /**
     * 表情xml解析
     */
    XmlUtil xmlUtil = null;
    /**
     * club表情分析
     */
    ClubExpressionUtil clubExpressionUtil = null;
    PopupWindow mPopwindow;

    /**
     * Overwritten at the start of every getView with that row's view type, so it describes only
     * the row currently being bound. The branch chain in getView reads it during that call.
     */
    int type;


    /**
     * Each of these holder fields is reassigned whenever a row of its type is bound, so it holds
     * the most recently bound holder rather than per-row state. Click listeners therefore capture
     * final locals or use the clicked view, so they keep acting on their own row after the field
     * moves on.
     */
    TextViewHolder textViewHolder = null;

    ImageViewHolder imageViewHolder = null;
    ImageTextViewHolder imageTextViewHolder = null;
    LocationViewHolder locationViewHolder = null;
    AudioViewHolder audioViewHolder = null;
    StickerViewHolder stickerViewHolder = null;
    int currPosition = -1;

    /**
     * Keys are ids of messages whose praise and comment menu is open. showPop adds or removes a
     * key, and getView shows the menu container only when the row's message id is present. Only
     * the keys are read; the stored message values are not. The open state therefore follows the
     * message, not the recycled view.
     */
    @SuppressLint("UseSparseArrays")
    HashMap<Long, ClubMessage> hashMap = new HashMap<>();

    /**
     * 群
     */
    Club club;
    /**
     * 群id
     */
    String clubId;

    /**
     * Sets up what getView and the click handlers use: the inflater, expression helper and sticker
     * list, image options, the audio manager, and a proximity sensor manager. The sensor manager
     * receives this adapter as its listener, which is how onNear and onFar get called.
     */
    public DynamicAdapter(Context context, String clubId) {
        super(context);

        this.context = context;
        this.clubId = clubId;

        // For an empty clubId no lookup happens and club stays null. System rows then pass null to
        // getSystemMessageContext, and rebuilt picture entries get no club id.
        if (!TextUtils.isEmpty(clubId)) {
            club = ClubMessageUtil.getClub(clubId);
        }
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dao = DaoFactory.getFriendDao();
        gson = new Gson();
        mProximitySensorManager = new ProximitySensorManager(context, this);
        xmlUtil = new XmlUtil();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        clubExpressionUtil = new ClubExpressionUtil(context);

        inExpression = context.getResources()
                .openRawResource(ResourceUtil.getRawId(context, "sticker_01"));
        try {
            inExpression.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Read once. getSticker later scans this list linearly to turn a sticker number into its
        // Expression entry.
        expressionList = clubExpressionUtil.getStickers();

        // Shared by message pictures and stickers. It shows a placeholder drawable for empty URIs
        // and failed loads, applies EXIF rotation, and caches in memory and on disk. Avatar loads
        // pass no options, so they use the loader's defaults.
        defaultOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.lx_loading_picture)
                .showImageOnFail(R.drawable.lx_loading_picture)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getItemViewType reads the same list at the same position, so the message bound here and
        // the branch chosen below come from the same entry.
        final ClubMessage clubMessage = mList.get(position);
        // 获取消息类型
        type = getItemViewType(position);
        // 系统消息
        if (type == TYPE_SYSTEM) {
            // The system and timestamp branches keep their holders in locals; the other row types
            // also store theirs in the shared holder fields.
            SystemItemViewHolder stemItemViewHolder;
            // ListView hands back only a convertView that was created for the same view type, so
            // the tag cast in each else branch matches the holder class that branch created.
            // Adding a new type means changing getItemViewType and TYPE_COUNT together.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_systemmessage, parent, false);
                stemItemViewHolder = new SystemItemViewHolder();
                stemItemViewHolder.systemmessage = (TextView) convertView.findViewById(R.id.dynamic_layout_system_text);
                convertView.setTag(stemItemViewHolder);
            } else {
                stemItemViewHolder = (SystemItemViewHolder) convertView.getTag();
            }

            // Cleared first because a recycled row still shows the previous message's text.
            // Neither branch below sets text when the computed system text is empty or the literal
            // "null".
            stemItemViewHolder.systemmessage.setText("");
            if (!TextUtils.isEmpty(clubMessage.getSystemContext())) {
                stemItemViewHolder.systemmessage.setText(clubMessage.getSystemContext());
            } else {
                // Builds the text from the message and the adapter's club, which may be null. A
                // usable result is cached with setSystemContext, so the next bind of the same
                // message takes the branch above and skips this work. An empty or "null" result is
                // not cached, so it is computed again on each bind.
                String systemContext = ClubMessageUtil.getSystemMessageContext(clubMessage, club, context);
                if (!TextUtils.isEmpty(systemContext) && !"null".equals(systemContext)) {
                    clubMessage.setSystemContext(systemContext);
                    stemItemViewHolder.systemmessage.setText(systemContext);
                }
            }


        } else if (TYPE_TEXT == type) { // 文本消息
            // Text row: sender avatar, text with expression images, timestamp, a send spinner or
            // error icon, and a bubble colored by whether the current user sent the message.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_text, parent,
                        false);
                textViewHolder = new TextViewHolder();
                textViewHolder.tvGTextContext = (TextView) convertView.findViewById(R.id.tvGTextContext);
                textViewHolder.tvGTextTime = (TextView) convertView.findViewById(R.id.tvGTextTime);
                textViewHolder.ivGroupTextAvatar = (ImageView) convertView.findViewById(R.id.ivGroupTextAvatar);
                textViewHolder.ll_text_content_container = (LinearLayout) convertView.findViewById(R.id.ll_text_content_container);
                textViewHolder.text_send_error = (ImageView) convertView.findViewById(R.id.text_send_error);
                textViewHolder.text_send_progress = (ProgressBar) convertView.findViewById(R.id.text_send_progress);
                textViewHolder.text_send_container = (RelativeLayout) convertView.findViewById(R.id.text_send_container);
                convertView.setTag(textViewHolder);
            } else {
                textViewHolder = (TextViewHolder) convertView.getTag();
            }
            // Final copies let the listener below reach this row's own error and progress views
            // when a resend is confirmed.
            final ImageView textSendError = textViewHolder.text_send_error;
            final ProgressBar textSendProgress = textViewHolder.text_send_progress;
            // Reattached on every bind so that, after recycling, the error icon resends the
            // message now shown rather than the one the row showed before.
            textViewHolder.text_send_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatDialog(clubMessage, textSendError, textSendProgress);
                }
            });
            // 设置文本内容
            if (!TextUtils.isEmpty(clubMessage.getContext()) && !"null".equals(clubMessage.getContext())) {
                // The stored text is decoded and its expression tokens are rewritten by
                // replaceWithNumber. getExpressionsString then turns codes matching the pattern
                // into images. The pattern accepts f000 to f099 and f100 to f107, so f012 and f107
                // match while f108 does not. The literal string "null" counts as no text.
                String text = ClubMessageUtil.decode(clubMessage.getContext());
                String replaceString = clubExpressionUtil.replaceWithNumber(text, context);
                textViewHolder.tvGTextContext.setText(clubExpressionUtil.getExpressionsString(context, replaceString, "f0[0-9]{2}|f10[0-7]"));
            } else {
                textViewHolder.tvGTextContext.setText("");
            }

            // 设置文本发送时间
            if (!TextUtils.isEmpty(clubMessage.getUpdateTime()) && !"null".equals(clubMessage.getUpdateTime())) {
                // updateTime must be a decimal long string. Long.parseLong throws
                // NumberFormatException for anything else, and getView does not catch it.
                textViewHolder.tvGTextTime.setText(LxDateUtils.todayOrTime(
                        18, Long.parseLong(clubMessage.getUpdateTime())));
            } else {
                textViewHolder.tvGTextTime.setText("");
            }

            // The default avatar and gray bubble are set before any async load. A recycled row
            // then does not keep the previous sender's avatar while the new one loads, or when no
            // avatar path is found.
            textViewHolder.ivGroupTextAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar_small));
            textViewHolder.ll_text_content_container.setBackgroundResource(R.drawable.lx_dialogbox_gray);
            // Send state strings: "1" is sent (nothing shown), "0" is in flight (spinner), "-1" is
            // failed (tappable error icon). Any other value changes neither view, so both keep
            // what the recycled row last showed.
            if ("1".equals(clubMessage.getIsSend())) {
                textViewHolder.text_send_progress.setVisibility(View.GONE);
                textViewHolder.text_send_error.setVisibility(View.GONE);
            } else if ("0".equals(clubMessage.getIsSend())) {
                textViewHolder.text_send_progress.setVisibility(View.VISIBLE);
                textViewHolder.text_send_error.setVisibility(View.GONE);
            } else if ("-1".equals(clubMessage.getIsSend())) {
                textViewHolder.text_send_progress.setVisibility(View.GONE);
                textViewHolder.text_send_error.setVisibility(View.VISIBLE);
            }

            // The avatar path is looked up once per message from the sender id, which is the part
            // of fromjid before '@'; for example "1001@host" gives "1001". The result is stored on
            // the message even when empty, and an empty stored value makes the next bind look it
            // up again.
            if (TextUtils.isEmpty(clubMessage.getSmallAvatar())) {
                if (!TextUtils.isEmpty(clubMessage.getFromjid()) && !"null".equals(clubMessage.getFromjid())) {
                    // 获取头像路径
                    String userId = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        userId = clubMessage.getFromjid().substring(0, clubMessage.getFromjid().indexOf(
                                "@"));
                    } else {
                        userId = clubMessage.getFromjid();
                    }
                    String smallAvatarPath = UserSmallAvatar.getUserSmallAvatar(userId);
                    clubMessage.setSmallAvatar(smallAvatarPath);
                    if (!TextUtils.isEmpty(smallAvatarPath)) {
                        ImageLoader.getInstance().displayImage(smallAvatarPath,
                                textViewHolder.ivGroupTextAvatar);
                    }
                }
            } else {
                String smallAvatarPath = clubMessage.getSmallAvatar();
                if (!TextUtils.isEmpty(smallAvatarPath)) {
                    ImageLoader.getInstance().displayImage(smallAvatarPath,
                            textViewHolder.ivGroupTextAvatar);
                }
            }

            // 头像点击事件
            textViewHolder.ivGroupTextAvatar
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Recomputes the sender's user id at click time with the same cut at
                            // '@', and passes it to PersonalInformation under the "uid" extra.
                            String mUserID = "";
                            if (clubMessage.getFromjid().contains("@")) {
                                mUserID = clubMessage.getFromjid().substring(0, clubMessage
                                        .getFromjid().indexOf("@"));
                            } else {
                                mUserID = clubMessage.getFromjid();
                            }
                            Intent intent = new Intent(context, PersonalInformation.class);
                            intent.putExtra("uid", mUserID);
                            // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called
                            // from a context that is not an Activity, and the adapter's context
                            // need not be one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

            // 设置气泡背景颜色
            String fromUserId = clubMessage.getFromjid();
            // fromjid is read here without a null or "null" check, so this row needs a sender. The
            // id before '@' is compared with the current user's id: own messages get the green
            // bubble and others the gray one.
            if (fromUserId.contains("@")) {
                fromUserId = fromUserId.substring(0, fromUserId.indexOf("@"));
            }
            if (fromUserId.equals(UserInfoUtil.getUserId(context))) {
                // 自发
                textViewHolder.ll_text_content_container
                        .setBackgroundResource(R.drawable.lx_dialogbox_green_left);
            } else {
                // 他发
                textViewHolder.ll_text_content_container
                        .setBackgroundResource(R.drawable.lx_dialogbox_gray);
            }

        } else if (TYPE_IMAGE == type) {
            // Image row: a single picture or a swipeable pager of pictures, a praise and comment
            // menu with counters, an avatar and a timestamp. A failed upload is covered by a
            // translucent overlay.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_image, parent, false);
                imageViewHolder = new ImageViewHolder();
                imageViewHolder.ivImageAvatar = (ImageView) convertView.findViewById(R.id.ivImageAvatar);
                imageViewHolder.imageView = (ImageView) convertView.findViewById(R.id.dynamic_layout_viewpager);
                imageViewHolder.pupImage = (ImageView) convertView.findViewById(R.id.dynamic_layout_image_pup);
                imageViewHolder.popPrise = (ImageView) convertView.findViewById(R.id.dynamic_layout_image_pup_praise_no);
                imageViewHolder.dynamic_layout_image_pup_comment = (ImageView) convertView.findViewById(R.id.dynamic_layout_image_pup_comment);
                imageViewHolder.mImgAnimation = (ImageView) convertView.findViewById(R.id.image_animation);
                imageViewHolder.pupupImage = convertView.findViewById(R.id.dynamic_layout_image_pup_container);
                imageViewHolder.dynamic_layout_image_contenttext = (TextView) convertView.findViewById(R.id.dynamic_layout_image_contenttext);
                imageViewHolder.vpImagePics = (ClubCustomViewPager) convertView.findViewById(R.id.vpImagePics);
                imageViewHolder.rlImagePicsContainer = (RelativeLayout) convertView.findViewById(R.id.rlImagePicsContainer);
                imageViewHolder.pup_praise_num = (TextView) convertView.findViewById(R.id.dynamic_layout_image_pup_praise_num);
                imageViewHolder.pup_comment_text = (TextView) convertView.findViewById(R.id.dynamic_image_pup_comment_text);
                imageViewHolder.image_white_hyaline = (RelativeLayout) convertView.findViewById(R.id.dynamic_image_white_hyaline);

                convertView.setTag(imageViewHolder);
            } else {
                imageViewHolder = (ImageViewHolder) convertView.getTag();
            }

            // "-1" marks a failed upload. The overlay then covers the row, and tapping it opens
            // the resend dialog.
            if ("-1".equals(clubMessage.getIsSend())) {
                imageViewHolder.image_white_hyaline.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.image_white_hyaline.setVisibility(View.GONE);
            }

            // The overlay itself is passed as the error view, with no progress view, so confirming
            // the resend simply hides the overlay.
            imageViewHolder.image_white_hyaline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatDialog(clubMessage, v, null);
                }
            });


            // url holds a JSON array of picture objects with optional imageMiddle, imageBig,
            // imageSmall and imageLocalPath keys.
            if (!TextUtils.isEmpty(clubMessage.getUrl())) {
                String url = clubMessage.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    try {
                        JSONArray jsonArray = new JSONArray(url);
                        // Two or more entries use the pager. One or zero entries use the single
                        // image view, so an array like [{...},{...}] goes to the pager and [{...}]
                        // does not.
                        if (jsonArray.length() > 1) {
                            // 多张图片
                            imageViewHolder.imageView.setVisibility(View.GONE);
                            imageViewHolder.vpImagePics.setVisibility(View.VISIBLE);
                            ArrayList<ClubPicMessage> messageList = null;
                            // The cached picture list is reused only for a fully sent message.
                            // Otherwise the list is rebuilt from the JSON on every bind and stored
                            // again, so a pending message picks up the current url content.
                            if (clubMessage.getPicList() != null && clubMessage.getPicList().size() > 0
                                    && "1".equals(clubMessage.getIsSend())) {
                                messageList = clubMessage.getPicList();
                                for (int i = 0, j = messageList.size(); i < j; i++) {
                                    // Before display, the message's current send state and
                                    // activity id are copied onto each cached entry.
                                    messageList.get(i).setSendState(clubMessage.getIsSend());
                                    messageList.get(i).setActivityId(clubMessage.getActivityId());
                                }
                            } else {
                                messageList = new ArrayList<>();
                                for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                    // Missing keys fall back to empty strings, so every rebuilt
                                    // entry has all four picture fields set.
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String imageMiddle = "";
                                    if (jsonObject.has("imageMiddle")) {
                                        imageMiddle = jsonObject.getString("imageMiddle");
                                    }
                                    String imageBig = "";
                                    if (jsonObject.has("imageBig")) {
                                        imageBig = jsonObject.getString("imageBig");
                                    }
                                    String imageSmall = "";
                                    if (jsonObject.has("imageSmall")) {
                                        imageSmall = jsonObject.getString("imageSmall");
                                    }
                                    String imageLocalPath = "";
                                    if (jsonObject.has("imageLocalPath")) {
                                        imageLocalPath = jsonObject.getString("imageLocalPath");
                                    }

                                    ClubPicMessage clubPicMessage = new ClubPicMessage();
                                    clubPicMessage.setActivityId(clubMessage.getActivityId());
                                    clubPicMessage.setMessageId(clubMessage.getMessageId());
                                    // Each picture entry also carries the message's decoded text,
                                    // type, ids, sender, author id and update time.
                                    clubPicMessage.setContext(ClubMessageUtil.decode(clubMessage.getContext()));
                                    clubPicMessage.setType(clubMessage.getType());
                                    clubPicMessage.setFromJId(clubMessage.getFromjid());
                                    clubPicMessage.setImageBig(imageBig);
                                    clubPicMessage.setImageMiddle(imageMiddle);
                                    clubPicMessage.setImageSmall(imageSmall);
                                    clubPicMessage.setImageLocalPath(imageLocalPath);
                                    clubPicMessage.setSendState(clubMessage.getIsSend());
                                    clubPicMessage.setUpdateTime(clubMessage.getUpdateTime());
                                    clubPicMessage.setUserId(clubMessage.getAuthorId());
                                    if (!TextUtils.isEmpty(clubId)) {
                                        clubPicMessage.setClubId(clubId);
                                    }
                                    messageList.add(clubPicMessage);
                                }

                                clubMessage.setPicList(messageList);
                            }
                            // One page view per picture is inflated fresh on each bind, without a
                            // parent. The views then go with the picture list into a new
                            // ClubPicAdapter that replaces the pager's previous adapter.
                            List<ImageView> views = new ArrayList<>(messageList.size());
                            for (int i = 0, j = messageList.size(); i < j; i++) {
                                ImageView view = (ImageView) ((LayoutInflater) context
                                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                        R.layout.club_pic_item, null);

                                views.add(view);
                            }
                            ClubPicAdapter clubPicAdapter = new ClubPicAdapter(context, views, messageList,
                                    false);
                            imageViewHolder.vpImagePics.setAdapter(clubPicAdapter);
                            // TOTAL_COUNT is 2, so the pager keeps up to two pages built on each
                            // side of the current one. Every bind resets the pager to the first
                            // picture.
                            imageViewHolder.vpImagePics.setOffscreenPageLimit(TOTAL_COUNT);
                            imageViewHolder.vpImagePics.setCurrentItem(0);
                            // The page change listener receives the pager and its container, and
                            // the adapter is also stored in the pager's tag.
                            imageViewHolder.vpImagePics
                                    .setOnPageChangeListener(new ClubImageOnPageChangeListener(
                                            imageViewHolder.vpImagePics, imageViewHolder.rlImagePicsContainer));
                            imageViewHolder.vpImagePics.setTag(clubPicAdapter);
                        } else {
                            // 单张图片
                            imageViewHolder.imageView.setVisibility(View.VISIBLE);
                            imageViewHolder.vpImagePics.setVisibility(View.GONE);
                            // A cached middle picture URL is shown directly, and the JSON is not
                            // read again.
                            if (!TextUtils.isEmpty(clubMessage.getMiddlePic())) {
                                ImageLoader.getInstance().displayImage(clubMessage.getMiddlePic(),
                                        imageViewHolder.imageView, defaultOptions);
                            } else {
                                // Without a cached URL, the single entry's imageMiddle is used: a
                                // non-empty URL is shown and cached. An empty URL falls back to
                                // the entry's imageLocalPath, passed through UriUtil.CheckUri;
                                // that path is shown but not cached, so the next bind reads the
                                // JSON again.
                                for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    if (jsonObject.has("imageMiddle")) {
                                        String imageUrl = jsonObject.getString("imageMiddle");
                                        if (!TextUtils.isEmpty(imageUrl)) {
                                            ImageLoader.getInstance().displayImage(imageUrl,
                                                    imageViewHolder.imageView, defaultOptions);
                                            clubMessage.setMiddlePic(imageUrl);
                                        } else {// 加载本地图片
                                            if (jsonObject.has("imageLocalPath")) {
                                                String iamgeLocalPath = jsonObject
                                                        .getString("imageLocalPath");
                                                if (!TextUtils.isEmpty(iamgeLocalPath)) {
                                                    ImageLoader.getInstance().displayImage(
                                                            UriUtil.CheckUri(iamgeLocalPath),
                                                            imageViewHolder.imageView, defaultOptions);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        // A malformed url string is only logged, and the visibilities and pictures
                        // set before the failure stay as they are.
                        e1.printStackTrace();
                    }
                }
            }
            // The comment icon opens the detail screen. gotoDetail refuses unsent messages with a
            // toast.
            imageViewHolder.dynamic_layout_image_pup_comment
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            gotoDetail(clubMessage);
                        }
                    });

            imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 加点击
                    gotoDetail(clubMessage);
                }
            });
            // 弹出框是否展开
            if (hashMap.containsKey(clubMessage.getId())) {
                // Menu visibility comes from hashMap keyed by message id, so an open menu stays
                // open when the row scrolls away and back.
                imageViewHolder.pupupImage.setVisibility(View.VISIBLE);
            } else {
                imageViewHolder.pupupImage.setVisibility(View.GONE);
            }
            // 显示点赞数
            imageViewHolder.pup_praise_num.setText("");
            // Praise and comment counts are strings shown as stored. A null or empty count leaves
            // the field blank after the reset above.
            if (clubMessage.getPraise_count() != null && !clubMessage.getPraise_count().isEmpty()) {
                imageViewHolder.pup_praise_num.setText(new StringBuilder().append(clubMessage.getPraise_count()).toString());
            }
            // 显示评论数
            imageViewHolder.pup_comment_text.setText("");
            if (clubMessage.getComment_count() != null && !clubMessage.getComment_count().isEmpty()) {
                imageViewHolder.pup_comment_text.setText(new StringBuilder().append(clubMessage.getComment_count()).toString());
            }

            // The menu opens only for a sent message. For any other send state the tap shows a
            // toast instead.
            imageViewHolder.pupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(clubMessage.getIsSend())) {
                        showPop(clubMessage.getId(), clubMessage);
                    } else {
                        //数据正在上传请稍后
                        Toast.makeText(context, context.getString(R.string.clubploadFailed), Toast.LENGTH_SHORT).show();
                    }

                }
            });

            //看是否是已经点赞
            if (clubMessage.getIs_praised() != null && !clubMessage.getIs_praised().isEmpty() && "1".equals(clubMessage.getIs_praised())) {
                //点过赞
                imageViewHolder.popPrise.setImageResource(R.drawable.lx_icon_collection_pressed);
            } else {
                //没有点过赞
                imageViewHolder.popPrise.setImageResource(R.drawable.lx_icon_collection_normal);
            }
            // Final copy of this row's animation view, so the praise click animates the row that
            // was tapped.
            final ImageView mAnimation = imageViewHolder.mImgAnimation;
            // is_praised "1" means the user has already praised, so the tap cancels; otherwise it
            // adds a praise and plays the pop animation. The click does not change is_praised
            // itself. notifyDataSetChanged rebinds the rows, and the icon shows whatever the
            // message holds at that moment.
            imageViewHolder.popPrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clubMessage.getIs_praised() != null && !clubMessage.getIs_praised().isEmpty() && "1".equals(clubMessage.getIs_praised())) {
                        //已经点过赞，取消赞
                        ClubMessageUtil.cancelPraise(clubMessage.getActivityId(), clubId, context);
                    } else {
                        //没有点过赞，给朋友点赞,添加动画效果
                        ClubMessageUtil.addPraise(clubMessage.getActivityId(), clubId, context);
                        mAnimation.setImageResource(R.drawable.group_animation_images);
                        ShowAnimation(mAnimation);
                    }

                    notifyDataSetChanged();
                }
            });
            imageViewHolder.popPrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clubMessage.getIs_praised() != null && !clubMessage.getIs_praised().isEmpty() && "1".equals(clubMessage.getIs_praised())) {
                        //已经点过赞，取消赞
                        ClubMessageUtil.cancelPraise(clubMessage.getActivityId(), clubId, context);
                    } else {
                        //没有点过赞，给朋友点赞,添加动画效果
                        ClubMessageUtil.addPraise(clubMessage.getActivityId(), clubId, context);
                        mAnimation.setImageResource(R.drawable.group_animation_images);
                        ShowAnimation(mAnimation);
                    }

                    notifyDataSetChanged();
                }
            });

            // The default avatar is set first so the recycled view does not keep another sender's
            // picture.
            imageViewHolder.ivImageAvatar.setImageDrawable(context
                    .getResources().getDrawable(R.drawable.default_avatar_small));
            if (TextUtils.isEmpty(clubMessage.getSmallAvatar())) {
                if (!TextUtils.isEmpty(clubMessage.getFromjid()) && !"null".equals(clubMessage.getFromjid())) {
                    // 获取头像路径
                    String userId = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        userId = clubMessage.getFromjid().substring(0, clubMessage.getFromjid().indexOf(
                                "@"));
                    } else {
                        userId = clubMessage.getFromjid();
                    }
                    String smallAvatarPath = UserSmallAvatar.getUserSmallAvatar(userId);
                    clubMessage.setSmallAvatar(smallAvatarPath);
                    if (!TextUtils.isEmpty(smallAvatarPath)) {
                        ImageLoader.getInstance().displayImage(smallAvatarPath,
                                imageViewHolder.ivImageAvatar);
                    }
                }
            } else {
                String smallAvatarPath = clubMessage.getSmallAvatar();
                if (!TextUtils.isEmpty(smallAvatarPath)) {
                    ImageLoader.getInstance().displayImage(smallAvatarPath, imageViewHolder.ivImageAvatar);
                }
            }

            // 头像点击事件
            imageViewHolder.ivImageAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mUserID = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        mUserID = clubMessage.getFromjid().substring(0, clubMessage.getFromjid()
                                .indexOf("@"));
                    } else {
                        mUserID = clubMessage.getFromjid();
                    }
                    Intent intent = new Intent(context, PersonalInformation.class);
                    intent.putExtra("uid", mUserID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // 设置文本时间戳内容
            if (!TextUtils.isEmpty(clubMessage.getUpdateTime()) && !"null".equals(clubMessage.getUpdateTime())) {
                // This text view receives the formatted timestamp, not message text.
                imageViewHolder.dynamic_layout_image_contenttext.setText(LxDateUtils
                        .todayOrTime(18, Long.parseLong(clubMessage
                                .getUpdateTime())));
            } else {
                imageViewHolder.dynamic_layout_image_contenttext.setText("");
            }


        } else if (TYPE_IMAGE_TEXT == type) {
            // Image-text row: the same picture, menu and praise handling as the image row, plus
            // the message text with expressions. A tap on the content block opens the detail
            // screen.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_image_text,
                        parent, false);
                imageTextViewHolder = new ImageTextViewHolder();
                imageTextViewHolder.ll_imageText_content = (LinearLayout) convertView.findViewById(R.id.ll_imageText_content);
                imageTextViewHolder.ivImageTextAvatar = (ImageView) convertView.findViewById(R.id.ivImageTextAvatar);
                imageTextViewHolder.imageView = (ImageView) convertView.findViewById(R.id.ivImageTextPic);
                imageTextViewHolder.textView = (TextView) convertView.findViewById(R.id.dynamic_layout_image_image_textview);
                imageTextViewHolder.pupImage = (ImageView) convertView.findViewById(R.id.dynamic_layout_imagetext_pup);
                imageTextViewHolder.pupupImage = convertView
                        .findViewById(R.id.dynamic_layout_imagetext_pup_container);
                imageTextViewHolder.popPrise = (ImageView) convertView.findViewById(R.id.dynamic_layout_imagetext_pup_praise_no);
                imageTextViewHolder.dynamic_layout_imagetext_pup_comment = (ImageView) convertView.findViewById(R.id.dynamic_layout_imagetext_pup_comment);
                imageTextViewHolder.tvImageTextDate = (TextView) convertView.findViewById(R.id.tvImageTextDate);
                imageTextViewHolder.mTextAnimation = (ImageView) convertView.findViewById(R.id.image_text_animation);
                imageTextViewHolder.vpImageTextPics = (ClubCustomViewPager) convertView.findViewById(R.id.vpImageTextPics);
                imageTextViewHolder.rlImageTextPicsContainer = (RelativeLayout) convertView
                        .findViewById(R.id.rlImageTextPicsContainer);
                imageTextViewHolder.pup_praise_num_imagetext = (TextView) convertView.findViewById(R.id.dynamic_layout_imagetext_pup_praise_num);
                imageTextViewHolder.pup_comment_imagetext = (TextView) convertView.findViewById(R.id.dynamic_imagetext_pup_comment_text);
                imageTextViewHolder.imagetext_container = (RelativeLayout) convertView.findViewById(R.id.dynamic_layout_imagetext_container);
                imageTextViewHolder.imagetext_white_hyaline = (RelativeLayout) convertView.findViewById(R.id.dynamic_imagetext_white_hyaline);
                convertView.setTag(imageTextViewHolder);
            } else {
                imageTextViewHolder = (ImageTextViewHolder) convertView.getTag();
            }

            if ("-1".equals(clubMessage.getIsSend())) {
                imageTextViewHolder.imagetext_white_hyaline.setVisibility(View.VISIBLE);
            } else {
                imageTextViewHolder.imagetext_white_hyaline.setVisibility(View.GONE);
            }

            // The overlay is passed as the error view with no progress view, so confirming a
            // resend only hides it.
            imageTextViewHolder.imagetext_white_hyaline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatDialog(clubMessage, v, null);
                }
            });


            // The comment icon, the content block and the single picture all go through
            // gotoDetail, so unsent messages get the toast rather than the detail screen.
            imageTextViewHolder.dynamic_layout_imagetext_pup_comment
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            gotoDetail(clubMessage);
                        }
                    });
            imageTextViewHolder.ll_imageText_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoDetail(clubMessage);
                }
            });


            if (!TextUtils.isEmpty(clubMessage.getUrl())) {
                String url = clubMessage.getUrl();
                try {
                    JSONArray jsonArray = new JSONArray(url);
                    // As in the image row, two or more picture entries use the pager and fewer use
                    // the single image view.
                    if (jsonArray.length() > 1) {
                        // 多张图片
                        imageTextViewHolder.imageView.setVisibility(View.GONE);
                        imageTextViewHolder.vpImageTextPics.setVisibility(View.VISIBLE);
                        ArrayList<ClubPicMessage> messageList = null;
                        // Same cache rule as the image row: the list is reused only once the
                        // message is sent; otherwise it is rebuilt from the JSON and cached.
                        if (clubMessage.getPicList() != null && clubMessage.getPicList().size() > 0
                                && "1".equals(clubMessage.getIsSend())) {
                            messageList = clubMessage.getPicList();
                            for (int i = 0, j = messageList.size(); i < j; i++) {
                                messageList.get(i).setSendState(clubMessage.getIsSend());
                                messageList.get(i).setActivityId(clubMessage.getActivityId());
                            }
                        } else {
                            messageList = new ArrayList<>();
                            for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String imageMiddle = "";
                                if (jsonObject.has("imageMiddle")) {
                                    imageMiddle = jsonObject.getString("imageMiddle");
                                }
                                String imageBig = "";
                                if (jsonObject.has("imageBig")) {
                                    imageBig = jsonObject.getString("imageBig");
                                }
                                String imageSmall = "";
                                if (jsonObject.has("imageSmall")) {
                                    imageSmall = jsonObject.getString("imageSmall");
                                }
                                String imageLocalPath = "";
                                if (jsonObject.has("imageLocalPath")) {
                                    imageLocalPath = jsonObject.getString("imageLocalPath");
                                }

                                ClubPicMessage clubPicMessage = new ClubPicMessage();
                                clubPicMessage.setActivityId(clubMessage.getActivityId());
                                clubPicMessage.setMessageId(clubMessage.getMessageId());
                                clubPicMessage.setContext(ClubMessageUtil.decode(clubMessage.getContext()));
                                clubPicMessage.setType(clubMessage.getType());
                                if (!TextUtils.isEmpty(clubId)) {
                                    clubPicMessage.setClubId(clubId);
                                }
                                clubPicMessage.setFromJId(clubMessage.getFromjid());
                                clubPicMessage.setImageBig(imageBig);
                                clubPicMessage.setImageMiddle(imageMiddle);
                                clubPicMessage.setImageSmall(imageSmall);
                                clubPicMessage.setImageLocalPath(imageLocalPath);
                                clubPicMessage.setSendState(clubMessage.getIsSend());
                                clubPicMessage.setUpdateTime(clubMessage.getUpdateTime());
                                clubPicMessage.setUserId(clubMessage.getAuthorId());

                                messageList.add(clubPicMessage);
                            }

                            clubMessage.setPicList(messageList);
                        }

                        // Here the number of page views follows the JSON array length, while the
                        // image row counts them from the picture list.
                        List<ImageView> views = new ArrayList<>(jsonArray.length());
                        for (int i = 0, j = jsonArray.length(); i < j; i++) {
                            ImageView view = (ImageView) ((LayoutInflater) context
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                                    R.layout.club_pic_item, null);

                            views.add(view);
                        }
                        ClubPicAdapter clubPicAdapter = new ClubPicAdapter(context, views,
                                messageList, false);
                        imageTextViewHolder.vpImageTextPics.setAdapter(clubPicAdapter);
                        imageTextViewHolder.vpImageTextPics
                                .setOffscreenPageLimit(TOTAL_COUNT);
                        imageTextViewHolder.vpImageTextPics.setCurrentItem(0);
                        imageTextViewHolder.vpImageTextPics
                                .setOnPageChangeListener(new ClubImageOnPageChangeListener(
                                        imageTextViewHolder.vpImageTextPics, imageTextViewHolder.rlImageTextPicsContainer));
                        imageTextViewHolder.vpImageTextPics.setTag(clubPicAdapter);
                    } else {
                        // 单张图片
                        imageTextViewHolder.imageView.setVisibility(View.VISIBLE);
                        imageTextViewHolder.vpImageTextPics.setVisibility(View.GONE);
                        // Unlike the image row, this branch caches the middle picture URL before
                        // the load starts. The local path fallback is still shown without being
                        // cached.
                        if (!TextUtils.isEmpty(clubMessage.getMiddlePic())) {
                            ImageLoader.getInstance().displayImage(clubMessage.getMiddlePic(),
                                    imageTextViewHolder.imageView, defaultOptions);
                        } else {
                            // 单张图片
                            for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("imageMiddle")) {
                                    String imageUrl = jsonObject.getString("imageMiddle");
                                    if (!TextUtils.isEmpty(imageUrl)) {
                                        clubMessage.setMiddlePic(imageUrl);
                                        ImageLoader.getInstance().displayImage(imageUrl,
                                                imageTextViewHolder.imageView, defaultOptions);
                                    } else {// 加载本地图片
                                        if (jsonObject.has("imageLocalPath")) {
                                            String iamgeLocalPath = jsonObject
                                                    .getString("imageLocalPath");
                                            if (!TextUtils.isEmpty(iamgeLocalPath)) {
                                                ImageLoader.getInstance().displayImage(
                                                        UriUtil.CheckUri(iamgeLocalPath),
                                                        imageTextViewHolder.imageView, defaultOptions);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }


                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            imageTextViewHolder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // 加点击
                    gotoDetail(clubMessage);
                }
            });

            // 弹出框是否展开
            if (hashMap.containsKey(clubMessage.getId())) {
                imageTextViewHolder.pupupImage.setVisibility(View.VISIBLE);
            } else {
                imageTextViewHolder.pupupImage.setVisibility(View.GONE);
            }
            // 显示点赞数
            imageTextViewHolder.pup_praise_num_imagetext.setText("");
            if (clubMessage.getPraise_count() != null && !clubMessage.getPraise_count().isEmpty()) {
                imageTextViewHolder.pup_praise_num_imagetext.setText(new StringBuilder().append(clubMessage.getPraise_count()).toString());
            }
            // 显示评论数
            imageTextViewHolder.pup_comment_imagetext.setText("");
            if (clubMessage.getComment_count() != null && !clubMessage.getComment_count().isEmpty()) {
                imageTextViewHolder.pup_comment_imagetext.setText(new StringBuilder().append(clubMessage.getComment_count()).toString());
            }

            imageTextViewHolder.pupImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("1".equals(clubMessage.getIsSend())) {
                        showPop(clubMessage.getId(), clubMessage);
                    } else {
                        //提示群数据还在上传中
                        Toast.makeText(context, context.getString(R.string.clubploadFailed), Toast.LENGTH_SHORT).show();

                    }
                }
            });

            //看是否是已经点赞
            if (clubMessage.getIs_praised() != null && !clubMessage.getIs_praised().isEmpty() && "1".equals(clubMessage.getIs_praised())) {
                //点过赞
                imageTextViewHolder.popPrise.setImageResource(R.drawable.lx_icon_collection_pressed);
            } else {
                //没有点过赞
                imageTextViewHolder.popPrise.setImageResource(R.drawable.lx_icon_collection_normal);
            }
            // Captured so the praise click animates this row's own animation view.
            final ImageView mTextAnimation = imageTextViewHolder.mTextAnimation;
            imageTextViewHolder.popPrise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clubMessage.getIs_praised() != null && !clubMessage.getIs_praised().isEmpty() && "1".equals(clubMessage.getIs_praised())) {
                        //已经点过赞，取消赞
                        ClubMessageUtil.cancelPraise(clubMessage.getActivityId(), clubId, context);
                    } else {
                        //没有点过赞，给朋友点赞,添加动画效果
                        ClubMessageUtil.addPraise(clubMessage.getActivityId(), clubId, context);
                        mTextAnimation.setImageResource(R.drawable.group_animation_images);
                        ShowAnimation(mTextAnimation);
                    }
                    notifyDataSetChanged();
                }
            });

            imageTextViewHolder.ivImageTextAvatar.setImageDrawable(context
                    .getResources().getDrawable(R.drawable.default_avatar_small));
            if (TextUtils.isEmpty(clubMessage.getSmallAvatar())) {
                if (!TextUtils.isEmpty(clubMessage.getFromjid()) && !"null".equals(clubMessage.getFromjid())) {
                    // 获取头像路径
                    String userId = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        userId = clubMessage.getFromjid().substring(0, clubMessage.getFromjid().indexOf(
                                "@"));
                    } else {
                        userId = clubMessage.getFromjid();
                    }
                    String smallAvatarPath = UserSmallAvatar.getUserSmallAvatar(userId);
                    clubMessage.setSmallAvatar(smallAvatarPath);
                    if (!TextUtils.isEmpty(smallAvatarPath)) {
                        ImageLoader.getInstance().displayImage(smallAvatarPath,
                                imageTextViewHolder.ivImageTextAvatar);
                    }
                }
            } else {
                String smallAvatarPath = clubMessage.getSmallAvatar();
                if (!TextUtils.isEmpty(smallAvatarPath)) {
                    ImageLoader.getInstance().displayImage(smallAvatarPath,
                            imageTextViewHolder.ivImageTextAvatar);
                }
            }

            // 头像点击事件
            imageTextViewHolder.ivImageTextAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mUserID = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        mUserID = clubMessage.getFromjid().substring(0, clubMessage.getFromjid()
                                .indexOf("@"));
                    } else {
                        mUserID = clubMessage.getFromjid();
                    }
                    Intent intent = new Intent(context, PersonalInformation.class);
                    intent.putExtra("uid", mUserID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // 设置文本内容
            imageTextViewHolder.textView.setText("");
            // The decoded text goes through replace here, not the replaceWithNumber used by text
            // rows, before getExpressionsString applies the f000 to f107 code pattern. An empty
            // context leaves the view cleared.
            if (!TextUtils.isEmpty(clubMessage.getContext())) {
                String replaceString = clubExpressionUtil.replace(ClubMessageUtil.decode(clubMessage.getContext()), context);
                imageTextViewHolder.textView.setText(clubExpressionUtil.getExpressionsString(context, replaceString,"f0[0-9]{2}|f10[0-7]"));
            }

            // 设置文本时间戳内容
            if (!TextUtils.isEmpty(clubMessage.getUpdateTime()) && !"null".equals(clubMessage.getUpdateTime())) {
                imageTextViewHolder.tvImageTextDate.setText(LxDateUtils
                        .todayOrTime(18, Long.parseLong(clubMessage
                                .getUpdateTime())));
            } else {
                imageTextViewHolder.tvImageTextDate.setText("");
            }

        } else if (TYPE_LOCATION == type) {
            // Location row: the place text from call, a map thumbnail that opens the shared
            // location screen, the send state, and a bubble colored by sender.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_location, parent,
                        false);
                locationViewHolder = new LocationViewHolder();
                locationViewHolder.fl_location_container = (FrameLayout) convertView.findViewById(R.id.fl_location_container);
                locationViewHolder.textView = (TextView) convertView.findViewById(R.id.dynamic_layout_location_locationtext);
                locationViewHolder.ivLocationAvatar = (ImageView) convertView.findViewById(R.id.ivLocationAvatar);
                locationViewHolder.tvLocationDate = (TextView) convertView.findViewById(R.id.tvLocationDate);
                locationViewHolder.new_chat_out_iv_picture = (ImageView) convertView.findViewById(R.id.new_chat_out_iv_picture);
                locationViewHolder.location_send_error = (ImageView) convertView.findViewById(R.id.location_send_error);
                locationViewHolder.location_send_progress = (ProgressBar) convertView.findViewById(R.id.location_send_progress);
                locationViewHolder.location_send_container = (RelativeLayout) convertView.findViewById(R.id.location_send_container);
                convertView.setTag(locationViewHolder);
            } else {
                locationViewHolder = (LocationViewHolder) convertView.getTag();
            }
            // Only the progress view is captured. The error icon arrives as the clicked view, so
            // confirming a resend hides it and shows the spinner.
            final ProgressBar locationSendProgress = locationViewHolder.location_send_progress;
            locationViewHolder.location_send_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatDialog(clubMessage, v, locationSendProgress);
                }
            });
            // 设置文本发送时间
            if (!TextUtils.isEmpty(clubMessage.getUpdateTime()) && !"null".equals(clubMessage.getUpdateTime())) {
                locationViewHolder.tvLocationDate.setText(LxDateUtils.todayOrTime(
                        18, Long.parseLong(clubMessage.getUpdateTime())));
            } else {
                locationViewHolder.tvLocationDate.setText("");
            }

            // Same three send states as the text row: "1" shows nothing, "0" the spinner, "-1" the
            // error icon.
            if ("1".equals(clubMessage.getIsSend())) {
                locationViewHolder.location_send_error.setVisibility(View.GONE);
                locationViewHolder.location_send_progress.setVisibility(View.GONE);
            } else if ("0".equals(clubMessage.getIsSend())) {
                locationViewHolder.location_send_progress.setVisibility(View.VISIBLE);
                locationViewHolder.location_send_error.setVisibility(View.GONE);
            } else if ("-1".equals(clubMessage.getIsSend())) {
                locationViewHolder.location_send_progress.setVisibility(View.GONE);
                locationViewHolder.location_send_error.setVisibility(View.VISIBLE);
            }

            // call holds the text shown with the map thumbnail. A null, empty or literal "null"
            // value leaves it blank.
            if (clubMessage.getCall() != null && !TextUtils.isEmpty(clubMessage.getCall()) && !"null".equals(clubMessage.getCall())) {
                // 设置文本内容
                locationViewHolder.textView.setText(clubMessage.getCall());
            } else {
                locationViewHolder.textView.setText("");
            }

            // Default avatar and gray bubble come first; the sender check further down decides the
            // final bubble color.
            locationViewHolder.ivLocationAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar_small));
            locationViewHolder.fl_location_container.setBackgroundResource(R.drawable.lx_dialogbox_gray);

            locationViewHolder.new_chat_out_iv_picture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 地图显示
                    Intent intent = new Intent(context, CheckShareLoactionActivity.class);

                    try {
                        String content = clubMessage.getContext();

                        if (!TextUtils.isEmpty(content)) {
                            String text = ClubMessageUtil.decode(content);
                            // The decoded context is split on '|', longitude first and latitude
                            // second. For example "116.39|39.91" sends longtitude "116.39" and
                            // latitude "39.91" as string extras. With fewer than two parts nothing
                            // starts, and any exception while parsing is only logged.
                            String[] strings = text.split("\\|");
                            if (strings.length > 1) {
                                String log = strings[0];
                                String lat = strings[1];
                                intent.putExtra("longtitude", log);
                                intent.putExtra("latitude", lat);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Same avatar rule as the other rows: a stored path is reused; otherwise the path is
            // looked up from the id before '@' and stored on the message.
            if (TextUtils.isEmpty(clubMessage.getSmallAvatar())) {
                if (!TextUtils.isEmpty(clubMessage.getFromjid()) && !"null".equals(clubMessage.getFromjid())) {
                    // 获取头像路径
                    String userId = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        userId = clubMessage.getFromjid().substring(0, clubMessage.getFromjid().indexOf(
                                "@"));
                    } else {
                        userId = clubMessage.getFromjid();
                    }
                    String smallAvatarPath = UserSmallAvatar.getUserSmallAvatar(userId);
                    clubMessage.setSmallAvatar(smallAvatarPath);
                    if (!TextUtils.isEmpty(smallAvatarPath)) {
                        ImageLoader.getInstance().displayImage(smallAvatarPath,
                                locationViewHolder.ivLocationAvatar);
                    }
                }
            } else {
                String smallAvatarPath = clubMessage.getSmallAvatar();
                if (!TextUtils.isEmpty(smallAvatarPath)) {
                    ImageLoader.getInstance().displayImage(smallAvatarPath,
                            locationViewHolder.ivLocationAvatar);
                }
            }

            // 头像点击事件
            locationViewHolder.ivLocationAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mUserID = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        mUserID = clubMessage.getFromjid().substring(0, clubMessage.getFromjid()
                                .indexOf("@"));
                    } else {
                        mUserID = clubMessage.getFromjid();
                    }
                    Intent intent = new Intent(context, PersonalInformation.class);
                    intent.putExtra("uid", mUserID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            locationViewHolder.textView.setText("");
            if (!TextUtils.isEmpty(clubMessage.getCall())) {
                // 设置文本内容
                locationViewHolder.textView.setText(clubMessage.getCall());
            }

            // split("@")[0] keeps the part before the first '@', or the whole string when there is
            // none, which matches the substring rule used for avatars.
            if (clubMessage.getFromjid().split("@")[0].equals(UserInfoUtil.getUserId(context))) {
                // 自发
                locationViewHolder.fl_location_container
                        .setBackgroundResource(R.drawable.lx_dialogbox_green_left);
            } else {
                // 他发
                locationViewHolder.fl_location_container
                        .setBackgroundResource(R.drawable.lx_dialogbox_gray);
            }
        } else if (TYPE_AUDIO == type) {
            // Audio row: duration label, play icon, send state and avatar. Tapping the bubble
            // plays the clip from the local cache, or downloads it first.
            if (convertView == null) {
                audioViewHolder = new AudioViewHolder();
                // Unlike the other rows, this layout is inflated with a null parent, so its root's
                // XML layout params are not applied.
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_audio, null);
                audioViewHolder.dynamic_layout_text_header = (FrameLayout) convertView.findViewById(R.id.dynamic_layout_text_header);
                audioViewHolder.ivAudioAvatar = (ImageView) convertView.findViewById(R.id.ivAudioAvatar);
                audioViewHolder.ivRecord = (ImageView) convertView.findViewById(R.id.ivRecord);
                audioViewHolder.ll_audio_content_container = (LinearLayout) convertView.findViewById(R.id.ll_audio_content_container);
                audioViewHolder.tvAudioLength = (TextView) convertView.findViewById(R.id.tvAudioLength);
                audioViewHolder.tvAudioTime = (TextView) convertView.findViewById(R.id.tvAudioTime);
                audioViewHolder.audio_send_container = (RelativeLayout) convertView.findViewById(R.id.audio_send_container);
                audioViewHolder.send_error = (ImageView) convertView.findViewById(R.id.audio_send_error);
                audioViewHolder.audio_send_progress = (ProgressBar) convertView.findViewById(R.id.audio_send_progress);
                audioViewHolder.audio_send_no_readed = (ImageView) convertView.findViewById(R.id.audio_send_no_readed);
                convertView.setTag(audioViewHolder);
            } else {
                audioViewHolder = (AudioViewHolder) convertView.getTag();
            }
            // The play icon is reset to the idle gray image because a recycled row may still show
            // another clip's state.
            audioViewHolder.ivRecord.setImageResource(R.drawable.lx_icon_voice_gray);
            final ImageView audioSendError = audioViewHolder.send_error;
            final ProgressBar audioSendProgress = audioViewHolder.audio_send_progress;
            audioViewHolder.send_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatDialog(clubMessage, audioSendError, audioSendProgress);

                }
            });

            // "1", "0" and "-1" show nothing, the spinner or the error icon for the voice upload.
            // Other values leave both views unchanged.
            if ("1".equals(clubMessage.getIsSend())) {
                audioViewHolder.send_error.setVisibility(View.GONE);
                audioViewHolder.audio_send_progress.setVisibility(View.GONE);
            } else if ("0".equals(clubMessage.getIsSend())) {
                audioViewHolder.audio_send_progress.setVisibility(View.VISIBLE);
                audioViewHolder.send_error.setVisibility(View.GONE);
            } else if ("-1".equals(clubMessage.getIsSend())) {
                audioViewHolder.audio_send_progress.setVisibility(View.GONE);
                audioViewHolder.send_error.setVisibility(View.VISIBLE);
            }

            // Final copy so the click hands this row's icon both to the player and to mRecordInfo.
            final ImageView ivRecord = audioViewHolder.ivRecord;

            // A remote audioUrl that is neither empty nor "null" takes priority. Its cache file is
            // named from the URL plus ".amr" and placed in the image loader cache directory when
            // an SD card exists, otherwise in the app cache directory.
            audioViewHolder.ll_audio_content_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String audioUrl = "";
                    if (!TextUtils.isEmpty(clubMessage.getAudioUrl()) && !"null".equals(clubMessage.getAudioUrl())) {
                        audioUrl = clubMessage.getAudioUrl();
                    }
                    if (!TextUtils.isEmpty(audioUrl)) {
                        String localPath = "";
                        if (IOUtils.isSDCardExists()) {
                            localPath = IOUtils.getImageLoaderCacheDir().getPath()
                                    + File.separator + IOUtils.getFilenameByUrl(audioUrl) + ".amr";
                        } else {
                            localPath = Application.getContext().getCacheDir()
                                    + File.separator + IOUtils.getFilenameByUrl(audioUrl) + ".amr";
                        }
                        File file = new File(localPath);
                        // length() returns 0 for a missing file, so only an existing non-empty
                        // file plays at once. Playing also records the clip in mRecordInfo and
                        // sets canRecordPlay, which onNear reads.
                        if (file != null && file.length() > 0) {
                            AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
                            GlobalVar.canRecordPlay = true;
                            mRecordInfo = new RecordInfo();
                            mRecordInfo.currentfilePath = localPath;
                            mRecordInfo.imageView = ivRecord;
                            mRecordInfo.currentPosition = position;
                            AlrerexCoreUiHelper.playRecord(context, localPath, ivRecord,
                                    true, position);
                        } else {
                            // 下载音频
                            VICFileStorage.downloadResouse(audioUrl, localPath, new ResponseListener() {

                                // This tap only starts the download. Success or failure sets
                                // isOtherReceived to "1" or "0" and saves the message; playback
                                // needs another tap once the file exists.
                                @Override
                                public void onResponse(ResponseResult result) {
                                    clubMessage.setIsOtherReceived("1");
                                    DbService.getInstance().saveMessage(clubMessage);
                                }

                                @Override
                                public void onFailure(int statusCode, String detailMessage) {
                                    clubMessage.setIsOtherReceived("0");
                                    DbService.getInstance().saveMessage(clubMessage);
                                }
                            });
                        }
                    } else {
                        // With no remote URL, the local recording path is played directly. If that
                        // path is empty too, the tap does nothing.
                        String audioLocalUrl = clubMessage.getAudioLocalUrl();
                        if (!TextUtils.isEmpty(audioLocalUrl)) {
                            AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
                            GlobalVar.canRecordPlay = true;
                            mRecordInfo = new RecordInfo();
                            mRecordInfo.currentfilePath = audioLocalUrl;
                            mRecordInfo.imageView = ivRecord;
                            mRecordInfo.currentPosition = position;
                            AlrerexCoreUiHelper.playRecord(context, audioLocalUrl, ivRecord, true,
                                    position);
                        }
                    }
                }
            });

            // When audioUrl is not set yet, the remote URL and local path are read from the url
            // JSON and cached on the message. This runs after the listener is attached, but the
            // listener reads the message at click time, so it sees these values.
            if (!TextUtils.isEmpty(clubMessage.getAudioUrl()) && !"null".equals(clubMessage.getAudioUrl())) {
                clubMessage.getAudioUrl();
            } else {
                if (!TextUtils.isEmpty(clubMessage.getUrl()) && !"null".equals(clubMessage.getUrl())) {
                    String url = clubMessage.getUrl();
                    try {
                        JSONArray jsonArray = new JSONArray(url);
                        for (int i = 0, j = jsonArray.length(); i < j; i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("audioUrl")) {
                                String audioUrl = jsonObject.getString("audioUrl");
                                if (!TextUtils.isEmpty(audioUrl) && !"null".equals(audioUrl)) {
                                    clubMessage.setAudioUrl(audioUrl);
                                }
                            }
                            if (jsonObject.has("audioLocalUrl")) {
                                String audioLocalUrl = jsonObject.getString("audioLocalUrl");
                                if (!TextUtils.isEmpty(audioLocalUrl) && !"null".equals(audioLocalUrl)) {
                                    clubMessage.setAudioLocalUrl(audioLocalUrl);
                                }
                            }
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

            // The bubble's tag holds the message currently shown in this row.
            audioViewHolder.ll_audio_content_container.setTag(clubMessage);
            // context holds the clip length, shown with a trailing double quote; for example "7"
            // is shown as 7".
            if (!TextUtils.isEmpty(clubMessage.getContext()) && !"null".equals(clubMessage.getContext())) {
                audioViewHolder.tvAudioLength.setText(new StringBuilder().append(clubMessage.getContext()).append("\"").toString());
            } else {
                audioViewHolder.tvAudioLength.setText("");
            }
            // The timestamp is parsed as in the other rows, and a non-numeric value throws.
            if (!TextUtils.isEmpty(clubMessage.getUpdateTime()) && !"null".equals(clubMessage.getUpdateTime())) {
                audioViewHolder.tvAudioTime.setText(LxDateUtils
                        .todayOrTime(18, Long.parseLong(clubMessage
                                .getUpdateTime())));
            } else {
                audioViewHolder.tvAudioTime.setText("");
            }

            audioViewHolder.ivAudioAvatar.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar_small));
            if (TextUtils.isEmpty(clubMessage.getSmallAvatar())) {
                if (!TextUtils.isEmpty(clubMessage.getFromjid()) && !"null".equals(clubMessage.getFromjid())) {
                    // 获取头像路径
                    String userId = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        userId = clubMessage.getFromjid().substring(0, clubMessage.getFromjid().indexOf(
                                "@"));
                    } else {
                        userId = clubMessage.getFromjid();
                    }
                    String smallAvatarPath = UserSmallAvatar.getUserSmallAvatar(userId);
                    clubMessage.setSmallAvatar(smallAvatarPath);
                    if (!TextUtils.isEmpty(smallAvatarPath)) {
                        ImageLoader.getInstance().displayImage(smallAvatarPath,
                                audioViewHolder.ivAudioAvatar);
                    }
                }
            } else {
                String smallAvatarPath = clubMessage.getSmallAvatar();
                if (!TextUtils.isEmpty(smallAvatarPath)) {
                    ImageLoader.getInstance().displayImage(smallAvatarPath, audioViewHolder.ivAudioAvatar);
                }
            }
            // 头像点击事件
            audioViewHolder.ivAudioAvatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mUserID = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        mUserID = clubMessage.getFromjid().substring(0, clubMessage.getFromjid()
                                .indexOf("@"));
                    } else {
                        mUserID = clubMessage.getFromjid();
                    }
                    Intent intent = new Intent(context, PersonalInformation.class);
                    intent.putExtra("uid", mUserID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

            // The same sender check as the location row picks the green bubble for the current
            // user and gray for others.
            if (clubMessage.getFromjid().split("@")[0].equals(UserInfoUtil.getUserId(context))) {
                // 自发
                audioViewHolder.ll_audio_content_container
                        .setBackgroundResource(R.drawable.lx_dialogbox_green_left);
            } else {
                // 他发
                audioViewHolder.ll_audio_content_container
                        .setBackgroundResource(R.drawable.lx_dialogbox_gray);
            }

        } else if (TYPE_STICKER == type) {
            // Sticker row: a sticker image taken from a URL, the built-in set or the url JSON,
            // plus avatar, timestamp and send state.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_sticker,
                        parent, false);
                stickerViewHolder = new StickerViewHolder();
                stickerViewHolder.imageView = (ImageView) convertView.findViewById(R.id.dynamic_layout_sticker_imagecontent);
                stickerViewHolder.headImage = (ImageView) convertView.findViewById(R.id.dynamic_layout_sticker_header_image);
                stickerViewHolder.tvStickerDate = (TextView) convertView.findViewById(R.id.tvStickerDate);
                stickerViewHolder.sticker_send_error = (ImageView) convertView.findViewById(R.id.sticker_send_error);
                stickerViewHolder.sticker_send_progress = (ProgressBar) convertView.findViewById(R.id.sticker_send_progress);
                stickerViewHolder.sticker_send_container = (RelativeLayout) convertView.findViewById(R.id.sticker_send_container);
                convertView.setTag(stickerViewHolder);
            } else {
                stickerViewHolder = (StickerViewHolder) convertView.getTag();
            }
            final ProgressBar stickerSendProgress = stickerViewHolder.sticker_send_progress;
            stickerViewHolder.sticker_send_error.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRepeatDialog(clubMessage, v, stickerSendProgress);

                }
            });

            if ("1".equals(clubMessage.getIsSend())) {
                stickerViewHolder.sticker_send_error.setVisibility(View.GONE);
                stickerViewHolder.sticker_send_progress.setVisibility(View.GONE);
            } else if ("0".equals(clubMessage.getIsSend())) {
                stickerViewHolder.sticker_send_progress.setVisibility(View.VISIBLE);
                stickerViewHolder.sticker_send_error.setVisibility(View.GONE);
            } else if ("-1".equals(clubMessage.getIsSend())) {
                stickerViewHolder.sticker_send_progress.setVisibility(View.GONE);
                stickerViewHolder.sticker_send_error.setVisibility(View.VISIBLE);
            }

            stickerViewHolder.headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_avatar_small));
            // The image is cleared first, so a recycled row does not show the previous sticker
            // while the new one loads or when none is found.
            if (stickerViewHolder.imageView != null) {
                stickerViewHolder.imageView.setImageResource(0);
            }
            // Lookup order: first a cached stickerUrl, then the built-in sticker whose number
            // equals the decoded context, drawn from its pic_b drawable name.
            if (!TextUtils.isEmpty(clubMessage.getStickerUrl())) {
                ImageLoader.getInstance().displayImage(clubMessage.getStickerUrl(),
                        stickerViewHolder.imageView, defaultOptions);
            } else {
                Expression expression = getSticker(ClubMessageUtil.decode(clubMessage.getContext()));
                if (expression != null) {
                    stickerViewHolder.imageView.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, expression.getPic_b())));
                } else {
                    // Last fallback: each non-empty stickerUrl in the url JSON is cached on the
                    // message and displayed. A malformed string is only logged, and the image
                    // stays cleared.
                    if (!TextUtils.isEmpty(clubMessage.getUrl()) && !"null".equals(clubMessage.getUrl())) {
                        String url = clubMessage.getUrl();
                        try {
                            JSONArray jsonArray = new JSONArray(url);
                            for (int i = 0, j = jsonArray.length(); i < j; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("stickerUrl")) {
                                    String stickerUrl = jsonObject.getString("stickerUrl");
                                    if (!TextUtils.isEmpty(stickerUrl)) {
                                        clubMessage.setStickerUrl(stickerUrl);
                                        ImageLoader.getInstance().displayImage(stickerUrl,
                                                stickerViewHolder.imageView, defaultOptions);
                                    }
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            stickerViewHolder.headImage.setImageDrawable(context.getResources()
                    .getDrawable(R.drawable.default_avatar_small));
            // Avatar rule as in the other rows, applied after the default avatar is set just
            // above.
            if (TextUtils.isEmpty(clubMessage.getSmallAvatar())) {
                if (!TextUtils.isEmpty(clubMessage.getFromjid()) && !"null".equals(clubMessage.getFromjid())) {
                    // 获取头像路径
                    String userId = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        userId = clubMessage.getFromjid().substring(0, clubMessage.getFromjid().indexOf(
                                "@"));
                    } else {
                        userId = clubMessage.getFromjid();
                    }
                    String smallAvatarPath = UserSmallAvatar.getUserSmallAvatar(userId);
                    clubMessage.setSmallAvatar(smallAvatarPath);
                    if (!TextUtils.isEmpty(smallAvatarPath)) {
                        ImageLoader.getInstance().displayImage(smallAvatarPath,
                                stickerViewHolder.headImage);
                    }
                }
            } else {
                String smallAvatarPath = clubMessage.getSmallAvatar();
                if (!TextUtils.isEmpty(smallAvatarPath)) {
                    ImageLoader.getInstance().displayImage(smallAvatarPath,
                            stickerViewHolder.headImage);
                }
            }

            // 头像点击事件
            stickerViewHolder.headImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String mUserID = "";
                    if (clubMessage.getFromjid().contains("@")) {
                        mUserID = clubMessage.getFromjid().substring(0, clubMessage.getFromjid()
                                .indexOf("@"));
                    } else {
                        mUserID = clubMessage.getFromjid();
                    }
                    Intent intent = new Intent(context, PersonalInformation.class);
                    intent.putExtra("uid", mUserID);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // 设置文本发送时间
            if (!TextUtils.isEmpty(clubMessage.getUpdateTime()) && !"null".equals(clubMessage.getUpdateTime())) {
                stickerViewHolder.tvStickerDate.setText(LxDateUtils
                        .todayOrTime(18, Long.parseLong(clubMessage
                                .getUpdateTime())));
            } else {
                stickerViewHolder.tvStickerDate.setText("");
            }

        } else if (TYPE_TIME_STAMP == type) {
            // Timestamp row: the raw, undecoded context is shown as the text.
            TimeStampViewHolder timeStampViewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_timestamp,
                        parent, false);
                timeStampViewHolder = new TimeStampViewHolder();
                timeStampViewHolder.textView = (TextView) convertView.findViewById(R.id.dynamic_layout_timestamp_text);
                convertView.setTag(timeStampViewHolder);
            } else {
                timeStampViewHolder = (TimeStampViewHolder) convertView.getTag();
            }

            // Cleared before being set again. A null context leaves the view empty, because
            // TextView shows null as empty text.
            timeStampViewHolder.textView.setText("");
            // 设置文本时间戳内容
            timeStampViewHolder.textView.setText(clubMessage.getContext());
        } else {
            // An unrecognized message gets the timestamp layout hidden with GONE, and its holder
            // has no text view set. Because TYPE_DEFAULE has its own view type, these hidden views
            // are recycled only into other unrecognized rows, never into timestamp rows.
            TimeStampViewHolder timeStampViewHolder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.dynamic_layout_listview_timestamp,
                        parent, false);
                timeStampViewHolder = new TimeStampViewHolder();
                convertView.setTag(timeStampViewHolder);
            } else {
                timeStampViewHolder = (TimeStampViewHolder) convertView.getTag();
            }

            convertView.setVisibility(View.GONE);

        }


        // Either the recycled convertView or the one just inflated, now bound to this position's
        // message.
        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public int getItemViewType(int position) {
        // Only "sysmsg" with one of the nine listed types becomes TYPE_SYSTEM, and only "msg" with
        // one of the seven listed types gets its content type. Every other pair, such as "sysmsg"
        // with "join" or an unknown action, stays TYPE_DEFAULE and is hidden. For example, "msg"
        // with "textImage" gives 3 and "msg" with "timeStamp" gives 7.
        int type;
        String action = mList.get(position).getAction();
        String type2 = mList.get(position).getType();
        type = TYPE_DEFAULE;
        if ("sysmsg".equals(action)) {
            if ("create".equals(type2) || "invite".equals(type2) || "subject".equals(type2)
                    || "quit".equals(type2) || "kick".equals(type2) || "cover".equals(type2)
                    || "allowInvite".equals(type2) || "dismiss".equals(type2) || "birthday".equals(type2)) {
                type = TYPE_SYSTEM;
            }
        } else if ("msg".equals(action)) {
            if ("audio".equals(type2)) {
                type = TYPE_AUDIO;
            } else if ("image".equals(type2)) {
                type = TYPE_IMAGE;
            } else if ("textImage".equals(type2)) {
                type = TYPE_IMAGE_TEXT;
            } else if ("location".equals(type2)) {
                type = TYPE_LOCATION;
            } else if ("sticker".equals(type2)) {
                type = TYPE_STICKER;
            } else if ("text".equals(type2)) {
                type = TYPE_TEXT;
                // 时间戳消息
            } else if ("timeStamp".equals(type2)) {
                type = TYPE_TIME_STAMP;
            }
        }
        return type;
    }

    /**
     * 按编号查找贴图，找不到时返回 null
     */
    private Expression getSticker(String number) {
        // Returns the first entry whose number equals the argument, or null when none does or the
        // list is empty. The argument must be non-null because equals is called on it.
        Expression expression = null;
        for (int i = 0, j = expressionList.size(); i < j; i++) {
            if (number.equals(expressionList.get(i).getNumber())) {
                expression = expressionList.get(i);
                break;
            }
        }
        return expression;
    }

    /**
     * 显示评论菜单
     *
     * @Title: showPop
     * @param clubMessageId
     */
    private void showPop(final long clubMessageId, final ClubMessage clubMessage) {

        // Toggle: the first tap on a message's menu icon adds its id and shows the menu, and the
        // second tap removes it. notifyDataSetChanged then rebinds the visible rows so the
        // container visibility follows the map.
        if (hashMap.containsKey(clubMessageId)) {
            // 找到键值对,删除
            hashMap.remove(clubMessageId);
        } else {
            // 找不到这个键值对,添加
            hashMap.put(clubMessageId, clubMessage);
        }
        notifyDataSetChanged();
    }

    /**
     * The current music volume is saved first so onFar can restore it. Only while a clip is
     * playing does it switch to MODE_IN_CALL and set music volume to three quarters of the maximum
     * using integer math; for example, a maximum of 15 gives 45 / 4 = 11.
     */
    @Override
    public void onNear() {
        // 距离小于阀值
        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The media manager is checked for null because no player may exist yet.
        if (AlrerexCoreUiHelper.getsMediaManager() != null
                && AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
            // 设置成听筒模式
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
            AudioManager localAudioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            int max = localAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            localAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * 3
                    / 4, AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
        }

        // When canRecordPlay is set, the clip in mRecordInfo is stopped and played again. This
        // relies on an audio click having filled mRecordInfo.
        if (GlobalVar.canRecordPlay) {
            AlrerexCoreUiHelper.stopRecord();
            AlrerexCoreUiHelper.playRecord(context, mRecordInfo.currentfilePath, mRecordInfo.imageView,
                    true, mRecordInfo.currentPosition);
        }
    }

    /**
     * Restores the volume from the latest onNear, or the int default 0 if onNear has not run yet,
     * then returns to MODE_NORMAL for the loudspeaker.
     */
    @Override
    public void onFar() {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
                AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_VIBRATE);
        // 设置成外放模式
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
    }

    /**
     * The animation object is shared by every row of this adapter, and it is loaded once with the
     * adapter's context. Each call replaces its listener, so the view passed
     * in this call is the one hidden when the animation ends.
     */
    public void ShowAnimation(final ImageView mAnimation) {
        // Loaded on first use and reused by all later calls.
        if (mLitteAnimation == null) {
            mLitteAnimation = AnimationUtils.loadAnimation(context, R.anim.group_animation_image);
        }
        mAnimation.setVisibility(View.VISIBLE);
        mAnimation.startAnimation(mLitteAnimation);
        mLitteAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAnimation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAnimation.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Drops the context reference. Any bind, click or proximity callback that reaches context
     * afterwards would throw NullPointerException, so it belongs only where the list is no longer
     * used.
     */
    public void clearContext() {
        context = null;
    }

    /**
     * Only a sent message opens the detail screen, with message_id and activity_id extras; an
     * unsent one only gets a toast. Here the club id comes from the message's own club, not from
     * the adapter's clubId.
     */
    public void gotoDetail(ClubMessage clubMessage) {
        if ("1".equals(clubMessage.getIsSend())) {
            // 跳转到详细页
            Intent intentDynamic = new Intent(context, GroupPhotoDetailActivity.class);
            intentDynamic.putExtra("message_id", clubMessage.getMessageId());
            intentDynamic.putExtra("activity_id", clubMessage.getActivityId());
            // The host id is passed in its toString form, and the extra is omitted when the club,
            // the id or its text is missing.
            if (clubMessage.getClub() != null && clubMessage.getClub().getHostId() != null && !TextUtils.isEmpty(clubMessage.getClub().getHostId().toString())) {
                intentDynamic.putExtra("club_id", clubMessage.getClub().getHostId().toString());
            }
            intentDynamic.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentDynamic);
        } else {
            //提交动态信息正在上传请稍后
            Toast.makeText(context, context.getString(R.string.clubploadFailed), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Views of a text row, looked up once at inflation and stored as the row's tag.
     */
    private class TextViewHolder {
        TextView tvGTextContext;
        TextView tvGTextTime;
        ImageView ivGroupTextAvatar;
        RelativeLayout text_send_container;
        ProgressBar text_send_progress;
        ImageView text_send_error;
        LinearLayout ll_text_content_container;
    }

    /**
     * Views of an audio row. The bubble container additionally carries the message as its own tag.
     */
    private class AudioViewHolder {
        ImageView send_error;
        TextView tvAudioTime;
        RelativeLayout audio_send_container;
        ImageView ivAudioAvatar;
        TextView tvAudioLength;
        ProgressBar audio_send_progress;
        ImageView ivRecord;
        ImageView audio_send_no_readed;
        LinearLayout ll_audio_content_container;
        FrameLayout dynamic_layout_text_header;
    }

    /**
     * Views of an image row: the single picture, the pager and its container, the menu with its
     * counters and animation view, and the failure overlay.
     */
    private class ImageViewHolder {
        ImageView imageView;
        ImageView pupImage;
        View pupupImage;
        ImageView dynamic_layout_image_pup_comment;
        ImageView popPrise;
        TextView dynamic_layout_image_contenttext;
        ImageView mImgAnimation;
        ClubCustomViewPager vpImagePics;
        RelativeLayout rlImagePicsContainer;
        TextView pup_praise_num;
        TextView pup_comment_text;
        ImageView ivImageAvatar;
        RelativeLayout image_white_hyaline;
    }

    /**
     * Views of an image-text row: the image row's set plus the text view and the clickable content
     * block.
     */
    private class ImageTextViewHolder {
        LinearLayout ll_imageText_content;
        TextView textView;
        TextView tvImageTextDate;
        ImageView pupImage;
        View pupupImage;
        ImageView dynamic_layout_imagetext_pup_comment;
        ImageView popPrise;
        ImageView mTextAnimation;
        TextView pup_praise_num_imagetext;
        TextView pup_comment_imagetext;
        ClubCustomViewPager vpImageTextPics;
        RelativeLayout rlImageTextPicsContainer;
        ImageView imageView;
        ImageView ivImageTextAvatar;
        public RelativeLayout imagetext_container;
        RelativeLayout imagetext_white_hyaline;
    }

    /**
     * Views of a location row. The container's background shows whether the current user sent it.
     */
    private class LocationViewHolder {
        TextView textView;
        TextView tvLocationDate;
        ImageView new_chat_out_iv_picture;
        RelativeLayout location_send_container;
        ImageView location_send_error;
        ImageView ivLocationAvatar;
        ProgressBar location_send_progress;
        FrameLayout fl_location_container;
    }

    /**
     * Views of a sticker row, including its send state spinner and error icon.
     */
    private class StickerViewHolder {
        ImageView headImage;
        ImageView imageView;
        TextView tvStickerDate;
        ImageView sticker_send_error;
        RelativeLayout sticker_send_container;
        ProgressBar sticker_send_progress;

    }

    /**
     * Holds only the system text view.
     */
    private class SystemItemViewHolder {
        TextView systemmessage;
    }

    /**
     * Used by timestamp rows, and also by unrecognized rows, whose textView is left unset.
     */
    private class TimeStampViewHolder {
        TextView textView;

    }

    /**
     * The last clip started from an audio click: its file path, play icon and list position, which
     * onNear uses to replay it.
     */
    class RecordInfo {
        String currentfilePath;
        ImageView imageView;
        int currentPosition;
    }

    /**
     * 重新发送确认对话框
     *
     * @Title: showRepeatDialog
     */
    private void showRepeatDialog(final ClubMessage item, final View error, final View progress) {
        // Cancel only closes the dialog. OK hides the error view and shows the progress view when
        // each is given, closes the dialog, and then resends through sendMessageAgain only when
        // the context is a GroupMainActivity; otherwise only the views change. The cancel label
        // comes from a separate R class, not the app's own.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.resend));
        builder.setNegativeButton(
                context.getResources().getString(org.linphone.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(
                context.getResources().getString(R.string.label_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null checks let image rows pass no progress view, and the error view
                        // may be an overlay rather than an icon.
                        if (null != error) {
                            error.setVisibility(View.GONE);
                        }
                        if (null != progress) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                        if (context instanceof GroupMainActivity) {
                            ((GroupMainActivity) context).sendMessageAgain(item);
                        }
                    }
                });
        builder.create().show();
    }

}
