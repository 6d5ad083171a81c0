/*
 * Keeps a local table that maps phone numbers to names from the address book. saveContract inserts
 * or updates one row per map entry, keyed by phone number, and then passes the same map on to the
 * friend DAO so friend names can be refreshed. getContractCount and getContracts read that table
 * back as a row count and as a number-to-name map. Each method opens the database, logs
 * DaoException failures, and closes the database in finally.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alrerex.mobile.common.LxLog;

import java.util.HashMap;
import java.util.Map;

public class ContractsDao extends AbstractDAO
{

	public ContractsDao(Context context)
	{
		super(context);

	}

	@Override
	String getTableName()
	{
		return ContractModel.TABLE_NAME;
	}

	public static class ContractModel implements BaseColumns
	{

		public static final String TABLE_NAME = "contract_table";

		public static final int ID = 0;

		public static final int MOBILE_NUMBER = 1;

		public static final int CONTRACT_NAME = 2;

		public static final String[] COLUMN_NAME = { "_id", // 主键
				"mobile_number", // 手机号码
				"contract_name" // 通讯录姓名
		};

		/**
		 * The index constants double as positions in COLUMN_NAME and as cursor column positions in
		 * getContracts.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_NAME[ID] + " INTEGER PRIMARY KEY, " + COLUMN_NAME[MOBILE_NUMBER] + " TEXT, " + COLUMN_NAME[CONTRACT_NAME] + " TEXT );";

	}

	/**
	 * Upserts each entry: if a row with that number exists it is updated, otherwise a row is
	 * inserted; the result reflects only the last entry, and an empty map returns false.
	 */
	public boolean saveContract(Map<String, String> contacts)
	{
		Cursor cursor = null;
		boolean ret = false;
		try
		{
			openWritableDB();
			StringBuilder querySql = new StringBuilder();
			querySql.append("select * from ")
					.append(getTableName())
					.append(" where ")
					.append(ContractModel.COLUMN_NAME[ContractModel.MOBILE_NUMBER])
					.append(" = ")
					.append("?");
			long status = 0;
			// One ContentValues is reused for every entry; both keys are overwritten on each pass,
			// so nothing carries over.
			ContentValues values = new ContentValues();
			for(Map.Entry<String, String> entry : contacts.entrySet())
			{
				values.put(ContractModel.COLUMN_NAME[ContractModel.MOBILE_NUMBER], entry.getKey());
				values.put(ContractModel.COLUMN_NAME[ContractModel.CONTRACT_NAME], entry.getValue());
				cursor = query(querySql.toString(), new String[] { entry.getKey() });
				
				// A returned row means the number already exists, so update is used instead of
				// inserting a duplicate.
				if(checkCursorAvaible(cursor))
				{
					
					status = update(getTableName(), values, ContractModel.COLUMN_NAME[ContractModel.MOBILE_NUMBER] + " = ?", new String[] { entry.getKey() });
				}
				else
				{
					status = insert(getTableName(), null, values);
				}
				
				ret = status > 0;
				// Closed inside the loop because the next entry reassigns cursor.
				if(cursor != null)
				{
					cursor.close();
				}
			}
		}
		catch(DaoException e)
		{
			LxLog.d(TAG, e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
			}
			closeDB();
		}
		/* 更新好友列表 从当前通讯录更新好友列表名称 */
		DaoFactory.getFriendDao().updataContractNameFromCache(contacts);
		return ret;
	}

	public int getContractCount()
	{
		Cursor cursor = null;
		int countRet = 0;
		try
		{
			openReadableDB();
			StringBuilder countSql = new StringBuilder();
			countSql.append("select count(*) from ").append(getTableName());
			cursor = query(countSql.toString());
			if(checkCursorAvaible(cursor))
			{
				// count(*) gives one row, so the loop reads that single value.
				while(cursor.moveToNext())
				{
					countRet = cursor.getInt(0);
				}
			}
		}
		catch(DaoException e)
		{
			LxLog.d(TAG, e.getMessage());
		}
		finally
		{
			closeDB(cursor);
		}
		return countRet;
	}
	
	/**
	 * Duplicate numbers in the table would collapse to a single map key, with the last row read
	 * kept.
	 */
	public Map<String, String> getContracts(){
		
		Cursor cursor = null;
		Map<String, String> tmp = new HashMap<String, String>();
		
		try
		{
			openReadableDB();
			String sql = "select * from " + getTableName();
			cursor = query(sql);
			
			if(checkCursorAvaible(cursor)){
				
				while(cursor.moveToNext()){
					
					String telNumber = cursor.getString(ContractModel.MOBILE_NUMBER);
					String name = cursor.getString(ContractModel.CONTRACT_NAME);
					tmp.put(telNumber, name);
				}
			}
		}
		catch(DaoException e)
		{
			LxLog.d(TAG, e.getMessage());
		}
		finally
		{
			closeDB(cursor);
		}
		
		
		return tmp;
	}
	
}
