/*
 * Response holding a friend list and a total count: items wraps the list of FriendVO entries, and
 * total is set separately from that list's size. FriendVO is one friend's profile, whose identity
 * comes from userid alone, so equals and hashCode agree and hash-based collections treat two
 * entries with the same non-empty userid as one. Its compareTo orders friends by stored pinyin,
 * falls back to nicknames converted by PinYinUtil, and breaks remaining ties by userid. Two
 * getters rewrite their stored value on read, turning empty or literal "null" text into an empty
 * string.
 */
package com.alrerex.mobile.dataprovider.entity;

import android.text.TextUtils;

import com.alrerex.mobile.util.PinYinUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendResultVO extends ResponseResult{
	public Items items;
	
	public int total;
	
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Non-static inner class, so each Items instance is tied to an enclosing FriendResultVO; item
	 * stays null until it is set.
	 */
	public class Items {

		public ArrayList<FriendVO> item;

		public ArrayList<FriendVO> getItems() {
			return item;
		}

		public void setItems(ArrayList<FriendVO> item) {
			this.item = item;
		}
	}
	
	/**
	 * One friend's profile, static so it can be created without a FriendResultVO; userid drives
	 * equality, while userid, nickname and namePinyin drive sorting in compareTo.
	 */
	public static class FriendVO extends PushResult implements Serializable,Comparable<FriendVO>{
		private static final long serialVersionUID = 6285625456415423893L;
	    public String userid;
	    public String nickname;
	    public String avatar;
	    private String relationStatus;
	    public String countrycode;
	    public String district;
	    public String mobilephone;
	    public int sex;
	    public String sipDomain;
	    public String count;
	    private String message;
	    
	    private String os;
	    private String clientVersion;
	    private String protocalType;
	    private String signature;
	    private String vicId;
	    
		private String big_avatar;
		private String medium_avatar;
		private String small_avatar;
	    
		private String avatarSmall;
		
		private String avatarMiddle;
		
	    private int privatefriend = 0;
	    private String contactName;
	    private String nameFirstCharStr; // 名字转拼音后的第一个字母
	    /**
	     * compareTo uses this only when both sides have it, and nothing here fills it, so callers
	     * must set it through setNamePinyin before sorting for pinyin order to apply.
	     */
	    private String namePinyin;// 名字转拼音

	    
	    private String noteName;//联系人备注名称
	    /** 生日 */
		private String birthdayStr;
		/**禁言状态*/
		private String banStatus;
	    
	    public String getCount() {
	        return count;
	    }

	    public void setCount(String count) {
	        this.count = count;
	    }
	    
	    
	    
	    public String getOs() {
			return os;
		}

		public void setOs(String os) {
			this.os = os;
		}

		public String getClientVersion() {
			return clientVersion;
		}

		public void setClientVersion(String clientVersion) {
			this.clientVersion = clientVersion;
		}

		public String getProtocalType() {
			return protocalType;
		}

		public void setProtocalType(String protocalType) {
			this.protocalType = protocalType;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public String getVicId() {
			return vicId;
		}

		public void setVicId(String vicId) {
			this.vicId = vicId;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}
		
		

		/**生日*/
		public String getBirthdayStr() {
			return birthdayStr;
		}

		public void setBirthdayStr(String birthdayStr) {
			this.birthdayStr = birthdayStr;
		}

		
		public String getBanStatus() {
			// Null and empty are both turned into "" and written back, so later reads of the field
			// also see the empty string rather than null.
			if (TextUtils.isEmpty(banStatus)) {
				banStatus ="";
			}
			return banStatus;
		}

		public void setBanStatus(String banStatus) {
			this.banStatus = banStatus;
		}

		public int getPrivatefriend() {
	        return privatefriend;
	    }

	    public void setPrivatefriend(int privatefriend) {
	        this.privatefriend = privatefriend;
	    }

	    public String getContactName() {
	        return contactName;
	    }

	    public void setContactName(String contactName) {
	        this.contactName = contactName;
	    }

	    public String getUserid() {
	        return userid;
	    }

	    public void setUserid(String userid) {
	        this.userid = userid;
	    }

	    public String getNickname() {
	        return nickname;
	    }

	    public void setNickname(String nickname) {
	        this.nickname = nickname;
	    }

	    public String getAvatar() {
	        return avatar;
	    }

	    public void setAvatar(String avatar) {
	        this.avatar = avatar;
	    }

	    public String getRelationStatus() {
	    	// Only the literal text "null" is replaced with "" and stored; a real null passes
	    	// through and is returned as null.
	    	if ("null".equals(relationStatus)) {
				relationStatus = "";
			}
	        return relationStatus;
	    }

	    public void setRelationStatus(String relationStatus) {
	        this.relationStatus = relationStatus;
	    }

	    public String getCountrycode() {
	        return countrycode;
	    }

	    public void setCountrycode(String countrycode) {
	        this.countrycode = countrycode;
	    }

	    public String getDistrict() {
	        return district;
	    }

	    public void setDistrict(String district) {
	        this.district = district;
	    }

	    public String getMobilephone() {
	        return mobilephone;
	    }

	    public void setMobilephone(String mobilephone) {
	        this.mobilephone = mobilephone;
	    }

	    public int getSex() {
	        return sex;
	    }

	    public void setSex(int sex) {
	        this.sex = sex;
	    }

	    public String getSipDomain() {
	        return sipDomain;
	    }

	    public void setSipDomain(String sipDomain) {
	        this.sipDomain = sipDomain;
	    }
	    
	    @Override
	    public boolean equals(Object o) {
	    	// Equality needs another FriendVO whose userid is non-empty and equal to this one's;
	    	// e.g. ids "u1" and "u1" match, while an argument with an empty id matches nothing.
	    	if(o instanceof FriendVO){
	    		FriendVO friendInfo = (FriendVO) o;
	    		if (!TextUtils.isEmpty(friendInfo.userid)) {
	    			return friendInfo.userid.equals(userid);
				}
	    		
	    	}
	    	return false;
	    }
	    
	    @Override
	    public int hashCode() {
	    	// Hashes userid alone to match equals; a null id hashes to 0.
	    	return userid == null ? 0 : userid.hashCode();
	    }

		/**
		 * Order of checks: a null other gives -1. The same userid gives 0. An entry missing a userid
		 * sorts before one that has it. An entry without a nickname gives -1 if the other has one,
		 * and two without nicknames tie. Pinyin on both sides is compared ignoring case. Otherwise the first letters
		 * of the nicknames are compared.
		 */
		@Override
		public int compareTo(FriendVO another) {
			int result = 0;

			if (another == null) {
				result = -1;
			} else {

				// The nickname and pinyin checks run only when both sides have a userid; otherwise
				// the else branch orders by presence of userid alone.
				if (!TextUtils.isEmpty(userid)
						&& !TextUtils.isEmpty(another.userid)) {
					if (userid.equals(another.userid)) {
						return 0;
					} else {
						if (TextUtils.isEmpty(nickname)) {
							if (TextUtils.isEmpty(another.getNickname())) {
								result = 0;
							} else {
								result = -1;
							}
						} else {
							// 通过比较拼音来排序
							if (!TextUtils.isEmpty(namePinyin)
									&& !TextUtils.isEmpty(another.getNamePinyin())) {
								result = namePinyin.compareToIgnoreCase(another
										.getNamePinyin());
							} else {
								// Reached when this side has a nickname but at least one pinyin is
								// missing; an other without a nickname then sorts before this one.
								if (TextUtils.isEmpty(another.getNickname())) {
									result = 1;
								} else {
									// Both nicknames are converted by PinYinUtil and the converted
									// strings are compared ignoring case.
									String str1 = PinYinUtil.converterToFirstSpell(nickname);//汉字转换成拼音
						        	String str2 = PinYinUtil.converterToFirstSpell(another.getNickname());
						        	
						        	result = str1.compareToIgnoreCase(str2);  
								}
							}
						}
					}
				} else {
					// At most one side has a userid here: none against some gives -1, some against
					// none gives 1, and none against none gives 0, which the tie-break below turns
					// into -1.
					result = TextUtils.isEmpty(userid) ? (TextUtils.isEmpty(another.userid) ? 0 : -1) : 1;
				}
				// A tie between different users is broken by userid, so two distinct users never compare as
				// equal. A sorted set would otherwise drop one of them as a duplicate.
				if (result == 0) {
					// Example: pinyin "wang" against "WANG" ties at 0, then userids "a7" and "b2"
					// give a negative value, so the first entry stays ahead.
					result = TextUtils.isEmpty(userid) ? -1 : userid.compareTo(another.userid);
				}

			}

			return result;
		}

	    
	    /**
	     * Alternative ordering by display name: the note name wins over the nickname, each side is
	     * converted by PinYinUtil.getPingYin, and the results are compared ignoring case.
	     */
	    private int compare(FriendVO another) {
	        String compare1 = "";
	        if (!TextUtils.isEmpty(noteName)) {
	            compare1 = noteName;
	        } else if (!TextUtils.isEmpty(nickname)) {
	            compare1 = nickname;
			}
	        compare1 = PinYinUtil.getPingYin(compare1);

	        String compare2 = "";
	        if (!TextUtils.isEmpty(another.noteName)) {
	            compare2 = another.noteName;
	        } else if (!TextUtils.isEmpty(another.nickname)) {
	            compare2 = another.nickname;
	        }
	        compare2 = PinYinUtil.getPingYin(compare2);

	        // When this side's name is empty, -1 is returned if the other has a name and 1 if both
	        // are empty, so this branch never returns 0.
	        if (!TextUtils.isEmpty(compare1)) {
				return compare1.compareToIgnoreCase(compare2);
			} else {
				if (!TextUtils.isEmpty(compare2)) {
					return -1;
				} else {
					return 1;
				}
			}
	    }
	    
	    public String getAvatarSmall() {
			return avatarSmall;
		}

		public void setAvatarSmall(String avatarSmall) {
			this.avatarSmall = avatarSmall;
		}


		public String getAvatarMiddle() {
			return avatarMiddle;
		}

		public void setAvatarMiddle(String avatarMiddle) {
			this.avatarMiddle = avatarMiddle;
		}


		public String getBig_avatar() {
			return big_avatar;
		}

		public void setBig_avatar(String big_avatar) {
			this.big_avatar = big_avatar;
		}

		public String getMedium_avatar() {
			return medium_avatar;
		}

		public void setMedium_avatar(String medium_avatar) {
			this.medium_avatar = medium_avatar;
		}

		public String getSmall_avatar() {
			return small_avatar;
		}

		public void setSmall_avatar(String small_avatar) {
			this.small_avatar = small_avatar;
		}

		public String getNamePinyin() {
	        return namePinyin;
	    }

	    public void setNamePinyin(String namePinyin) {
	        this.namePinyin = namePinyin;
	    }

	    public String getNameFirstCharStr() {
	        return nameFirstCharStr;
	    }

	    public void setNameFirstCharStr(String nameFirstCharStr) {
	        this.nameFirstCharStr = nameFirstCharStr;
	    }

	    public String getNoteName() {
	        return noteName;
	    }

	    public void setNoteName(String noteName) {
	        this.noteName = noteName;
	    }
	}
}
