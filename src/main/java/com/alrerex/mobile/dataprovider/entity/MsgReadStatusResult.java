/*
 * Push payload carrying read-status package ids as one comma-separated string, with helpers
 * converting between that string and a list of ids.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 平台消息的已经读未读状态
 */
public class MsgReadStatusResult extends PushResult {
	
	private String packageids = "";

	public String getPackageids() {
		return packageids;
	}

	public void setPackageids(String packageids) {
		this.packageids = packageids;
	}
	
	/**
	 * 返回装packageids的list
	 */
	public List<String> getPackageIdsList() {
		List<String> packageidList = new ArrayList<String>();
		// Null or empty text yields a new empty ArrayList; otherwise the list is backed by the
		// split array and cannot grow or shrink, e.g. "a,b," gives [a, b] since split drops
		// trailing empty parts.
		if (!TextUtils.isEmpty(packageids)) {
			String[] ids = packageids.split(",");
			packageidList = Arrays.asList(ids);
		}
		return packageidList;
	}
	
	/**
	 * 获得packageids的字符串
	 */
	public static String toString(List<String> packageidList){
		StringBuilder sb = new StringBuilder();
		for (String id : packageidList) {
			sb.append(id).append(",");
		}
		// Removes the last comma, so [a, b] becomes "a,b" and an empty list gives an empty string.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Serializes this object's fields to JSON with Gson.
		Gson gson = new Gson();
		return gson.toJson(this);
	}

}
