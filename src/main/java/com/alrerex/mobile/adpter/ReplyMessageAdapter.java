/*
 * Binds reply entries to list rows showing avatar, nickname, comment and time, and turns a tap on
 * a row's avatar into a profile dialog for the replier. The tap looks the replier up in the local
 * FriendDao. A status starting "10" gets a people_infor_ dialog, and any other status gets a
 * ppwindow dialog whose add_superfd button moves the relation up or down. A user with no local
 * record, or one stored without a status, is fetched first with getStrangerByUserid. The dialogs
 * and the callbacks of addFriend, addCloseFriend and cancelCloseFriend share the fields friendVO,
 * someoneId, relationType and add_superfd, so a callback acts on whichever dialog was opened last.
 */
package com.alrerex.mobile.adpter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.NewSingleChatActivity;
import com.alrerex.mobile.activity.OutCommingActivity;
import com.alrerex.mobile.activity.SomeOneHomePageActivity;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.CommunityMessageResultVO;
import com.alrerex.mobile.entity.FriendResultVO.FriendVO;
import com.alrerex.mobile.entity.ReplyMessageResultVO.ReplyMessageVO;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.persistence.dao.FriendDao;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.IOUtils.ImageCacheType;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.TimeRender;
import com.alrerex.mobile.util.UserInfoUtil;

/**
 * Needs an Activity rather than a plain Context: it uses the layout inflater, starts other
 * screens, and calls finish() from the stranger dialog.
 */
public class ReplyMessageAdapter extends BaseListAdapter<ReplyMessageVO> {

	/**
	 * Holds each row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		public ImageView ivReplyAvatar;
		public TextView tvReplyUserName;
		public TextView tvReplyMessage;
		public TextView tvReplyTime;
	}

	/**
	 * Shared by every row, since getView overwrites it on each bind. A tap handler therefore
	 * re-reads mList at its own position instead of trusting this field.
	 */
	private ReplyMessageVO item;
	/**
	 * User id of the person in the open dialog. The relation requests send it as frdid, and
	 * addCloseFriend reloads friendVO by it.
	 */
	private String someoneId;
	/**
	 * Relation button of the most recently built dialog. refreshRelationStatePic repaints this
	 * one, so a result that arrives after another dialog opens repaints the newer button.
	 */
	private ImageButton add_superfd;
	/**
	 * Relation levels for add_superfd. R_NONE and R_NORMAl share the add-friend image, and the
	 * starting value 0 of relationType matches none of them.
	 */
	public static final int R_NONE = -1;
	public static final int R_NORMAl = 1;
	public static final int R_FRIEND = 2;
	public static final int R_CLOSE_RRIEND = 3;
	/**
	 * Picks which request an add_superfd tap sends. It is set from the status prefix when a dialog
	 * opens and moved on by the request callbacks after a 2000 status.
	 */
	private int relationType = 0;
	/**
	 * Id of the tapped replier, sent as someoneid when the local lookup finds nothing usable.
	 */
	private String userid;

	private ImageButton home;

	/**
	 * Person shown in the open dialog, taken from the DAO or from the stranger response.
	 * addCloseFriend and cancelCloseFriend read its status to build the new one.
	 */
	private FriendVO friendVO;
	/**
	 * Field initialisers run after super(context) returns, so mContext is read only once the base
	 * constructor has finished.
	 */
	public FriendDao dao = (FriendDao) DaoFactory.createInstance(mContext,
			DaoFactory.DaoType.FRIEND_DAO);
	Activity context;

	private CommunityMessageResultVO.MessageVO msgItem;

