/*
 * Holds one device contact's id, name, number and sort key for the contact list, and loads a
 * contact's photo from the system contacts provider. ContactPhoneBean carries a single number with
 * its phone type.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.io.InputStream;

/**
 * One phone number of a device contact, as the contact list shows it.
 */
public class ContactBean {

	private int contactId;
	private String contactName;
	private String mobilePhone;
	private String sort_key;

	public ContactBean(Context context) {
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	/**
	 * sort_key is write-only here; the class offers no getter for it.
	 */
	public void setSort_key(String sort_key) {
		this.sort_key = sort_key;
	}

	/**
	 * The contact's photo, or null when it has none.
	 */
	public Bitmap getPhoto(int contactId, ContentResolver resolver) {
		// Uses the contactId argument rather than the field, so the caller picks the contact. For
		// example, 42 appends /42 to the contacts URI.
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, uri);
		if (in == null) {
			return null;
		}
		try {
			// decodeStream can also return null for undecodable data. The finally block closes the
			// stream whether decoding returns or throws, and a close failure is swallowed so it
			// cannot replace the result.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * A number of a contact; type is a ContactsContract Phone.TYPE_* value.
	 */
	public static class ContactPhoneBean {
		private int type;
		private String number;

		public void setType(int type) {
			this.type = type;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}
	}
}
