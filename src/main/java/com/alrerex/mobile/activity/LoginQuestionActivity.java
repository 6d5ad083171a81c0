/*
 * A dimmed, dialog-style screen that sends the user to RegisterActivity either in
 * password-retrieval form (textDia) or plainly (textTel), or just closes on cancel. When the
 * caller supplied an "AutoLogin" extra, each forward intent carries an AutoLogin marker too. Every
 * click finishes this screen.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;

import roboguice.inject.InjectView;

public class LoginQuestionActivity extends LxBaseActivity {
	@InjectView(R.id.textDia)
	private TextView textDia;
	@InjectView(R.id.textTel)
	private TextView textTel;
	@InjectView(R.id.textCancel)
	private TextView textCancel;
	private String mStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_dialog_login);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.5f; // 设置阴影透明度
		getWindow().setAttributes(lp);
		// dimAmount takes effect only together with FLAG_DIM_BEHIND, which darkens the activity
		// underneath by half.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		textDia.setOnClickListener(this);
		textTel.setOnClickListener(this);
		textCancel.setOnClickListener(this);
		// Only whether this is null matters: a non-null value adds an AutoLogin extra to whichever
		// RegisterActivity intent is sent.
		mStr = getIntent().getStringExtra("AutoLogin");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textDia:
			Intent intentRetrieve = new Intent();
			intentRetrieve.setClass(Application.getContext(),RegisterActivity.class);
			intentRetrieve.putExtra("retrievePass",getString(R.string.title_retrievePass));
			if(mStr!=null)
			{
				// On this path the AutoLogin extra carries the retrieve-password title string,
				// while the textTel path uses "Auto".
				intentRetrieve.putExtra("AutoLogin",getString(R.string.title_retrievePass));
			}
			startActivity(intentRetrieve);
			break;
		case R.id.textTel:
			Intent intent = new Intent(Application.getContext(),RegisterActivity.class);
			if(mStr!=null)
			{
			  intent.putExtra("AutoLogin","Auto");	
			}
			startActivity(intent);
			break;
		}
		// This runs for every click, including cancel and unmatched ids, so the screen always
		// closes after a tap. The base class's onClick is then called.
		finish();
		super.onClick(v);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
