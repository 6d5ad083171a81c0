/*
 * Holder for a bucket's id, name and url whose identity is the integer id alone.
 */
package com.alrerex.mobile.dataprovider.entity;

public class BucketEntry {

	private int bucketId;
	private String bucketName;
	private String bucketUrl = null;

	public BucketEntry(int bucketId, String bucketName, String bucketUrl) {
		this.bucketId = bucketId;
		// A null name is stored as an empty string through ensureNotNull, so the constructor never
		// leaves bucketName null. setBucketName can still set null later.
		setBucketName(ensureNotNull(bucketName));
		setBucketUrl(bucketUrl);
	}

	/**
	 * Both hashCode and equals use only bucketId. Two entries with the same id but different names
	 * count as equal in sets and maps.
	 */
	public int hashCode() {
		return bucketId;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof BucketEntry) {
			return bucketId == ((BucketEntry) o).bucketId;
		}
		return false;
	}

	public static String ensureNotNull(String value) {
		return value == null ? "" : value;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getBucketUrl() {
		return bucketUrl;
	}

	public void setBucketUrl(String bucketUrl) {
		this.bucketUrl = bucketUrl;
	}
}
