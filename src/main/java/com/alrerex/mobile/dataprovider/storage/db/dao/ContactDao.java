/*
 * Reads the device address book through the platform ContentResolver, not the app's own database.
 * getContacts walks all contacts sorted by sort_key and, for each, queries its phone rows, giving
 * one ContactBean per phone number; getPhones lists one contact's numbers together with their
 * phone type. A single shared instance is created lazily with double-checked locking on a volatile
 * field, and it keeps the context it was first built with. The uri field is overwritten by each
 * method before use.
 */
package com.alrerex.mobile.dataprovider.storage.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alrerex.mobile.dataprovider.entity.ContactBean;
import com.alrerex.mobile.dataprovider.entity.ContactBean.ContactPhoneBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ContactDao
{

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ContactDao instance;
    private ContentResolver cr;// 内容解析者
    private Uri uri;// 中间人
    private Context mContext;
    
    /**
     * 单例模式
     */
    public static ContactDao getInstance(Context context){
    	
    	if(instance == null){
    		
    		synchronized (ContactDao.class) {
	    		
    			if(instance == null){
    				
    				instance = new ContactDao(context);
    			}
    		}
    		
    	}
    	
    	return instance;
    	
    }
    
    /**
     * 构造函数
     * @param context
     */
    private ContactDao(Context context){
    	
    	cr = context.getContentResolver();// 内容解析者
        mContext = context;
    }

    /**
     * Returns null if the contacts query itself returns null, otherwise a list that may be empty;
     * a contact with no phone rows adds nothing.
     */
    public List<ContactBean> getContacts()
    {
    	Cursor cs = null;
        Cursor phonesCursor = null;
        List<ContactBean> contacts = null;
        uri = ContactsContract.Contacts.CONTENT_URI;
        cs = cr.query(uri, // 中间人uri
                null, // null : 返回所有内容
                null, // 过滤条件
                null, 
                "sort_key"); // 按sort_key排序
        
        if (cs != null) {
        	
	        try{
	        	contacts =new ArrayList<ContactBean>();
	            while (cs.moveToNext()){
	                ContactBean contact = null;
	                // 通过Contacts表查询出ID
	                int id = cs.getInt(cs.getColumnIndex(ContactsContract.Contacts._ID));
	                // 通过查询到的ID去Data表中动态获取号码
	                Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	                // One phone query is run per contact, asking only for the number and putting
	                // the super-primary number first.
	                final String[] PHONES_PROJECTION = {
	                		ContactsContract.CommonDataKinds.Phone.NUMBER
	                };// 获取联系人电话字段数组
	                // The contact id is an int read from the Contacts table, so it is concatenated
	                // into the selection directly.
	                final String PHONE_SELECTION = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + id; // 查询条件
	                phonesCursor = mContext.getContentResolver().query(phoneUri,
	                		PHONES_PROJECTION,
	                		PHONE_SELECTION,
	                		null, // params
	                		ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC"
	                		// 按IS_SUPER_PRIMARY降序排列
	                );
	
	                if (phonesCursor != null && !phonesCursor.isClosed() && phonesCursor.getCount() > 0){
	                	
	                	// 每个号码生成一条联系人记录
	                    while (!phonesCursor.isClosed() && phonesCursor.moveToNext()){
	                    	
	                    	// Example: a contact with two numbers yields two beans that share id,
	                    	// name and sort_key and differ only in mobile phone.
	                    	contact = new ContactBean(mContext);
		                    contact.setContactId(id);
		                    contact.setContactName(cs.getString(cs.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
		                    contact.setSort_key(cs.getString(cs.getColumnIndex("sort_key")));
		                    String number = phonesCursor.getString(0);
		                    contact.setMobilePhone(number);
		                    
	                        contacts.add(contact);
	                    }
	                    
	                }
	                
	                // Closed at the end of each contact so that only one phone cursor is open at a
	                // time.
	                if(phonesCursor != null){
	                	phonesCursor.close();
	                }
	                
	            }
	            
	        }finally{
	        	
	            if(cs != null){
	            	cs.close();
	            }
	            
	            // Covers an exception thrown while a phone cursor is still open.
	            if(phonesCursor != null){
	            	phonesCursor.close();
	            }

	        }
	        
        }
        
        return contacts;
    }

    /**
     * Returns null rather than an empty list when the contact has no phone rows.
     */
    public List<ContactPhoneBean> getPhones(int id)
    {
        List<ContactPhoneBean> phones = null;
        uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        Cursor cs = cr.query(uri, new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,ContactsContract.CommonDataKinds.Phone.TYPE }, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { id + "" }, null);

        while(cs.moveToNext()){
        	if(phones == null){
        		phones = new ArrayList<ContactPhoneBean>();
        	}
            int type = cs.getInt(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            ContactPhoneBean ph_bean = new ContactPhoneBean();
            
            // Only mobile, home and work types copy the type and number into the bean; a bean is
            // still added for every row.
            switch (type)
            {
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

                    ph_bean.setType(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    ph_bean.setNumber(cs.getString(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                    break;

                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                    ph_bean.setType(ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
                    ph_bean.setNumber(cs.getString(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                    break;

                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

                    ph_bean.setType(ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
                    ph_bean.setNumber(cs.getString(cs.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));

                    break;
            }
            phones.add(ph_bean);
        }
        
        cs.close();

        return phones;
    }

}
