/*
 * Lets the user write a club post of text plus up to six images, then saves it in the local
 * database as an outgoing message. The intent supplies the starting text, a list of image paths
 * and a club id. The paths list feeds the grid, and a trailing "whisper_add" marker entry opens
 * the photo-source dialog. Camera, picker and image-detail results edit that list in
 * onActivityResult. The edit button turns the text and the list into an MClubContent, which
 * saveMsgData writes through DbService and hands back to the caller as the result. The activity
 * also listens for club messages and closes when ClubMessageUtil.isClosed reports true for its
 * club.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.Cover;
import com.alrerex.mobile.dataprovider.entity.MClubContent;
import com.alrerex.mobile.dataprovider.entity.MGeneralMessage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.GroupEditGVAdapter;
import com.alrerex.mobile.util.CustomByteLengthFilter;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 俱乐部编写微聊
 */
@SuppressLint("SdCardPath")
public class GroupEditActivity extends LxBaseActivity implements
		OnClubMessageChangedListener {
	public static final String TAG = GroupEditActivity.class.getSimpleName();

	Context context;

	@InjectView(R.id.groupcontent_top_left_view)
	private View Top_left_view;
	@InjectView(R.id.groupcontent_top_calling)
	private View Top_Right_calling;
	@InjectView(R.id.groupcontent_top_title)
	private TextView mTopTitle;
	@InjectView(R.id.groupcontent_top_right_view)
	private View Top_Right_view;
	@InjectView(R.id.groupcontent_top_right_Photo_view)
	private View Top_Right_PhotoView;
	@InjectView(R.id.groupcontent_top_right_Edit_view)
	private View Top_Right_Edit;

	@InjectView(R.id.gv_group_edit)
	private GridView mGridView;

	@InjectView(R.id.ll_progressbar_container)
	private LinearLayout ll_progressbar_container;

	/**
	 * 图片参数
	 */
	private static final int DIALOG_PICK_WAY_CHOSEN = 0;
	public static final int PICK_WAY_FROM_LOCAL = 0;
	public static final int PICK_WAY_FROM_CAM = 1;
	public static final String GROUP_CONTENT = "groupcontent";
	public static final String PIC_PATHS = "path";
	/**
	 * Marker value in paths for the add-image cell rather than a file; the code keeps it as the
	 * last entry while the list has room for more images.
	 */
	public static final String ADD_PIC_PTAH = "whisper_add";
	/**
	 * Only set from the PIC_PATHS extra; the adapter holds this same list, so in-place edits show
	 * after notifyDataSetChanged.
	 */
	private ArrayList<String> paths;
	private String mStrContent;
	private static final int REQUEST_CODE_SELECT_PIC = 18; // 选择图片
	private static final int REQUEST_CODE_TAKEPHOTO = 19;

	/**
	 * Camera output target; kept in the saved instance state so the path survives if the activity
	 * is recreated while the camera app is in front.
	 */
	private File mTakePhotoFile;
	public static final int REQUEST_CODE_EDIT = 17;
	/**
	 * Cap on grid entries, with the marker counted whenever it is present.
	 */
	private static final int MAX_VALUE = 6;

	@InjectView(R.id.tvNumName)
	private TextView mEditNumber;
	@InjectView(R.id.EditName)
	private EditText mEditText;

	private GroupEditGVAdapter mEditAdapter;
	private String clubId = "";
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_edit);
		// Paired with removeMessagedListener in onDestroy.
		VICClubChatManager.addMessagedListener(this);
		findViews();
	}

	/**
	 * findView监听事件
	 */
	@SuppressLint("SdCardPath")
	private void findViews() {
		if (getIntent().hasExtra(GROUP_CONTENT)) {
			mStrContent = getIntent().getStringExtra(GROUP_CONTENT);
			mEditText.setText(mStrContent);
		}
		mTopTitle.setText(getString(R.string.label_edit));
		Top_Right_view.setVisibility(View.GONE);
		Top_Right_calling.setVisibility(View.GONE);
		Top_Right_PhotoView.setVisibility(View.GONE);
		Top_Right_Edit.setVisibility(View.VISIBLE);

		Top_left_view.setOnClickListener(this);
		Top_Right_Edit.setOnClickListener(this);
		mGridView.setSelector(new ColorDrawable(0));

		if (getIntent().hasExtra(PIC_PATHS)) {
			paths = getIntent().getStringArrayListExtra(PIC_PATHS);
			// Below the cap, the last marker found is removed and one is appended, so it ends up
			// last exactly once; for example [a, add, b] becomes [a, b, add]. A list already at
			// six entries is left as it is.
			if (paths.size() < MAX_VALUE) {
				for (int i = paths.size() - 1; i >= 0; i--) {
					if (paths.get(i).equals(ADD_PIC_PTAH)) {
						paths.remove(i);
						break;
					}
				}
				paths.add(ADD_PIC_PTAH);
			}
		}

		// Stays "" when the extra is missing.
		if (getIntent().hasExtra("clubId")) {
			clubId = getIntent().getStringExtra("clubId");
		}

		mEditAdapter = new GroupEditGVAdapter(Application.getContext());
		mEditAdapter.setList(paths);
		mGridView.setAdapter(mEditAdapter);

		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// The count is refreshed only when the last character is printable ASCII (0x20 to
			// 0x7E). Empty text is replaced by " " so that substring has a character, and the
			// space passes the check, so clearing the field shows 0. The shown number is the GBK
			// byte length of the whole text; for example "你a" shows 3.
			public void afterTextChanged(Editable s) {
				String temp = s.length() > 0 ? s.toString() : " ";
				String tem = temp.substring(temp.length() - 1, temp.length());
				char[] temChar = tem.toCharArray();
				int mid = temChar[0];
				if (mid >= 0x20 && mid <= 0x7E) {
					try {
						int i = mEditText.getText().toString().getBytes("GBK").length;
						mEditNumber.setText(i + "");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		});
		mEditNumber.setFilters(new InputFilter[] { new CustomByteLengthFilter(
				300) });
		// The editor gets the same CustomByteLengthFilter limit of 300 as the counter view above.
		InputFilter[] filters = { new CustomByteLengthFilter(300) };
		mEditText.setFilters(filters);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The marker cell opens the source dialog. Any other cell opens
				// GroupEditImgDetailsActivity with its path and position, and the index it sends
				// back is removed in the REQUEST_CODE_EDIT branch.
				if (ADD_PIC_PTAH.equals(paths.get(position))) {
					showDialog(DIALOG_PICK_WAY_CHOSEN, null);
				} else {
					String path = paths.get(position);
					Intent intent = new Intent(Application.getContext(),
							GroupEditImgDetailsActivity.class);
					intent.putExtra("path", path);
					intent.putExtra("index", position);
					startActivityForResult(intent,
							REQUEST_CODE_EDIT);
				}
			}
		});
	}

	/**
	 * showDialog builds each id's dialog through here and reuses it afterwards. Choice 0 takes a
	 * photo and choice 1 opens the picker; the dialog is dismissed before either starts.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// These dim settings go to this activity's own window, not to the dialog's.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = (float) 0.5;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		switch (id) {
		case DIALOG_PICK_WAY_CHOSEN: {
				String[] choices = new String[] {
						getString(R.string.label_take_photo),
						getString(R.string.label_pick_photo) };
				ListAdapter adapter = new ArrayAdapter<String>(
						Application.getContext(), R.layout.edit_pic_item,
						choices);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								switch (which) {
								case 0:
									doTakePhoto();
									break;
								case 1:
									selectedPicture();
									break;
								}
							}
						});
				dialog = builder.create();
			}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The file is created first and passed as EXTRA_OUTPUT, so the camera writes to a known path
	 * that onActivityResult reads back. An IOException is only printed; a missing camera app shows
	 * a toast.
	 */
	private void doTakePhoto() {
		try {
			mTakePhotoFile = IOUtils.getCameraTempFile();
			if (!mTakePhotoFile.exists()) {
				mTakePhotoFile.createNewFile();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
			Uri tookPhotoUri = Uri.fromFile(mTakePhotoFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, tookPhotoUri);
			startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ActivityNotFoundException e) {
			Toast.makeText(Application.getContext(),
					R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG)
					.show();
		}
	}

	private void selectedPicture() {
		Intent intent = new Intent(Application.getContext(),
				SelectImgActivity.class);
		// SelectImgActivity sends its choice back under "img_list", which is read in
		// onActivityResult.
		intent.putExtra(MediaChooserUtil.SELECT_TYPE,
				REQUEST_CODE_SELECT_PIC);
		startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
	}

	/**
	 * 照相回调后处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results other than RESULT_OK are ignored; every handled branch ends by refreshing the
		// adapter.
		if (RESULT_OK == resultCode) {
			if (requestCode == REQUEST_CODE_TAKEPHOTO) {
				if (mTakePhotoFile != null) {
					String filePath = mTakePhotoFile.getAbsolutePath();
					if (filePath != null && !TextUtils.isEmpty(filePath)) {
						// The marker is dropped, the photo is appended and the marker is re-added
						// only while there is room. For example [a, b, add] becomes [a, b, photo,
						// add], while [a, b, c, d, e, add] becomes six images with no marker.
						for (int i = paths.size() - 1; i >= 0; i--) {
							if (paths.get(i).equals(ADD_PIC_PTAH)) {
								paths.remove(i);
								break;
							}
						}
						paths.add(filePath);
						if (paths.size() < MAX_VALUE) {
							paths.add(ADD_PIC_PTAH);
						}
					}
				}
			} else if (requestCode == REQUEST_CODE_SELECT_PIC) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						List<String> picPaths = bundle
								.getStringArrayList("img_list");
						if (picPaths != null && picPaths.size() > 0) {
							// Picked paths go just before the last entry, which is the marker's
							// slot whenever the list has room.
							paths.addAll(paths.size() - 1, picPaths);
							// Entries are dropped from the end until at most MAX_VALUE remain. For
							// example, [a, b, c, d, add] plus [e, f] gives 7 entries, and dropping
							// the marker leaves 6 images.
							while (paths.size() > MAX_VALUE) {
								paths.remove(paths.size() - 1);
							}
						}
					}
				}
			}else if (REQUEST_CODE_EDIT == requestCode) {
				if (data != null) {
					// Removes the entry at the returned index. The marker comes back only if it is
					// missing and there is room; for example, deleting one of six images leaves
					// five images plus the marker.
					int index = data.getExtras().getInt("index");
					if (index<paths.size()) {
						paths.remove(index);
						if (paths.size() < MAX_VALUE && !paths.contains(ADD_PIC_PTAH)) {
							paths.add(ADD_PIC_PTAH);
						}
					}
				}
			}
			mEditAdapter.notifyDataSetChanged();
			
		}
	}

	/**
	 * 控制activity回调
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Without this, a recreated activity would lose the camera target file and ignore the
		// photo.
		if (mTakePhotoFile != null) {
			outState.putString("temPath", mTakePhotoFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			String path = savedInstanceState.getString("temPath");
			if (!TextUtils.isEmpty(path)) {
				mTakePhotoFile = new File(path);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		// Back closes without a result, and the edit button saves and returns the message;
		// super.onClick still runs for every view.
		switch (v.getId()) {
		case R.id.groupcontent_top_left_view: {
			hideInputBox();
			finish();
			break;
		}
		case R.id.groupcontent_top_right_Edit_view: {
			hideInputBox();
			goBackToPublish();
			break;
		}
		}
		super.onClick(v);
	}

	// 隐藏输入框
	private void hideInputBox() {
		// The keyboard is only hidden when some view has focus and a window token.
		if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 保存数据
	 */
	private void goBackToPublish() {
		String context = mEditText.getText().toString();
		publishImage(context);
	}

	/**
	 * Marker entries are skipped. Each image gets only its local path, with empty server URLs.
	 * Empty text with no images shows a toast and saves nothing, so the editor stays open.
	 */
	private void publishImage(String textValue) {
		List<Cover> covers = new ArrayList<Cover>();
		for (int i = 0, j = paths.size(); i < j; i++) {
			if ((!ADD_PIC_PTAH.equals(paths.get(i)))) {
				Cover cover = new Cover();
				cover.imageLocalPath = paths.get(i);
				cover.imageBig = "";
				cover.imageMiddle = "";
				cover.imageSmall = "";
				covers.add(cover);
			}
		}
		if (TextUtils.isEmpty(textValue) && covers.size() == 0) {
			Toast.makeText(Application.getContext(),
					R.string.messageIsNotNullPrompt, Toast.LENGTH_SHORT)
					.show();
		} else {
			publishImageOrImageTextMessage(textValue, clubId, covers);
		}
	}

	/**
	 * 拼装载本地数据库
	 * 
	 * @param mgItem
	 * @param messageId
	 */
	private void saveMsgData(MClubContent<MGeneralMessage> mgItem, String messageId) {
		// First looks up a stored message by id, type and action. The club comes from that
		// message, else from ClubMessageUtil.getClub(clubId), else a new Club is made with clubId
		// as its host id.
		DbService dbService = DbService.getInstance();
		// Keeps only the user part of the JID; for example "123@host" becomes "123".
		String fromjid = mgItem.body.fromjid.split("@")[0];
		String clubId = mgItem.clubId;
		Long activityId = mgItem.activityId;
		String time = String.valueOf(System.currentTimeMillis());
		String call = mgItem.body.call;

		String type = mgItem.type;
		String action = mgItem.action;
		List<Cover> covers = mgItem.body.url;

		ClubMessage messageItem = ClubMessageUtil.getClubMessage(messageId, type, action);
		Club club = null;
		if (messageItem == null) {
			messageItem = new ClubMessage();
			messageItem.setCreateTime(time);
			messageItem.setMessageId(messageId);
		} else {
			club = messageItem.getClub();
			if (!TextUtils.isEmpty(clubId)) {
				// clubId must parse as an int here and below, or a NumberFormatException ends the
				// save.
				club.setHostId(Integer.valueOf(clubId));
			}
		}
		messageItem.setType(type);
		messageItem.setAction(action);
		if ((club == null) && (!TextUtils.isEmpty(clubId))) {
			club = ClubMessageUtil.getClub(clubId);
		}
		if (club == null) {
			club = new Club();
			club.setCreateTime(time);
			if (!TextUtils.isEmpty(clubId)) {
				club.setHostId(Integer.parseInt(clubId));
			}
		}else {
			// The club id is copied onto the message here only for a club that already existed.
			messageItem.setClubId(club.getId());
		}
		club.setModtifyTime(time);
		club.setUpdateTime(time);
		if (covers != null) {
			messageItem.setUrl(new Gson().toJson(covers));
		}
		if (!TextUtils.isEmpty(mgItem.body.allowComment)) {
			messageItem.setAllowComment(mgItem.body.allowComment);
		}
		if (!TextUtils.isEmpty(messageId)) {
			messageItem.setMessageId(messageId);
		}
		if (!TextUtils.isEmpty(fromjid)) {
			messageItem.setFromjid(fromjid);
			messageItem.setAuthorId(fromjid);
		}
		if (!TextUtils.isEmpty(call)) {
			messageItem.setCall(call);
		}
		if (activityId != null) {
			messageItem.setActivityId(activityId);
		}
		if (!TextUtils.isEmpty(mgItem.body.isNotice)) {
			messageItem.setIsNotice(mgItem.body.isNotice);
		}
		messageItem.setUpdateTime(time);
		messageItem.setIsSend("0");
		messageItem.setUpdateTime(time);
		String content = mgItem.body.content;
		if (!TextUtils.isEmpty(content)) {
			messageItem.setContext(content);
		}
		// The club is saved before the message, so the message can refer to it.
		dbService.saveChat(club);
		// A club made here has its id only once saved; the message is linked to it then.
		messageItem.setClub(club);
		dbService.saveMessage(messageItem);
		// The saved ClubMessage goes back to the caller as a Serializable under "pics", then the
		// editor closes.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("pics", messageItem);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The type follows the content: text with images is "textImage", text alone is "text", and
	 * images alone is "image". publishImage ensures at least one of the two is present.
	 */
	private void publishImageOrImageTextMessage(String context, String clubId,
			List<Cover> url) {
		MClubContent<MGeneralMessage> clubContent = new MClubContent<MGeneralMessage>();
		clubContent.header = "club";
		clubContent.action = "msg";
		clubContent.clubId = clubId;

		MGeneralMessage mm = new MGeneralMessage();
		if (!TextUtils.isEmpty(context)) {
			if (url.size() > 0) {
				clubContent.type = "textImage";
				mm.content = ClubMessageUtil.encode(context);
			} else {
				clubContent.type = "text";
				mm.content = ClubMessageUtil.encode(context);
			}
		} else {
			clubContent.type = "image";
		}

		mm.url = url;
		// Built as userId@sipDomain; saveMsgData splits it back to the user id.
		mm.fromjid = UserInfoUtil.getUserId(Application.getContext()) + "@"
				+ UserInfoUtil.getSipDomain(Application.getContext());
		mm.isNotice = "0";
		mm.allowComment = "1";
		clubContent.body = mm;
		// A fresh id from nextPackageId is used as the message id for the lookup and save in
		// saveMsgData.
		String messageId = ClubMessageUtil.nextPackageId();
		saveMsgData(clubContent, messageId);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		VICClubChatManager.removeMessagedListener(this);
	}

	/**
	 * Club-wide changes need no action in this screen.
	 */
	@Override
	public void onClubDataChanged() {

	}

	@Override
	public void onNewIncomingMessage(ClubMessage clubMessage) {
		// Closes the editor when ClubMessageUtil.isClosed returns true for this clubId and the
		// incoming message.
		boolean isClosed=ClubMessageUtil.isClosed(clubId, clubMessage, Application.getContext());
		if (isClosed) {
			finish();
		}
	}
}
