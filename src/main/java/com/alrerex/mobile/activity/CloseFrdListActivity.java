/*
 * Shows a header with a back icon and a title. The left header view closes the screen and the
 * right one opens FriendListActivity.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class CloseFrdListActivity extends LxBaseActivity {
    @InjectView(R.id.top_layout_left_view) private View leftFunctionView;
    @InjectView(R.id.top_layout_right_view) private View rightFunctionView;
    @InjectView(R.id.whisper_mainactivity_top_left_iv) private ImageView topLeftIv;
    @InjectView(R.id.whisper_mainactivity_top_center_tv) private TextView topCenterTv;
    
    /**
     * One listener serves both header views, dispatching on view id. Any other id is ignored.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.top_layout_left_view:
                finish();
                break;
            case R.id.top_layout_right_view:
                startActivity(new Intent(CloseFrdListActivity.this, FriendListActivity.class));
                break;
            }
            
        }
    };
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.close_frd_list_layout);
        // setupViews and setupListeners read the @InjectView fields, so they run after
        // setContentView.
        setupViews();
        setupListeners();
    }

    private void setupListeners() {
        rightFunctionView.setOnClickListener(mClickListener);
        leftFunctionView.setOnClickListener(mClickListener);
    }

    private void setupViews() {
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topCenterTv.setText(getString(R.string.title_pri_share_clo_frd));
    } 
    
}
