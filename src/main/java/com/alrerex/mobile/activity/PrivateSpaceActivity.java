/*
 * Shows a two-tab screen whose bottom bar swaps the frame between a chat-history fragment and a
 * private-space fragment, while currentFragment records what is on screen and decides what each
 * top-bar button does. On the private-space tab, tapping the title opens a dropdown popup. Its
 * entries either change the space fragment's content type or swap in a photo fragment, and the
 * frame is dimmed while the popup is open. The right button opens a friend list on the chat tab;
 * elsewhere it toggles the bottom layout and, through doMutiDel, notifies the listeners set with
 * setmRightClickListeners. Results from other screens are forwarded to the listeners set with
 * setmDelListener and setmChangeFrdRelationListener, and the space fragment's empty and non-empty
 * callbacks show or hide the right button.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.uicompoent.fragment.ChatRecordHistoryFragment;
import com.alrerex.mobile.uicompoent.fragment.PrivatePhotoFragment;
import com.alrerex.mobile.uicompoent.fragment.PrivateSpaceFragment;
import com.alrerex.mobile.uicompoent.fragment.MsgDataEmptyListener;
import com.alrerex.mobile.util.PrivateSettingUtils;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * Implements MsgDataEmptyListener so that the private-space fragment, after setmListener(this) in
 * initData, can report whether its list is empty.
 */
public class PrivateSpaceActivity extends LxBaseFragmentActivity implements MsgDataEmptyListener {
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView topCenterTitleTv;
    @InjectView(R.id.top_layout_right_view)
    private View rightFunctionView;
    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;
    @InjectView(R.id.top_layout_center_view)
    private View topCenterView;
    @InjectView(R.id.whisper_mainactivity_top_center_img)
    private ImageView topCenterIv;
    @InjectView(R.id.private_clofrd_iv)
    private ImageView priCloFrdIv;
    @InjectView(R.id.private_clofrd_tv)
    private TextView priCloFrdTv;
    @InjectView(R.id.private_clofrd_layout)
    private View priCloFrdView;
    @InjectView(R.id.private_space_iv)
    private ImageView priSpaceIv;
    @InjectView(R.id.private_space_tv)
    private TextView priSpaceTv;
    @InjectView(R.id.private_space_layout)
    private View priSpaceView;
    @InjectView(R.id.frame_layout)
    private FrameLayout mFrameLayout;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView topRightIv;
    @InjectView(R.id.topLayout)
    private View topLayout;
    @InjectView(R.id.pri_space_bottom_layout)
    private View bottomLayout;

    /**
     * Supplied from outside through setmRightClickListeners, and iterated by doMutiDel each time
     * the multi-delete mode is toggled.
     */
    private List<onRightFunctionClickListener> mRightClickListeners;
    /**
     * Identifiers for the view in the frame; the code only compares them with each other, so they
     * just need to be distinct.
     */
    private static final int FRAGMENT_PRI_CLO_FRD = 0X111;
    private static final int FRAGMENT_PRI_SPACE = 0X04;
    private static final int FRAGMENT_PRI_PHOTO = 0X113;
    /**
     * Starts on the chat tab, which matches the fragment that initData first places in the frame.
     */
    private int currentFragment = FRAGMENT_PRI_CLO_FRD;
    private FragmentManager mFragmentManager;
    /**
     * The fragments are created once in initData and reused by every replace, so switching back to
     * a tab shows the same instance again.
     */
    private ChatRecordHistoryFragment mChatRecordHistoryFragment;
    private PriChatRecordDelListener mDelListener;
    private FriendListActivity.ChangeFrdRelationListener mChangeFrdRelationListener;


