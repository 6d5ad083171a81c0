/*
 * Backs a compose screen where the user writes a post of up to 500 characters, attaches up to six
 * images from the camera or an in-app picker, inserts emoji from a paged panel and gets a street
 * address from a Baidu location client. Attached images live in one list of file paths whose
 * trailing empty string is drawn as the "add picture" tile. That same list backs the grid adapter,
 * so each change is followed by notifyDataSetChanged. Tapping the top-right view sends text,
 * address, paths, type and a community list to a chooser screen. That screen's RESULT_OK, and the
 * RESULT_OK of this screen's confirm dialogs, come back through onActivityResult, which closes the
 * screen or clears the address.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.uicompoent.adpter.ExpressionGvAdapter;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.uicompoent.view.GrapeGridview;
import com.alrerex.mobile.uicompoent.view.customwidget.MyGridView;
import com.alrerex.mobile.uicompoent.view.customwidget.UnClickRadioBtn;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.UriUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.XmlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 发布新鲜事界面
 */
public class PublishNewsActivity extends LxBaseActivity
{

    static String TAG = PublishNewsActivity.class.getSimpleName();

    /**
     * Cap on attached images. Checks against list.size() count the trailing tile as well, so the
     * cap applies to paths plus that tile.
     */
    private static final int AT_MOST_IMGS = 6;

    /**
     * Request code for SelectImgActivity; its result carries the chosen paths under "img_list".
     */
    private static final int REQUEST_PICK_PICTRUE = 12;

    /**
     * Request code for the big-image viewer started in viewTheBigImage.
     */
    private static final int REQUEST_VIEW_BIG_IMG = 23;

    /**
     * Bundle key for the image path list, used both in saved instance state and in the extras sent
     * to the community chooser.
     */
    public static final String PICS = "pics";

    /**
     * Request code given to the "remove location" confirm dialog; onActivityResult resets the
     * address when it comes back OK.
     */
    private static final int REQUEST_REMOVE_LOCATION = 101;

    /**
     * Request code given to the "discard this post" confirm dialog; an OK result finishes the
     * screen.
     */
    private static final int REQUEST_CANCEL_SEND_DLG = 102;

    @InjectView (R.id.top_layout_left_view)
    private View leftFunctionView;

    @InjectView (R.id.top_layout_right_view)
    private View rightFunctionView;

