/*
 * Writes one friend at a time into the Contacts provider as a single batch. It looks up the
 * friend's raw contact by account type, account name and source id, then builds operations that
 * either delete that raw contact, replace all its data rows, or insert a new raw contact with its
 * data. A friend who is neither present nor kept produces no operations and no write.
 */
package com.alrerex.mobile.account.platform;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;

import com.alrerex.mobile.account.client.User;

import java.util.ArrayList;

/**
 * Keeps the app's friends in the device contacts: each friend is a raw contact of the app's
 * Android account whose source id is the friend's user id.
 */
public class ContactManager {

	private static final String TAG = ContactManager.class.getSimpleName();

	/** The type of the Android account the app adds at sign-in. */
	private static final String ACCOUNT_TYPE = "com.alrerex.mobile.account";

	/**
	 * Adds the friend to the contacts of the account, or rewrites the friend's name, numbers and
	 * mail when the friend is there already. A deleted or private friend is removed instead.
	 */
	public static void syncContacts(Context context, String accountName, User user) {
		ContentResolver resolver = context.getContentResolver();
		String sourceId = String.valueOf(user.getUserId());
		// 0 means no matching raw contact, either because none exists or because the query
		// returned no cursor.
		long rawContactId = lookupRawContact(resolver, accountName, sourceId);
		// A privateFriend of 0 or below keeps the friend.
		boolean keep = !user.isDeleted() && user.getPrivateFriend() <= 0;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		if (rawContactId > 0) {
			String[] id = new String[] { String.valueOf(rawContactId) };
			if (!keep) {
				// Deleting as a sync adapter removes the row outright instead of only flagging it
				// deleted.
				ops.add(ContentProviderOperation.newDelete(RawContacts.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build())
						.withSelection(RawContacts._ID + "=?", id).build());
			} else {
				// All old data rows go first, so a number or mail the friend no longer has does
				// not linger; the fresh rows follow in the same batch.
				ops.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
						.withSelection(Data.RAW_CONTACT_ID + "=?", id).build());
				addData(ops, rawContactId, user);
			}
		} else if (keep) {
			// This insert must stay the batch's first operation, because the data rows added after
			// it refer back to index 0 for the new raw contact id.
			ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_NAME, accountName)
					.withValue(RawContacts.ACCOUNT_TYPE, ACCOUNT_TYPE)
					.withValue(RawContacts.SOURCE_ID, sourceId).build());
			addData(ops, -1, user);
		}
		if (ops.isEmpty()) {
			return;
		}
		try {
			// A failing batch is only logged, and the caller is not told.
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e(TAG, "syncContacts failed", e);
		}
	}

	/**
	 * Returns the _ID of the first matching raw contact, or 0 when there is none; if several rows
	 * match, the others are ignored.
	 */
	private static long lookupRawContact(ContentResolver resolver, String accountName,
			String sourceId) {
		Cursor c = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts.ACCOUNT_TYPE + "=? AND " + RawContacts.ACCOUNT_NAME + "=? AND "
						+ RawContacts.SOURCE_ID + "=?",
				new String[] { ACCOUNT_TYPE, accountName, sourceId }, null);
		if (c == null) {
			return 0;
		}
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			// Closed in finally so the cursor is released even when reading it throws.
			c.close();
		}
	}

	/** rawContactId -1: the raw contact inserted by the first operation of the batch. */
	private static void addData(ArrayList<ContentProviderOperation> ops, long rawContactId,
			User user) {
		// The display name row is always written, while the given and family names are added only
		// when non-empty.
		ContentProviderOperation.Builder name = dataRow(rawContactId, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, user.getUserName());
		if (!TextUtils.isEmpty(user.getFirstName())) {
			name.withValue(StructuredName.GIVEN_NAME, user.getFirstName());
		}
		if (!TextUtils.isEmpty(user.getLastName())) {
			name.withValue(StructuredName.FAMILY_NAME, user.getLastName());
		}
		ops.add(name.build());
		// Each phone kind gets a row only when its number is non-empty.
		addPhone(ops, rawContactId, user.getCellPhone(), Phone.TYPE_MOBILE);
		addPhone(ops, rawContactId, user.getOfficePhone(), Phone.TYPE_WORK);
		addPhone(ops, rawContactId, user.getHomePhone(), Phone.TYPE_HOME);
		if (!TextUtils.isEmpty(user.getEmail())) {
			ops.add(dataRow(rawContactId, Email.CONTENT_ITEM_TYPE)
					.withValue(Email.DATA, user.getEmail())
					.withValue(Email.TYPE, Email.TYPE_OTHER).build());
		}
	}

	private static void addPhone(ArrayList<ContentProviderOperation> ops, long rawContactId,
			String number, int type) {
		if (!TextUtils.isEmpty(number)) {
			ops.add(dataRow(rawContactId, Phone.CONTENT_ITEM_TYPE)
					.withValue(Phone.NUMBER, number).withValue(Phone.TYPE, type).build());
		}
	}

	/**
	 * Any negative id takes the raw contact id from the result of operation 0 instead of a fixed
	 * value.
	 */
	private static ContentProviderOperation.Builder dataRow(long rawContactId, String mimeType) {
		ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(Data.CONTENT_URI)
				.withValue(Data.MIMETYPE, mimeType);
		return rawContactId < 0 ? b.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				: b.withValue(Data.RAW_CONTACT_ID, rawContactId);
	}
}
