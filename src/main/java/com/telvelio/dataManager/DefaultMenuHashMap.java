/*
 * Maps the menu and filter keys used for browsing, such as genre pinyin, region codes, year ranges
 * and sort fields, to the Chinese labels shown on screen. The table is built lazily:
 * getMenuHashmap fills the static map from getMenuHashMap on first use and then keeps returning
 * that same map object.
 */
package com.telvelio.dataManager;

import java.util.HashMap;

public class DefaultMenuHashMap {
	private static HashMap<String, String> menuHashmap = new HashMap<String, String>();
	
	/**
	 * 取得字符串对应显示名
	 */
	public static HashMap<String, String> getMenuHashmap() {
		// Rebuilds whenever the map is empty, so if a caller clears the returned map the next call
		// replaces it with a freshly filled one rather than returning it empty.
		if(menuHashmap.size() == 0){
			menuHashmap = getMenuHashMap();
		}
		return menuHashmap;
	}
	
	/**
	 * Builds a new map on every call; the local variable shadows the static field, so nothing is
	 * kept until getMenuHashmap assigns the result.
	 */
	private static HashMap<String, String> getMenuHashMap(){
		HashMap<String, String> menuHashmap=new HashMap<String, String>();
		
		menuHashmap.put("kejiao", "科教");
		menuHashmap.put("xuanxiu", "选秀");
		// A key ending in a hyphen is an open range before that year, so 2010- shows as before
		// 2010, while keys like 2000-2009 are closed ranges.
		menuHashmap.put("2010-", "2010之前");
		menuHashmap.put("2000-2009", "2000-2009年");
		menuHashmap.put("cartoon", "动漫");
		// Sort-order keys releasedate, karma, statdate and daynum map to by-release, by-rating,
		// by-update and by-views labels.
		menuHashmap.put("releasedate", "按上映");
		menuHashmap.put("lunli", "伦理");
		menuHashmap.put("jishi", "纪实");
		menuHashmap.put("xuanyi", "悬疑");
		menuHashmap.put("zhiyu", "治愈");
		menuHashmap.put("2012", "2012年");
		menuHashmap.put("kehuan", "科幻");
		menuHashmap.put("rihan", "日韩");
		menuHashmap.put("korea", "韩国");
		menuHashmap.put("wenyi", "文艺");
		menuHashmap.put("donghua", "动画");
		menuHashmap.put("china", "内地");
		menuHashmap.put("qinzi", "亲子");
		menuHashmap.put("aiqing", "爱情");
		menuHashmap.put("gaoxiao", "搞笑");
		menuHashmap.put("2013", "2013年");
		menuHashmap.put("2013-2014", "2013-2014年");
		menuHashmap.put("2013-2015", "2013-2015年");
		menuHashmap.put("2012-2013", "2012-2013年");
		menuHashmap.put("2014", "2014年");
		menuHashmap.put("1990-1999", "1990-1999年");
		menuHashmap.put("2010-2011", "2010-2011年");
		menuHashmap.put("2010-2012", "2010-2012年");
		menuHashmap.put("rexue", "热血");
		menuHashmap.put("dongzuo", "动作");
		menuHashmap.put("maoxian", "冒险");
		menuHashmap.put("xiju", "喜剧");
		menuHashmap.put("jingsong", "惊悚");
		menuHashmap.put("chn", "华语");
		menuHashmap.put("gangtai", "港台");
		menuHashmap.put("2012-", "2012之前");
		menuHashmap.put("other", "其它");
		menuHashmap.put("fangtan", "访谈");
		menuHashmap.put("usa", "美国");
		menuHashmap.put("dushi", "都市");
		menuHashmap.put("junlv", "军旅");
		menuHashmap.put("karma", "按评分");
		menuHashmap.put("japan", "日本");
		menuHashmap.put("fanzui", "犯罪");
		menuHashmap.put("mohuan", "魔幻");
		menuHashmap.put("all", "全部");
		menuHashmap.put("tuokouxiu", "脱口秀");
		menuHashmap.put("qinggan", "情感");
		menuHashmap.put("fengxingchupin", "示例出品");
		menuHashmap.put("zhenrenxiu", "真人秀");
		menuHashmap.put("qingchun", "青春");
		menuHashmap.put("1990-", "1990之前");
		menuHashmap.put("movie", "电影");
		menuHashmap.put("ouxiang", "偶像");
		menuHashmap.put("statdate", "按更新");
		menuHashmap.put("variety", "综艺");
		menuHashmap.put("kongbu", "恐怖");
		menuHashmap.put("shishang", "时尚");
		menuHashmap.put("guzhuang", "古装");
		menuHashmap.put("tv", "电视剧");
		menuHashmap.put("zhanzheng", "战争");
		menuHashmap.put("daynum", "按观看");
		menuHashmap.put("2015", "2015年");
		menuHashmap.put("vip", "vip影院");
		
		return menuHashmap;
	}
}