    @InjectView (R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;

    @InjectView (R.id.whisper_mainactivity_top_right_iv)
    private ImageView topRightIv;

    @InjectView (R.id.whisper_mainactivity_top_center_tv)
    private TextView tvCenterTextView;

    /**
     * Found in setupViews, not injected; its length filter is 500 characters and mTextWatcher
     * mirrors the count.
     */
    private EditText etPublishNews;

    private TextView remainCountTv;

    /**
     * Text captured from the editor when the user moves on to choose a community.
     */
    private String news;

    /**
     * Grid of attached images, fed by gridViewAdapter over the same list object as the field
     * below.
     */
    private MyGridView gridview = null;

    private ImageView takeCameraIv = null;

    private ImageAdapter gridViewAdapter;

    /**
     * Paths of attached images in display order. An empty string at the end stands for the "add
     * picture" tile and is stripped before counting or sending.
     */
    private ArrayList<String> list = null;

    // 拍摄图片时生成的临时图片文件路径
    private String mPendingImageFile = null;

    @InjectView (R.id.expression_iv)
    private ImageView expressionIv;

    @InjectView (R.id.llExpressionContainer)
    private LinearLayout llExpressionContainer;

    @InjectView (R.id.vpExpressionBar)
    private ViewPager vpExpressionBar;

    @InjectView (R.id.rgExpressionBar)
    private RadioGroup rgExpressionBar;

    /** 表情的布局对象 */
    LayoutInflater inflater = null;

    /** 表情的输入流 */
    InputStream inExpression = null;

    /**
     * Created lazily on the first initExpression call and reused afterwards.
     */
    XmlUtil xmlUtil = null;

    @InjectView (R.id.select_pic_from_local_iv)
    private ImageView pickFromLocalIv;

    /**
     * Extra key for the tapped grid position passed to the big-image viewer.
     */
    public static final String OPERATE_ITEM_POS = "operate_item_pos";

    /**
     * Extra key for the tapped image path passed to the big-image viewer.
     */
    public static final String IMAGE_PATH = "image_path";

    // 自定义表情工具类
    ClubExpressionUtil clubExpressionUtil = null;

    @InjectView (R.id.location_iv)
    private ImageView locationIv;

    @InjectView (R.id.locationLayout)
    private RelativeLayout locationView;

    /**
     * Last non-empty address from the location listener, or "" after the user removes it; sent as
     * "location" only when not empty.
     */
    private String addr;

    @InjectView (R.id.publish_new_community_location_tv)
    private TextView locationTv;

    /**
     * Current location client; getLocationInfo replaces it and onDestroy stops it.
     */
    private LocationClient mClient;

    private MyLocationListener mLocationListener;

    @InjectView (R.id.location_layout)
    private LinearLayout locationLinearLayout;

    @InjectView (R.id.publish_news_scrollView)
    private ScrollView scrollView;

    /**
     * Read from the "type" extra when present, otherwise 0, and forwarded unchanged to the
     * chooser.
     */
    private int typeId;

    /**
     * Public and static, so code outside this instance can set it. onResume removes the list entry
     * at this index and resets it to -1, the "nothing pending" value.
     */
    public static int TO_DEL_POSITION = -1;

    /**
     * Sets up the screen in an order each step depends on: inflater and expression util first,
     * then views, listeners, the emoji panel and finally data, which needs the grid adapter target
     * and starts location lookup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_news_layout);
        inflater = (LayoutInflater) Application.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        clubExpressionUtil = new ClubExpressionUtil(Application.getContext());

        // setupViews must run before setupListeners and initData, because those use the editor,
        // grid and camera views it looks up.
        setupViews();
        setupListeners();
        initExpression("expression");
        initData(savedInstanceState);
        // Gaining focus on the editor brings up the keyboard and hides the emoji panel, so the two
        // never cover each other.
        etPublishNews.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    showInputBox();
                    llExpressionContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds the image list and adapter, then fills the list from saved state or, on a fresh
     * start, from a shared object's files. Saved state and share files are mutually exclusive
     * here, so a recreated screen does not add the shared images twice.
     */
    private void initData(Bundle savedInstanceState)
    {
        // Optional share payload; its content prefills the editor and its files become attached
        // images.
        obj = (ShareObject) getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
        if (obj != null)
        {
            etPublishNews.setText(obj.content);
        }
        list = new ArrayList<String>();
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("type"))
        {
            typeId = getIntent().getExtras().getInt("type");
        }
        // The adapter holds the same list object, so later edits to list show up after
        // notifyDataSetChanged.
        gridViewAdapter = new ImageAdapter(this);
        gridViewAdapter.setList(list);
        gridview.setAdapter(gridViewAdapter);

        // 恢复被销毁之前的状态
        if (savedInstanceState != null && savedInstanceState.containsKey(PICS))
        {
            ArrayList<String> tempList = savedInstanceState.getStringArrayList(PICS);
            if (tempList != null && tempList.size() > 0)
            {
                list.addAll(tempList);
                gridViewAdapter.notifyDataSetChanged();
            }
        }

        // 分享界面中选择图片
        if (savedInstanceState == null && obj != null && obj.files != null && obj.files.size() > 0)
        {
            ArrayList<String> tempList = (ArrayList<String>) obj.files;
            if (tempList != null && tempList.size() > 0)
            {
                list.addAll(tempList);
                // Appends the "add picture" tile after the shared images. A fresh start with no
                // shared files gets no tile, and images are then added through the toolbar
                // buttons.
                list.add("");
                gridViewAdapter.notifyDataSetChanged();
            }
        }

        // Starts a location request each time the screen is built.
        getLocationInfo();
    }

    /**
     * Tears down any previous client and listener before creating new ones, so only one client
     * delivers addresses to this screen at a time.
     */
    private void getLocationInfo()
    {
        if (mClient != null)
        {
            mClient.unRegisterLocationListener(mLocationListener);
            mClient.stop();
        }
        mLocationListener = new MyLocationListener();
        mClient = new LocationClient(this);
        configLocationClient(mClient);
    }

