/*
 * Tracks, per message package id, the recipient uid and a 0/1 send status in
 * message_read_flag_table. Inserts skip package ids already stored, updating with true deletes the
 * rows while false sets their status to 0, and getUnSendSucessMessageReadStatus gathers the rows
 * whose status is 0 or less, groups their package ids by recipient and resolves each recipient
 * through the shared FriendDao from DaoFactory.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageReadFlagDao extends AbstractDAO {
	
	public MessageReadFlagDao(Context context) {
		super(context);
	}
	
	@Override
	String getTableName() {
		return MessageReadFlagModel.TABLE_NAME;
	}
	
	/**
	 * The int constants are positions in COLUMN_NAME and also in CREATE_SQL, so a select * cursor
	 * can be read with cursor.getString(PACKAGE_ID) and the like; reordering either breaks both
	 * uses.
	 */
	public static class MessageReadFlagModel implements BaseColumns {
		/** the table name*/
		public static final String TABLE_NAME="message_read_flag_table";
		
		public static final int ID = 0;
		public static final int PACKAGE_ID = 1;
		public static final int RECEIPT_UID = 2;
		public static final int SEND_STATUS = 3;
		
		public static final String[] COLUMN_NAME = {
			"_id",	
			"package_id",	
			"msg_recipient_uid",	
			"send_status"		
		};
		
		public static final String CREATE_SQL = 
				"CREATE TABLE " + TABLE_NAME	+ "("
				+ COLUMN_NAME[ID] 			+ " INTEGER PRIMARY KEY, "
				+ COLUMN_NAME[PACKAGE_ID] 	+ " TEXT, "
				+ COLUMN_NAME[RECEIPT_UID] 	+ " TEXT, "
				+ COLUMN_NAME[SEND_STATUS] 	+ " INTEGER );";
		
	}
	
	/**
	 * Null or empty lists return before the database is opened. For each id the table is queried
	 * first, so a package id already present keeps its existing uid and status.
	 */
	public void insertMessageReadFlag(List<String> packageIds,String uid,
			boolean sendStatus){
		if(packageIds == null || packageIds.size() == 0 ){
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("select * from ").append(MessageReadFlagModel.TABLE_NAME)
		.append(" where ").append(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID])
		.append(" = ?");
		try {
			openWritableDB();
			for(String packageId: packageIds){
				if(TextUtils.isEmpty(packageId)){
					return;
				}
				Cursor cursor = query(sb.toString(), new String[] {packageId});
				
				// The cursor is closed on both paths before moving on, since a new one is opened
				// for every id.
				if(checkCursorAvaible(cursor)){
					cursor.close();
					continue;
				}
				if(cursor != null){
					cursor.close();
				}
				
				ContentValues values = new ContentValues();
				values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID], packageId);
				values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.RECEIPT_UID], uid);
				// Stored as 1 or 0; rows written with false are the ones
				// getUnSendSucessMessageReadStatus later returns.
				values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.SEND_STATUS], sendStatus? 1: 0);
				insert(MessageReadFlagModel.TABLE_NAME, null, values);
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * With status true the rows are deleted outright; with false, updataSendStatus is called with
	 * false, so each listed row gets send_status 0.
	 */
	public void updateMessaeReadFlagStatus(List<String> packageIds,boolean status){
		
		if(status){
			removeMessageReadFlag(packageIds);
		}else {
			updataSendStatus(packageIds, status);
		}
	}
	
	private void updataSendStatus(List<String> packageIds,boolean isSendStatus){
	if(packageIds == null || packageIds.size() == 0 ){
			return;
		}
		ContentValues values = new ContentValues();
		int status = 0;
		if(isSendStatus){
			status = 1;
		}
		values.put(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.SEND_STATUS],
				status);
		try {
			openWritableDB();
			for(String packageId: packageIds){
				if(TextUtils.isEmpty(packageId)){
					return;
				}
				// One update per package id, each matching every row with that package_id.
				update(MessageReadFlagModel.TABLE_NAME, values, 
						MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID]+" = ?",
						new String[]{packageId});
			}
		} catch (Exception e) {
			LxLog.d(TAG, e.toString());
		}
	}
	
	public void removeMessageReadFlag(List<String> packageIds){
		if(packageIds == null || packageIds.size() == 0 ){
			return;
		}
		try {
			openWritableDB();
			for(String packageId: packageIds){
				if(TextUtils.isEmpty(packageId)){
					return;
				}
				delete(MessageReadFlagModel.TABLE_NAME, 
						MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.PACKAGE_ID]+" = ?",
						new String[]{packageId});
			}
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * Example: rows (p1, u1), (p2, u1) and (p3, u2), all with status 0, first become {u1: [p1,
	 * p2], u2: [p3]}, and each uid key is then swapped for the FriendVO that getFriendInfo returns
	 * for it.
	 */
	public Map<FriendResultVO.FriendVO, List<String>> getUnSendSucessMessageReadStatus(){
		Map<String, List<String>> unreadTemStatusMap = new HashMap<String, List<String>>();
		Map<FriendResultVO.FriendVO, List<String>> unreadStatusResultMap = new HashMap<FriendResultVO.FriendVO, List<String>>();
		Cursor cursor = null;
		try{
			openReadableDB();
			StringBuilder sb = new StringBuilder();
			sb.append("select * from ").append(MessageReadFlagModel.TABLE_NAME)
			.append(" where ").append(MessageReadFlagModel.COLUMN_NAME[MessageReadFlagModel.SEND_STATUS])
			.append(" <= 0");
			cursor = query(sb.toString());
			if(checkCursorAvaible(cursor)){
				while(cursor.moveToNext()){
					String packageId = cursor.getString(MessageReadFlagModel.PACKAGE_ID);
					String receiptUid =cursor.getString(MessageReadFlagModel.RECEIPT_UID);
					
					if(unreadTemStatusMap.containsKey(receiptUid)){
						unreadTemStatusMap.get(receiptUid).add(packageId);
					}else{
						List<String> packageIds = new ArrayList<String>();
						packageIds.add(packageId);
						unreadTemStatusMap.put(receiptUid, packageIds);
					}
				}
			}
			Set<String> uids = unreadTemStatusMap.keySet();
			for(String uid:uids){
				FriendResultVO.FriendVO friendVO  =  DaoFactory.getFriendDao().getFriendInfo(uid);
				unreadStatusResultMap.put(friendVO, unreadTemStatusMap.get(uid));
			}
			
		}catch(DaoException e){
			LxLog.d(TAG, e.toString());
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
		return unreadStatusResultMap;
		
	}

}
