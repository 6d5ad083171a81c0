/*
 * Builds the app's Android dialogs through static factory methods. Each AlertDialog factory sets a
 * title, message and buttons on an AlertDialog.Builder and returns the created but unshown Dialog,
 * so the caller must call show(). Every AlertDialog factory turns cancelability off, so the user
 * can leave only through a button. The loading dialog is a ProgressDialog instead.
 * showConfirmOrCancelDialog takes a different path: it starts the CustomizedDialog activity with a
 * serialized DialogInfo, and the caller's onActivityResult receives the outcome under
 * DialogInfo.requestCode.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;

import com.alrerex.mobile.R;

import java.io.Serializable;

public class AlertDialogManager {
	
	/**
	 * 创建加载窗口
	 * @param context
	 * @return
	 */
	public static Dialog createLoadingDialog(Context context) {
		// The message is a fixed English string, not a resource. Unlike the other factories,
		// cancelability stays at the ProgressDialog default.
		ProgressDialog dlg = new ProgressDialog(context);
		dlg.setMessage("Loading...");
		return dlg;
	}
    /**
     * 一触即发提示框
     * @param activity
     * @param okListenner
     * @return
     */
    public static Dialog createOnePointTipsDlg(Activity activity,
			DialogInterface.OnClickListener okListenner){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.label_dlg_title_tip)
				.setMessage(R.string.msg_one_point_tips)
				.setPositiveButton(R.string.label_ok, okListenner);
		builder.setCancelable(false);
		return builder.create();
	}
    /**
     * 登出提示框
     * @param context
     * @param okListenner
     * @return
     */
	public static Dialog createLogoutDlg(Activity context,
			DialogInterface.OnClickListener okListenner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.label_dlg_title_tip)
				.setMessage(R.string.msg_logout)
				.setPositiveButton(R.string.label_ok, okListenner)
				.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(false);
		return builder.create();
	}
	/**
	 * 创建自定义dialog
	 * @param context
	 * @param okListenner
	 * @param info
	 * @return
	 */
	public static Dialog createConfirmOrCancelDlg(Activity context,
			DialogInterface.OnClickListener okListenner,DialogInfo info) {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
		// info must be non-null, because its fields are read directly. Its plain Strings become
		// the title, message and button labels.
		mBuilder.setTitle(info.title)
				.setMessage(info.content)
				.setPositiveButton(info.positiveButton, okListenner)
				.setNegativeButton(info.negativeButton, null);
		mBuilder.setCancelable(false);
		return mBuilder.create();
	}
	
	
	/**
	 * The message is parsed with Html.fromHtml, so markup in it renders as formatting rather than
	 * raw text. The forceUpdate flag decides the buttons: when it is true, no "later" button is
	 * added, and with cancelling off the update button is the only way to close. When it is false,
	 * cancelListener is attached to the "later" button.
	 */
	public static Dialog createConfirmUpdateDialog(Activity context,
			String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener, boolean forceUpdate) {
		String title = context.getString(R.string.label_update_title);
		String updateLabel = context.getString(R.string.label_update);
		String updateLaterLabel = context.getString(R.string.label_update_later);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		Spanned spaned = Html.fromHtml(message);
		builder.setMessage(spaned);
		builder.setPositiveButton(updateLabel, okListener);
		builder.setCancelable(false);
		if (!forceUpdate) {
			builder.setNegativeButton(updateLaterLabel, cancelListener);
		}
		return builder.create();
	}
	
	public static Dialog createRedownloadMSGDlg(Activity context,
			DialogInterface.OnClickListener okListenner) {
		// Same shape as the logout dialog: OK runs okListenner, and Cancel only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.label_dlg_title_tip)
				.setMessage(R.string.label_redownload_tip)
				.setPositiveButton(R.string.label_ok, okListenner)
				.setNegativeButton(R.string.cancel, null);
		builder.setCancelable(false);
		return builder.create();
	}
	     
	/**
     *  弹自定义窗口，窗口信息封装在   DialogInfo  中。
     *   窗口按钮点击结果在  onActivityResult 
     */
	 public static void showConfirmOrCancelDialog(Context mContext , DialogInfo mInfo){
		 // The whole DialogInfo travels as a Serializable extra under DIALOG_INFO, so every field
		 // it holds must stay serializable.
		 Intent mIntent = new Intent(mContext, CustomizedDialog.class);
		 mIntent.putExtra(DialogInfo.DIALOG_INFO, mInfo);
		 ((Activity)mContext).startActivityForResult(mIntent, mInfo.requestCode);
	 }
	/**
	 * 自定义窗口 基本信息
	 */
	public static class DialogInfo implements Serializable{
		
		/**
		 * A fixed version id keeps instances written into an Intent readable by the receiving
		 * activity after the class changes.
		 */
		private static final long serialVersionUID = 1212L;
		
		/**
		 * These strings are extra keys for the Intent and result data that pass between the caller
		 * and CustomizedDialog.
		 */
		public static final String DLG_TYPE = "dlg_type";
		public static final String OPERATION_ITEM_POSITION = "operate_item_position";
		public static final String DIALOG_INFO = "dialog_info";
		public static final String REQUEST_CODE = "requestCode";
		/**
		 * 注册成功提示
		 */
		public static final int DLG_TYPE_REGISTER_SUCCESS= 1;
		
		public static final int REQUEST_CODE_RETRY_GET_DATA = 2;
		public static final int REQUEST_CODE_VIEW_ADDED_FRD = 4;
		// 删除弹窗
		public static final int REQUEST_CODE_DELETE = 12;
		//注册
		public static final int REQUEST_CODE_REGISTER= 13;
		public static final int REQUEST_CODE_INTERPASS= 14;
		public static final int REQUEST_CODE_SERVEPROVISION= 15;
		public static final int REQUEST_CODE_ENTERVERIFY= 16;
		public static final int REQUEST_CODE_LOGINERROE= 18;
		/**验证码错误*/
		public static final int ENTERVERIFY_DIALOG_RETURN= 19;
		/**验证码过期，重发*/
		public static final int ENTERVERIFY_DIALOG_RENEW= 20;
		
		public static final int INTPASS_OK= 21;
		
		//获取到手机是否存在该群的提示
		public static final int FOUND_GROUP_IS = 22;
		//非群主提示删除
		public static final int PHOTODETAILS_DETELESHARE = 24;
		//群主弹窗解散群组提示
		public static final int REQUEST_CODE_DISBANDGROUP = 23;
		//群员退出群提示
		public static final int REQUEST_CODE_QUITGROUP = 25;
		//群创建提示上限
		public static final int REQUEST_CODE_GROUPMEMBERBEYOND = 26;
		//新建群组，点击左上角弹窗确定
		public static final int REQUEST_CODE_GIVEUP = 27;
		//保存
		public static final int REQUEST_CODE_SAVE =28;
		//注册手机号是否有误
		public static final int REGISTER_TEL_ERROR =28;
		//群名称
		public static final int REQUEST_CODE_CLUBNAME =29;
		//群名称为空
		public static final int REQUEST_CODE_NAME_EMPTY =30;
		//群超过上限人数提示
		public static final int REQUEST_CODE_CLUBBEYOND =31;
		//GROUP 消息密码错误
		public static final int GROUPTYPEMESSAGE =32;
		
		//群创建失败提示
		public static final int GROUP_FOUND_CREATE_CANCEL =33;
		
		public static final int CREATE_GROUP_FAILED =33;
		
		//创建群失败，清除之前创建的群名和简介的缓存
		public static final int CREATE_GROUP_CLEAR_CACHE =34;
		
		//设置GROUP 消息密码的时候，两次输入密码不一致
		public static final int REQ_SET_PASS_ERR =32;
		
		/** 创建群，添加成员，关闭创建群时，清空缓存*/
		public static final int CREATE_GROUP_MEMBER_CLEAR_CACHE =35;
		//群语音聊天
		public static final int GROUPCALLINGDIAOLOG =40;
		
		/**
		 * -1 marks "not set" for the list position and the dialog type. Real values are never
		 * negative.
		 */
		public int operateItemPosition = -1;
		public int dlgType = -1;
		public String title;
		public String content;
		public String positiveButton;
		public String negativeButton;
		/**
		 * Holds a Class reference. Class objects are serializable, so DialogInfo can still be put
		 * into an Intent.
		 */
		public Class<?> callBackclass;
		public  int requestCode = 0;
	 }
}
