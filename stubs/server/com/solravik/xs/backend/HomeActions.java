/*
 * STAND-IN backend (see Backend): the home actions. The launch ad and home banners, today's pick, member
 * prices, theme hotels (by theme, city, page), specials and the version check, from seed "home" + "hotels".
 */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Each action registered here answers with Backend.ok() plus a Content built from the seed's
 * "home" section, looking up hotels in the seed's "hotels" where a reply names them.
 */
class HomeActions {

	static void register(Map<String, Backend.Action> a) {
		a.put("getIndexPic", p -> {
			// The toString round trip parses a separate object, so turning AdvUrl into a full
			// image URL never changes Backend.data; without it, each call would add IMAGE_HOST and
			// ".png" to the stored name again.
			JSONObject pic = new JSONObject(home().getJSONObject("indexPic").toString());
			return Backend.ok().put("Content", pic.put("AdvUrl", Backend.image(pic.getString("AdvUrl")))).toString();
		});
		a.put("getAdvInfoV2", p -> {
			// The array is copied for the same reason as the launch picture: each AdvUrl is
			// rewritten on the copy, and the seed keeps the bare image names.
			JSONArray adv = new JSONArray(home().getJSONArray("adv").toString());
			for (int i = 0; i < adv.length(); i++) {
				adv.getJSONObject(i).put("AdvUrl", Backend.image(adv.getJSONObject(i).getString("AdvUrl")));
			}
			return Backend.ok().put("Content", adv).toString();
		});
		a.put("getTodayRecommend", p -> {
			JSONObject pick = home().getJSONObject("todayRecommend");
			// hotel() builds a new object on each call, so the recommend fields put on it stay out
			// of the seed; no member's card is passed here.
			JSONObject h = hotel(pick.getString("HotelID"), "");
			for (String k : new String[] {"RecommendTitle", "RecommendDesc", "RecommendUrl"}) h.put(k, pick.getString(k));
			h.put("RecommendPic", Backend.image(pick.getString("RecommendPic"))).put("HotelIcon", icon(pick));
			return Backend.ok().put("Content", new JSONObject().put("Hotel", h)).toString();
		});
		a.put("getMemberHotelList", p -> {
			JSONObject member = home().getJSONObject("memberHotels");
			JSONArray list = new JSONArray();
			for (int i = 0; i < member.getJSONArray("Hotel").length(); i++) {
				JSONObject m = member.getJSONArray("Hotel").getJSONObject(i);
				JSONObject h = hotel(m.getString("HotelID"), "");
				// The arguments are evaluated in order, so MarketPrice reads the seed's HotelPrice
				// before HotelPrice is replaced by MemberPrice: seed "300" and MemberPrice "260"
				// give MarketPrice "300" and HotelPrice "260".
				list.put(h.put("MarketPrice", h.getString("HotelPrice")).put("HotelPrice", m.getString("MemberPrice"))
						.put("HotelIcon", icon(m)).put("LinkUrl", m.getString("LinkUrl")));
			}
			// IsShow sits at the top level beside Content, not inside it.
			return Backend.ok().put("IsShow", member.getBoolean("IsShow")).put("Content", new JSONObject().put("Hotel", list)).toString();
		});
		a.put("getThemeHotelList", p -> {
			String city = p.getOrDefault("cityId", "");
			JSONArray themes = home().getJSONArray("themes"), hotels = Backend.data.getJSONArray("hotels"), content = new JSONArray();
			// Content gets one entry per requested id that names a theme, in request order; ids
			// naming no theme add nothing, and a repeated id repeats its theme.
			for (String id : p.getOrDefault("themeIDS", "").split(",")) {
				for (int t = 0; t < themes.length(); t++) {
					if (!themes.getJSONObject(t).getString("ThemeID").equals(id)) continue;
					JSONArray found = new JSONArray();
					for (int i = 0; i < hotels.length(); i++) {
						JSONObject h = hotels.getJSONObject(i);
						// A cityId that is empty or "0" does not filter by city.
						if (HotelActions.has(h, "ThemeIDs", id) && (city.isEmpty() || city.equals("0") || h.getString("CityID").equals(city))) {
							found.put(hotel(h.getString("HotelID"), p.getOrDefault("restcard", "")));
						}
					}
					// Paging is applied separately inside each theme, 4 per page by default:
					// pageIndex 2 keeps the 5th to 8th matching hotels of every theme.
					found = Backend.page(found, p, 4);
					// A theme whose page is empty is left out. The theme object is copied, so
					// ThemeHotel is never written into the seed.
					if (found.length() > 0) content.put(new JSONObject(themes.getJSONObject(t).toString()).put("ThemeHotel", found));
				}
			}
			return Backend.ok().put("Content", content).toString();
		});
		a.put("getSpecialInfo", p -> {
			JSONObject special = home().getJSONObject("special");
			JSONArray list = new JSONArray();
			for (int i = 0; i < special.getJSONArray("Hotel").length(); i++) {
				// The special's "Hotel" array holds bare hotel ids, each expanded through hotel().
				list.put(hotel(special.getJSONArray("Hotel").getString(i), ""));
			}
			JSONObject content = new JSONObject().put("PicUrl", Backend.image(special.getString("PicUrl"))).put("Hotel", list);
			return Backend.ok().put("Content", content).toString();
		});
		a.put("getVersionInfo", p -> Backend.ok().put("Content", home().getJSONObject("version")).toString());
	}

	static JSONObject home() throws JSONException {
		return Backend.data.getJSONObject("home");
	}

	/** A seed hotel as the home replies show it: its city's name, its likes, whether the member (restcard) likes it. */
	static JSONObject hotel(String id, String restcard) throws JSONException {
		JSONObject h = Backend.find("hotels", "HotelID", id);
		// Likes count favourite entries across every member (null card). A count of zero is sent
		// as "" rather than "0".
		int likes = HotelActions.favorites(null, id).size();
		// IsFavorite is true when the member restcard has this hotel among their favourites.
		return new JSONObject().put("HotelID", id).put("HotelName", h.getString("HotelName")).put("HotelAD", h.getString("HotelAD"))
				.put("HotelPrice", h.getString("HotelPrice")).put("HotelCityName", HotelActions.cityName(h))
				.put("HotelLogo", Backend.image(h.getString("HotelLogo"))).put("FavoriteCount", likes > 0 ? String.valueOf(likes) : "")
				.put("IsFavorite", !HotelActions.favorites(restcard, id).isEmpty());
	}

	/**
	 * An empty HotelIcon stays empty instead of becoming an image URL made from an empty name.
	 */
	static String icon(JSONObject o) throws JSONException {
		return o.getString("HotelIcon").isEmpty() ? "" : Backend.image(o.getString("HotelIcon"));
	}
}
