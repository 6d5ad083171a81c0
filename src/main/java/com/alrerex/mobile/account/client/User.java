/*
 * Holds one friend's profile fields for the contacts sync; every field is final and set once by
 * the constructor, which takes them in declaration order.
 */
package com.alrerex.mobile.account.client;

/**
 * A friend as written into the device contacts. userId is the server's id of the friend; a
 * deleted or private friend (privateFriend > 0) is kept out of the contacts.
 */
public class User {

	/**
	 * Written as the contact's display name; the first and last names are added only when they are
	 * non-empty.
	 */
	private final String userName;
	private final String firstName;
	private final String lastName;
	private final String cellPhone;
	private final String officePhone;
	private final String homePhone;
	private final String email;
	private final boolean deleted;
	/**
	 * ContactManager turns this into a decimal string and stores it as the raw contact's
	 * SOURCE_ID. That makes it the key that finds the friend's contact again on a later sync, so
	 * two friends with the same id would share one contact.
	 */
	private final long userId;
	private final String status;
	private final String avatar;
	private final int privateFriend;

	public User(String userName, String firstName, String lastName, String cellPhone,
			String officePhone, String homePhone, String email, boolean deleted, long userId,
			String status, String avatar, int privateFriend) {
		this.userName = userName;
		this.firstName = firstName;
		this.lastName = lastName;
		this.cellPhone = cellPhone;
		this.officePhone = officePhone;
		this.homePhone = homePhone;
		this.email = email;
		this.deleted = deleted;
		this.userId = userId;
		this.status = status;
		this.avatar = avatar;
		this.privateFriend = privateFriend;
	}

	public String getUserName() {
		return userName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public String getOfficePhone() {
		return officePhone;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getEmail() {
		return email;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public long getUserId() {
		return userId;
	}

	public int getPrivateFriend() {
		return privateFriend;
	}
}
