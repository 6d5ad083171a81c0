/*
 * Update-check response describing a new app build: file size, download link, notes, a mandatory
 * flag held as an int, and update time.
 */
package com.alrerex.mobile.dataprovider.entity;

public class NewVersionAppVO extends ResponseResult{

	private static final long serialVersionUID = 1L;

	/**
	 * 版本文件大小
	 */
	public long appSize;
	
	/**
	 * app 安装程序的下载地址
	 */
	public String downloadUrl;
	
	/**
	 * 升级说明
	 */
	public String desc;
	/**
	 * 是否强制升级
	 */
	public int mandatory;

	/*
	 * 版本更新时间
	 */
	public long updateTime;
	
	@Override
	public String toString(){
			
		// Null strings appear as "null" in this text.
		return "appSize:"+appSize+"--desc:"+desc+"--downLoadUrl:"+downloadUrl+"--mandatory:"+mandatory+"--updateTime:"+updateTime;
	}
	
}
