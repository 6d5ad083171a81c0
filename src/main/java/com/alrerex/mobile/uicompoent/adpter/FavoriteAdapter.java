/*
 * Binds favorite (collected) messages to list rows, choosing one of several row layouts per
 * message type and reusing recycled rows through holder objects stored in each view's tag.
 * getItemViewType maps each message's MsgType to a layout constant. getView inflates or reuses the
 * matching layout, resets every field to a default, then fills in avatar, name, content and
 * formatted collection time. Audio rows start playback through AlrerexCoreUiHelper and register a
 * proximity sensor listener that reads the adapter-wide currentAudioLocalPath and currentVolume
 * fields, so the most recently clicked audio path is the one replayed. Image and location rows
 * open preview or map screens on click, and the audio error icon retries the download.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.CheckShareLoactionActivity;
import com.alrerex.mobile.activity.ImagePreviewActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage;
import com.alrerex.mobile.dataprovider.entity.MsgType;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.ProximitySensorManager;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows come from mList, inherited from BaseListAdapter, with one row per position; all row state
 * lives in per-layout holders, except the shared audio fields below.
 */
public class FavoriteAdapter extends BaseListAdapter<CollectionMessage> {

	/**
	 * View type constants run from 1 to 8, and 0 is not produced by getItemViewType.
	 */
	private static final int ITEM_VIEW_TYPE_TEXT = 1;
	private static final int ITEM_VIEW_TYPE_AUDIO = 2;
	private static final int ITEM_VIEW_TYPE_IMAGE = 3;
	private static final int ITEM_VIEW_TYPE_VIDEO = 4;
	private static final int ITEM_VIEW_TYPE_LOCATION = 5;
	private static final int ITEM_VIEW_TYPE_IMAGE_TEXT = 6;
	private static final int ITEM_VIEW_TYPE_NOTE = 7;
	private static final int ITEM_VIEW_TYPE_TIME_LINE = 8;
	/**
	 * Nine rather than eight so that the largest constant, 8, stays below the count, because
	 * ListView requires view types to lie in the range 0 to count-1.
	 */
	private final int TYPE_COUNT = 9;

	private LayoutInflater mInflater;
	private AudioManager mAudioManager;
	/**
	 * Written on every audio click and read by SensorListener.onNear to replay, so all rows share
	 * one value.
	 */
	private String currentAudioLocalPath;// 当前使用的是距离传感器，相当于单例，必须记录
	/**
	 * Saved by onNear before the volume is raised and written back by onFar.
	 */
	private int currentVolume;// 当前使用的是距离传感器，相当于单例，必须记录
	/**
	 * Replaced with a new manager on each audio click, so only the last clicked row's listener is
	 * kept here.
	 */
	public ProximitySensorManager mProximitySensorManager;

	/**
	 * Overwritten by each getView call, so it holds the type of the row bound most recently rather
	 * than a per-row value.
	 */
	int type;
	private Context mContext;
	/**
	 * Used only by text rows, to turn message content into text with expression images.
	 */
	ClubExpressionUtil clubExpressionUtil = null;

