package com.alrerex.mobile.dataprovider.storage.db.model;

import com.alrerex.mobile.dataprovider.entity.BlackListResultVO;

import java.io.Serializable;

/**
 * One entry of the blacklist, as the server lists it. banStatus has two characters: the first is
 * "1" when the user blocks this friend, the second when the friend blocks the user.
 */
public class BlackListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String frdId;
	private String nickName;
	private String avatarSmall;
	private String banStatus;
	private String opTime;

	public String getFrdId() {
		return frdId;
	}

	public void setFrdId(String frdId) {
		this.frdId = frdId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public void setAvatarSmall(String avatarSmall) {
		this.avatarSmall = avatarSmall;
	}

	public String getBanStatus() {
		return banStatus;
	}

	public void setBanStatus(String banStatus) {
		this.banStatus = banStatus;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	/**
	 * Takes over the friend id, status and time a blacklist push carries; values the push leaves
	 * out keep what was set before.
	 */
	public void setmBlackListPushResult(BlackListResultVO.BlackListPushResult pushResult) {
		if (pushResult.getFrdId() != null) {
			frdId = pushResult.getFrdId();
		}
		if (pushResult.getBanStatus() != null) {
			banStatus = pushResult.getBanStatus();
		}
		if (pushResult.getOpTime() != null) {
			opTime = pushResult.getOpTime();
		}
	}
}
