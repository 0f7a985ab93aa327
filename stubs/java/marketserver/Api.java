// Replacement for the market server, which can't be had: the API ops that the client calls, computed from
// stubs/server/data.json and from what the client sent; comments, votes, users, questions and messages
// are kept in memory while it runs.
package marketserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Api {
	static final String API = "https://api-server.example/request_v10.php?op=";
	static final String COUNT = "https://count-server.example/api/ajax.php?action=";
	static final String IMG = "https://images.market.example/";
	static final String FILES = "https://api-server.example/";
	static final int PAGE = 5;

	final JsonObject d;
	final Blobs blobs;
	final List<JsonObject> apps, articles, comments, users, asks, messages, cats = new ArrayList<>();
	final Map<String, Integer> hits = new TreeMap<>();
	final Map<String, String> codes = new HashMap<>();
	final Random random = new Random();
	int seq = 9000;

	Api(JsonObject data, Blobs blobs) {
		d = data;
		this.blobs = blobs;
		apps = list(d, "apps");
		articles = list(d, "articles");
		comments = list(d, "comments");
		users = list(d, "users");
		asks = list(d, "questions");
		messages = list(d, "messages");
		for (String type : new String[] {"rj", "dj"})
			for (JsonObject c : list(d.getAsJsonObject("categories"), type)) {
				c.addProperty("type", type);
				cats.add(c);
			}
		for (JsonObject a : apps) a.addProperty("type", cat(s(a, "nodeid")).get("type").getAsString());
		for (JsonObject c : comments) for (JsonObject r : list(c, "replies")) if (!r.has("comment_id")) r.addProperty("comment_id", String.valueOf(++seq));
	}

	synchronized JsonElement call(String base, String path, Map<String, String> p) {
		if (path.endsWith("/api/ajax.php")) return ajax(p);
		String op = p.getOrDefault("op", "");
		switch (op) {
			case "homepage": return o("rj_download", rank("rj_download"), "rj_rise", rank("rj_rise"), "yx_download", rank("yx_download"), "yx_rise", rank("yx_rise"));
			case "guess_like": return guess(p.get("packages"));
			case "all_tag": return guess(null);
			case "app_search": return search(base, p);
			case "check_update_self": return selfUpdate(p);
			case "increment_update": return patches(p.getOrDefault("apps_package_info", ""));
			case "app_update": return updates(p.getOrDefault("apps_package", ""));
			case "category": return category();
			case "app_info": return appInfo(p);
			case "get_relate_apps": return relateApps(p.getOrDefault("index_id", ""));
			case "get_relate_articles": return o("relate_articles", relateArticles(p.getOrDefault("index_id", "")));
			case "article_info": return articleInfo(p.getOrDefault("article_id", ""));
			case "app_list": case "tag_list": case "bibei": case "bangdan_list": case "app_recommend": return appList(base, op, p);
			case "my_article_list": case "article_list": return page(base, "op=" + op, articles.stream().map(this::article).collect(Collectors.toList()), p, "article_list");
			case "get_extrac_config": return d.get("config");
			case "comment_list": return commentList(base, p);
			case "comment_replys": return commentDetail(p);
			case "movement": return push(p);
			case "first_boot": case "boot": case "download_count": case "hits_count": case "Lh": hit(op); return ok();
			case "hot_keywords": return hotKeywords();
			case "zhuanti_info": return zhuanti(p.getOrDefault("id", ""));
			case "login": case "send_code": case "register": case "bind_phone": case "find_pwd": case "change_pwd": case "user_edit": case "add_user": return account(op, p);
			case "ask_list": case "ask_info": case "ask_add": case "answer_list": case "answer_add": case "answer_up": return ask(base, op, p);
			case "message": case "message_read": return message(base, op, p);
			case "stats": return o("hits", hits);
			default: return err(1001, "unknown op " + op);
		}
	}

	// ---- apps
	JsonObject appJson(JsonObject a) {
		String pkg = s(a, "package");
		int vc = (int) n(a, "versionCode");
		long size = blobs.apk(pkg, vc, s(a, "versionName"), s(a, "name"), n(a, "size")).length;
		JsonArray tags = new JsonArray();
		for (JsonElement t : a.getAsJsonArray("tags")) tags.add(tag(t.getAsInt()));
		JsonArray dps = new JsonArray();
		if (a.has("data_packe")) for (JsonObject dp : list(a, "data_packe"))
			dps.add(o("Intro", s(dp, "Intro"), "TitleShort", s(dp, "TitleShort"), "package_path", s(dp, "package_path"),
					"Download", FILES + "download/data_" + pkg + ".zip", "SoftSize", blobs.data(pkg, s(dp, "package_path"), n(dp, "size"), blobs.apk(pkg, vc, s(a, "versionName"), s(a, "name"), n(a, "size"))).length));
		return o("id", n(a, "id"), "name", s(a, "name"), "package", pkg, "icon", IMG + "icon/" + pkg + ".png",
				"versionCode", vc, "versionName", s(a, "versionName"), "size", size, "sizeText", sizeText(size),
				"downloadUri", FILES + "download/" + pkg + "_" + vc + ".apk", "publish_date", n(a, "publish_date"),
				"hot", s(a, "hot"), "introshort", s(a, "introshort"), "tags", tags, "authority", b(a, "authority"),
				"online_game", b(a, "online_game"), "gengxinshuoming", s(a, "gengxinshuoming"), "data_packe", dps,
				"cert_md5", "", "download_total", n(a, "downloads") + count("download:" + pkg) + "次下载",
				"analytics_request", COUNT + "hits&index_id=" + n(a, "id"), "download_action_request", COUNT + "hits&index_id=" + n(a, "id") + "&kind=download");
	}

	JsonObject detail(JsonObject a) {
		JsonObject j = appJson(a);
		String pkg = s(a, "package"), id = s(a, "id");
		JsonArray shots = new JsonArray();
		for (int i = 1; i <= 3; i++) shots.add(IMG + "shot/" + pkg + "_" + i + ".png");
		JsonArray history = new JsonArray();
		for (JsonObject h : list(a, "history")) {
			int vc = (int) n(h, "versionCode");
			long size = blobs.apk(pkg, vc, s(h, "versionName"), s(a, "name"), n(h, "size")).length;
			history.add(o("packageName", pkg, "versionCode", vc, "versionName", s(h, "versionName"), "size", size,
					"SoftSize", sizeText(size), "PublishDate", n(h, "PublishDate"), "gengxinshuoming", s(h, "gengxinshuoming"),
					"file_url", FILES + "download/" + pkg + "_" + vc + ".apk", "icon", IMG + "icon/" + pkg + ".png"));
		}
		List<JsonObject> hot = sorted(x -> x != a && s(x, "type").equals(s(a, "type")), "downloads");
		j.add("intro", el(s(a, "intro")));
		j.add("nodename", el(s(cat(s(a, "nodeid")), "name")));
		j.add("arr_photo", shots);
		j.add("photo_info", o("photo_width", 240, "photo_height", 400));
		j.add("hot_apps", apps(hot.subList(0, Math.min(4, hot.size()))));
		j.add("relate_apps", relateApps(id).get("apps"));
		j.add("history_version", history);
		j.add("relate_articles", relateArticles(id));
		j.add("permissions", a.get("permissions"));
		j.add("developer", el(s(a, "developer")));
		j.add("privacyAgreement", el(FILES + "page/privacy_" + id + ".html"));
		j.add("more_comment", el(API + "comment_list&table_flag=app&index_id=" + id));
		j.add("add_comment_post_url", el(COUNT + "post&type=add_comment&table_flag=app&index_id=" + id));
		j.add("shareUri", el("https://market.example/app/" + id + ".html"));
		return j;
	}

	JsonElement appInfo(Map<String, String> p) {
		List<JsonObject> found = new ArrayList<>();
		if (p.containsKey("index_id")) {
			JsonObject a = app(p.get("index_id"));
			if (a != null) found.add(a);
		} else for (String pkg : p.getOrDefault("package", "").split(",")) {
			JsonObject a = byPackage(pkg.trim());
			if (a != null) found.add(a);
		}
		if (found.isEmpty()) return err(1010, "app not exists");
		JsonObject j = detail(found.get(0));
		j.add("apps", apps(found));
		return j;
	}

	JsonObject relateApps(String id) {
		JsonObject a = app(id), art = find(articles, "article_id", id);
		List<JsonObject> l;
		if (art != null) l = articleApps(art);
		else if (a == null) l = new ArrayList<>();
		else {
			l = sorted(x -> x != a && (s(x, "nodeid").equals(s(a, "nodeid")) || !Collections.disjoint(tagIds(x), tagIds(a))), "downloads");
			for (JsonObject x : sorted(x -> x != a && s(x, "type").equals(s(a, "type")), "downloads")) if (!l.contains(x)) l.add(x);
		}
		return o("apps", apps(l.subList(0, Math.min(8, l.size()))));
	}

	JsonElement appList(String base, String op, Map<String, String> p) {
		List<JsonObject> l;
		String carry;
		JsonArray tagList = null;
		Set<String> installed = new HashSet<>(Arrays.asList(p.getOrDefault("packages", "").split(",")));
		switch (op) {
			case "app_list":
				String node = p.getOrDefault("nodeid", "");
				l = sorted(a -> node.equals(s(a, "type")) || node.equals(s(a, "nodeid")), "downloads");
				carry = "nodeid=" + node;
				break;
			case "tag_list":
				int tag = (int) num(p.get("tag_id"));
				l = sorted(a -> tagIds(a).contains(tag), "downloads");
				carry = "tag_id=" + tag;
				tagList = new JsonArray();
				for (JsonObject c : cats) if (list(c, "tags").stream().anyMatch(t -> n(t, "tag_id") == tag)) for (JsonObject t : list(c, "tags")) tagList.add(t);
				break;
			case "bibei":
				l = sorted(a -> b(a, "bibei") && !installed.contains(s(a, "package")), "downloads");
				carry = p.containsKey("packages") ? "packages=" + enc(p.get("packages")) : "";
				break;
			case "bangdan_list":
				String ob = p.getOrDefault("orderby", "rj_download");
				l = rankList(ob);
				carry = "orderby=" + ob;
				break;
			default:
				l = sorted(a -> true, "rise");
				carry = "";
		}
		List<JsonElement> items = new ArrayList<>();
		for (JsonObject a : l) items.add(appJson(a));
		if (items.isEmpty()) return err(1010, "no apps");
		JsonObject j = page(base, "op=" + op + (carry.isEmpty() ? "" : "&" + carry), items, p, "apps");
		if (tagList != null && num(p.get("page")) <= 1) j.add("tag_list", tagList);
		return j;
	}

	List<JsonObject> rankList(String orderby) {
		String type = orderby.startsWith("yx") ? "dj" : "rj";
		return sorted(a -> s(a, "type").equals(type), orderby.endsWith("rise") ? "rise" : "downloads");
	}

	JsonArray rank(String orderby) {
		return apps(rankList(orderby));
	}

	JsonElement search(String base, Map<String, String> p) {
		String kw = p.getOrDefault("keywords", "").trim().toLowerCase(Locale.ROOT), table = p.getOrDefault("table_flag", "apps");
		if (kw.isEmpty()) return o("apps", new JsonArray(), "article_list", new JsonArray(), "more_url", "");
		List<JsonElement> items = new ArrayList<>();
		if ("articles".equals(table)) {
			for (JsonObject a : articles) if ((s(a, "article_title") + s(a, "content")).toLowerCase(Locale.ROOT).contains(kw)) items.add(article(a));
		} else for (JsonObject a : sorted(x -> true, "downloads")) {
			StringBuilder text = new StringBuilder(s(a, "name") + " " + s(a, "package") + " " + s(a, "introshort") + " " + s(cat(s(a, "nodeid")), "name"));
			for (int t : tagIds(a)) text.append(' ').append(s(tag(t), "tag_name"));
			if (text.toString().toLowerCase(Locale.ROOT).contains(kw)) items.add(appJson(a));
		}
		if (items.isEmpty()) return err(1010, "no result");
		return page(base, "op=app_search&keywords=" + enc(p.get("keywords").trim()) + "&table_flag=" + table, items, p,
				"articles".equals(table) ? "article_list" : "apps");
	}

	JsonElement updates(String info) {
		List<JsonObject> l = new ArrayList<>();
		for (String entry : info.split(",")) {
			String[] f = entry.split("\\|");
			JsonObject a = byPackage(f[0].trim());
			long installed = -1;
			for (int i = 1; i < f.length; i++) if (f[i].trim().matches("\\d{1,9}")) installed = Long.parseLong(f[i].trim());
			if (a != null && installed >= 0 && n(a, "versionCode") > installed) l.add(a);
		}
		return o("apps", apps(l), "more_url", "");
	}

	JsonElement patches(String info) {
		JsonArray out = new JsonArray();
		for (String entry : info.split(",")) {
			String[] f = entry.split("\\|");
			if (f.length < 4) continue;
			JsonObject a = byPackage(f[0]);
			if (a == null || n(a, "versionCode") <= num(f[3])) continue;
			int vc = (int) n(a, "versionCode");
			byte[] apk = blobs.apk(f[0], vc, s(a, "versionName"), s(a, "name"), n(a, "size")), patch = blobs.patch(f[0], vc, apk);
			if (patch == null) continue;
			out.add(o("pname", f[0], "version_code_n", vc, "old_md5", f[1], "md5_diff", Blobs.md5(patch), "size_diff", patch.length,
					"size_n", apk.length, "download_url_diff", FILES + "patch/" + f[0] + "_" + vc + ".patch"));
		}
		return out;
	}

	JsonElement selfUpdate(Map<String, String> p) {
		JsonObject u = d.getAsJsonObject("client_update");
		long installed = num(p.get("client_version"));
		if (n(u, "versionCode") <= installed) return o("versionName", "", "versionCode", installed, "downloadUri", "", "force", false, "Intro", "");
		return o("versionName", s(u, "versionName"), "versionCode", n(u, "versionCode"), "force", b(u, "force"), "Intro", s(u, "Intro"),
				"downloadUri", FILES + "download/client_" + n(u, "versionCode") + ".apk");
	}

	/** The file behind a download URL this server handed out, or null. */
	synchronized byte[] file(String path) {
		if (path.startsWith("/highdownload/")) {
			JsonObject a = byPackage(path.split("/")[2]);
			return a == null ? null : blobs.apk(s(a, "package"), (int) n(a, "versionCode"), s(a, "versionName"), s(a, "name"), n(a, "size"));
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int us = name.lastIndexOf('_'), dot = name.lastIndexOf('.');
		if (name.startsWith("data_")) {
			JsonObject a = byPackage(name.substring(5, dot));
			if (a == null || !a.has("data_packe")) return null;
			JsonObject dp = list(a, "data_packe").get(0);
			return blobs.data(s(a, "package"), s(dp, "package_path"), n(dp, "size"), blobs.apk(s(a, "package"), (int) n(a, "versionCode"), s(a, "versionName"), s(a, "name"), n(a, "size")));
		}
		if (us < 0 || dot < us) return null;
		String pkg = name.substring(0, us);
		long vc = num(name.substring(us + 1, dot));
		JsonObject u = d.getAsJsonObject("client_update");
		if (pkg.equals("client")) return vc == n(u, "versionCode") ? blobs.apk("com.ralreria.android", (int) vc, s(u, "versionName"), s(u, "name"), n(u, "size")) : null;
		JsonObject a = byPackage(pkg);
		if (a == null) return null;
		if (path.startsWith("/patch/")) return blobs.patch(pkg, (int) vc, blobs.apk(pkg, (int) vc, s(a, "versionName"), s(a, "name"), n(a, "size")));
		if (n(a, "versionCode") == vc) return blobs.apk(pkg, (int) vc, s(a, "versionName"), s(a, "name"), n(a, "size"));
		for (JsonObject h : list(a, "history")) if (n(h, "versionCode") == vc) return blobs.apk(pkg, (int) vc, s(h, "versionName"), s(a, "name"), n(h, "size"));
		return null;
	}

	// ---- categories and tags
	JsonElement category() {
		JsonObject j = o("wy", new JsonArray());
		for (String type : new String[] {"rj", "dj"}) {
			JsonArray l = new JsonArray();
			for (JsonObject c : cats) if (s(c, "type").equals(type))
				l.add(o("nodeid", s(c, "nodeid"), "name", s(c, "name"), "icon", IMG + "cat/" + s(c, "nodeid") + ".png", "arr_tag", c.get("tags")));
			j.add(type, l);
		}
		return j;
	}

	JsonElement guess(String packages) {
		Set<Integer> guess = new LinkedHashSet<>();
		List<String> pkgs = packages == null ? Collections.emptyList() : Arrays.asList(packages.split(","));
		for (JsonObject a : sorted(x -> pkgs.isEmpty() || pkgs.contains(s(x, "package")), "downloads")) guess.addAll(tagIds(a));
		List<Integer> g = new ArrayList<>(guess).subList(0, Math.min(6, guess.size()));
		JsonArray tg = new JsonArray(), yx = new JsonArray(), rj = new JsonArray(), back = new JsonArray();
		int order = 0;
		for (JsonObject c : cats) for (JsonObject t : list(c, "tags")) {
			int id = (int) n(t, "tag_id");
			String type = s(c, "type").equals("dj") ? "yx" : "rj";
			JsonObject item = o("id", String.valueOf(id), "name", s(t, "tag_name"), "orderId", order++, "selected", g.contains(id) ? 1 : 0,
					"type", type, "tag_id", id, "tag_name", s(t, "tag_name"));
			(type.equals("yx") ? yx : rj).add(item);
			(g.contains(id) ? tg : back).add(item);
		}
		return o("tags_guess", tg, "yx", yx, "rj", rj, "tags_back", back);
	}

	JsonElement hotKeywords() {
		List<String> kw = new ArrayList<>(), all = new ArrayList<>();
		for (JsonObject a : sorted(x -> true, "rise")) {
			if (kw.size() < 6) kw.add(s(a, "name"));
			all.add(s(a, "name"));
		}
		for (JsonObject c : cats) for (JsonObject t : list(c, "tags")) all.add(s(t, "tag_name"));
		return o("keywords", kw, "all_keywords", all);
	}

	JsonElement zhuanti(String id) {
		JsonObject z = find(list(d, "zhuanti"), "id", id);
		if (z == null) return err(1010, "none");
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : z.getAsJsonArray("apps")) l.add(app(e.getAsString()));
		JsonArray apps = apps(l);
		return o("analytics_request", COUNT + "hits&index_id=" + id, "apps", apps, "zhuantiinfo", o("id", n(z, "id"), "name", s(z, "name"),
				"icon", IMG + "zt/" + id + ".png", "Intro", s(z, "Intro"), "shareUri", "https://market.example/zt/" + id + ".html",
				"publish_date", n(z, "publish_date"), "relate_apps", apps));
	}

	JsonElement push(Map<String, String> p) {
		JsonObject last = null;
		for (JsonObject m : list(d, "push")) if (last == null || n(m, "id") > n(last, "id")) last = m;
		if (last == null || n(last, "id") <= num(p.get("movement_id"))) return err(1010, "none");
		return o("id", n(last, "id"), "name", s(last, "name"), "message", s(last, "message"), "type", s(last, "type"),
				"appId", n(last, "appId"), "photo", IMG + "push/" + n(last, "id") + ".png");
	}

	// ---- articles
	JsonObject article(JsonObject a) {
		JsonArray ra = new JsonArray();
		for (JsonObject x : articleApps(a)) ra.add(o("app_title", s(x, "name"), "icon", IMG + "icon/" + s(x, "package") + ".png"));
		String id = s(a, "article_id");
		return o("article_id", id, "article_title", s(a, "article_title"), "time", s(a, "time"), "URL", FILES + "article.php?id=" + id,
				"count", String.valueOf(commentsOf("article", id).size()), "count_view", String.valueOf(n(a, "views")), "relate_app", ra);
	}

	JsonArray relateArticles(String id) {
		JsonObject a = app(id), art = find(articles, "article_id", id);
		JsonArray out = new JsonArray();
		for (JsonObject x : articles) {
			if (x == art) continue;
			List<JsonObject> xa = articleApps(x);
			if (a != null ? xa.contains(a) : art != null && (!Collections.disjoint(xa, articleApps(art)) || out.size() < 2)) out.add(article(x));
		}
		return out;
	}

	JsonElement articleInfo(String id) {
		JsonObject a = find(articles, "article_id", id);
		if (a == null) return err(1010, "article not exists");
		a.addProperty("views", n(a, "views") + 1);
		JsonArray others = new JsonArray();
		for (JsonObject x : articles) if (x != a) others.add(o("title", s(x, "article_title"), "IndexID", s(x, "article_id")));
		String ids = articleApps(a).stream().map(x -> s(x, "id")).collect(Collectors.joining(","));
		return o("article_info", o("title", s(a, "article_title"), "IndexID", id, "Author", s(a, "author"), "URL", FILES + "article.php?id=" + id,
				"time", s(a, "time"), "relate_app_ids", ids, "shareUri", "https://market.example/article/" + id + ".html", "up", String.valueOf(n(a, "up"))),
				"articles", others, "apps", apps(articleApps(a)), "flag_up", "0",
				"add_comment_post_url", COUNT + "post&type=add_comment&table_flag=article&index_id=" + id,
				"article_comments", API + "comment_list&table_flag=article&index_id=" + id);
	}

	String articlePage(String id) {
		JsonObject a = find(articles, "article_id", id);
		if (a == null) return null;
		StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(s(a, "article_title")).append("</title></head><body><h3>")
				.append(s(a, "article_title")).append("</h3><p>").append(s(a, "author")).append(' ').append(s(a, "time")).append("</p><p>").append(s(a, "content")).append("</p>");
		for (JsonObject x : articleApps(a)) h.append("<p><img src=\"").append(IMG).append("icon/").append(s(x, "package")).append(".png\"/> ").append(s(x, "name")).append("</p>");
		return h.append("</body></html>").toString();
	}

	List<JsonObject> articleApps(JsonObject art) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : art.getAsJsonArray("apps")) l.add(app(e.getAsString()));
		return l;
	}

	// ---- comments (ajax.php on count-server and op=comment_list / comment_replys)
	JsonElement ajax(Map<String, String> p) {
		String user = p.getOrDefault("user_id", "");
		if ("hits".equals(p.get("action"))) {
			hit("hits:" + p.getOrDefault("index_id", "") + (p.containsKey("kind") ? ":" + p.get("kind") : ""));
			return ok();
		}
		switch (p.getOrDefault("type", "")) {
			case "add_comment": {
				String text = p.getOrDefault("text", "").trim();
				if (text.isEmpty()) return states(false);
				JsonObject app = app(p.getOrDefault("index_id", ""));
				JsonObject c = o("comment_id", String.valueOf(++seq), "table_flag", p.getOrDefault("table_flag", "app"), "index_id", p.getOrDefault("index_id", ""),
						"user_id", user, "data", text, "version", app == null ? "" : s(app, "versionName"), "tags", p.getOrDefault("UserPhone", p.getOrDefault("user_phone", "")),
						"date", now(), "Up", "0".equals(p.get("Up")) ? 0 : 1, "up", 0, "replies", new JsonArray());
				comments.add(c);
				return states(true);
			}
			case "comment_replys": {
				JsonObject c = find(comments, "comment_id", p.getOrDefault("comment_id", ""));
				String text = p.getOrDefault("text", "").trim();
				if (c == null || text.isEmpty()) return states(false);
				String rid = String.valueOf(++seq);
				c.getAsJsonArray("replies").add(o("comment_id", rid, "user_id", user, "data", text, "date", now()));
				if (!s(c, "user_id").isEmpty() && !s(c, "user_id").equals(user))
					tell(s(c, "user_id"), user, "app".equals(s(c, "table_flag")) ? "3" : "1", s(c, "comment_id"), rid, s(c, "data"), text);
				return states(true);
			}
			case "up_comment": {
				JsonObject c = find(comments, "comment_id", p.getOrDefault("comment_id", ""));
				if (c == null || !vote(c, user)) return o("code", 1, "msg", c == null ? "not_exist" : "already");
				c.addProperty("up", n(c, "up") + 1);
				return ok();
			}
			case "up_article": {
				JsonObject a = find(articles, "article_id", p.getOrDefault("article_id", ""));
				if (a == null || !vote(a, user)) return o("code", 1, "msg", a == null ? "not_exist" : "already");
				a.addProperty("up", n(a, "up") + 1);
				return ok();
			}
			default: return err(1001, "unknown type");
		}
	}

	List<JsonObject> commentsOf(String table, String index) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : comments) if (s(c, "table_flag").equals(table) && s(c, "index_id").equals(index)) l.add(0, c);
		return l;
	}

	JsonElement commentList(String base, Map<String, String> p) {
		String table = p.getOrDefault("table_flag", "app"), index = p.getOrDefault("index_id", ""), user = p.getOrDefault("user_id", "");
		List<JsonObject> l = commentsOf(table, index);
		List<JsonElement> items = new ArrayList<>();
		int up = 0;
		for (JsonObject c : l) {
			up += n(c, "Up") == 1 ? 1 : 0;
			items.add(o("comment", s(c, "comment_id"), "user_name", userName(s(c, "user_id")), "user_icon", userIcon(s(c, "user_id")),
					"data", s(c, "data"), "version", s(c, "version"), "tags", s(c, "tags"), "date", s(c, "date"), "flag_up", voted(c, user) ? "1" : "0",
					"Up", n(c, "Up"), "up_num", String.valueOf(n(c, "up")), "huifu", replies(c)));
		}
		JsonObject j = page(base, "op=comment_list&table_flag=" + table + "&index_id=" + index, items, p, "apps_comm");
		j.add("app_up", o("upNum", String.valueOf(up), "downNum", String.valueOf(l.size() - up), "upRate", (l.isEmpty() ? 100 : up * 100 / l.size()) + "%"));
		return j;
	}

	JsonElement commentDetail(Map<String, String> p) {
		JsonObject c = find(comments, "comment_id", p.getOrDefault("comment_id", ""));
		if (c == null) return err(1010, "comment not exists");
		JsonArray r = replies(c);
		return o("comment_id", s(c, "comment_id"), "index_id", s(c, "index_id"), "user_name", userName(s(c, "user_id")), "user_icon", userIcon(s(c, "user_id")),
				"tags", s(c, "tags"), "version", s(c, "version"), "rating", n(c, "Up") == 1 ? "5" : "1", "data", s(c, "data"), "date", s(c, "date"),
				"up", String.valueOf(n(c, "up")), "app_up", String.valueOf(n(c, "Up")), "reply_count", String.valueOf(r.size()),
				"flag_up", voted(c, p.getOrDefault("user_id", "")) ? "1" : "0", "huifu", r);
	}

	JsonArray replies(JsonObject c) {
		JsonArray r = new JsonArray();
		for (JsonObject x : list(c, "replies"))
			r.add(o("comment_id", s(x, "comment_id"), "user_name", userName(s(x, "user_id")), "data", s(x, "data"), "user_icon", userIcon(s(x, "user_id")), "date", s(x, "date")));
		return r;
	}

	/** Records a vote of user on item; false when that signed-in user already voted. */
	boolean vote(JsonObject item, String user) {
		if (voted(item, user)) return false;
		if (!item.has("voters")) item.add("voters", new JsonArray());
		if (!user.isEmpty()) item.getAsJsonArray("voters").add(user);
		return true;
	}

	boolean voted(JsonObject item, String user) {
		return !user.isEmpty() && item.has("voters") && item.getAsJsonArray("voters").contains(new JsonPrimitive(user));
	}

	// ---- account
	JsonElement account(String op, Map<String, String> p) {
		String phone = p.getOrDefault("phone", ""), pwd = p.getOrDefault("password", "");
		JsonObject byPhone = phone.isEmpty() ? null : find(users, "phone", phone), me = find(users, "user_id", p.getOrDefault("user_id", ""));
		switch (op) {
			case "login":
				if (byPhone == null) return o("code", 1, "msg", "phone_not_exist");
				return s(byPhone, "password").equals(pwd) ? userInfo(byPhone) : o("code", 1, "msg", "password_error");
			case "send_code":
				if (phone.isEmpty()) return o("code", 1, "msg", "false");
				if (byPhone != null) return o("code", 1, "msg", "phone_exist");
				String code = String.format("%06d", random.nextInt(1000000));
				codes.put(phone, code);
				return o("code", 0, "msg", "success", "data", code);
			case "register":
				if (phone.isEmpty() || pwd.isEmpty()) return o("code", 1, "msg", "false");
				if (byPhone != null) return o("code", 1, "msg", "phone_exist");
				JsonObject u = o("user_id", String.valueOf(++seq), "phone", phone, "password", pwd, "user_name", "用户" + phone.substring(Math.max(0, phone.length() - 4)),
						"user_gender", "", "user_birthday", "0000-00-00", "user_phone", "");
				users.add(u);
				return userInfo(u);
			case "add_user":
				JsonObject g = o("user_id", String.valueOf(++seq), "phone", "", "password", "", "user_name", "游客" + seq, "user_gender", "", "user_birthday", "0000-00-00", "user_phone", "");
				users.add(g);
				return o("code", 0, "msg", "success", "data", s(g, "user_id"), "user_name", s(g, "user_name"), "icon", userIcon(s(g, "user_id")));
			case "find_pwd":
				return o("code", byPhone == null ? 1 : 0, "msg", byPhone == null ? "false" : "success");
		}
		if (me == null) return o("code", 1, "msg", "false");
		switch (op) {
			case "bind_phone":
				if (phone.isEmpty() || pwd.isEmpty()) return o("code", 1, "msg", "false");
				if (byPhone != null && byPhone != me) return o("code", 1, "msg", "phone_exist");
				me.addProperty("phone", phone);
				me.addProperty("password", pwd);
				return ok();
			case "change_pwd":
				if (!s(me, "password").equals(p.getOrDefault("old_password", ""))) return o("code", 1, "msg", "false");
				me.addProperty("password", p.getOrDefault("new_password", ""));
				return ok();
			default: // user_edit: whichever fields were sent
				for (String k : new String[] {"user_name", "user_phone", "user_gender", "user_birthday"}) if (p.containsKey(k)) me.addProperty(k, p.get(k));
				if (p.containsKey("icon")) me.addProperty("icon", "https://example-bucket.oss-cn-beijing.aliyuncs.com/Userimage/" + p.get("icon"));
				return userInfo(me);
		}
	}

	JsonObject userInfo(JsonObject u) {
		return o("code", 0, "msg", "success", "user_id", s(u, "user_id"), "user_name", s(u, "user_name"), "user_icon", userIcon(s(u, "user_id")),
				"user_gender", s(u, "user_gender"), "phone", s(u, "phone"), "user_phone", s(u, "user_phone"), "user_birthday", s(u, "user_birthday"));
	}

	String userName(String id) {
		JsonObject u = find(users, "user_id", id);
		return u == null ? "" : s(u, "user_name");
	}

	String userIcon(String id) {
		JsonObject u = find(users, "user_id", id);
		return u != null && u.has("icon") ? s(u, "icon") : IMG + "user/" + (id.isEmpty() ? "guest" : id) + ".png";
	}

	// ---- questions and answers
	JsonElement ask(String base, String op, Map<String, String> p) {
		String user = p.getOrDefault("user_id", ""), id = p.getOrDefault("ask_id", "");
		JsonObject q = find(asks, "ask_id", id);
		switch (op) {
			case "ask_list": {
				List<String> pkgs = Arrays.asList(p.getOrDefault("packages", "").split(","));
				List<JsonElement> items = new ArrayList<>();
				for (int i = asks.size() - 1; i >= 0; i--) {
					JsonObject x = asks.get(i);
					if (!pkgs.contains(s(x, "package")) && p.containsKey("packages") && !p.get("packages").isEmpty()) continue;
					JsonObject a = byPackage(s(x, "package"));
					items.add(o("ask_id", s(x, "ask_id"), "Title", a == null ? s(x, "package") : s(a, "name"), "content", s(x, "content"),
							"user_phone", phoneModel(s(x, "user_id")), "user_icon", userIcon(s(x, "user_id")), "user_name", userName(s(x, "user_id")),
							"reply_count", String.valueOf(list(x, "answers").size()), "time", s(x, "time"), "image", s(x, "image"),
							"icon", IMG + "icon/" + s(x, "package") + ".png", "flag", answered(x, user) ? "1" : "0"));
				}
				String carry = p.containsKey("packages") ? "&packages=" + enc(p.get("packages")) : "";
				return page(base, "op=ask_list" + carry + (user.isEmpty() ? "" : "&user_id=" + enc(user)), items, p, "ask_list");
			}
			case "ask_info": {
				if (q == null) return err(1010, "question not exists");
				JsonObject a = byPackage(s(q, "package"));
				return o("ask_info", o("ask_id", id, "Title", a == null ? s(q, "package") : s(a, "name"), "user_icon", userIcon(s(q, "user_id")),
						"user_phone", phoneModel(s(q, "user_id")), "user_name", userName(s(q, "user_id")), "w_time", s(q, "time"), "content", s(q, "content"),
						"image", s(q, "image"), "icon", IMG + "icon/" + s(q, "package") + ".png", "flag", answered(q, user) ? "1" : "0"),
						"add_reply_post_url", API + "answer_add&ask_id=" + id, "answer_url", API + "answer_list&ask_id=" + id);
			}
			case "answer_list": {
				if (q == null) return err(1010, "question not exists");
				List<JsonElement> items = new ArrayList<>();
				for (JsonObject r : list(q, "answers"))
					items.add(o("reply_id", s(r, "reply_id"), "content", s(r, "content"), "user_icon", userIcon(s(r, "user_id")), "user_name", userName(s(r, "user_id")),
							"user_phone", phoneModel(s(r, "user_id")), "r_time", s(r, "r_time"), "up_num", String.valueOf(n(r, "up_num")), "flag_up", voted(r, user) ? "1" : "0"));
				return page(base, "op=answer_list&ask_id=" + id, items, p, "reply_list");
			}
			case "answer_add": {
				String text = p.getOrDefault("text", "").trim();
				if (q == null || text.isEmpty()) return states(false);
				String rid = String.valueOf(++seq);
				q.getAsJsonArray("answers").add(o("reply_id", rid, "user_id", user, "content", text, "r_time", now(), "up_num", 0));
				if (!s(q, "user_id").isEmpty() && !s(q, "user_id").equals(user)) tell(s(q, "user_id"), user, "5", id, rid, s(q, "content"), text);
				return states(true);
			}
			case "answer_up": {
				for (JsonObject x : asks) for (JsonObject r : list(x, "answers"))
					if (s(r, "reply_id").equals(p.getOrDefault("reply_id", ""))) {
						if (!vote(r, user)) return states(false);
						r.addProperty("up_num", n(r, "up_num") + 1);
						return states(true);
					}
				return states(false);
			}
			default: { // ask_add
				String content = p.getOrDefault("content", "").trim(), pkg = p.getOrDefault("package", "");
				if (content.isEmpty() || pkg.isEmpty()) return states(false);
				String image = p.getOrDefault("image", "");
				asks.add(o("ask_id", String.valueOf(++seq), "package", pkg, "user_id", user, "content", content, "time", now(),
						"image", image.isEmpty() ? "" : "http://ralreria-lunbo.oss-cn-beijing.aliyuncs.com/Userimage/" + image, "answers", new JsonArray()));
				return states(true);
			}
		}
	}

	boolean answered(JsonObject q, String user) {
		return !user.isEmpty() && list(q, "answers").stream().anyMatch(r -> s(r, "user_id").equals(user));
	}

	String phoneModel(String id) {
		JsonObject u = find(users, "user_id", id);
		return u == null ? "" : s(u, "user_phone");
	}

	// ---- messages (request_v8.php?op=message)
	/** message_id is the comment or question the message is about: the client opens it by that id. */
	void tell(String to, String from, String type, String aboutId, String replyId, String about, String text) {
		messages.add(o("message_id", aboutId, "mu_id", to, "from", from, "message_type", type, "reply_id", replyId,
				"ask_content", about, "data", text, "date", now(), "state", "0"));
	}

	JsonElement message(String base, String op, Map<String, String> p) {
		String user = p.getOrDefault("user_id", "");
		if (op.equals("message_read")) {
			JsonObject m = null;
			for (JsonObject x : messages)
				if (s(x, "message_id").equals(p.getOrDefault("message_id", "")) && s(x, "mu_id").equals(p.getOrDefault("mu_id", ""))
						&& (!p.containsKey("reply_id") || s(x, "reply_id").equals(p.get("reply_id")))) m = x;
			if (m == null) return o("code", 1, "msg", "false");
			m.addProperty("state", "1");
			return ok();
		}
		List<JsonElement> items = new ArrayList<>();
		int unread = 0;
		for (int i = messages.size() - 1; i >= 0; i--) {
			JsonObject m = messages.get(i);
			if (!s(m, "mu_id").equals(user)) continue;
			unread += "0".equals(s(m, "state")) ? 1 : 0;
			items.add(o("message_id", s(m, "message_id"), "ask_content", s(m, "ask_content"), "create_time", s(m, "date"), "mu_id", s(m, "mu_id"),
					"reply_id", s(m, "reply_id"), "message_type", s(m, "message_type"), "data", s(m, "data"), "user_name", userName(s(m, "from")),
					"user_icon", userIcon(s(m, "from")), "date", s(m, "date"), "state", s(m, "state")));
		}
		JsonObject j = page(base, "op=message&user_id=" + enc(user), items, p, "message_list");
		j.addProperty("unread", unread);
		return j;
	}

	// ---- helpers
	/** One page of items under key; more_url = the requested script URL (base) + carry + the next page while more remain. */
	JsonObject page(String base, String carry, List<JsonElement> items, Map<String, String> p, String key) {
		int page = (int) Math.max(1, num(p.get("page"))), from = Math.min(items.size(), (page - 1) * PAGE), to = Math.min(items.size(), from + PAGE);
		JsonArray a = new JsonArray();
		for (JsonElement e : items.subList(from, to)) a.add(e);
		return o(key, a, "more_url", to < items.size() ? base + "?" + carry + "&page=" + (page + 1) : "");
	}

	List<JsonObject> sorted(Predicate<JsonObject> f, String key) {
		return apps.stream().filter(f).sorted((x, y) -> Long.compare(n(y, key), n(x, key))).collect(Collectors.toList());
	}

	JsonArray apps(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject x : l) if (x != null) a.add(appJson(x));
		return a;
	}

	JsonObject app(String id) {
		return find(apps, "id", id);
	}

	JsonObject byPackage(String pkg) {
		return find(apps, "package", pkg);
	}

	JsonObject cat(String nodeid) {
		return find(cats, "nodeid", nodeid);
	}

	JsonObject tag(int id) {
		for (JsonObject c : cats) for (JsonObject t : list(c, "tags")) if (n(t, "tag_id") == id) return t;
		return o("tag_id", id, "tag_name", "", "tag_name_pinyin", "");
	}

	static List<Integer> tagIds(JsonObject a) {
		List<Integer> l = new ArrayList<>();
		for (JsonElement e : a.getAsJsonArray("tags")) l.add(e.getAsInt());
		return l;
	}

	void hit(String key) {
		hits.merge(key, 1, Integer::sum);
	}

	synchronized void downloaded(String pkg) {
		hit("download:" + pkg);
	}

	synchronized int count(String key) {
		return hits.getOrDefault(key, 0);
	}

	static JsonObject find(List<JsonObject> l, String key, String value) {
		for (JsonObject x : l) if (s(x, key).equals(value)) return x;
		return null;
	}

	static List<JsonObject> list(JsonObject j, String key) {
		List<JsonObject> l = new ArrayList<>();
		if (j.has(key)) for (JsonElement e : j.getAsJsonArray(key)) l.add(e.getAsJsonObject());
		return l;
	}

	static String s(JsonObject j, String k) {
		JsonElement e = j == null ? null : j.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long n(JsonObject j, String k) {
		JsonElement e = j.get(k);
		return e == null || e.isJsonNull() ? 0 : e.getAsLong();
	}

	static boolean b(JsonObject j, String k) {
		return j.has(k) && j.get(k).getAsBoolean();
	}

	static long num(String v) {
		try {
			return Long.parseLong(v.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String enc(String v) {
		return URLEncoder.encode(v, StandardCharsets.UTF_8);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String sizeText(long size) {
		return size >= 1024 * 1024 ? String.format(Locale.ROOT, "%.1fM", size / 1048576.0) : String.format(Locale.ROOT, "%.1fK", size / 1024.0);
	}

	static JsonObject ok() {
		return o("code", 0, "msg", "success");
	}

	static JsonObject states(boolean ok) {
		return o("states_code", ok ? "1" : "0", "message", ok ? "success" : "lose");
	}

	static JsonObject err(int code, String message) {
		return o("error_code", code, "message", message);
	}

	static JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
		return j;
	}

	static JsonElement el(Object v) {
		if (v == null) return JsonNull.INSTANCE;
		if (v instanceof JsonElement) return (JsonElement) v;
		if (v instanceof Number) return new JsonPrimitive((Number) v);
		if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
		if (v instanceof Map) {
			JsonObject j = new JsonObject();
			((Map<?, ?>) v).forEach((k, x) -> j.add(k.toString(), el(x)));
			return j;
		}
		if (v instanceof Collection) {
			JsonArray a = new JsonArray();
			for (Object x : (Collection<?>) v) a.add(el(x));
			return a;
		}
		return new JsonPrimitive(v.toString());
	}
}
