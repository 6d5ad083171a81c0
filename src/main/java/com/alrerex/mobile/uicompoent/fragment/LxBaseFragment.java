package com.alrerex.mobile.uicompoent.fragment;

import android.widget.Toast;

import roboguice.fragment.RoboFragment;

/**
 * Base of the app's fragments: a RoboGuice support fragment, so subclasses get @InjectView and
 * @Inject fields, with short toasts like LxBaseActivity's.
 */
public class LxBaseFragment extends RoboFragment {

	protected void toast(int resId) {
		Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
	}

	public void toast(String info) {
		Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
	}
}