	public ReplyMessageAdapter(Activity context) {
		super(context);
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		item = (ReplyMessageVO) mList.get(position);
		ViewHolder viewholder;
		if (view != null) {
			viewholder = (ViewHolder) view.getTag();
		} else {
			viewholder = new ViewHolder();
			view = context.getLayoutInflater().inflate(
					R.layout.reply_message_item, null);
			viewholder.ivReplyAvatar = (ImageView) view.findViewById(R.id.ivReplyAvatar);
			viewholder.tvReplyUserName = (TextView) view.findViewById(R.id.tvReplyUserName);
			viewholder.tvReplyMessage = (TextView) view.findViewById(R.id.tvReplyMessage);
			viewholder.tvReplyTime = (TextView) view.findViewById(R.id.tvReplyTime);
			view.setTag(viewholder);
		}
		if (item != null) {
			// The circular default portrait is set first on every bind, so a recycled row never
			// keeps the previous reply's avatar. It stays whenever the avatar is null, even on the
			// current user's own replies.
			Bitmap bitMap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.portrait);
			Bitmap bmp = AlrerexUtil.getCircleBitmap(bitMap);
			viewholder.ivReplyAvatar.setImageBitmap(bmp);
			if (item.getAvatar() != null ) {
				// The current user's own replies show the locally stored head icon instead of
				// loading the server avatar.
				if(item.getReplyUserId().equals(UserInfoUtil.getUserId(context))){
					viewholder.ivReplyAvatar.setImageURI(UserInfoUtil.getUserHeadIcon(context));	
				}else if (!TextUtils.isEmpty(item.getAvatar())) {
					ImageLoader.getInstance(context).DisplayImage(item.getAvatar(), context,viewholder.ivReplyAvatar,ImageCacheType.USER_COMMUNITY);
				}
			}
			// Each text is cleared when its value is empty, again so a recycled row shows no stale
			// text.
			if (!TextUtils.isEmpty(item.getNickName())) {
				viewholder.tvReplyUserName.setText(item.getNickName());
			} else {
				viewholder.tvReplyUserName.setText("");
			}
			if (!TextUtils.isEmpty(item.getReplyComment())) {
				viewholder.tvReplyMessage.setText(item.getReplyComment());
			} else {
				viewholder.tvReplyMessage.setText("");
			}
			if (!TextUtils.isEmpty(item.getReplyTime())) {
				// The reply time string goes to TimeRender as seconds and comes back as display
				// text.
				viewholder.tvReplyTime.setText(TimeRender.getDateFromSeconds(
						context, item.getReplyTime()));
			} else {
				viewholder.tvReplyTime.setText("");
			}
			// The handler captures position, not item, because item will have moved on to other
			// rows by the time of the tap.
			viewholder.ivReplyAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					item = (ReplyMessageVO) mList.get(position);
					userid = item.getReplyUserId();
					// Only a local record with a non-null relation status picks one of the two
					// local dialogs; anything else falls to the network lookup.
					friendVO = dao
							.getFriendInfo(item.getReplyUserId());
                    if (friendVO != null
                            && friendVO.getRelationStatus() != null) {
                        someoneId = friendVO.getUserid();
						// Prefix "10" gets the people_infor_ layout, which offers only home page
						// and chat and binds no relation button. For example "10" and "105" both
						// land here, while "11" does not.
						if (friendVO.getRelationStatus().startsWith("10")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							final AlertDialog dialog = builder.create();
							// A transparent window background leaves only the inflated layout's
							// own background visible.
							dialog.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);
							View view = View.inflate(context,
									R.layout.people_infor_, null);
							ImageView fd_header = (ImageView) view.findViewById(R.id.fd_header);
							if(!TextUtils.isEmpty(friendVO.avatar)){
								String iconPath = IOUtils.getRalativeUrl(friendVO.avatar);
								ImageLoader.getInstance(context).DisplayImage(
										iconPath, context, fd_header,
										ImageCacheType.USER_HEAD_ICON);
							}
							TextView contactName = (TextView) view.findViewById(R.id.contactName);
							 if(!TextUtils.isEmpty(friendVO.getContactName())){
								 contactName.setText(friendVO.getContactName());
							 }else{
								 contactName.setText("");
							 }
							TextView fd_name = (TextView) view.findViewById(R.id.fd_name);
							fd_name.setText(friendVO.getNickname());
							LinearLayout layout = (LinearLayout) view.findViewById(R.id.num1_layou);
							home = (ImageButton) view.findViewById(R.id.home);
							home.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(context,SomeOneHomePageActivity.class);
											intent.putExtra("someoneId", friendVO.getUserid());
											context.startActivity(intent);
											dialog.dismiss();
										}
									});
							LinearLayout layout1 = (LinearLayout) view.findViewById(R.id.num2_layou);
							ImageButton send_message = (ImageButton) view.findViewById(R.id.send_message);
							send_message.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Chat opens only with a non-empty user id; otherwise
											// the tap does nothing and the dialog stays open.
											if (!TextUtils.isEmpty(friendVO.getUserid())) {
												enterChatView(friendVO);
												dialog.dismiss();
											}
										}
									});
							// Zero spacing on all four sides lets the custom view fill the dialog.
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
						} else {
							// Every other non-null status, including an empty one, gets the
							// ppwindow layout with relation, home page, chat and call actions.
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							final AlertDialog dialog = builder.create();
							View view = View.inflate(context,
									R.layout.ppwindow, null);
							someoneId = friendVO
									.getUserid();
							
							add_superfd = (ImageButton) view
									.findViewById(R.id.add_superfd);
							add_superfd
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Each level sends its request only when the network
											// is up, otherwise it shows msg_network_err. The
											// outcome arrives later in that request's callback,
											// which moves relationType on.
											switch (v.getId()) {
											case R.id.add_superfd: {
												switch (relationType) {
												case R_NORMAl:
													if (AppInfoUtil.isNetworkAvailable(context)) {
														addFriend(someoneId);
													}else {
														Toast.makeText(context, context.getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
													}
													break;
												case R_FRIEND:
													if (AppInfoUtil.isNetworkAvailable(context)) {
														addCloseFriend(someoneId);
													}else {
														Toast.makeText(context, context.getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
													}
													break;
												case R_CLOSE_RRIEND:
													if (AppInfoUtil.isNetworkAvailable(context)) {
														cancelCloseFriend(someoneId);
													}else {
														Toast.makeText(context, context.getResources().getString(R.string.msg_network_err), Toast.LENGTH_SHORT).show();
													}
												default:
													break;
												}
												break;
											}
											default:
												break;
											}
										}
									});

							// Maps the status prefix to button image and level. "0…" means add
							// friend, "11…" or "12…" means promote to close friend, "2…" means
							// demote, and any other prefix means add friend. An empty status shows
							// a toast and falls back to add friend. For example "21" gives
							// R_CLOSE_RRIEND and "13" gives R_NORMAl.
							if (friendVO != null) {
								if (!TextUtils.isEmpty(friendVO
										.getRelationStatus())) {
									if (friendVO.getRelationStatus().startsWith("0")) {
										add_superfd.setBackgroundResource(R.drawable.add_friend);
										relationType = R_NORMAl;
									} else if (friendVO.getRelationStatus()
											.startsWith("11")) {
										add_superfd
												.setBackgroundResource(R.drawable.add_close_friend);
										relationType = R_FRIEND;
									} else if (friendVO.getRelationStatus()
											.startsWith("12")) {
										add_superfd
												.setBackgroundResource(R.drawable.add_close_friend);
										relationType = R_FRIEND;
									} else if (friendVO.getRelationStatus()
											.startsWith("2")) {
										add_superfd
												.setBackgroundResource(R.drawable.cancel_close_friend);
										relationType = R_CLOSE_RRIEND;
									} else {
										add_superfd.setBackgroundResource(R.drawable.add_friend);
										relationType = R_NORMAl;
									}
								} else {
									Toast.makeText(context, "关系不明确", Toast.LENGTH_SHORT).show();
									add_superfd.setBackgroundResource(R.drawable.add_friend);
									relationType = R_NORMAl;
								}
							}
							ImageView fd_header = (ImageView) view
									.findViewById(R.id.fd_header);
							if(!TextUtils.isEmpty(friendVO.avatar)){
								String iconPath = IOUtils.getRalativeUrl(friendVO.avatar);
								ImageLoader.getInstance(context).DisplayImage(
										iconPath, context, fd_header,
										ImageCacheType.USER_HEAD_ICON);
							}
							TextView contactName = (TextView) view
									.findViewById(R.id.contactName);
							 if(!TextUtils.isEmpty(friendVO.getContactName())){
								 contactName.setText(friendVO.getContactName());
							 }else{
								 contactName.setText("");
							 }
							TextView fd_name = (TextView) view
									.findViewById(R.id.fd_name);
							fd_name.setText(friendVO.getNickname());
							LinearLayout num1_layou = (LinearLayout) view
									.findViewById(R.id.num1_layou);
							num1_layou
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(
													context,
													SomeOneHomePageActivity.class);
											intent.putExtra("someoneId",
													friendVO
															.getUserid());
											context.startActivity(intent);
											dialog.dismiss();
										}
									});
							LinearLayout num2_layou = (LinearLayout) view
									.findViewById(R.id.num2_layou);
							num2_layou
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// Unlike the people_infor_ dialog, an empty user id
											// here shows a toast instead of doing nothing.
											if (TextUtils.isEmpty(friendVO.getUserid())) {
												Toast.makeText(context,"Friend userid is Null", Toast.LENGTH_SHORT).show();
											} else {
												enterChatView(friendVO);
												dialog.dismiss();
											}
										}
									});
							LinearLayout num3_layou = (LinearLayout) view
									.findViewById(R.id.num3_layou);
							num3_layou
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											// The dialog is dismissed whether or not startCalling
											// actually starts a call.
											startCalling(friendVO);
											dialog.dismiss();
										}
									});
							dialog.setView(view, 0, 0, 0, 0);
							dialog.show();
						}
					} else {
						// The profile is fetched as a stranger, and the dialog appears only when
						// the response status is 2000. A transport failure shows nothing.
						RequestParams params = new RequestParams(context);
						params.put("v", "1.0");
						params.put("userid", UserInfoUtil.getUserId(context));
						params.put("someoneid", userid);
						WhisperDataPrivoder.executeNetworkApi(
								"getStrangerByUserid", params,
								new ResponseListener() {
									@Override
									public void onResponse(ResponseResult result) {
										// The result is cast and someoneId is read before the
										// status check, so even a non-2000 reply replaces
										// friendVO.
										friendVO = (FriendVO) result;
										someoneId = friendVO.getUserid();
										if (result.status == 2000) {
											AlertDialog.Builder builder = new AlertDialog.Builder(
													context);
											final AlertDialog dialog = builder
													.create();
											View view = View.inflate(
													context,
													R.layout.people_infor_,
													null);

											add_superfd = (ImageButton) view
													.findViewById(R.id.add_superfd);
											// Strangers start with the add-friend button. Once
											// added, the click promotes to close friend. There is
											// no network check.
											relationType = R_NORMAl;
											add_superfd.setVisibility(View.VISIBLE);
											add_superfd.setBackgroundResource(R.drawable.add_friend);
											add_superfd
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															if (relationType == R_FRIEND) {
																addCloseFriend(someoneId);
															} else {
																addFriend(someoneId);
															}
														}
													});

											ImageView fd_header = (ImageView) view
													.findViewById(R.id.fd_header);
											if(!TextUtils.isEmpty(friendVO.avatar)){
												String iconPath = IOUtils.getRalativeUrl(friendVO.avatar);
												ImageLoader.getInstance(context).DisplayImage(
														iconPath, context, fd_header,
														ImageCacheType.USER_HEAD_ICON);
											}
											TextView contactName = (TextView) view
													.findViewById(R.id.contactName);
											 if(!TextUtils.isEmpty(friendVO.getContactName())){
												 contactName.setText(friendVO.getContactName());
											 }else{
												 contactName.setText("");
											 }
											TextView fd_name = (TextView) view
													.findViewById(R.id.fd_name);
											fd_name.setText(friendVO.getNickname());
											LinearLayout num1_layou = (LinearLayout) view
													.findViewById(R.id.num1_layou);
											home = (ImageButton) view
													.findViewById(R.id.home);
											// In this dialog both the layout row and the home
											// button open the home page and finish the hosting
											// activity, instead of dismissing the dialog.
											num1_layou
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															Intent intent = new Intent(
																	context,
																	SomeOneHomePageActivity.class);
															intent.putExtra(
																	"someoneId",
																	friendVO
																			.getUserid());
															context.startActivity(intent);
															context.finish();
														}
													});
											home.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent intent = new Intent(
													context,
													SomeOneHomePageActivity.class);
											intent.putExtra(
													"someoneId",
													friendVO
															.getUserid());
											context.startActivity(intent);
											context.finish();
										}
									});
											LinearLayout num2_layou = (LinearLayout) view
													.findViewById(R.id.num2_layou);
											ImageButton send_message = (ImageButton) view
													.findViewById(R.id.send_message);
											// Both chat actions here leave the dialog open after
											// starting the chat.
											num2_layou
													.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View view) {
															if (!TextUtils.isEmpty(friendVO.getUserid())) {
																enterChatView(friendVO);
															}
														}
													});
											send_message.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										if (!TextUtils.isEmpty(friendVO.getUserid())) {
											enterChatView(friendVO);
										}
									}
								});
											dialog.setView(view, 0, 0, 0, 0);
											dialog.show();
										}
									}

									@Override
									public void onFailure(int statusCode,
											String detailMessage) {
									}
								});
					}
				}
			});
		}
		return view;
	}

	/**
	 * Starts OutCommingActivity with name, uid and phone only when the status is empty or contains
	 * no '0' character anywhere. For example "21" and "11" place a call, while "20" and "0" do
	 * nothing.
	 */
	private void startCalling(FriendVO friendVO) {
		String relation = friendVO.getRelationStatus();
		if (TextUtils.isEmpty(relation) || !relation.contains("0")) {
			Intent intent = new Intent(context, OutCommingActivity.class);
			intent.putExtra("name", friendVO.getNickname());
			intent.putExtra("uid", friendVO.getUserid());
			intent.putExtra("tel", friendVO.getMobilephone());
			context.startActivity(intent);
		}
	}

	/**
	 * Opens the one-to-one chat with the given record's user id, nickname and XMPP domain.
	 */
	private void enterChatView(FriendVO friendVO) {
		Intent intent = new Intent(context, NewSingleChatActivity.class);
		intent.putExtra(
				"fragment2userid",
				friendVO.getUserid());
		intent.putExtra("friendusername",
				friendVO.getNickname());
		intent.putExtra("xmppdomain", friendVO.getXmppDomain());
		context.startActivity(intent);
	}

	/**
	 * Repaints add_superfd for a level. Any unlisted value, such as the starting 0, leaves the
	 * image as it is.
	 */
	private void refreshRelationStatePic(int relationStatus) {
		switch (relationStatus) {
		case R_NONE:
		case R_NORMAl:
			add_superfd.setBackgroundResource(R.drawable.add_friend);
			break;
		case R_FRIEND:
			add_superfd.setBackgroundResource(R.drawable.add_close_friend);
			break;
		case R_CLOSE_RRIEND:
			add_superfd.setBackgroundResource(R.drawable.cancel_close_friend);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends addFriend with sourcefrom "1". On status 2000 it marks the level as friend so the next
	 * tap promotes, repaints the button, and stores the returned record. Any other status, or a
	 * transport failure, shows addFriendFailed and changes nothing.
	 */
	private void addFriend(final String friendId) {
		RequestParams params = new RequestParams(context);
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("frdid", friendId);
		params.put("sourcefrom", "1");
		WhisperDataPrivoder.executeNetworkApi("addFriend", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						FriendVO friendVo = (FriendVO) result;
						if (result.status == 2000) {
							relationType = R_FRIEND;
							refreshRelationStatePic(relationType);
							// The returned record goes into the local store, whose lookup decides
							// the dialog kind on the next avatar tap.
							dao.addFriend(friendVo);
							dao.getFriendInfo(someoneId);
							Log.d("==", result.toString());
							Toast.makeText(
									context,
									context.getString(R.string.addFriendSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.addFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(
								context,
								context.getString(R.string.addFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends updateFriendCommon. On 2000 it drops the level to friend and stores "1" plus the
	 * second character of friendVO's status, so "21" becomes "11". The cached status must have at
	 * least two characters for charAt(1).
	 */
	private void cancelCloseFriend(final String friendId) {
		RequestParams params = new RequestParams(context);
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("frdid", friendId);
		WhisperDataPrivoder.executeNetworkApi("updateFriendCommon", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						// A non-2000 status or a transport failure leaves the level, the store and
						// the button untouched and shows cancelCloseFriendFailed.
						if (result.status == 2000) {
							relationType = R_FRIEND;
							dao.updateFriendRelation(friendId, "1"
									+ friendVO.getRelationStatus().charAt(1));
							refreshRelationStatePic(relationType);
							Toast.makeText(
									context,
									context.getString(R.string.cancelCloseFriendSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.cancelCloseFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(
								context,
								context.getString(R.string.cancelCloseFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends updateFriendClose. On 2000 it raises the level to close friend and stores "2" plus the
	 * second status character, so "11" becomes "21". An empty status, or the literal text "null",
	 * is stored as "20".
	 */
	private void addCloseFriend(final String friendId) {
		RequestParams params = new RequestParams(context);
		params.put("v", "1.0");
		params.put("userid", UserInfoUtil.getUserId(context));
		params.put("frdid", friendId);
		WhisperDataPrivoder.executeNetworkApi("updateFriendClose", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						if (result.status == 2000) {
							relationType = R_CLOSE_RRIEND;
							if (!TextUtils.isEmpty(friendVO.getRelationStatus())
									&& !friendVO.getRelationStatus().equals(
											"null")) {
								dao.updateFriendRelation(
										friendId,
										"2"
												+ friendVO.getRelationStatus()
														.charAt(1));
								// friendVO is refreshed on both paths. A later demotion then
								// sees the new "2…" status.
								friendVO = dao.getFriendInfo(someoneId);
							} else {
								dao.updateFriendRelation(friendId, "20");
								friendVO = dao.getFriendInfo(someoneId);
							}
							// The repaint comes after the store update and the friendVO reload,
							// whichever branch ran.
							refreshRelationStatePic(relationType);
							Toast.makeText(
									context,
									context.getString(R.string.addCloseFriendSuccess),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									context,
									context.getString(R.string.addCloseFriendFailed),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						Toast.makeText(
								context,
								context.getString(R.string.addCloseFriendFailed),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

}