    /**
     * Configures the client for Baidu bd09ll coordinates with address lookup, registers the
     * listener, then starts it and asks for a fix. Results arrive asynchronously in
     * MyLocationListener.
     */
    private void configLocationClient(LocationClient mClient)
    {
        LocationClientOption option = new LocationClientOption();
        option.setPriority(1); // 设置定位优先级
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setAddrType("all");
        mClient.setLocOption(option);
        mClient.registerLocationListener(mLocationListener); // 注册监听函数
        if (mClient != null)
        {
            mClient.start();
            mClient.requestLocation();
        }
    }

    /**
     * Routes the toolbar and image buttons to onClick, wires the grid's tap handling, and applies
     * the 500-character limit and counter to the editor.
     */
    private void setupListeners()
    {

        leftFunctionView.setOnClickListener(this);
        rightFunctionView.setOnClickListener(this);
        takeCameraIv.setOnClickListener(this);
        pickFromLocalIv.setOnClickListener(this);
        expressionIv.setOnClickListener(this);
        locationIv.setOnClickListener(this);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id)
            {
                // The last cell opens the picker when it is the "add picture" tile, and every
                // other cell opens the big image view.
                if (isTheLastPosition(position))
                {
                    if (list.size() > AT_MOST_IMGS)
                    {
                        toast(R.string.cannot_select_any_more);
                    }
                    else
                    {
                        selectImgFromLocal();
                    }
                }
                else
                {
                    viewTheBigImage(position);
                }
            }

