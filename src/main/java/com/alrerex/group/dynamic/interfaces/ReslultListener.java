package com.alrerex.group.dynamic.interfaces;

import com.alrerex.mobile.dataprovider.db.Club;

/**
 * Answer of a club request: the club as stored, or the failure.
 */
public interface ReslultListener {
	void onSucesss(Club club);

	void onFailure(int statusCode, String detailMessage);
}
