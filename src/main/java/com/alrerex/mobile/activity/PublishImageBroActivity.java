/*
 * Shows one image from the path in the launching intent, with a back button and a delete button in
 * the top bar. Delete opens a confirm dialog through AlertDialogManager tagged with
 * REQUEST_DEL_IMG. A positive result arrives in onActivityResult, which stores the item position
 * in PublishNewsActivity.TO_DEL_POSITION, returns RESULT_OK to the caller and finishes.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * 发布信息预览大图界面
 */
public class PublishImageBroActivity extends LxBaseActivity {

    @InjectView(R.id.whisper_mainactivity_top_center_tv)
    private TextView centerTitleTv;
    @InjectView(R.id.whisper_mainactivity_top_left_iv)
    private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_right_iv)
    private ImageView topRightIv;
    @InjectView(R.id.top_layout_left_view)
    private View leftFunctionView;
    @InjectView(R.id.top_layout_right_view)
    private View rightFunctionView;
    @InjectView(R.id.publish_browser_iv)
    private ImageView browserIv;

    private String imagePath;
    /**
     * Used as the dialog's requestCode and matched in onActivityResult to recognize the
     * confirmation.
     */
    public static final int REQUEST_DEL_IMG = 1;
    /**
     * Static, so every instance shares one value and each launch overwrites it in initData.
     */
    private static int operateItemPosition;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_news_img_browser_layout);
        initData();
        setupViews();
        setupListeners();
    }

    private void setupListeners() {
        // This activity is the listener, so clicks reach the onClick override below.
        leftFunctionView.setOnClickListener(this);
        rightFunctionView.setOnClickListener(this);

    }

    private void setupViews() {
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topRightIv.setImageResource(R.drawable.lx_icon_clear_normal);
        // The path goes through UriUtil.CheckUri before ImageLoader loads it into the view.
        ImageLoader.getInstance().displayImage(UriUtil.CheckUri(imagePath), browserIv);
    }

    private void initData() {
        // Stays -1 when the caller did not pass operate_item_pos.
        operateItemPosition = getIntent().getIntExtra("operate_item_pos", -1);
        imagePath = getIntent().getStringExtra("image_path");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;
            case R.id.top_layout_right_view:
                showDelDlg();
                break;
        }
        // The superclass handler runs after the local one for every click, including after finish.
        super.onClick(v);
    }

    /**
     * 删除图片确认对话框
     */
    private void showDelDlg() {
        AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        // Passes this class and REQUEST_DEL_IMG with the dialog; onActivityResult treats a
        // RESULT_OK with that code as the user confirming.
        mDialogInfo.callBackclass = getClass();
        mDialogInfo.content = getString(R.string.del_the_pic);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        mDialogInfo.positiveButton = getString(R.string.ok);
        mDialogInfo.requestCode = REQUEST_DEL_IMG;
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_DEL_IMG:
                    // The position goes back through a static field instead of result extras, and
                    // setResult carries no data.
                    PublishNewsActivity.TO_DEL_POSITION = operateItemPosition;
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }


}
