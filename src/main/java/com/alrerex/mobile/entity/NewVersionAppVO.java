/*
 * Describes an available app update: file size in bytes, change log, download URL, forced-update
 * flag and update time.
 */
package com.alrerex.mobile.entity;

public class NewVersionAppVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	public long appSize; // 安装文件大小 （字节）

	public String desc; // 更新日志

	public String downloadUrl;

	public int mandatory; // 强制升级标记

	public long updateTime; // 更新时间

	/**
	 * Joins all five fields with labels; desc and downloadUrl appear as null when unset.
	 */
	@Override
	public String toString() {
		return "appSize:" + appSize + "--desc:" + desc + "--downLoadUrl:"
				+ downloadUrl + "--mandatory:" + mandatory + "--updateTime:"
				+ updateTime;
	}

}