    private PrivateSpaceFragment mPrivateSpaceFragment;
    private PrivatePhotoFragment mPrivatePhotoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_space_layout);
        // Runs first so the fragments and the FragmentManager exist before any click listener can
        // use them.
        initData();
        setupViews();
        setupListeners();
    }

    private void setupListeners() {
        rightFunctionView.setOnClickListener(mClickListener);
        leftFunctionView.setOnClickListener(mClickListener);
        topCenterView.setOnClickListener(mClickListener);
        priCloFrdView.setOnClickListener(mClickListener);
        priSpaceView.setOnClickListener(mClickListener);
    }

    private void setupViews() {
        // Alpha 0 means no dimming. configurePopWindow raises it to 100 of 255 while the popup is
        // open, and the dismiss listener sets it back to 0.
        mFrameLayout.getForeground().setAlpha(0);
        // Styles the top and bottom bars for the chat tab, which is the tab shown at start.
        setupViewById(R.id.private_clofrd_layout);
        rightFunctionView.setVisibility(View.VISIBLE);

    }

    private void initData() {
        PrivateSettingUtils.setNewMsgIvVisible(false);
        mFragmentManager = getSupportFragmentManager();
        mChatRecordHistoryFragment = ChatRecordHistoryFragment.getInstance(Conversation.ConversationType.PRIVATE);
        mPrivateSpaceFragment = PrivateSpaceFragment.getInstance(PrivateSpaceFragment.ContentType.TYPE_ALL);
        // Lets the space fragment call onMsgEmpty and onMsgNotEmpty below, which show or hide the
        // right button.
        mPrivateSpaceFragment.setmListener(this);
        mPrivatePhotoFragment = new PrivatePhotoFragment();
        // The chat history fills the frame first, matching the initial value of currentFragment.
        mFragmentManager.beginTransaction().replace(R.id.frame_layout, mChatRecordHistoryFragment).commit();
    }

    /**
     * Makes the selected tab unclickable so tapping it again does not reload its fragment, and
     * keeps the other tab clickable; for example, passing private_space_layout leaves
     * priCloFrdView clickable and priSpaceView not.
     */
    private void setClickableById(int id) {
        priCloFrdView.setClickable(id != priCloFrdView.getId());
        priSpaceView.setClickable(id != priSpaceView.getId());
    }

    /**
     * One listener serves all five top-bar and tab views and dispatches on the view id.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.private_clofrd_layout://私密好友聊天记录
                    // currentFragment is set before the replace so the top-bar handlers below see
                    // the new tab at once.
                    currentFragment = FRAGMENT_PRI_CLO_FRD;
                    mFragmentManager.beginTransaction().replace(R.id.frame_layout, mChatRecordHistoryFragment).commit();
                    setupViewById(v.getId());
                    setClickableById(v.getId());
                    break;

                case R.id.private_space_layout:
                    currentFragment = FRAGMENT_PRI_SPACE;
                    mFragmentManager.beginTransaction().replace(R.id.frame_layout, mPrivateSpaceFragment).commit();
                    setupViewById(v.getId());
                    setClickableById(v.getId());
                    break;

                case R.id.top_layout_left_view:
                    // The left button acts as back on the chat tab, or whenever the space fragment
                    // is not in multi-delete mode. Otherwise it leaves that mode by toggling the
                    // bottom layout and calling doMutiDel. The photo view also checks the space
                    // fragment's mode.
                    if (currentFragment == FRAGMENT_PRI_CLO_FRD || !mPrivateSpaceFragment.isMutiDelPattern()) {
                        finish();
                        break;
                    }
                    bottomLayout.setVisibility(bottomLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    doMutiDel();
                    break;

                case R.id.top_layout_right_view:
                    int visibility;
                    if (currentFragment == FRAGMENT_PRI_CLO_FRD) {
                        Intent mIntent = new Intent(PrivateSpaceActivity.this, FriendListActivity.class);
                        // Starts FriendListActivity with the fragment_type extra set to 289.
                        mIntent.putExtra("fragment_type", 289);
                        startActivity(mIntent);
                        break;
                    }
                    // Outside the chat tab, the bottom layout's visibility is flipped (VISIBLE
                    // becomes GONE and the reverse), and doMutiDel then switches the icon and
                    // notifies the listeners.
                    visibility = bottomLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                    bottomLayout.setVisibility(visibility);
                    doMutiDel();
                    break;
                case R.id.top_layout_center_view:
                    // The dropdown only opens on the space or photo views; on the chat tab a tap
                    // on the title does nothing.
                    if (currentFragment == FRAGMENT_PRI_SPACE || currentFragment == FRAGMENT_PRI_PHOTO) {
                        showPopWindow(topLayout);
                    }
                    break;
            }

        }
    };

    /**
     * The icon is chosen from the space fragment's isMutiDelPattern at the moment of the call,
     * before any listener runs; the listeners are then called in list order.
     */
    protected void doMutiDel() {
        topRightIv.setImageResource(
                mPrivateSpaceFragment.isMutiDelPattern() ? R.drawable.lx_icon_pri_space_right_img
                        : R.drawable.lx_icon_pri_space_right_muti_pattern_img);
        for (onRightFunctionClickListener listener : getmRightClickListeners()) {
            listener.onRightFunctionClick();
        }
    }

    /**
     * Replaced by a new PopupWindow on every showPopWindow call.
     */
    private PopupWindow mPopupWindow;

    /**
     * The order matters. configurePopWindow creates mPopupWindow, and initPopWindowViews fills the
     * four TextView fields; setPopListener needs both.
     */
    private void showPopWindow(View v) {
        View popView = LayoutInflater.from(this).inflate(R.layout.pri_space_pop_layout, null);
        configurePopWindow(popView, v);
        initPopWindowViews(popView);
        setPopListener();
    }

    private void configurePopWindow(View popView, View asDropView) {
        // Width fills the parent and focusable is true, so the popup takes key and touch focus.
        // The empty ColorDrawable background lets outside touches dismiss it on older Android
        // versions.
        mPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        if (!mPopupWindow.isShowing()) {
            // Drops the popup below the top layout, turns the title arrow to pull-up, and dims the
            // frame to alpha 100 of 255.
            mPopupWindow.showAsDropDown(asDropView);
            topCenterIv.setImageResource(R.drawable.lx_icon_pull_up);
            mFrameLayout.getForeground().setAlpha(100);
        } else {
            mPopupWindow.dismiss();
        }
        // Sets the popup's own background to alpha 230 of 255, slightly see-through; this assumes
        // the inflated layout has a background drawable.
        popView.getBackground().setAlpha(230);
    }

    private void setPopListener() {
        popTvAll.setOnClickListener(mPopClickListener);
        popTvPriTalk.setOnClickListener(mPopClickListener);
        popTvCloSpeak.setOnClickListener(mPopClickListener);
        popTvPriPhoto.setOnClickListener(mPopClickListener);
        // Runs on any dismissal, whether from an outside touch or from the popup listener's own
        // dismiss call, so the arrow and the dimming are always reset together.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                topCenterIv.setImageResource(R.drawable.lx_icon_pull_down);
                mFrameLayout.getForeground().setAlpha(0);
            }
        });
    }

    private TextView popTvAll;
    private TextView popTvPriTalk;
    private TextView popTvCloSpeak;
    private TextView popTvPriPhoto;

    private void initPopWindowViews(View popView) {
        popTvAll = (TextView) popView.findViewById(R.id.function_all_tv);
        popTvPriTalk = (TextView) popView.findViewById(R.id.function_pri_msg_tv);
        popTvCloSpeak = (TextView) popView.findViewById(R.id.function_pri_speak_tv);
        popTvPriPhoto = (TextView) popView.findViewById(R.id.function_pri_photo_tv);
    }

    /**
     * Handles the four dropdown entries; each entry ends with the popup dismissed.
     */
    View.OnClickListener mPopClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaving the photo view for any non-photo entry first puts the space fragment back.
            // For example, with photos shown and "all" tapped, currentFragment becomes
            // FRAGMENT_PRI_SPACE and the space fragment is placed in the frame before its type is
            // set.
            if (v.getId() != R.id.function_pri_photo_tv && currentFragment == FRAGMENT_PRI_PHOTO) {
                currentFragment = FRAGMENT_PRI_SPACE;
                mFragmentManager.beginTransaction().replace(R.id.frame_layout, mPrivateSpaceFragment).commit();
            }
            switch (v.getId()) {
                case R.id.function_all_tv:
                    topCenterTitleTv.setText(getString(R.string.pri_space_all));
                    // changeTypeShow is only called when the type changes, so picking the type
                    // already shown just resets the title.
                    if (mPrivateSpaceFragment.getCurrentType() != PrivateSpaceFragment.ContentType.TYPE_ALL) {
                        mPrivateSpaceFragment.changeTypeShow(PrivateSpaceFragment.ContentType.TYPE_ALL);
                    }
                    break;
                case R.id.function_pri_msg_tv:
                    topCenterTitleTv.setText(getString(R.string.pri_zoon_pop_title_pri_talk));
                    if (mPrivateSpaceFragment.getCurrentType() != PrivateSpaceFragment.ContentType.TYPE_PRI_MSG) {
                        mPrivateSpaceFragment.changeTypeShow(PrivateSpaceFragment.ContentType.TYPE_PRI_MSG);
                    }
                    break;
                case R.id.function_pri_speak_tv:
                    topCenterTitleTv.setText(getString(R.string.pri_zoon_pop_title_clo_speak));
                    if (mPrivateSpaceFragment.getCurrentType() != PrivateSpaceFragment.ContentType.TYPE_PRI_VOICE) {
                        mPrivateSpaceFragment.changeTypeShow(PrivateSpaceFragment.ContentType.TYPE_PRI_VOICE);
                    }
                    break;
                case R.id.function_pri_photo_tv:
                    // The photo entry only swaps the fragment and leaves the space fragment's
                    // content type as it was.
                    currentFragment = FRAGMENT_PRI_PHOTO;
                    topCenterTitleTv.setText(getString(R.string.pri_zoon_pop_title_pri_photo));
                    mFragmentManager.beginTransaction().replace(R.id.frame_layout, mPrivatePhotoFragment).commit();
                    break;

            }
            // Dismissing here also fires the onDismiss listener, which restores the arrow and
            // clears the dimming.
            mPopupWindow.dismiss();

        }
    };

    /**
     * 根据传入的ID配置界面
     *
     * @param id ViewID
     */
    private void setupViewById(int id) {
        // Ids other than the two tab layouts match no case in either helper, so the only effect is
        // that setTopView makes the right button visible.
        setTopView(id);
        setBottomLayout(id);
    }

    private void setTopView(int id) {
        setCenterLayout(id);
        // Showing the right button on every tab switch undoes an earlier onMsgEmpty; the
        // fragment's next callback can hide it again.
        rightFunctionView.setVisibility(View.VISIBLE);
        switch (id) {
            case R.id.private_clofrd_layout:
                // The left icon is only set for the chat tab; the space tab keeps the icon already
                // shown.
                topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
                topRightIv.setImageResource(R.drawable.lx_icon_contacts);
                break;
            case R.id.private_space_layout:
                topRightIv.setImageResource(R.drawable.lx_icon_pri_space_right_img);
                break;
        }
    }

    protected void setCenterLayout(int id) {
        switch (id) {
            case R.id.private_clofrd_layout:
                topCenterTitleTv.setText(getString(R.string.title_pri_share_clo_frd));
                // The chat tab has no dropdown, so its arrow is hidden.
                topCenterIv.setVisibility(View.GONE);
                break;
            case R.id.private_space_layout:
                // Entering the space tab resets the title to "all" and the arrow to pull-down.
                topCenterTitleTv.setText(getString(R.string.pri_zoon_pop_title_all));
                topCenterIv.setVisibility(View.VISIBLE);
                topCenterIv.setImageResource(R.drawable.lx_icon_pull_down);
                break;
        }
    }

    /**
     * 更新底部导航栏
     *
     * @param viewId 选中Tab对应ID
     */
    private void setBottomLayout(int viewId) {
        setTextViewTextColor(viewId);
        switch (viewId) {
            case R.id.private_clofrd_layout:
                // The selected tab gets a green background, rgb(0x18, 0x8b, 0x44) or (24, 139,
                // 68); passing null to setBackgroundDrawable clears the other tab's background.
                priCloFrdView.setBackgroundColor(Color.rgb(0x18, 0x8b, 0x44));
                priSpaceView.setBackgroundDrawable(null);
                priCloFrdIv.setImageResource(R.drawable.lx_icon_private_friend_pressed);
                priSpaceIv.setImageResource(R.drawable.lx_icon_private_space_normal);
                break;
            case R.id.private_space_layout:
                priCloFrdView.setBackgroundDrawable(null);
                priSpaceView.setBackgroundColor(Color.rgb(0x18, 0x8b, 0x44));
                priCloFrdIv.setImageResource(R.drawable.lx_icon_private_friend_normal);
                priSpaceIv.setImageResource(R.drawable.lx_icon_private_space_pressed);
                break;
        }
    }

    private void setTextViewTextColor(int btnId) {
        switch (btnId) {
            case R.id.private_clofrd_layout:
                priCloFrdTv.setTextColor(Color.WHITE);
                // The unselected label is grey (193, 193, 193), and the selected one is white.
                priSpaceTv.setTextColor(Color.rgb(193, 193, 193));
                break;
            case R.id.private_space_layout:
                priSpaceTv.setTextColor(Color.WHITE);
                priCloFrdTv.setTextColor(Color.rgb(193, 193, 193));
                break;
        }
    }

    public List<onRightFunctionClickListener> getmRightClickListeners() {
        return mRightClickListeners;
    }

    public void setmRightClickListeners(List<onRightFunctionClickListener> mRightClickListeners) {
        this.mRightClickListeners = mRightClickListeners;
    }

    /**
     * Implemented by components that react to the right button switching multi-delete mode; they
     * are called from doMutiDel.
     */
    public interface onRightFunctionClickListener {

        void onRightFunctionClick();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Code 111 goes to delChatRecord when data is present,
        // and code 17 goes to the relation listener when one is set; super runs afterwards in
        // every case.
        if (resultCode == RESULT_OK) {
            if (requestCode == 111) {
                if (data != null) {
                    delChatRecord(data);
                }
            } else if (requestCode == 17) {
                // When the extra is missing, -1 is passed on as the position.
                int position = data.getIntExtra("operate_item_position", -1);
                if (mChangeFrdRelationListener != null) {
                    mChangeFrdRelationListener.onDelCloFrd(position);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Passes the item position, or -1 when the extra is missing, to the listener set through
     * setmDelListener.
     */
    private void delChatRecord(Intent data) {
        int position = data.getIntExtra("operate_item_position", -1);
        mDelListener.onDelChat(position);
    }

    /**
     * Set from outside through setmDelListener, and called only for request code 111.
     */
    public interface PriChatRecordDelListener {
        void onDelChat(int position);
    }

    public void setmDelListener(PriChatRecordDelListener mDelListener) {
        this.mDelListener = mDelListener;
    }

    @Override
    public void onMsgEmpty() {
        // The right button is hidden only on the space tab, so the chat tab's contacts button is
        // never affected.
        if (currentFragment == FRAGMENT_PRI_SPACE) {
            rightFunctionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMsgNotEmpty() {
        if (currentFragment == FRAGMENT_PRI_SPACE) {
            rightFunctionView.setVisibility(View.VISIBLE);
        }
    }

    public FriendListActivity.ChangeFrdRelationListener getmChangeFrdRelationListener() {
        return mChangeFrdRelationListener;
    }

    public void setmChangeFrdRelationListener(FriendListActivity.ChangeFrdRelationListener mChangeFrdRelationListener) {
        this.mChangeFrdRelationListener = mChangeFrdRelationListener;
    }
}