            // True only for the last cell when its path is empty, i.e. the add tile. A last cell
            // holding a real image opens the viewer instead.
            private boolean isTheLastPosition(int position)
            {
                return position == list.size() - 1 && TextUtils.isEmpty(list.get(position));
            }
        });
        etPublishNews.addTextChangedListener(mTextWatcher);
        etPublishNews.setFilters(new InputFilter[]
        { new InputFilter.LengthFilter(500) });
        locationLinearLayout.setOnClickListener(this);
    }

    /**
     * 查看大图
     * 
     * @param position
     */
    protected void viewTheBigImage(int position)
    {
        Intent mIntent = new Intent(this, PublishImageBroActivity.class);
        mIntent.putExtra(OPERATE_ITEM_POS, position);
        mIntent.putExtra(IMAGE_PATH, list.get(position));
        startActivityForResult(mIntent, REQUEST_VIEW_BIG_IMG);
    }

    /**
     * Updates the counter as "length/500" on every edit; e.g. 12 characters shows "12/500".
     */
    TextWatcher mTextWatcher = new TextWatcher()
    {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            remainCountTv.setText(s.length() + "/500");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * Applies a pending removal recorded in TO_DEL_POSITION when the screen comes back to the
     * front, then clears it so it happens once.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if (TO_DEL_POSITION != -1)
        {
            list.remove(TO_DEL_POSITION);
            gridViewAdapter.notifyDataSetChanged();
            TO_DEL_POSITION = -1;
        }
    }

    /**
     * Looks up the views that are not injected. locationView is an injected field read here, so
     * this must run after setContentView.
     */
    private void setupViews()
    {
        etPublishNews = (EditText) findViewById(R.id.input_et);

        gridview = (MyGridView) findViewById(R.id.pic_gv);
        gridview.setSelector(new ColorDrawable(0));

        takeCameraIv = (ImageView) findViewById(R.id.take_camera_iv);
        remainCountTv = (TextView) findViewById(R.id.remain_count_tv);
        // Alpha 245 of 255 makes the location bar background almost opaque.
        locationView.getBackground().setAlpha(245);
        setTopViews();
    }

    private void setTopViews()
    {
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topRightIv.setImageResource(R.drawable.tringt__arrow);
        tvCenterTextView.setText(getString(R.string.publishNewsTitle));
    }

    private static final int REQUEST_CAPTURE = 2;

    /**
     * Handles results only when resultCode is RESULT_OK; cancelled or failed results skip the
     * switch and just reach super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (Activity.RESULT_OK == resultCode)
        {
            switch (requestCode)
            {
                case REQUEST_PICK_PICTRUE:
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        // Drops the trailing "add" tile, if present, before counting.
                        // The pick limit is then checked against real images only.
                        if (list.size() > 0 && TextUtils.isEmpty(list.get(list.size() - 1)))
                        {
                            list.remove(list.size() - 1);
                        }
                        ArrayList<String> selectedList = bundle.getStringArrayList("img_list");
                        // Example: four images are left after the tile is dropped, and the picker
                        // returns five. The sum is 9, over the cap of 6, so the last three picks
                        // are dropped and two are compressed and appended.
                        int sumCount = selectedList.size() + list.size();
                        if (sumCount > AT_MOST_IMGS)
                        {
                            int shouldRemoveCount = sumCount - AT_MOST_IMGS;
                            for (int i = 0; i < shouldRemoveCount; i++)
                            {
                                selectedList.remove(selectedList.size() - 1);
                            }
                        }
                        processImgs(selectedList);
                    }
                    else
                    {
                        return;
                    }
                    break;
                // Camera result: the photo was written to mPendingImageFile. It is scaled to width
                // 640, saved as a timestamped JPEG in the image-loader cache and appended with a
                // new add tile.
                case REQUEST_CAPTURE:
                    LxLog.d("CAPTURE", "mPendingImageFile = " + mPendingImageFile);
                    if (mPendingImageFile == null)
                    {
                        LxLog.w("CAPTURE", "no pending image, what's wrong?");
                        return;
                    }
                    // Copies and clears the pending path first, so a repeated result cannot reuse
                    // the same file.
                    final String path = mPendingImageFile;
                    mPendingImageFile = null;
                    if (list.size() > 0 && TextUtils.isEmpty(list.get(list.size() - 1)))
                    {
                        list.remove(list.size() - 1);
                    }
                    // Trims the list to at most nine entries after the tile has been removed.
                    if (list.size() >= 9)
                    {
                        int shouldToRemove = list.size() - 9;
                        for (int i = 0; i < shouldToRemove; i++)
                        {
                            list.remove(list.size() - 1);
                        }
                    }

                    File picFile = IOUtils.getImageLoaderCacheDir().getAbsoluteFile();
                    final String compressPicPath = picFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    Bitmap bitmap = AlrerexUtil.decodeBitmapInFixedWidth(path, 640);
                    if (!new File(compressPicPath).exists())
                    {
                        new File(compressPicPath).getParentFile().mkdirs();
                    }
                    if (bitmap != null)
                    {
                        AlrerexUtil.saveBitmap(bitmap, compressPicPath);
                        bitmap.recycle();

                        // Appends only while fewer than six entries remain. With five images the
                        // list becomes five, the new photo and the tile; with six the photo is not
                        // attached.
                        if (list.size() < 6)
                        {
                            list.add(compressPicPath);
                            list.add("");
                        }
                        gridViewAdapter.setList(list);
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        // If decoding fails, nothing is added and the trailing tile removed above
                        // stays removed.
                        return;
                    }
                    break;
                case REQUEST_CANCEL_SEND_DLG:
                    if (resultCode == Activity.RESULT_OK)
                    {
                        finish();
                    }
                    break;
                case REQUEST_REMOVE_LOCATION:
                    locationTv.setText(getString(R.string.add_location));
                    locationLinearLayout.setBackgroundResource(R.drawable.lx_bg_number_ofwords);
                    addr = "";
                    break;
                // Once the community screen reports success, this screen also returns
                // RESULT_OK and closes.
                case REQUEST_FINISH:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理选择后的图片
     * 
     * @param selectedList
     */
    private void processImgs(ArrayList<String> selectedList)
    {
        final File picFile = IOUtils.getImageLoaderCacheDir();
        // 异步处理图片
        new AsyncTask<Void, Void, ArrayList<String>>()
        {
            protected ArrayList<String> doInBackground(Void... params)
            {
                for (int i = 0; i < selectedList.size(); i++)
                {
                    Bitmap bitmap = AlrerexUtil.decodeBitmapInFixedWidth(selectedList.get(i), 640);
                    if (bitmap != null)
                    {
                        String compressPicPath = picFile.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                        if (!new File(compressPicPath).exists())
                        {
                            new File(compressPicPath).getParentFile().mkdirs();
                        }
                        AlrerexUtil.saveBitmap(bitmap, compressPicPath);
                        bitmap.recycle();

                        selectedList.set(i, compressPicPath);
                    }
                }
                return selectedList;
            }

            // Runs on the UI thread, so list and adapter are changed only here, not in
            // doInBackground. The tile is re-added only when fewer than six entries result.
            protected void onPostExecute(ArrayList<String> result)
            {
                super.onPostExecute(result);
                list.addAll(result);
                if (list.size() < 6)
                {
                    list.add("");
                }
                gridViewAdapter.setList(list);
                gridViewAdapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Keeps the attached paths and the camera's pending file, so a result that arrives after the
     * activity is recreated can still be handled.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (list != null && list.size() > 0)
        {
            outState.putStringArrayList(PICS, list);
        }
        if (!TextUtils.isEmpty(mPendingImageFile))
        {
            outState.putString("temPath", mPendingImageFile);
        }
    }

    /**
     * Restores the pending camera path. The image list itself is restored earlier, in initData,
     * from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            String path = savedInstanceState.getString("temPath");
            if (!TextUtils.isEmpty(path))
            {
                mPendingImageFile = path;
            }
        }

    }

    /**
     * Hides the soft keyboard before handling any tap, then dispatches on the view id.
     */
    public void onClick(View v)
    {
        int id = v.getId();
        hideInputMethod();
        switch (id)
        {
            case R.id.top_layout_left_view:
                // Leaves directly when there is no text and no image entry; otherwise the discard
                // dialog decides, and its OK result finishes the screen.
                if (inputEditTextIsEmpty() == true && (list == null || list.size() == 0))
                {
                    this.finish();
                }
                else
                {
                    showConfirmDlg();
                }
                break;

            case R.id.top_layout_right_view:
                selectCommunity();
                break;

            case R.id.expression_iv:
                openExpressionUi();
                break;
            case R.id.location_iv:
            case R.id.location_layout:
                // The label reads the "add location" text when there is no address yet, so a tap
                // fetches one. Otherwise the tap offers to remove the shown address.
                if (locationTv.getText()
                        .toString()
                        .equals(getString(R.string.add_location)))
                {
                    getLocationInfo();
                }
                else
                {
                    showDelLocationDlg();
                }
                break;
            case R.id.take_camera_iv:

                if (list.size() > AT_MOST_IMGS)
                {
                    toast(R.string.cannot_select_any_more);
                }
                else
                {
                    openCamera();
                }
                break;
            case R.id.select_pic_from_local_iv:

                if (list.size() > AT_MOST_IMGS)
                {
                    toast(R.string.cannot_select_any_more);
                }
                else
                {
                    selectImgFromLocal();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks whether to remove the shown address; the reply is tagged with REQUEST_REMOVE_LOCATION.
     */
    private void showDelLocationDlg()
    {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = getClass();
        mDialogInfo.requestCode = REQUEST_REMOVE_LOCATION;
        mDialogInfo.content = getString(R.string.remove_location);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        mDialogInfo.positiveButton = getString(R.string.ok);
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
    }

    /**
     * <强行隐藏输入法>
     */
    private void hideInputMethod()
    {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(etPublishNews.getWindowToken(), 0);
    }

    /**
     * Toggles between the emoji panel and the keyboard. Showing the panel hides the keyboard, and
     * hiding it refocuses the editor and reopens the keyboard.
     */
    private void openExpressionUi()
    {
        if (View.GONE == llExpressionContainer.getVisibility())
        {
            hideInputBox();
            llExpressionContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            showInputBox();
            llExpressionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the editor focusable and focused before asking for the keyboard, since showSoftInput
     * targets the focused view.
     */
    private void showInputBox()
    {
        etPublishNews.setFocusable(true);
        etPublishNews.setFocusableInTouchMode(true);
        etPublishNews.requestFocus();
        InputMethodManager imm = (InputMethodManager) Application.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etPublishNews, 0);
    }

    /**
     * Skips the call when the editor is not attached to a window, because there is no token to
     * hide against.
     */
    private void hideInputBox()
    {
        if (etPublishNews.getWindowToken() != null)
        {
            InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPublishNews.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Opens the in-app image picker with selection type 20; results come back under
     * REQUEST_PICK_PICTRUE.
     */
    private void selectImgFromLocal()
    {
        Intent mIntent = new Intent(this, SelectImgActivity.class);
        mIntent.putExtra(MediaChooserUtil.SELECT_TYPE, 20);
        startActivityForResult(mIntent, REQUEST_PICK_PICTRUE);
    }

    /**
     * Builds a new file path in the camera directory and passes it as EXTRA_OUTPUT, so the camera
     * app writes the full-size photo there. The path is kept in mPendingImageFile for the
     * REQUEST_CAPTURE result.
     */
    private void openCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mPendingImageFile = IOUtils.getExternalDirForCamera() + File.separator
                + AlrerexUtil.getImageName("", 0);
        Uri outputFileUri = Uri.fromFile(new File(mPendingImageFile));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Request code for the community chooser; its OK result makes this screen return OK and
     * finish.
     */
    private static final int REQUEST_FINISH = 18;

    private ShareObject obj;

    /**
     * Refuses an empty post (no text and no entries). Otherwise it bundles the converted text,
     * address, image paths and type for the chooser.
     */
    private void selectCommunity()
    {
        GloableConfig.addPublishActivity(this);
        news = etPublishNews.getText().toString();
        if (TextUtils.isEmpty(news) && list.size() == 0)
        {
            toast(R.string.messageIsNotNullPrompt);
        }
        else
        {
            String textValue = clubExpressionUtil.getExpressionNumber(news.trim(), Application.getContext());
            Intent intent = new Intent(this, PublishNewsChooseCommunityActivity.class);
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(textValue))
            {
                bundle.putString("news", textValue);
            }
            if (!TextUtils.isEmpty(addr))
            {
                bundle.putString("location", addr);
            }
            // Strips the trailing add tile so the chooser receives only real image paths.
            if (list != null && list.size() > 0 && TextUtils.isEmpty(list.get(list.size() - 1)))
            {
                list.remove(list.size() - 1);
            }
            bundle.putStringArrayList(PICS, list);
            bundle.putInt("type", typeId);
            intent.putExtras(bundle);
            // Forwards the community list this screen was started with; when none was given, it
            // loads the user's communities instead.
            if (getIntent().getSerializableExtra("communityList") == null)
            {
                intent.putExtra("communityList", (ArrayList) UserInfoUtil.getCommunities(getApplicationContext()));
            }
            else
            {
                intent.putExtra("communityList", getIntent().getSerializableExtra("communityList"));
            }
            // REQUEST_FINISH routes the reply to its branch of onActivityResult.
            startActivityForResult(intent, REQUEST_FINISH);
        }
    }

    /**
     * Intercepts Back when the post has text or images: it shows the discard dialog and returns
     * true, so the event is consumed and the screen stays open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 返回时检查数据，没有修改直接返回
            if (inputEditTextIsEmpty() == true && (list == null || list.size() == 0))
            {
                super.onKeyDown(keyCode, event);
            }
            else
            {
                showConfirmDlg();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化表情
     */
    private void initExpression(String expressionName)
    {
        vpExpressionBar.removeAllViews();
        if (xmlUtil == null)
        {
            xmlUtil = new XmlUtil();
        }

        final int colmns = 7;
        final int rows = 3;
        // 加载表情文件
        inExpression = getResources().openRawResource(
                ResourceUtil.getRawId(Application.getContext(), expressionName));
        final ArrayList<Expression> expressionList = xmlUtil.getExpressionsFromXml(inExpression, "expression");

        // 变量 name 值翻译为真实名称
        for (int i = 0, j = expressionList.size(); i < j; i++)
        {
            try
            {
                if (!expressionList.get(i)
                        .getName()
                        .equals("\"\""))
                {
                    // The XML name is used as a field name of R.string; the field's int value is
                    // the string resource id. Entries whose name is the literal quoted empty
                    // string are skipped and keep no real name.
                    Field field = R.string.class.getField(expressionList.get(i).getName());
                    int index = field.getInt(new R.string());
                    String realName = Application.getContext().getResources().getString(index);
                    expressionList.get(i).setRealName(realName);
                }
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
            }
        }

        // Page count is the ceiling of entries over 21. Example: 50 entries give 50 % 21 = 8, so
        // 50 / 21 + 1 = 3 pages.
        int pageItemCount = colmns * rows;
        int totalPage = 0;
        if ((expressionList.size() % pageItemCount) == 0)
        {
            totalPage = expressionList.size() / pageItemCount;
        }
        else
        {
            totalPage = expressionList.size() / pageItemCount + 1;
        }

        final List<View> listView = new ArrayList<View>();
        for (int index = 0; index < totalPage; index++)
        {
            listView.add(getViewPagerExpressionItem(index, colmns, pageItemCount, expressionList));
        }
        // 创建 viewpager 页标
        if (totalPage > 1)
        {
            rgExpressionBar.setVisibility(View.VISIBLE);
            rgExpressionBar.removeAllViews();
            for (int i = 0; i < totalPage; i++)
            {
                UnClickRadioBtn mRadioBtn = new UnClickRadioBtn(Application.getContext());
                // Ids start at 300 so onPageSelected can find page i's button as 300 + i.
                mRadioBtn.setId(300 + i);
                if (i == 0)
                {
                    mRadioBtn.setChecked(true);
                }
                mRadioBtn.setPadding(10, 0, 10, 0);
                mRadioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                mRadioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expression_state_radio, 0, 0, 0);
                mRadioBtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mRadioBtn.setBackgroundColor(Color.TRANSPARENT);
                rgExpressionBar.addView(mRadioBtn);
            }
        }
        else
        {
            rgExpressionBar.setVisibility(View.GONE);
        }
        // All page views are built up front; the adapter only adds and removes them from the pager
        // as it pages.
        vpExpressionBar.setAdapter(new PagerAdapter()
        {
            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                return view == object;
            }

            @Override
            public int getCount()
            {
                return listView.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object)
            {
                ((ViewPager) container).removeView(listView.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position)
            {
                ((ViewPager) container).addView(listView.get(position));
                return listView.get(position);
            }
        });
        vpExpressionBar.setOnPageChangeListener(new ExpressionBarChangeListener(totalPage));
    }

    /**
     * 创建表情面板中的一页
     * 
     * @param index
     * @param colums
     * @param pageItemCount
     * @return
     */
    private View getViewPagerExpressionItem(final int index, int colums, final int pageItemCount,
            final ArrayList<Expression> expressionList)
    {
        // 创建View
        GrapeGridview mGridView = (GrapeGridview) inflater.inflate(R.layout.expression_gv, null);
        // 设置item的number
        mGridView.setNumColumns(colums);
        mGridView.setVerticalScrollBarEnabled(true);
        mGridView.setSelector(R.color.transparent);
        mGridView.setGravity(Gravity.CENTER);
        List<Expression> list = new ArrayList<Expression>();
        // 判断分页
        if ((index + 1) * pageItemCount < expressionList.size())
        {
            list = expressionList.subList(index * pageItemCount, (index + 1) * pageItemCount);
        }
        else
        {
            list = expressionList.subList(index * pageItemCount, expressionList.size());
        }
        // 设置数据
        ArrayList<Expression> tempList = new ArrayList<Expression>();
        // Copies the slice into its own ArrayList, which is the type the adapter's setList takes.
        for (int i = 0, j = list.size(); i < j; i++)
        {
            tempList.add(list.get(i));
        }
        ExpressionGvAdapter mAdapter = new ExpressionGvAdapter(Application.getContext());
        mAdapter.setList(tempList);
        mGridView.setAdapter(mAdapter);

        // 设置item点击事件
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int positon, long id)
            {
                // Maps the tapped cell back to the full list; e.g. page 1, cell 4 is entry 1 * 21
                // + 4 = 25.
                Expression expression = expressionList.get(index * pageItemCount + positon);
                if (Expression.TYPE_EXPRESSION == expression.getType())
                {
                    // Appends at the end of the text, not at the cursor, then moves the cursor to
                    // the end.
                    etPublishNews.setText((etPublishNews.getText().toString() + expression.getRealName()));
                    etPublishNews.setSelection(etPublishNews.getText().toString().length());
                }
                else if (Expression.TYPE_DELETE == expression.getType() && etPublishNews.getText().length() > 0)
                {
                    // The delete entry removes exactly one character from the end, and only when
                    // the text is not empty.
                    etPublishNews.setText(etPublishNews.getText()
                            .toString()
                            .substring(0, etPublishNews.getText().toString().length() - 1));
                    etPublishNews.setSelection(etPublishNews.getText().toString().length());
                }
            }
        });
        return mGridView;
    }

    /**
     * 是否返回确认框
     */
    private void showConfirmDlg()
    {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = getClass();
        mDialogInfo.requestCode = REQUEST_CANCEL_SEND_DLG;
        mDialogInfo.content = getString(R.string.cancel_send_feed);
        mDialogInfo.positiveButton = getString(R.string.ok);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
    }

    private boolean inputEditTextIsEmpty()
    {
        return TextUtils.isEmpty(etPublishNews.getText().toString()) ? true : false;
    }

    /**
     * Stops the location client and unregisters its listener, so no location callback reaches this
     * screen after it is destroyed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mClient != null)
        {
            mClient.unRegisterLocationListener(mLocationListener);
            mClient.stop();
        }
    }

    /**
     * Grid adapter over a path list: an empty path draws the "pick picture" tile and any other
     * path is loaded via ImageLoader. Views are reused through a ViewHolder stored in the view
     * tag.
     */
    private class ImageAdapter extends BaseAdapter
    {

        private ArrayList<String> list;

        private Activity mContext;

        public ImageAdapter(Activity context)
        {
            mContext = context;
        }

        @Override
        public int getCount()
        {
            // Reports zero cells until setList has been given a list.
            return getList() != null ? getList().size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return getList() != null ? getList().get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = convertView;
            ViewHolder holder;
            String path = getList().get(position);

            if (view != null)
            {
                holder = (ViewHolder) view.getTag();
            }
            else
            {
                holder = new ViewHolder();
                view = mContext.getLayoutInflater().inflate(R.layout.publish_news_gridview_item_layout, null);
                holder.ivPicSource = (ImageView) view.findViewById(R.id.ivPicSource);
                view.setTag(holder);
            }

            if (!TextUtils.isEmpty(path))
            {
                // CheckUri turns the stored path into the URI string ImageLoader loads.
                ImageLoader.getInstance().displayImage(UriUtil.CheckUri(path), holder.ivPicSource);
            }
            else
            {
                holder.ivPicSource.setImageResource(R.drawable.community_pick_pictrue_selector);
            }
            return view;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public ArrayList<String> getList()
        {
            return list;
        }

        public void setList(ArrayList<String> list)
        {
            this.list = list;
        }

        class ViewHolder
        {
            ImageView ivPicSource;
        }
    }

    /**
     * Keeps the page indicator in step with the emoji pager by checking the radio button whose id
     * is 300 plus the page index.
     */
    private final class ExpressionBarChangeListener implements ViewPager.OnPageChangeListener
    {

        private int totalPage = 0;

        public ExpressionBarChangeListener(int totalPage)
        {
            this.totalPage = totalPage;
        }

        @Override
        public void onPageSelected(int index)
        {
            // Example: selecting page 2 of 3 gives 2 % 3 + 300 = 302, the id given to the third
            // button in initExpression.
            int radId = index % (totalPage) + 300;
            UnClickRadioBtn temp = (UnClickRadioBtn) rgExpressionBar.findViewById(radId);
            temp.setChecked(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

    }

    /**
     * Receives Baidu location callbacks. A non-empty address is stored in addr and shown in the
     * location bar with the located background.
     */
    class MyLocationListener implements BDLocationListener
    {
        @Override
        public void onReceiveLocation(BDLocation location)
        {
            if (location != null)
            {
                // addr is assigned before the emptiness check, so a fix without an address leaves
                // it empty and the bar keeps its previous text.
                addr = location.getAddrStr();
                if (!TextUtils.isEmpty(addr))
                {
                    locationLinearLayout.setBackgroundResource(R.drawable.personal_loaction);
                    locationTv.setText(addr);
                    locationLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation)
        {
        }
    }
}
