/*
 * Android profile panel that inflates the user_setting_view layout into itself, routes taps on
 * each row to an activity or a toast, and keeps two badges in sync: the private-space new-message
 * icon and the community-notification icon. The constructors run init, which inflates the layout,
 * looks up the children, sets both badges and registers listeners with the host activity and the
 * community notification DAO. Name, ID, location, constellation, gender icon and avatar are only
 * filled when refreshUserIcon is called. The avatar is loaded through Universal Image Loader,
 * blurred in a runnable passed to Application.runInBackground, and the result is posted back
 * through runOnUiThread into the blur image view. The host context must be a WhisperMainActivity,
 * because setupListeners casts it.
 */
package com.alrerex.mobile.uicompoent.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AboutActivity;
import com.alrerex.mobile.activity.ApplicationSettingActivity;
import com.alrerex.mobile.activity.BurnReadingActivity;
import com.alrerex.mobile.activity.FavoriteActivity;
import com.alrerex.mobile.activity.FriendListActivity;
import com.alrerex.mobile.activity.LoginPrivateSpaceActivity;
import com.alrerex.mobile.activity.MyHomeActivity;
import com.alrerex.mobile.activity.PersonalHomePageActivity;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.Constants;
import com.alrerex.mobile.dataprovider.entity.CommunityPushVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.CommunityNotificationDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.util.PrivateSettingUtils;
import com.alrerex.mobile.util.StackBlurManager;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Implements two listener interfaces so the host activity's chat data changes and the DAO's
 * incoming community notifications can refresh the badges.
 */
