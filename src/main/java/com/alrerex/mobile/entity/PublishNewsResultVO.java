/*
 * Server answer to publishing a news item: a nested Items list of ResultMessageVO entries, each
 * holding only an int feed id.
 */
package com.alrerex.mobile.entity;

import java.util.ArrayList;

public class PublishNewsResultVO extends ResponseResult {

	private static final long serialVersionUID = 1L;

	public Items items;

	/**
	 * Items is an inner class, so creating one in code needs an enclosing PublishNewsResultVO.
	 */
	public class Items {
		public ArrayList<ResultMessageVO> item;

		public ArrayList<ResultMessageVO> getItems() {
			return item;
		}

		public void setItems(ArrayList<ResultMessageVO> items) {
			this.item = items;
		}
	}

	public static class ResultMessageVO {

		/**
		 * An int here, while ReplyMessageVO keeps its feedId as a String.
		 */
		private int feedId; // //消息Id

		public int getFeedId() {
			return feedId;
		}

		public void setFeedId(int feedId) {
			this.feedId = feedId;
		}
	}
}
