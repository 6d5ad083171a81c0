/*
 * Fragment-capable base activity that removes the window title before any subclass sets its
 * content view.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.Window;

import roboguice.activity.RoboFragmentActivity;

public class LxBaseFragmentActivity extends RoboFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
