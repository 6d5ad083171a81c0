package com.alrerex.mobile.dataprovider.xmpp;

/**
 * A message packet: its type (from the JSON "etype" of a SIP text) and its body.
 */
public class Message extends Packet {
	private Type type = Type.normal;
	private String body;

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public enum Type {
		normal, chat, groupchat, headline;

		/** The type of that name; normal for a missing or unknown name. */
		public static Type fromString(String name) {
			for (Type type : values()) {
				if (type.name().equals(name)) {
					return type;
				}
			}
			return normal;
		}
	}
}
