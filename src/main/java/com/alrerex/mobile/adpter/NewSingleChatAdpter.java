/*
 * Binds a one-to-one chat history into list rows: each MsgItem becomes an outgoing bubble, an
 * incoming bubble or a date divider, chosen by comparing its sender id with the current user and
 * NewSingleChatActivity.FRIENDID. getView inflates or reuses a row, then calls a visibility method
 * that switches the row's sections by message-type ordinal, and a message method that fills text,
 * voice, call records, pictures, videos, locations or contact cards and wires their click
 * handlers. Voice taps save the clip in mRecordInfo and register the adapter's
 * ProximitySensorManager, so onNear can switch to in-call mode and play that clip again, and onFar
 * can restore the saved volume. Missing incoming media is fetched through XMPPUtil, with
 * receiveState driving the spinner and retry views. Failed outgoing messages are resent through
 * the hosting NewSingleChatActivity.
 */
package com.alrerex.mobile.adpter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.CheckShareLoactionActivity;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.SomeOneHomePageActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.core.helper.AlrerexCoreUiHelper;
import com.alrerex.mobile.entity.Conversation.MsgItem;
import com.alrerex.mobile.entity.Conversation.MsgType;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.manager.ProximitySensorManager;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.ChatRecordDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.DaoFactory.DaoType;
import com.alrerex.mobile.util.ExpressionUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.IOUtils.ImageCacheType;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.xmpp.XMPPUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also the listener of its own proximity sensor manager, so sensor events and list
 * binding share the fields below.
 */
