/*
 * Stand-in for the club host of the app's servers: the club messages the app sends over SIP to
 * club@group.example or <clubId>@group.example (dataprovider.xmpp.club.ClubMessageUtil), handed
 * on to the members, and the club API (GROUP_URL(S) /rest/2.0/club/... and
 * /rest/2.0/club/member/isPush in dataprovider.network.ServerInterface) answered from what those
 * messages made; also the conference call API (CONFERENCE_CALL_URL). Part of the server stand-in,
 * see Server.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Clubs {
	private static final int PAGE = 20;

	private static class Club {
		int id;
		String name, owner, allowInvite = "1", coverBig, coverMiddle, coverSmall;
		long lastActivity;
		boolean closed;
		final Set<String> members = new LinkedHashSet<String>();
		final Set<String> muted = new HashSet<String>();
	}

	/** A message of a club as it keeps it: action 1 sysmsg, 2 msg. */
	private static class Activity {
		long id, time;
		int clubId, action;
		String type, author, isNotice = "0", isDeleted = "0";
		JsonObject body;
		final Map<String, Long> praisers = new LinkedHashMap<String, Long>();
		final List<Comment> comments = new ArrayList<Comment>();
	}

	private static class Comment {
		long id, time;
		String commentId, comment, author, authorJid, level;
	}

	private final Server server;
	private final Map<Integer, Club> clubs = new LinkedHashMap<Integer, Club>();
	private final List<Activity> activities = new ArrayList<Activity>();
	private long nextComment = 1;

	Clubs(Server s) {
		server = s;
		s.api("/rest/2.0/club/list", r -> {
			Users.User me = r.user();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Club c : clubs.values())
				if (!c.closed && c.members.contains(me.id))
					data.add(item(c, me));
			return Server.status(2000, "data", data, "opTime", String.valueOf(System.currentTimeMillis()));
		});
		s.api("/rest/2.0/club/detail", r -> {
			Users.User me = r.user();
			Club c = clubs.get(number(r.p("clubId")));
			return c == null ? Server.status(2002) : Server.status(2000, "data", item(c, me));
		});
		s.api("/rest/2.0/club/recommendCovers", r -> {
			int[] colours = { 0xC62828, 0xAD1457, 0x00838F, 0x558B2F, 0xF9A825, 0x4E342E };
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (int i = 0; i < colours.length; i++) {
				String url = server.picture("cover/" + (i + 1) + ".png", colours[i]);
				items.add(Server.map("coverid", String.valueOf(i + 1), "coverBig", url, "coverMiddle", url,
						"coverSmall", url));
			}
			return Server.status(2000, "items", items);
		});
		s.api("/rest/2.0/club/member/list", r -> {
			Users.User me = r.user();
			Club c = clubs.get(number(r.p("clubId")));
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			if (c != null)
				for (String id : c.members) {
					Users.User u = server.users.byId.get(id);
					data.add(Server.map("userid", id, "nickname", u == null ? null : u.nickname, "avatarSmall",
							u == null ? null : u.avatarSmall, "relationStatus", u == null ? "00"
									: server.users.relation(me, u), "sipDomain", Server.SIP_DOMAIN,
							"xmppDomain", Server.SIP_DOMAIN));
				}
			return Server.status(c == null ? 2002 : 2000, "data", data);
		});
		s.api("/rest/2.0/club/member/isPush", r -> {
			Users.User me = r.user();
			JsonObject json = new JsonParser().parse(r.p("post-json-data", "{}")).getAsJsonObject();
			Club c = clubs.get(number(str(json, "clubid") != null ? str(json, "clubid") : str(json, "clubId")));
			if (c == null || !c.members.contains(me.id))
				return Server.status(2002);
			if ("0".equals(str(json, "isPush")))
				c.muted.add(me.id);
			else
				c.muted.remove(me.id);
			return Server.status(2000);
		});
		s.api("/rest/2.0/club/activity/list", r -> {
			Users.User me = r.user();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Activity a : page(r, "clubId", null, null))
				data.add(Server.map("id", a.id, "clubId", String.valueOf(a.clubId), "action", a.action, "type",
						a.type, "body", a.body.toString(), "updateTime", String.valueOf(a.time), "isNotice",
						a.isNotice, "is_praised", a.praisers.containsKey(me.id) ? "1" : "0", "praise_count",
						String.valueOf(a.praisers.size()), "comment_count", String.valueOf(a.comments.size()),
						"isDeleted", a.isDeleted));
			return Server.status(data.isEmpty() ? 2002 : 2000, "data", data);
		});
		s.api("/rest/2.0/club/album/list", r -> posts(r, null));
		s.api("/rest/2.0/club/mypost/list", r -> posts(r, r.user().id));
		s.api("/rest/2.0/club/album/detail", r -> {
			Users.User me = r.user();
			Activity a = activity(number(r.p("activityId")));
			if (a == null)
				return Server.status(2002);
			List<Map<String, Object>> praised = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Long> e : a.praisers.entrySet()) {
				Users.User u = server.users.byId.get(e.getKey());
				praised.add(Server.map("userid", e.getKey(), "avatarSmall", u == null ? null : u.avatarSmall,
						"createTime", String.valueOf(e.getValue())));
			}
			return Server.status(2000, "data", Server.map("id", a.id, "clubId", String.valueOf(a.clubId), "body",
					a.body.toString(), "action", "msg", "type", a.type, "createTime", String.valueOf(a.time),
					"updateTime", String.valueOf(a.time), "isNotice", a.isNotice, "isDeleted", a.isDeleted,
					"authorId", a.author, "authorJid", str(a.body, "fromjid"), "commentCount",
					String.valueOf(a.comments.size()), "isPraised", a.praisers.containsKey(me.id) ? "1" : "0",
					"praisedUsers", praised));
		});
		s.api("/rest/2.0/club/album/comments/list", r -> {
			r.user();
			Activity a = activity(number(r.p("activityId")));
			long since = r.num("sinceId", 0), size = r.num("pageSize", PAGE);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			if (a != null)
				for (Comment c : a.comments)
					if (c.id > since && data.size() < size)
						data.add(Server.map("id", String.valueOf(c.id), "activityId", String.valueOf(a.id),
								"commentId", c.commentId, "comment", c.comment, "authorId", c.author, "authorJID",
								c.authorJid, "updateTime", String.valueOf(c.time), "isDeleted", "0", "level", c.level));
			return Server.status(a == null ? 2002 : 2000, "data", data);
		});
		// What concerns me: comments and praises of others on my posts, and posts that call me.
		s.api("/rest/2.0/club/notification/list", r -> {
			Users.User me = r.user();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Activity a : activities) {
				Club c = clubs.get(a.clubId);
				if (me.id.equals(a.author)) {
					for (Comment cm : a.comments)
						if (!me.id.equals(cm.author))
							data.add(notice("c" + cm.id, a, c, "addComment", Server.map("fromjid", cm.authorJid,
									"content", cm.comment, "time", String.valueOf(cm.time)), cm.time));
					for (Map.Entry<String, Long> e : a.praisers.entrySet())
						if (!me.id.equals(e.getKey()))
							data.add(notice("p" + a.id + "-" + e.getKey(), a, c, "addPraise", Server.map("fromjid",
									e.getKey() + "@" + Server.SIP_DOMAIN, "content", "1", "time",
									String.valueOf(e.getValue())), e.getValue()));
				} else if (str(a.body, "call") != null && str(a.body, "call").contains(me.id)) {
					data.add(notice("m" + a.id, a, c, a.type, a.body, a.time));
				}
			}
			return Server.status(2000, "data", data);
		});
		s.api("conferencecall/rpc/conferenceCall", r -> {
			Users.User me = r.user();
			String group = r.p("groupid", "");
			Club c = clubs.get(number(group.startsWith("g") ? group.substring(1) : group));
			if (c == null || c.closed || !c.members.contains(me.id))
				return Server.status(2002);
			List<String> callees = new ArrayList<String>();
			String[] ids = r.p("calleeids", "").split(","), domains = r.p("calleedomains", "").split(",");
			for (int i = 0; i < ids.length; i++)
				if (c.members.contains(ids[i].trim()))
					callees.add("sip:" + ids[i].trim() + "@" + (i < domains.length && !domains[i].trim().isEmpty()
							? domains[i].trim() : Server.SIP_DOMAIN));
			if (server.sip != null)
				server.sip.call("sip:" + group + "@" + r.p("groupdomain", Server.SIP_DOMAIN), callees);
			return Server.status(2000);
		});
	}

	/**
	 * A club message the app sent to the club host: keeps what it makes and hands it on to the
	 * members (the envelope again, with the club id, activity id, server time and the body as an
	 * object), or answers the sender with an "error" message.
	 */
	void receive(String text) {
		JsonObject env = new JsonParser().parse(text.trim()).getAsJsonObject();
		String action = str(env, "action"), type = str(env, "type"), from = str(env, "from", "");
		String messageId = str(env, "messageId"), uid = from.split("@")[0];
		JsonElement b = env.get("body");
		JsonObject body = b != null && b.isJsonObject() ? b.getAsJsonObject() : b != null && !b.getAsString().isEmpty()
				? new JsonParser().parse(b.getAsString()).getAsJsonObject() : new JsonObject();
		long now = System.currentTimeMillis();
		if (str(body, "fromjid") == null)
			body.addProperty("fromjid", from);
		body.addProperty("messageId", messageId);
		if (!"birthday".equals(type))
			body.addProperty("time", String.valueOf(now));
		Club club = clubs.get(number(str(env, "clubId")));
		Activity target = activity(number(str(env, "activityId")));
		Set<String> to = new LinkedHashSet<String>();
		String error = null;
		if ("sysmsg".equals(action) && "create".equals(type)) {
			club = new Club();
			club.id = 100 + clubs.size();
			club.owner = uid;
			club.members.add(uid);
			club.members.addAll(uids(str(body, "tojid")));
			clubs.put(club.id, club);
			club.name = str(body, "content");
			club.allowInvite = str(body, "power", "1");
			cover(club, body);
		} else if (club == null || club.closed || !club.members.contains(uid)) {
			error = "not a member of this club";
		} else if ("sysmsg".equals(action)) {
			boolean owner = uid.equals(club.owner);
			to.addAll(club.members);
			if ("invite".equals(type) && ("0".equals(club.allowInvite) && !owner))
				error = "only the owner invites";
			else if (Arrays.asList("allowInvite", "kick", "dismiss").contains(type) && !owner)
				error = "only the owner does this";
			else if ("delete".equals(type) && (target == null || !(owner || uid.equals(target.author))))
				error = "no such post of yours";
			else if ("invite".equals(type))
				club.members.addAll(uids(str(body, "tojid")));
			else if ("subject".equals(type) && str(body, "content") != null)
				club.name = str(body, "content");
			else if ("cover".equals(type))
				cover(club, body);
			else if ("allowInvite".equals(type))
				club.allowInvite = str(body, "power", "1");
			else if ("kick".equals(type))
				club.members.removeAll(uids(str(body, "tojid")));
			else if ("quit".equals(type))
				club.members.remove(uid);
			else if ("dismiss".equals(type))
				club.closed = true;
			else if ("delete".equals(type))
				target.isDeleted = "1";
			if (club.members.isEmpty())
				club.closed = true;
			else if (!club.members.contains(club.owner))
				club.owner = club.members.iterator().next();
		} else if ("msg".equals(action)) {
			target = null;
		} else if (target == null || target.clubId != club.id) {
			error = "no such post";
		} else if ("comment".equals(action)) {
			Comment c = new Comment();
			c.id = nextComment++;
			c.time = now;
			c.commentId = str(body, "commentId");
			c.comment = str(body, "content");
			c.author = uid;
			c.authorJid = str(body, "fromjid");
			c.level = str(body, "level", "1");
			target.comments.add(c);
			body.addProperty("recommentId", String.valueOf(c.id));
		} else if ("praise".equals(action)) {
			if ("cancelPraise".equals(type))
				target.praisers.remove(uid);
			else
				target.praisers.put(uid, now);
		} else if ("notification".equals(action)) {
			target.isNotice = "0";
		}
		if (error != null) {
			JsonObject answer = envelope("error", type, str(env, "clubId", ""), null, "club@group.example", messageId,
					body);
			answer.addProperty("content", error);
			server.sip.send("sip:" + from, "sip:club@group.example", answer.toString());
			return;
		}
		if (("sysmsg".equals(action) && !"delete".equals(type)) || "msg".equals(action)) {
			target = new Activity();
			target.id = activities.size() + 1;
			target.time = now;
			target.clubId = club.id;
			target.action = "msg".equals(action) ? 2 : 1;
			target.type = type;
			target.author = uid;
			target.body = body;
			target.isNotice = str(body, "isNotice", "0");
			activities.add(target);
		}
		club.lastActivity = now;
		to.addAll(club.members);
		String message = envelope(action, type, String.valueOf(club.id), target == null ? null : target.id, from,
				messageId, body).toString();
		for (String member : to)
			server.sip.send("sip:" + member + "@" + Server.SIP_DOMAIN, "sip:" + club.id + "@group.example", message);
	}

	private static JsonObject envelope(String action, String type, String clubId, Long activityId, String from,
			String messageId, JsonObject body) {
		JsonObject env = new JsonObject();
		env.addProperty("header", "club");
		env.addProperty("etype", "groupchat");
		env.addProperty("action", action);
		env.addProperty("type", type);
		env.addProperty("clubId", clubId);
		if (activityId != null)
			env.addProperty("activityId", activityId);
		env.addProperty("from", from);
		env.addProperty("messageId", messageId);
		env.add("body", body);
		return env;
	}

	private static void cover(Club club, JsonObject body) {
		JsonElement cover = body.get("cover");
		if (cover != null && cover.isJsonObject()) {
			club.coverBig = str(cover.getAsJsonObject(), "coverBig");
			club.coverMiddle = str(cover.getAsJsonObject(), "coverMiddle");
			club.coverSmall = str(cover.getAsJsonObject(), "coverSmall");
		}
	}

	/** The club (ClubItem) as me sees it; hostId is the owner's user id. */
	private Map<String, Object> item(Club c, Users.User me) {
		return Server.map("id", String.valueOf(c.id), "name", c.name, "hostId", c.owner, "allowInvite",
				c.allowInvite, "coverBig", c.coverBig, "coverMiddle", c.coverMiddle, "coverSmall", c.coverSmall,
				"shaPassword", "", "isPush", c.muted.contains(me.id) ? "0" : "1", "memberCount",
				String.valueOf(c.members.size()), "lastActivityTime", String.valueOf(c.lastActivity));
	}

	/** Picture posts (album) of a club, or all posts of author; a page older than sinceId. */
	private Object posts(Server.Req r, String author) {
		r.user();
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Activity a : page(r, "clubId", author, author == null ? Arrays.asList("image", "textImage") : null))
			data.add(Server.map("id", a.id, "clubId", String.valueOf(a.clubId), "action", "msg", "type", a.type,
					"body", a.body.toString(), "updateTime", String.valueOf(a.time), "isNotice", a.isNotice,
					"isDeleted", a.isDeleted));
		return Server.status(data.isEmpty() ? 2002 : 2000, "data", data);
	}

	/** Up to PAGE activities of the club, newest first, older than sinceId; msg only with author or types. */
	private List<Activity> page(Server.Req r, String clubParam, String author, List<String> types) {
		Integer club = number(r.p(clubParam));
		long since = r.num("sinceId", 0);
		List<Activity> page = new ArrayList<Activity>();
		for (int i = activities.size() - 1; i >= 0 && page.size() < PAGE; i--) {
			Activity a = activities.get(i);
			if (club != null && a.clubId == club && (since <= 0 || a.id < since)
					&& ((author == null && types == null) || (a.action == 2 && (author == null || author.equals(a.author))
							&& (types == null || types.contains(a.type)))))
				page.add(a);
		}
		return page;
	}

	private Map<String, Object> notice(String id, Activity a, Club c, String type, Object body, long time) {
		return Server.map("id", id, "activityId", a.id, "body", server.gson.toJson(body), "updateTime", String.valueOf(time),
				"type", type, "clubId", String.valueOf(a.clubId), "coverSmall", c.coverSmall, "name", c.name,
				"isClosed", c.closed ? "1" : "0");
	}

	private Activity activity(Integer id) {
		return id == null || id < 1 || id > activities.size() ? null : activities.get(id - 1);
	}

	private static List<String> uids(String jids) {
		List<String> uids = new ArrayList<String>();
		if (jids != null)
			for (String jid : jids.split(","))
				if (!jid.trim().isEmpty())
					uids.add(jid.trim().split("@")[0]);
		return uids;
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() || e.getAsString().isEmpty() ? null : e.getAsString();
	}

	private static String str(JsonObject o, String name, String fallback) {
		String s = str(o, name);
		return s == null ? fallback : s;
	}

	private static Integer number(String s) {
		try {
			return s == null ? null : Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
