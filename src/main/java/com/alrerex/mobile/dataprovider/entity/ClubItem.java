/*
 * Bean for one club, with every field stored as a string behind a getter and setter. The fields
 * are id, name, host id, invite flag, three cover sizes, shaPassword, push flag, member count and
 * last activity time. No value is parsed or checked here, so the counts and times stay in whatever
 * string form they were set.
 */
package com.alrerex.mobile.dataprovider.entity;

public class ClubItem {
	private String id;
	private String name;
	private String hostId;
	private String allowInvite;
	private String coverBig;
	private String coverMiddle;
	private String coverSmall;
	private String shaPassword;
    /**
     * isPush starts as "1" while every other field starts null. A club whose isPush is never set
     * reads as "1".
     */
    private String isPush = "1";
	private String memberCount;
	private String lastActivityTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	public String getAllowInvite() {
		return allowInvite;
	}

	public void setAllowInvite(String allowInvite) {
		this.allowInvite = allowInvite;
	}

	public String getCoverBig() {
		return coverBig;
	}

	public void setCoverBig(String coverBig) {
		this.coverBig = coverBig;
	}

	public String getCoverMiddle() {
		return coverMiddle;
	}

	public void setCoverMiddle(String coverMiddle) {
		this.coverMiddle = coverMiddle;
	}

	public String getCoverSmall() {
		return coverSmall;
	}

	public void setCoverSmall(String coverSmall) {
		this.coverSmall = coverSmall;
	}

	public String getShaPassword() {
		return shaPassword;
	}

	public void setShaPassword(String shaPassword) {
		this.shaPassword = shaPassword;
	}

	public String getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(String memberCount) {
		this.memberCount = memberCount;
	}

	public String getLastActivityTime() {
		return lastActivityTime;
	}

	public void setLastActivityTime(String lastActivityTime) {
		this.lastActivityTime = lastActivityTime;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Each non-null field prints as "name=value, " except lastActivityTime, which has no
		// comma. isPush is left out. Only name "Run" gives "ClubItem [name=Run, ]", and
		// shaPassword appears whenever it is set.
		builder.append("ClubItem [").append((id != null ? "id=" + id + ", " : ""))
				.append((name != null ? "name=" + name + ", " : "")).append((hostId != null ? "hostId=" + hostId + ", " : ""))
				.append((allowInvite != null ? "allowInvite=" + allowInvite + ", " : ""))
				.append((coverBig != null ? "coverBig=" + coverBig + ", " : ""))
				.append((coverMiddle != null ? "coverMiddle=" + coverMiddle + ", " : ""))
				.append((coverSmall != null ? "coverSmall=" + coverSmall + ", " : ""))
				.append((shaPassword != null ? "shaPassword=" + shaPassword + ", " : ""))
				.append((memberCount != null ? "memberCount=" + memberCount + ", " : ""))
				.append((lastActivityTime != null ? "lastActivityTime=" + lastActivityTime : "")).append("]");
		return builder.toString();
	}

    public String getIsPush() {
        return isPush;
    }

    /**
     * setIsPush(null) replaces the "1" default, and getIsPush then returns null.
     */
    public void setIsPush(String isPush) {
        this.isPush = isPush;
    }
	
}
