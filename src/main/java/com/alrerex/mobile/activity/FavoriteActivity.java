/*
 * Shows the user's favorites list through a FavoriteFragment placed in flFavorite, under a title
 * bar with three controls. The left control goes back. The center control opens a dropdown of
 * groups, read from a raw XML resource, which filters the list by content type. The right control
 * opens a menu for creating text, audio, image or location favorites. Each creation screen is
 * started for a result. onActivityResult stores what it returns through CollectionMessageManager
 * and reloads the fragment only when the current filter would show the new item. Shared state:
 * curContentType, the camera file (kept across recreation), and a dim foreground on flFavorite
 * that each popup sets when shown and clears on dismiss.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.dataprovider.entity.CollectionMessage.CollectionSource;
import com.alrerex.mobile.dataprovider.entity.FavoriteGroupItem;
import com.alrerex.mobile.dataprovider.entity.ShareObject;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.uicompoent.adpter.BaseListAdapter;
import com.alrerex.mobile.uicompoent.component.LocationComponent;
import com.alrerex.mobile.uicompoent.fragment.FavoriteFragment;
import com.alrerex.mobile.uicompoent.fragment.FavoriteFragment.ContentType;
import com.alrerex.mobile.uicompoent.view.GrapeListview;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.CollectionMessageManager;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 我的搜藏夹 各种搜藏内容列表
 */
public class FavoriteActivity extends LxBaseFragmentActivity implements OnClickListener {

    /**
     * Anchor for the group dropdown; showPopupWindow drops it below this bar.
     */
    @InjectView(R.id.topLayout)
    private View topLayout;

