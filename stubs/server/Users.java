/*
 * Stand-in for the account side of the app's API server (the api and netstat hosts of
 * dataprovider.network.ServerInterface): PIN codes, registration, login sessions, profiles,
 * friends, blacklist, close friends, Sina binding, private-box password and favorites. Part of
 * the server stand-in, see Server.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Users {
	private static final long PIN_LIFE = 10 * 60 * 1000;

	/** An account. rel is what this user made of another: 1 friend, 2 close friend. */
	static class User {
		String id, vicid, countrycode, tel, password, email, nickname, sex = "0", district, signature,
				birthday, avatar, avatarMiddle, avatarSmall, privateboxpw, session, imei, clientVersion,
				sinaUid, sinaToken, sinaExpire;
		boolean registered;
		long changed, pinVerified;
		final Map<String, Link> links = new HashMap<String, Link>();
		final Set<String> ignored = new LinkedHashSet<String>();
		final List<JsonObject> collects = new ArrayList<JsonObject>();

		Link link(String other) {
			Link l = links.get(other);
			if (l == null)
				links.put(other, l = new Link());
			return l;
		}

		int rel(String other) {
			Link l = links.get(other);
			return l == null ? 0 : l.rel;
		}

		boolean bans(String other) {
			Link l = links.get(other);
			return l != null && l.ban;
		}
	}

	static class Link {
		int rel;
		boolean ban;
		String note, message;
		long changed, opTime;
	}

	private static class Pin {
		String code;
		long made;
		int tries;
	}

	private final Server server;
	private final SecureRandom random = new SecureRandom();
	final Map<String, User> byId = new LinkedHashMap<String, User>();
	final Map<String, User> bySession = new HashMap<String, User>();
	private final Map<String, Pin> pins = new HashMap<String, Pin>();
	private int nextCollect = 1;

	Users(final Server s) {
		server = s;
		s.api("getPIN", r -> newPin(r.p("countrycode", ""), r.p("tel", "")));
		s.api("getPINForChangingNumber", r -> byTel(r.p("countrycode", ""), r.p("tel", "")) != null
				? Server.status(3009) : newPin(r.p("countrycode", ""), r.p("tel", "")));
		s.api("verifyUserPIN", this::verifyPin);
		s.api("setPassword", this::setPassword);
		s.api("setpassword", this::setPassword);
		s.api("registerUserInfo", this::register);
		s.api("login", this::login);
		s.api("logout", r -> {
			User u = r.user();
			bySession.remove(u.session);
			u.session = null;
			return Server.status(2000);
		});
		s.api("alterPassword", r -> {
			User u = r.user();
			if (!r.p("oldpassword", "").equals(u.password))
				return Server.status(3004);
			u.password = r.p("newpassword");
			return Server.status(2000);
		});
		s.api("bingMail", r -> {
			User u = r.user();
			String mail = r.p("mail", "");
			User other = byAccount(mail);
			if (other != null && other != u)
				return Server.status(3025);
			if (r.p("emailpassword") != null && !r.p("emailpassword").equals(u.password))
				return Server.status(3004);
			u.email = mail;
			return Server.status(2000);
		});
		s.api("unBingMail", r -> {
			r.user().email = null;
			return Server.status(2000);
		});
		s.api("verifyEmailPassword", r -> {
			User u = r.user();
			return Server.status(r.p("mail", "").equals(u.email) && r.p("emailpassword", "").equals(u.password)
					? 2000 : 3004);
		});
		// The newest published build comes from the stand-in's settings (system properties
		// server.build.versionCode, .url, .notes, .mandatory); with none set no build is published.
		s.api("checkLastestAppInfo", r -> Long.getLong("server.build.versionCode", 0) <= r.num("vc", 0)
				? Server.status(2002)
				: Server.status(2000, "downloadUrl", System.getProperty("server.build.url", ""), "desc",
						System.getProperty("server.build.notes", ""), "mandatory",
						Integer.getInteger("server.build.mandatory", 0)));
		s.api("/rest/2.3/user/updateUserInfo", this::updateUser);
		s.api("/rest/2.3/user/updateAvatar", this::updateUser);
		s.api("/rest/2.3/user/strangers", r -> {
			User me = r.user();
			return Server.status(2000, "data", views(me, ids(r.p("strangerIds", r.p("strangerids", "")))));
		});
		s.api("getFriendList", r -> {
			User me = r.user();
			List<User> friends = new ArrayList<User>();
			for (String id : me.links.keySet())
				if (me.rel(id) > 0)
					friends.add(byId.get(id));
			return friendResult(me, friends);
		});
		s.api("getFrdUpdatedStatus", r -> {
			User me = r.user();
			long since = r.num("last_sn", 0);
			List<String> changed = new ArrayList<String>();
			for (Map.Entry<String, Link> e : me.links.entrySet())
				if (e.getValue().rel > 0 && (e.getValue().changed > since || byId.get(e.getKey()).changed > since))
					changed.add(e.getKey());
			return Server.status(2000, "last_sn_str", String.valueOf(System.currentTimeMillis()), "frd_ids", changed);
		});
		s.api("getFrdbyAddrbook", r -> {
			User me = r.user();
			List<User> found = new ArrayList<User>();
			for (String entry : r.p("phonelist", "").split(",")) {
				User u = byPhone(entry.split("\\|")[0]);
				if (u != null && u != me && !found.contains(u)) {
					befriend(me, u, null);
					found.add(u);
				}
			}
			return friendResult(me, found);
		});
		s.api("addFriend", r -> {
			User me = r.user();
			User u = byId.get(r.p("frdid", ""));
			if (u == null || u == me)
				return Server.status(3005);
			befriend(me, u, r.p("message"));
			return friendVO(me, u, 2000);
		});
		s.api("ignoreFriend", r -> {
			User me = r.user();
			me.ignored.addAll(ids(r.p("frds", "")));
			return Server.status(2000);
		});
		s.api("deleteFriend", r -> {
			User me = r.user();
			User u = byId.get(r.p("frdid", ""));
			if (u == null)
				return Server.status(3005);
			Link l = me.link(u.id);
			l.rel = 0;
			l.changed = System.currentTimeMillis();
			return friendVO(me, u, 2000);
		});
		s.api("listCofriendOfUser", r -> {
			User me = r.user();
			final Map<User, Integer> mutual = new HashMap<User, Integer>();
			for (String f : me.links.keySet())
				if (me.rel(f) > 0)
					for (String ff : byId.get(f).links.keySet()) {
						User u = byId.get(ff);
						if (u != me && me.rel(ff) == 0 && byId.get(f).rel(ff) > 0 && !me.ignored.contains(ff))
							mutual.put(u, mutual.containsKey(u) ? mutual.get(u) + 1 : 1);
					}
			List<User> list = new ArrayList<User>(mutual.keySet());
			Collections.sort(list, new Comparator<User>() {
				public int compare(User a, User b) {
					return mutual.get(b) - mutual.get(a);
				}
			});
			// Pages count from 0, as the recommended-friends screen asks for them.
			int size = (int) Math.max(1, r.num("size", 10)), from = (int) Math.max(0, r.num("pageNo", 0)) * size;
			List<Map<String, Object>> page = new ArrayList<Map<String, Object>>();
			for (int i = from; i < list.size() && i < from + size; i++) {
				Map<String, Object> vo = friendVO(me, list.get(i), null);
				vo.put("count", String.valueOf(mutual.get(list.get(i))));
				page.add(vo);
			}
			return Server.status(2000, "total", list.size(), "items", Server.map("item", page));
		});
		s.api("/rest/2.3/friend/cofriend/list", r -> {
			User me = r.user();
			User other = byId.get(r.p("frdId", ""));
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			if (other != null)
				for (String id : me.links.keySet())
					if (me.rel(id) > 0 && other.rel(id) > 0) {
						User u = byId.get(id);
						data.add(Server.map("userId", u.id, "nickName", u.nickname, "avatarSmall", u.avatarSmall));
					}
			return Server.status(2000, "data", data);
		});
		s.api("searchUserByKeyword", r -> {
			User me = r.user();
			String key = r.p("keyword", "").toLowerCase();
			List<User> found = new ArrayList<User>();
			for (User u : byId.values())
				if (u.registered && !key.isEmpty() && (key.equals(u.tel) || key.equals(u.vicid)
						|| (u.nickname != null && u.nickname.toLowerCase().contains(key))))
					found.add(u);
			return friendResult(me, found);
		});
		s.api("searchUserByMobilephone", r -> {
			User me = r.user();
			User u = byPhone(r.p("tel", r.p("mobilephone", "")));
			return u == null ? Server.status(3005) : friendVO(me, u, 2000);
		});
		s.api("getStrangerByUserid", r -> {
			User me = r.user();
			User u = byId.get(r.p("someoneid", ""));
			return u == null ? Server.status(3005) : friendVO(me, u, 2000);
		});
		s.api("/rest/2.3/friend/entitle", r -> {
			User me = r.user();
			Link l = me.links.get(r.p("frdId", ""));
			if (l == null || l.rel == 0)
				return Server.status(3005);
			l.note = r.p("noteName");
			l.changed = System.currentTimeMillis();
			return Server.status(2000);
		});
		s.api("addPrivateFriend", r -> {
			User me = r.user();
			Link l = me.links.get(r.p("frdid", r.p("fid", "")));
			if (l == null || l.rel == 0)
				return Server.status(3005);
			l.rel = "1".equals(r.p("type")) ? 1 : 2;
			l.changed = System.currentTimeMillis();
			return Server.status(2000);
		});
		s.api("/rest/2.3/friend/blacklist", r -> {
			User me = r.user();
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Link> e : me.links.entrySet())
				if (e.getValue().ban) {
					User u = byId.get(e.getKey());
					data.add(Server.map("frdId", u.id, "nickName", u.nickname, "avatarSmall", u.avatarSmall,
							"banStatus", banStatus(me, u), "opTime", String.valueOf(e.getValue().opTime)));
				}
			return Server.status(2000, "data", data);
		});
		s.api("/rest/2.3/friend/ban", r -> ban(r, true));
		s.api("/rest/2.3/friend/permit", r -> ban(r, false));
		s.api("getFriendsNetworkStatus", r -> {
			User me = r.user();
			Map<String, String> ns = new LinkedHashMap<String, String>();
			for (String id : me.links.keySet())
				if (me.rel(id) > 0)
					ns.put(id, byId.get(id).session != null ? "2" : "0");
			return Server.status(2000, "ns", ns);
		});
		s.api("updateNotifyNetStatus", r -> {
			r.user();
			return Server.status(2000);
		});
		s.api("synUserSinaWeiboInfo", r -> {
			User me = r.user();
			// The Sina account id comes in "uid", which the app otherwise fills with its own id.
			me.sinaUid = r.p("uid");
			me.sinaToken = r.p("accesstoken");
			me.sinaExpire = r.p("expire");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			// Users who bound Sina Weibo become friends, as the address book's users do.
			for (User u : byId.values())
				if (u != me && u.sinaUid != null) {
					befriend(me, u, null);
					found.add(friendVO(me, u, null));
				}
			return Server.status(found.isEmpty() ? 2002 : 2000, "total", found.size(),
					"synTime", String.valueOf(System.currentTimeMillis() / 1000), "items", Server.map("item", found));
		});
		s.api("getUserSinaWeiboInfo", r -> {
			User me = r.user();
			return me.sinaUid == null ? Server.status(2002) : Server.status(2000, "uid", me.sinaUid,
					"accessToken", me.sinaToken, "expire", me.sinaExpire);
		});
		s.api("deleteUserSinaWeiboInfo", r -> {
			User me = r.user();
			me.sinaUid = me.sinaToken = me.sinaExpire = null;
			return Server.status(2000);
		});
		s.api("setPrivateBoxPW", r -> {
			r.user().privateboxpw = r.p("privateboxpw");
			return Server.status(2000);
		});
		s.api("modifyPrivateBoxPW", r -> {
			User me = r.user();
			if (!r.p("oldpassword", "").equals(me.privateboxpw))
				return Server.status(3004);
			me.privateboxpw = r.p("newpassword");
			return Server.status(2000);
		});
		s.api("verifyVicPW", r -> {
			User me = r.user();
			return Server.status(r.p("vicid", "").equals(me.vicid) && r.p("password", "").equals(me.password)
					? 2000 : 3004);
		});
		s.api("collects", r -> {
			User me = r.user();
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			JsonElement all = new JsonParser().parse(r.p("collects", "{}")).getAsJsonObject().get("items");
			if (all != null)
				for (JsonElement e : all.getAsJsonArray()) {
					JsonObject item = e.getAsJsonObject();
					String id = String.valueOf(nextCollect++);
					item.addProperty("collectionId", id);
					me.collects.add(item);
					items.add(Server.map("localid", str(item, "localid"), "collectid", id));
				}
			return Server.status(2000, "items", items);
		});
		s.api("getCollects", r -> {
			User me = r.user();
			long before = r.num("lastcollecttime", 0);
			String kind = r.p("collecttype", "0"), type = r.p("type", "-1");
			List<JsonObject> found = new ArrayList<JsonObject>();
			for (JsonObject item : me.collects)
				if (kind.equals(str(item, "collecttype")) && ("-1".equals(type) || type.equals(str(item, "msgtype")))
						&& (before <= 0 || time(item) < before))
					found.add(item);
			Collections.sort(found, new Comparator<JsonObject>() {
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(time(b), time(a));
				}
			});
			return Server.status(2000, "items", found.subList(0, (int) Math.min(found.size(), r.num("num", 10))));
		});
		s.api("deleteCollect", r -> {
			User me = r.user();
			List<String> gone = ids(r.p("collectid", "").replace(';', ','));
			for (JsonObject item : new ArrayList<JsonObject>(me.collects))
				if (gone.contains(str(item, "collectionId")))
					me.collects.remove(item);
			return Server.status(2000);
		});
	}

	String pin(String countrycode, String tel) {
		Pin pin = pins.get(countrycode + "|" + tel);
		return pin == null ? null : pin.code;
	}

	private Object newPin(String countrycode, String tel) {
		if (!tel.matches("\\d+"))
			return Server.status(30005);
		Pin pin = new Pin();
		pin.code = String.format("%04d", random.nextInt(10000));
		pin.made = System.currentTimeMillis();
		pins.put(countrycode + "|" + tel, pin);
		if (server.sms != null)
			server.sms.println("SMS to +" + countrycode + " " + tel + ": VIC code " + pin.code);
		return Server.status(2000);
	}

	private Object verifyPin(Server.Req r) {
		String countrycode = r.p("countrycode", ""), tel = r.p("tel", "");
		Pin pin = pins.get(countrycode + "|" + tel);
		if (pin == null || System.currentTimeMillis() - pin.made > PIN_LIFE)
			return Server.status(3012);
		if (!pin.code.equals(r.p("verificode"))) {
			if (++pin.tries < 5)
				return Server.status(3011);
			pins.remove(countrycode + "|" + tel);
			return Server.status(3013);
		}
		User u = byTel(countrycode, tel);
		int status = u == null ? 2003 : u.registered ? 2004 : 2005;
		if (u == null) {
			u = new User();
			u.id = String.valueOf(10001 + byId.size());
			u.vicid = String.valueOf(600001 + byId.size());
			u.countrycode = countrycode;
			u.tel = tel;
			byId.put(u.id, u);
		}
		u.pinVerified = System.currentTimeMillis();
		u.imei = r.p("imei");
		u.clientVersion = r.p("clientversion");
		Map<String, Object> vo = userInfo(u);
		vo.put("status", status);
		return vo;
	}

	/** Sets the password of the account whose number was just verified with a PIN. */
	private Object setPassword(Server.Req r) {
		User u = byId.get(r.p("userid", ""));
		if (u == null)
			u = byTel(r.p("countrycode", ""), r.p("tel", ""));
		if (u == null)
			return Server.status(3005);
		Pin pin = pins.get(u.countrycode + "|" + u.tel);
		boolean allowed = System.currentTimeMillis() - u.pinVerified < PIN_LIFE
				|| (pin != null && pin.code.equals(r.p("verificode"))) || u == bySession.get(r.p("sessionkey", ""));
		String password = r.p("password", "");
		if (!allowed || password.isEmpty())
			return Server.status(3004);
		u.password = password;
		Map<String, Object> vo = userInfo(u);
		vo.put("status", 2000);
		return vo;
	}

	private Object register(Server.Req r) {
		User u = byId.get(r.p("userid", ""));
		if (u == null)
			return Server.status(3005);
		if (System.currentTimeMillis() - u.pinVerified > 3 * PIN_LIFE && u != bySession.get(r.p("sessionkey", "")))
			return Server.status(3004);
		u.nickname = r.p("nickname");
		u.avatar = r.p("avatar");
		u.avatarMiddle = r.p("avatarMiddle");
		u.avatarSmall = r.p("avatarSmall");
		u.clientVersion = r.p("clientversion");
		u.registered = true;
		u.changed = System.currentTimeMillis();
		return session(u, 2004);
	}

	private Object login(Server.Req r) {
		User u = byAccount(r.p("account", ""));
		if (u == null || u.password == null)
			return Server.status(3002);
		if (!u.password.equals(r.p("password")))
			return Server.status(3003);
		u.clientVersion = r.p("clientversion", u.clientVersion);
		// A login from another phone ends the session of the one before, which hears of it.
		String imei = r.p("imei", "");
		boolean otherPhone = u.session != null && !imei.equals(u.imei);
		u.imei = imei;
		Map<String, Object> vo = session(u, 2004);
		if (otherPhone)
			push(u, Server.map("method", "newDeviceLogin", "currentSessionKey", u.session));
		return vo;
	}

	/** A new session for u (the one before it goes stale) and u's details. */
	private Map<String, Object> session(User u, int status) {
		if (u.session != null)
			bySession.remove(u.session);
		u.session = UUID.randomUUID().toString().replace("-", "");
		bySession.put(u.session, u);
		Map<String, Object> vo = userInfo(u);
		vo.put("status", status);
		return vo;
	}

	private Object updateUser(Server.Req r) {
		User u = r.user();
		u.nickname = r.p("nickName", r.p("nickname", u.nickname));
		u.sex = r.p("sex", u.sex);
		u.district = r.p("district", u.district);
		u.signature = r.p("signature", u.signature);
		u.birthday = r.p("birthday", u.birthday);
		u.avatar = r.p("avatar", r.p("newAvatar", u.avatar));
		u.avatarMiddle = r.p("avatarMiddle", u.avatarMiddle);
		u.avatarSmall = r.p("avatarSmall", u.avatarSmall);
		u.changed = System.currentTimeMillis();
		Map<String, Object> vo = userInfo(u);
		vo.put("status", 2000);
		return vo;
	}

	private Object ban(Server.Req r, boolean ban) {
		User me = r.user();
		User u = byId.get(r.p("frdId", ""));
		if (u == null)
			return Server.status(3005);
		Link l = me.link(u.id);
		l.ban = ban;
		l.opTime = System.currentTimeMillis();
		return Server.status(2000);
	}

	/** me makes u a friend; u hears of it when u has not made me one. */
	private void befriend(User me, User u, String message) {
		Link l = me.link(u.id);
		l.rel = Math.max(l.rel, 1);
		l.changed = System.currentTimeMillis();
		l.message = message;
		if (u.rel(me.id) == 0)
			push(u, Server.map("method", "addFrd", "userid", me.id));
	}

	/** A "normal" SIP message to u's address, as the app's push parser reads it. */
	void push(User u, Map<String, Object> body) {
		if (server.sip != null)
			server.sip.send("sip:" + u.id + "@" + Server.SIP_DOMAIN, "sip:server@" + Server.SIP_DOMAIN,
					server.gson.toJson(Server.map("mid", String.valueOf(System.currentTimeMillis()),
							"etype", "normal", "body", server.gson.toJson(body))));
	}

	private Map<String, Object> friendResult(User me, List<User> users) {
		return Server.status(2000, "total", users.size(), "items", Server.map("item", views(me, users)));
	}

	private List<Map<String, Object>> views(User me, List<?> users) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Object o : users) {
			User u = o instanceof User ? (User) o : byId.get(o);
			if (u != null)
				list.add(friendVO(me, u, null));
		}
		return list;
	}

	/** u as me sees u (FriendResultVO.FriendVO); with a status when it is the whole answer. */
	Map<String, Object> friendVO(User me, User u, Integer status) {
		Link mine = me == null ? null : me.links.get(u.id);
		Link theirs = me == null ? null : u.links.get(me.id);
		Map<String, Object> vo = Server.map("userid", u.id, "nickname", u.nickname, "avatar", u.avatar,
				"avatarMiddle", u.avatarMiddle, "avatarSmall", u.avatarSmall, "countrycode", u.countrycode,
				"mobilephone", u.tel, "district", u.district, "sex", "1".equals(u.sex) ? 1 : "2".equals(u.sex) ? 2 : 0, "sipDomain",
				Server.SIP_DOMAIN, "signature", u.signature, "vicId", u.vicid, "birthdayStr", u.birthday,
				"clientVersion", u.clientVersion, "relationStatus", relation(me, u),
				"banStatus", banStatus(me, u), "privatefriend", mine != null && mine.rel == 2 ? 1 : 0,
				"noteName", mine == null ? null : mine.note, "message", theirs == null ? null : theirs.message);
		if (status != null)
			vo.put("status", status);
		return vo;
	}

	/** Two digits: what me made of u, then what u made of me (0 none, 1 friend, 2 close). */
	String relation(User me, User u) {
		return me == null ? "00" : "" + me.rel(u.id) + u.rel(me.id);
	}

	/** Two digits: 1 when me blocked u, then 1 when u blocked me. */
	private String banStatus(User me, User u) {
		return me == null ? "00" : (me.bans(u.id) ? "1" : "0") + (u.bans(me.id) ? "1" : "0");
	}

	private Map<String, Object> userInfo(User u) {
		return Server.map("userid", u.id, "sessionKey", u.session, "mobilephone", u.tel, "nickname", u.nickname,
				"password", u.password, "sipDomain", Server.SIP_DOMAIN, "sex", u.sex, "email", u.email,
				"district", u.district, "vicid", u.vicid, "birthdayStr", u.birthday, "signature", u.signature,
				"avatar", u.avatar, "avatarMiddle", u.avatarMiddle, "avatarSmall", u.avatarSmall,
				"privateboxpw", u.privateboxpw, "setpassword", u.password != null ? 1 : 0);
	}

	private User byTel(String countrycode, String tel) {
		for (User u : byId.values())
			if (tel.equals(u.tel) && countrycode.equals(u.countrycode))
				return u;
		return null;
	}

	/** The user of a phone book number: the same digits, or the user's number at its end. */
	private User byPhone(String number) {
		String digits = number.replaceAll("[^0-9]", "");
		for (User u : byId.values())
			if (u.registered && !digits.isEmpty() && (digits.equals(u.tel) || digits.endsWith(u.countrycode + u.tel)))
				return u;
		return null;
	}

	/** The login name is the phone number, the VIC id or the bound e-mail address. */
	private User byAccount(String account) {
		for (User u : byId.values())
			if (!account.isEmpty() && (account.equals(u.tel) || account.equals(u.vicid) || account.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	private static List<String> ids(String list) {
		List<String> ids = new ArrayList<String>();
		for (String id : list.split(","))
			if (!id.trim().isEmpty())
				ids.add(id.trim());
		return ids;
	}

	private static long time(JsonObject item) {
		String t = str(item, "collecttime");
		return t == null ? 0 : Long.parseLong(t);
	}

	private static String str(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}
}
