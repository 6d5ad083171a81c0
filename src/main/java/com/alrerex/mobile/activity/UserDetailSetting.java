/*
 * Shows and edits the signed-in user's nickname, sex, district, avatar, phone number and bound
 * mail, and offers logout. A new avatar comes from the gallery or the camera, and either way it
 * goes through a square 640x640 crop whose output is written to the file named by
 * USER_AVATAR_FILE_PATH. onActivityResult then decodes that file into mUserPhoto and shows it. The
 * right header button starts a background upload of that file, sends the edited fields and an
 * avatar-change notice to the server, and on a success status copies the fields into UserInfoUtil
 * and closes. onResume re-reads the phone and mail values so changes made in the screens this one
 * opens appear on return.
 */
package com.alrerex.mobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.Constants;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.oss.OSSPool;
import com.alrerex.mobile.util.CustomByteLengthFilter;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 用户详细信息设置页面
 */
public class UserDetailSetting extends LxBaseActivity implements android.view.View.OnClickListener {
    
    /**
     * Id for the chooser dialog built in onCreateDialog; it shares that switch with DIALOG_LOGOUT
     * (1), so the two values must stay distinct.
     */
    private static final int DIALOG_PICK_WAY_CHOSEN = 0;
    /** 从本地相册选择 */
    public static final int PICK_WAY_FROM_LOCAL = 0;
    
    /** 从摄像头取得 */
    public static final int PICK_WAY_FROM_CAM = 1;
    
    /* 拍照的requestCode */
    private static final int REQUEST_CODE_CAMERA_WITH_DATA = 1;
    
    /* 从相册中选择的requestCode */
    private static final int REQUEST_CODE_PHOTO_PICKED_WITH_DATA = 2;
    
    /**
     * Camera shots are saved here under a timestamped name before cropping; doTakePhoto creates
     * the directory when needed.
     */
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    
    /**
     * Request code for the mail-binding screen; onActivityResult re-reads the bind status for any
     * result code it returns with.
     */
    private static final int REQUEST_BIND_MAIL = 3;
    
    /**
     * Static path of the crop output, built as the big head icon directory plus "/" plus the user
     * id plus ".png". doPickPhotoFromLocal or doTakePhoto sets it before a crop starts;
     * getTempFile and uploadUserIcon read it.
     */
    private static String USER_AVATAR_FILE_PATH;
    
    private View mEditPicContainer;
    
    private View mLogout;
    
    private EditText mUserName;
    
    private EditText mDistrict;
    
    private RadioButton mMaleRadioButton;
    
    private RadioButton mFemaleRadioButton;
    
    /**
     * Uri handed to the camera as EXTRA_OUTPUT for the current shot.
     */
    private Uri mTookPhotoUri;
    
    /**
     * Decoded cropped avatar; it stays null until a crop returns. While it is null, uploadUserIcon
     * does nothing and isUserInfoModify compares only the text and sex fields.
     */
    private Bitmap mUserPhoto;
    
    private RadioGroup mSexGroup;
    
    /**
     * Made visible while the modifyUserInfo request is in flight and hidden again in either
     * callback.
     */
    private View mLoadingView;
    
    /**
     * Id for the logout confirmation built by AlertDialogManager in onCreateDialog.
     */
    private static final int DIALOG_LOGOUT = 1 ;

    private Button mBindMailBtn;
    
    private TextView mTelNum;
    
    private Button mModifyTelNumBtn;
    
    private TextView mMailAddress;
    
