/*
 * Builds the user settings panel as a LinearLayout that inflates its own layout into itself, then
 * wires the rows to one shared click listener that opens a settings, favorites, help or about
 * activity, or switches the main screen to the user's home page. Two checkboxes mirror
 * friend-adding preferences that are read from and written back through UserInfoUtil, and a text
 * line shows the app version. refreshUserIcon fills in the name, district, sex icon and avatar.
 * When the window becomes visible, a stored avatar URI can replace that avatar.
 */
package com.alrerex.mobile.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AboutUs;
import com.alrerex.mobile.activity.FavoriteActivity;
import com.alrerex.mobile.activity.HelpActivity;
import com.alrerex.mobile.activity.MainActivityTwo;
import com.alrerex.mobile.activity.MainActivtyGroup;
import com.alrerex.mobile.activity.UserDetailSetting;
import com.alrerex.mobile.common.Constants;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UserSettingView extends LinearLayout
{

    /**
     * Avatar image, set by refreshUserIcon from the cached file or the image loader, and by
     * onWindowVisibilityChanged from the stored URI.
     */
    private ImageView mUserPic;
    // 用户名
    private TextView user_setting_view_user_name;
    // 所在区间
    private TextView user_setting_view_user_location;

    /**
     * Result of inflating into this view: with a non-null root the inflater returns that root, so
     * this is the panel itself and serves as the search root for findViewById.
     */
    private View view;
    // 布局扩展器
    private LayoutInflater mLayoutInflater;

    private View user_setting_view_tv_homepage;

    private RelativeLayout user_setting_view_rl_about_us;

    private RelativeLayout user_setting_view_rl_update_version;

    private RelativeLayout user_setting_view_rl_help;

    private RelativeLayout user_setting_view_rl_function_setting;

    private RelativeLayout user_setting_view_rl_favorite;

    private ImageView user_setting_view_iv_favorite;

    private ImageView user_setting_view_iv_function_setting;

    private ImageView user_setting_view_iv_help;

    private View user_setting_view_line;

    private View user_setting_view_line_two;

    /**
     * Held as a plain View because it only needs the click listener and is never cast to a widget
     * type.
     */
    private View user_setting_view_bt_setting;

    private CheckBox user_setting_view_cb_auto_add_friend;

    private CheckBox user_setting_view_cb_allow_add_friend;

    private LinearLayout user_setting_view_ll_featureset;

    /**
     * All three constructors end in init, so the layout is inflated whether the view is built in
     * code or from XML.
     */
    public UserSettingView(Context context)
    {
        super(context);

        init();
    }

    public UserSettingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init();
    }

    /**
     * The annotation silences lint's API-level warning for the three-argument LinearLayout
     * constructor; init runs just as in the other constructors.
     */
    @SuppressLint("NewApi")
    public UserSettingView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * findViews must come first: initViewData reads view and the checkbox and row fields that
     * findViews assigns, which are null before that.
     */
    private void init()
    {
        findViews();
        initViewData();
    }

    /**
     * As a field initializer this runs right after super returns and before init, so it is already
     * set when findViews and initViewData register it.
     */
    OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches on the clicked view's id; an id not listed falls to default and does
            // nothing.
            switch (v.getId())
            {
            // The settings button and the function-setting row both open UserDetailSetting.
            case R.id.user_setting_view_bt_setting:
            {
                Intent intent = new Intent(getContext(), UserDetailSetting.class);
                getContext().startActivity(intent);
            }
                break;
            case R.id.user_setting_view_tv_homepage:
                // Acts only when the main activity instance exists, closing the open layer before
                // switching to the home page; with no instance the click is ignored.
                if (MainActivityTwo.getInstance() != null)
                {
                    MainActivtyGroup.instance().closeLayer();
                    MainActivityTwo.getInstance().goToMyHome();
                }
                break;

            case R.id.user_setting_view_rl_favorite:
            {
                Intent intent = new Intent(getContext(), FavoriteActivity.class);
                // Passes the string favorite under the key type to the started activity.
                intent.putExtra("type", "favorite");
                getContext().startActivity(intent);
            }
                break;
            case R.id.user_setting_view_rl_function_setting:
                getContext().startActivity(new Intent(getContext(), UserDetailSetting.class));
                break;
            case R.id.user_setting_view_rl_help:
                getContext().startActivity(new Intent(getContext(), HelpActivity.class));
                break;
            case R.id.user_setting_view_rl_about_us:
                getContext().startActivity(new Intent(getContext(), AboutUs.class));
                break;
            default:
                break;
            }

        }
    };

    /**
     * 赋值
     */
    private void findViews()
    {
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views as children of this panel.
        view = mLayoutInflater.inflate(R.layout.user_setting_view, this);

        // 用户头象
        mUserPic = (ImageView) view.findViewById(R.id.user_setting_view_iv_user_icon);

        // 个人设置
        user_setting_view_bt_setting = view.findViewById(R.id.user_setting_view_bt_setting);

        // 所在区间
        user_setting_view_user_location = (TextView) view.findViewById(R.id.user_setting_view_user_location);

        // 用户名
        user_setting_view_user_name = (TextView) view.findViewById(R.id.user_setting_view_user_name);

        // 个人主页
        user_setting_view_tv_homepage = view.findViewById(R.id.user_setting_view_tv_homepage);

        // 个人收藏
        user_setting_view_rl_favorite = (RelativeLayout) view.findViewById(R.id.user_setting_view_rl_favorite);
        user_setting_view_rl_function_setting = (RelativeLayout) view.findViewById(R.id.user_setting_view_rl_function_setting);
        user_setting_view_rl_help = (RelativeLayout) view.findViewById(R.id.user_setting_view_rl_help);
        user_setting_view_rl_update_version = (RelativeLayout) view.findViewById(R.id.user_setting_view_rl_update_version);
        user_setting_view_rl_about_us = (RelativeLayout) view.findViewById(R.id.user_setting_view_rl_about_us);

        user_setting_view_iv_favorite = (ImageView) view.findViewById(R.id.user_setting_view_iv_favorite);
        user_setting_view_iv_function_setting = (ImageView) view.findViewById(R.id.user_setting_view_iv_function_setting);
        user_setting_view_iv_help = (ImageView) view.findViewById(R.id.user_setting_view_iv_help);
        user_setting_view_line = view.findViewById(R.id.user_setting_view_line);
        user_setting_view_line_two = view.findViewById(R.id.user_setting_view_line_two);

        /** 自动添加好友 */
        user_setting_view_cb_auto_add_friend = (CheckBox) view.findViewById(R.id.user_setting_view_cb_auto_add_friend);

        /** 允许他人添加好友 */
        user_setting_view_cb_allow_add_friend = (CheckBox) view.findViewById(R.id.user_setting_view_cb_allow_add_friend);
        user_setting_view_ll_featureset = (LinearLayout) view.findViewById(R.id.user_setting_view_ll_featureset);

        // 功能设置 设置监听
        user_setting_view_rl_function_setting.setOnClickListener(clickListener);
        // 收藏 设置监听
        user_setting_view_rl_favorite.setOnClickListener(clickListener);
        // 个人设置 设置监听
        user_setting_view_bt_setting.setOnClickListener(clickListener);
        // 个人主页 设置监听
        user_setting_view_tv_homepage.setOnClickListener(clickListener);

    }

    private void initViewData()
    {
        // 显示当前版本
        TextView mCurrentVersion = (TextView) view.findViewById(R.id.curent_version);
        // Shows the label string followed directly by the version name, with no separator added
        // here.
        mCurrentVersion.setText(new StringBuilder(getContext().getString(R.string.label_current_ver)).append(AlrerexUtil.getVersionName(getContext())).toString());

        // States are loaded before the change listeners are attached, so this initial setChecked
        // does not write the same values back through UserInfoUtil.
        user_setting_view_cb_auto_add_friend.setChecked(UserInfoUtil.getAutoAddFri(getContext()));
        user_setting_view_cb_allow_add_friend.setChecked(UserInfoUtil.getAcceptAddFri(getContext()));

        // Each toggle is saved at once through UserInfoUtil, with no separate save step.
        user_setting_view_cb_auto_add_friend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserInfoUtil.setAutoAddFri(getContext(), isChecked);
            }
        });

        user_setting_view_cb_allow_add_friend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                UserInfoUtil.setAcceptAddFri(getContext(), isChecked);
            }
        });

        // Help and about-us get the shared listener here rather than in findViews; this works
        // because the listener field was set before init ran.
        user_setting_view_rl_help.setOnClickListener(clickListener);
        user_setting_view_rl_about_us.setOnClickListener(clickListener);
    }

    private void dialog()
    {
    }

    /**
     * Reads the name, district, sex and user id from UserInfoUtil on each call, so calling it
     * again after those values change updates the panel.
     */
    public void refreshUserIcon()
    {
        user_setting_view_user_location.setText(UserInfoUtil.getDistrict(getContext()));
        user_setting_view_user_name.setText(UserInfoUtil.getUserName(getContext()));

        // Because the constant is the receiver, a null sex does not throw and, like any value
        // other than male, shows the female icon.
        if (Constants.SEX_MALE.equals(UserInfoUtil.getUserSex(getContext())))
        user_setting_view_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.lx_icon_male), null);
        else
        user_setting_view_user_name.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.drawable.lx_icon_female), null);

        // The user id is joined with .png before String.valueOf runs; for id 42 the file is 42.png
        // in the big head icon directory.
        File picPath = new File(IOUtils.getUserBigHeadIconDir(), String.valueOf(UserInfoUtil.getUserId(getContext()) + ".png"));

        // With no cached file, the image loader fetches the avatar from the path given by IOUtils
        // into mUserPic, using the head-icon cache type.
        if (!picPath.exists())
        {
            ImageLoader.getInstance(getContext()).DisplayImage(IOUtils.getOOSMyselfHeadIconPath(getContext()), MainActivtyGroup.instance(), mUserPic,
                    IOUtils.ImageCacheType.USER_HEAD_ICON);
        }

        else
        {
            // If the file disappears after the exists check, opening throws FileNotFoundException,
            // which is only logged and leaves bitmap null.
            Bitmap bitmap = null;
            FileInputStream fis = null;
            try
            {
                fis = new FileInputStream(picPath);
                bitmap = BitmapFactory.decodeStream(fis);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Closed in finally so the stream is released whether or not decoding succeeded; a
                // close failure is only logged.
                if (fis != null)
                {
                    try
                    {
                        fis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // decodeStream yields null for data it cannot decode, and in that case the avatar
            // keeps its previous image.
            if (bitmap != null)
            {
                mUserPic.setImageBitmap(bitmap);
            }

        }
        return;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // Runs each time the window turns visible; a non-null stored URI replaces whatever
        // refreshUserIcon put in the avatar, and a null URI leaves it unchanged.
        if (visibility == VISIBLE)
        {
            Uri uri = UserInfoUtil.getUserHeadIcon(getContext());
            if (uri != null)
            {
                mUserPic.setImageURI(uri);
            }
        }

    }

}