    @InjectView(R.id.top_layout_right_view)
    private View rightFunctionView;// 右邊按鈕
    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;// 左邊按鈕
    @InjectView(R.id.top_layout_center_view)
    private View topCenterView;// 中间按钮

    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_center_img)
    private ImageView topCenterIv;
    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView topRightIv;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView topCenterTitleTv;
    /**
     * Group filter dropdown, built once in initPopupWindow and then shown or hidden by
     * showPopupWindow.
     */
    private PopupWindow mPopupWindow;
    /**
     * Creation menu, built once in initCreatePopWindow from favoriteViewCreate.
     */
    private PopupWindow createPopupWindow;
    /**
     * Camera-or-gallery chooser; showCreateFavoriteImagePopWindow builds a new window each time
     * the image option is picked.
     */
    private PopupWindow createImagePopupWindow;
    private GrapeListview popWindowLv;

    /**
     * Content views for the three popups, inflated in onCreate before the windows that wrap them
     * are built.
     */
    View groupView;
    View favoriteViewCreate;
    View favoriteViewCreateImage;
    
    /**
     * Groups parsed from the raw resource; list positions in the dropdown index straight into this
     * list, and its size sets the dropdown height.
     */
    private ArrayList<FavoriteGroupItem> groupItems = null;
    InputStream inFavorite = null;
    XmlUtil xmlUtil = null;

    /**
     * Filter currently shown; item clicks compare against it to skip reloads, and onActivityResult
     * uses it to decide whether a new item is visible.
     */
    private ContentType curContentType = null;// 当前选择的内容类型

    /**
     * Camera output target; its path is saved under "take_photo_file" so the photo can still be
     * found if the activity is recreated while the camera is open.
     */
    private File mTakePhotoFile;

    private FragmentManager mFragmentManager;
    private FrameLayout flFavorite;
    // 收藏夹Fragment
    private FavoriteFragment favoriteFragment;

    /**
     * Request codes routed in onActivityResult; each must stay distinct or one branch would handle
     * another's result.
     */
    private static final int REQUEST_CODE_TEXT = 1; // 请求代码，创建图文混排收藏

    private static final int REQUEST_CODE_AUDIO = 2; // 请求代码，创建语音收藏

    private static final int REQUEST_CODE_LOCATION = 3; // 请求代码，创建位置收藏

    private static final int REQUEST_CODE_SELECT_PIC = 4; // 请求代码， 创建图片收藏 选择已有图片

    private static final int REQUEST_CODE_TAKEPHOTO = 5; // 请求代码， 创建图片收藏 拍照创建图片收藏

    /**
     * Unlike the other codes this one is public; its result reloads only the all or text lists.
     */
    public static final int REQUEST_CODE_DETAILS = 6; // 请求代码， 查看收藏详情

    /**
     * Non-null only when started with the share extra; its presence makes leaving through back or
     * the left button return RESULT_OK.
     */
    ShareObject obj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera file path saved by onSaveInstanceState, so the TAKEPHOTO result
        // branch still has a file after recreation.
        if (savedInstanceState != null && savedInstanceState.getString("take_photo_file") != null) {
            mTakePhotoFile = new File(savedInstanceState.getString("take_photo_file"));
        }
        setContentView(R.layout.favorite_activity_listview);

        flFavorite = (FrameLayout) findViewById(R.id.flFavorite);
        mFragmentManager = getSupportFragmentManager();
        // Fragment and curContentType both start at TYPE_ALL, so picking "all" first in the
        // dropdown causes no reload.
        favoriteFragment = new FavoriteFragment();
        favoriteFragment.setContentType(ContentType.TYPE_ALL);
        curContentType = ContentType.TYPE_ALL;
        favoriteFragment.setIsFavorite(true);
        mFragmentManager.beginTransaction().replace(R.id.flFavorite, favoriteFragment).commit();

        rightFunctionView.setOnClickListener(this);
        leftFunctionView.setOnClickListener(this);
        topCenterView.setOnClickListener(this);

        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topRightIv.setImageResource(R.drawable.lx_icon_add_normal);
        topCenterTitleTv.setText(getString(R.string.favoriteTitle));
        topCenterIv.setVisibility(View.VISIBLE);
        topCenterIv.setImageResource(R.drawable.lx_icon_pull_down);

        xmlUtil = new XmlUtil();
        // The raw resource is looked up by the name "favorite_group" at runtime, not through an R
        // constant.
        inFavorite = getResources().openRawResource(ResourceUtil.getRawId(Application.getContext(), "favorite_group"));

        // Entries are read from the "favoriteGroupItem" elements of that resource.
        groupItems = xmlUtil.getFavoriteGroupItemsFromXml(Application.getContext(), inFavorite, "favoriteGroupItem");

        groupView = ((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.favorite_group_ppw, null);

        popWindowLv = (GrapeListview) groupView.findViewById(R.id.lvFavoriteGroup);
        FavoriteGroupAdapter favoriteAdapter = new FavoriteGroupAdapter(Application.getContext());
        popWindowLv.setSelected(false);
        favoriteAdapter.setList(groupItems);
        popWindowLv.setAdapter(favoriteAdapter);

        // Selecting the type already shown does nothing and leaves the dropdown open; otherwise
        // the fragment reloads, the popup closes and the title follows the choice.
        popWindowLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Adapter and this handler share the same groupItems list, so position maps
                // directly to the tapped entry.
                FavoriteGroupItem favoriteGroupItem = groupItems.get(position);

                if (curContentType != favoriteGroupItem.getContextType()) {
                    curContentType = favoriteGroupItem.getContextType();
                    // 加载对应内容
                    favoriteFragment.loadData(curContentType);
                    // Dismissing fires the listener from initPopupWindow, which restores the down
                    // arrow and clears the dim foreground.
                    mPopupWindow.dismiss();

                    // The "all" group shows the screen title rather than the group's own text.
                    if (curContentType == ContentType.TYPE_ALL) {
                        topCenterTitleTv.setText(getString(R.string.favoriteTitle));
                    } else {
                        topCenterTitleTv.setText(favoriteGroupItem.getText());
                    }
                }
            }
        });

        // Both views must be inflated before initCreatePopWindow, which wraps favoriteViewCreate
        // and sets its background alpha.
        initCreateFavoriteView();
        initCreateFavoriteImageView();
        // Shared content is saved once on launch: text only when content is non-empty and there
        // are no files; otherwise only the first file is saved as an image. For example, text plus
        // three images stores just files.get(0) and drops the text.
        if (getIntent().hasExtra(GlobalVar.SHARE_OBJ_KEY)) {
            obj = (ShareObject) getIntent().getSerializableExtra(GlobalVar.SHARE_OBJ_KEY);
            if (obj != null) {
                if (obj.content != null && !TextUtils.isEmpty(obj.content) && (obj.files == null || obj.files.size() == 0)) {
                    CollectionMessageManager.collectText(obj.content, UserInfoUtil.getUserId(Application.getContext()), ClubMessageUtil.nextPackageId(),
                            CollectionSource.CREATE, System.currentTimeMillis(), false);
                } else if (obj.files != null && obj.files.size() > 0) {
                    CollectionMessageManager.collectImageLocal(obj.files.get(0),
                            ClubMessageUtil.nextPackageId(), CollectionSource.CREATE, false);
                }
            }
        }
        // Needs groupItems already parsed, because the window height is computed from its size.
        initPopupWindow(groupView);
        initCreatePopWindow(favoriteViewCreate);
    }

    /**
     * Wires the four create entries and cancel to one listener; cancel falls to the default
     * branch, so it only dismisses the menu.
     */
    private void initCreateFavoriteView() {

        favoriteViewCreate = ((LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.favorite_create_popup_window_layout, null);

        View rlFavoriteCreateText = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateText);

        View rlFavoriteCreateAudio = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateAudio);

        View rlFavoriteCreateImage = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateImage);

        View rlFavoriteCreateLocation = favoriteViewCreate.findViewById(R.id.rlFavoriteCreateLocation);

        Button bnFavoriteCancel = (Button) favoriteViewCreate.findViewById(R.id.bnFavoriteCancel);

        rlFavoriteCreateText.setOnClickListener(popupWindowClickListener);
        rlFavoriteCreateAudio.setOnClickListener(popupWindowClickListener);
        rlFavoriteCreateImage.setOnClickListener(popupWindowClickListener);
        rlFavoriteCreateLocation.setOnClickListener(popupWindowClickListener);
        bnFavoriteCancel.setOnClickListener(popupWindowClickListener);

    }

    /**
     * Camera, gallery and back buttons share one listener; back reaches the default branch and
     * only dismisses.
     */
    private void initCreateFavoriteImageView() {
        
        favoriteViewCreateImage = ((LayoutInflater)Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.favorite_create_camera, null);
        Button bnCamera_cam = (Button) favoriteViewCreateImage.findViewById(R.id.bnCamera_cam);
        Button bnCamera_pic = (Button) favoriteViewCreateImage.findViewById(R.id.bnCamera_pic);
        Button ibnCamera_back = (Button) favoriteViewCreateImage.findViewById(R.id.ibnCamera_back);

        bnCamera_cam.setOnClickListener(popupWindowCreateImageClickListener);
        bnCamera_pic.setOnClickListener(popupWindowCreateImageClickListener);
        ibnCamera_back.setOnClickListener(popupWindowCreateImageClickListener);

    }

    OnClickListener popupWindowCreateImageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first clears the dim foreground before the camera or picker opens.
            createImagePopupWindow.dismiss();
            int vId = v.getId();
            switch (vId) {
            case R.id.bnCamera_cam:
                doTakePhoto();
                break;// 点击拍照
            case R.id.bnCamera_pic:
                selectedPicture();
                break;// 点击打开图册
            default:
                break;
            }
        }
    };

    /**
     * Opens the in-app image picker with select type 18; its result comes back under
     * REQUEST_CODE_SELECT_PIC as the "img_list" extra.
     */
    private void selectedPicture() {
        Intent intent = new Intent(Application.getContext(), SelectImgActivity.class);
        intent.putExtra(MediaChooserUtil.SELECT_TYPE, 18);
        startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
    }

    /**
     * Reuses or creates the temp file and passes its Uri as EXTRA_OUTPUT, so the camera writes
     * there and the result branch reads the path from mTakePhotoFile, not from the returned
     * intent.
     */
    private void doTakePhoto() {
        try {
            mTakePhotoFile = IOUtils.getCameraTempFile();

            boolean is = mTakePhotoFile.exists();
            if (!is) {
                mTakePhotoFile.createNewFile();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            Uri tookPhotoUri = Uri.fromFile(mTakePhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, tookPhotoUri);
            startActivityForResult(intent, REQUEST_CODE_TAKEPHOTO);
        } catch (IOException e) {
            // On an IOException no camera is started and nothing is shown to the user.
            e.printStackTrace();
        } catch (ActivityNotFoundException e) {
            // No app handles the capture intent, so the user sees a toast instead.
            Toast.makeText(Application.getContext(), R.string.msg_photo_picker_notfound, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before the first photo attempt, and onCreate then leaves the field
        // null.
        if (mTakePhotoFile != null) {
            outState.putString("take_photo_file", mTakePhotoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are handled; a cancelled screen changes nothing.
        if (resultCode == RESULT_OK) {

            // The text and audio branches store nothing here; they only reload when the current
            // filter includes that type.
            if (REQUEST_CODE_TEXT == requestCode) {
                // 创建图文混排收藏后，刷新全部或文本列表
                if (ContentType.TYPE_ALL == curContentType || ContentType.TYPE_TEXT == curContentType) {
                    favoriteFragment.loadData(curContentType);
                }
            } else if (REQUEST_CODE_AUDIO == requestCode) {
                if (ContentType.TYPE_ALL == curContentType || ContentType.TYPE_AUDIO == curContentType) {
                    favoriteFragment.loadData(curContentType);
                }
            } else if (requestCode == REQUEST_CODE_LOCATION) {
                // 发送位置后，刷新数据 收藏所有的
                Bundle bundle = data.getExtras();
                // The "content" and "property" extras are passed unchanged to collectLocation, and
                // the item is always stored even if the list is not reloaded.
                String content = bundle.getString("content");

                String property = bundle.getString("property");

                CollectionMessageManager.collectLocation(content, property, UserInfoUtil.getUserId(Application.getContext()), ClubMessageUtil.nextPackageId(),
                        CollectionSource.CREATE, false);

                // For example, with the image filter active a new location is saved but the
                // visible list is not refreshed.
                if (ContentType.TYPE_ALL == curContentType || ContentType.TYPE_LOACATION == curContentType) {
                    favoriteFragment.loadData(curContentType);
                }

            } else if (requestCode == REQUEST_CODE_TAKEPHOTO) {
                // 拍照后 刷新数据

                String filePath = mTakePhotoFile.getAbsolutePath();

                // Photo is stored from the path the camera was told to write to, then shown if the
                // filter is all or image.
                if (!TextUtils.isEmpty(filePath)) {
                    CollectionMessageManager.collectImageLocal(filePath, ClubMessageUtil.nextPackageId(), CollectionSource.CREATE, false);
                    if (ContentType.TYPE_ALL == curContentType || ContentType.TYPE_IMAGE == curContentType) {
                        favoriteFragment.loadData(curContentType);
                    }
                }

            } else if (requestCode == REQUEST_CODE_SELECT_PIC) {
                // 选择图片后，刷新数据

                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Only the first selected path is saved; any others in "img_list" are
                        // ignored.
                        List<String> picPaths = bundle.getStringArrayList("img_list");

                        if (picPaths != null && picPaths.size() > 0) {
                            CollectionMessageManager.collectImageLocal(picPaths.get(0), ClubMessageUtil.nextPackageId(), CollectionSource.CREATE, false);
                            if (ContentType.TYPE_ALL == curContentType || ContentType.TYPE_IMAGE == curContentType) {
                                favoriteFragment.loadData(curContentType);
                            }
                        }
                    }
                }

            } else if (REQUEST_CODE_DETAILS == requestCode) {
                if (ContentType.TYPE_ALL == curContentType || ContentType.TYPE_TEXT == curContentType) {
                    favoriteFragment.loadData(curContentType);
                }
            }
        }

        // Called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View v) {
        // Each top-bar action first hides the soft keyboard, using leftFunctionView as the view
        // that carries the window token.
        switch (v.getId()) {
        case R.id.top_layout_left_view:
            // 隐藏键盘
            AlrerexUtil.hideInputBox(leftFunctionView, Application.getContext());
            // RESULT_OK is set only for share launches; a normal visit finishes with the default
            // result.
            if (null != obj)
                setResult(Activity.RESULT_OK);
            // 返回
            finish();
            break;
        case R.id.top_layout_center_view:
            AlrerexUtil.hideInputBox(leftFunctionView, Application.getContext());
            // Toggles the dropdown: a second tap on the title closes it.
            showPopupWindow(topLayout);
            break;
        case R.id.top_layout_right_view:
            AlrerexUtil.hideInputBox(leftFunctionView, Application.getContext());
            // Creation menu opens at the bottom of the window, anchored on flFavorite.
            showCreatePopWindow(flFavorite);
            break;
        default:
            break;
        }
    }

    /**
     * Builds each dropdown row from favorite_ppw_item, showing the group's text for that position.
     */
    public class FavoriteGroupAdapter extends BaseListAdapter<FavoriteGroupItem> {

        Context context;
        LayoutInflater inflater;

        public FavoriteGroupAdapter(Context context) {
            super(context);
            this.context = context;
            inflater = (LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so each row reflects getList() at that
            // position.
            View view = inflater.inflate(R.layout.favorite_ppw_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tvFavoritePopupItem);
            textView.setText(getList().get(position).getText());
            return view;
        }
    }

    // 弹出选择 popupwindow
    OnClickListener popupWindowClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dismissed before branching, so the dim foreground is cleared even when a screen is
            // launched or the location check fails.
            createPopupWindow.dismiss();

            int vId = v.getId();

            switch (vId) {
            case R.id.rlFavoriteCreateText:

                Intent intentCreateTextMessage = new Intent(Application.getContext(), CreateFavoriteTextMessageActivity.class);
                startActivityForResult(intentCreateTextMessage, REQUEST_CODE_TEXT);

                break;
            case R.id.rlFavoriteCreateAudio:

                Intent intentCreateAudioMessage = new Intent(Application.getContext(), CreateFavoriteAudioMessageActivity.class);
                startActivityForResult(intentCreateAudioMessage, REQUEST_CODE_AUDIO);

                break;
            case R.id.rlFavoriteCreateImage:

                // Image creation opens a second popup to choose between camera and gallery.
                showCreateFavoriteImagePopWindow(favoriteViewCreateImage, flFavorite);
                break;
            case R.id.rlFavoriteCreateLocation:
                
                // Location favorites need the network; without it a toast is shown and no screen
                // is started.
                if (!AppInfoUtil.isNetworkAvailable(FavoriteActivity.this)) {
                    Toast.makeText(Application.getContext(),
                            getResources().getString(R.string.xmpp_new_chat_no_network),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                
                Intent intentEdit = new Intent(Application.getContext(), LocationComponent.class);
                startActivityForResult(intentEdit, REQUEST_CODE_LOCATION);

                break;
            default:

                break;
            }

        }
    };
    
    /**
     * Builds a fresh chooser window on each call, dims the list while it shows, and clears the dim
     * when it is dismissed.
     */
    private void showCreateFavoriteImagePopWindow(View popView, View asDropView) {

        createImagePopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        // A background drawable lets the window close on outside touches and the back key.
        createImagePopupWindow.setBackgroundDrawable(new ColorDrawable());
        createImagePopupWindow.setOutsideTouchable(true);
        createPopupWindow.setFocusable(true);

        if (!createImagePopupWindow.isShowing()) {
            createImagePopupWindow.showAtLocation(asDropView, Gravity.BOTTOM, 0, 0);

            // Dims the list with a black foreground at alpha 100 of 255; the dismiss listener
            // resets it to 0.
            flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
            flFavorite.getForeground().setAlpha(100);
        } else {
            createImagePopupWindow.dismiss();
        }

        // Popup content is drawn at alpha 230 of 255, so it is slightly see-through.
        popView.getBackground().setAlpha(230);

        // onDismiss监听事件
        createImagePopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                flFavorite.getForeground().setAlpha(0);
            }
        });
    }

    /**
     * Creation menu is built once; the constructor's true flag and setFocusable make it take
     * focus, so back closes it.
     */
    private void initCreatePopWindow(View popView) {

        createPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
        createPopupWindow.setBackgroundDrawable(new ColorDrawable());
        createPopupWindow.setOutsideTouchable(true);
        createPopupWindow.setFocusable(true);
        // The first show depends on this alpha already being set, which is why onCreate calls this
        // after inflating the view.
        popView.getBackground().setAlpha(230);

        // onDismiss监听事件
        createPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                flFavorite.getForeground().setAlpha(0);
            }
        });
    }

    /**
     * Acts as a toggle: shows at the bottom with the list dimmed, or dismisses if already open,
     * which clears the dim.
     */
    private void showCreatePopWindow(View asDropView) {

        if (!createPopupWindow.isShowing()) {
            createPopupWindow.showAtLocation(asDropView, Gravity.BOTTOM, 0, 0);

            flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
            flFavorite.getForeground().setAlpha(100);
        } else {
            createPopupWindow.dismiss();
        }
    }

    /**
     * Width is half the screen, and height is the group count times 113 pixels; for example, 6
     * groups give 678 pixels.
     */
    public void initPopupWindow(View view) {

        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        // 初始化弹出窗口，高度按分组项数计算
        mPopupWindow = new PopupWindow(view, width / 2, groupItems.size() * 113, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());

        // onDismiss监听事件
        mPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                topCenterIv.setImageResource(R.drawable.lx_icon_pull_down);
                flFavorite.getForeground().setAlpha(0);
            }
        });

        mPopupWindow.setOutsideTouchable(true);

    }

    /**
     * Offset x is a quarter of the screen width, so the half-width dropdown is centered when the
     * anchor starts at the left edge; on a 1080-pixel screen it spans 270 to 810.
     */
    public void showPopupWindow(View asDropView) {
        WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = m.getDefaultDisplay().getWidth();
        int offX = width / 4;
        int offY = 10;
        mPopupWindow.setFocusable(true);

        if (!mPopupWindow.isShowing()) {

            mPopupWindow.showAsDropDown(asDropView, offX, offY);

            // The up arrow marks the dropdown as open; onDismiss switches it back.
            topCenterIv.setImageResource(R.drawable.lx_icon_pull_up);

            flFavorite.setForeground(new ColorDrawable(getResources().getColor(R.color.black_color)));
            flFavorite.getForeground().setAlpha(100);
        } else {
            mPopupWindow.dismiss();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key on a share launch sets RESULT_OK before finishing; super.onKeyDown still runs
        // for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && null != obj) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
