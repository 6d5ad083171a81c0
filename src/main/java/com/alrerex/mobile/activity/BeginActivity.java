package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alrerex.mobile.R;

/**
 * Landing screen of a logged-out user: log in or register. Login and register come back here
 * with their back button, so this screen closes when it opens either.
 */
public class BeginActivity extends LxBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.begin_layout);
		findViewById(R.id.Btn_navigation_login).setOnClickListener(this);
		findViewById(R.id.Btn_natigation_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> next = v.getId() == R.id.Btn_navigation_login ? LoginActivity.class : RegisterActivity.class;
		startActivity(new Intent(this, next));
		finish();
	}
}
