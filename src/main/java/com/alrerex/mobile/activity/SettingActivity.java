/*
 * Runs the profile step of account registration: the user enters a nickname and can pick or shoot
 * a square avatar, and the next button sends everything to the server. A photo from the camera is
 * first cropped, and a photo from the gallery is cropped by the picker; both paths end in
 * onActivityResult under REQUEST_CODE_PHOTO_PICKED_WITH_DATA, with the image in the shared temp
 * file. On submit, uploadUserIcon uploads that file if a photo was decoded, then registerUserInfo
 * sends the nickname and any avatar URLs. doRegistOK then stores the login, adds an Android
 * account with contact sync and opens the main screen.
 */
package com.alrerex.mobile.activity;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.entity.UserInfoVO;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.service.VICService;
import com.alrerex.mobile.uicompoent.view.customwidget.LxEditText;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.CustomByteLengthFilter;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingActivity extends AccountAuthenticatorActivity implements
		View.OnClickListener  {

    /**
     * Static reference to the most recently created instance, assigned in onCreate and never
     * cleared here.
     */
    public static SettingActivity Setting = null;
	public static final int UPDATE_USER_INFO_TO_SERVER = 1;
    private static final int DIALOG_PICK_WAY_CHOSEN = 0;
    private LinearLayout headrelaleft;
    private LinearLayout headrelaRight;
    private LxEditText mUserName;
    private ImageView mUserPic;
    private CheckBox mAutoAddFriCheckBox;
    private CheckBox mAcceptAddFriCheckBox;
    /**
     * URI of the camera output file, handed to the camera as EXTRA_OUTPUT.
     */
    private Uri mTookPhotoUri;
    private Button mNextButton;
    private View mUserHeaderContainerView;
    private Bitmap mUserPhoto;
    private String mCurrentCountryCode;
    /**
     * File the camera writes to; onActivityResult reads it back to start the crop.
     */
    private static File mCurrentPhotoFile;
    private View mLoadingDlg;
    private static final String TAG = SettingActivity.class.getSimpleName();
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+ "/DCIM/Camera");
    private LxEditText editNumName;
    private TextView tvNumName;
    private ImageButton ibClearSearch = null;
    int flagUploadPhoneContact = 0;
    int flagAddFriend = 0;
    private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1;
    private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 2;
    public static final int PICK_WAY_FROM_LOCAL = 0;
    public static final int PICK_WAY_FROM_CAM = 1;
    public static final int PICK_WAY_FROM_CANCEL = 2;
    /**
     * String form of the temp file URI, recorded each time a gallery pick intent is built.
     */
    private String temUri = "";
    /**
     * Name of the shared temp image that both crop paths write to and the upload reads from.
     */
    public static final String TEMP_PIC = "tempPic.png";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user_setting_view);
		// Publishes this instance through the static Setting field.
		Setting = this;
		headrelaleft = (LinearLayout) findViewById(R.id.top_layout_left_view);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_left_iv))
				.setImageResource(R.drawable.lx_btn_back_normal);
		headrelaleft.setOnClickListener(this);
		headrelaRight = (LinearLayout) findViewById(R.id.top_layout_right_view);
		((ImageView) findViewById(R.id.whisper_mainactivity_top_right_iv))
				.setImageResource(R.drawable.lx_btn_right_normal);
		headrelaRight.setOnClickListener(this);
		// The right header button is hidden, though onClick still routes it to the same submit
		// path as the next button.
		headrelaRight.setVisibility(View.INVISIBLE);
		mNextButton = (Button) findViewById(R.id.next_btn);
		mNextButton.setOnClickListener(this);
		// Stays disabled until the name field has at least one character; the text watcher below
		// toggles it.
		mNextButton.setEnabled(false);
		editNumName = (LxEditText) findViewById(R.id.Setting_user_name);
		tvNumName = (TextView) findViewById(R.id.Setting_tvNumName);
		ibClearSearch = (ImageButton) findViewById(R.id.ibClearSearch);
		ibClearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editNumName.setText("");
			}
		});
		editNumName.addTextChangedListener(new TextWatcher() {
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        // Any character counts, including spaces, so a name of only spaces enables the
		        // button; checkRegisterInfo trims and rejects it later.
		        if (s.length() != 0) {
		            ibClearSearch.setVisibility(View.VISIBLE);
		            mNextButton.setEnabled(true);
		        } else {
		            ibClearSearch.setVisibility(View.GONE);
		            mNextButton.setEnabled(false);
		        }
		    }

		    @Override
		    public void beforeTextChanged(CharSequence s, int start,
		            int count, int after) {
		    }

		    @Override
		    public void afterTextChanged(Editable s) {
		        String temp = editNumName.getText().toString();  
		        if (temp.length() == 0) {
		            tvNumName.setText("0");
		            return;
		        }
		        // Only the last character is inspected, so the counter is refreshed only when that
		        // character is printable ASCII (0x20 to 0x7e); typing any other character leaves
		        // the previous count shown.
		        String tem = temp.substring(temp.length() - 1, temp.length());  
		        int mid = tem.toCharArray()[0];//因为汉字为两个字节，所以如此操作可以简单的将汉字和字母的区别开来  
		        if (mid >= 0x0020 && mid <= 0x007e) {  
		            try {
						// The count is the length of the whole text in GBK bytes, where ASCII
						// characters take one byte each; for example "ab" gives 2.
						int i = editNumName.getText().toString().getBytes("GBK").length;
						tvNumName.setText(i+"");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
		        }  
		    }  
		});
		
		tvNumName.setFilters(new InputFilter[] { new CustomByteLengthFilter(40) });
		
		mCurrentCountryCode = getIntent().getStringExtra(
				"key_curr_country");
		((TextView) findViewById(R.id.whisper_mainactivity_top_center_tv))
				.setText(R.string.title_user_info);
		mLoadingDlg = findViewById(R.id.loading_view);
		mAutoAddFriCheckBox = (CheckBox) findViewById(R.id.auto_add_fri);
		mAcceptAddFriCheckBox = (CheckBox) findViewById(R.id.accept_add_fri);
		mUserHeaderContainerView = findViewById(R.id.edit_pic_container);
		mUserPic = (ImageView) findViewById(R.id.header);
		mUserName = (LxEditText) findViewById(R.id.Setting_user_name);
		// mUserName and editNumName look up the same view id, so this filter with a limit of 40
		// lands on the same name field the watcher observes.
		InputFilter[] filters = {new CustomByteLengthFilter(40)};  
		mUserName.setFilters(filters); 
		mUserHeaderContainerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Goes through the dialog mechanism, but onCreateDialog only launches the MyDialog
                // activity.
                showDialog(DIALOG_PICK_WAY_CHOSEN, null);
			}
		});
		// The handler reads msg.what but takes no action on any message.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.what;
			}
		};
	}
    @Override
    protected Dialog onCreateDialog(int id) {
        // The photo source picker is shown by the MyDialog activity
		Intent intent =new Intent(Application.getContext(), MyDialog.class);
		// Returns the default result from super, so no Dialog is built here; the picker appears as
		// a separate activity.
		startActivity(intent);
		return super.onCreateDialog(id);
    }
    
    /**
     * Has package access and is not called in this class; it names a new timestamped file under
     * DCIM/Camera and asks the camera to write the photo there.
     */
    void doTakePhoto() {
        try {
            // Launch camera to take photo
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE,null);
            mTookPhotoUri = Uri.fromFile(mCurrentPhotoFile);
            // With EXTRA_OUTPUT the image goes to mTookPhotoUri, so onActivityResult reads it from
            // mCurrentPhotoFile rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTookPhotoUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(Application.getContext(),
                    R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG)
                    .show();
        }
    }
    /**
     * Builds a name of "IMG_" plus the current time as yyyyMMdd_HHmmss plus ".jpg"; the quotes in
     * the pattern make IMG literal text.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
        "'"+"IMG"+"'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
	private void registerUserInfo(final String avatarSmall,
			final String avatarMiddle, final String avatarBig) {
		mLoadingDlg.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(getBaseContext());
		params.put("v", "2.2");
		// Prefers the temporary user id and falls back to the stored user id only when the
		// temporary one is empty.
		String uid = UserInfoUtil.getTemUserId(getApplicationContext());
		if (!TextUtils.isEmpty(uid)) {
		} else {
			uid = UserInfoUtil.getUserId(getApplicationContext());
		}
		params.put("userid", uid);
		// Sends the trimmed nickname, the same value checkRegisterInfo validated.
		params.put("nickname", mUserName.getText().toString().trim());
		params.put("protocaltype", "2");
		String versioninfo = AppInfoUtil.getAppVersionName(getBaseContext())
				+ "_" + AppInfoUtil.getAppVersionCode(getBaseContext());
		params.put("clientversion", versioninfo);
		// Each avatar size is sent only when non-empty, so the calls from uploadUserIcon with "",
		// "", "" register without any avatar fields.
		if (!TextUtils.isEmpty(avatarSmall)) {
			params.put("avatarSmall", avatarSmall);
		}
		if (!TextUtils.isEmpty(avatarMiddle)) {
			params.put("avatarMiddle", avatarMiddle);
		}
		if (!TextUtils.isEmpty(avatarBig)) {
			params.put("avatar", avatarBig);
		}
		WhisperDataPrivoder.executeNetworkApi("registerUserInfo", params,
				new ResponseListener() {
					public void onResponse(final ResponseResult result) {
						// Only status 2004 leads to the success path; any other status hides the
						// loading view and shows an error toast.
						if (2004 == result.status) {
							UserInfoVO userInfo = (UserInfoVO) result;
							// The avatar URLs are saved locally only after doRegistOK has stored
							// the returned user info.
							doRegistOK(userInfo);
							UserInfoUtil.setSamllAvatar(Application
									.getContext(), avatarSmall);
							UserInfoUtil.setMiddleAvatar(Application
									.getContext(), avatarMiddle);
							UserInfoUtil.setAvatar(Application.getContext(),
									avatarBig);
						} else {
							mLoadingDlg.setVisibility(View.GONE);
							AlrerexUtil
									.toastShow(R.string.msg_register_userinfo_err);
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						mLoadingDlg.setVisibility(View.GONE);
						AlrerexUtil
								.toastShow(R.string.msg_register_userinfo_err);
					}
				});
	}

	/**
	 * A name that is empty after trimming shows a toast, takes focus and returns false; for
	 * example "  " is rejected.
	 */
	private boolean checkRegisterInfo() {
		boolean checkResult = true;
		if (TextUtils.isEmpty(mUserName.getText().toString().trim())) {
			AlrerexUtil.toastShow(R.string.msg_username_empty);
			mUserName.requestFocus();
			checkResult = false;
		}
		return checkResult;
	}

	private void doRegistOK(final UserInfoVO userinfoVO) {
		mLoadingDlg.setVisibility(View.VISIBLE);
		// Marks the user as logged in before the account is created and the main screen is opened.
		UserInfoUtil.setUserInfo(Application.getContext(), userinfoVO);
		UserInfoUtil.setLogin(Application.getContext(), true);
		new Thread() {
			public void run() {
				// Runs on a new thread: starts VICService if it is not ready, then logs in with
				// the user id, password and SIP domain from the server response.
				if (!VICService.isReady()) {
					startService(new Intent().setClass(Application.getContext(),
							VICService.class));
				}
				AlrerexUtil alrerexUtil = new AlrerexUtil(Application.getContext());
				alrerexUtil.loginWhisperLinphone(userinfoVO.getUserid(),
						userinfoVO.getPassword(), userinfoVO.getSipDomain());
			}
		}.start();
		// These locals shadow the mUserName field and read back the values that setUserInfo stored
		// just above.
		String mUserName = UserInfoUtil.getUserName(this);
		String mPassword = UserInfoUtil.getPassword(this);
		Account account = new Account(mUserName, "com.alrerex.mobile.account");
		AccountManager.get(this).addAccountExplicitly(account, mPassword, null);
		// Turns on automatic contact sync for the new account.
		ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY,true);
		final Intent acconyIntent = new Intent();
		acconyIntent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mUserName);
		acconyIntent.putExtra(AccountManager.KEY_ACCOUNT_TYPE,
				"com.alrerex.mobile.account");
		acconyIntent.putExtra(AccountManager.KEY_AUTHTOKEN, mPassword);
		// Hands the account name, type and token back through AccountAuthenticatorActivity and
		// setResult before doNextStept finishes this activity.
		setAccountAuthenticatorResult(acconyIntent.getExtras());
		setResult(RESULT_OK, acconyIntent);
		doNextStept();
		mLoadingDlg.setVisibility(View.GONE);
	}
	private void doNextStept() {
			final Intent homeIntent = new Intent(Application.getContext(),
					WhisperMainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings back an existing WhisperMainActivity and closes the
			// activities above it.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			homeIntent.putExtra("retrievePass",
					getString(R.string.app_name));
			startActivity(homeIntent);
			finish();
	}

	Handler mHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_CAMERA_WITH_DATA:{
            if (resultCode == RESULT_OK) {
                // Camera photos are not used directly: doCropPhoto launches a crop whose result
                // comes back under the gallery request code below.
                doCropPhoto(mCurrentPhotoFile);
            }
		}
			break;
		case REQUEST_CODE_PHOTO_PICKED_WITH_DATA: {
			 if (resultCode == RESULT_OK) {
	                final Bundle extras = data.getExtras();
	                // getTempFile creates an empty file on external storage, so a length of 0
	                // means neither the picker nor the crop wrote an image.
	                File tempFile = getTempFile();
	                if (data != null && data.getData() != null && tempFile.length() == 0) {
	                    try {
	                        // Fallback for pickers that return a content URI instead of writing to
	                        // EXTRA_OUTPUT: the picked image is copied into the temp file.
	                        copyPickedImage(data.getData(), tempFile);
	                    } catch (IOException e) {
	                        e.printStackTrace();
	                    }
	                }
	                if (tempFile.exists()) {
	                    try {
	                        FileInputStream in = new FileInputStream(tempFile);
	                        try {
	                            // Keeps the decoded bitmap in mUserPhoto; uploadUserIcon treats a
	                            // non-null value as a chosen avatar.
	                            mUserPhoto = BitmapFactory.decodeStream(in);
	                        } finally {
	                            try {
	                                in.close();
	                            } catch (IOException e) {
	                            }
	                        }
	                    } catch (FileNotFoundException e) {
	                        e.printStackTrace();
	                    }
	                }
	                // If the temp file is missing, mUserPhoto keeps its earlier value, which is
	                // shown again.
	                mUserPic.setImageBitmap(mUserPhoto);
	            }
		}
			break;
		}
	};

    private void copyPickedImage(Uri uri, File dest) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // If the resolver gives no stream, nothing is written and the temp file stays empty.
        if (in != null) {
            IOUtils.writeTo(in, new FileOutputStream(dest));
        }
    }

    private void doCropPhoto(File f) {
        try {
            // Add the image to the media store
            MediaScannerConnection.scanFile(Application.getContext(),
                    new String[] { f.getAbsolutePath() },
                    new String[] { null }, null);
            // Launch gallery to crop the photo
         final Intent intent = getCropImageIntent(Uri.fromFile(f));
            // The crop writes to the temp file, so its result follows the same path as a gallery
            // pick.
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
        }  catch (Exception e) {
            Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }
    private Intent getCropImageIntent(Uri photoUri) {
        // Asks for a square 1:1 crop scaled to 640x640 and written to the temp file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
            intent.putExtra("output", getTempUri());
            // With return-data false, the cropped image comes back only through the output file,
            // not as extras.
            intent.putExtra("return-data", false);
        return intent;
    }
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
    /**
     * Uses external storage when it is mounted and creates the file there if missing; otherwise it
     * returns a cache-dir path that is not created here.
     */
    private File getTempFile() {
		File file;
		if (isSDCARDMounted()) {
			file = new File(Environment.getExternalStorageDirectory(), TEMP_PIC);
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
			} catch (IOException e) {
			}

		} else {
			file = new File(getCacheDir(), TEMP_PIC);
		}
		return file;
    }
    private boolean isSDCARDMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
	//////////////////////////////////从系统相册选择一张照片//////////////////////////////////////////////////////////
	 void doPickPhotoFromLocal() {
	        try {
	            Intent intent = getPhotoPickIntent();
	            startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
	        } catch (ActivityNotFoundException e) {
	            Toast.makeText(Application.getContext(),
	                    R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
	        }
	    }
	    /**
	     * SDK 19 and above use ACTION_PICK, older versions use ACTION_GET_CONTENT; both ask for a
	     * 1:1 crop at 640x640 saved as JPEG into the temp file.
	     */
	    private Intent getPhotoPickIntent() {
	        File temFile = getTempFile();
	        final Intent intent = new Intent();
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
	        // Deletes any earlier temp image so a later length check cannot pick up a previous
	        // photo.
	        if (temFile.exists()) {
	            temFile.delete();
	        }
	        return intent;
	    }
	    
	    // Uploads the chosen avatar if there is one, then registers the user info
		private void uploadUserIcon() {
			// Uploads only when a bitmap was decoded and the temp file holds data; otherwise
			// registration goes ahead without an avatar.
			if (mUserPhoto != null && getTempFile().exists() && getTempFile().length() > 0) {
				VICFileStorage.FileSysParam param = new VICFileStorage.FileSysParam();
				param.putParamValue("type", "avatar");
				param.putParamValue("localpaths", getTempFile().getAbsolutePath());
				param.addMulitParam();
				VICFileStorage.upLoadResouseProduceMultiPicture(getBaseContext(),
						param, new VICFileStorage.UploadStatusListener() {
							@Override
							public void onFailed(Exception e) {
								// On upload failure only a toast appears, and registerUserInfo is
								// not called.
								AlrerexUtil.toastShow(SettingActivity.this.getString(R.string.setting_faile));
							}

							@Override
							public void onCompleted(String uploadUrl) {
								// Expects three comma-separated URLs: "a,b,c" registers big "a",
								// middle "b" and small "c"; any other count registers without an
								// avatar.
								String[] array = uploadUrl.split(",");
								if (array != null && array.length == 3) {
									try {
										// Copies the temp image to the local file for the big URL
										// and deletes the temp file; errors here are ignored and
										// registration still follows.
										IOUtils.writeTo(new FileInputStream(getTempFile()),
												new FileOutputStream(IOUtils
														.getFileByUrl(array[0])));
										getTempFile().delete();
									} catch (Exception ex) {
									}
									registerUserInfo(array[2], array[1], array[0]);
								} else {
									registerUserInfo("", "", "");
								}
							}
						});
			}else{
				registerUserInfo("", "", "");
			}
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The next button and the right header share the same path: validate the name, then upload
		// the avatar and register.
		case R.id.next_btn:
		case R.id.top_layout_right_view:
				if (checkRegisterInfo()) {
					uploadUserIcon();
				}
			break;
		case R.id.top_layout_left_view:
			finish();
			break;
		}
	}
}
