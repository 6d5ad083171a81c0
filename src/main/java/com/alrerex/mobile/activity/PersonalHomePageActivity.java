/*
 * Shows the signed-in user's profile, read from UserInfoUtil, and lets the user edit it, replace
 * the avatar or log out. The fields are refilled on create and again on each resume, so values
 * edited in the child activities appear on return. Avatar replacement runs through activity
 * results: pick or take a photo, crop it to 640x640, decode it synchronously, save a copy to the
 * image cache, upload it with VICFileStorage, then send the three returned URLs to updateUserInfo.
 * The fields type, temUri and the static mCurrentPhotoFile carry the state of this flow from one
 * activity result to the next. Logout starts from a confirm dialog whose result arrives under
 * request code 444.
 */
package com.alrerex.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import roboguice.inject.InjectView;

public class PersonalHomePageActivity extends LxBaseActivity {
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.personal_center_avatar_iv)
	private ImageView userAvatarIV;

	@InjectView(R.id.personal_hp_gender_tv)
	private TextView userGenderTV;

	@InjectView(R.id.personal_center_birth_tv)
	private TextView userBirthTv;

	@InjectView(R.id.personal_center_area)
	private TextView userAreaTV;

	@InjectView(R.id.personal_center_constellation_tv)
	private TextView userConstellationTV;

	/**
	 * Bound to the same view id as userAvatarIV; setUserAvatarIv draws the avatar through this
	 * field.
	 */
	@InjectView(R.id.personal_center_avatar_iv)
	private ImageView userHeadIV;

	@InjectView(R.id.user_qr_code_tv)
	private TextView userQrCodeTV;

	@InjectView(R.id.personal_email_tv)
	private TextView userEmilTV;

	@InjectView(R.id.personal_Sina_blog_tv)
	private TextView userBlogTV;

	@InjectView(R.id.user_nickName)
	private TextView userNickNameTV;

	@InjectView(R.id.personal_center_singnature_tv)
	private TextView userSingnatureTv;

	@InjectView(R.id.log_off_Bt)
	private Button logOffBT;
	
	@InjectView(R.id.user_sina_micros_blog)
	private LinearLayout userSinaBlogLayout;
	
	@InjectView(R.id.user_name_layout)
	private LinearLayout userNamelayout;

	@InjectView(R.id.user_avatar_layout)
	private LinearLayout userAvatar;

	@InjectView(R.id.user_gender_layout)
	private LinearLayout userGenderLayout;

	@InjectView(R.id.user_area_layout)
	private LinearLayout UserAreaLayout;

	@InjectView(R.id.user_birth_layout)
	private LinearLayout userBirthLayout;

	@InjectView(R.id.user_constellation_layout)
	private LinearLayout userConstellationLayout;

	@InjectView(R.id.Individuality_signature)
	private LinearLayout userSignature;

	@InjectView(R.id.user_qr_code_layout)
	private LinearLayout userQrCode;

	@InjectView(R.id.user_email_layout)
	private LinearLayout userEmailLayout;

	/**
	 * These values are the item positions in the avatar dialog list: 0 is pick photo, 1 is take
	 * photo, and the cancel item sits at position 2.
	 */
	public static final int PICK_WAY_FROM_LOCAL = 0;
	public static final int PICK_WAY_FROM_CAM = 1;
	/**
	 * Request codes must stay distinct from USER_GENDER (100) and the logout code 444, because
	 * onActivityResult switches on all of them.
	 */
	private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1;
	private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 2;
	/**
	 * Ids passed to showDialog and handled in onCreateDialog.
	 */
	private static final int DIALOG_PICK_WAY_CHOSEN = 0;
	private static final int DIALOG_LOGOUT = 1;
	private static final int USER_GENDER = 100;
	/**
	 * The camera writes the full-size photo into this external storage folder.
	 */
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Static, so every instance of the activity shares it. It first holds the camera output, then
	 * the crop target once cropping has started.
	 */
	private static File mCurrentPhotoFile;

	/**
	 * Set to "takephoto" or "lacal" by the avatar dialog. In the crop or pick result, "takephoto"
	 * reads the image from mCurrentPhotoFile and any other value reads it from the result intent
	 * or temUri.
	 */
	private String type = "";
	/**
	 * File URI of the temp file the gallery picker was told to write into. It is used when the
	 * result intent carries no data, then reset to empty.
	 */
	private String temUri = "";
	private Uri mTookPhotoUri;

	@InjectView(R.id.loading_view)
	private View mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// RoboGuice fills the @InjectView fields once the content view is set, so setContentView
		// has to run before initData and addListeners touch any view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_home_page_layout);
		initData();
		addListeners();
		upData();
	}

	/**
	 * Reads every value fresh from UserInfoUtil. A sex value of "1" shows male and any other value
	 * shows female; getUserSex must return non-null or equals throws.
	 */
	private void upData() {
		userNickNameTV.setText(UserInfoUtil.getUserName(getApplicationContext()));
		userSingnatureTv.setText(UserInfoUtil.getSignature(getApplicationContext()));

		if (!TextUtils.isEmpty(UserInfoUtil.getUserMail(getApplicationContext()))) {
			userEmilTV.setText(UserInfoUtil.getUserMail(getApplicationContext()));
		} else {
			userEmilTV.setText(getString(R.string.no_bandle));
		}
		setBirth();

		userAreaTV.setText(UserInfoUtil.getDistrict(getApplicationContext()));

		setConstellation();
		if (UserInfoUtil.getUserSex(getApplicationContext()).equals("1")) {
			userGenderTV.setText(getString(R.string.male));
		} else {
			userGenderTV.setText(getString(R.string.female));
		}
	}

	/**
	 * Accepts "yyyy-MM-dd" as it is, or "yyyyMMdd" with dashes added. For example "19900521"
	 * becomes "1990-0521" after the first insert and "1990-05-21" after the insert at 7. An empty
	 * value leaves the text unchanged, and a value of 1 to 4 characters makes substring throw.
	 */
	private void setBirth() {
		String birth = UserInfoUtil.getBirth(getApplicationContext());
		if (!TextUtils.isEmpty(birth)) {
			if (birth.substring(4, 5).equals("-")) {
				userBirthTv.setText(birth);
			} else {
				StringBuffer date = new StringBuffer(birth);
				date.insert(4, "-");
				date.insert(7, "-");
				userBirthTv.setText(date.toString());
			}
		}
	}

	private void initData() {
		leftIV.setImageResource(R.drawable.lx_btn_back_normal);
		centerTV.setText(getString(R.string.my_home));
		rightIV.setVisibility(View.GONE);

		setUserAvatarIv();
	}

	/**
	 * Loads the stored middle-size avatar URL into the header image with Universal Image Loader.
	 * Every listener callback is empty.
	 */
	private void setUserAvatarIv() {
		String userAvatarUri = UserInfoUtil.getMiddleAvatar(getApplication());
		ImageLoader.getInstance().displayImage(userAvatarUri, userHeadIV, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
	}

	/**
	 * With dashes removed, the month is taken from characters 4-6 and the day from character 6
	 * onward, then packed as month*100+day. For example "1990-05-21" becomes "19900521", giving
	 * 5*100+21 = 521, which falls in the Gemini range 521..621. An empty birth returns before any
	 * parsing.
	 */
	private void setConstellation() {
		String birth = UserInfoUtil.getBirth(getApplicationContext()).replace("-", "");
		if (birth.length() == 0) {
			return;
		}
		int month = Integer.parseInt(birth.substring(4, 6).replace("-", ""));
		int day = Integer.parseInt(birth.substring(6, birth.length()).replace("-", ""));
		int date = month * 100 + day;

		// Ranges are tested in order, and only Capricorn is left to the final else.
		if (321 <= date && date <= 420) {
			userConstellationTV.setText(getString(R.string.aries));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_aries, 0, 0, 0);
		} else if (421 <= date && date <= 520) {
			userConstellationTV.setText(getString(R.string.Taurus));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_taurus, 0, 0, 0);
		} else if (521 <= date && date <= 621) {
			userConstellationTV.setText(getString(R.string.Gemini));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_gemini, 0, 0, 0);
		} else if (622 <= date && date <= 722) {
			userConstellationTV.setText(getString(R.string.Cancer));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_cancer, 0, 0, 0);
		} else if (723 <= date && date <= 822) {
			userConstellationTV.setText(getString(R.string.Leo));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_leo, 0, 0, 0);
		} else if (823 <= date && date <= 922) {
			userConstellationTV.setText(getString(R.string.Virgo));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_virgo, 0, 0, 0);
		} else if (923 <= date && date <= 1022) {
			userConstellationTV.setText(getString(R.string.libra));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_balance, 0, 0, 0);
		} else if (1023 <= date && date <= 1122) {
			userConstellationTV.setText(getString(R.string.scorpio));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_scorpio, 0, 0, 0);
		} else if (1123 <= date && date <= 1221) {
			userConstellationTV.setText(getString(R.string.sagittarius));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_strikerx, 0, 0, 0);
		} else if (120 <= date && date <= 218) {
			userConstellationTV.setText(getString(R.string.aquarius));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_aquarius, 0, 0, 0);
		} else if (219 <= date && date <= 320) {
			userConstellationTV.setText(getString(R.string.Pisces));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_pisces, 0, 0, 0);
		} else {
			userConstellationTV.setText(getString(R.string.Capricorn));
			userConstellationTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lx_icon_capricorn, 0, 0, 0);
		}
	}

	private void addListeners() {
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonalHomePageActivity.this.finish();
			}
		});
		// The dialog reports its result through onActivityResult under request code 444, where
		// doLogout runs on RESULT_OK.
		logOffBT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
				mInfo.title = "";
				mInfo.content = getString(R.string.logout_current_user);
				mInfo.negativeButton = getString(R.string.cancel);
				mInfo.positiveButton = getString(R.string.confirm);
				mInfo.callBackclass = this.getClass();
				mInfo.requestCode = 444;
				AlertDialogManager.showConfirmOrCancelDialog(PersonalHomePageActivity.this, mInfo);
			}
		});

		// Every profile row shares mClickListener, which dispatches on the view id. The
		// constellation row has no case there, so tapping it does nothing.
		userAvatar.setOnClickListener(mClickListener);
		userNamelayout.setOnClickListener(mClickListener);
		userGenderLayout.setOnClickListener(mClickListener);
		UserAreaLayout.setOnClickListener(mClickListener);
		userBirthLayout.setOnClickListener(mClickListener);
		userConstellationLayout.setOnClickListener(mClickListener);
		userSignature.setOnClickListener(mClickListener);
		userQrCode.setOnClickListener(mClickListener);
		userEmailLayout.setOnClickListener(mClickListener);
		userSinaBlogLayout.setOnClickListener(mClickListener);

	}

	/**
	 * Only the gender row waits for a result (USER_GENDER). The other editors save through
	 * UserInfoUtil and show up through upData in onResume.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			int id = v.getId();
			switch (id) {
			case R.id.user_name_layout:
				Intent intent = new Intent(PersonalHomePageActivity.this, SetNicnameActivity.class);
				PersonalHomePageActivity.this.startActivity(intent);
				break;
			case R.id.user_avatar_layout:
				// A managed dialog: onCreateDialog builds it on first use and later calls reuse
				// the same instance.
				PersonalHomePageActivity.this.showDialog(DIALOG_PICK_WAY_CHOSEN, null);
				break;
			case R.id.user_gender_layout:
				intent = new Intent(PersonalHomePageActivity.this, SelectSexActivity.class);
				PersonalHomePageActivity.this.startActivityForResult(intent, USER_GENDER);
				break;
			case R.id.user_area_layout:
				intent = new Intent(PersonalHomePageActivity.this, AreaActivity.class);
				PersonalHomePageActivity.this.startActivity(intent);
				break;
			case R.id.user_birth_layout:
				intent = new Intent(PersonalHomePageActivity.this, BirthdayActivity.class);
				PersonalHomePageActivity.this.startActivity(intent);
				break;
			case R.id.Individuality_signature:
				intent = new Intent(PersonalHomePageActivity.this, SetSignatureActivity.class);
				PersonalHomePageActivity.this.startActivity(intent);
				break;
			case R.id.user_qr_code_layout:
				intent = new Intent(PersonalHomePageActivity.this, UserQrCodeActivity.class);
				PersonalHomePageActivity.this.startActivity(intent);
				break;
			case R.id.user_email_layout:

				// No email bound (null or empty) opens the bind screen; otherwise the remove
				// screen opens.
				String email = UserInfoUtil.getUserMail(getApplicationContext());
				if (email == null || email.length() == 0) {
					intent = new Intent(PersonalHomePageActivity.this, BindEmileActivity.class);
					PersonalHomePageActivity.this.startActivity(intent);
				} else {
					intent = new Intent(PersonalHomePageActivity.this, RemoveEmileActivity.class);
					PersonalHomePageActivity.this.startActivity(intent);
				}
				break;
			case R.id.user_sina_micros_blog:
				intent = new Intent(PersonalHomePageActivity.this, AddSinaFriendActivity.class);
				PersonalHomePageActivity.this.startActivity(intent);
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		upData();
	}

	/**
	 * Android delivers this before onResume, so upData runs right after and overwrites what the
	 * cases below put into the gender text with the male or female label.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA_WITH_DATA:
			// A cancelled capture leaves type and mCurrentPhotoFile as they were.
			if (resultCode != RESULT_OK) {
				return;
			}
			type = "takephoto";
			File tmptFile = getTempFile();

			// Crops the original photo into a new temp file. The crop result returns under the
			// picker's request code, so both paths end in the same case.
			doCropPhoto(mCurrentPhotoFile, tmptFile);

			// Repointed only after the crop has been launched with the original file, so the crop
			// result case reads the cropped output.
			mCurrentPhotoFile = tmptFile;
			break;

		case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
			if (resultCode != RESULT_OK) {
				return;
			}
			if (type.equals("takephoto")) {
				String uri = UriUtil.CheckUri(mCurrentPhotoFile.getAbsolutePath());
				setAcatar(uri);
			} else {
				// Some pickers return the chosen image URI as data. Without it, the file the
				// picker was asked to write (temUri) is loaded.
				Uri extras = data == null ? null : data.getData();
				String uri;
				if (extras == null) {
					uri = temUri;
				} else {
					uri = extras.toString();
				}
				setAcatar(uri);
				temUri = "";
			}
			break;
		case USER_GENDER:
			if (resultCode == RESULT_OK) {
				userGenderTV.setText(UserInfoUtil.getUserSex(getApplicationContext()));
			}
			break;
		case 444:
			if (resultCode == RESULT_OK) {
				doLogout();
			}
			break;

		}

	}

	/**
	 * Registers the photo with the media scanner, then launches the crop action for a 1:1, 640x640
	 * output written to tmpfile. Any exception, not only a missing crop activity, shows the
	 * not-found toast.
	 */
	private void doCropPhoto(File f, File tmpfile) {
		try {
			MediaScannerConnection.scanFile(PersonalHomePageActivity.this, new String[] { f.getAbsolutePath() }, new String[] { null }, null);
			Intent cropimage = getCropImageIntent(Uri.fromFile(f), Uri.fromFile(tmpfile));
			startActivityForResult(cropimage, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		final Context ctxt = PersonalHomePageActivity.this;
		switch (id) {
		case DIALOG_PICK_WAY_CHOSEN:

			final String[] items = new String[] { ctxt.getString(R.string.label_pick_photo), ctxt.getString(R.string.label_take_photo), ctxt.getString(R.string.cancel) };

			ListAdapter adapter = new ArrayAdapter<String>(ctxt, R.layout.edit_pic_item, items);

			AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(ctxt);
			// -1 starts the list with no item checked. Each tap dismisses the dialog first;
			// cancel, at position 2, matches no case and only closes it.
			dlgBuilder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case PICK_WAY_FROM_LOCAL:
						type = "lacal";
						doPickPhotoFromLocal();
						break;

					case PICK_WAY_FROM_CAM:
						type = "takephoto";
						doTakePhoto();
						break;

					case 3:
						dialog.dismiss();
						break;

					}

				}
			});
			dlg = dlgBuilder.create();
			break;

		case DIALOG_LOGOUT:
			dlg = AlertDialogManager.createLogoutDlg(this, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;
		default:
			// Ids other than the two handled here go to the base class.
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	/**
	 * The logout request's callbacks are empty, so the local logout, clearing all notifications
	 * and finishing run whatever the server replies.
	 */
	private void doLogout() {
		RequestParams params = new RequestParams(Application.getContext());
		WhisperDataPrivoder.executeNetworkApi("logout", params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {

			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {

			}
		});
		UserInfoUtil.logout(Application.getContext(), true);
		NotificationManager mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mManager.cancelAll();
		finish();
	}

	/**
	 * Shares its request code with the crop step, so a picked image is handled in the same case as
	 * a cropped camera photo.
	 */
	private void doPickPhotoFromLocal() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * PHOTO_DIR.mkdirs() makes sure the folder exists before the capture intent is given a file
	 * URI inside it as EXTRA_OUTPUT.
	 */
	private void doTakePhoto() {
		try {

			PHOTO_DIR.mkdirs();

			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

			mTookPhotoUri = Uri.fromFile(mCurrentPhotoFile);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, mTookPhotoUri);

			startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The quoted 'IMG' is literal text, giving names like IMG_yyyyMMdd_HHmmss.jpg. Two photos
	 * taken within the same second get the same name.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * From API 19 ACTION_PICK is used, and ACTION_GET_CONTENT below that. The extras ask for a 1:1
	 * crop at 640x640, saved as JPEG into the temp file rather than returned inline. Any file
	 * already at that path is deleted, so a later fallback through temUri cannot load an older
	 * image.
	 */
	private Intent getPhotoPickIntent() {
		File temFile = getTempFile();
		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= 19) {
			intent.setAction(Intent.ACTION_PICK);
		} else {
			intent.setAction(Intent.ACTION_GET_CONTENT);
		}
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		temUri = Uri.fromFile(temFile).toString();
		if (temFile.exists()) {
			temFile.delete();
		}
		return intent;
	}

	/**
	 * Uses the camera temp file from IOUtils when external storage is mounted, and otherwise a
	 * file in the app cache named by the current millisecond time.
	 */
	private File getTempFile() {
		if (isSDCARDMounted()) {

			return IOUtils.getCameraTempFile();
		} else {
			return new File(getCacheDir(), String.valueOf(System.currentTimeMillis()));
		}
	}

	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Builds the crop intent. When no activity handles this action, startActivityForResult throws,
	 * and doCropPhoto catches that.
	 */
	private Intent getCropImageIntent(Uri photoUri, Uri outputUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 640);
		intent.putExtra("outputY", 640);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		intent.putExtra("return-data", false);
		return intent;
	}

	/**
	 * Runs on the thread that called it, here from onActivityResult, and loadImageSync blocks
	 * until the image is decoded. The memory-cache entry is removed first because the temp path
	 * can be reused, and a stale bitmap cached under the same URI would otherwise be uploaded. The
	 * loading view stays visible until the upload fails or the profile update returns.
	 */
	private void setAcatar(final String uri) {
		mLoadingView.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().getMemoryCache().remove(uri);
		Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri);
		if (bitmap == null) {
			toast(getString(R.string.setting_faile));
			mLoadingView.setVisibility(View.GONE);
		} else {
			// The decoded bitmap is saved under a new millisecond-named file, so the upload reads
			// a fixed local copy. The bitmap is recycled right after saving.
			final File temFile = new File(IOUtils.getImageLoaderCacheDir(), String.valueOf(System.currentTimeMillis()) + ".jpg");
			AlrerexUtil.saveBitmap(bitmap, temFile.getAbsolutePath());
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
			param.putParamValue("type", "avatar");
			param.putParamValue("localpaths", temFile.getAbsolutePath());
			param.addMulitParam();

			VICFileStorage.upLoadResouseProduceMultiPicture(this, param, new VICFileStorage.UploadStatusListener() {
				@Override
				public void onFailed(Exception argE) {
					toast(getString(R.string.setting_faile));
					mLoadingView.setVisibility(View.GONE);
				}

				@Override
				public void onCompleted(String argKey) {
					// the big, middle and small avatar urls come back joined by commas
					final String[] ret = argKey.split(",");
					// A key with fewer than three comma-separated parts throws an index exception
					// here.
					upLoadAvatar(ret[0], ret[1], ret[2], temFile.getAbsolutePath());
				}
			});
		}
	}

	/**
	 * Sends the three new avatar URLs to the profile API. On success, it seeds the local file that
	 * IOUtils maps the big URL to with the uploaded JPEG, and drops the old avatars from the
	 * memory cache and disk.
	 */
	private void upLoadAvatar(final String big, String middle, String small, final String temPath) {
		mLoadingView.setVisibility(View.VISIBLE);
		final RequestParams params = new RequestParams(getBaseContext());
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		params.put("v", "2.2");
		params.put("avatar", big);
		params.put("avatarMiddle", middle);
		params.put("avatarSmall", small);
		WhisperDataPrivoder.executeNetworkApi("/rest/2.3/user/updateUserInfo", params, new ResponseListener() {
			@Override
			public void onResponse(ResponseResult result) {
				mLoadingView.setVisibility(View.GONE);
				// 2000 is the only status treated as success; any other status only shows the
				// failure toast.
				if (result.status == 2000) {
					final File tempFile = new File(temPath);
					if (tempFile.exists()) {
						try {
							// The previous URLs are read before being overwritten, because they
							// are needed afterwards to find and delete the old cached files.
							String bigBefore = UserInfoUtil.getAvatar(getBaseContext());
							String middleBefore = UserInfoUtil.getMiddleAvatar(getBaseContext());
							String smallBefore = UserInfoUtil.getSmallvatar(getBaseContext());
							UserInfoUtil.setAvatar(getApplicationContext(), big);
							UserInfoUtil.setMiddleAvatar(getApplicationContext(), middle);
							UserInfoUtil.setSamllAvatar(getApplicationContext(), small);
							File file = IOUtils.getFileByUrl(big);
							// writeTo closes both streams; the input is closed here too when the
							// output cannot be opened.
							FileInputStream in = new FileInputStream(tempFile);
							try {
								IOUtils.writeTo(in, new FileOutputStream(file));
							} finally {
								in.close();
							}

							File bigTem = IOUtils.getFileByUrl(bigBefore);
							File middleTem = IOUtils.getFileByUrl(middleBefore);
							File smallTem = IOUtils.getFileByUrl(smallBefore);
							ImageLoader.getInstance().getMemoryCache().remove(bigBefore);
							ImageLoader.getInstance().getMemoryCache().remove(middleBefore);
							ImageLoader.getInstance().getMemoryCache().remove(smallBefore);

							if (bigTem.exists()) {
								bigTem.delete();
							}

							if (middleTem.exists()) {
								middleTem.delete();
							}

							if (smallTem.exists()) {
								smallTem.delete();
							}
							tempFile.delete();
						} catch (Exception e) {
							// Any error in the file work is only printed. The avatar view is still
							// reloaded and the success toast still shown.
							e.printStackTrace();
						}
					}
					// Reloads the header from the middle-size URL stored just above.
					setUserAvatarIv();
					toast(getString(R.string.setting_ok));
				} else {
					toast(getString(R.string.setting_faile));
				}
			}

			@Override
			public void onFailure(int statusCode, String detailMessage) {
				mLoadingView.setVisibility(View.GONE);
				toast(getString(R.string.setting_faile));

			}
		});
	}

}