	/**
	 * Caches the inflater and the audio service once, because getView and the sensor callbacks run
	 * many times.
	 */
	public FavoriteAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		clubExpressionUtil = new ClubExpressionUtil(context);
	}

	@Override
	public int getItemViewType(int position) {
		int itemType;
		CollectionMessage currentMsg = mList.get(position);
		if (MsgType.VIDEO != currentMsg.getMsgType()) {
			if (MsgType.TEXT == currentMsg.getMsgType()) {
				itemType = ITEM_VIEW_TYPE_TEXT;
			} else if (MsgType.AUDIO != currentMsg.getMsgType()) {
				if (MsgType.PICTURE == currentMsg.getMsgType()) {
					itemType = ITEM_VIEW_TYPE_IMAGE;
				} else if (MsgType.VIDEO == currentMsg.getMsgType()) {
					itemType = ITEM_VIEW_TYPE_VIDEO;
				} else if (MsgType.IMAGE_TEXT == currentMsg.getMsgType()) {
					itemType = ITEM_VIEW_TYPE_IMAGE_TEXT;
				} else if (MsgType.LOCATION == currentMsg.getMsgType()) {
					itemType = ITEM_VIEW_TYPE_LOCATION;
				} else if (MsgType.NOTE == currentMsg.getMsgType()) {
					itemType = ITEM_VIEW_TYPE_NOTE;
				} else {
					itemType = ITEM_VIEW_TYPE_TIME_LINE;
				}
			} else {
				itemType = ITEM_VIEW_TYPE_AUDIO;
			}
		} else {
			// video items are shown with the audio layout
			itemType = ITEM_VIEW_TYPE_AUDIO;
		}
		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CollectionMessage currentMsgItem = mList.get(position);
		// Recomputed per call so the branch always matches the layout that getItemViewType gave
		// ListView for this position.
		type = getItemViewType(position);

		if (ITEM_VIEW_TYPE_TEXT == type) {
			TextViewHolder textViewHolder;
			View viewText = convertView;
			if (convertView == null) {
				viewText = mInflater.inflate(R.layout.favorite_text, parent, false);
				textViewHolder = new TextViewHolder();
				textViewHolder.iv_favotite_avatar = (ImageView) viewText.findViewById(R.id.iv_favotite_avatar);
				textViewHolder.tv_favotite_content = (TextView) viewText.findViewById(R.id.tv_favotite_content);
				textViewHolder.tv_favotite_text_time = (TextView) viewText.findViewById(R.id.tv_favotite_text_time);
				textViewHolder.tv_favotite_text_name = (TextView) viewText.findViewById(R.id.tv_favotite_text_name);
				viewText.setTag(textViewHolder);
			} else {
			    textViewHolder = (TextViewHolder) viewText.getTag();
			}

			// Defaults are set before the null check, so a null message still yields a blank row
			// with the placeholder avatar.
			textViewHolder.iv_favotite_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_small));
			textViewHolder.tv_favotite_content.setText("");
			textViewHolder.tv_favotite_text_name.setText("");
			textViewHolder.tv_favotite_text_time.setText("");
			if (currentMsgItem != null) {
				// 头像
				if (!TextUtils.isEmpty(currentMsgItem.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(currentMsgItem.getFriSmallAvatarSnapshot(),
							textViewHolder.iv_favotite_avatar);
				}

				if (currentMsgItem.getContent() != null && !TextUtils.isEmpty(currentMsgItem.getContent())) {
					String replaceString = clubExpressionUtil.replaceWithNumber(currentMsgItem.getContent(), mContext);
					// The content first goes through replaceWithNumber, and then codes matching
					// the pattern, f000 to f099 or f100 to f107, are turned into expression
					// images.
					textViewHolder.tv_favotite_content.setText(clubExpressionUtil.getExpressionsString(mContext, replaceString, "f0[0-9]{2}|f10[0-7]"));
				}
				if (currentMsgItem.getFriNameSnapshot() != null && !TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
					textViewHolder.tv_favotite_text_name.setText(currentMsgItem.getFriNameSnapshot());
				}
				textViewHolder.tv_favotite_text_time.setText(AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem.getMsgCollectionTime())));
			}
			return viewText;

		} else if (ITEM_VIEW_TYPE_AUDIO == type) {

			AudioViewHolder audioViewHolder;
			View viewAudio = convertView;
			if (convertView == null) {
				viewAudio = mInflater.inflate(R.layout.favorite_radio, parent, false);
				audioViewHolder = new AudioViewHolder();
				audioViewHolder.iv_favotite_audio_avatar = (ImageView) viewAudio.findViewById(R.id.iv_favotite_audio_avatar);
				audioViewHolder.ll_audio_bg = (LinearLayout) viewAudio.findViewById(R.id.ll_audio_bg);
				audioViewHolder.tv_audio_time = (TextView) viewAudio.findViewById(R.id.tv_audio_time);
				audioViewHolder.tv_audio_collection_time = (TextView) viewAudio.findViewById(R.id.tv_audio_collection_time);
				audioViewHolder.iv_audio_anim = (ImageView) viewAudio.findViewById(R.id.iv_audio_anim);
				audioViewHolder.iv_audio_err_iv = (ImageView) viewAudio.findViewById(R.id.iv_audio_err_iv);
				audioViewHolder.tv_audio_name = (TextView) viewAudio.findViewById(R.id.tv_audio_name);
				viewAudio.setTag(audioViewHolder);
			} else {
				audioViewHolder = (AudioViewHolder) viewAudio.getTag();
			}

			audioViewHolder.iv_favotite_audio_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_small));
			audioViewHolder.tv_audio_collection_time.setText("");
			audioViewHolder.tv_audio_time.setText("");
			audioViewHolder.tv_audio_name.setText("");

			if (currentMsgItem != null) {

				// 头像
				if (!TextUtils.isEmpty(currentMsgItem.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(currentMsgItem.getFriSmallAvatarSnapshot(),
							audioViewHolder.iv_favotite_audio_avatar);
				}

				// 时间
				if (currentMsgItem.getProperty() != null && !TextUtils.isEmpty(currentMsgItem.getProperty())) {
					// The property is parsed as a long duration for TimeRender; a non-numeric
					// property makes Long.valueOf throw NumberFormatException out of getView.
					long time = Long.valueOf(currentMsgItem.getProperty());
					audioViewHolder.tv_audio_time.setText(TimeRender.getTime(time));
				}
				// 名字
				if (currentMsgItem.getFriNameSnapshot() != null && !TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
					audioViewHolder.tv_audio_name.setText(currentMsgItem.getFriNameSnapshot());
				}
				audioViewHolder.tv_audio_collection_time.setText(AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem.getMsgCollectionTime())));
				// A fresh listener is attached on each bind so a recycled row plays this message's
				// local file and animates this row's icon; the last argument is always true here.
				audioViewHolder.ll_audio_bg.setOnClickListener(new VoiceViewClickListener(position, audioViewHolder.iv_audio_anim, currentMsgItem
						.getResLocalPath(), true));
				// The error icon starts a download of this message's audio to its local path and
				// hides itself on success.
				audioViewHolder.iv_audio_err_iv.setOnClickListener(new VoiceErrClickListener(currentMsgItem, audioViewHolder.iv_audio_err_iv));

			}
			return viewAudio;

		} else if (ITEM_VIEW_TYPE_IMAGE == type) {
			ImageViewHolder imageViewHolder;
			View viewImage = convertView;
			if (convertView == null) {
				viewImage = mInflater.inflate(R.layout.favorite_image, parent, false);
				imageViewHolder = new ImageViewHolder();
				imageViewHolder.iv_favorite_image_avatar = (ImageView) viewImage.findViewById(R.id.iv_favorite_image_avatar);
				imageViewHolder.iv_favorite_image_image = (ImageView) viewImage.findViewById(R.id.iv_favorite_image_image);
				imageViewHolder.tv_favorite_image_time = (TextView) viewImage.findViewById(R.id.tv_favorite_image_time);
				imageViewHolder.tv_favorite_image_name = (TextView) viewImage.findViewById(R.id.tv_favorite_image_name);
				viewImage.setTag(imageViewHolder);
			} else {
			    imageViewHolder = (ImageViewHolder) viewImage.getTag();
			}

			imageViewHolder.iv_favorite_image_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_small));
			imageViewHolder.iv_favorite_image_image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_big));
			imageViewHolder.tv_favorite_image_time.setText("");
			imageViewHolder.tv_favorite_image_name.setText("");
			if (currentMsgItem != null) {
				// 头像
				if (!TextUtils.isEmpty(currentMsgItem.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(currentMsgItem.getFriSmallAvatarSnapshot(),
							imageViewHolder.iv_favorite_image_avatar);
				}
				// 图片
				imageViewHolder.iv_favorite_image_image.setImageResource(R.drawable.message_bg);
				// A stored web URL takes priority over the local file, and only the URL case is
				// clickable for a preview.
				if (currentMsgItem.getUrl() != null && !TextUtils.isEmpty(currentMsgItem.getUrl())) {
					// 如果收藏网络地址
					final String url = currentMsgItem.getUrl();
					ImageLoader.getInstance().displayImage(url, imageViewHolder.iv_favorite_image_image);

					imageViewHolder.iv_favorite_image_image.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Uses the application context, so FLAG_ACTIVITY_NEW_TASK is required,
							// since Android refuses to start an activity from a non-activity
							// context without it.
							Intent mIntent = new Intent(Application.getContext(), ImagePreviewActivity.class);
							Bundle mBundle = new Bundle();
							mBundle.putString(ImagePreviewActivity.KEY_RES_URI, url);
							mIntent.putExtras(mBundle);
							mIntent.putExtra("key_dlg_type", 2);
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Application.getContext().startActivity(mIntent);
						}
					});

				} else {
					// The listener is cleared here because a recycled row may still carry the
					// preview listener of an earlier URL item.
					imageViewHolder.iv_favorite_image_image.setTag(currentMsgItem.getResLocalPath());
					imageViewHolder.iv_favorite_image_image.setOnClickListener(null);
					imageViewHolder.iv_favorite_image_image.setClickable(false);
					// The local path is passed through UriUtil.CheckUri before ImageLoader loads
					// it.
					ImageLoader.getInstance().displayImage(UriUtil.CheckUri(currentMsgItem.getResLocalPath()),
							imageViewHolder.iv_favorite_image_image);
				}

				// 名字
				if (currentMsgItem.getFriNameSnapshot() != null && !TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
					imageViewHolder.tv_favorite_image_name.setText(currentMsgItem.getFriNameSnapshot());
				}
				imageViewHolder.tv_favorite_image_time.setText(AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem.getMsgCollectionTime())));
			}
			return viewImage;

		} else if (ITEM_VIEW_TYPE_VIDEO == type) {
			// Video rows inflate a shared layout and bind no data; the empty holder only marks the
			// view as initialised.
			VideoViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dynamic_layout_listview_systemmessage, parent, false);
				holder = new VideoViewHolder();

				convertView.setTag(holder);
			} else {
				holder = (VideoViewHolder) convertView.getTag();
			}
			return convertView;

		} else if (ITEM_VIEW_TYPE_LOCATION == type) {
			LocationViewHolder locationViewHolder;
			View viewLocation = convertView;
			if (convertView == null) {
				viewLocation = mInflater.inflate(R.layout.favorite_location, parent, false);
				locationViewHolder = new LocationViewHolder();
				locationViewHolder.iv_favorite_location_avatar = (ImageView) viewLocation.findViewById(R.id.iv_favorite_location_avatar);
				locationViewHolder.iv_favorite_location_bg = (ImageView) viewLocation.findViewById(R.id.iv_favorite_location_bg);
				locationViewHolder.tv_favorite_location_text = (TextView) viewLocation.findViewById(R.id.tv_favorite_location_text);
				locationViewHolder.tv_favorite_location_name = (TextView) viewLocation.findViewById(R.id.tv_favorite_location_name);
				locationViewHolder.tv_favorite_location_time = (TextView) viewLocation.findViewById(R.id.tv_favorite_location_time);
				viewLocation.setTag(locationViewHolder);
			} else {
				locationViewHolder = (LocationViewHolder) viewLocation.getTag();
			}

			locationViewHolder.iv_favorite_location_avatar.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_avatar_small));
			locationViewHolder.tv_favorite_location_text.setText("");
			locationViewHolder.tv_favorite_location_time.setText("");
			locationViewHolder.tv_favorite_location_name.setText("");

			if (currentMsgItem != null) {
				// 头像
				if (!TextUtils.isEmpty(currentMsgItem.getFriSmallAvatarSnapshot())) {
					ImageLoader.getInstance().displayImage(currentMsgItem.getFriSmallAvatarSnapshot(),
							locationViewHolder.iv_favorite_location_avatar);
				}
				// 位置
				if (currentMsgItem.getContent() != null && !TextUtils.isEmpty(currentMsgItem.getContent())) {
					// The label shows the property field, but only when the content, which holds
					// the encoded coordinates used on click, is non-empty.
					locationViewHolder.tv_favorite_location_text.setText(currentMsgItem.getProperty());
				}
				// 名字
				if (currentMsgItem.getFriNameSnapshot() != null && !TextUtils.isEmpty(currentMsgItem.getFriNameSnapshot())) {
					locationViewHolder.tv_favorite_location_name.setText(currentMsgItem.getFriNameSnapshot());
				}
				// 时间
				locationViewHolder.tv_favorite_location_time.setText(AlrerexUtil.getFormatTime(Long.valueOf(currentMsgItem.getMsgCollectionTime())));

				// 点击图片查看地图位置
				locationViewHolder.iv_favorite_location_bg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// On click, the content is decoded and split on '|': the first part is
						// passed as longtitude and the second as latitude. For example,
						// "116.3|39.9" gives longtitude 116.3 and latitude 39.9. With fewer than
						// two parts no activity starts, and any exception is only printed.
						Intent intent = new Intent(Application.getContext(), CheckShareLoactionActivity.class);
						String longtitude = "";
						String latitude = "";
						try {
							String content = currentMsgItem.getContent();
							if (!TextUtils.isEmpty(content)) {

								String decodeStr = ClubMessageUtil.decode(content);
								// The bar is escaped because split takes a regular expression, in
								// which a bare | means alternation and would split between every
								// character.
								String[] strArray = decodeStr.split("\\|");
								if (strArray.length > 1) {
									longtitude = strArray[0];
									latitude = strArray[1];
									intent.putExtra("longtitude", longtitude);
									intent.putExtra("latitude", latitude);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									Application.getContext().startActivity(intent);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}

			return viewLocation;

		} else if (ITEM_VIEW_TYPE_IMAGE_TEXT == type) {
			// Image-text rows, like video rows, inflate the shared layout and bind nothing.
			ImageTextViewHolder holder = null;
			View viewImageText = convertView;
			if (convertView == null) {
				viewImageText = mInflater.inflate(R.layout.dynamic_layout_listview_systemmessage, parent, false);
				holder = new ImageTextViewHolder();
				viewImageText.setTag(holder);
			} else {
				holder = (ImageTextViewHolder) viewImageText.getTag();
			}
			return viewImageText;

		} else if (ITEM_VIEW_TYPE_NOTE == type) {
			// Note rows likewise inflate the shared layout and bind nothing.
			NoteViewHolder holder = null;
			View viewNote = convertView;
			if (convertView == null) {
				viewNote = mInflater.inflate(R.layout.dynamic_layout_listview_systemmessage, parent, false);
				holder = new NoteViewHolder();
				viewNote.setTag(holder);
			} else {
				holder = (NoteViewHolder) viewNote.getTag();
			}
			return viewNote;

		} else if (ITEM_VIEW_TYPE_TIME_LINE == type) {
			TimeLineHolder timeLineHolder;
			View viewTimeLine = convertView;
			if (convertView == null) {
				// Time line rows reuse the chat timeline layout and show the message time, not the
				// collection time, in white text.
				viewTimeLine = mInflater.inflate(R.layout.newsinglechatactivity_chat_timeline, parent, false);
				timeLineHolder = new TimeLineHolder();
				timeLineHolder.timeLineTv = (TextView) viewTimeLine.findViewById(R.id.new_chat_timeline_tv_time);
				viewTimeLine.setTag(timeLineHolder);
			} else {
				timeLineHolder = (TimeLineHolder) convertView.getTag();
			}
			// Unlike the other branches, this one calls currentMsgItem without a null check, so it
			// relies on the list holding a non-null message at this position.
			timeLineHolder.timeLineTv.setText(LxDateUtils.getFormatTime(Long.valueOf(currentMsgItem.getMsgTime()), 20));
			timeLineHolder.timeLineTv.setTextColor(Color.WHITE);
			return viewTimeLine;

		} else {
			return convertView;

		}

	}

	/**
	 * Holders cache the child views so that findViewById runs only when a row is first inflated,
	 * not on every bind.
	 */
	private class TextViewHolder {
		ImageView iv_favotite_avatar;
		TextView tv_favotite_content;
		TextView tv_favotite_text_name;
		TextView tv_favotite_text_time;
	}

	private class ImageViewHolder {
		ImageView iv_favorite_image_avatar;
		ImageView iv_favorite_image_image;
		TextView tv_favorite_image_name;
		TextView tv_favorite_image_time;
	}

	private class AudioViewHolder {
		ImageView iv_favotite_audio_avatar;
		LinearLayout ll_audio_bg;
		ImageView iv_audio_anim;
		ImageView iv_audio_err_iv;
		TextView tv_audio_time;
		TextView tv_audio_collection_time;
		TextView tv_audio_name;
	}

	/**
	 * The empty holders exist only so the reuse path has a tag object to cast.
	 */
	private class VideoViewHolder {
	}

	private class ImageTextViewHolder {
	}

	private class NoteViewHolder {
	}

	private class LocationViewHolder {
		ImageView iv_favorite_location_avatar;
		ImageView iv_favorite_location_bg;
		TextView tv_favorite_location_text;
		TextView tv_favorite_location_name;
		TextView tv_favorite_location_time;

	}

	/**
	 * Retries fetching a collected audio file from the message URL into its local path; the view
	 * to hide is kept so the callback can update it.
	 */
	class VoiceErrClickListener implements View.OnClickListener {

		private CollectionMessage msgItem;
		private View errView;

		public VoiceErrClickListener(CollectionMessage msgItem, View errView) {
			this.errView = errView;
			this.msgItem = msgItem;
		}

		@Override
		public void onClick(View v) {
			String webUrl = msgItem.getUrl();
			VICFileStorage.downloadResouse(webUrl, msgItem.getResLocalPath(), new ResponseListener() {

				@Override
				public void onResponse(ResponseResult result) {
					// Only a status of 2000 hides the icon; any other status and onFailure leave
					// it visible, so the user can tap again.
					if (result.status == 2000) {
						errView.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(int statusCode, String detailMessage) {

				}
			});
		}
	}

	/**
	 * Holds the row position, animation view and file path captured at bind time, and starts
	 * playback when the audio bubble is tapped.
	 */
	class VoiceViewClickListener implements View.OnClickListener {

		ImageView voiceAnimationView;
		String audioPath;
		int position;
		boolean isFrd;

		public VoiceViewClickListener(int position, ImageView voiceAnimationView, String audioPath, boolean isFrd) {
			super();
			this.position = position;
			this.voiceAnimationView = voiceAnimationView;
			this.audioPath = audioPath;
			this.isFrd = isFrd;
		}

		/**
		 * Replaces the path only when IOUtils reports that the file exists locally; otherwise the
		 * earlier path is kept.
		 */
		public void setAudioPath(String audioPath) {
			if (IOUtils.isLocFileExist(audioPath)) {
				this.audioPath = audioPath;
			}
		}

		@Override
		public void onClick(View v) {
			// Each click builds a new sensor manager bound to this row's position and animation
			// view, and hands it to AlrerexCoreUiHelper before playback starts.
			mProximitySensorManager = new ProximitySensorManager(mContext, new SensorListener(position, voiceAnimationView, isFrd));
			// Recorded in the shared field so that a later onNear replays this file.
			currentAudioLocalPath = audioPath;
			AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);
			// Setting the flag before playRecord lets onNear restart playback for this click.
			GlobalVar.canRecordPlay = true;
			AlrerexCoreUiHelper.playRecord(mContext, audioPath, voiceAnimationView, isFrd, position);
		}
	}

	/**
	 * Reacts to the proximity sensor for the row that created it, using the shared path and volume
	 * fields on the adapter.
	 */
	class SensorListener implements ProximitySensorManager.Listener {

		int position;
		boolean isFrd;
		ImageView animIv;

		public SensorListener(int position, ImageView animIv, boolean isFrd) {
			this.position = position;
			this.animIv = animIv;
			this.isFrd = isFrd;
		}

		@Override
		public void onNear() {
			// The volume is saved on every near event, even when nothing is playing, so that onFar
			// can restore it.
			currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (AlrerexCoreUiHelper.getsMediaManager() != null && AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
				// While playback is active, switches to in-call mode and sets the music volume to
				// three quarters of its maximum by integer division; for example, a maximum of 15
				// gives 45 / 4 = 11.
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
				int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * 3 / 4,
						AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			// Playback is stopped and started again from the beginning with the shared path, so
			// the sound continues under the new audio mode.
			if (GlobalVar.canRecordPlay) {
				AlrerexCoreUiHelper.stopRecord();
				AlrerexCoreUiHelper.playRecord(mContext, currentAudioLocalPath, animIv, isFrd, position);
			}
		}

		@Override
		public void onFar() {
			// Restores the volume saved in onNear and returns to normal mode; if no near event has
			// occurred yet, currentVolume still holds its default of 0.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
					AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}

	}

	/**
	 * Holds the single text view of a time line row.
	 */
	private class TimeLineHolder {
		TextView timeLineTv;
	}

	/**
	 * Opens the image preview for a URL using mContext with no NEW_TASK flag, so it needs mContext
	 * to be an Activity.
	 */
	class PictureClickListener implements View.OnClickListener {
		String url;

		public PictureClickListener(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(mContext, ImagePreviewActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString(ImagePreviewActivity.KEY_RES_URI, url);
			mIntent.putExtras(mBundle);
			// Passes the same dialog type value as the inline image listener in getView.
			mIntent.putExtra("key_dlg_type", 2);
			mContext.startActivity(mIntent);
		}
	}
}
