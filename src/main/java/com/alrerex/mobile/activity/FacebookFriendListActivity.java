/*
 * Declares an activity based on LxBaseActivity with no members of its own.
 */
package com.alrerex.mobile.activity;

public class FacebookFriendListActivity extends LxBaseActivity{
	
}
