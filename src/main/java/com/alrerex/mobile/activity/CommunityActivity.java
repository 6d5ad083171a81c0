/*
 * Hosts a CommunityFragment in the flCommunity container under a header with a back button and a
 * title. It uses the platform android.app fragment classes rather than the support library.
 */
package com.alrerex.mobile.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.fragment.CommunityFragment;

public class CommunityActivity extends LxBaseActivity implements View.OnClickListener{

    //返回
    private TextView tvReturn = null;
    //标题
    private TextView tvTitle = null;
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.community_frament_layout);
        
        tvReturn = (TextView) findViewById(R.id.tv_head_left_button);
        tvTitle = (TextView) findViewById(R.id.tv_head_textView);
        // The fragment is added only on first creation. After recreation the FragmentManager
        // restores the existing fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            CommunityFragment titleFragment = new CommunityFragment();
            fragmentTransaction.add(R.id.flCommunity, titleFragment);
            fragmentTransaction.commit();
        }
        
        
        // The header views are looked up with findViewById instead of injection, so this setup has
        // to come after setContentView.
        tvReturn.setBackgroundResource(R.drawable.back_button_selector);
        tvReturn.setOnClickListener(this);
        tvTitle.setText(getString(R.string.title_community));
	}
	
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch(id) {
            case R.id.tv_head_left_button:
                finish();
                break;
        }
    }
    
}
