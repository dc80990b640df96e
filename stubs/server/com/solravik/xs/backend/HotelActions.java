/*
 * STAND-IN backend (see Backend): the hotel actions (search, list, detail, pictures, guess-you-like,
 * room types for dates) and the member's favourite hotels. Seed: `hotels` (each with its `Rooms`), `tags`,
 * the themes of `home`, and each member's `favorites` ([{HotelID, Idate}]).
 */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The search actions and the favourite actions share the seed's "members" favourites: AddUserColl
 * and DelUserColl change them, and the like counts and IsFavorite flags read them.
 */
class HotelActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("getHotelTheme", p -> Backend.ok().put("Content", themes()).toString());
		a.put("getHotTagInfo", HotelActions::hotTagInfo);
		a.put("getHotelList", HotelActions::hotelList);
		a.put("getHotelImg", HotelActions::hotelImg);
		a.put("getHotelInfo", HotelActions::hotelInfo);
		// The total is the number of favourite entries for hotelID across every member.
		a.put("getHotel_Favorite", p -> Backend.ok().put("TotalRecordCount", favorites(null, p.get("hotelID")).size()).toString());
		a.put("getGuessYouLike", HotelActions::guessYouLike);
		a.put("getHotelRooms", HotelActions::hotelRooms);
		// Legacy reply inside the XML wrapper: Result 1 when the member has the hotel among their
		// favourites, 0 otherwise.
		a.put("IsUserCollHotel", p -> Backend.xml(Backend.result(favorites(p.get("restcard"), p.get("hotelid")).isEmpty() ? 0 : 1, "")));
		a.put("AddUserColl", HotelActions::addColl);
		a.put("DelUserColl", HotelActions::delColl);
		a.put("GetUserCollHotel", HotelActions::userColl);
	}

	/**
	 * The same theme list that HomeActions serves from home.themes.
	 */
	static JSONArray themes() throws JSONException {
		return Backend.data.getJSONObject("home").getJSONArray("themes");
	}

	/** A room's price for the night of `day`: WeekendPrice on Friday and Saturday nights, else Price. */
	static int nightPrice(JSONObject room, LocalDate day) throws JSONException {
		// The night of day means staying from day to the next day. With Price 200 and WeekendPrice
		// 260, Thursday, Friday and Saturday nights cost 200, 260 and 260. A room with no
		// WeekendPrice falls back to Price.
		DayOfWeek w = day.getDayOfWeek();
		return (w == DayOfWeek.FRIDAY || w == DayOfWeek.SATURDAY) ? room.optInt("WeekendPrice", room.getInt("Price")) : room.getInt("Price");
	}

	static String cityName(JSONObject h) throws JSONException {
		// A hotel whose CityID matches no city gets an empty name.
		JSONObject c = Backend.find("cities", "CityID", h.getString("CityID"));
		return c == null ? "" : c.optString("CityName");
	}

	/** The favourites ({HotelID, Idate}) of member restcard (every member if null) for hotelID (every hotel if null). */
	static List<JSONObject> favorites(String restcard, String hotelID) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray m = Backend.data.getJSONArray("members");
		for (int i = 0; i < m.length(); i++) {
			JSONArray f = m.getJSONObject(i).optJSONArray("favorites");
			// Members without a favorites array are skipped. A non-null restcard keeps only the
			// member with that exact card.
			if (f == null || (restcard != null && !m.getJSONObject(i).getString("restCard").equals(restcard))) continue;
			for (int j = 0; j < f.length(); j++) if (hotelID == null || f.getJSONObject(j).getString("HotelID").equals(hotelID)) l.add(f.getJSONObject(j));
		}
		return l;
	}

	/** Whether the comma-separated ids under key (ThemeIDs, TagIDs) hold id. */
	static boolean has(JSONObject h, String key, String id) throws JSONException {
		// Wrapping both sides in commas matches whole ids only: ",1,12," holds ",12," but not
		// ",2,".
		return ("," + h.getString(key) + ",").contains("," + id + ",");
	}

	/**
	 * The match is a substring test, so an empty text keeps every entry.
	 */
	private static JSONArray tags(JSONArray src, String keyName, String idName, String text) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			JSONObject o = src.getJSONObject(i);
			if (o.getString(keyName).contains(text)) out.put(new JSONObject().put("TagName", o.getString(keyName)).put("TagID", o.getString(idName)));
		}
		return out;
	}

	static String hotTagInfo(Map<String, String> p) throws JSONException {
		String text = p.getOrDefault("tagText", "").trim();
		// Two groups are returned: place tags matched on TagName, and hotels matched on HotelName.
		JSONObject tags = new JSONObject().put("TagTypeName", "相关位置").put("Tags", tags(Backend.data.getJSONArray("tags"), "TagName", "TagID", text));
		JSONObject hotels = new JSONObject().put("TagTypeName", "相关客栈").put("Tags", tags(Backend.data.getJSONArray("hotels"), "HotelName", "HotelID", text));
		return Backend.ok().put("Content", new JSONObject().put("Tags", tags).put("Hotels", hotels)).toString();
	}

	static String hotelList(Map<String, String> p) throws JSONException {
		String city = p.getOrDefault("cityId", ""), keys = p.getOrDefault("keys", "").trim(), tag = p.getOrDefault("tagID", "");
		String themes = p.getOrDefault("themeIDS", ""), star = p.getOrDefault("hotelclass", "");
		String restcard = p.getOrDefault("restcard", ""), title = "酒店列表";
		// Both bounds are inclusive. A missing or empty minPrice or maxPrice leaves that side
		// open.
		int min = p.getOrDefault("minPrice", "").isEmpty() ? 0 : Integer.parseInt(p.get("minPrice"));
		int max = p.getOrDefault("maxPrice", "").isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(p.get("maxPrice"));
		List<JSONObject> found = new ArrayList<>();
		JSONArray all = Backend.data.getJSONArray("hotels");
		for (int i = 0; i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			boolean theme = themes.isEmpty();
			// A hotel passes when any listed theme id is in its ThemeIDs. An empty themeIDS skips
			// the theme test.
			for (String t : themes.split(",")) theme |= has(h, "ThemeIDs", t);
			// The fields are joined without a separator, so a keyword can also match across the
			// end of one field and the start of the next.
			String text = h.getString("HotelName") + h.getString("HotelAD") + h.getString("Address") + cityName(h);
			if ((city.isEmpty() || h.getString("CityID").equals(city)) && theme && (tag.isEmpty() || has(h, "TagIDs", tag))
					&& (keys.isEmpty() || text.contains(keys)) && (star.isEmpty() || h.getString("HotelStar").equals(star))
					&& h.getInt("HotelPrice") >= min && h.getInt("HotelPrice") <= max) found.add(h);
		}
		String sortBy = p.getOrDefault("sortBy", "");
		if (!sortBy.isEmpty()) {
			// sortBy "star" sorts by HotelStar, and any other non-empty value sorts by HotelPrice,
			// ascending unless sortDir is "desc". List.sort is stable, so ties keep seed order.
			Comparator<JSONObject> c = Comparator.comparingInt(h -> h.optInt(sortBy.equals("star") ? "HotelStar" : "HotelPrice"));
			found.sort("desc".equals(p.get("sortDir")) ? c.reversed() : c);
		}
		// Each later rule overwrites the title, so the order of precedence is keywords, then tag,
		// then first theme, then city, then "酒店列表". For example, cityId plus keys "海" gives the
		// title "海".
		JSONObject cc = Backend.find("cities", "CityID", city);
		if (cc != null) title = cc.getString("CityName");
		for (int i = 0; i < themes().length(); i++) {
			// Only the first requested theme id can name the list.
			if (themes().getJSONObject(i).getString("ThemeID").equals(themes.split(",")[0])) title = themes().getJSONObject(i).getString("ThemeName");
		}
		if (!tag.isEmpty()) title = Backend.find("tags", "TagID", tag).getString("TagName");
		if (!keys.isEmpty()) title = keys;
		// Paging (20 by default) comes after filtering and sorting.
		JSONArray page = Backend.page(new JSONArray(found), p, 20), content = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			content.put(impress(page.getJSONObject(i), HomeActions.hotel(page.getJSONObject(i).getString("HotelID"), restcard)));
		}
		return Backend.ok().put("title", title).put("Content", content).toString();
	}

	private static JSONObject impress(JSONObject h, JSONObject o) throws JSONException {
		JSONArray im = h.getJSONArray("Impress");
		// There are always exactly five fields, Impress1 to Impress5. Missing impressions are "",
		// and any beyond five are dropped.
		for (int i = 0; i < 5; i++) o.put("Impress" + (i + 1), i < im.length() ? im.getString(i) : "");
		return o;
	}

	private static JSONObject hotel(String id) throws JSONException {
		return Backend.find("hotels", "HotelID", id);
	}

	static String hotelImg(Map<String, String> p) throws JSONException {
		JSONObject h = hotel(p.get("hotelID"));
		if (h == null) return Backend.fail("酒店不存在");
		JSONArray out = new JSONArray(), imgs = h.getJSONArray("Images");
		for (int i = 0; i < imgs.length(); i++) out.put(new JSONObject().put("HotelImgUrl", Backend.image(imgs.getString(i))));
		return Backend.ok().put("Content", out).toString();
	}

	static String hotelInfo(Map<String, String> p) throws JSONException {
		JSONObject h = hotel(p.get("hotelID"));
		if (h == null) return Backend.fail("酒店不存在");
		// CityID is sent as a number here, while the other replies send it as text.
		JSONObject o = new JSONObject().put("Lat", h.getDouble("Lat")).put("Lng", h.getDouble("Lng")).put("HotelName", h.getString("HotelName"))
				.put("HotelAD", h.getString("HotelAD")).put("HotelPrice", h.getString("HotelPrice")).put("HotelStar", h.getInt("HotelStar"))
				.put("Services", h.getString("Services")).put("CityID", h.getInt("CityID"));
		// Keys the seed lacks are sent as "".
		for (String k : new String[] {"ImpressDesc", "HotelDesc", "JiaoTong", "QualityTitle", "QualityDesc", "CharacteristicTitle",
				"CharacteristicDesc", "ServiceTitle", "ServiceDesc", "EnvironmentTitle", "EnvironmentDesc"}) o.put(k, h.optString(k));
		return Backend.ok().put("Content", impress(h, o)).toString();
	}

	static String guessYouLike(Map<String, String> p) throws JSONException {
		JSONArray all = Backend.data.getJSONArray("hotels"), out = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject h = all.getJSONObject(i);
			// Only hotels in the requested city are kept, and the hotel being viewed (nowHotelID)
			// is left out.
			if (!h.getString("CityID").equals(p.get("cityID")) || h.getString("HotelID").equals(p.get("nowHotelID"))) continue;
			out.put(new JSONObject().put("HotelPrice", h.getString("HotelPrice"))
					.put("HotelID", h.getString("HotelID")).put("CityName", cityName(h)).put("HotelName", h.getString("HotelName"))
					.put("HotelLogo", Backend.image(h.getString("HotelLogo"))));
		}
		// Content holds the page's JSON text as a string, not an array. Pages are 5 hotels by
		// default.
		return Backend.ok().put("Content", Backend.page(out, p, 5).toString()).toString();
	}

	static String hotelRooms(Map<String, String> p) throws JSONException {
		JSONObject h = hotel(p.get("hotelID"));
		if (h == null) return Backend.fail("酒店不存在");
		// Dates must be ISO yyyy-MM-dd. LocalDate.parse throws on anything else, and serve then
		// answers 500.
		LocalDate in = LocalDate.parse(p.get("sdate")), out = LocalDate.parse(p.get("edate"));
		long nights = ChronoUnit.DAYS.between(in, out);
		// A stay of zero or negative nights is refused.
		if (nights < 1) return Backend.fail("离店日期须晚于入住日期");
		JSONArray rooms = h.getJSONArray("Rooms"), content = new JSONArray();
		for (int i = 0; i < rooms.length(); i++) {
			JSONObject r = rooms.getJSONObject(i);
			int sum = 0;
			// Each night in the range from sdate up to, but not including, edate is priced on its
			// own day.
			for (LocalDate d = in; d.isBefore(out); d = d.plusDays(1)) sum += nightPrice(r, d);
			JSONArray imgs = new JSONArray();
			for (int j = 0; j < r.getJSONArray("Images").length(); j++) imgs.put(new JSONObject().put("ImgUrl", Backend.image(r.getJSONArray("Images").getString(j))));
			JSONObject o = new JSONObject().put("LogPic", imgs.length() > 0 ? imgs.getJSONObject(0).getString("ImgUrl") : "")
					.put("DalPrice", String.valueOf(Math.round((double) sum / nights))).put("HotelAddress", h.getString("Address"))
					.put("RoomState", Integer.parseInt(r.getString("RoomNums")) > 0 ? 1 : 0).put("HotelRoomImg", imgs);
			for (String k : new String[] {"RoomCode", "RoomName", "RoomTypeDesc", "RoomNums", "Breakfast", "Bathroom", "HasTV", "HasTel", "Conditioning", "Internet"}) o.put(k, r.getString(k));
			content.put(o);
		}
		return Backend.ok().put("HotelName", h.getString("HotelName")).put("Content", content).toString();
	}

	static String addColl(Map<String, String> p) throws JSONException {
		JSONObject m = MemberActions.member(p);
		String id = p.get("hotelid");
		// The reply is Result 0 when the card matches no member or the hotel id is not in the
		// seed.
		if (m == null || hotel(id) == null) return Backend.xml(Backend.result(0, "收藏失败"));
		// Adding a hotel twice answers Result 1 without storing a second entry.
		if (!favorites(m.getString("restCard"), id).isEmpty()) return Backend.xml(Backend.result(1, "已收藏"));
		// A member's favorites array is created on their first add.
		if (!m.has("favorites")) m.put("favorites", new JSONArray());
		m.getJSONArray("favorites").put(new JSONObject().put("HotelID", id).put("Idate", LocalDate.now().toString()));
		return Backend.xml(Backend.result(1, "收藏成功"));
	}

	/**
	 * Removal matches the hotelid parameter only; an unknown member is treated as having no
	 * favourites and gets Result 0.
	 */
	static String delColl(Map<String, String> p) throws JSONException {
		JSONObject m = MemberActions.member(p);
		JSONArray f = m == null ? new JSONArray() : m.optJSONArray("favorites");
		for (int i = 0; f != null && i < f.length(); i++) {
			if (f.getJSONObject(i).getString("HotelID").equals(p.get("hotelid"))) {
				// Only the first matching entry is removed, and the method returns at once, so the
				// index shift from remove never affects the loop.
				f.remove(i);
				return Backend.xml(Backend.result(1, "已取消收藏"));
			}
		}
		return Backend.xml(Backend.result(0, "未收藏该酒店"));
	}

	static String userColl(Map<String, String> p) throws JSONException {
		// Favourites keep the order they were added in, and are paged 20 per page by default.
		JSONArray l = Backend.page(new JSONArray(favorites(p.getOrDefault("restcard", ""), null)), p, 20), out = new JSONArray();
		for (int i = 0; i < l.length(); i++) {
			JSONObject h = hotel(l.getJSONObject(i).getString("HotelID"));
			JSONObject c = Backend.find("cities", "CityID", h.getString("CityID"));
			// Every row carries Result 1. HotelId is the seed's HotelID read as a number.
			out.put(new JSONObject().put("Result", 1).put("HotelName", h.getString("HotelName")).put("Idate", l.getJSONObject(i).getString("Idate"))
					.put("ZdPrice", h.getString("HotelPrice")).put("HotelId", h.getInt("HotelID")).put("CityID", h.getString("CityID"))
					.put("ProvinceID", c == null ? "" : c.optString("ProvinceID")));
		}
		// The reply is the bare array inside the XML wrapper, with no RespCode envelope.
		return Backend.xml(out);
	}
}
