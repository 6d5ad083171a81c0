/*
 * Stand-in for the community ("bbs") host of the app's API server (COMMUNITY_URL(S) in
 * dataprovider.network.ServerInterface): the communities, their posts ("feeds"), comments, likes
 * and forwards. Part of the server stand-in, see Server.
 */
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Community {
	private static class Topic {
		int id, colour;
		String name, background;
		final Set<String> followers = new HashSet<String>();
	}

	private static class Feed {
		String id, userId, type, content, location, picture, smallpicture, tinypicture, elite = "0";
		JsonObject former;
		long time;
		boolean deleted;
		final List<Reply> replies = new ArrayList<Reply>();
	}

	/** A comment (type 0) or a like (type 1) on a feed. */
	private static class Reply {
		String id, userId, comment;
		int type;
		long time;
	}

	private final Server server;
	private final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	private final List<Feed> feeds = new ArrayList<Feed>();
	private int nextReply = 1;

	Community(Server s) {
		server = s;
		// The home tab's shortcuts open communities 2 and 4 under the words "Men" and "Food".
		String[] names = { "Travel", "Men", "Sports", "Food" };
		int[] colours = { 0x2E7D32, 0x6A1B9A, 0x1565C0, 0xEF6C00 };
		for (int i = 0; i < names.length; i++) {
			Topic t = new Topic();
			t.id = i + 1;
			t.name = names[i];
			t.colour = colours[i];
			t.background = "community/" + t.id + ".png";
			topics.put(t.id, t);
		}
		s.api("getCommunities", r -> {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Topic t : topics.values())
				items.add(Server.map("communityId", t.id, "followerCount", t.followers.size(), "recommendedOrder",
						t.id, "desc", "Posts about " + t.name.toLowerCase(), "name", t.name, "enName", t.name,
						"cnName", t.name, "background", picture(t), "regBackground", picture(t),
						"backgroundsize", r.p("backgroundsize", "0"), "tagicon", picture(t)));
			return Server.status(2000, "total", items.size(), "items", Server.map("item", items));
		});
		s.api("followCommunities", r -> {
			Users.User me = r.user();
			for (String id : r.p("communityids", "").split(","))
				if (topics.containsKey(number(id)))
					topics.get(number(id)).followers.add(me.id);
			return Server.status(2000);
		});
		// The hot communities, the most posts first, shown as the banner of the communities screen.
		s.api("getActivity", r -> {
			List<Topic> hot = new ArrayList<Topic>(topics.values());
			Collections.sort(hot, new Comparator<Topic>() {
				public int compare(Topic a, Topic b) {
					return posts(b) - posts(a);
				}
			});
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Topic t : hot)
				items.add(Server.map("type", String.valueOf(t.id), "picture", picture(t), "linkurl", ""));
			return Server.status(2000, "total", items.size(), "items", Server.map("item", items));
		});
		s.api("getGlobalFeeds", r -> feeds(r, r.viewer(), f -> "-1".equals(r.p("type", "-1")) || f.type.equals(r.p("type"))));
		s.api("getEliteFeeds", r -> feeds(r, r.viewer(), f -> f.elite.equals(r.p("elite", "1"))
				&& (r.p("type") == null || "-1".equals(r.p("type")) || f.type.equals(r.p("type")))));
		s.api("getUserFeeds", this::userFeeds);
		s.api("getSomeoneFeeds", this::userFeeds);
		s.api("getMyAndCloseFriendsFeeds", r -> {
			final Users.User me = r.user();
			return feeds(r, me, f -> f.userId.equals(me.id) || me.rel(f.userId) == 2);
		});
		s.api("getFeedDetail", r -> {
			Users.User me = r.viewer();
			Feed f = feed(r.p("feedid"));
			if (f == null)
				return Server.status(3005);
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Reply reply : f.replies) {
				Users.User u = server.users.byId.get(reply.userId);
				items.add(Server.map("feedId", f.id, "feedReplyId", reply.id, "replyUserId", u.id, "nickName",
						u.nickname, "avatar", u.avatar, "avatarSmall", u.avatarSmall, "replyComment", reply.comment,
						"replyTime", String.valueOf(reply.time / 1000), "replyType", reply.type));
			}
			return Server.status(2000, "items", Server.map("item", items), "total", items.size(),
					"isLiked", me != null && like(f, me) != null ? 1 : 0,
					"queryTime", String.valueOf(System.currentTimeMillis() / 1000));
		});
		s.api("postFeed", r -> post(r, null));
		s.api("transmitFeed", r -> post(r, new JsonParser().parse(r.p("former", "{}")).getAsJsonObject()));
		s.api("commentFeed", r -> {
			Users.User me = r.user();
			Feed f = feed(r.p("feedid"));
			if (f == null)
				return Server.status(3005);
			Reply reply = reply(f, me, 0, r.p("comment", ""));
			notice(f, me, "commentfeed", reply.comment);
			return Server.status(2000, "feedreplyId", reply.id, "replyTime", String.valueOf(reply.time / 1000));
		});
		s.api("likeFeed", r -> {
			Users.User me = r.user();
			Feed f = feed(r.p("feedid"));
			if (f == null)
				return Server.status(3005);
			if (like(f, me) == null) {
				reply(f, me, 1, null);
				notice(f, me, "likefeed", null);
			}
			return Server.status(2000);
		});
		s.api("deleteLike", r -> {
			Users.User me = r.user();
			Feed f = feed(r.p("feedid"));
			if (f == null)
				return Server.status(3005);
			f.replies.remove(like(f, me));
			return Server.status(2000);
		});
		// An editor's call, not one the app makes: marks a feed elite "1" (best posts) or "2" (bids).
		s.api("markElite", r -> {
			Feed f = feed(r.p("feedid"));
			String elite = r.p("elite", "");
			if (f == null || !elite.matches("[12]"))
				return Server.status(3005);
			f.elite = elite;
			return Server.status(2000);
		});
		s.api("deleteFeed", r -> {
			Users.User me = r.user();
			Feed f = feed(r.p("feedid"));
			if (f == null)
				return Server.status(3005);
			if (!f.userId.equals(me.id))
				return Server.status(3007);
			f.deleted = true;
			return Server.status(2000);
		});
	}

	private String picture(Topic t) {
		return server.picture(t.background, t.colour);
	}

	private int posts(Topic t) {
		int n = 0;
		for (Feed f : feeds)
			if (!f.deleted && f.type.equals(String.valueOf(t.id)))
				n++;
		return n;
	}

	private Object userFeeds(Server.Req r) {
		Users.User viewer = r.viewer();
		final String someone = r.p("someoneid", r.p("userid", ""));
		Map<String, Object> answer = feeds(r, viewer, f -> f.userId.equals(someone));
		Users.User u = server.users.byId.get(someone);
		answer.put("relationStatus", u == null ? "00" : server.users.relation(viewer, u));
		return answer;
	}

	/** Posts that pass which, newest first: newer than sinceid, older than maxid, count of them. */
	private Map<String, Object> feeds(Server.Req r, Users.User viewer, Predicate<Feed> which) {
		long since = r.num("sinceid", 0), max = r.num("maxid", 0), count = r.num("count", 10);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = feeds.size() - 1; i >= 0 && items.size() < count; i--) {
			Feed f = feeds.get(i);
			long id = Long.parseLong(f.id);
			if (!f.deleted && which.test(f) && (since <= 0 || id > since) && (max <= 0 || id < max))
				items.add(messageVO(viewer, f));
		}
		return Server.status(2000, "total", items.size(), "items", Server.map("item", items));
	}

	private Object post(Server.Req r, JsonObject former) {
		Users.User me = r.user();
		Feed f = new Feed();
		f.id = String.valueOf(feeds.size() + 1);
		f.userId = me.id;
		f.type = r.p("type", "1");
		f.content = r.p("content");
		f.location = r.p("location");
		f.picture = r.p("picture");
		f.smallpicture = r.p("smallpicture");
		f.tinypicture = r.p("tinypicture");
		f.former = former;
		f.time = System.currentTimeMillis();
		feeds.add(f);
		if (former != null && former.has("formerfeedid"))
			notice(feed(former.get("formerfeedid").getAsString()), me, "transmitfeed", f.content);
		return Server.status(2000, "feedId", f.id, "timeline", String.valueOf(f.time / 1000));
	}

	/** The community message (CommunityMessageResultVO.MessageVO) of f as viewer sees it. */
	private Map<String, Object> messageVO(Users.User viewer, Feed f) {
		Users.User u = server.users.byId.get(f.userId);
		int comments = 0, likes = 0;
		for (Reply reply : f.replies)
			if (reply.type == 0)
				comments++;
			else
				likes++;
		return Server.map("feedId", f.id, "userId", u.id, "nickName", u.nickname, "avatar", u.avatar,
				"avatarMiddle", u.avatarMiddle, "avatarSmall", u.avatarSmall, "type", f.type, "content", f.content,
				"location", f.location, "timeline", String.valueOf(f.time / 1000), "picture", f.picture,
				"smallpicture", f.smallpicture, "tinypicture", f.tinypicture, "commentCount", String.valueOf(comments),
				"likeCount", String.valueOf(likes), "isLike", viewer != null && like(f, viewer) != null ? "1" : "0",
				"elite", f.elite, "transmit", f.former != null ? "1" : "0", "former", f.former);
	}

	private Reply reply(Feed f, Users.User me, int type, String comment) {
		Reply reply = new Reply();
		reply.id = String.valueOf(nextReply++);
		reply.userId = me.id;
		reply.type = type;
		reply.comment = comment;
		reply.time = System.currentTimeMillis();
		f.replies.add(reply);
		return reply;
	}

	/** Tells the author of f (by a push) that me commented, liked or forwarded it. */
	private void notice(Feed f, Users.User me, String method, String comment) {
		if (f == null || f.userId.equals(me.id))
			return;
		server.users.push(server.users.byId.get(f.userId), Server.map("method", method, "feeid", f.id,
				"friendid", me.id, "friendname", me.nickname, "commentcontent", comment, "feedcontent", f.content,
				"tinypicture", f.tinypicture, "avatarSmall", me.avatarSmall,
				"time", String.valueOf(System.currentTimeMillis() / 1000)));
	}

	private Reply like(Feed f, Users.User u) {
		for (Reply reply : f.replies)
			if (reply.type == 1 && reply.userId.equals(u.id))
				return reply;
		return null;
	}

	private Feed feed(String id) {
		for (Feed f : feeds)
			if (f.id.equals(id) && !f.deleted)
				return f;
		return null;
	}

	private static Integer number(String s) {
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
