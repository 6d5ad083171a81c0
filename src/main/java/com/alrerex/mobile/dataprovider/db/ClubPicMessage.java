/*
 * Plain holder of thirteen fields, most of them strings, with a getter and setter for each. It can
 * be passed between Android components as a Parcelable and also supports Java serialization. For
 * the Parcelable path, writeToParcel and CREATOR must handle the fields in exactly the same order.
 * Nothing here touches the database.
 */
package com.alrerex.mobile.dataprovider.db;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

@SuppressLint("ParcelCreator")
public class ClubPicMessage implements Serializable, Parcelable {

	/**
	 * A fixed value keeps serialized forms readable after compatible changes to the class.
	 * Changing it makes previously serialized data fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 5625913144792680212L;

	private String fromJId;

	private Long activityId;

	private String type;

	private String context;

	private String messageId;

	private String clubId;

	private String updateTime;

	private String imageBig;

	private String imageMiddle;

	private String imageSmall;

	private String imageLocalPath;

	private String sendState;

	private String userId;

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The fields are written in a fixed order that createFromParcel reads back the same way.
		// Adding, removing or reordering a field must be done in both places, or every later field
		// receives the wrong value.
		out.writeString(fromJId);
		// activityId is written as a nullable value, so it may be unset when parcelling. After a
		// round trip it keeps its null or set state.
		out.writeValue(activityId);
		out.writeString(type);
		out.writeString(context);
		out.writeString(messageId);
		out.writeString(clubId);
		out.writeString(updateTime);
		out.writeString(imageBig);
		out.writeString(imageMiddle);
		out.writeString(imageSmall);
		out.writeString(imageLocalPath);
		out.writeString(sendState);
		out.writeString(userId);
	}

	public final static Parcelable.Creator<ClubPicMessage> CREATOR = new Parcelable.Creator<ClubPicMessage>() {

		@Override
		public ClubPicMessage createFromParcel(Parcel in) {
			// Built with the no-argument constructor and setters. Each setter call consumes
			// exactly one value, in the order writeToParcel wrote them.
			ClubPicMessage bean = new ClubPicMessage();
			bean.setFromJId(in.readString());
			// readValue matches the writeValue call above, and the cast yields null when a null
			// activityId was written.
			bean.setActivityId((Long) in.readValue(Long.class.getClassLoader()));
			bean.setType(in.readString());
			bean.setContext(in.readString());
			bean.setMessageId(in.readString());
			bean.setClubId(in.readString());
			bean.setUpdateTime(in.readString());
			bean.setImageBig(in.readString());
			bean.setImageMiddle(in.readString());
			bean.setImageSmall(in.readString());
			bean.setImageLocalPath(in.readString());
			bean.setSendState(in.readString());
			bean.setUserId(in.readString());
			return bean;
		}

		@Override
		public ClubPicMessage[] newArray(int size) {
			return new ClubPicMessage[size];
		}
	};

	public String getFromJId() {
		return fromJId;
	}

	public void setFromJId(String fromJId) {
		this.fromJId = fromJId;
	}

	public Long getActivityId() {
		return activityId;
	}

	public void setActivityId(Long activityId) {
		this.activityId = activityId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getClubId() {
		return clubId;
	}

	public void setClubId(String clubId) {
		this.clubId = clubId;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getImageBig() {
		return imageBig;
	}

	public void setImageBig(String imageBig) {
		this.imageBig = imageBig;
	}

	public String getImageMiddle() {
		return imageMiddle;
	}

	public void setImageMiddle(String imageMiddle) {
		this.imageMiddle = imageMiddle;
	}

	public String getImageSmall() {
		return imageSmall;
	}

	public void setImageSmall(String imageSmall) {
		this.imageSmall = imageSmall;
	}

	public String getImageLocalPath() {
		return imageLocalPath;
	}

	public void setImageLocalPath(String imageLocalPath) {
		this.imageLocalPath = imageLocalPath;
	}

	public String getSendState() {
		return sendState;
	}

	public void setSendState(String sendState) {
		this.sendState = sendState;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