public class NewSingleChatAdpter extends BaseAdapter implements
		ProximitySensorManager.Listener {

	/**
	 * Replaced by the constructor's list reference; getCount, getItem and every bind read it
	 * directly, so changes made by the caller only show after notifyDataSetChanged.
	 */
	private ArrayList<MsgItem> arrayList = new ArrayList<MsgItem>();
	/**
	 * Used to start and finish activities and to read resources; it must be the hosting
	 * NewSingleChatActivity whenever the resend dialog is confirmed, because dialog casts it.
	 */
	private Activity context = null;
	/**
	 * Current user's id, read once in the constructor; any row whose sender equals it is drawn as
	 * an outgoing bubble.
	 */
	private String myId = "";
	/**
	 * Avatar URL used for every incoming row; when it is empty the default avatar image set in
	 * setInMessage stays.
	 */
	private String avatar = "";
	private LayoutInflater mInflater;
	/**
	 * Scratch holders that every getView call resets; the click listeners capture the method
	 * parameters, not these fields, so a later bind does not retarget an earlier row's handlers.
	 */
	ViewHolderIn holderIn = null;
	ViewHolderOut holderOut = null;
	ViewHolderTimeLine holderTimeLine = null;
	/**
	 * Created in the constructor with this adapter as its listener and handed to
	 * AlrerexCoreUiHelper each time a voice clip is tapped, which is how onNear and onFar reach
	 * this class.
	 */
	public ProximitySensorManager mProximitySensorManager;
	/**
	 * Static, so it is shared by every adapter instance; each voice tap sets it to true, and
	 * onNear only plays the saved clip again while it is true.
	 */
	public static boolean canPlay = true;
	private AudioManager mAudioManager;
	/**当前音量**/
	int currentVolume;
	
	/**
	 * Last tapped voice clip; onNear reads its path, icon, side and position to play it again, so
	 * it only holds a value after a voice bubble has been clicked.
	 */
	RecordInfo mRecordInfo;
	/**
	 * Friend id from the caller, used only as the profile target when the incoming avatar is
	 * tapped; the side of each row is decided by NewSingleChatActivity.FRIENDID instead.
	 */
	private String mFriendId;

	@Override
	public int getCount() {
		// Counts every item, date dividers included, since they are entries of the same list.
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, so it changes whenever items are inserted earlier in
		// the list.
		return position;
	}

	/**
	 * Sets up the sensor manager with this adapter as its listener, fetches the audio and inflater
	 * services and reads the current user's id; the list is held by reference, not copied.
	 */
	public NewSingleChatAdpter(Activity context, ArrayList<MsgItem> arrayList,
			String avatar,String freindId) {
		mProximitySensorManager = new ProximitySensorManager(context, this);
		this.context = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		this.arrayList = arrayList;
		this.avatar = avatar;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myId = UserInfoUtil.getUserId(context);
		mFriendId =freindId;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 1 when the sender is the current user, 2 when it equals
		// NewSingleChatActivity.FRIENDID, and 3 for any other sender, which getView renders as a
		// date divider; a null user id throws NullPointerException here.
		return arrayList.get(position).getUserId().equals(myId) ? 1
				: arrayList.get(position).getUserId()
						.equals(NewSingleChatActivity.FRIENDID) ? 2 : 3;
	}

	@Override
	public int getViewTypeCount() {
		// getItemViewType must return values below this count; 1 to 3 all fit under 4, and slot 0
		// is never returned.
		return 4;
	}

	/**
	 * Builds one row: takes the side from getItemViewType, inflates and tags a holder for a fresh
	 * row or reuses the tagged holder of a recycled one, then binds it by message type.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Fresh holders on each call let the branches below fill whichever one the row type needs;
		// for a recycled row the tag then replaces the matching holder.
		holderIn = new ViewHolderIn();
		holderOut = new ViewHolderOut();
		holderTimeLine = new ViewHolderTimeLine();
		int inOrOut = getItemViewType(position);
		// The MsgType ordinal selects the switch cases in the visibility and message methods;
		// cases 0 to 8 are handled, and any other ordinal falls to default, so its sections keep
		// whatever state the recycled row had.
		int type = arrayList.get(position).getType().ordinal();

		// ListView only hands back a convertView inflated for the same view type, so the holder
		// class in the tag matches the inOrOut branch used for binding below.
		if (convertView == null) {
			if (inOrOut == 1) {
				// item为自己发送出去的消息
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_out, null);
				findOutViews(convertView, holderOut);
				convertView.setTag(holderOut);

			} else if (inOrOut == 2) {
				// item为别人接收的消息
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_in, null);
				findInViews(convertView, holderIn);
				convertView.setTag(holderIn);
			} else {
				convertView = mInflater.inflate(
						R.layout.newsinglechatactivity_chat_timeline, null);
				holderTimeLine.new_chat_timeline_tv_time = (TextView) convertView
						.findViewById(R.id.new_chat_timeline_tv_time);
				convertView.setTag(holderTimeLine);
			}
		} else {
			Object viewHolder = convertView.getTag();
			if (viewHolder instanceof ViewHolderOut) {
				holderOut = (ViewHolderOut) viewHolder;
			} else if (viewHolder instanceof ViewHolderIn) {
				holderIn = (ViewHolderIn) viewHolder;
			} else if (viewHolder instanceof ViewHolderTimeLine) {
				holderTimeLine = (ViewHolderTimeLine) viewHolder;
			}
		}

		// Visibility runs before the message method because it shows the sections that the message
		// method then fills.
		if (inOrOut == 1) {
			setOutViewVisibility(holderOut, type);
			setOutMessage(holderOut, type, arrayList.get(position), position);
		} else if (inOrOut == 2) {
			setInViewVisibility(holderIn, type);
			setInMessage(holderIn, type, arrayList.get(position), position);
		} else {

			// Divider rows show only the day of the item's date, which must be a decimal
			// millisecond string; for example 86400000 formats as 1970-01-02 in a UTC zone, and
			// non-numeric text makes Long.parseLong throw NumberFormatException.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(Long.parseLong(arrayList.get(position)
					.getDate()));
			holderTimeLine.new_chat_timeline_tv_time.setText(sdf.format(date));
		}

		return convertView;
	}

	/**
	 * Fills an incoming bubble: avatar and profile link, HH:mm time, then the per-type content.
	 * The retry and spinner views are hidden first, so only the voice and picture cases can show
	 * them again.
	 */
	private void setInMessage(final ViewHolderIn holderIn, int type,
			final MsgItem item, final int postion) {
		// The default image is set before the loader call so a recycled row never keeps the
		// previous avatar while this one is fetched.
		holderIn.new_chat_in_iv_icon
				.setImageResource(R.drawable.defaultavatar);
		if (!TextUtils.isEmpty(avatar)) {
			ImageLoader.getInstance(context).DisplayImage(
					IOUtils.getRalativeUrl(avatar), context,
					holderIn.new_chat_in_iv_icon, ImageCacheType.USER_HEAD_ICON);
		}
		holderIn.new_chat_in_iv_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SomeOneHomePageActivity.class);
				intent.putExtra("someoneId", mFriendId);
				context.startActivity(intent);
				// Opening the friend's profile from the avatar also finishes the chat screen.
				context.finish();
			}
		});
		
		final String itemMsg = item.getContent();
		// Like the divider, getDate must hold epoch milliseconds; only hours and minutes are shown
		// on the bubble.
		SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
		String timeStamp = formatBuilder.format(new Date(Long.parseLong(item
				.getDate())));
		holderIn.mTimeStamp.setText(timeStamp);
		holderIn.receiveErrView.setVisibility(View.GONE);
		holderIn.receiveprogress.setVisibility(View.GONE);
		switch (type) {
		case 0:
			// ExpressionUtil.replace rewrites the text first, then getExpressionsString processes
			// every code matching the pattern; the pattern accepts f000 to f099 and f100 to f107,
			// so 108 codes in all, e.g. f042 matches and f108 does not.
			String replaceString = ExpressionUtil.replace(itemMsg, context);
			holderIn.new_chat_in_tv_msg.setText(ExpressionUtil
					.getExpressionsString(context, replaceString,
							"f0[0-9]{2}|f10[0-7]"));
			// The empty handlers replace listeners that a recycled row may still hold from a
			// picture or location bubble, so tapping a text bubble does nothing.
			holderIn.new_chat_in_ll_location_video_msg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			holderIn.new_chat_in_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			break;
		case 1:
			// Voice content is mapped to a local file path; if that file exists the clip is
			// downloaded, and the unread marker shows only while item.isRead is false.
			String localpathAudio = XMPPUtil.getAudioLocalPath(item.getContent());
			if (XMPPUtil.isFileExist(localpathAudio)) {
				holderIn.receiveErrView.setVisibility(View.GONE);
				holderIn.receiveprogress.setVisibility(View.GONE);
				if (item.isRead) {
					holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
				} else {
					holderIn.new_chat_in_record_time_iv
							.setVisibility(View.VISIBLE);
				}
			} else {
				// No local file yet: the unread marker is hidden, and receiveState picks between
				// the spinner (2) and the retry view (any other value).
				holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
				// 2: downloading
				if (2 == item.getReceiveState()) {
					holderIn.receiveErrView.setVisibility(View.GONE);
					holderIn.receiveprogress.setVisibility(View.VISIBLE);
				} else {
					holderIn.receiveErrView.setVisibility(View.VISIBLE);
					holderIn.receiveprogress.setVisibility(View.GONE);
				}
			}
			
			// Retry flow: confirm in a dialog, show the spinner, set state 2, then download; the
			// callbacks set 1 on success or 0 on failure and rebind the list, so the next bind
			// finds the file or shows the retry view again.
			holderIn.receiveErrView
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialogManager.createRedownloadMSGDlg(context,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											holderIn.receiveErrView
													.setVisibility(View.GONE);
											holderIn.receiveprogress
													.setVisibility(View.VISIBLE);
											item.setReceiveState(2);
											XMPPUtil.downloadChatResource(
													MsgType.AUDIO, item.getContent(),
													new ResponseListener() {

														@Override
														public void onResponse(
																ResponseResult result) {
															item.setReceiveState(1);
															notifyDataSetChanged();
														}

														@Override
														public void onFailure(
																int statusCode,
																String detailMessage) {
															item.setReceiveState(0);
															notifyDataSetChanged();
														}
													});
										}
									}).show();
						}
					});
			
			// Splits on the literal marker |time:, e.g. "a|time:b" gives ["a", "b"]: part 0 is the
			// path to play and part 1 the shown duration. Without the marker only part 0 exists,
			// so no duration or width is set, but a tap still plays part 0.
			final String itemMsgArray[] = XMPPUtil.getAudioContent(item.getContent()).split("\\|time:");
			if (itemMsgArray.length == 2) {
				holderIn.new_chat_in_record_time_tv.setText(itemMsgArray[1]);
				long recordTime = TimeRender.getSencond(itemMsgArray[1]);
				int width = AlrerexUtil.getScreenResolutionWidth(context);
				// Bubble width grows in steps with clip length; on a 1080-pixel-wide screen 7 s
				// gives 270, 15 s gives 360, 25 s gives 540 and 40 s gives 3/5 of the width, 648
				// pixels.
				if (recordTime<11) {
					holderIn.new_chat_in_ll_recoard.setLayoutParams(new LayoutParams(width*1/4, LayoutParams.WRAP_CONTENT));
				}else if (recordTime<21) {
					holderIn.new_chat_in_ll_recoard.setLayoutParams(new LayoutParams(width*1/3, LayoutParams.WRAP_CONTENT));
				}else if (recordTime<31) {
					holderIn.new_chat_in_ll_recoard.setLayoutParams(new LayoutParams(width*1/2, LayoutParams.WRAP_CONTENT));
				}else{
					holderIn.new_chat_in_ll_recoard.setLayoutParams(new LayoutParams(width*3/5, LayoutParams.WRAP_CONTENT));
				}
			}
			// Read state is captured at bind time, so the database update below runs only for a
			// clip that was still unread when this row was bound.
			final boolean isRead = item.isRead;
			holderIn.new_chat_in_ll_recoard.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					holderIn.new_chat_in_record_time_iv.setVisibility(View.GONE);
					if (!isRead) {
						final long conversationId = item.conversionId;
						final long msgItemId = item.msgItemId;
						// The read flag is stored through the chat record DAO on a background
						// thread so the database write stays off the UI thread.
						new Thread(){
							public void run() {
								ChatRecordDao chatRecordDao = (ChatRecordDao) DaoFactory
										.createInstance(context, DaoType.CHAT_RECORD_DAO);
								chatRecordDao.updateChatRecordReadStatus(conversationId, msgItemId, true);
								GlobalVar.IS_CHAT_HISTORY_CHANGED =true;
							};
						}.start();
					}
					
					AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);// 播放声音视频的时候，对感应器进行监听
					// mRecordInfo is filled before playback starts so a later onNear can play this
					// same clip again; item.isRead is also set in memory so the marker stays
					// hidden after a rebind.
					canPlay = true;
					mRecordInfo = new RecordInfo();
					mRecordInfo.currentfilePath = itemMsgArray[0];
					mRecordInfo.mImageView = holderIn.mSoundRecordAnimation;
					mRecordInfo.isFriend = true;
					mRecordInfo.currentPosition = postion;
					item.isRead = true;
					onPlay(itemMsgArray[0],holderIn.mSoundRecordAnimation,true,postion);//开始播放
				}
			});
			
			
			// Returning false declines the long press, so the event is not consumed.
			holderIn.new_chat_in_ll_recoard.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			break;
		case 2:// 呼出电话
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_dialed_call));
			holderIn.new_chat_in_call_iv
					.setBackgroundResource(R.drawable.lx_icon_green_phone_nomal);
			break;
		case 3:
			// The received-call label is overwritten two lines below by the formatted duration, so
			// only the duration appears; content must be a decimal number or Long.valueOf throws
			// NumberFormatException.
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_received_call));
			String duration = item.getContent();
			String timeString = TimeRender.formatTime(Long.valueOf(duration));
			holderIn.new_chat_in_call_tv.setText(timeString);
			holderIn.new_chat_in_call_iv
					.setBackgroundResource(R.drawable.lx_icon_green_phone_nomal);
			break;
		case 4:// 未接电话
			holderIn.new_chat_in_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_missed_call));
			holderIn.new_chat_in_call_iv
					.setBackgroundResource(R.drawable.lx_icon_gray_phone_nomal);
			break;
		case 5:
			// Picture content is mapped to a local path by XMPPUtil.getContent; the same path is
			// used for the existence check, for loading, and by the viewer intent below.
			final String localpathPic = XMPPUtil.getContent(XMPPUtil.IMAG_MESSAGE, item.getContent());
			
			holderIn.new_chat_in_iv_play
					.setImageResource(R.drawable.common_transparent);
			// Any exception while loading or wiring the retry is printed and binding continues, so
			// the viewer click handler after the catch is still attached.
			try {
				if (XMPPUtil.isFileExist(localpathPic)) {
					holderIn.receiveErrView.setVisibility(View.GONE);
					holderIn.receiveprogress.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(localpathPic)) {
						ImageLoader.getInstance(context).getImage(localpathPic, holderIn.new_chat_in_iv_play);
					}
				} else {
					
					holderIn.new_chat_in_iv_play.setImageResource(R.drawable.common_transparent);
					if (2 == item.getReceiveState()) {
						holderIn.receiveErrView.setVisibility(View.GONE);
						holderIn.receiveprogress.setVisibility(View.VISIBLE);
					} else {
						holderIn.receiveErrView.setVisibility(View.VISIBLE);
						holderIn.receiveprogress.setVisibility(View.GONE);
					}
				}
				

				// Same retry flow as the voice case, but the download requests MsgType.PICTURE.
				holderIn.receiveErrView
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								AlertDialogManager.createRedownloadMSGDlg(
										context,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												holderIn.receiveprogress
														.setVisibility(View.VISIBLE);
												holderIn.receiveErrView
														.setVisibility(View.GONE);
												item.setReceiveState(2);
												XMPPUtil.downloadChatResource(
														MsgType.PICTURE, item.getContent(),
														new ResponseListener() {

															@Override
															public void onResponse(
																	ResponseResult result) {
																item.setReceiveState(1);
																notifyDataSetChanged();
															}

															@Override
															public void onFailure(
																	int statusCode,
																	String detailMessage) {
																item.setReceiveState(0);
																notifyDataSetChanged();
															}
														});
											}
										}).show();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			holderIn.new_chat_in_ll_location_video_msg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri
									.fromFile(new File(localpathPic));
							it.setDataAndType(uri, "image/*");
							context.startActivity(it);
						}

					});
			holderIn.new_chat_in_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			break;
		case 6:
			// createVideoThumbnail returns null when the path cannot be decoded, and then the
			// background is left as it was; the video icon is drawn on top either way.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getContent(),
					Thumbnails.MINI_KIND);
			if (bitmap != null) {
				holderIn.new_chat_in_iv_play.setBackgroundDrawable(AlrerexUtil
						.getRoundedDrawable(bitmap));
			}
			holderIn.new_chat_in_iv_play
					.setImageResource(R.drawable.chat_share_video);
			holderIn.new_chat_in_ll_location_video_msg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(new File(item
									.getContent()));
							it.setDataAndType(uri, "video/mp4");
							context.startActivity(it);
						}

					});
			break;
		case 7:
			try {
				// Location content is JSON with content, longtitude and latitude keys; a parse
				// error or a missing content key is printed and skips the click wiring.
				final JSONObject jo = new JSONObject(item.getContent());
				holderIn.new_chat_in_tv_location.setText(jo.getString("content"));
				holderIn.new_chat_in_ll_location_video_msg
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										CheckShareLoactionActivity.class);
								try {
									// The extras carry the same key spellings as the JSON;
									// getString on a missing key throws, and the catch then
									// prevents the activity from starting.
									intent.putExtra("longtitude", jo
											.getString("longtitude").toString());
									intent.putExtra("latitude", jo
											.getString("latitude").toString());
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
			try {
				// Card content is JSON with nickName, homepage and userId; homepage is passed to
				// the loader as the card's avatar URL, and an empty one keeps the default image.
				final JSONObject jsonObject = new JSONObject(
						item.getContent());
				holderIn.new_chat_in_card_tv_name.setText(jsonObject
						.getString("nickName"));
				LxLog.d("PIC", "in---------->"+jsonObject
						.getString("homepage"));
				holderIn.new_chat_in_card_iv_headicon
						.setImageResource(R.drawable.defaultavatar);
				if (!TextUtils.isEmpty(jsonObject.getString("homepage"))) {
					ImageLoader.getInstance(context).DisplayImage(
							IOUtils.getRalativeUrl(jsonObject
									.getString("homepage")), context,
							holderIn.new_chat_in_card_iv_headicon,
							ImageCacheType.USER_HEAD_ICON);
				}
				holderIn.new_chat_in_card_ll
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(context,
											SomeOneHomePageActivity.class);
									intent.putExtra("someoneId",
											jsonObject.getString("userId"));
									context.startActivity(intent);
									// Unlike the outgoing card, opening this profile also finishes
									// the chat screen.
									context.finish();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Fills an outgoing bubble: delivery state first, then the HH:mm time, then the per-type
	 * content as in setInMessage, except that media paths are taken straight from the item
	 * content.
	 */
	private void setOutMessage(final ViewHolderOut holderOut, int type,
			final MsgItem item, final int postion) {
		final String itemMsg = item.getContent();
		int sentState = item.getSentState();
		// 1: sent, 0: failed, anything else: still sending
		if (sentState == 1
				|| sentState == 0) {
			// Sent and failed rows both hide the spinner; only sent rows show the time, and only
			// failed rows show the error view.
			holderOut.new_chat_out_send_progress.setVisibility(View.GONE);
			if(item.sentState == 1) {

				holderOut.new_chat_out_sent_error.setVisibility(View.GONE);
				holderOut.mTimeStamp.setVisibility(View.VISIBLE);
			} else {
				holderOut.mTimeStamp.setVisibility(View.GONE);
				
				holderOut.new_chat_out_sent_error.setVisibility(View.VISIBLE);
				// Only failed bubbles get the resend handler; it passes the three status views so
				// dialog can switch them to the sending look before the activity retries.
				holderOut.new_chat_out_sent_error.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog(item, holderOut.new_chat_out_sent_error, holderOut.new_chat_out_send_progress, holderOut.mTimeStamp);
					}
				});
			}	
		} else {
			// Any state other than 0 or 1 counts as still sending: spinner shown, error and time
			// hidden.
			holderOut.new_chat_out_sent_error.setVisibility(View.GONE);
			holderOut.new_chat_out_send_progress.setVisibility(View.VISIBLE);
			holderOut.mTimeStamp.setVisibility(View.GONE);
		}
		SimpleDateFormat formatBuilder = new SimpleDateFormat("HH:mm");
		String timeStamp = formatBuilder.format(new Date(Long.parseLong(item
				.getDate())));

		holderOut.mTimeStamp.setText(timeStamp);

		switch (type) {
		case 0:
			String replaceString = ExpressionUtil.replace(itemMsg, context);
			holderOut.new_chat_out_tv_msg.setText(ExpressionUtil
					.getExpressionsString(context, replaceString,
							"f0[0-9]{2}|f10[0-7]"));
			holderOut.new_chat_out_ll_location_video_msg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			holderOut.new_chat_out_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			break;
		case 1:
			// Outgoing voice content is split directly, without the path mapping used for incoming
			// clips; the same |time: rule applies.
			final String itemMsgArray[] = itemMsg.split("\\|time:");
			if (itemMsgArray.length == 2) {
				holderOut.new_chat_out_record_time_tv_time
						.setText(itemMsgArray[1]);
				long recordTime = TimeRender.getSencond(itemMsgArray[1]);
				int width = AlrerexUtil.getScreenResolutionWidth(context);
				// Same width steps as incoming clips, except that the longest clips use 3/4 of the
				// screen; e.g. 40 s on a 1080-pixel screen gives 810 pixels.
				if (recordTime<11) {
					holderOut.new_chat_out_record_ll.setLayoutParams(new LayoutParams(width*1/4, LayoutParams.WRAP_CONTENT));
				}else if (recordTime<21) {
					holderOut.new_chat_out_record_ll.setLayoutParams(new LayoutParams(width*1/3, LayoutParams.WRAP_CONTENT));
				}else if (recordTime<31) {
					holderOut.new_chat_out_record_ll.setLayoutParams(new LayoutParams(width*1/2, LayoutParams.WRAP_CONTENT));
				}else{
					holderOut.new_chat_out_record_ll.setLayoutParams(new LayoutParams(width*3/4, LayoutParams.WRAP_CONTENT));
				}
			}
			holderOut.new_chat_out_record_ll
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Hides the outgoing record-time icon, then saves the clip in
							// mRecordInfo with isFriend false before playing it.
							holderOut.new_chat_out_record_time_iv_time.setVisibility(View.GONE);
							AlrerexCoreUiHelper.setSensorManager(mProximitySensorManager);// 播放语音的时候，对感应器进行监听
							canPlay = true;
							mRecordInfo = new RecordInfo();
							mRecordInfo.currentfilePath = itemMsgArray[0];
							mRecordInfo.mImageView = holderOut.mSoundRecordAnimation;
							mRecordInfo.isFriend = false;
							mRecordInfo.currentPosition = postion;
							onPlay(itemMsgArray[0],holderOut.mSoundRecordAnimation,false,postion);
						}
					});
			
			holderOut.new_chat_out_record_ll.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			break;
		case 2:// 呼出电话
			holderOut.new_chat_out_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_dialed_call));
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_green_phone_nomal);
			break;
		case 3:
			String duration = item.getContent();
			// Content must be a decimal duration; TimeRender.formatTime turns it into the shown
			// text, and other text throws NumberFormatException.
			String timeString = TimeRender.formatTime(Long.valueOf(duration));
			holderOut.new_chat_out_call_tv.setText(timeString);
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_green_phone_nomal);
			break;
		case 4:// 未接电话
			holderOut.new_chat_out_call_tv.setText(context.getResources()
					.getString(R.string.xmpp_new_chat_missed_call));
			holderOut.new_chat_out_call_iv
					.setBackgroundResource(R.drawable.lx_icon_gray_phone_nomal);
			break;
		case 5:
			// Outgoing picture content is a local file path; the image loads only if the file
			// exists, otherwise the transparent placeholder stays.
			File file = new File(item.getContent());
			holderOut.new_chat_out_iv_picture
					.setImageResource(R.drawable.common_transparent);
			if (file.exists() && !TextUtils.isEmpty(item.getContent())) {
				ImageLoader.getInstance(context).getImage(item.getContent(),
						holderOut.new_chat_out_iv_picture);
			}

			holderOut.new_chat_out_iv_picture
					.setBackgroundResource(R.drawable.common_transparent);

			holderOut.new_chat_out_ll_location_video_msg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(new File(item
									.getContent()));
							it.setDataAndType(uri, "image/*");						
							context.startActivity(it);
						}

					});
			holderOut.new_chat_out_ll_location_video_msg.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});
			
			break;
		case 6:
			// Outgoing videos draw their thumbnail on new_chat_out_iv_location, the same view
			// location bubbles use, so case 7 resets that view's background and image.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(item.getContent(),
					Thumbnails.MINI_KIND);
			if (bitmap != null) {
				holderOut.new_chat_out_iv_location
						.setBackgroundDrawable(AlrerexUtil
								.getRoundedDrawable(bitmap));
			}
			holderOut.new_chat_out_iv_location
					.setImageResource(R.drawable.chat_share_video);
			holderOut.new_chat_out_ll_location_video_msg
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(new File(item
									.getContent()));
							it.setDataAndType(uri, "video/mp4");
							context.startActivity(it);
						}

					});
			break;
		case 7:
			try {
				final JSONObject jo = new JSONObject(item.getContent());
				holderOut.new_chat_out_tv_location.setText(jo
						.getString("content"));
				// Both background and foreground are reset, since a recycled video row may have
				// left a thumbnail and play icon on this view.
				holderOut.new_chat_out_iv_location
						.setBackgroundResource(R.drawable.chat_share_location);
				holderOut.new_chat_out_iv_location
						.setImageResource(R.drawable.common_transparent);
				holderOut.new_chat_out_ll_location_video_msg
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context,
										CheckShareLoactionActivity.class);
								try {
									intent.putExtra("longtitude", jo
											.getString("longtitude").toString());
									intent.putExtra("latitude", jo
											.getString("latitude").toString());
									context.startActivity(intent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 8:
			try {
				// Same card JSON as the incoming case: nickName, homepage and userId.
				final JSONObject jsonObject = new JSONObject(
						item.getContent());
				holderOut.new_chat_out_card_tv_name.setText(jsonObject
						.getString("nickName"));
				LxLog.d("PIC", "out---------->"+jsonObject
						.getString("nickName")+ ",    "+jsonObject
						.getString("homepage"));
				
				holderOut.new_chat_out_card_iv_headicon
						.setImageResource(R.drawable.defaultavatar);
				if (!TextUtils.isEmpty(jsonObject.getString("homepage"))) {
					ImageLoader.getInstance(context).DisplayImage(
							IOUtils.getRalativeUrl(jsonObject
									.getString("homepage")), context,
							holderOut.new_chat_out_card_iv_headicon,
							ImageCacheType.USER_HEAD_ICON);
				}
				// Opens the card owner's profile without finishing the chat screen.
				holderOut.new_chat_out_card_ll
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(context,
											SomeOneHomePageActivity.class);
									intent.putExtra("someoneId",
											jsonObject.getString("userId"));
									context.startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Looks up every view of the outgoing layout once per inflation; the holder is then stored as
	 * the row's tag for reuse.
	 */
	private void findOutViews(View convertView, ViewHolderOut holderOut) {
		holderOut.new_chat_out_record_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_record_ll);
		holderOut.new_chat_out_card_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_card_ll);
		holderOut.new_chat_out_ll_location_video_msg = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_ll_location_video_msg);

		holderOut.new_chat_out_record_time_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_record_time_ll);
		holderOut.new_chat_out_call_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_out_call_ll);
		holderOut.new_chat_out_call_tv = (TextView) convertView
				.findViewById(R.id.new_chat_out_call_tv);
		holderOut.new_chat_out_record_time_tv_time = (TextView) convertView
				.findViewById(R.id.new_chat_out_record_time_tv_time);
		holderOut.new_chat_out_tv_location = (TextView) convertView
				.findViewById(R.id.new_chat_out_tv_location);
		holderOut.new_chat_out_tv_msg = (TextView) convertView
				.findViewById(R.id.new_chat_out_tv_msg);
		holderOut.new_chat_out_iv_location = (ImageView) convertView
				.findViewById(R.id.new_chat_out_iv_location);
		holderOut.new_chat_out_card_tv_name = (TextView) convertView
				.findViewById(R.id.new_chat_out_card_tv_name);
		holderOut.new_chat_out_card_iv_headicon = (ImageView) convertView
				.findViewById(R.id.new_chat_out_card_iv_headicon);
		holderOut.new_chat_out_record_time_iv_time = (ImageView) convertView
				.findViewById(R.id.new_chat_out_record_time_iv_time);
		holderOut.new_chat_out_iv_picture = (ImageView) convertView
				.findViewById(R.id.new_chat_out_iv_picture);
		holderOut.new_chat_out_call_iv = (ImageView) convertView
				.findViewById(R.id.new_chat_out_call_iv);
		holderOut.new_chat_out_send_progress = convertView
				.findViewById(R.id.new_chat_out_sent_progress);
		holderOut.new_chat_out_sent_error = convertView
				.findViewById(R.id.new_chat_out_sent_error);
		holderOut.mTimeStamp = (TextView) convertView
				.findViewById(R.id.timeStamp);
		holderOut.mSoundRecordAnimation = (ImageView) convertView.findViewById(R.id.chat_broadcast_me);
		
	}

	/**
	 * Every case from 0 to 8 sets the same five sections (voice, card,
	 * text/picture/location/video, record time and call), so a recycled row of another type is
	 * fully switched; inner views are only set where their section is shown.
	 */
	private void setOutViewVisibility(ViewHolderOut holderOut, int type) {
		switch (type) {
		case 0:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg
					.setVisibility(View.VISIBLE);

			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			break;
		case 1:
			holderOut.new_chat_out_record_ll.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_record_time_iv_time.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
		case 4:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.VISIBLE);
			break;
		case 5:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			break;
		case 6:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_location.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_location.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			break;
		case 7:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_tv_location.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_iv_location.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_iv_picture.setVisibility(View.GONE);
			break;
		case 8:
			holderOut.new_chat_out_record_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_card_ll.setVisibility(View.VISIBLE);
			holderOut.new_chat_out_ll_location_video_msg.setVisibility(View.GONE);
			holderOut.new_chat_out_record_time_ll.setVisibility(View.GONE);
			holderOut.new_chat_out_call_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Looks up every view of the incoming layout once per inflation; the holder is then stored as
	 * the row's tag.
	 */
	private void findInViews(View convertView, ViewHolderIn holderIn) {
		holderIn.new_chat_in_iv_icon = (ImageView) convertView
				.findViewById(R.id.new_chat_in_iv_icon);

		holderIn.new_chat_in_ll_recoard = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_ll_recoard);
		holderIn.new_chat_in_ll_location_video_msg = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_ll_location_video_msg);
		
		holderIn.new_chat_in_card_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_card_ll);
		holderIn.new_chat_in_record_time_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_record_time_ll);

		holderIn.new_chat_in_iv_play = (ImageView) convertView
				.findViewById(R.id.new_chat_in_iv_play);

		holderIn.new_chat_in_tv_location = (TextView) convertView
				.findViewById(R.id.new_chat_in_tv_location);
		holderIn.new_chat_in_tv_msg = (TextView) convertView
				.findViewById(R.id.new_chat_in_tv_msg);

		holderIn.new_chat_in_card_tv_name = (TextView) convertView
				.findViewById(R.id.new_chat_in_card_tv_name);
		holderIn.new_chat_in_card_iv_headicon = (ImageView) convertView
				.findViewById(R.id.new_chat_in_card_iv_headicon);

		holderIn.new_chat_in_record_time_tv = (TextView) convertView
				.findViewById(R.id.new_chat_in_record_time_tv);
		// This field is read from the new_chat_in_record_time_ll id, so it and
		// new_chat_in_record_time_ll reference the same view, and showing or hiding the unread
		// marker shows or hides that layout.
		holderIn.new_chat_in_record_time_iv = convertView
				.findViewById(R.id.new_chat_in_record_time_ll);

		holderIn.new_chat_in_call_ll = (LinearLayout) convertView
				.findViewById(R.id.new_chat_in_call_ll);
		holderIn.new_chat_in_call_tv = (TextView) convertView
				.findViewById(R.id.new_chat_in_call_tv);
		holderIn.new_chat_in_call_iv = (ImageView) convertView
				.findViewById(R.id.new_chat_in_call_iv);
		holderIn.mTimeStamp = (TextView) convertView
				.findViewById(R.id.timeStamp);
		holderIn.mSoundRecordAnimation = (ImageView) convertView.findViewById(R.id.chat_broadcast_friend);
		
		holderIn.receiveErrView = convertView.findViewById(R.id.new_chat_in_receive_error);
		holderIn.receiveprogress = convertView.findViewById(R.id.new_chat_in_receive_progress);

	}

	/**
	 * Each case sets the voice, card, text/picture/location/video and call sections; case 1 leaves
	 * the record-time view alone, so its visibility comes from setInMessage, where the unread flag
	 * decides it.
	 */
	private void setInViewVisibility(ViewHolderIn holderIn, int type) {
		
		switch (type) {
		case 0:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case 1:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case 2:
		case 3:
		case 4:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.GONE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.VISIBLE);
			break;
		case 5:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case 6:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_location.setVisibility(View.GONE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case 7:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_iv_play.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_location.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_tv_msg.setVisibility(View.GONE);
			// Location rows get their pin icon here rather than in setInMessage, and the
			// foreground a video row may have left is cleared.
			holderIn.new_chat_in_iv_play
					.setBackgroundResource(R.drawable.chat_share_location);
			holderIn.new_chat_in_iv_play
					.setImageResource(R.drawable.common_transparent);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		case 8:
			holderIn.new_chat_in_ll_recoard.setVisibility(View.GONE);
			holderIn.new_chat_in_card_ll.setVisibility(View.VISIBLE);
			holderIn.new_chat_in_ll_location_video_msg
					.setVisibility(View.GONE);
			holderIn.new_chat_in_record_time_ll.setVisibility(View.GONE);
			holderIn.new_chat_in_call_ll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Cached views of an outgoing row, stored as its tag and reused when the row is recycled.
	 */
	class ViewHolderOut {
		ImageView mSoundRecordAnimation;
		LinearLayout new_chat_out_record_ll;
		LinearLayout new_chat_out_card_ll;
		LinearLayout new_chat_out_ll_location_video_msg;
		LinearLayout new_chat_out_record_time_ll;
		TextView new_chat_out_call_tv;
		TextView new_chat_out_record_time_tv_time;
		TextView new_chat_out_tv_location;
		TextView new_chat_out_tv_msg;
		ImageView new_chat_out_iv_picture;
		ImageView new_chat_out_iv_location;
		TextView new_chat_out_card_tv_name;
		ImageView new_chat_out_card_iv_headicon;
		ImageView new_chat_out_record_time_iv_time;
		ImageView new_chat_out_call_iv;
		LinearLayout new_chat_out_call_ll;
		View new_chat_out_send_progress;
		View new_chat_out_sent_error;
		TextView mTimeStamp;
	}

	/**
	 * Cached views of an incoming row; receiveErrView and receiveprogress are the retry and
	 * spinner views for media not yet downloaded.
	 */
	class ViewHolderIn {
		ImageView mSoundRecordAnimation;
		ImageView new_chat_in_iv_icon;
		// 语音
		LinearLayout new_chat_in_ll_recoard;
		View new_chat_in_record_time_iv;
		TextView new_chat_in_record_time_tv;

		LinearLayout new_chat_in_ll_location_video_msg;
		LinearLayout new_chat_in_record_time_ll;
		LinearLayout new_chat_in_card_ll;
		ImageView new_chat_in_iv_play;
		TextView new_chat_in_tv_location;
		TextView new_chat_in_tv_msg;

		TextView new_chat_in_card_tv_name;
		ImageView new_chat_in_card_iv_headicon;

		LinearLayout new_chat_in_call_ll;
		ImageView new_chat_in_call_iv;
		TextView new_chat_in_call_tv;
		TextView mTimeStamp;
		View receiveErrView;
		View receiveprogress;
	}
	
	/**
	 * Asks whether to resend a failed message; OK switches the row to its sending look at once,
	 * before sendMessageAgain runs, and cancel only closes. context must be a
	 * NewSingleChatActivity or the cast throws ClassCastException.
	 */
	private void dialog(final MsgItem item, final View error, final View progress, final View mTimeStamp){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.resend));
		builder.setNegativeButton(context.getResources().getString(R.string.cancel),
				 new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(context.getResources().getString(
				R.string.label_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				error.setVisibility(View.GONE);
				progress.setVisibility(View.VISIBLE);
				mTimeStamp.setVisibility(View.GONE);
				// resend the failed message
				((NewSingleChatActivity) context).sendMessageAgain(item);
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void onNear() {
		// Saves the music volume before any change so onFar can restore it; onFar writes back
		// whatever this last stored, and the field starts at 0.
		currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.i("info", "AlrerexCoreUiHelper.getsMediaManager()==："+AlrerexCoreUiHelper.getsMediaManager());
		// In-call mode is only set while AlrerexCoreUiHelper reports a player that is playing. The
		// two flags are distinct bits, so adding them equals OR-ing them. The volume is 3/4 of the
		// maximum in integer math, e.g. a maximum of 15 gives 11.
		if (AlrerexCoreUiHelper.getsMediaManager()!=null&& AlrerexCoreUiHelper.getsMediaManager().isPlaying()) {
			mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			// This local lookup shadows the field for the next two calls.
			AudioManager mAudioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = mAudioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// 设置听筒播放--音量取最大音量的0.75
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					maxVolume * 3 / 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
							+ AudioManager.FLAG_PLAY_SOUND);
		}
		// Calls AlrerexCoreUiHelper.stopRecord and then plays the clip saved in mRecordInfo again;
		// mRecordInfo is only set by the voice click handlers.
		if (canPlay) {
			AlrerexCoreUiHelper.stopRecord();
			onPlay(mRecordInfo.currentfilePath,mRecordInfo.mImageView,mRecordInfo.isFriend,mRecordInfo.currentPosition);
		}
		
	}

	@Override
	public void onFar() {
		// Restores the volume saved by onNear and returns the audio mode to normal.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE + AudioManager.FLAG_PLAY_SOUND);
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
	
	}
	
	/**
	 * Passes the clip path, the row's animation icon, its side and its position to
	 * AlrerexCoreUiHelper.playRecord.
	 */
	private void onPlay(String filePath,ImageView p_record_image, boolean isFirend, int currentPostion) {

		AlrerexCoreUiHelper.playRecord(context,filePath,p_record_image,isFirend,currentPostion);
	}

	/**
	 * Holder for date-divider rows.
	 */
	class ViewHolderTimeLine {
		TextView new_chat_timeline_tv_time;
	}
	
	/**
	 * Snapshot of the last tapped voice clip, replaced on every tap, that onNear plays again.
	 */
	class RecordInfo{
		String currentfilePath;// 语音的具体路径
		ImageView mImageView;// 语音播放图标
		boolean isFriend;// 用于标识语音是否为对方发送的
		int currentPosition;// 用于标识语音所在item的位置
	}
}
