/*
 * Screen for creating a club, or for editing an existing club's name and cover. The FLAG and
 * "from_act" extras choose the mode. When both are false, it loads the club named by the "id"
 * extra, shows its stored name and big cover, and reveals the forward button after an edit.
 * Otherwise the forward button passes the name, the invitation switch, the cover URLs or the local
 * picture path to InviteMemberActivity. Name suggestions come from the bundled "cover" XML.
 * Recommended covers come from UserInfoUtil's cache or the server, and both paths post them
 * through mHandler to refreshClubRecommendCover. Edits go out as "subject" and "cover" club system
 * messages, and matching incoming system messages can close the screen.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.preference.PreferenceActivity;

import com.alrerex.group.dynamic.activity.InviteMemberActivity;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.entity.ClubCover;
import com.alrerex.mobile.dataprovider.entity.ClubRecommendCovers;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MSystemMessage;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.LxEditText;
import com.alrerex.mobile.util.CustomByteLengthFilter;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.XmlUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.telranix.Switch.Switch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Registers itself as a club message listener between onCreate and onDestroy. It also serves as
 * the name field's TextWatcher in edit mode and as the click listener for the header and photo
 * buttons.
 */
@SuppressLint({ "NewApi", "SimpleDateFormat", "HandlerLeak" })
public class FoundGroupActivity extends LxBaseActivity implements
		OnClubMessageChangedListener, TextWatcher {
	// Request code for the camera capture; its result is not read directly but handed on to the
	// crop intent.
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1;
	// Request code shared by the album picker and by the crop started after a camera shot, since
	// both write their output to the file from getTempFile.
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 2;
	// Folder that camera shots are written to; doTakePhoto creates it on demand.
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	// Static, so it outlives the activity instance; it holds the camera target between doTakePhoto
	// and onActivityResult.
	private static File mCurrentPhotoFile;
	// File name of the crop output, placed on external storage when mounted and in the cache dir
	// otherwise.
	public static final String TEMP_PIC = "tempPic.png";
	// One-row grid of recommended covers, backed by coverList.
	@InjectView(R.id.found_gridviewImg)
	private GridView mImageGrid;
	// Grid of suggested names, looked up by id in findViews rather than injected.
	private GridView mGridView;
	private FoundGroupNameAdapter mAdapter;
	@InjectView(R.id.linearFoundName)
	private LinearLayout linearFoundName;
	@InjectView(R.id.relais)
	private View relais;
	@InjectView(R.id.found_group_user_name)
	private LxEditText editNumName;

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView tv_head_left;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView tv_head_Right;
	@InjectView(R.id.top_layout_left_view)
	private LinearLayout headrelaleft;
	@InjectView(R.id.top_layout_right_view)
	private LinearLayout headrelaRight;

	@InjectView(R.id.img_foundGroup)
	private ImageView img_foundGroup;
	@InjectView(R.id.img_takepicture)
	private ImageView img_takepicture;
	@InjectView(R.id.img_photoalbum)
	private ImageView img_photoalbum;
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView mTitle;
	@InjectView(R.id.state_switch)
	private Switch mSwitch = null;
	private String groupName;
	// Mirrors the switch through its listener, and is re-read from the switch before forwarding.
	private boolean isAllowInvitation;
	private Uri mTookPhotoUri;
	private Bitmap mUserPhoto;
	// Path of the cropped local picture; in edit mode it is uploaded only when no recommended
	// cover URLs are set.
	private String groupPicPath;
	// Recommended covers shown in mImageGrid. refreshClubRecommendCover appends to it, and the
	// name buttons search it by cover number.
	private ArrayList<ClubCover> coverList;

	// Set in getPhotoPickIntent to the temp file's URI string.
	private String temUri = "";
	@InjectView(R.id.rela_Botton)
	private RelativeLayout mRelBotton;
	@InjectView(R.id.rlInvite)
	private RelativeLayout rlInvite;

	private String mStrNewSingle;
	// Value of the FLAG extra; edit mode is when this and fromNewsingle are both false.
	private boolean isCreate;

	// Loaded by ClubMessageUtil.getClub in edit mode; stays null in create mode.
	private Club club = null;

	// Set when a recommended cover or a local photo is chosen. It decides whether the back button
	// may finish without asking, whether a cover is sent, and whether an incoming subject change
	// closes the screen.
	private boolean isModitify = false;

	// Big, middle and small URLs of the chosen recommended cover. Picking a local photo clears all
	// three, and a cover message is sent directly only when all three are non-empty.
	private String coverBig = "";
	private String coverMiddle = "";
	private String coverSmall = "";

	// Decoded club name at load time; the back button compares the field against it to detect
	// unsaved edits.
	String oldClubName = "";
	boolean fromNewsingle = false;

	InputStream inClubCover = null;
	// Entries parsed from the raw "cover" XML. It is the backing list of the name suggestion
	// adapter.
	ArrayList<ClubCover> clubCoverList = null;
	XmlUtil xmlUtil = null;

	FoundGroupAdapter adapter = null;

	@InjectView(R.id.tvNumName)
	private TextView tvNumName;

	public static final String CLUB_ID = "id";

	private String clubId;

	public static final String FLAG = "flag";
	// Shows the big default background for empty or failed URLs and caches images in memory and on
	// disk.
	DisplayImageOptions defaultOptions = null;

	// Created on the main thread when the activity is constructed, so lists posted with what 3010
	// are applied to the views on that thread, whichever thread the network callback used.
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 3010) {
				@SuppressWarnings("unchecked")
				ArrayList<ClubCover> list = (ArrayList<ClubCover>) msg.obj;
				refreshClubRecommendCover(list);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_groupfragment);
		xmlUtil = new XmlUtil();
		defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.found_background_big)
				.showImageOnFail(R.drawable.found_background_big)
				.considerExifParams(true).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// Finds the raw resource named "cover" by name through ResourceUtil.
		inClubCover = getResources().openRawResource(
				ResourceUtil.getRawId(Application.getContext(), "cover"));
		clubCoverList = xmlUtil.getClubCoverFromXml(inClubCover, "cover");

		// Resolve each cover's display name from the string resource of the same name
		for (ClubCover clubCover : clubCoverList) {
			try {
				// Entries whose name is the two-character literal of two quote marks are skipped
				// and keep no real name.
				if (!clubCover.getName().equals("\"\"")) {
					// Reads the R.string constant whose field name equals the cover name. A
					// missing field only prints a stack trace and leaves realName unset.
					Field field = R.string.class.getField(clubCover.getName());
					int index = field.getInt(new R.string());
					String realName = Application.getContext().getResources()
							.getString(index);
					clubCover.setRealName(realName);

				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

		}

		findViews();
		isCreate = getIntent().getBooleanExtra(FLAG, false);
		if (getIntent().hasExtra("from_act"))
			fromNewsingle = getIntent().getBooleanExtra("from_act", false);
		// Paired with removeMessagedListener in onDestroy.
		VICClubChatManager.addMessagedListener(this);
		if (!isCreate && !fromNewsingle) {
			relais.setVisibility(View.INVISIBLE);
			headrelaRight.setVisibility(View.INVISIBLE);
			// In edit mode the forward control starts hidden and shows an arrow icon instead of
			// the "next" icon.
			tv_head_Right.setImageResource(R.drawable.lx_btn_arrow_pressed);
			mTitle.setText(getString(R.string.group_host_settinginfo_title));
			linearFoundName.setVisibility(View.VISIBLE);
			if (getIntent().hasExtra(CLUB_ID)) {
				clubId = getIntent().getStringExtra(CLUB_ID);
				club = ClubMessageUtil.getClub(clubId);
				if (club != null) {
					oldClubName = ClubMessageUtil.decode(club.getHostName());
					if (!TextUtils.isEmpty(oldClubName)) {
						// The text is set before this activity is added as a TextWatcher, so
						// loading the stored name does not reveal the forward button.
						editNumName.setText(oldClubName);
					}
					ImageLoader.getInstance().displayImage(
							club.getCoverBig(), img_foundGroup, defaultOptions);

				}
			}
			// This watcher is added only in edit mode; any later text change reveals the forward
			// button through afterTextChanged.
			editNumName.addTextChangedListener(this);

		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(Application.getContext(),
				PreferenceActivity.class);
		startActivity(intent);
		return true;
	}

	@SuppressLint({ "NewApi", "Recycle" })
	private void findViews() {
		// The switch starts checked, but isAllowInvitation only changes through its listener,
		// which is why the forward button reads the switch directly.
		mSwitch.setChecked(true);
		tv_head_left.setImageResource(R.drawable.lx_btn_back_normal);
		tv_head_Right.setImageResource(R.drawable.lx_icon_next_big);
		mTitle.setText(R.string.lv_top_Popup_four);
		mGridView = (GridView) findViewById(R.id.Gridview_FoundName);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float densityName = metrics.density;
		// Ten fixed columns of 100 dp each. For example, at density 2 the grid is 2000 px wide
		// with 180 px columns, whatever the number of suggestions.
		int allWidthName = (int) (100 * 10 * densityName);
		int itemWidthName = (int) (90 * densityName);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(allWidthName, LinearLayout.LayoutParams.MATCH_PARENT);
		mGridView.setLayoutParams(mParams);
		mGridView.setColumnWidth(itemWidthName);
		mGridView.setNumColumns(10);
		mGridView.setStretchMode(GridView.NO_STRETCH);
		mAdapter = new FoundGroupNameAdapter(Application.getContext(), clubCoverList);
		mGridView.setAdapter(mAdapter);

		mImageGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		headrelaleft.setOnClickListener(this);
		headrelaRight.setOnClickListener(this);
		img_takepicture.setOnClickListener(this);
		img_photoalbum.setOnClickListener(this);
		mStrNewSingle = getIntent().getStringExtra("NewSingleChat");

		coverList = new ArrayList<ClubCover>();
		// The covers arrive as a handler message, which runs only after the current main-thread
		// work returns, so the adapter below is already assigned when refreshClubRecommendCover
		// uses it.
		getRecommendCovers();
		img_foundGroup.setImageDrawable(getResources().getDrawable(
				R.drawable.found_background_big));
		adapter = new FoundGroupAdapter(Application.getContext());
		adapter.setList(coverList);
		mImageGrid.setAdapter(adapter);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Initial width of 600 dp for ten 60 dp columns; refreshClubRecommendCover replaces it
		// once the covers are known.
		int allWidth = (int) (600 * density);
		int itemWidth = (int) (60 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mImageGrid.setLayoutParams(params);
		mImageGrid.setColumnWidth(itemWidth);
		mImageGrid.setNumColumns(10);
		mImageGrid.setStretchMode(GridView.NO_STRETCH);
		mImageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a recommended cover stores its URL triple for saving or forwarding, and
				// previews its big image.
				isModitify = true;
				coverBig = coverList.get(position).getCoverBig();
				coverMiddle = coverList.get(position).getCoverMiddle();
				coverSmall = coverList.get(position).getCoverSmall();

				if (!isCreate && !fromNewsingle) {
					headrelaRight.setVisibility(View.VISIBLE);
				}

				ImageLoader.getInstance().displayImage(
						coverList.get(position).getCoverBig(), img_foundGroup,
						defaultOptions);
			}
		});

		mSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							isAllowInvitation = true;
						else
							isAllowInvitation = false;
					}

				});

		// Counter watcher. An empty field shows "0". When the last character is printable ASCII
		// (0x20 to 0x7e), it shows the GBK byte length of the whole text; any other last character
		// leaves the counter as it was.
		editNumName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = editNumName.getText().toString();
				if (temp.length() == 0) {
					tvNumName.setText("0");
					return;
				}
				// For example, "ab" ends in 'b' (0x62), so the counter becomes 2.
				String tem = temp.substring(temp.length() - 1, temp.length());
				int mid = tem.toCharArray()[0];
				if (mid >= 0x20 && mid <= 0x7e) {
					try {
						int i = editNumName.getText().toString()
								.getBytes("GBK").length;
						tvNumName.setText(i + "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Both the counter and the name field are limited to 40 as counted by
		// CustomByteLengthFilter.
		tvNumName.setFilters(new InputFilter[] { new CustomByteLengthFilter(
				40) });
		InputFilter[] filters = new InputFilter[] { new CustomByteLengthFilter(
				40) };
		editNumName.setFilters(filters);
	}

	// Uses covers cached by UserInfoUtil when the cache is non-empty. Otherwise it falls back to
	// the network fetch, which fills that cache for later visits.
	private void getRecommendCovers() {
		ArrayList<ClubCover> list = new ArrayList<ClubCover>();
		List<Cover> coverList = UserInfoUtil
				.getRecommendCovers(Application.getContext());

		if (coverList != null && coverList.size() > 0) {
			int j = coverList.size();
			for (int i = 0; i < j; i++) {
				ClubCover clubCover = new ClubCover();
				clubCover.setCoverBig(coverList.get(i).coverBig);
				clubCover.setCoverMiddle(coverList.get(i).coverMiddle);
				clubCover.setCoverSmall(coverList.get(i).coverSmall);
				// The cover id becomes the number that the name buttons match against.
				clubCover.setNumber(coverList.get(i).coverid);
				list.add(clubCover);
			}
			Message message = new Message();
			message.what = 3010;
			message.obj = list;
			mHandler.sendMessage(message);

		} else {
			recommendCovers();
		}

	}

	// Calls the recommendCovers REST endpoint. A response is cached, converted to ClubCover
	// entries and posted with what 3010. Failures are ignored, leaving the grid empty.
	public void recommendCovers() {

		RequestParams requestParams = new RequestParams(Application.getContext());
		WhisperDataPrivoder.executeNetworkApi("/rest/2.0/club/recommendCovers",
				requestParams, new ResponseListener() {

					@Override
					public void onResponse(ResponseResult result) {
						ClubRecommendCovers clubListVO = (ClubRecommendCovers) result;
						// items is read only when the result is non-null; a null result skips the
						// whole block.
						List<Cover> data = clubListVO != null ? clubListVO.items : null;

						if (clubListVO != null) {
							UserInfoUtil.saveRecommndCovers(
									Application.getContext(), clubListVO);
							ArrayList<ClubCover> list = new ArrayList<ClubCover>();
							for (Cover item : data) {
								ClubCover clubCover = new ClubCover();
								clubCover.setCoverBig(item.coverBig);
								clubCover.setCoverMiddle(item.coverMiddle);
								clubCover.setCoverSmall(item.coverSmall);
								clubCover.setNumber(item.coverid);
								list.add(clubCover);
							}
							Message message = new Message();
							message.what = 3010;
							message.obj = list;
							mHandler.sendMessage(message);

						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {

					}
				});

	}

	// Appends to coverList rather than replacing it, then resizes the grid to one row. For
	// example, 8 covers at density 1.5 give a width of 8*65*1.5 = 780 px and 90 px columns.
	private void refreshClubRecommendCover(ArrayList<ClubCover> list) {
		int size = list.size();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		int allWidth = (int) (size * 65 * density);
		int itemWidth = (int) (60 * density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(allWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		mImageGrid.setLayoutParams(params);
		mImageGrid.setColumnWidth(itemWidth);
		mImageGrid.setNumColumns(size);
		coverList.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every branch runs only for RESULT_OK; other results go straight to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			
			// These request codes are the ones set by the dialog helpers below: REQUEST_CODE_GIVEUP
			// confirms dropping edits, 33 confirms cancelling creation, and REQUEST_CODE_NAME_EMPTY
			// is only an acknowledgement.
			if (AlertDialogManager.DialogInfo.REQUEST_CODE_GIVEUP == requestCode) {
				finish();
			} else if (AlertDialogManager.DialogInfo.REQUEST_CODE_NAME_EMPTY ==requestCode) {
				
			}else if (REQUEST_CODE_PHOTO_PICKED_WITH_DATA == requestCode) {
				// Crop output from the album picker or the camera path. A missing or zero-length
				// temp file means nothing was produced, so the state is left unchanged.
				final File file = getTempFile();
				if (file.exists() && file.length() > 0) {
					try {
						if (!isCreate&&!fromNewsingle){
							headrelaRight.setVisibility(View.VISIBLE);
						}
						groupPicPath = file.getPath();
						isModitify = true;
						// Clearing the URL triple makes saving and forwarding use groupPicPath
						// instead of a recommended cover.
						coverBig = "";
						coverMiddle = "";
						coverSmall = "";
						FileInputStream in = new FileInputStream(file);
						try {
							// The stream is closed in finally, and errors on close are ignored.
							mUserPhoto = BitmapFactory.decodeStream(in);
						} finally {
							try {
								in.close();
							} catch (IOException e) {
							}
						}
						img_foundGroup.setImageBitmap(mUserPhoto);

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

			} else if (REQUEST_CODE_CAMERA_WITH_DATA == requestCode) {
				if (resultCode != Activity.RESULT_OK)
					return;
				// The crop started here returns with the photo-picked request code and lands in
				// the branch above.
				doCropPhoto(mCurrentPhotoFile);
			} else if (33 == requestCode) {
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.top_layout_left_view:
			// In edit mode, back finishes directly only when the name is unchanged and no cover
			// was picked. Otherwise it asks first, and create mode always asks.
			if (!isCreate && !fromNewsingle) {
				if (oldClubName.equals(editNumName.getText().toString())
						&& !isModitify) {
					finish();
				} else {
					SaveInfoDialogShow();
				}
			} else {
				SaveInCreateShow();
			}
			break;
		case R.id.top_layout_right_view:

			// An empty name shows a notice instead of saving or forwarding.
			if (!TextUtils.isEmpty(editNumName.getText().toString())) {
				if (!isCreate && !fromNewsingle) {

					// The subject is sent only when the text differs from the club's stored
					// decoded name. The sender is the user id, "@", and the SIP domain.
					if (!editNumName.getText().toString()
							.equals(ClubMessageUtil.decode(club.getHostName()))) {
						subjectChanged("subject", clubId, UserInfoUtil
								.getUserId(this)
								+ "@"
								+ UserInfoUtil.getSipDomain(this), editNumName
								.getText().toString());
					}
					// Recommended cover URLs take precedence; the local picture is uploaded only
					// when one of the three URLs is empty.
					if (isModitify) {
						if (!TextUtils.isEmpty(coverBig)
								&& !TextUtils.isEmpty(coverMiddle)
								&& !TextUtils.isEmpty(coverSmall)) {
							Cover cover = new Cover();
							cover.coverBig = coverBig;
							cover.coverMiddle = coverMiddle;
							cover.coverSmall = coverSmall;
							coverChanged(
									"cover",
									clubId,
									cover,
									UserInfoUtil
											.getUserId(Application
													.getContext())
											+ "@"
											+ UserInfoUtil
													.getSipDomain(Application
															.getContext()));

						} else {
							if (groupPicPath != null) {
								// Scales the picture to width 640 and overwrites the temp file,
								// then uploads it with type "clubCover".
								Bitmap bitmap = AlrerexUtil
										.decodeBitmapInFixedWidth(groupPicPath,
												640);
								AlrerexUtil.saveBitmap(bitmap, groupPicPath);

								VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
								param.putParamValue("type", "clubCover");
								param.putParamValue("localpaths", groupPicPath);
								param.addMulitParam();
								VICFileStorage
										.upLoadResouseProduceMultiPicture(
												this,
												param,
												new VICFileStorage.UploadStatusListener() {

													@Override
													public void onCompleted(
															String uploadUrl) {
														final Cover cover = new Cover();
														// The upload result is a comma-separated list read
														// as big, middle and small URLs, so it must have at
														// least three parts.
														String array[] = uploadUrl
																.split(",");
														cover.coverBig = array[0];
														cover.coverMiddle = array[1];
														cover.coverSmall = array[2];
														coverChanged(
																"cover",
																clubId,
																cover,
																UserInfoUtil
																		.getUserId(FoundGroupActivity.this)
																		+ "@"
																		+ UserInfoUtil
																				.getSipDomain(FoundGroupActivity.this));
													}

													@Override
													public void onFailed(
															Exception exception) {
														Toast.makeText(
																FoundGroupActivity.this,
																getString(R.string.Group_Create_Error),
																Toast.LENGTH_SHORT)
																.show();
													}
												});
							}

						}

					}
				} else {

					// Create mode hands everything to the invite screen and finishes, so going
					// back from there does not return here. The cover URL extras are added only
					// when non-empty, while "path" may be null.
					groupName = editNumName.getText().toString();
					isAllowInvitation = mSwitch.isChecked();

					String singleUserid = "";
					if (getIntent().hasExtra("USER_ID")) {
						singleUserid = getIntent().getStringExtra("USER_ID");
					}
					Intent intent = new Intent(this,
							InviteMemberActivity.class);
					intent.putExtra("isCreate", true);
					intent.putExtra("NewSingleChat", "NewAingleChatActivity");
					intent.putExtra("from_act", fromNewsingle);
					intent.putExtra("USER_ID", singleUserid);
					intent.putExtra("name", groupName);
					intent.putExtra("permissions", isAllowInvitation);
					intent.putExtra("path", groupPicPath);
					if (!TextUtils.isEmpty(coverBig))
						intent.putExtra("coverBig", coverBig);
					if (!TextUtils.isEmpty(coverMiddle))
						intent.putExtra("coverMiddle", coverMiddle);
					if (!TextUtils.isEmpty(coverSmall))
						intent.putExtra("coverSmall", coverSmall);
					startActivity(intent);
					finish();
				}

			} else {
				clubNameDialogShow();
			}
			break;
		case R.id.img_takepicture:
			doTakePhoto();
			break;

		case R.id.img_photoalbum:
			doPickPhotoFromLocal();
			break;

		default:
			break;

		}
		super.onClick(v);
	}

	// Asks whether to cancel creation; onActivityResult finishes when it receives RESULT_OK with
	// request code 33.
	private void SaveInCreateShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.found_group_create_cancel);
		mInfo.negativeButton = getString(R.string.endCancel);
		mInfo.positiveButton = getString(R.string.PassOk);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = 33;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	// Shows each recommended cover's middle image. getView reads the activity's coverList, the
	// same list passed to setList in findViews.
	final class FoundGroupAdapter extends BaseListAdapter<ClubCover> {
		private Context mContext;
		private LayoutInflater mInflater;

		public FoundGroupAdapter(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent; the ViewHolder tag lets recycled rows skip inflation
				// and lookup.
				convertView = mInflater.inflate(R.layout.found_gridview_item,
						null);
				mHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.found_gridviewImg);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					coverList.get(position).getCoverMiddle(),
					mHolder.mImageView, defaultOptions);
			return convertView;
		}

		class ViewHolder {
			ImageView mImageView;
		}
	}

	// One button per suggested name from the XML list. Clicking it fills the name field and
	// selects the recommended cover with the same number. When no number matches, only the name
	// changes.
	class FoundGroupNameAdapter extends BaseAdapter {
		private Context mContext;
		private List<ClubCover> mList;
		private LayoutInflater mInflater;

		public FoundGroupNameAdapter(Context mContext, List<ClubCover> list) {
			this.mContext = mContext;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ClubCover cover = mList.get(position);
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.btn_item, null);
				mHolder.mBtnItem = (Button) convertView
						.findViewById(R.id.btn_Item);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// The listener is rebuilt on every bind so that it captures this row's cover, not the
			// cover of the row the recycled view last showed.
			mHolder.mBtnItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In edit mode this text change also reveals the forward button through the
					// activity's afterTextChanged.
					editNumName.setText(cover.getRealName());
					editNumName.setSelection(cover.getRealName().length());
					int j = coverList.size();
					for (int i = 0; i < j; i++) {
						if (cover.getNumber()
								.equals(coverList.get(i).getNumber())) {
							coverBig = coverList.get(i).getCoverBig();
							coverMiddle = coverList.get(i).getCoverMiddle();
							coverSmall = coverList.get(i).getCoverSmall();
							ImageLoader.getInstance().displayImage(
									coverList.get(i).getCoverBig(),
									img_foundGroup, defaultOptions);
						}

					}

				}
			});
			mHolder.mBtnItem.setText(cover.getRealName());
			return convertView;
		}

		class ViewHolder {
			Button mBtnItem;
		}
	}

	// When no picker app exists, a toast is shown instead.
	private void doPickPhotoFromLocal() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(FoundGroupActivity.this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	// Uses ACTION_GET_CONTENT below API 19 and ACTION_PICK from API 19 on. It asks for a square
	// 640x640 JPEG crop written to the temp file rather than returned as data.
	private Intent getPhotoPickIntent() {
		File temFile = getTempFile();
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT < 19) {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		} else {
			intent.setAction(Intent.ACTION_PICK);
		}
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(temFile));
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		temUri = Uri.fromFile(temFile).toString();
		if (temFile.exists()) {
			// Removes any earlier picture, so the exists-and-non-empty check in onActivityResult
			// succeeds only if the picker wrote a new file.
			temFile.delete();
		}
		return intent;

	}

	private boolean isSDCARDMounted() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	// Returns the same path on every call, so the picker, the crop and the result handler all
	// agree on it. On external storage it creates the file if absent and ignores errors; in the
	// cache dir it only builds the path.
	private File getTempFile() {
		File file;
		if (isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(), TEMP_PIC);
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
		} else {
			file = new File(getCacheDir(), TEMP_PIC);
		}
		return file;
	}

	// Sends a club system message of the given type whose content is the encoded new name.
	public void subjectChanged(String type, String clubId, String fromjid,
			String name) {
		MClubContent<MSystemMessage> clubContent = new MClubContent<MSystemMessage>();
		clubContent.header = "club";
		clubContent.action = "sysmsg";
		clubContent.type = type;
		clubContent.clubId = clubId;
		MSystemMessage gsm = new MSystemMessage();
		gsm.fromjid = fromjid;
		gsm.content = ClubMessageUtil.encode(name);
		clubContent.body = gsm;
		ClubMessageUtil.sendMessage(clubContent,
				Application.getContext(), false);
	}

	// Same club system message envelope as subjectChanged, carrying the cover URLs instead of a
	// name.
	public void coverChanged(String type, String clubId, Cover cover,
			String fromjid) {
		MClubContent<MSystemMessage> clubContent = new MClubContent<MSystemMessage>();
		clubContent.header = "club";
		clubContent.action = "sysmsg";
		clubContent.type = type;
		clubContent.clubId = clubId;
		MSystemMessage gsm = new MSystemMessage();
		gsm.fromjid = fromjid;
		gsm.cover = cover;
		clubContent.body = gsm;
		ClubMessageUtil.sendMessage(clubContent,
				Application.getContext(), false);
	}

	// Scans the shot into the media store first, then starts a crop whose result uses the
	// photo-picked request code. Any exception shows the picker-not-found toast.
	private void doCropPhoto(File f) {
		try {

			MediaScannerConnection.scanFile(Application.getContext(),
					new String[] { f.getAbsolutePath() }, new String[1], null);

			Intent intent = getCropImageIntent(Uri.fromFile(f));

			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {

			Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	// Same square 640x640 output into the temp file as the album picker, so both paths end in the
	// same result branch.
	private Intent getCropImageIntent(Uri photoUri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("output", getTempUri());
		intent.putExtra("return-data", false);

		return intent;
	}

	// Passes EXTRA_OUTPUT so the camera writes to mCurrentPhotoFile; the result intent is not
	// read, and the file is cropped afterwards.
	private void doTakePhoto() {
		try {

			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			mTookPhotoUri = Uri.fromFile(mCurrentPhotoFile);
			
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTookPhotoUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		final SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// Confirms dropping edits; onActivityResult finishes on RESULT_OK with REQUEST_CODE_GIVEUP.
	private void SaveInfoDialogShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.found_group_give_up);
		mInfo.negativeButton = getString(R.string.endCancel);
		mInfo.positiveButton = getString(R.string.PassOk);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_GIVEUP;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
	}

	// Notice with only a positive button; its result is ignored in onActivityResult.
	private void clubNameDialogShow() {
		AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
		mInfo.title = getString(R.string.found_group_club_name);
		mInfo.positiveButton = getString(R.string.dialog_I_know);
		mInfo.callBackclass = this.getClass();
		mInfo.requestCode = AlertDialogManager.DialogInfo.REQUEST_CODE_NAME_EMPTY;
		AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		VICClubChatManager.removeMessagedListener(this);

	}

	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {

		if ("sysmsg".equals(clubMessage.getAction())) {
			boolean isClosed = ClubMessageUtil.isClosed(clubId, clubMessage,
					Application.getContext());
			if (isClosed) {
				finish();
			}

			if (!TextUtils.isEmpty(clubId)
					&& clubId.equals(String.valueOf(clubMessage.getClub().getHostId()))) {

				if ("cover".equals(clubMessage.getType())) {
					if (clubId.equals("" + clubMessage.getClub().getHostId())) {
						finish();
					}
				} else if ("subject".equals(clubMessage.getType())) {
					if (!isModitify) {
						if (clubId.equals("" + clubMessage.getClub().getHostId())) {
							finish();
						}
					}
				}
			}
		}

	}

	@Override
	public void onClubDataChanged() {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		 headrelaRight.setVisibility(View.VISIBLE);
	}

}
