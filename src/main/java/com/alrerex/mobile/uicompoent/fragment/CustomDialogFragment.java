/*
 * Builds an AlertDialog in one of two forms chosen by DialogType: a title and message with Cancel
 * and OK buttons, or a single-choice list of names. getInstance packs the names and the type into
 * the fragment arguments, and the setters supply title, message and listeners on the instance.
 * onCreateDialog passes the type to createDialogBuilder, creates the dialog and then gives its
 * window a transparent background. A tap on one of the first three list rows is routed to the
 * matching DialogChoiceListener method.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.alrerex.mobile.R;

import java.io.Serializable;

import roboguice.fragment.RoboDialogFragment;

public class CustomDialogFragment extends RoboDialogFragment{
	
	public static final String BTN_NAMES_ARRAY = "btnNamesArray";
	private static final String DIALOG_TYPE = "dlg_type";
	private static final String DIALOG_TITLE = "dlg_title";
	private static final String DIALOG_MESSAGE = "dlg_message";
	/**
	 * Row indexes of the choice list: row 0 calls onFirstChose, row 1 calls onSecondChose and row
	 * 2 calls onThridChose.
	 */
	private static final int DLG_FIRST_FUNCTION_BTN = 0;
	private static final int DLG_SECOND_FUNCTION_BTN = 1;
	private static final int DLG_THRID_FUNCTION_BTN = 2;
	private DialogChoiceListener mChoiceListener;
	private String dlgTitle = "";
	private String message;
	private DialogInterface.OnClickListener mConfirmListener;
	private DialogInterface.OnClickListener mCancelListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restored values replace the field defaults, so a recreated dialog shows the title
			// and message it had before.
			dlgTitle = savedInstanceState.getString(DIALOG_TITLE);
			message = savedInstanceState.getString(DIALOG_MESSAGE);
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(DIALOG_TITLE, dlgTitle);
		outState.putString(DIALOG_MESSAGE, message);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {	
		// The dialog type comes only from the arguments that getInstance sets. Title and message
		// are kept across recreation; listeners are plain fields, so they must be set through the
		// setters before the dialog is built.
		DialogType dlgType = (DialogType) getArguments().getSerializable(DIALOG_TYPE);
		AlertDialog.Builder mBuilder = createDialogBuilder(dlgType);
		AlertDialog dialog = mBuilder.create();
		configDialog(dialog);
		return dialog;
	}
	private void configDialog(AlertDialog dialog) {
		// This runs after create(), on the created dialog's window, and sets the drawable as the
		// window background.
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.color_transparent);	
	}
	private AlertDialog.Builder createDialogBuilder(DialogType dlgType) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		// dlgType must not be null, because a switch on a null enum throws NullPointerException.
		switch(dlgType){
		case TYPE_CONFIRM_OR_CANCEL:
			mBuilder.setTitle(dlgTitle)
			.setMessage(message)
			.setNegativeButton(getString(R.string.cancel), mCancelListener)
			.setPositiveButton(getString(R.string.ok), mConfirmListener);
			break;
		case TYPE_MUTI_CHOICE:
			// Each name from the arguments becomes one row, laid out with edit_pic_item.
			ListAdapter adapter = new ArrayAdapter<String>(getActivity(),
					R.layout.edit_pic_item, buildChoiceItems());
			// A checked item of -1 starts the list with no row selected.
			mBuilder.setSingleChoiceItems(adapter, -1,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog is dismissed before the callback runs. Rows 0 to 2 map to
							// the three listener methods, and later rows do nothing.
							// A tap does nothing more when mChoiceListener is not set.
							dialog.dismiss();
							if (mChoiceListener == null) {
								return;
							}
							switch (which) {
							case DLG_FIRST_FUNCTION_BTN:
								mChoiceListener.onFirstChose();
								break;
							case DLG_SECOND_FUNCTION_BTN:
								mChoiceListener.onSecondChose();
								break;
							case DLG_THRID_FUNCTION_BTN:
								mChoiceListener.onThridChose();
								break;
							}
						}
					});
			break;

		}
		return mBuilder;
	}

	private String[] buildChoiceItems() {
		String[] btnNames = getArguments().getStringArray(BTN_NAMES_ARRAY);
		return btnNames;
	}

	/**
	 * choiceItems is only read for TYPE_MUTI_CHOICE.
	 */
	public static CustomDialogFragment getInstance(String[] choiceItems ,
			DialogType dlgType) {
		CustomDialogFragment mFragment = new CustomDialogFragment();
		Bundle mBundle = new Bundle();
		mBundle.putStringArray(BTN_NAMES_ARRAY, choiceItems);
		mBundle.putSerializable(DIALOG_TYPE, dlgType);
		mFragment.setArguments(mBundle);
		return mFragment;
	}
	public void setmChoiceListener(DialogChoiceListener mChoiceListener) {
		this.mChoiceListener = mChoiceListener;
	}
	public void setTitle(String title) {
		this.dlgTitle = title;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * The first listener goes to the OK (positive) button and the second goes to the Cancel
	 * (negative) button.
	 */
	public void setDlgClickListener(DialogInterface.OnClickListener clickListener, 
			DialogInterface.OnClickListener backClickListener){
		mConfirmListener = clickListener;
		mCancelListener = backClickListener;
	}
	public interface DialogChoiceListener {
		public void onFirstChose();

		public void onSecondChose();
		
		public void onThridChose();
	}
	
	/**
	 * Serializable lets the type travel in the arguments Bundle through putSerializable.
	 */
	public enum DialogType implements Serializable{
		TYPE_CONFIRM_OR_CANCEL,
		TYPE_MUTI_CHOICE,
	}
}
