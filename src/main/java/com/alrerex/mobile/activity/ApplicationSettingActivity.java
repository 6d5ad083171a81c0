/*
 * Drives the application settings screen: onCreate fills the shared title bar and the version
 * label, then routes every tappable row to one click listener that switches on the view id. Each
 * row does one of these: open another settings activity, run a contact sync, clear cached files or
 * chat records behind a confirmation dialog, or ask the server for a newer version. The version
 * check flows from doCheckVersion through a network callback into createConfirmDialog, which opens
 * the download link. The check also records in UserInfoUtil when the update prompt was shown.
 */
package com.alrerex.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.NewVersionAppVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import roboguice.inject.InjectView;

public class ApplicationSettingActivity extends LxBaseActivity {
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView leftIV;
    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTV;
    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView rightIV;
    @InjectView(R.id.setting_message_linlayout)
    private LinearLayout settingMessage;
    @InjectView(R.id.clean_cache_linlayout)
    private LinearLayout cleanCache;
    @InjectView(R.id.check_version_linlayout)
    private LinearLayout checkVersion;
    @InjectView(R.id.synchronization_mobile_linlayout)
    private LinearLayout synchronizationMobile;
    @InjectView(R.id.setting_privacy_linlayout)
    private LinearLayout settingPrivacy;
    @InjectView(R.id.version)
    private TextView version;
    @InjectView(R.id.chat_record_linlayout)
    private LinearLayout cleanChat;
    @InjectView(R.id.synchronizationLinlayout)
    private LinearLayout synchronization;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView comes before initData and addListener because the @InjectView fields are
        // only filled once the layout is set, and both methods read them.
        setContentView(R.layout.app_setting_layout);
        initData();
        addListener();
    }

    private void initData() {
        leftIV.setImageResource(R.drawable.lx_btn_back_normal);
        centerTV.setText(getString(R.string.function_setting));
        rightIV.setVisibility(View.GONE);
        version.setText(AlrerexUtil.getVersionName(getApplicationContext()));
    }

    /**
     * Every row shares the single clickListener, so a row added to the layout also needs a case in
     * its switch. Without one, its tap falls to the default branch and does nothing.
     */
    private void addListener() {
        leftIV.setOnClickListener(clickListener);
        settingMessage.setOnClickListener(clickListener);
        cleanCache.setOnClickListener(clickListener);
        checkVersion.setOnClickListener(clickListener);
        synchronizationMobile.setOnClickListener(clickListener);
        settingPrivacy.setOnClickListener(clickListener);
        cleanChat.setOnClickListener(clickListener);
        synchronization.setOnClickListener(clickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is handled here: every result, including one for the 333 code that
        // showDialog attaches, returns without any further action.
        switch (requestCode) {
            default:
                return;
        }
    }

    /**
     * A field initialised when the activity object is constructed, so it already exists when
     * addListener hands it to the views in onCreate.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // Filled by the sync case on each tap with findViewById, since this hint view is not among
        // the injected fields.
        private LinearLayout network_error_hint_friend_layout;

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.whisper_mainactivity_top_left_iv:
                    finish();
                    break;

                case R.id.setting_message_linlayout:

                    Intent intent = new Intent(ApplicationSettingActivity.this, SettingMessageActivity.class);
                    startActivity(intent);

                    break;
                case R.id.clean_cache_linlayout:
                    cleanCache();

                    break;
                case R.id.check_version_linlayout:
                    doCheckVersion();
                    break;
                case R.id.synchronization_mobile_linlayout:
                    network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);

                    // With a network, the error hint is hidden and the synchronization layout is
                    // shown while the contacts sync runs. The callback hides that layout again on
                    // both outcomes, so a failed sync does not leave it on screen.
                    if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                        network_error_hint_friend_layout.setVisibility(View.GONE);
                        synchronization.setVisibility(View.VISIBLE);
                        AddFriendUtil.syncContracts(new AddFriendUtil.OnSyncFinishedListener() {
                            @Override
                            public void onSyncFinished(boolean isSuccess) {
                                if (isSuccess) {
                                    //if success ,update the ui
                                    toast(getString(R.string.sync_success));
                                    synchronization.setVisibility(View.GONE);
                                } else {
                                    toast(getString(R.string.sync_failed));
                                    synchronization.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                        // Without a network nothing is synced; the error hint is shown and given
                        // to AlrerexUtil.dismissHintAfterTime with 2000 so it is hidden again
                        // later.
                        AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                    }

                    break;
                case R.id.setting_privacy_linlayout:
                    Intent privacyIntent = new Intent(ApplicationSettingActivity.this, PrivacySettingActivity.class);
                    startActivity(privacyIntent);
                    break;
                case R.id.chat_record_linlayout:
                    cleanChat();

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the installed version code and the current locale to the checkLastestAppInfo API, and
     * turns the reply into either an update dialog or a move to CheckVersonActivity.
     */
    private void doCheckVersion() {

        RequestParams mParams = new RequestParams(this);
        mParams.put("vc", AppInfoUtil.getAppVersionCode(this));
        // locale.toString gives forms such as en_US, or just en when the locale has no country
        // part.
        mParams.put("lang", getResources().getConfiguration().locale.toString());
        WhisperDataPrivoder.executeNetworkApi("checkLastestAppInfo", mParams, new ResponseListener() {

            @Override
            public void onResponse(ResponseResult result) {
                // Only status 2000 is cast to NewVersionAppVO and shown as an update dialog; any
                // other status opens CheckVersonActivity instead.
                if (result.status == 2000) {
                    NewVersionAppVO appVo = (NewVersionAppVO) result;
                    createConfirmDialog(appVo);
                    // A mandatory value of 0 or less stores the current time as the prompt time,
                    // and a positive value stores 0L. For example, mandatory 1 writes 0L and also
                    // passes true to the dialog's last argument.
                    if (appVo.mandatory <= 0) {
                        // the setting of "mandatory" means the update is not mandatory
                        UserInfoUtil.setShowUpdateDlgTime(getBaseContext(), System.currentTimeMillis());
                    } else {
                        UserInfoUtil.setShowUpdateDlgTime(getBaseContext(), 0L);
                    }
                } else {
                    Intent intent = new Intent(ApplicationSettingActivity.this, CheckVersonActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                // A failed request is only logged, so the user sees neither a dialog nor a new
                // screen.
                LxLog.d("checkLastestAppInfo", detailMessage);
            }

        });
    }

    /**
     * appVo is final because the positive-button listener reads its downloadUrl after this method
     * has returned. The dialog's last argument is true exactly when mandatory is positive.
     */
    private void createConfirmDialog(final NewVersionAppVO appVo) {
        AlertDialogManager.createConfirmUpdateDialog(this, appVo.desc, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                // Confirming hands downloadUrl to an ACTION_VIEW intent, so whichever installed
                // app handles that link opens it; the negative listener passed is null.
                mIntent.setData(Uri.parse(appVo.downloadUrl));
                startActivity(mIntent);
            }
        }, null, appVo.mandatory > 0).show();
    }

    /**
     * Builds a confirm or cancel prompt with an empty title and the new_version text, and tags it
     * with this class and request code 333 for AlertDialogManager.
     */
    protected void showDialog() {
        AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
        mInfo.title = "";
        mInfo.content = getString(R.string.new_version);
        mInfo.negativeButton = getString(R.string.cancel);
        mInfo.positiveButton = getString(R.string.confirm);
        mInfo.callBackclass = ApplicationSettingActivity.class;
        mInfo.requestCode = 333;
        AlertDialogManager.showConfirmOrCancelDialog(this, mInfo);
    }

    /**
     * clean cache
     */
    private void cleanCache() {
        // The dialog is created first and its custom view is set afterwards. Both buttons capture
        // this same final instance so either one can dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(getApplicationContext(), R.layout.clean_chat_dialog_layout, null);
        TextView cleanConnet = (TextView) view.findViewById(R.id.clean_conet);
        cleanConnet.setText(getString(R.string.clean_all_content));
        // Zero spacing on all four sides lets the inflated layout fill the dialog's content area.
        dialog.setView(view, 0, 0, 0, 0);
        TextView sure = (TextView) view.findViewById(R.id.sure_tv);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The success toast and the dismissal happen at once. clearAllCache reports
                // completion to a listener that does nothing, so the screen never waits for the
                // clear to finish.
                toast(getString(R.string.clean_success));
                dialog.dismiss();
                AppInfoUtil.clearAllCache(new AppInfoUtil.OnClearFinishedListener() {
                    @Override
                    public void onClearFinished() {

                    }
                });

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Reuses the cache dialog's layout but leaves its content text as inflated, unlike cleanCache,
     * which replaces it with clean_all_content.
     */
    private void cleanChat() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        View view = View.inflate(getApplicationContext(), R.layout.clean_chat_dialog_layout, null);

        dialog.setView(view, 0, 0, 0, 0);
        TextView sure = (TextView) view.findViewById(R.id.sure_tv);
        TextView cancel = (TextView) view.findViewById(R.id.cancel_tv);
        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chat-record table is cleared before the toast and dismissal; Cancel only
                // closes the dialog and leaves the records untouched.
                DaoFactory.getChatRecordDao().clearData();
                toast(getString(R.string.clean_success));
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
