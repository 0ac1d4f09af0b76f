/*
 * Turns history and favorite JSON documents, each holding an items array, into id lists,
 * operation-time lists and one merged items document. The remote parsers pull media_id or
 * operation_time values out of each item. combainJson takes up to five such documents and rebuilds
 * one items array ordered by a caller-supplied list of times, adding a "more" entry for history
 * and an "empty" entry when nothing matched. MediaComparator orders Integer values largest first.
 */
package com.telvelio.dataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media {

	/**
	 * 从后台拿下来历史或者收藏转化的JSON
	 * 
	 * @param whole
	 * @return
	 */
	public static List<String> parseFromRemoteJSON(String whole) {
		// A null input or JSON error yields the ids gathered so far, never null.
		List<String> items = new ArrayList<String>();
		if (whole != null) {
			try {
				JSONObject jsonOBJ = new JSONObject(whole);
				JSONArray array = jsonOBJ.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					String mediaId = obj.getString("media_id");
					items.add(mediaId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	/**
	 * 把JSON中每一项的operation_time追加到items中
	 * 
	 * @param whole
	 * @param items
	 * @return
	 */
	public static List<Integer> combainMediaListFromRemoteJSON(String whole, List<Integer> items) {
		// Appends to and returns the caller's list rather than a new one; a null document returns
		// it unchanged.
		if (whole != null) {
			try {
				JSONObject jsonOBJ = new JSONObject(whole);
				JSONArray array = jsonOBJ.getJSONArray("items");
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					int mediaTime = obj.getInt("operation_time");
					items.add(mediaTime);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

	public static List<Integer> subList(List<Integer> items, int fromIndex, int toIndex) {
		List<Integer> list = new ArrayList<Integer>();
		if (items != null) {
			// Copies items from fromIndex up to but not including toIndex into a new list; a null
			// list gives an empty one.
			for (int i = fromIndex; i < toIndex; i++) {
				list.add(items.get(i));
			}
		}
		return list;
	}

	public static String combainJson(String json1, String json2, String json3, String json4, String json5,
			List<Integer> items1to4, boolean isHistory) {//拼接五个json，用items1to4进行排列
		JSONArray composeItems = new JSONArray();
		JSONObject jsonArray = new JSONObject();
		try {
			JSONArray array1 = new JSONObject(json1).getJSONArray("items");
			JSONArray array2 = new JSONObject(json2).getJSONArray("items");
			JSONArray array3 = new JSONObject(json3).getJSONArray("items");
			JSONArray array4 = new JSONObject(json4).getJSONArray("items");
			List<JSONArray> arrays = new ArrayList<JSONArray>();
			arrays.add(array1);
			arrays.add(array2);
			arrays.add(array3);
			arrays.add(array4);
			// Only json5 may be null; the other four are always parsed.
			if (json5 != null) {// 第五个json可以没有
				JSONArray array5 = new JSONObject(json5).getJSONArray("items");
				arrays.add(array5);
			}
			// 按items1to4的顺序找出operation_time相同的项
			for (int i = 0; i < items1to4.size(); i++) {
				int j = 0;
				int time = items1to4.get(i);
				for (; j < arrays.size(); j++) {
					int breakInt = 0;
					for (int k = 0; k < arrays.get(j).length(); k++) {
						JSONObject json = arrays.get(j).getJSONObject(k);
						if (time == json.getInt("operation_time")) {
							composeItems.put(json);
							breakInt = 1;
							break;
						}
					}
					if (breakInt == 1) {// 找到后不再查找其余的数组
						break;
					}
				}
			}
			// Because the more entry is always added for history, the empty placeholder can only
			// appear when isHistory is false.
			if (isHistory) {
				composeItems.put(toMoreJsonObject());
			}

			if (composeItems.length() == 0)
				composeItems.put(toEmptyJsonObject());
			jsonArray.put("items", composeItems);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If parsing fails before items is set, the result is {}.
		return jsonArray.toString();
	}

	/**
	 * more
	 * 
	 * @return
	 */
	private static JSONObject toMoreJsonObject() {
		JSONObject jsonOBJ = new JSONObject();
		try {
			jsonOBJ.put("s_pic_url", "");
			jsonOBJ.put("name_cn", "");
			jsonOBJ.put("virtual_user", "");
			jsonOBJ.put("action_data", "");
			jsonOBJ.put("ucs_status", "");
			jsonOBJ.put("user_id", "");
			// Only display_type, item_style and action_type differ from toEmptyJsonObject; every
			// other field is an empty string.
			jsonOBJ.put("display_type", "more");
			jsonOBJ.put("max_index", "");
			jsonOBJ.put("item_style", "home_history_favorite_more");
			jsonOBJ.put("action_type", "@history_favorite");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonOBJ;
	}

	/**
	 * empty
	 * 
	 * @return
	 */
	private static JSONObject toEmptyJsonObject() {
		JSONObject jsonOBJ = new JSONObject();
		try {
			jsonOBJ.put("s_pic_url", "");
			jsonOBJ.put("name_cn", "");
			jsonOBJ.put("virtual_user", "");
			jsonOBJ.put("action_data", "");
			jsonOBJ.put("ucs_status", "");
			jsonOBJ.put("user_id", "");
			jsonOBJ.put("display_type", "empty");
			jsonOBJ.put("max_index", "");
			jsonOBJ.put("item_style", "home_history_favorite_empty");
			jsonOBJ.put("action_type", "@history_favorite_empty");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonOBJ;
	}

	/**
	 * 从本地解析历史或者收藏的JSON
	 * 
	 * @param whole
	 * @return
	 */
	protected static String parseFromLocalJSON(String whole) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONObject object = new JSONObject(whole);
			JSONArray array = object.getJSONArray("items");
			if (array.length() == 0) {
				return sb.toString();
			}
			// All but the last id are followed by a comma, so ids a, b, c give a,b,c; an empty
			// array gives an empty string.
			for (int i = 0; i < array.length() - 1; i++) {
				JSONObject obj = array.getJSONObject(i);
				sb.append(obj.getString("media_id"));
				sb.append(",");
			}

			JSONObject obj = array.getJSONObject(array.length() - 1);
			sb.append(obj.getString("media_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 用于降序排列的排序接口
	 * 
	 */
	public static class MediaComparator implements Serializable, Comparator<Integer> {
		@Override
		public int compare(Integer int1, Integer int2) {
			// int1 == int2 compares references, so the intValue check covers equal values held in
			// different Integer objects.
			if (int1 == int2 || int1.intValue() == int2.intValue())
				return 0;
			// Larger values sort first: compare(5, 3) is -1.
			return int1 > int2 ? -1 : 1;// 降序
		}
	}
}
