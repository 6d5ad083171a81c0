/*
 * Stores mobile numbers paired with names and reads them back either as a count or as a
 * number-to-name map. saveContract inserts one row per map entry, getContractCount counts all
 * rows, and getContracts rebuilds the map from them. Each public method is synchronized on this
 * DAO and opens and closes the database itself. Nothing checks for an existing number, so saving
 * the same number twice stores two rows.
 */
package com.alrerex.mobile.persistence.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.alrerex.mobile.common.LxLog;

import java.util.HashMap;
import java.util.Map;

public class ContractsDao extends AbstractDAO
{

    public ContractsDao(Context ctx)
    {
        super(ctx);
    }

    /**
     * Returns true only when the map had entries and every insert gave a positive row id. Once one
     * insert fails, failed stays set and later successes cannot turn the result back. Example: ok,
     * ok, fail, ok gives true, true, false, false. A DaoException stops the loop and returns the
     * value reached so far; a null map throws from entrySet and is not caught here.
     */
    public synchronized boolean saveContract(Map<String, String> contractMap)
    {
        boolean returnValue = false;
        boolean failed = false;
        try
        {
            openWritableDB();
            // One ContentValues is reused for all entries; both keys are put on every pass, so
            // nothing carries over from the previous entry.
            ContentValues contentValues = new ContentValues();
            for(Map.Entry<String, String> entry : contractMap.entrySet())
            {
                contentValues.put(ContractModel.COLUMN_NAME[ContractModel.MOBILE_NUMBER],
                        entry.getKey());
                contentValues.put(ContractModel.COLUMN_NAME[ContractModel.CONTRACT_NAME],
                        entry.getValue());
                
                long rowID = insert(ContractModel.TABLE_NAME, null, contentValues);
                if (rowID > 0)
                {
                    returnValue = !failed;
                }else{
                    returnValue = false;
                    failed = true;
                }
                
            }
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.getMessage());
        }finally{
            closeDB();
        }
        return returnValue;
    }

    /**
     * Returns 0 when the cursor is not accepted or a DaoException occurs. count(*) always yields
     * exactly one row, which is read by position 0.
     */
    public synchronized int getContractCount()
    {
        int count = 0;
        Cursor cursor=null;
        try
        {
            openReadableDB();
            StringBuilder sb = new StringBuilder();
            sb.append("select count(*) from ").append(ContractModel.TABLE_NAME);
            cursor = query(sb.toString());
            if(checkCursorAvaible(cursor)){
                cursor.moveToNext();
                count = cursor.getInt(0);
            }
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.getMessage());
        } finally{
            closeDB(cursor);
        }

        return count;
    }

    /**
     * Rows sharing a number collapse into one key, and the name from the last such row the cursor
     * returns wins, since no order is given. Returns an empty map for an empty table or on
     * failure.
     */
    public synchronized Map<String, String> getContracts()
    {
        Cursor cursor=null;
        Map<String, String> contracts = new HashMap<String, String>();
        try
        {
            openReadableDB();
            
            String sql = "select * from " + ContractsDao.ContractModel.TABLE_NAME;
            cursor = query(sql);
            if(checkCursorAvaible(cursor)){
                while (cursor.moveToNext())
                {
                    String telNumber = cursor.getString(ContractModel.MOBILE_NUMBER);
                    String name = cursor.getString(ContractModel.CONTRACT_NAME);
                    contracts.put(telNumber, name);
                }
            }
        } catch (DaoException e)
        {
            LxLog.d(TAG, e.getMessage());
        }finally
        {
            closeDB(cursor);
        }
        return contracts;
    }

    @Override
    String getTableName()
    {
        return ContractModel.TABLE_NAME;
    }
    

    /**
     * The index constants are the positions in COLUMN_NAME and also the cursor positions that
     * getContracts reads.
     */
    public static class ContractModel implements BaseColumns
    {
        public final static String TABLE_NAME = "contract_table";
        public final static String COLUMN_NAME[] = { "_id", "mobile_number", "contract_name"};
        public final static int ID = 0;
        public final static int MOBILE_NUMBER = 1;
        public final static int CONTRACT_NAME = 2;
        public final static String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" 
                                                    + COLUMN_NAME[ID]
                                                    + " INTEGER PRIMARY KEY, "
                                                    + COLUMN_NAME[MOBILE_NUMBER]
                                                    + " TEXT, "
                                                    + COLUMN_NAME[CONTRACT_NAME]
                                                    + " TEXT );";
    }

}
