/*
 * Binds a list of saved private-space messages to list rows of three kinds: incoming, outgoing and
 * timeline separators, with text, voice and picture content sharing one incoming or one outgoing
 * row layout. getView picks the row kind, inflates or recycles a view, and points the shared
 * holder fields at that row's holder. It then sets section visibility before filling content, so
 * both steps must run in that order. A multi-delete mode shows a checkbox per row, and
 * CheckChangeListener keeps selectedPositionMap and toDelMsgPositionMap in step by position. Voice
 * rows play audio on tap and register a proximity listener that switches to in-call audio mode
 * when near and restores the volume when far.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.ImagePreviewActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.RoundedDrawable;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserSmallAvatar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私空间消息管理适配器
 */
public class PrivateSpaceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Read only while binding, so a change reaches the checkboxes when rows are next bound through
	 * getView.
	 */
	private boolean isMutiDelPattern;
	/**
	 * Maps adapter position to checkbox state; an absent key reads as false, so rows never touched
	 * show unchecked.
	 */
	private SparseBooleanArray selectedPositionMap;
	/**
	 * Holds the message of each checked position, keyed by the same position as
	 * selectedPositionMap; unchecking removes the key, so its size is the count of rows marked for
	 * deletion.
	 */
	private SparseArray<CollectionMessage> toDelMsgPositionMap;
	private AudioManager mAudioManager;
	private List<CollectionMessage> msgItems;
	/**
	 * These point at the holder of the row being bound right now and are overwritten on every
	 * getView call. They are only valid during that call, which is why the listeners capture the
	 * views themselves and not these fields.
	 */
	private InMsgViewHolder mInMsgViewHolder;
	private OutMsgViewHolder mOutMsgViewHolder;
	private TimeLineHolder mTimeLineHolder;
	ClubExpressionUtil clubExpressionUtil = null;
 
	/**
	 * Replaced by a new instance on each voice tap and handed to AlrerexCoreUiHelper.
	 */
	public ProximitySensorManager mProximitySensorManager;
	/**
	 * Returned by getItemViewType; the list view only hands back a recycled row for the same type,
	 * which is why buildHolder can cast the tag by type.
	 */
	private static final int ITEM_VIEW_TYPE_IN = 1;
	private static final int ITEM_VIEW_TYPE_OUT = 2;
	private static final int ITEM_VIEW_TYPE_TIME_LINE = 3;
	/**
	 * Music-stream level saved by the latest SensorListener.onNear and restored by onFar; before
	 * any onNear it holds the field default 0.
	 */
	private int currentVolume;// 当前媒体音量
	/**
	 * Path of the last tapped voice message, shared with SensorListener so a near event replays
	 * the same audio.
	 */
	private String currentAudioLocalPath;

	/**
	 * Starts outside multi-delete mode with empty selection maps and fetches the audio service
	 * once; msgItems stays null until setMsgItems runs.
	 */
	public PrivateSpaceAdapter(Context mContext) {
		this.mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.isMutiDelPattern = false;
		selectedPositionMap = new SparseBooleanArray();
		toDelMsgPositionMap = new SparseArray<CollectionMessage>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		clubExpressionUtil = new ClubExpressionUtil(
				Application.getContext());
	}

	/**
	 * The fallback is a fresh empty map not held by the adapter, so writes to it are not seen by
	 * the rows.
	 */
	public SparseBooleanArray getSelectedPositionMap() {
		return selectedPositionMap == null ? new SparseBooleanArray()
				: selectedPositionMap;
	}

	public SparseArray<CollectionMessage> getToDelMsgPositionMap() {
		return toDelMsgPositionMap;
	}

	public boolean isMutiDelPattern() {
		return isMutiDelPattern;
	}

	public void setMutiDelPattern(boolean isMutiDelPattern) {
		this.isMutiDelPattern = isMutiDelPattern;
	}

	/**
	 * A null list becomes an empty one, so getCount returns 0 instead of failing; the given list
	 * is kept by reference, not copied.
	 */
	public void setMsgItems(List<CollectionMessage> msgItems) {
		if (msgItems != null) {
			this.msgItems = msgItems;
		} else {
			this.msgItems = new ArrayList<CollectionMessage>();
		}
	}

	@Override
	public int getCount() {
		// Requires setMsgItems to have run first, because msgItems is null until then.
		return msgItems.size();
	}

	@Override
	public Object getItem(int position) {
		return msgItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the message's hashCode, so two equal messages get the same id.
		return msgItems.get(position).hashCode();
	}

	@Override
	public int getItemViewType(int position) {

		CollectionMessage currentMsg = msgItems.get(position);
		// Timeline entries are type 3; other messages are outgoing (2) when their uid is the
		// current user's and incoming (1) otherwise. isMsgIn uses the same test, so the holder
		// chosen while binding matches the inflated layout.
		return currentMsg.getMsgType() == MsgType.TIME_LINE ? ITEM_VIEW_TYPE_TIME_LINE
				: (PrivateSettingUtils.isTheCurrentUser(currentMsg.getMsgUid(),
						mContext) ? ITEM_VIEW_TYPE_OUT : ITEM_VIEW_TYPE_IN);
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * A new row gets its layout and holder from getViewByMsgInOrOut, while a recycled row restores
	 * the holder from its tag. Either way, the shared holder field for this row kind is set before
	 * visibility and content are applied.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CollectionMessage currentMsgItem = null;
		if (position < msgItems.size())
			currentMsgItem = msgItems.get(position);

		if (convertView == null) {
			convertView = getViewByMsgInOrOut(convertView, position);
		} else {
			buildHolder(convertView, getItemViewType(position));
		}

		// Runs before setupViewByMsgType, so the sections left over from the row's previous
		// message type in the shared layout are hidden first.
		setViewVisibleByMsgType(currentMsgItem);

		setupViewByMsgType(convertView, position);

		return convertView;
	}

	private void setupViewByMsgType(View convertView, int position) {

		CollectionMessage currentMsgItem = msgItems.get(position);
		if (convertView == null && currentMsgItem == null) {
			throw new RuntimeException(
					"convertView is null or currentMsgItem is null");
		}

		MsgType type = currentMsgItem.getMsgType();

		// TIME_LINE needs nothing here, because setTimeLineViews already filled its only text
		// during the visibility pass.
		switch (type) {
		case TEXT:

			if (isMsgIn(currentMsgItem) && mInMsgViewHolder != null) {
				// 文本消息 接受
				setInTextMsgView(position, currentMsgItem);
			} else if (mOutMsgViewHolder != null) {
				// 文本消息发出
				setOutTextMsgView(position, currentMsgItem);
			}
			break;
		case AUDIO:

			if (isMsgIn(currentMsgItem) && mInMsgViewHolder != null) {// 语音消息 接受
				setInVoiceMsgViews(position, currentMsgItem);
			} else if (mOutMsgViewHolder != null) {// 语音消息 发出
				setOutVoiceMsgView(position, currentMsgItem);
			}
			break;

		case PICTURE:

			if (isMsgIn(currentMsgItem) && mInMsgViewHolder != null) {// 图片消息接受
				setInPicMsgView(position, currentMsgItem);
			} else if (mOutMsgViewHolder != null) {// 图片消息 发出
				setOutPicMsgView(position, currentMsgItem);
			}
			break;

		case TIME_LINE:

			break;

		}
	}

	private void setOutPicMsgView(int position,
			CollectionMessage currentMsgItem) {
		// 我的头像
		UserSmallAvatar.setOwnerAvatar(mContext,
				mOutMsgViewHolder.picMyAvatarIv);

		// 图片内容
		setImageLayoutSize(currentMsgItem, position);
		// The click opens the image preview with the message's remote URL as it was at bind time.
		mOutMsgViewHolder.picMsgIv
				.setOnClickListener(new PictureClickListener(currentMsgItem
						.getUrl()));

		// The label is the localized "my message" text, a space, and the collection time formatted
		// by AlrerexUtil.getFormatTime.
		mOutMsgViewHolder.picMyNameTimeTv.setText(mContext
				.getString(R.string.pri_space_my_msg)
				+ " "
				+ AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem.getMsgCollectionTime())));
 
		// The listener is swapped in before setChecked. That way setChecked fires the listener for
		// the new position and writes back the same value. With the old listener still attached, a
		// recycled checkbox would write into the previous row's position.
		mOutMsgViewHolder.picCheckBox.setOnCheckedChangeListener(new CheckChangeListener(
				position));
		mOutMsgViewHolder.picCheckBox.setChecked(selectedPositionMap
				.get(position));
	}

	/**
	 * The friend avatar comes from the snapshot URL stored on the message, while outgoing rows use
	 * the owner's avatar helper.
	 */
	private void setInPicMsgView(int position, CollectionMessage currentMsgItem) {

		// 好友头像
		ImageLoader.getInstance().displayImage(
				currentMsgItem.getFriSmallAvatarSnapshot(),
				mInMsgViewHolder.picFrdAvatarIv);

		// 图片内容
		setImageLayoutSize(currentMsgItem, position);

		mInMsgViewHolder.picMsgIv
				.setOnClickListener(new PictureClickListener(currentMsgItem
						.getUrl()));
 
		mInMsgViewHolder.picFrdNameTimeTv.setText(currentMsgItem
				.getFriNameSnapshot()
				+ " "
				+ AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem
						.getMsgCollectionTime())));
 
		mInMsgViewHolder.picCheckBox
				.setOnCheckedChangeListener(new CheckChangeListener(position));
		mInMsgViewHolder.picCheckBox.setChecked(selectedPositionMap
				.get(position));
	}

	/**
	 * Picks the image view for the row kind and shows the placeholder. It then shows the local
	 * file, a cached bitmap, or an async download; the tag records which source the view currently
	 * shows.
	 */
	private void setImageLayoutSize(CollectionMessage currentMsgItem,
			int position) {
		ImageView imageView = null;
		// Type 1 is ITEM_VIEW_TYPE_IN; every other type uses the outgoing holder.
		if (getItemViewType(position) == 1)// 为接收
			imageView = mInMsgViewHolder.picMsgIv;
		else
			imageView = mOutMsgViewHolder.picMsgIv;

		String picUrl = currentMsgItem.getUrl();
		// With no remote URL, the image is loaded from the local resource path after converting it
		// through UriUtil.CheckUri.
		if (picUrl == null || TextUtils.isEmpty(picUrl)) {
			imageView.setTag(currentMsgItem.getResLocalPath());
			imageView.setImageResource(R.drawable.default_avatar_big);
			ImageLoader.getInstance().displayImage(
					UriUtil.CheckUri(currentMsgItem.getResLocalPath()),
					imageView);
		} else {
			// A hit in the image loader's memory cache is shown at once as a rounded drawable with
			// corner radius 10, skipping the download path.
			Bitmap imagebitmap = ImageLoader.getInstance().getMemoryCache()
					.get(picUrl);
			imageView.setTag(picUrl);
			imageView.setImageResource(R.drawable.default_avatar_big);
			if (imagebitmap == null) {
				this.getBitmapDataAndSetSize(picUrl, imageView);
			} else {
				RoundedDrawable roundedDrawable = RoundedDrawable.fromBitmap(
						imagebitmap).setCornerRadius(10f);
				imageView.setImageDrawable(roundedDrawable);
			}
		}
	}

	/**
	 * Loads with a rounded displayer and stretched scaling. On success, it replaces the result
	 * with a scaled copy wrapped in a rounded drawable of the same radius as the cached path.
	 * Failure and cancel leave the placeholder in place.
	 */
	private void getBitmapDataAndSetSize(String picUrl, final ImageView imageView) {
		DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
				.displayer(new RoundedBitmapDisplayer(10))
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		ImageLoader.getInstance().displayImage(picUrl, imageView, mOptions,

		new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {

				// A null bitmap leaves the placeholder set by setImageLayoutSize.
				if (loadedImage != null) {
					Bitmap bitmap = PrivateSettingUtils
							.scaleBitmap(loadedImage);
					RoundedDrawable roundedDrawable = RoundedDrawable
							.fromBitmap(bitmap).setCornerRadius(10f);
					imageView.setImageDrawable(roundedDrawable);
				}

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	private void setOutTextMsgView(int position,
			CollectionMessage currentMsgItem) {

		// 我的头像
		UserSmallAvatar.setOwnerAvatar(mContext,
				mOutMsgViewHolder.textMyAvatarIv);

		// 文本内容
		if (!TextUtils.isEmpty(currentMsgItem.getContent())) {
			// Content is first rewritten by replaceWithNumber, then handed to getExpressionsString
			// with a pattern that matches f000 through f099 and f100 through f107.
			String replaceString=clubExpressionUtil.replaceWithNumber(currentMsgItem.getContent(), Application.getContext());
			mOutMsgViewHolder.textMsgContentTv.setText(
				clubExpressionUtil.getExpressionsString(Application
						.getContext(), replaceString, "f0[0-9]{2}|f10[0-7]"));
		} else {
			// Empty or null content clears the view, so a recycled row does not keep the previous
			// message's text.
			mOutMsgViewHolder.textMsgContentTv.setText("");
		}
		// 时间戳
		mOutMsgViewHolder.textMyNameTimeTv.setText(mContext
				.getString(R.string.pri_space_my_msg)
				+ " "
				+ AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem
						.getMsgCollectionTime())));
		mOutMsgViewHolder.textCheckBox
				.setOnCheckedChangeListener(new CheckChangeListener(position));
		mOutMsgViewHolder.textCheckBox.setChecked(selectedPositionMap
				.get(position));
	}

	/**
	 * Same flow as setOutTextMsgView, but the avatar and name come from the friend snapshots saved
	 * with the message.
	 */
	private void setInTextMsgView(int position, CollectionMessage currentMsgItem) {

		// 好友头像
		ImageLoader.getInstance().displayImage(
				currentMsgItem.getFriSmallAvatarSnapshot(),
				mInMsgViewHolder.textFrdAvatarIv);

		// 文本内容
		if (!TextUtils.isEmpty(currentMsgItem.getContent())) {
			String replaceString=clubExpressionUtil.replaceWithNumber(currentMsgItem.getContent(), Application.getContext());
			mInMsgViewHolder.textMsgContentTv.setText(
					clubExpressionUtil.getExpressionsString(Application
							.getContext(), replaceString, "f0[0-9]{2}|f10[0-7]"));
			
		} else {
			mInMsgViewHolder.textMsgContentTv.setText("");
		}
		// 时间戳
		mInMsgViewHolder.textFrdNameTimeTv.setText(currentMsgItem
				.getFriNameSnapshot()
				+ " "
				+ AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem
						.getMsgCollectionTime())));

		mInMsgViewHolder.textCheckBox
				.setOnCheckedChangeListener(new CheckChangeListener(position));
		mInMsgViewHolder.textCheckBox.setChecked(selectedPositionMap
				.get(position));
	}

	/**
	 * The recorded length is read from the message property as a long; a non-numeric property
	 * makes Long.valueOf throw NumberFormatException out of getView.
	 */
	private void setOutVoiceMsgView(int position,
			CollectionMessage currentMsgItem) {
		// 设置发出语音消息部分

		// 自己的头像
		UserSmallAvatar.setOwnerAvatar(mContext,
				mOutMsgViewHolder.voiceMyAvatarIv);

		// 设置语音时间
		long recordTime = Long.valueOf(currentMsgItem.getProperty());
		// The same length drives both the duration text and, through setVoiceLayoutWidth, the
		// bubble width; the last argument is 2 here and 1 for incoming rows.
		mOutMsgViewHolder.voiceMsgContentTv.setText(TimeRender
				.getTime(recordTime));
		// 设置语音长度
		PrivateSettingUtils.setVoiceLayoutWidth(mContext, recordTime,
				mOutMsgViewHolder.voiceOutBgLayout, 2);
		// 时间戳
		mOutMsgViewHolder.voiceMyNameTimeTv.setText(mContext
				.getString(R.string.pri_space_my_msg)
				+ " "
				+ AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem
						.getMsgCollectionTime())));
 
		// 多选框
		mOutMsgViewHolder.voiceCheckBox
				.setOnCheckedChangeListener(new CheckChangeListener(position));
		// As with the other checkboxes, the listener was replaced just above, so this call records
		// state for the current position only.
		mOutMsgViewHolder.voiceCheckBox.setChecked(selectedPositionMap
				.get(position));
		// 当整个触发播放的逻辑
		mOutMsgViewHolder.voiceOutBgLayout
				.setOnClickListener(new VoiceViewClickListener(position,
						mOutMsgViewHolder.voiceOutAnimIv, currentMsgItem
								.getResLocalPath(), false));
		// 点击红色感叹号重新下载语音
		mOutMsgViewHolder.voiceOutErrIv
				.setOnClickListener(new VoiceErrClickListener(currentMsgItem,
						mOutMsgViewHolder.voiceOutErrIv));
	}

	/**
	 * Mirrors setOutVoiceMsgView with friend snapshots and the incoming views, and passes isFrd
	 * true where the outgoing row passes false.
	 */
	private void setInVoiceMsgViews(int position,
			CollectionMessage currentMsgItem) {
		// 设置接收语音消息部分

		// 好友头像
		ImageLoader.getInstance().displayImage(
				currentMsgItem.getFriSmallAvatarSnapshot(),
				mInMsgViewHolder.voiceFrdAvatarIv);

		// 设置语音时间
		long recordTime = Long.valueOf(currentMsgItem.getProperty());
		mInMsgViewHolder.voiceMsgContentTv
				.setText(TimeRender.getTime(recordTime));

		// 设置语音长度
		PrivateSettingUtils.setVoiceLayoutWidth(mContext, recordTime,
				mInMsgViewHolder.voiceInBgLayout, 1);
		// 时间戳

		mInMsgViewHolder.voiceFrdNameTimeTv.setText(currentMsgItem
				.getFriNameSnapshot()
				+ " "
				+ AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem
						.getMsgCollectionTime())));

		// 多选框
		mInMsgViewHolder.voiceCheckBox
				.setOnCheckedChangeListener(new CheckChangeListener(position));
		mInMsgViewHolder.voiceCheckBox.setChecked(selectedPositionMap
				.get(position));
		// 当整个触发播放的逻辑

		mInMsgViewHolder.voiceInBgLayout
				.setOnClickListener(new VoiceViewClickListener(position,
						mInMsgViewHolder.voiceInAnimIv, currentMsgItem
								.getResLocalPath(), true));

		// 点击红色感叹号重新下载语音
		mInMsgViewHolder.voiceInErrIv
				.setOnClickListener(new VoiceErrClickListener(currentMsgItem,
						mInMsgViewHolder.voiceInErrIv));

	}

	/**
	 * 根据消息类型设置各部分的可见性
	 */
	private void setViewVisibleByMsgType(CollectionMessage mMsgItem) {

		// Each message branch hides the two unused sections of the shared in or out layout and
		// shows one, since a recycled row may last have shown another type.
		MsgType type = mMsgItem.getMsgType();

		switch (type) {
		case TEXT:
			if (isMsgIn(mMsgItem) && mInMsgViewHolder != null) {
				// 文本消息接受
				setInTextMsgVisible();
			} else if (mOutMsgViewHolder != null) {
				// 文本消息 发送
				setOutTextMsgVisible();
			}
			break;
		case AUDIO:
			if (isMsgIn(mMsgItem) && mInMsgViewHolder != null) {
				// 语音消息接受
				setInVoiceMsgVisible(mMsgItem);
			} else if (mOutMsgViewHolder != null) {
				// 语音消息 发送
				setOutVoiceMsgVisible(mMsgItem);
			}
			break;
		case PICTURE:
			if (isMsgIn(mMsgItem) && mInMsgViewHolder != null) {
				// 图片消息接受
				setInPicMsgVisible();
			} else if (mOutMsgViewHolder != null) {
				// 图片消息 发送
				setOutPicMsgVisible();
			}
			break;
		case TIME_LINE:
			// Timeline rows show the message time formatted by LxDateUtils with its second
			// argument 20.
			setTimeLineViews(mMsgItem);
			break;
		}

	}

	private void setTimeLineViews(CollectionMessage mMsgItem) {
		mTimeLineHolder.timeLineTv.setText(LxDateUtils.getFormatTime(
				Long.valueOf(mMsgItem.getMsgTime()), 20));
		// 0xFFFFFFFF is fully opaque white as an Android ARGB color int.
		mTimeLineHolder.timeLineTv.setTextColor(0xFFFFFFFF);
	}

	private void setOutPicMsgVisible() {
		mOutMsgViewHolder.voiceItemOutLayout.setVisibility(View.GONE);
		mOutMsgViewHolder.textItemOutLayout.setVisibility(View.GONE);
		mOutMsgViewHolder.picItemOutLayout.setVisibility(View.VISIBLE);

		// The checkbox is shown only in multi-delete mode and removed from layout (GONE)
		// otherwise.
		mOutMsgViewHolder.picCheckBox
				.setVisibility(isMutiDelPattern ? View.VISIBLE : View.GONE);
	}

	private void setInPicMsgVisible() {

		mInMsgViewHolder.voiceItemInLayout.setVisibility(View.GONE);
		mInMsgViewHolder.textItemInLayout.setVisibility(View.GONE);
		mInMsgViewHolder.picItemInLayout.setVisibility(View.VISIBLE);

		mInMsgViewHolder.picCheckBox
				.setVisibility(isMutiDelPattern ? View.VISIBLE : View.GONE);
	}

	private void setOutTextMsgVisible() {

		mOutMsgViewHolder.voiceItemOutLayout.setVisibility(View.GONE);
		mOutMsgViewHolder.picItemOutLayout.setVisibility(View.GONE);
		mOutMsgViewHolder.textItemOutLayout.setVisibility(View.VISIBLE);

		mOutMsgViewHolder.textCheckBox
				.setVisibility(isMutiDelPattern ? View.VISIBLE : View.GONE);
	}

	private void setInTextMsgVisible() {
		mInMsgViewHolder.voiceItemInLayout.setVisibility(View.GONE);
		mInMsgViewHolder.picItemInLayout.setVisibility(View.GONE);
		mInMsgViewHolder.textItemInLayout.setVisibility(View.VISIBLE);
		mInMsgViewHolder.textCheckBox
				.setVisibility(isMutiDelPattern ? View.VISIBLE : View.GONE);

	}

	private void setOutVoiceMsgVisible(CollectionMessage mMsgItem) {
		mOutMsgViewHolder.textItemOutLayout.setVisibility(View.GONE);
		mOutMsgViewHolder.picItemOutLayout.setVisibility(View.GONE);
		mOutMsgViewHolder.voiceItemOutLayout.setVisibility(View.VISIBLE);
		mOutMsgViewHolder.voiceCheckBox
				.setVisibility(isMutiDelPattern ? View.VISIBLE : View.GONE);
		// The error icon shows when the local audio file is missing; tapping it runs
		// VoiceErrClickListener to download the file.
		mOutMsgViewHolder.voiceOutErrIv
				.setVisibility(IOUtils.isLocFileExist(mMsgItem
						.getResLocalPath()) ? View.GONE : View.VISIBLE);
	}

	private void setInVoiceMsgVisible(CollectionMessage mMsgItem) {
		mInMsgViewHolder.textItemInLayout.setVisibility(View.GONE);
		mInMsgViewHolder.picItemInLayout.setVisibility(View.GONE);
		mInMsgViewHolder.voiceItemInLayout.setVisibility(View.VISIBLE);
		mInMsgViewHolder.voiceCheckBox
				.setVisibility(isMutiDelPattern ? View.VISIBLE : View.GONE);
		// Same rule as the outgoing row: the icon is visible only while IOUtils.isLocFileExist
		// reports the local path absent.
		mInMsgViewHolder.voiceInErrIv
				.setVisibility(IOUtils.isLocFileExist(mMsgItem
						.getResLocalPath()) ? View.GONE : View.VISIBLE);

	}

	/**
	 * 按消息类型加载对应的布局并初始化ViewHolder
	 */
	private View getViewByMsgInOrOut(View convertView, int position) {

		// Layouts are inflated with a null parent, and each holder is stored as the view tag so
		// buildHolder can recover it on reuse.
		int itemViewType = getItemViewType(position);
		if (itemViewType == ITEM_VIEW_TYPE_OUT) {
			convertView = mInflater.inflate(R.layout.pri_msg_item_out_layout,
					null);
			// The outgoing holder is created here, before the three find methods fill it.
			mOutMsgViewHolder = new OutMsgViewHolder();
			findOutTextMsgViews(convertView);
			findOutVoiceMsgViews(convertView);
			findOutPicMsgViews(convertView);
			convertView.setTag(mOutMsgViewHolder);
		} else if (itemViewType == ITEM_VIEW_TYPE_IN) {
			convertView = mInflater.inflate(R.layout.pri_msg_item_in_layout,
					null);
			// findInTextMsgViews creates mInMsgViewHolder, so it has to run before the voice and
			// picture lookups, which write into that holder.
			findInTextMsgViews(convertView);
			findInVoiceMsgViews(convertView);
			findInPicMsgViews(convertView);
			convertView.setTag(mInMsgViewHolder);
		} else {
			convertView = mInflater.inflate(
					R.layout.newsinglechatactivity_chat_timeline, null);
			// Any type other than in or out, that is the timeline type 3, gets the timeline layout
			// with a single text view.
			mTimeLineHolder = new TimeLineHolder();
			mTimeLineHolder.timeLineTv = (TextView) convertView
					.findViewById(R.id.new_chat_timeline_tv_time);
			convertView.setTag(mTimeLineHolder);
		}

		return convertView;
	}

	private void findInPicMsgViews(View convertView) {

		mInMsgViewHolder.picItemInLayout = convertView
				.findViewById(R.id.pri_pic_in_layout);
		mInMsgViewHolder.picFrdAvatarIv = (ImageView) convertView
				.findViewById(R.id.pri_pic_in_frd_avatar);
		mInMsgViewHolder.picFrdNameTimeTv = (TextView) convertView
				.findViewById(R.id.pri_pic_in_frd_name_time);
		mInMsgViewHolder.picMsgIv = (ImageView) convertView
				.findViewById(R.id.pri_pic_in_content_iv);
		mInMsgViewHolder.picCheckBox = (CheckBox) convertView
				.findViewById(R.id.pri_pic_in_checkBox);
		mInMsgViewHolder.picBgLayout = (LinearLayout) convertView
				.findViewById(R.id.pri_pic_in_bg_layout);

	}

	private void findOutPicMsgViews(View convertView) {

		mOutMsgViewHolder.picItemOutLayout = convertView
				.findViewById(R.id.pri_pic_out_layout);
		mOutMsgViewHolder.picMyAvatarIv = (ImageView) convertView
				.findViewById(R.id.pri_pic_out_my_avatar);
		mOutMsgViewHolder.picMyNameTimeTv = (TextView) convertView
				.findViewById(R.id.pri_pic_out_my_name_time);
		mOutMsgViewHolder.picMsgIv = (ImageView) convertView
				.findViewById(R.id.pri_pic_out_content_iv);
		mOutMsgViewHolder.picCheckBox = (CheckBox) convertView
				.findViewById(R.id.pri_pic_out_checkBox);
		mOutMsgViewHolder.picBgLayout = (LinearLayout) convertView
				.findViewById(R.id.pri_pic_out_bg_layout);

	}

	private void findInVoiceMsgViews(View convertView) {
		mInMsgViewHolder.voiceItemInLayout = convertView
				.findViewById(R.id.pri_voice_in_layout);
		mInMsgViewHolder.voiceFrdAvatarIv = (ImageView) convertView
				.findViewById(R.id.pri_voice_in_frd_avatar);
		mInMsgViewHolder.voiceFrdNameTimeTv = (TextView) convertView
				.findViewById(R.id.pri_voice_in_frd_name_time);
		mInMsgViewHolder.voiceMsgContentTv = (TextView) convertView
				.findViewById(R.id.pri_voice_in_record_time_tv);
		mInMsgViewHolder.voiceCheckBox = (CheckBox) convertView
				.findViewById(R.id.pri_voice_in_checkBox);
		mInMsgViewHolder.voiceInBgLayout = convertView
				.findViewById(R.id.pri_voice_in_voice_bg);
		mInMsgViewHolder.voiceInAnimIv = (ImageView) convertView
				.findViewById(R.id.pri_voice_in_anim_iv);
		mInMsgViewHolder.voiceInErrIv = (ImageView) convertView
				.findViewById(R.id.pri_voice_in_err_iv);

	}

	private void findInTextMsgViews(View convertView) {
		// Creating the holder here is what the later findInVoiceMsgViews and findInPicMsgViews
		// calls rely on.
		mInMsgViewHolder = new InMsgViewHolder();
		mInMsgViewHolder.textItemInLayout = convertView
				.findViewById(R.id.pri_msg_in_layout);
		mInMsgViewHolder.textFrdAvatarIv = (ImageView) convertView
				.findViewById(R.id.pri_msg_in_frd_avatar);
		mInMsgViewHolder.textFrdNameTimeTv = (TextView) convertView
				.findViewById(R.id.pri_msg_in_frd_name_time);
		mInMsgViewHolder.textMsgContentTv = (TextView) convertView
				.findViewById(R.id.pri_msg_in_content_tv);
		mInMsgViewHolder.textCheckBox = (CheckBox) convertView
				.findViewById(R.id.pri_msg_in_checkBox);
	}

	private void findOutVoiceMsgViews(View convertView) {
		mOutMsgViewHolder.voiceItemOutLayout = convertView
				.findViewById(R.id.pri_voice_out_layout);
		mOutMsgViewHolder.voiceMyAvatarIv = (ImageView) convertView
				.findViewById(R.id.pri_voice_out_my_avatar);
		mOutMsgViewHolder.voiceMyNameTimeTv = (TextView) convertView
				.findViewById(R.id.pri_voice_out_my_name_time);
		mOutMsgViewHolder.voiceMsgContentTv = (TextView) convertView
				.findViewById(R.id.pri_voice_out_record_time_tv);
		mOutMsgViewHolder.voiceCheckBox = (CheckBox) convertView
				.findViewById(R.id.pri_voice_out_checkBox);
		mOutMsgViewHolder.voiceOutBgLayout = convertView
				.findViewById(R.id.pri_voice_out_voice_bg);
		mOutMsgViewHolder.voiceOutAnimIv = (ImageView) convertView
				.findViewById(R.id.pri_voice_out_anim_iv);
		mOutMsgViewHolder.voiceOutErrIv = (ImageView) convertView
				.findViewById(R.id.pri_voice_out_err_iv);

	}

	private void findOutTextMsgViews(View convertView) {
		mOutMsgViewHolder.textItemOutLayout = convertView
				.findViewById(R.id.pri_msg_out_layout);
		mOutMsgViewHolder.textMyAvatarIv = (ImageView) convertView
				.findViewById(R.id.pri_msg_out_my_avatar);
		mOutMsgViewHolder.textMyNameTimeTv = (TextView) convertView
				.findViewById(R.id.pri_msg_out_my_name_time);
		mOutMsgViewHolder.textMsgContentTv = (TextView) convertView
				.findViewById(R.id.pri_msg_out_content_tv);
		mOutMsgViewHolder.textCheckBox = (CheckBox) convertView
				.findViewById(R.id.pri_msg_out_checkBox);
	}

	/**
	 * Reassigns only the holder field for the given type; the other holder fields keep pointing at
	 * views of earlier rows.
	 */
	private void buildHolder(View convertView, int itemViewType) {
		if (itemViewType == ITEM_VIEW_TYPE_IN) {

			mInMsgViewHolder = (InMsgViewHolder) convertView.getTag();
		} else if (itemViewType == ITEM_VIEW_TYPE_OUT) {

			mOutMsgViewHolder = (OutMsgViewHolder) convertView.getTag();
		} else {
			mTimeLineHolder = (TimeLineHolder) convertView.getTag();
		}
	}

	/**
	 * Incoming means the message uid is not the current user's, the same test getItemViewType
	 * uses.
	 */
	private boolean isMsgIn(CollectionMessage message) {
		return !PrivateSettingUtils.isTheCurrentUser(message.getMsgUid(),
				mContext);
	}

	/**
	 * Holds the views of all three sections of one incoming row; the visibility methods show one
	 * section at a time.
	 */
	class InMsgViewHolder {

		View textItemInLayout;
		ImageView textFrdAvatarIv;
		TextView textFrdNameTimeTv;
		TextView textMsgContentTv;
		CheckBox textCheckBox;

		View voiceItemInLayout;
		ImageView voiceFrdAvatarIv;
		TextView voiceFrdNameTimeTv;
		TextView voiceMsgContentTv;
		CheckBox voiceCheckBox;
		View voiceInBgLayout;
		public ImageView voiceInAnimIv;
		ImageView voiceInErrIv;

		View picItemInLayout;
		ImageView picFrdAvatarIv;
		TextView picFrdNameTimeTv;
		ImageView picMsgIv;
		CheckBox picCheckBox;
		LinearLayout picBgLayout;

	}

	/**
	 * Outgoing counterpart of InMsgViewHolder, filled by findOutTextMsgViews, findOutVoiceMsgViews
	 * and findOutPicMsgViews.
	 */
	class OutMsgViewHolder {
		View textItemOutLayout;
		ImageView textMyAvatarIv;
		TextView textMyNameTimeTv;
		TextView textMsgContentTv;
		CheckBox textCheckBox;

		View voiceItemOutLayout;
		ImageView voiceMyAvatarIv;
		TextView voiceMyNameTimeTv;
		TextView voiceMsgContentTv;
		CheckBox voiceCheckBox;
		View voiceOutBgLayout;
		ImageView voiceOutAnimIv;
		ImageView voiceOutErrIv;

		View picItemOutLayout;
		ImageView picMyAvatarIv;
		TextView picMyNameTimeTv;
		ImageView picMsgIv;
		CheckBox picCheckBox;
		LinearLayout picBgLayout;

	}

	class TimeLineHolder {
		TextView timeLineTv;
	}

	/**
	 * Bound to one position at bind time; a recycled checkbox receives a new instance on each
	 * bind.
	 */
	class CheckChangeListener implements CheckBox.OnCheckedChangeListener {

		int position = 0;

		public CheckChangeListener(int position) {
			this.position = position;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			selectedPositionMap.put(position, isChecked);
			if (isChecked) {
				// The message is looked up in msgItems when the box is checked, so the stored
				// entry is whatever sits at that position in the list at that moment.
				toDelMsgPositionMap.put(position, msgItems.get(position));
			} else {
				toDelMsgPositionMap.remove(position);
			}

		}

	}

	/**
	 * 图片消息点击监听器
	 */
	class PictureClickListener implements View.OnClickListener {

		String url;

		public PictureClickListener(String url) {

			this.url = url;
		}

		@Override
		public void onClick(View v) {
			// The extras are the URL under ImagePreviewActivity.KEY_RES_URI and the integer 2
			// under "key_dlg_type".
			Intent mIntent = new Intent(mContext, ImagePreviewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString(ImagePreviewActivity.KEY_RES_URI, url);
			mIntent.putExtras(mBundle);
			mIntent.putExtra("key_dlg_type", 2);
			mContext.startActivity(mIntent);

		}
	}

	/**
	 * 当整个触发播放的逻辑
	 */
	class VoiceViewClickListener implements View.OnClickListener {

		/**
		 * Position, animation view and path are captured when the row is bound, so a click plays
		 * the message the row showed at that time.
		 */
		int position;
		ImageView voiceAnimationView;
		String audioPath;
		boolean isFrd;

		public VoiceViewClickListener(int position,
				ImageView voiceAnimationView, String audioPath, boolean isFrd) {
			this.position = position;
			this.voiceAnimationView = voiceAnimationView;
			this.audioPath = audioPath;
			this.isFrd = isFrd;
		}

		/**
		 * Replaces the path only when a file exists at the new location; otherwise the old path
		 * stays.
		 */
		public void setAudioPath(String audioPath) {
			if (IOUtils.isLocFileExist(audioPath)) {
				this.audioPath = audioPath;
			}
		}

		@Override
		public void onClick(View v) {

			// Each tap builds a new ProximitySensorManager tied to this row's position and
			// animation view, and hands it to AlrerexCoreUiHelper before playback starts.
			mProximitySensorManager = new ProximitySensorManager(mContext,
					new SensorListener(position, voiceAnimationView, isFrd));
			// Saved in the adapter so SensorListener.onNear can restart this same audio.
			currentAudioLocalPath = audioPath;

			AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);

			// 先将停止记录播放的标记初始化
			GlobalVar.canRecordPlay = true;
			AlrerexCoreUiHelper.playRecord(mContext, audioPath,
					voiceAnimationView, isFrd, position);

		}
	}

	
	/**
	 * Reacts to the proximity sensor for the voice message last tapped; onNear and onFar work as a
	 * pair through currentVolume.
	 */
	class SensorListener implements ProximitySensorManager.Listener {
		int position;
		ImageView animIv;
		boolean isFrd;

		public SensorListener(int position, ImageView animIv, boolean isFrd) {
			this.position = position;
			this.animIv = animIv;
			this.isFrd = isFrd;
		}

		@Override
		public void onNear() {
			// Saved before any change, so onFar can restore the level the user had.
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

			// Audio is switched to in-call mode only when the media manager exists and is playing.
			if (AlrerexCoreUiHelper.getsMediaManager() != null
					&& AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				AudioManager mAudioManager = (AudioManager) mContext
						.getSystemService(Context.AUDIO_SERVICE);
				int maxVol = mAudioManager
						.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// The music stream is set to three quarters of its maximum using integer math: a
				// maximum of 15 gives 15 * 3 / 4 = 11.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						maxVol * 3 / 4, AudioManager.FLAG_PLAY_SOUND
								| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}

			// 允许播放时重新开始播放当前语音
			if (GlobalVar.canRecordPlay) {
				// Stopping first and then playing again restarts the current audio from the
				// beginning in the new audio mode.
				AlrerexCoreUiHelper.stopRecord();
				AlrerexCoreUiHelper.playRecord(mContext, currentAudioLocalPath,
						animIv, isFrd, position);
			}

		}

		@Override
		public void onFar() {

			// Puts back the volume saved by onNear, then returns the audio mode to normal.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, AudioManager.FLAG_PLAY_SOUND
							| AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/**
	 * Retries the download of a missing voice file from the message URL into its local path.
	 */
	class VoiceErrClickListener implements View.OnClickListener {
		/*
		 * 重新下载监听器，参数主要是URL和本地路径
		 */
		private CollectionMessage msgItem;
		private View errView;

		public VoiceErrClickListener(CollectionMessage msgItem, View errView) {
			this.errView = errView;
			this.msgItem = msgItem;
		}

		@Override
		public void onClick(View v) {
			String webUrl = msgItem.getUrl();
			// The target path is the same one setOutVoiceMsgVisible and setInVoiceMsgVisible
			// check, so once the file is written the icon stays hidden on later binds.
			VICFileStorage.downloadResouse(webUrl,
					msgItem.getResLocalPath(), new ResponseListener() {
						@Override
						public void onFailure(int statusCode, String detailMessage) {
						}
						@Override
						public void onResponse(ResponseResult result) {
							// Only a result status of 2000 hides the error icon; onFailure does
							// nothing, so the icon stays visible for another try.
							if (result.status == 2000) {
								errView.setVisibility(View.GONE);
							}
						}
					});

		}
	}


}
