/*
 * Part of the replacement back end: the content API (home page, retrieval conditions and lists,
 * specials, staff, media detail and subject pages, search and hot words, general settings, theme and
 * splash pictures) and the pictures it names. Every answer is built from the small catalogue below
 * and from the request (ids, filters, order, page); each episode's fsp address names one of the
 * player's media (PlayerMedia). A test's own call can make the home page unavailable, as a server
 * that is down.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

public final class ContentRoutes {
	static final String API = "http://ott-api.example";
	static final String IMG = "http://img.example";
	/** id, name_cn, mtype, region, tag, rdate, karma, hot, episodes, staff ids, vip type. */
	static final String[][] MEDIA = {
			{"101", "星际归途", "movie", "usa", "kehuan", "2015", "8.1", "95", "1", "s1,s2", "0"},
			{"102", "长安夜雨", "tv", "china", "aiqing", "2016", "7.6", "80", "3", "s2,s3", "0"},
			{"103", "欢乐周末", "variety", "china", "gaoxiao", "2016", "7.0", "70", "2", "s3", "0"},
			{"104", "深海谜踪", "movie", "china", "kehuan", "2014", "7.9", "60", "1", "s4", "0"},
			{"105", "雪山飞狐", "movie", "china", "dongzuo", "2016", "6.8", "85", "1", "s2", "1"}};
	/** staff id, name_cn, role. */
	static final String[][] STAFF = {{"s1", "张远", "director"}, {"s2", "李星", "actor"}, {"s3", "王乐", "actor"},
			{"s4", "陈海", "director"}};
	/** special id, name_cn, media ids. */
	static final String[][] SPECIALS = {{"sp1", "科幻专题", "101,104"}, {"sp2", "华语精选", "102,103,105"}};
	/** mtype, title; the filters' options; the orders. */
	static final String[][] MTYPES = {{"movie", "电影"}, {"tv", "电视剧"}, {"variety", "综艺"}};
	static final String[][] REGIONS = {{"all", "全部"}, {"china", "内地"}, {"usa", "美国"}};
	static final String[][] TAGS = {{"all", "全部"}, {"kehuan", "科幻"}, {"aiqing", "爱情"}, {"gaoxiao", "搞笑"}, {"dongzuo", "动作"}};
	static final String[][] ORDERS = {{"daynum", "按观看"}, {"releasedate", "按上映"}, {"karma", "按评分"}};
	static final String[][] CLARITIES = {{"high_dvd", "高清"}, {"super_dvd", "超清"}};
	/** theme picture name, title, colour. */
	static final Object[][] THEMES = {{"blue", "蓝色海洋", Color.BLUE}, {"red", "红色喜庆", Color.RED}};
	static final long SPLASH_TIME = 1500000100L;
	/** The player's media (PlayerMedia): neighbouring episodes and clarities play different ones. */
	static final String[] MEDIA_HASHES = PlayerMedia.MEDIA.keySet().toArray(new String[0]);

	private static volatile boolean sHomePageDown;

	private ContentRoutes() {
	}

	/** A test's own call: the home page answers 503 while down. */
	public static void setHomePageDown(boolean down) {
		sHomePageDown = down;
	}

	static void install(BackEnd backEnd) {
		backEnd.route("ott-api.example", "/api/v9/index", ContentRoutes::homePage);
		backEnd.route("ott-api.example", "/api/v4/retrive_conds", r -> ok(conditions()));
		backEnd.route("ott-api.example", "/api/v4/retrive", ContentRoutes::retrieval);
		backEnd.route("ott-api.example", "/api/v5/special/", ContentRoutes::special);
		backEnd.route("ott-api.example", "/api/v3/staff/", ContentRoutes::staff);
		backEnd.route("ott-api.example", "/api/v3/subject/", ContentRoutes::subject);
		backEnd.route("api.video.example", "/api/v2/subject/", ContentRoutes::playerMedia);
		backEnd.route("ott-api.example", "/api/v3/search", ContentRoutes::search);
		backEnd.route("ott-api.example", "/api/v1/hot_search", ContentRoutes::hotSearch);
		backEnd.route("ott-api.example", "/ottauth-service/constant/api/index", r -> ok(general()));
		backEnd.route("ott-api.example", "/ottauth-service/open-picture/api/theme", r -> ok(theme()));
		backEnd.route("ott-api.example", "/ottauth-service/open-picture/api/index", r -> ok(splash()));
		backEnd.route("img.example", "/pictures/", ContentRoutes::picture);
		backEnd.route("img.example", "/theme/", ContentRoutes::picture);
		backEnd.route("img.example", "/splash/", ContentRoutes::picture);
	}

	/** The detail page URL of a media, as the home page and lists give it. */
	public static String detailUrl(String id) {
		return API + "/api/v3/subject/" + id;
	}

	/** A retrieval list URL with its filters, order, page and page size. */
	public static String retrievalUrl(String mtype, String region, String tag, String order, int pg, int pz) {
		return API + "/api/v4/retrive?mtype=" + mtype + "&region=" + region + "&tag=" + tag + "&rdate=all&order=" + order
				+ "&statdate=all&pg=" + pg + "&pz=" + pz + "&pv=101";
	}

	/** The media's still picture, at the place the program's own picture URL names. */
	public static String stillUrl(String id) {
		return IMG + "/pictures/media/list/" + id + "/" + id + "_530_298_ott_still.jpg";
	}

	private static BackEnd.Response homePage(BackEnd.Request r) {
		if (sHomePageDown) {
			return BackEnd.Response.text(503, "home page down");
		}
		JSONArray rows = new JSONArray();
		for (String[] type : MTYPES) {
			JSONObject row = new JSONObject(true);
			row.put("row_code", "hot_" + type[0]);
			row.put("row_name", "热门" + type[1]);
			row.put("row_icon", IMG + "/pictures/row/" + type[0] + ".png");
			row.put("row_style", "row_style_1");
			JSONArray items = new JSONArray();
			for (String[] m : select(type[0], "all", "all", "daynum")) {
				items.add(item(m));
			}
			JSONObject more = new JSONObject(true);
			more.put("mediaid", "");
			more.put("item_style", "more");
			more.put("action_type", "@retrieval");
			more.put("action_data", retrievalUrl(type[0], "all", "all", "daynum", 1, 2) + "&show_tb=1");
			more.put("name_cn", "更多");
			more.put("mtype", "more");
			items.add(more);
			row.put("items", items);
			rows.add(row);
		}
		JSONObject body = new JSONObject(true);
		body.put("rows", rows);
		return ok(body);
	}

	private static JSONObject conditions() {
		JSONArray data = new JSONArray();
		for (String[] type : MTYPES) {
			JSONObject key = new JSONObject(true);
			key.put("mtype", type[0]);
			key.put("mtype_title", type[1]);
			JSONArray filters = new JSONArray();
			filters.add(filter(REGIONS));
			filters.add(filter(TAGS));
			key.put("filters", filters);
			key.put("order", filter(ORDERS));
			data.add(key);
		}
		JSONObject body = new JSONObject(true);
		body.put("data", data);
		return body;
	}

	/** The media of a type that pass the filters, in the order asked for, one page; the first page with show_tb=1 also lists the order tabs. */
	private static BackEnd.Response retrieval(BackEnd.Request r) {
		String mtype = r.params.get("mtype");
		String order = r.params.getOrDefault("order", "daynum");
		List<String[]> media = select(mtype, r.params.getOrDefault("region", "all"), r.params.getOrDefault("tag", "all"), order);
		int pg = Integer.parseInt(r.params.getOrDefault("pg", "1"));
		int pz = Integer.parseInt(r.params.getOrDefault("pz", "20"));
		JSONObject body = list(media.subList(Math.min(media.size(), (pg - 1) * pz), Math.min(media.size(), pg * pz)));
		body.put("totalnum", String.valueOf(media.size()));
		if (pg == 1 && "1".equals(r.params.get("show_tb"))) {
			JSONArray toolbar = new JSONArray();
			for (String[] o : ORDERS) {
				JSONObject tab = new JSONObject(true);
				tab.put("title", o[1]);
				tab.put("action_data", retrievalUrl(mtype, r.params.getOrDefault("region", "all"), r.params.getOrDefault("tag", "all"), o[0], 1, pz));
				toolbar.add(tab);
			}
			body.put("retrivetoolbar", toolbar);
		}
		return ok(body);
	}

	private static BackEnd.Response special(BackEnd.Request r) {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		for (String[] s : SPECIALS) {
			if (s[0].equals(id)) {
				List<String[]> media = new ArrayList<String[]>();
				for (String mediaId : s[2].split(",")) {
					media.add(media(mediaId));
				}
				JSONObject body = list(media);
				body.put("name_cn", s[1]);
				return ok(body);
			}
		}
		return notFound("no such special " + id);
	}

	private static BackEnd.Response staff(BackEnd.Request r) {
		String id = r.path.substring(r.path.lastIndexOf('/') + 1);
		for (String[] s : STAFF) {
			if (s[0].equals(id)) {
				List<String[]> media = new ArrayList<String[]>();
				for (String[] m : MEDIA) {
					if (("," + m[9] + ",").contains("," + id + ",")) {
						media.add(m);
					}
				}
				JSONObject body = list(media);
				body.put("staff", staffItem(s));
				return ok(body);
			}
		}
		return notFound("no such staff " + id);
	}

	/** The detail of a media: its episodes, each with its clarities and one fsp per language, related media and staff. */
	private static BackEnd.Response subject(BackEnd.Request r) {
		String[] m = media(r.path.substring(r.path.lastIndexOf('/') + 1));
		if (m == null) {
			return notFound("no such media " + r.path);
		}
		JSONObject body = item(m);
		body.put("plots", m[1] + "的故事。");
		body.put("playnum", String.valueOf(Integer.parseInt(m[7]) * 1000));
		body.put("isfinish", true);
		body.put("order_type", "asc");
		body.put("origin", "sohu".equals(r.params.get("origin")) ? "sohu" : "obrilor");
		body.put("vip_type", Integer.parseInt(m[10]));
		body.put("user_type", r.params.containsKey("accountid") ? 1 : 0);
		JSONObject clarityMap = new JSONObject(true);
		for (String[] c : CLARITIES) {
			clarityMap.put(c[0], c[1]);
		}
		body.put("clarity_map", clarityMap);
		JSONObject langMap = new JSONObject(true);
		langMap.put("国语", "国语");
		body.put("lang_map", langMap);
		JSONArray torrents = new JSONArray();
		for (int i = 1; i <= Integer.parseInt(m[8]); i++) {
			JSONObject torrent = new JSONObject(true);
			torrent.put("serialid", m[0] + "0" + i);
			torrent.put("index", String.valueOf(i));
			torrent.put("title", "variety".equals(m[2]) ? m[5] + "-0" + i : "第" + i + "集");
			torrent.put("taskname", m[1] + " 第" + i + "集");
			JSONArray clarities = new JSONArray();
			for (String[] c : CLARITIES) {
				JSONObject lang = new JSONObject(true);
				lang.put("lang", "国语");
				lang.put("fsp", "fsp://" + MEDIA_HASHES[(i + clarities.size()) % MEDIA_HASHES.length] + "|mn=" + m[1] + "_" + i + "_" + c[0] + ".mp4|");
				JSONArray langs = new JSONArray();
				langs.add(lang);
				JSONObject clarity = new JSONObject(true);
				clarity.put("clarity", c[0]);
				clarity.put("lang_fsps", langs);
				clarities.add(clarity);
			}
			torrent.put("clarity_fsps", clarities);
			torrents.add(torrent);
		}
		body.put("torrents", torrents);
		JSONArray related = new JSONArray();
		for (String[] other : MEDIA) {
			if (other[2].equals(m[2]) && !other[0].equals(m[0])) {
				JSONObject relate = new JSONObject(true);
				relate.put("mediaid", other[0]);
				relate.put("item_style", "relate");
				relate.put("action_type", "@detail");
				relate.put("action_data", detailUrl(other[0]));
				relate.put("name_cn", other[1]);
				relate.put("mtype", other[2]);
				relate.put("pic", stillUrl(other[0]));
				related.add(relate);
			}
		}
		body.put("relate_media", related);
		JSONObject staffs = new JSONObject(true);
		for (String staffId : m[9].split(",")) {
			for (String[] s : STAFF) {
				if (s[0].equals(staffId)) {
					JSONArray role = staffs.getJSONArray(s[2]);
					if (role == null) {
						role = new JSONArray();
						staffs.put(s[2], role);
					}
					role.add(staffItem(s));
				}
			}
		}
		body.put("staffs", staffs);
		body.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		return ok(body);
	}

	/** The player's media: the detail under "data" with the number of episodes shown; a media not in the catalogue has no name. */
	private static BackEnd.Response playerMedia(BackEnd.Request r) throws Exception {
		JSONObject data = new JSONObject(true);
		data.put("mediaid", r.path.substring(r.path.lastIndexOf('/') + 1));
		data.put("name_cn", "");
		if (media(data.getString("mediaid")) != null) {
			data = JSON.parseObject(new String(subject(r).body, "UTF-8"), Feature.OrderedField);
			data.remove("retCode");
			data.remove("retMsg");
			data.put("show_num", data.getJSONArray("torrents").size());
		}
		JSONObject answer = new JSONObject(true);
		answer.put("data", data);
		return ok(answer);
	}

	/** The media whose name holds the keyword, hottest first; one page. */
	private static BackEnd.Response search(BackEnd.Request r) {
		String keyword = r.params.get("keyword");
		if (keyword == null || keyword.isEmpty()) {
			JSONObject body = new JSONObject(true);
			body.put("retCode", "400");
			body.put("retMsg", "no keyword");
			return BackEnd.Response.json(body.toJSONString());
		}
		List<String[]> media = new ArrayList<String[]>();
		for (String[] m : select(null, "all", "all", "daynum")) {
			if (m[1].contains(keyword)) {
				media.add(m);
			}
		}
		JSONObject body = list(media);
		body.put("totalnum", String.valueOf(media.size()));
		return ok(body);
	}

	/** The hottest names, as many as the limit asks. */
	private static BackEnd.Response hotSearch(BackEnd.Request r) {
		List<String[]> media = select(null, "all", "all", "daynum");
		int limit = Math.min(media.size(), Integer.parseInt(r.params.getOrDefault("limit", "10")));
		JSONArray data = new JSONArray();
		for (String[] m : media.subList(0, limit)) {
			JSONObject word = new JSONObject(true);
			word.put("mediaid", m[0]);
			word.put("name_cn", m[1]);
			word.put("mtype", m[2]);
			word.put("action_data", detailUrl(m[0]));
			data.add(word);
		}
		JSONObject body = new JSONObject(true);
		body.put("data", data);
		return ok(body);
	}

	private static JSONObject general() {
		JSONObject clarity = new JSONObject(true);
		clarity.put(CLARITIES[1][0], CLARITIES[1][1]);
		JSONObject items = new JSONObject(true);
		items.put("defaultClarity", clarity);
		JSONObject body = new JSONObject(true);
		body.put("items", items);
		return body;
	}

	private static JSONObject theme() throws Exception {
		JSONArray items = new JSONArray();
		for (Object[] t : THEMES) {
			JSONObject item = new JSONObject(true);
			item.put("url", IMG + "/theme/" + t[0] + ".png");
			item.put("picName", t[1]);
			item.put("md5", md5(png((Color) t[2])));
			items.add(item);
		}
		JSONObject body = new JSONObject(true);
		body.put("items", items);
		return body;
	}

	private static JSONObject splash() throws Exception {
		JSONObject body = new JSONObject(true);
		body.put("url", IMG + "/splash/splash.png");
		body.put("timestamp", SPLASH_TIME);
		body.put("pic_md5", md5(png(Color.CYAN)));
		return body;
	}

	/** Media pictures in a colour of their own, theme pictures in theirs, the splash picture in cyan; 404 for any other. */
	private static BackEnd.Response picture(BackEnd.Request r) throws Exception {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		Color color = null;
		if (r.path.startsWith("/pictures/") && media(name.split("_")[0]) != null) {
			color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		} else if (r.path.equals("/splash/splash.png")) {
			color = Color.CYAN;
		}
		for (Object[] t : THEMES) {
			if (r.path.equals("/theme/" + t[0] + ".png")) {
				color = (Color) t[2];
			}
		}
		return color == null ? BackEnd.Response.text(404, "no picture " + r.path) : new BackEnd.Response(200, "image/png", png(color));
	}

	/** The media of a type (all types for null) that pass the filters, ordered. */
	private static List<String[]> select(String mtype, String region, String tag, String order) {
		List<String[]> media = new ArrayList<String[]>();
		for (String[] m : MEDIA) {
			if ((mtype == null || m[2].equals(mtype)) && ("all".equals(region) || m[3].equals(region))
					&& ("all".equals(tag) || m[4].equals(tag))) {
				media.add(m);
			}
		}
		int column = "releasedate".equals(order) ? 5 : "karma".equals(order) ? 6 : 7;
		media.sort(Comparator.comparing((String[] m) -> Double.parseDouble(m[column])).reversed());
		return media;
	}

	private static String[] media(String id) {
		for (String[] m : MEDIA) {
			if (m[0].equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject item(String[] m) {
		JSONObject item = new JSONObject(true);
		item.put("mediaid", m[0]);
		item.put("item_style", "media");
		item.put("action_type", "@detail");
		item.put("action_data", detailUrl(m[0]));
		item.put("name_cn", m[1]);
		item.put("mtype", m[2]);
		item.put("countries", new String[] {m[3]});
		item.put("tags", new String[] {m[4]});
		item.put("releasedate", m[5]);
		item.put("karma", m[6]);
		item.put("clarity", CLARITIES[1][0]);
		item.put("p_pic", IMG + "/pictures/media/list/" + m[0] + "/" + m[0] + "_poster.jpg");
		item.put("s_pic", stillUrl(m[0]));
		item.put("stp", "hot_rank");
		return item;
	}

	private static JSONObject list(List<String[]> media) {
		JSONArray data = new JSONArray();
		for (String[] m : media) {
			data.add(item(m));
		}
		JSONObject body = new JSONObject(true);
		body.put("data", data);
		return body;
	}

	private static JSONObject filter(String[][] options) {
		JSONArray list = new JSONArray();
		for (String[] o : options) {
			JSONObject option = new JSONObject(true);
			option.put("key", o[0]);
			option.put("title", o[1]);
			list.add(option);
		}
		JSONObject filter = new JSONObject(true);
		filter.put("options", list);
		return filter;
	}

	private static JSONObject staffItem(String[] s) {
		JSONObject staff = new JSONObject(true);
		staff.put("staffid", s[0]);
		staff.put("name_cn", s[1]);
		return staff;
	}

	private static BackEnd.Response ok(JSONObject body) {
		JSONObject answer = new JSONObject(true);
		answer.put("retCode", "200");
		answer.put("retMsg", "ok");
		answer.putAll(body);
		return BackEnd.Response.json(answer.toJSONString());
	}

	private static BackEnd.Response notFound(String message) {
		JSONObject body = new JSONObject(true);
		body.put("retCode", "404");
		body.put("retMsg", message);
		return BackEnd.Response.json(body.toJSONString());
	}

	/** A solid 64x36 picture. */
	static byte[] png(Color color) throws Exception {
		BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 36; y++) {
			for (int x = 0; x < 64; x++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	static String md5(byte[] bytes) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}
}