    private ImageView mUserPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry even though the name field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.user_detail_setting);
        // initView must run first, because initViewData writes into the views it looks up.
        initView();
        initViewData();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from VerifyEmailActivity, which is started
        // without a result and so never reaches onActivityResult.
        refreshBindStatus();
        refreshTelNum();
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        DialogInterface.OnClickListener onClickListener;
        // These are managed dialogs: the framework builds each id once and reuses it on later
        // showDialog calls.
        switch (id) {
            case DIALOG_PICK_WAY_CHOSEN: {
                
                // The item order matters, because the click handler switches on the index: 0 is
                // PICK_WAY_FROM_LOCAL and 1 is PICK_WAY_FROM_CAM.
                final String[] items = new String[] { getString(R.string.label_pick_photo), getString(R.string.label_take_photo) };
                ListAdapter adapter = new ArrayAdapter<String>(this, R.layout.edit_pic_item, items);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.label_set_photo);
                // Passing -1 leaves no item preselected, and a tap on either item acts at once
                // with no confirm button.
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the picker or camera activity starts.
                        dialog.dismiss();
                        
                        switch (which) {
                            case PICK_WAY_FROM_LOCAL: {
                                doPickPhotoFromLocal();
                                break;
                            }
                            case PICK_WAY_FROM_CAM: {
                                doTakePhoto();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
                
                result = builder.create();
                break;
            }
            case DIALOG_LOGOUT:
                onClickListener = new DialogInterface.OnClickListener() {
                    
                    public void onClick(DialogInterface dialog, int which) {
                        doLogout();
                    }
                };
                // The listener passed here performs the logout; AlertDialogManager decides which
                // button invokes it.
                result = AlertDialogManager.createLogoutDlg(this, onClickListener);
                break;
            default:
                // Any other id is handed to the base activity.
                result = super.onCreateDialog(id);
        }
        
        return result;
    }
    
    private void initView() {
        TextView leftViewTitle = (TextView) findViewById(R.id.tv_head_left_button);
        TextView rightViewTitle = (TextView) findViewById(R.id.tv_head_right_button);
        TextView centerTextView = (TextView) findViewById(R.id.tv_head_textView);
        mEditPicContainer = findViewById(R.id.edit_pic_container);
        mLogout = findViewById(R.id.logout_container);
        
        mBindMailBtn = (Button) findViewById(R.id.bind_mail);
        
        mMailAddress = (TextView) findViewById(R.id.mail);
        
        mModifyTelNumBtn = (Button) findViewById(R.id.modify_telNum);
        mModifyTelNumBtn.setOnClickListener(this);
        
        mTelNum = (TextView) findViewById(R.id.telNum);
        
        mDistrict = (EditText) findViewById(R.id.district);
        mSexGroup = (RadioGroup) findViewById(R.id.sex_group);
        mMaleRadioButton = (RadioButton) findViewById(R.id.male_btn);
        mFemaleRadioButton = (RadioButton) findViewById(R.id.female_btn);
        mUserName = (EditText) findViewById(R.id.user_name);
        mUserPic = (ImageView) findViewById(R.id.user_icon);
        mLoadingView = findViewById(R.id.loading_view);
        
        // Replaces any filters already on the name field with a single CustomByteLengthFilter
        // constructed with 20.
        InputFilter filters[] = new InputFilter[1];
        filters[0] = new CustomByteLengthFilter(20);
        
        mUserName.setFilters(filters);
        
        mEditPicContainer.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mBindMailBtn.setOnClickListener(this);
        // onClick has no case for R.id.telNum, so a tap on it only reaches super.onClick and the
        // default branch.
        mTelNum.setOnClickListener(this);
        
        leftViewTitle.setOnClickListener(this);
        rightViewTitle.setOnClickListener(this);
        leftViewTitle.setText(R.string.label_back);
        centerTextView.setText(R.string.title_userinfo_setting);
        rightViewTitle.setText(R.string.ok);
        
        // Both header buttons share one color state list.
        rightViewTitle.setTextColor(getResources().getColorStateList(R.color.color_search_bg_selector));
        leftViewTitle.setTextColor(getResources().getColorStateList(R.color.color_search_bg_selector));
        
    }
    
    private void initViewData() {
        mUserName.setText(UserInfoUtil.getUserName(getBaseContext()));
        // Any stored sex other than UserInfoUtil.MALE, including a null one, checks the female
        // button.
        if (UserInfoUtil.MALE.equals(UserInfoUtil.getUserSex(getBaseContext()))) {
            mMaleRadioButton.setChecked(true);
        } else {
            mFemaleRadioButton.setChecked(true);
        }
        
        mDistrict.setText(UserInfoUtil.getDistrict(getBaseContext()));
        // The locally cached big icon, named by user id plus ".png", takes precedence; only when
        // it is missing is the remote copy fetched.
        File picPath = new File(IOUtils.getUserBigHeadIconDir(), UserInfoUtil.getUserId(getBaseContext()) + ".png") ;
        if(picPath.exists())
        {
            FileInputStream picIn = null;
            try {
                picIn = new FileInputStream(picPath);
                // If the file cannot be decoded, decodeStream returns null and the image view is
                // cleared.
                mUserPic.setImageBitmap(BitmapFactory.decodeStream(picIn));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (picIn != null) {
                    try {
                        picIn.close();
                    } catch (IOException e) {
                    }
                }
            }
        }else
        {
            // ImageLoader loads the remote icon asynchronously into the view, so it may appear
            // after the screen is shown.
            ImageLoader.getInstance().displayImage(IOUtils.getAbsoluteUrl(IOUtils.getOOSMyselfHeadIconPath(UserDetailSetting.this)), mUserPic);
        }
    }
    
    private void refreshTelNum() {
        mTelNum.setText(UserInfoUtil.getTelNum(getBaseContext()));
    }
    
    private void refreshBindStatus() {
        String mail = UserInfoUtil.getUserMail(getBaseContext());
        // With a mail address bound, the address is shown, phone change is enabled and the bind
        // button is hidden. Otherwise phone change is disabled and the unbound label is shown.
        if (!TextUtils.isEmpty(mail)) {
            mMailAddress.setText(mail);
            mModifyTelNumBtn.setEnabled(true);
            mBindMailBtn.setVisibility(View.GONE);
        } else {
            mModifyTelNumBtn.setEnabled(false);
            mMailAddress.setText(R.string.label_unbind_mail);
        }
    }
    
    @Override
    public void onClick(View v) {
        // The base activity sees each click before this switch handles it.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_head_left_button: {
                finish();
                break;
            }
            case R.id.tv_head_right_button: {
                doModifyUserInfo();
                break;
            }
            case R.id.edit_pic_container: {
                // Opens the gallery-or-camera chooser with no extra arguments.
                showDialog(DIALOG_PICK_WAY_CHOSEN, null);
                break;
            }
            case R.id.modify_telNum: {
                modifyTelNum();
                break;
            }
            case R.id.bind_mail: {
                bindEmail();
                break;
            }
            case R.id.logout_container: {
                showDialog(DIALOG_LOGOUT);
                break;
            }
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        // The camera result leads to a crop, and the crop result arrives under
        // REQUEST_CODE_PHOTO_PICKED_WITH_DATA, the same code the gallery pick uses. Both ways of
        // choosing a photo therefore end in the decoding branch below.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_WITH_DATA: // 调用Camera返回
                if (resultCode == RESULT_OK) {
                    
                    // mCurrentPhotoFile is static, so within the same process it still names the
                    // shot even if this activity instance was recreated while the camera was open.
                    doCropPhoto(mCurrentPhotoFile);
                    
                }
                
                break;
            case REQUEST_CODE_PHOTO_PICKED_WITH_DATA:
                if (resultCode == RESULT_OK) {
                    // Because the crop intents set "return-data" to false, the image is read from
                    // the output file; the extras bundle only gates that read.
                    Bundle extras = data.getExtras();
                    Log.i("info", "extras:" + extras);
                    if (extras != null) {
                        // getTempFile resolves USER_AVATAR_FILE_PATH, where the crop wrote its
                        // output; createNewFile does not touch a file that already exists.
                        File tempFile = getTempFile();
                        if (tempFile.exists()) {
                            FileInputStream tempIn = null;
                            try {
                                tempIn = new FileInputStream(tempFile);
                                mUserPhoto = BitmapFactory.decodeStream(tempIn);
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } finally {
                                if (tempIn != null) {
                                    try {
                                        tempIn.close();
                                    } catch (IOException e) {
                                    }
                                }
                            }
                        }
                        
                    }
                    // When no file was read, mUserPhoto keeps its earlier value, possibly null,
                    // and the view shows that.
                    mUserPic.setImageBitmap(mUserPhoto);
                }
                
                break;
            case REQUEST_BIND_MAIL:
                // The bind status is refreshed whether binding succeeded or was cancelled.
                refreshBindStatus();
                break;
            default:
                break;
        }
    }
    
    private void doPickPhotoFromLocal() {
        // The path must be set before getPhotoPickIntent runs, because getTempUri reads it to
        // build the crop output Uri.
        USER_AVATAR_FILE_PATH = IOUtils.getUserBigHeadIconDir() + "/" + UserInfoUtil.getUserId(UserDetailSetting.this) + ".png";
        File bigPicPath = new File(IOUtils.getUserBigHeadIconDir().getAbsoluteFile(), UserInfoUtil.getUserId(getBaseContext()) + ".png"); 
        File middlePicPath = new File(IOUtils.getUserHeadIconDir().getAbsoluteFile(), UserInfoUtil.getUserId(getBaseContext()) + ".png"); 
        
        // The user's cached big and middle icons are deleted before the picker opens, and this
        // happens even if the user then cancels.
        if(bigPicPath.exists())
        {
            bigPicPath.delete();
        }
        
        if(middlePicPath.exists())
        {
            middlePicPath.delete() ;
        }
        
        try {
            Intent intent = getPhotoPickIntent();
            // startActivityForResult throws ActivityNotFoundException when no app handles the
            // intent, which leads to the toast below.
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks a content picker for an image and requests a 1:1 crop at 640x640, written as PNG to the
     * temp Uri. Because "return-data" is false, no bitmap comes back in the result, and the caller
     * reads the file instead.
     */
    private Intent getPhotoPickIntent() {
        
        // 调用剪切功能
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra("return-data", false);
        // getTempUri goes through getTempFile, which creates the empty target file if it does not
        // exist yet.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
        return intent;
    }
    
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }
    
    /**
     * Returns null when external storage is not mounted. Otherwise it returns the file at
     * USER_AVATAR_FILE_PATH, and an IOException from createNewFile is ignored.
     */
    private File getTempFile() {
        File tempFile = null;
        if (isSDCARDMounted()) {
            
            tempFile = new File(USER_AVATAR_FILE_PATH);
            
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
            }
            
        }
        return tempFile;
    }
    
    private boolean isSDCARDMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    private void doTakePhoto() {
        /* 用于保存调用相机拍照后所生成的文件 */
        
        try {
            // the cropped result is written to the avatar file
            USER_AVATAR_FILE_PATH = IOUtils.getUserBigHeadIconDir() + "/" + UserInfoUtil.getUserId(UserDetailSetting.this) + ".png";
            // Launch camera to take photo
            PHOTO_DIR.mkdirs();// 创建照片的存储目录
            // The file name comes from getPhotoFileName, so two shots taken in the same second get
            // the same name.
            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());// 给新照的照片文件命名
            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // The same Uri is stored in mTookPhotoUri and handed to the camera as its output
            // target.
            mTookPhotoUri = Uri.fromFile(mCurrentPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mTookPhotoUri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }
    
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        // Gives "IMG_" followed by yyyyMMdd_HHmmss in the default locale and time zone; the quotes
        // make IMG literal text rather than pattern letters.
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    
    /**
     * Static, so every instance of this activity shares the last camera file.
     */
    private static File mCurrentPhotoFile;
    
    private void doCropPhoto(File f) {
        try {
            // 广播通知多媒体数据库更新，
            MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() }, new String[1], null);
            
            Intent intent = getCropImageIntent(Uri.fromFile(f));
            // The crop result reuses the gallery request code, so onActivityResult decodes it the
            // same way.
            startActivityForResult(intent, REQUEST_CODE_PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }
    
    private Intent getCropImageIntent(Uri photoUri) {
        // Crops the given image with the same square 640x640 settings as the gallery path and
        // writes the result to the temp Uri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 640);
        intent.putExtra("outputY", 640);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
        intent.putExtra("return-data", false);
        return intent;
    }
    
    private void modifyTelNum() {
        // Started without a result; the new number is picked up by refreshTelNum in onResume.
        Intent intent = new Intent(this, VerifyEmailActivity.class) ;
        startActivity(intent);
    }
    
    private void bindEmail() {
        Intent intent = new Intent(this, LxBindEmailActivity.class) ;
        // Marks the launch as coming from settings; the result returns under REQUEST_BIND_MAIL.
        intent.putExtra(LxBindEmailActivity.KEY_FROM_SETTING, true);
        startActivityForResult(intent, REQUEST_BIND_MAIL);
    }
    
    private void doLogout() {
        RequestParams params = new RequestParams(this);
        // The logout request's callbacks are empty, so the local logout below goes ahead without
        // waiting for the server or checking its outcome.
        WhisperDataPrivoder.executeNetworkApi("logout", params, new ResponseListener() {
            
            @Override
            public void onResponse(ResponseResult result) {
            }
            
            @Override
            public void onFailure(int statusCode, String detailMessage) {
            }
        });
        
        UserInfoUtil.logout(getBaseContext(), true);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted before the screen closes.
        notificationManager.cancelAll();
        finish();
    }
    
    private void doModifyUserInfo() {
        // uploadUserIcon returns as soon as its thread starts, so the server requests in
        // updateUserInfoToServer are sent without waiting for the upload to finish.
        uploadUserIcon();
        updateUserInfoToServer();
    }
    
    private void uploadUserIcon() {
        // Only runs when a crop produced a bitmap earlier on this screen.
        if (mUserPhoto != null) {
            new Thread() {
                @SuppressLint("NewApi")
                public void run() {
                    super.run();
                    ByteArrayOutputStream baos = null; 
                    FileInputStream fis = null; 
                    try {
                        baos = new ByteArrayOutputStream(); 
                        // The cached middle-size icon is removed before the upload.
                        File middlePicPath = new File(IOUtils.getUserHeadIconDir().getAbsoluteFile(), UserInfoUtil.getUserId(getBaseContext()) + ".png");
                        
                        if(middlePicPath.exists())
                        {
                            middlePicPath.delete();
                        }
                        
                        // The upload reads the file's bytes, not mUserPhoto, copying them into
                        // memory in 1024-byte chunks.
                        File file = new File(USER_AVATAR_FILE_PATH) ; 
                    
                        fis = new FileInputStream(file);
                        byte[] buf = new byte[1024]; 
                        int len; 
                        while ((len = fis.read(buf)) != -1) { 
                            baos.write(buf, 0, len); 
                        } 
                        
                        // The object key comes from getOOSMyselfBigHeadIconPath; the boolean
                        // result is only logged.
                        boolean upLoadResult = OSSPool.getSingleTon().upLoadObject(IOUtils.getOOSMyselfBigHeadIconPath(getBaseContext()), baos.toByteArray(), USER_AVATAR_FILE_PATH);
                        Log.i("info", "upLoadResult:" + upLoadResult + "osspath:" + IOUtils.getOOSMyselfBigHeadIconPath(getBaseContext()));
                        
                    } catch (FileNotFoundException e) {
                        // no avatar file, nothing to upload
                    } catch (IOException e) { 
                        // Read errors are printed; the finally block still closes both streams.
                        e.printStackTrace(); 
                    }finally
                    {
                        try {
                            if(fis != null)
                            {
                                fis.close();
                            }
                            if(baos != null)
                            {
                                baos.close();
                            }
                        } catch (IOException e) {
                            
                        } 
                    }
                    
                }
            }.start();
        }
    }
    
    private void updateUserInfoToServer() {
        // When nothing changed, the screen closes without any request.
        if (!isUserInfoModify()) {
            finish();
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            final RequestParams params = new RequestParams(getBaseContext());
            params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
            params.put("nickname", mUserName.getText().toString());
            params.put("district", mDistrict.getText().toString());
            // Sex is sent as a Constants code that depends on which radio button is checked.
            params.put("sex", mMaleRadioButton.isChecked() ? Constants.SEX_MALE : Constants.SEX_FEMALE);
            
            params.put("avatar", "http://bucket.oss.example/" + IOUtils.getOOSMyselfBigHeadIconPath(getBaseContext()));
            
            WhisperDataPrivoder.executeNetworkApi("modifyUserInfo", params, new ResponseListener() {
                
                @Override
                public void onResponse(ResponseResult result) {
                    
                    mLoadingView.setVisibility(View.GONE);
                    // Only status 2000 counts as success, and any other status shows the error
                    // toast. The stored values are updated only on success, so on failure the
                    // screen stays open with the edits in place.
                    if (2000 == result.status) {
                        mLoadingView.setVisibility(View.INVISIBLE);
                        toast(R.string.msg_modify_userinfo_sucess);
                        // Copies the edited fields into UserInfoUtil and then finishes the
                        // activity.
                        updateUserInfo();
                        
                    } else {
                        mLoadingView.setVisibility(View.INVISIBLE);

                        toast(R.string.msg_modify_userinfo_err);
                    }
                }
                
                @Override
                public void onFailure(int statusCode, String detailMessage) {
                    
                    mLoadingView.setVisibility(View.GONE);
                    // A network failure leaves the screen open with the error toast, just as a
                    // non-2000 status does.
                    toast(R.string.msg_modify_userinfo_err);
                }
            });
            
            // The avatar-change notice goes out whenever any field changed, even if no new photo
            // was chosen.
            RequestParams mUpdatePhotoParams = new RequestParams(getBaseContext());
            mUpdatePhotoParams.put("userid", UserInfoUtil.getUserId(getBaseContext()));
            mUpdatePhotoParams.put("sessionkey", UserInfoUtil.getSession(getBaseContext()));
            mUpdatePhotoParams.put("newAvatar", "http://bucket.oss.example/" + IOUtils.getOOSMyselfBigHeadIconPath(getBaseContext()));
            WhisperDataPrivoder.executeNetworkApi("notifyUpdateUserAvatar", mUpdatePhotoParams, new ResponseListener() {

                @Override
                public void onResponse(ResponseResult result) {
                    // On status 2000 the cached middle-size icon for this user is deleted; any
                    // other status or a failure leaves it in place.
                    if (result.status == 2000) {
                        File picPath = new File(IOUtils.getUserHeadIconDir().getAbsolutePath() + "/" + UserInfoUtil.getUserId(getBaseContext()) + ".png");
                        if(picPath.exists())
                        {
                            picPath.delete() ;
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, String detailMessage) {
                    
                }
            });
        }
    }

    /**
     * Writes only the name, district and sex locally; the avatar is not stored here.
     */
    private void updateUserInfo() {
        UserInfoUtil.setUserName(getBaseContext(), mUserName.getText().toString());
        UserInfoUtil.setDistrict(getBaseContext(), mDistrict.getText().toString());
        UserInfoUtil.setUserSex(getBaseContext(), mMaleRadioButton.isChecked() ? Constants.SEX_MALE : Constants.SEX_FEMALE);
        finish();
    }
    
    private boolean isUserInfoModify() {
        
        // Starts as true, so any new photo counts as a change. Without a photo, sex, name and
        // district are compared exactly with the stored values: a stored name "Ann" against a
        // typed "Ann " differs because of the trailing space, and the method returns true.
        boolean result = true;
        String sex = UserInfoUtil.getUserSex(getBaseContext());
        if (mUserPhoto == null) {

            if (sex.equals(mMaleRadioButton.isChecked() ? Constants.SEX_MALE : Constants.SEX_FEMALE) && UserInfoUtil.getUserName(getBaseContext()).equals(mUserName.getText().toString())
                    && UserInfoUtil.getDistrict(getBaseContext()).equals(mDistrict.getText().toString())) {
                result = false;
            }
        }
        return result;
    }
    
}