public class UserSettingView extends LinearLayout implements WhisperMainActivity.MessagesDataChangeListener,
        CommunityNotificationDao.OnCommunityNotificationInListener {

    private LayoutInflater mLayoutInflater;
    private ImageView mUserPic;
    /**
     * Shows the blurred copy of the avatar (or of the default avatar); it is only written from the
     * UI-thread runnable in setBlurView.
     */
    private ImageView blurImageView;
    /**
     * Private-space new-message badge, owned by this instance, unlike the static community badge
     * below.
     */
    private ImageView newMsgIv;
    /**
     * This one is static so the static setCommunityNewViewVisible can reach the badge. The most
     * recently inflated or attached instance overwrites it, and it is null until some instance has
     * inflated its layout or after the instance holding it is detached.
     */
    private static ImageView communityNewMsgIv;
    private View personalCenter;
    private View privateShareZoonView;
    private View contactView;
    private View pasterStoreView;
    private View favoritesView;
    private View destroyAfterReadView;
    private View appSettingView;
    private View recommendView;
    private View aboutUsView;
    private TextView userNameTv;
    private TextView userVicIdTv;
    private TextView userLocationTv;
    private TextView userConstellationTv;

    /**
     * Replaced with a new StackBlurManager on every setBlurView run, inside the background
     * runnable.
     */
    private StackBlurManager mStackBlurManager;

    public UserSettingView(Context context) {
        super(context);
        // Every constructor funnels into init, so the view is fully inflated and wired whichever
        // one the framework or code uses.
        init();
    }

    public UserSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The annotation silences lint's API-level check for the three-argument LinearLayout
     * constructor.
     */
    @SuppressLint("NewApi")
    public UserSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Order matters: the layout must be inflated before findViews can look up children, and
     * findViews must fill the fields before setupListeners attaches click handlers to them.
     */
    private void init() {
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        View rootView = mLayoutInflater.inflate(R.layout.user_setting_view, this);
        findViews(rootView);
        setupListeners();
    }

    private void setPriNewMsgViewVisible() {
        // Reads the flag through the application context, so it does not depend on this view's
        // context.
        boolean visible = PrivateSettingUtils.isShowNewMsgIv(Application.getContext());
        // GONE rather than INVISIBLE, so the hidden badge takes no space in the row.
        newMsgIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setupListeners() {
        // The settings button is looked up here only to attach the listener; no field keeps it.
        findViewById(R.id.user_setting_view_bt_setting).setOnClickListener(mClickListener);
        personalCenter.setOnClickListener(mClickListener);
        privateShareZoonView.setOnClickListener(mClickListener);
        contactView.setOnClickListener(mClickListener);
        pasterStoreView.setOnClickListener(mClickListener);
        favoritesView.setOnClickListener(mClickListener);
        destroyAfterReadView.setOnClickListener(mClickListener);
        appSettingView.setOnClickListener(mClickListener);
        recommendView.setOnClickListener(mClickListener);
        aboutUsView.setOnClickListener(mClickListener);
        ((WhisperMainActivity) getContext()).addChatDataChangeListener(this);
        DaoFactory.getCommunityNotificationDao().addNotificationListener(this);
    }

    /**
     * One shared listener for every row; it dispatches on the clicked view's id, so a new row
     * needs both a registration in setupListeners and a case here.
     */
    OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_setting_view_bt_setting:
                    Intent intent = new Intent(getContext(), PersonalHomePageActivity.class);
                    getContext().startActivity(intent);
                    break;
                case R.id.user_setting_personal_center_layout:
                    getContext().startActivity(new Intent(getContext(), MyHomeActivity.class));
                    break;
                case R.id.user_setting_private_share_layout:
                    // When getOpenPrivate is true the login screen always opens; otherwise the
                    // landed state decides between entering the space and logging in.
                    if (UserInfoUtil.getOpenPrivate(getContext())) {
                        getContext().startActivity(new Intent(getContext(), LoginPrivateSpaceActivity.class));
                    } else {
                        checkUserIsLandedPriSpace();
                    }
                    break;
                case R.id.user_setting_contact_layout:
                    getContext().startActivity(new Intent(getContext(), FriendListActivity.class));
                    break;
                case R.id.user_setting_paster_store_layout:
                    // This row and the recommend row only show the toast_doing string and start
                    // nothing.
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_doing), Toast.LENGTH_SHORT).
                            show();
                    break;
                case R.id.user_setting_favorites_layout:
                    getContext().startActivity(new Intent(getContext(), FavoriteActivity.class));
                    break;
                case R.id.user_setting_destroy_after_read_layout:
                    Intent intent5 = new Intent(getContext(), BurnReadingActivity.class);
                    getContext().startActivity(intent5);
                    break;
                case R.id.user_setting_function_setting_layout:
                    getContext().startActivity(new Intent(getContext(), ApplicationSettingActivity.class));
                    break;
                case R.id.user_setting_recommend_layout:
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_doing), Toast.LENGTH_SHORT).
                            show();
                    break;
                case R.id.user_setting_about_us_layout:
                    getContext().startActivity(new Intent(getContext(), AboutActivity.class));
                    break;
                // Ids not listed above are ignored.
                default:
                    break;
            }
        }
    };

    private void findViews(View view) {
        mUserPic = (ImageView) view.findViewById(R.id.user_setting_view_iv_user_icon);
        userNameTv = (TextView) view.findViewById(R.id.user_setting_view_user_name_tv);
        userVicIdTv = (TextView) view.findViewById(R.id.user_setting_view_user_vicID_tv);
        userLocationTv = (TextView) view.findViewById(R.id.user_setting_view_user_location_tv);
        userConstellationTv = (TextView) view.findViewById(R.id.user_setting_view_user_constellation_tv);
        blurImageView = (ImageView) view.findViewById(R.id.blur_iv);
        personalCenter = view.findViewById(R.id.user_setting_personal_center_layout);
        privateShareZoonView = view.findViewById(R.id.user_setting_private_share_layout);
        contactView = view.findViewById(R.id.user_setting_contact_layout);
        pasterStoreView = view.findViewById(R.id.user_setting_paster_store_layout);
        favoritesView = view.findViewById(R.id.user_setting_favorites_layout);
        destroyAfterReadView = view.findViewById(R.id.user_setting_destroy_after_read_layout);
        appSettingView = view.findViewById(R.id.user_setting_function_setting_layout);
        recommendView = view.findViewById(R.id.user_setting_recommend_layout);
        aboutUsView = view.findViewById(R.id.user_setting_about_us_layout);
        newMsgIv = (ImageView) view.findViewById(R.id.pri_space_new_msg_iv);
        // Overwrites the static badge reference, so the instance inflated last becomes the one the
        // static method updates.
        communityNewMsgIv = (ImageView) view.findViewById(R.id.new_message_count);
        // Setting both badges here makes them correct right after inflation, before any
        // refreshUserIcon call.
        setPriNewMsgViewVisible();
        setCommunityNewViewVisible();
    }

    /**
     * Static so callers can refresh the badge without an instance; the null check makes it a no-op
     * while no instance holds a badge.
     */
    public static void setCommunityNewViewVisible() {
        if (communityNewMsgIv != null) {
            communityNewMsgIv.setVisibility(UserInfoUtil.getCommunityNotifIvVisible() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reruns the whole setupViews pass, so badges, texts, constellation, gender icon and avatar
     * are all refreshed, not only the icon.
     */
    public void refreshUserIcon() {
        setupViews();
    }

    protected void checkUserIsLandedPriSpace() {
        // When already landed, the context is cast to Activity and handed to intoPriShareZoon;
        // otherwise the login screen opens.
        if (PrivateSettingUtils.getPriSpaceIsLanded()) {
            PrivateSettingUtils.intoPriShareZoon((Activity) getContext());
        } else {
            getContext().startActivity(new Intent(getContext(), LoginPrivateSpaceActivity.class));
        }
    }

    private void setupViews() {
        setPriNewMsgViewVisible();
        setCommunityNewViewVisible();
        setTextViewText(userNameTv, UserInfoUtil.getUserName(getContext()));
        setTextViewText(userLocationTv, UserInfoUtil.getDistrict(getContext()));
        // String concatenation turns a null ID into the text "VIC ID:null" rather than throwing.
        setTextViewText(userVicIdTv, "VIC ID:" + UserInfoUtil.getVICid(getContext()));
        setConstellation();
        // Runs after the name is set and adds the gender icon to the right of the name text.
        setUserGenderView(UserInfoUtil.getUserSex(getContext()));
        setUserAvatarIv();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-reads the badge on attach so the most recently attached instance owns the static
        // reference.
        communityNewMsgIv = (ImageView) findViewById(R.id.new_message_count);
        setCommunityNewViewVisible();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the static only if it still points at this instance's badge, so detaching an
        // older instance cannot wipe a newer instance's reference.
        if (communityNewMsgIv == findViewById(R.id.new_message_count)) {
            communityNewMsgIv = null;
        }
        super.onDetachedFromWindow();
    }

    private void setBlurView(final Bitmap blurBitmap) {
        // A null bitmap does nothing, and the blur view keeps whatever image it had before.
        if (blurBitmap != null) {
            Application.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    mStackBlurManager = new StackBlurManager(blurBitmap);
                    // The value 20 passed to process sets how strong the blur is.
                    mStackBlurManager.process(20);
                    // This final local shadows the parameter, so the UI runnable receives the
                    // blurred result, not the source bitmap.
                    final Bitmap blurBitmap = mStackBlurManager.returnBlurredImage();
                    Application.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Setting the bitmap inside runOnUiThread keeps the view update off
                            // the background runnable.
                            blurImageView.setImageBitmap(blurBitmap);
                        }
                    });
                }
            });
        }
    }

    private void setTextViewText(TextView textView, String content) {
        textView.setText(content);
    }
    
    private void setUserAvatarIv() {
        // small must not be null, because equals is called on it directly.
        String small = UserInfoUtil.getMiddleAvatar();
        // With no avatar URL, the default drawable becomes the background and is blurred at once;
        // the empty string is still passed to displayImage below, and its callbacks then decide
        // what follows.
        if (small.equals("")) {
            final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
            mUserPic.setBackgroundResource(R.drawable.default_avatar_small);
            setBlurView(defaultBitmap);
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Respects EXIF orientation and caches the decoded avatar both in memory and on disk.
        builder.considerExifParams(true).cacheInMemory(true).cacheOnDisc(true);

        ImageLoader.getInstance().displayImage(small, mUserPic, builder.build(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On a failed load the default avatar is decoded again and set as the image
                // bitmap, not the background, and then blurred.
                Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar_small);
                mUserPic.setImageBitmap(defaultBitmap);
                setBlurView(defaultBitmap);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // A successful load blurs the downloaded bitmap, so the blurred backdrop always
                // matches the displayed avatar.
                setBlurView(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    private void setUserGenderView(String userGender) {
        // Calling equals on the constant tolerates a null gender; any value other than SEX_MALE,
        // null included, gets the female icon.
        if (Constants.SEX_MALE.equals(userGender)) {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.lx_icon_male), null);
        } else  {
            userNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.lx_icon_female), null);
        }
    }

    /*
        *设置用户星座
        *
        */
    private void setConstellation() {
        // Dashes are stripped first: for example "1990-04-05" becomes "19900405", chars 4 to 6
        // give month 4 and the rest give day 5. An empty birth date returns and leaves the
        // previous text. A non-empty value must be a four-digit year followed by month and day, or
        // substring or parseInt throws. The replace calls on the next two lines find no dashes
        // left.
        String birth = UserInfoUtil.getBirth(getContext()).replace("-", "");
        if (birth.length() == 0) return;
        int month = Integer.parseInt(birth.substring(4, 6).replace("-", ""));
        int day = Integer.parseInt(birth.substring(6, birth.length()).replace("-", ""));
        // Encodes the date as MMDD so the ranges compare in calendar order; for example April 5
        // becomes 4 * 100 + 5 = 405, which falls in 321 to 420 and gives Aries.
        int date = month * 100 + day;
        if (321 <= date && date <= 420) {
            userConstellationTv.setText(getContext().getString(R.string.aries));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_aries, 0, 0, 0);
        } else if (421 <= date && date <= 520) {
            userConstellationTv.setText(getContext().getString(R.string.Taurus));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_taurus, 0, 0, 0);
        } else if (521 <= date && date <= 621) {
            userConstellationTv.setText(getContext().getString(R.string.Gemini));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_gemini, 0, 0, 0);
        } else if (622 <= date && date <= 722) {
            userConstellationTv.setText(getContext().getString(R.string.Cancer));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_cancer, 0, 0, 0);
        } else if (723 <= date && date <= 822) {
            userConstellationTv.setText(getContext().getString(R.string.Leo));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_leo, 0, 0, 0);
        } else if (823 <= date && date <= 922) {
            userConstellationTv.setText(getContext().getString(R.string.Virgo));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_virgo, 0, 0, 0);
        } else if (923 <= date && date <= 1022) {
            userConstellationTv.setText(getContext().getString(R.string.libra));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_balance, 0, 0, 0);
        } else if (1023 <= date && date <= 1122) {
            userConstellationTv.setText(getContext().getString(R.string.scorpio));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_scorpio, 0, 0, 0);
        } else if (1123 <= date && date <= 1221) {
            userConstellationTv.setText(getContext().getString(R.string.sagittarius));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_striker, 0, 0, 0);
        } else if (120 <= date && date <= 218) {
            userConstellationTv.setText(getContext().getString(R.string.aquarius));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_iconmyhome_aquarius, 0, 0, 0);
        } else if (219 <= date && date <= 320) {
            userConstellationTv.setText(getContext().getString(R.string.Pisces));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_pisces, 0, 0, 0);
        } else {
            // Every value no branch matched lands here, which covers 1222 to 1231 and 101 to 119,
            // for example 1225 or 115, but also malformed values such as 1340.
            userConstellationTv.setText(getContext().getString(R.string.Capricorn));
            userConstellationTv.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.lx_icon_myhome_capricorn, 0, 0, 0);
        }
    }

    @Override
    public void onMessageDataChanged() {
        // The badge update goes through runOnUiThread, so the view is touched on the UI thread
        // whichever thread calls the listener.
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPriNewMsgViewVisible();
            }
        });
    }

    @Override
    public void onCommunityNotificationIn(CommunityPushVO communityPushVo) {
        Application.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Updates the static badge, which belongs to whichever instance last inflated or
                // attached, not necessarily this one.
                setCommunityNewViewVisible();
            }
        });
    }
}
