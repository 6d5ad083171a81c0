package com.alrerex.mobile.dataprovider.entity;

import java.util.List;

/**
 * Answer of getActivity: the events shown in the community pager. An event's type "0" opens the
 * elite list, "1" is an advert without link, anything else opens linkurl.
 */
public class CommunityEventResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private int total;
	private Items items;

	public int getTotal() {
		return total;
	}

	public Items getItems() {
		return items;
	}

	public static class Items {
		public List<CommunityEventVO> item;
	}

	public static class CommunityEventVO {
		private String type;
		private String picture;
		private String linkurl;

		public String getType() {
			return type;
		}

		public String getPicture() {
			return picture;
		}

		public String getLinkurl() {
			return linkurl;
		}
	}
}
