/*
 * Response to publishing a feed item, carrying a feed id and a timeline as strings and an items
 * wrapper listing ResultMessageVO entries. Each entry holds its own feed id as an int, separate
 * from the top-level string id.
 */
package com.alrerex.mobile.dataprovider.entity;

import java.util.ArrayList;

public class PublishNewsResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	private String feedId;

	private String timeline;
	
	public Items items;
	
	/**
	 * Non-static inner class, so an Items instance needs an enclosing result object.
	 */
	public class Items {

		public ArrayList<ResultMessageVO> item;

		public ArrayList<ResultMessageVO> getItems() {
			return item;
		}

		public void setItems(ArrayList<ResultMessageVO> item) {
			this.item = item;
		}
	}
	
	public static class ResultMessageVO{
		private int feedId;

		public int getFeedId() {
			return feedId;
		}

		public void setFeedId(int feedId) {
			this.feedId = feedId;
		}
	}
	

	public String getFeedId() {
		return feedId;
	}

	public void setFeedId(String feedId) {
		this.feedId = feedId;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

}
