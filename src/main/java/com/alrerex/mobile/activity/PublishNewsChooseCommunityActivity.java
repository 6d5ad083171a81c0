/*
 * Lets the user pick a community from a grid and then publish to it in one of three ways: forward
 * an existing message, post text alone, or upload the chosen pictures one by one on a background
 * task and then post with their server paths. The click handler, the upload task, the retry dialog
 * and the network callbacks all share the selected item, the three comma-joined path builders, the
 * failed-picture list and one progress dialog. If a picture upload or the post fails, a retry
 * dialog re-sends only the failed pictures, or only the post when every picture is already up. On
 * success the new message is stored through the community DAO, the registered publish screens are
 * closed and the chosen community's detail screen opens.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.koushikdutta.ion.ProgressCallback;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.CommunityContentType;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.Former;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO.MessageVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.CommunityResult.CommunityItem;
import com.alrerex.mobile.dataprovider.entity.PublishNewsResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage.FileSysParam;
import com.alrerex.mobile.uicompoent.fragment.CustomDialogFragment;
import com.alrerex.mobile.uicompoent.fragment.CustomDialogFragment.DialogType;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UploadProcessDialog;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PublishNewsChooseCommunityActivity extends LxBaseFragmentActivity implements
		View.OnClickListener {
	private static final String LOGTAG = PublishNewsChooseCommunityActivity.class.getSimpleName();

	private static final String NOT_TRANSMIT = "0";// 未转发
	private static final String IS_TRANSMIT = "1";// 转发

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTitleTv;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	@InjectView(R.id.select_community_gridView)
	private GridView mGridView;

	@InjectView(R.id.top_layout_left_view)
	private View tvLeftFunctionView;
	@InjectView(R.id.top_layout_right_view)
	private View tvRightFunctionView;

	/**
	 * Communities shown in the grid. They come from the "communityList" extra, or from
	 * UserInfoUtil when that extra is null or empty, and are passed on as they are to
	 * DetailCommunityActivity.
	 */
	private List<CommunityResult.CommunityItem> communityItems;
	private GridAdapter mAdapter;
	protected static final int UPLOAD_PIC_FAILED = 0;
	/**
	 * Bytes of pictures already fully sent in the current upload run. It is reset to 0 at the
	 * start of each run and added to the live byte count in the progress callback, so the bar
	 * spans all pictures instead of restarting for each one. Being static, it is shared by every
	 * instance of this activity.
	 */
	static int totalUploadSize;
	public static final int FIRST_UPLOAD = 0;

	/**
	 * Community the post goes to. It stays null until the user taps a grid cell, and the send
	 * button refuses to go on while it is null.
	 */
	private CommunityResult.CommunityItem selectedItem;
	private String news = "";// 发表的内容
	private List<String> picPaths;

	private finishActivityListener activityListener;// 转发成功后结束转发页面

	private int typeID;
	/**
	 * Message being forwarded. Whenever the intent has extras it is replaced by the "message"
	 * extra, so it can become null if that extra is absent.
	 */
	private CommunityMessageResultVO.MessageVO messageVO = new MessageVO();// 转发前的消息
	private boolean forward = false;// 是否转发，默认不转发

	/**
	 * Snapshot of the forwarded message. forwardToMyZoon sets it, and the forward success callback
	 * reads it again to store with the local copy.
	 */
	private CommunityMessageResultVO.Former former;// 转发前信息
	String newContents = "";

	private String location;

	/**
	 * Local paths of pictures whose upload failed. A path is added at most once and is removed
	 * when a later upload of it succeeds, so an empty list means the upload run fully succeeded.
	 */
	private List<String> failedLocalList = new ArrayList<String>();
	DisplayImageOptions defaultOptions = null;

	/**
	 * Comma-separated server paths for the big, middle and small size of each uploaded picture,
	 * kept in the same order in all three builders. They persist across retries, so pictures
	 * already uploaded are not sent again.
	 */
	private StringBuilder bigPicPaths = new StringBuilder();
	private StringBuilder middlePicPaths = new StringBuilder();
	private StringBuilder smallPicPaths = new StringBuilder();
	/**
	 * One shared progress dialog. The handler, the send button and the retry paths show it,
	 * uploads update it, and completion paths dismiss it.
	 */
	UploadProcessDialog uploadProcessDialog = null;

	// 上传图片时显示带进度的提示框
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// What 100 is sent from the upload task's background thread, so the dialog is built
			// here on the main thread. Any earlier dialog is dismissed first so two never stack.
			if (msg.what == 100) {
				if (uploadProcessDialog != null) {
					uploadProcessDialog.dismiss();
				}
				UploadProcessDialog.Builder uploadProcessDialogBuilder = new UploadProcessDialog.Builder(
						PublishNewsChooseCommunityActivity.this);
				uploadProcessDialog = uploadProcessDialogBuilder.create();
				uploadProcessDialogBuilder.setIsHaveProgress(true);
				uploadProcessDialog.setCancelable(false);
				uploadProcessDialog.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_news_choose_layout);
		this.defaultOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.lx_loading_picture)
				.showImageForEmptyUri(R.drawable.message_bg).showImageOnFail(R.drawable.message_bg)
				.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true).build();

        // initData must run first, because it sets the forward flag that setupViews reads for the
        // title and it attaches the adapter that the listeners work with.
        initData();
		setupViews();
		setupListeners();
	}

	private void setupListeners() {
		tvLeftFunctionView.setOnClickListener(this);
		tvRightFunctionView.setOnClickListener(this);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Only visible children exist as views, so the scan covers positions firstPosition
                // to firstPosition + childCount - 1. For example, with items 6 to 11 on screen and
                // the old choice at 8, child 2 is cleared. A previous choice scrolled off screen
                // needs no clearing, because getView resets its mark when it is bound again.
                int firstPosition = mGridView.getFirstVisiblePosition();
                int visiblePosition = mGridView.getChildCount();
                int i = firstPosition;

                if(selectedItem!=null )
                {
                    for (; i < visiblePosition + firstPosition; i++) {
                        if (((CommunityItem)mGridView.getAdapter().getItem(i)).getCommunityId() == selectedItem.getCommunityId()) {
                            // 子视图下标相对于第一个可见项
                            View chlidView = mGridView.getChildAt(i - firstPosition);
                            GridAdapter.ViewHolder vh = (GridAdapter.ViewHolder) chlidView
                                    .getTag();
                            vh.community_gridview_select_tv
                                    .setVisibility(View.GONE);
                            break;
                        }
                    }
                }
                // Marks the tapped cell and remembers its item. The position indexes
                // communityItems, the same list the adapter was built with.
                GridAdapter.ViewHolder vh = (GridAdapter.ViewHolder) view
                        .getTag();
                vh.community_gridview_select_tv
                        .setVisibility(View.VISIBLE);
                selectedItem = communityItems.get(position);
            }
        });
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.top_layout_left_view:
			finish();
			break;
		case R.id.top_layout_right_view:

			// Both guards return before the button is disabled, so the user can tap again after
			// choosing a community or regaining the network.
			if(selectedItem==null)
			{
				Toast.makeText(getBaseContext(),getString(R.string.select_community_tips),Toast.LENGTH_SHORT).show();
				return;
			}
			if (!AlrerexUtil.isNetworkAvailable(getBaseContext())) {
				Toast.makeText(getBaseContext(), getString(R.string.xmpp_new_chat_no_network),
						Toast.LENGTH_SHORT).show();
                return;
			}
			// Disabled to stop a double submission; the failure and cancel paths turn it back on.
			tvRightFunctionView.setClickable(false);
			// Forwarding reuses the original message's picture paths, so nothing is uploaded and
			// the dialog shows no progress bar.
			if (forward) {
				//提示框 正在发布
				UploadProcessDialog.Builder uploadProcessDialogBuilder = new UploadProcessDialog.Builder(this);
				uploadProcessDialog =  uploadProcessDialogBuilder.create();
				uploadProcessDialogBuilder.setIsHaveProgress(false);
				uploadProcessDialog.setCancelable(false);
				uploadProcessDialog.show();

				if(TextUtils.isEmpty(selectedItem.getCommunityId().toString()))
				{
					Toast.makeText(getApplicationContext(), getString(R.string.select_type), Toast.LENGTH_SHORT)
					.show();
				}
				else
				{
					// 发布转发信息并转发图片
					forwardToMyZoon(news, messageVO.getPicturePath(), String.valueOf(selectedItem.getCommunityId()),
							messageVO);
				}
			} else if (picPaths == null || picPaths.size() == 0) // 无图片，直接发表
			{
				UploadProcessDialog.Builder uploadProcessDialogBuilder = new UploadProcessDialog.Builder(this);
				uploadProcessDialog =  uploadProcessDialogBuilder.create();
				uploadProcessDialogBuilder.setIsHaveProgress(false);
				uploadProcessDialog.setCancelable(false);
				uploadProcessDialog.show();
				postFeed();
			} else { // 添加了图片，则先上传图片
				// Pictures go up first, and the post is sent from the upload task's completion
				// only if none failed.
				startUpLoadPictures();
			}
			break;
		default:
			break;
		}

	}

	private void startUpLoadPictures() {
		if (AlrerexUtil.isNetworkAvailable(this)) {
			// Total bytes over all selected pictures, used as the denominator of the progress bar;
			// for example, files of 200 KB and 300 KB give 500 KB.
			long totalSize = 0;
			for (int i = 0; i < picPaths.size(); i++) {
				File uploadFile = new File(picPaths.get(i));
				totalSize += uploadFile.length();
			}
			uploadImgs(picPaths, totalSize);
		} else {
			Toast.makeText(this, getString(R.string.network_error_hint_text), Toast.LENGTH_SHORT)
					.show();
			if (uploadProcessDialog != null) {
				uploadProcessDialog.dismiss();
			}
		}

	}

	private void setupViews() {
		this.topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		this.topRightIv.setImageResource(R.drawable.lx_icon_send);
		// The title depends on forward, which initData has already read from the intent.
		if (forward) {
			this.centerTitleTv.setText(getString(R.string.forward_news));
		} else {
			this.centerTitleTv.setText(getString(R.string.send_new_post));
		}
		// A transparent selector hides the grid's default highlight, so the chosen cell is shown
		// only by its select marker.
		this.mGridView.setSelector(new ColorDrawable(0));
	}

	@SuppressLint("Recycle")
	private void initData() {
		// Registered here so GloableConfig.finishPublishActivities can close the whole publish
		// flow after a successful post or forward.
		GloableConfig.addPublishActivity(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.news = bundle.getString("news");
			this.picPaths = bundle.getStringArrayList("pics");
			// Falls back to 1 when the "type" extra is missing.
			this.typeID = bundle.getInt("type", 1);
			this.forward = bundle.getBoolean(ForwardNewsActivity.FORWARD);
			this.messageVO = (MessageVO) bundle.get("message");
		}
		// 本地配置数据
		this.communityItems = (List<CommunityItem>) getIntent().getSerializableExtra("communityList");
		// 网络配置
		 if(this.communityItems==null || this.communityItems.size()==0)
		 this.communityItems = UserInfoUtil.getCommunities(this);
		// Sent as the post's location and copied into the locally saved message.
		this.location = getIntent().getStringExtra("location");
		configureAdapter(communityItems);
	}

	private void configureAdapter(List<CommunityResult.CommunityItem> communityItems) {
		mAdapter = new GridAdapter(communityItems);
		mGridView.setAdapter(mAdapter);

	}

	private void uploadImgs(final List<String> picPaths, final long totalSize) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Asks the main-thread handler to show the progress dialog before any picture is
				// sent.
				Message message = new Message();
				message.what = 100;
				PublishNewsChooseCommunityActivity.this.handler.sendMessage(message);
				// Pictures are uploaded one after another on this thread. upLoadImage blocks until
				// each one finishes, so the builders and failedLocalList are complete when the
				// loop ends.
				totalUploadSize = 0;
				for (int i = 0; i < picPaths.size(); i++) {
					upLoadImage(picPaths, i, totalSize);
				}
				// 去除最后一个分隔符
				if (bigPicPaths.length() > 0 && bigPicPaths.charAt(bigPicPaths.length() - 1) == ',')
					bigPicPaths.deleteCharAt(bigPicPaths.length() - 1);

				if (middlePicPaths.length() > 0 && middlePicPaths.charAt(middlePicPaths.length() - 1) == ',')
					middlePicPaths.deleteCharAt(middlePicPaths.length() - 1);

				if (smallPicPaths.length() > 0 && smallPicPaths.charAt(smallPicPaths.length() - 1) == ',')
					smallPicPaths.deleteCharAt(smallPicPaths.length() - 1);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the main thread after all uploads. Any path left in failedLocalList
				// sends the user to the retry dialog instead of posting.
				if (allImgUpLoadSuccess()) {
					postFeed();// 如果全部上传成功，则发帖至社区
				} else {
					showRetryDlg();// 如果有上传失败，则显示，提醒重试
				}
			}
		}.execute();

	}

	private void showRetryDlg() {
		// The dialog is shown only while the app is in the foreground; otherwise nothing appears.
		if (AppInfoUtil.isAppForground(Application.getContext())) {
			CustomDialogFragment mCustomDialogFragment = CustomDialogFragment.getInstance(null,
					DialogType.TYPE_CONFIRM_OR_CANCEL);
			mCustomDialogFragment.setTitle(getString(R.string.post_failed_title));
			mCustomDialogFragment.setMessage(getString(R.string.post_failed_tips));
			mCustomDialogFragment.setDlgClickListener(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A retry re-sends only the failed pictures. If none failed, the pictures are
					// already in the builders and only the post itself failed, so only the post is
					// sent again.
					if (failedLocalList != null && failedLocalList.size() != 0) {
						if (uploadProcessDialog != null) {
							uploadProcessDialog.show();
						}
						reUpLoadFailedPics();
					} else { // 在执行此步之前，其实是已经将图片上传了存在bigPicPaths里了，所以也可以如此判断，跳过图片的上传，执行帖子上传(不过如果这样，就不需要分开上传帖子了)
						if (uploadProcessDialog != null) {
							uploadProcessDialog.show();
						}
						postFeed();
					}
				}

			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel ends the attempt, hides the dialog and lets the user tap send again.
					if (uploadProcessDialog != null){
						uploadProcessDialog.dismiss();
					}
					tvRightFunctionView.setClickable(true);
				}
			});
			mCustomDialogFragment.show(getSupportFragmentManager(), "");
		}

	}

	protected void reUpLoadFailedPics() {
		if (AlrerexUtil.isNetworkAvailable(this)) {
			long totalSize = 0;
			for (int i = 0; i < picPaths.size(); i++) {
				File uploadFile = new File(picPaths.get(i));
				totalSize += uploadFile.length();
			}

			// A copy is passed because startUpload removes successful paths from failedLocalList
			// while the loop walks the list it was given. totalSize still sums every selected
			// picture, not just the failed ones.
			uploadImgs(new ArrayList<String>(failedLocalList), totalSize);
		} else {
			if (uploadProcessDialog != null){
				uploadProcessDialog.dismiss();
			}
			Toast.makeText(getBaseContext(), getString(R.string.network_unwork), Toast.LENGTH_SHORT)
					.show();
			tvRightFunctionView.setClickable(true);
		}

	}

	private void postFeed() {
		RequestParams mParams = new RequestParams(this);
		mParams.put("v", "2.2");
		mParams.put("userid", UserInfoUtil.getUserId(this));
		mParams.put("content", this.news);
		mParams.put("permission", "1");
		//数据由Integer转变为String
		mParams.put("type", String.valueOf(selectedItem.getCommunityId()));
		// The three picture fields take the big, middle and small path lists, for example "b1,b2"
		// for two uploads. A text-only post sends them as empty strings.
		mParams.put("picture", bigPicPaths.toString());
		mParams.put("smallpicture", middlePicPaths.toString());
		mParams.put("tinypicture", smallPicPaths.toString());
		mParams.put("location", location);

		WhisperDataPrivoder.executeNetworkApi("postFeed", mParams,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						// The send button is re-enabled for any server response, success or not.
						tvRightFunctionView.setClickable(true);
						if (uploadProcessDialog != null)
							uploadProcessDialog.dismiss();
						// Status 2000 means success, and only then is the result cast to
						// PublishNewsResultVO for its feed id and timeline. Any other status leads
						// to the retry dialog, which re-sends just the post when no picture
						// failed.
						if (result.status == 2000) // 发帖成功
						{
							Toast.makeText(getBaseContext(),
									PublishNewsChooseCommunityActivity.this.getString(R.string.send_suc),
									Toast.LENGTH_SHORT).show();
							PublishNewsResultVO resultVo = (PublishNewsResultVO) result;
							// The local copy is written and its observers notified before the
							// publish screens close and the community opens.
							saveFeed(buildMessageVo(resultVo));
							GloableConfig.finishPublishActivities();
							PublishNewsChooseCommunityActivity.this.intoCommunity();

						} else {
							LxLog.e(LOGTAG, "-post feed status-" + result.status);
							showRetryDlg();
						}

					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						if (uploadProcessDialog != null)
							uploadProcessDialog.dismiss();
						// A transport failure also goes to the retry dialog, and that dialog's
						// cancel button re-enables sending.
						showRetryDlg();
						LxLog.e(LOGTAG, "--post feed err--" + detailMessage);
					}
				});

	}

	private void saveFeed(MessageVO messageVo) {
		// Stored under the VIC_COMMUNITY content type, after which observers are told the data
		// changed.
		DaoFactory.getCommunityDao().addCommunityMessage(messageVo,
				CommunityContentType.VIC_COMMUNITY);
		DaoFactory.getCommunityDao().notifyDataChanged();
	}

	private MessageVO buildMessageVo(PublishNewsResultVO resultVo) {
		MessageVO messageVO = new MessageVO();
		messageVO.setUserId(UserInfoUtil.getUserId(this));
		// The type is left unset if no community is selected.
		if(selectedItem!=null)
			messageVO.setType(String.valueOf(selectedItem.getCommunityId()));
		messageVO.setAvatar(UserInfoUtil.getAvatar(this));
		messageVO.setAvatarMiddle(UserInfoUtil.getMiddleAvatar(this));
		messageVO.setAvatarSmall(UserInfoUtil.getSmallvatar(this));
		messageVO.setNickName(UserInfoUtil.getUserName(this));
		messageVO.setContent(news);
		messageVO.setFeedId(resultVo.getFeedId());
		messageVO.setTimeline(resultVo.getTimeline());
		messageVO.setLocation(location);
		// isLike gets the same "0" value that the transmit flag uses.
		messageVO.setIsLike(NOT_TRANSMIT);

		// Pictures are attached only when all three size lists are non-empty, so a text-only post
		// leaves them unset.
		if (bigPicPaths.length() > 0 && middlePicPaths.length() > 0 && smallPicPaths.length() > 0) {
			messageVO.setPicture(bigPicPaths.toString());
			messageVO.setSmallpicture(middlePicPaths.toString());
			messageVO.setTinypicture(smallPicPaths.toString());
		}
		messageVO.setTransmit(NOT_TRANSMIT);
		return messageVO;
	}

	protected void intoCommunity() {
		Intent intent = new Intent(this, DetailCommunityActivity.class);
		// The name follows AppInfoUtil.isComplexOrSimply: the Cn name when it is true, the En name
		// otherwise.
		intent.putExtra("type", selectedItem.getCommunityId());
		intent.putExtra("communityList", (ArrayList<CommunityItem>) communityItems);
		if (AppInfoUtil.isComplexOrSimply())
			intent.putExtra("name", selectedItem.getCnName());
		else
			intent.putExtra("name", selectedItem.getEnName());
		startActivity(intent);
		this.setResult(RESULT_OK);
	}

	private boolean allImgUpLoadSuccess() {
		return (failedLocalList.size() == 0);
	}

	private void upLoadImage(List<String> picPaths, int postion, long totalSize) {
		// Offline pictures are marked failed without an attempt, so the run still finishes and the
		// retry dialog can offer them again.
		if (AlrerexUtil.isNetworkAvailable(this)) {
			startUpload(picPaths, postion, totalSize);
		} else {
			addToFailedList(picPaths.get(postion));
			showNetworkTips();
		}

	}

	private void showNetworkTips() {
		// Called from the upload task's background thread, so the toast and the dialog dismissal
		// are handed to the Application's runOnUiThread.
		Application.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(getBaseContext(),
						PublishNewsChooseCommunityActivity.this.getString(R.string.xmpp_new_chat_no_network),
						Toast.LENGTH_SHORT).show();
				if (uploadProcessDialog != null)
					uploadProcessDialog.dismiss();
			}
		});

	}

	private void startUpload(final List<String> picPaths, final int postion, final long totalSize) {
		String path = picPaths.get(postion);
		FileSysParam param = buildFileParam(path);

		// Blocking call that returns the uploaded paths as one comma-separated string, split below
		// into big, middle and small. An empty or null result is treated as a failure.
		String picPath = VICFileStorage.upLoadResouseProduceMultiPictureSync(this, param,
				new ProgressCallback() {

					@Override
					public void onProgress(long upLoad, long total) {
						// Progress adds the bytes of pictures already finished to this picture's
						// bytes. For example, after a 200 KB picture, 150 KB into the second of a
						// 500 KB total shows 350 of 500 with the label "2/2". A single picture
						// gets no label.
						if (picPaths.size() > 1) {
							uploadProcessDialog.updateProcess(totalUploadSize + upLoad, totalSize,
									new StringBuilder().append(postion + 1).append("/")
											.append(picPaths.size()).toString());
						} else {
							uploadProcessDialog.updateProcess(totalUploadSize + upLoad, totalSize, "");
						}

						// Once this picture's bytes are all sent, its size is added so the next
						// picture's progress starts from there.
						if (upLoad == total) {
							totalUploadSize += total;
						}

					}
				});
		if (TextUtils.isEmpty(picPath)) {
			addToFailedList(path);
		} else {
			removeFromFailedList(path);
			String[] array = picPath.split(",");
			// A separator goes first only when the builders already hold a path with no trailing
			// comma. This happens when a retry appends to paths whose final comma was stripped;
			// for example, "b1" plus a retried b2 gives "b1,b2".
			if (bigPicPaths.length() > 0 && bigPicPaths.charAt(bigPicPaths.length() - 1) != ',') {
				bigPicPaths.append(",");
				middlePicPaths.append(",");
				smallPicPaths.append(",");
			}
			bigPicPaths.append(array[0]);
			middlePicPaths.append(array[1]);
			smallPicPaths.append(array[2]);
			// With more than one picture in this run, each path gets a trailing comma and
			// uploadImgs strips the last one. For example, two pictures give "b1,b2," and then
			// "b1,b2".
			if (picPaths.size() > 1) {
				bigPicPaths.append(",");
				middlePicPaths.append(",");
				smallPicPaths.append(",");
			}

		}
	}

	private FileSysParam buildFileParam(String path) {
		FileSysParam param = new FileSysParam();
		param.putParamValue("type", "community");
		param.putParamValue("localpaths", path);
		param.addMulitParam();
		return param;

	}

	private void removeFromFailedList(String path) {
		// The contains checks keep at most one entry per path, even when the same picture fails or
		// succeeds several times.
		if (this.failedLocalList.contains(path))
			this.failedLocalList.remove(path);
	}

	private void addToFailedList(String path) {
		if (!this.failedLocalList.contains(path))
			this.failedLocalList.add(path);
	}

	private void forwardToMyZoon(String mMessageContent, List<String> picList, String type,
			final MessageVO msgItem) {
		RequestParams params = new RequestParams(getBaseContext());
		params.put("v", "2.2");
		// The original post's text, location, author, time and feed id are gathered into a Former
		// and sent as JSON in the "former" field. The same object is kept for the local copy.
		this.former = new Former();
		former.setFormercontent(msgItem.getContent());
		former.setFormerlocation(msgItem.getLocation());
		former.setFormernickname(msgItem.getNickName());
		former.setFormerpublictime(msgItem.getTimeline());
		former.setFormeruserid(msgItem.getUserId());
		former.setFormerfeedid(msgItem.getFeedId());

		Gson gson = new Gson();
		String jsonStirng = gson.toJson(this.former);
		params.put("former", jsonStirng);
		params.put("type", type);
		params.put("content", news);
		// Picture fields reuse the original message's server paths, so a forward triggers no
		// upload.
		params.put("picture", msgItem.getPicture());
		params.put("smallpicture", msgItem.getSmallpicture());
		params.put("tinypicture", msgItem.getTinypicture());
		params.put("location", getIntent().getStringExtra("location"));

		WhisperDataPrivoder.executeNetworkApi("transmitFeed", params,
				new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						Log.d("result===", result.toString());
						if (result.status == 2000) {
							if (uploadProcessDialog != null) {
								uploadProcessDialog.dismiss();
							}

							Toast.makeText(getBaseContext(), R.string.forwardSuccess,
									Toast.LENGTH_SHORT).show();
							// 保存转帖信息到数据库并通知社区列表更新
							PublishNewsResultVO resultVo = (PublishNewsResultVO) result;
							// On success the local copy is stored, this screen and the other
							// publish screens close, the listener is told if one is set, and the
							// chosen community opens.
							saveFeed(buildTransmitMsgVo(resultVo, PublishNewsChooseCommunityActivity.this.former, msgItem));
							finish();
							GloableConfig.finishPublishActivities();
							if (PublishNewsChooseCommunityActivity.this.activityListener != null)
								PublishNewsChooseCommunityActivity.this.activityListener.finishActivity();
							PublishNewsChooseCommunityActivity.this.intoForwardCommunity();

						} else // 转发失败
						{
							// Any status other than 2000 dismisses the dialog and re-enables send
							// with only a toast. Unlike postFeed, this path offers no retry
							// dialog.
							if (uploadProcessDialog != null)
								uploadProcessDialog.dismiss();
							tvRightFunctionView.setClickable(true);
							Toast.makeText(getBaseContext(), R.string.publishError,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						if (uploadProcessDialog != null)
							uploadProcessDialog.dismiss();
						// A transport failure is handled the same way as a bad status, but with a
						// different message.
						tvRightFunctionView.setClickable(true);
						Toast.makeText(getBaseContext(), R.string.publishFail,
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	/**
	 * Same shape as buildMessageVo, but the message is marked forwarded with "1", carries the
	 * Former and the original pictures, and reads user details through the application context.
	 */
	protected MessageVO buildTransmitMsgVo(PublishNewsResultVO resultVo, Former former, MessageVO msgItem) {
		MessageVO messageVO = new MessageVO();
		messageVO.setUserId(UserInfoUtil.getUserId(this));
		if(selectedItem!=null)
			messageVO.setType(String.valueOf(selectedItem.getCommunityId()));
		messageVO.setAvatar(UserInfoUtil.getAvatar(Application.getContext()));
		messageVO.setAvatarMiddle(UserInfoUtil.getMiddleAvatar(Application.getContext()));
		messageVO.setAvatarSmall(UserInfoUtil.getSmallvatar(Application.getContext()));
		messageVO.setNickName(UserInfoUtil.getUserName(Application.getContext()));
		messageVO.setContent(this.news);
		messageVO.setFeedId(resultVo.getFeedId());
		messageVO.setTimeline((resultVo.getTimeline()));
		messageVO.setLocation(this.location);
		messageVO.setPicture(msgItem.getPicture());
		messageVO.setSmallpicture(msgItem.getSmallpicture());
		messageVO.setTinypicture(msgItem.getTinypicture());
		messageVO.setTransmit(IS_TRANSMIT);// 标记已经转发
		messageVO.setFormer(former); // 转发之前的帖子信息
		messageVO.setIsLike(NOT_TRANSMIT);
		return messageVO;
	}

	/**
	 * Same navigation as intoCommunity, used after a successful forward.
	 */
	private void intoForwardCommunity() {
		Intent intent = new Intent(this, DetailCommunityActivity.class);
		intent.putExtra("type", selectedItem.getCommunityId());
		intent.putExtra("communityList", (ArrayList<CommunityItem>) communityItems);
		if (AppInfoUtil.isComplexOrSimply())
			intent.putExtra("name", selectedItem.getCnName());
		else
			intent.putExtra("name", selectedItem.getEnName());
		startActivity(intent);
		this.setResult(RESULT_OK);

	}

	/**
	 * Callback run after a successful forward, when activityListener has been set.
	 */
	public interface finishActivityListener {
		public void finishActivity();
	}

	/**
	 * Grid adapter over the community list. Each cell's check mark is driven by the activity's
	 * selectedItem.
	 */
	class GridAdapter extends BaseAdapter {

		private List<CommunityResult.CommunityItem> communityItems;

		public GridAdapter(List<CommunityResult.CommunityItem> communityItems) {
			super();
			this.setCommunityItems(communityItems);

		}

		@Override
		public int getCount() {
			return this.getCommunityItems().size();
		}

		@Override
		public Object getItem(int position) {
			return this.getCommunityItems().get(position);
		}



		@Override
		public long getItemId(int position) {
			// The id comes from the item's hashCode, not from its position.
			return this.getCommunityItems().get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			CommunityResult.CommunityItem item = this.getCommunityItems().get(position);
			ViewHolder mViewHolder;
			// Views are looked up once per inflated cell and stored in the tag, which onItemClick
			// also reads to toggle the mark.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				view = getLayoutInflater().inflate(R.layout.select_community_item_layout, null);
				mViewHolder.rlBgCommunityItemBg = (RelativeLayout) view.findViewById(R.id.rlBgCommunityItemBg);
				mViewHolder.ivCommunityItemIcon = (ImageView) view.findViewById(R.id.ivCommunityItemIcon);
				mViewHolder.community_gridview_item_tv = (TextView) view.findViewById(R.id.community_gridview_item_tv);
				mViewHolder.community_gridview_select_tv = (TextView) view.findViewById(R.id.community_gridview_select_tv);
				view.setTag(mViewHolder);

			} else {
				mViewHolder = (ViewHolder) view.getTag();
			}
			// The icon is loaded only when the item has a tag icon URL, using the loading and
			// failure images set in onCreate.
			if(!TextUtils.isEmpty(item.getTagicon()))
				 ImageLoader.getInstance().displayImage(item.getTagicon(), mViewHolder.ivCommunityItemIcon, defaultOptions);

			// Visibility is set on every bind so that a recycled cell does not keep another item's
			// mark.
			if(selectedItem!=null && selectedItem.getCommunityId()== item.getCommunityId())
				mViewHolder.community_gridview_select_tv.setVisibility(View.VISIBLE);
			else
				mViewHolder.community_gridview_select_tv.setVisibility(View.GONE);

			this.setCommunityName(mViewHolder.community_gridview_item_tv, item);
			return view;
		}

		private void setCommunityName(TextView communityTv, CommunityItem item) {

			// The cell shows the Cn name when AppInfoUtil.isComplexOrSimply is true and the En
			// name otherwise.
			communityTv.setText(AppInfoUtil.isComplexOrSimply() ? item.getCnName() : item
					.getEnName());

		}

		class ViewHolder {
			RelativeLayout rlBgCommunityItemBg;
			ImageView ivCommunityItemIcon;
			TextView community_gridview_item_tv;
			TextView community_gridview_select_tv;
		}

		public List<CommunityResult.CommunityItem> getCommunityItems() {
			// Never returns null: a missing list reads as empty, which gives a count of 0.
			return (communityItems == null) ? new ArrayList<CommunityItem>() : communityItems;
		}

		public void setCommunityItems(List<CommunityResult.CommunityItem> communityItems) {
			// A null list becomes an empty one, so the grid shows no cells instead of failing.
			if (communityItems == null) {
				communityItems = new ArrayList<CommunityItem>();
			}
			this.communityItems = communityItems;

		}

	}
}
