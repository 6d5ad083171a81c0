/*
 * Android test case whose setUp fetches the test context and the DbService singleton before the
 * framework's own setUp runs.
 */
package com.alrerex.mobile.test;

import android.content.Context;
import android.test.AndroidTestCase;
import android.util.Log;

import com.alrerex.mobile.dataprovider.db.DbService;

public class ClubDBTest extends AndroidTestCase {
	Context context;
	DbService service;
	@Override
	protected void setUp() throws Exception {
		context = getContext();
		service = DbService.getInstance();
		super.setUp();
	}

	protected void tearDown() throws Exception {
		
	}
	
	/**
	 * Logs the current time in milliseconds under the tag nextPackageId.
	 */
	public void testNextPackageId(){
		Log.d("nextPackageId", String.valueOf(System.currentTimeMillis()));
	}

	
	
}
