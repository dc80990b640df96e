/* STAND-IN backend (see Backend): the city actions (hot cities, all cities by area), the articles with their pages, and
 * the web pages the app opens (the seed's "pages"). */
package com.solravik.xs.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

class CityActions {

	/** An article's LinkUrl: its page, served by the action "article.html". */
	static final String PAGE_URL = "http://m.api.hotelapp.example/page/article.html?ArticleID=";

	static void register(Map<String, Backend.Action> a) {
		a.put("getHotCity", p -> hotCities());
		a.put("getHotCityVer", p -> hotCities());
		a.put("getAllCity", p -> allCities());
		a.put("getArticleList", CityActions::articles);
		a.put("article.html", CityActions::page);
	}

	/** {"City":[{CityID, CityName, Img}]}: the cities flagged hot. */
	static String hotCities() throws JSONException {
		JSONArray cities = Backend.data.getJSONArray("cities"), hot = new JSONArray();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			if (c.getBoolean("IsHot")) {
				hot.put(new JSONObject().put("CityID", c.getString("CityID")).put("CityName", c.getString("CityName"))
						.put("Img", Backend.image(c.getString("Img"))));
			}
		}
		return Backend.ok().put("City", hot).toString();
	}

	/** {"Area":[{AreaName, City:[{CityName, CityID}]}]}: every city under its area, areas in seed order. */
	static String allCities() throws JSONException {
		JSONArray cities = Backend.data.getJSONArray("cities"), areas = new JSONArray();
		Map<String, JSONArray> byArea = new LinkedHashMap<>();
		for (int i = 0; i < cities.length(); i++) {
			JSONObject c = cities.getJSONObject(i);
			byArea.computeIfAbsent(c.getString("AreaName"), k -> new JSONArray())
					.put(new JSONObject().put("CityName", c.getString("CityName")).put("CityID", c.getString("CityID")));
		}
		for (Map.Entry<String, JSONArray> e : byArea.entrySet()) {
			areas.put(new JSONObject().put("AreaName", e.getKey()).put("City", e.getValue()));
		}
		return Backend.ok().put("Area", areas).toString();
	}

	/** {"Content":[{Title, PicUrl, LinkUrl}]}: page pageIndex (from 1) of pageSize articles. */
	static String articles(Map<String, String> p) throws JSONException {
		JSONArray all = Backend.page(Backend.data.getJSONArray("articles"), p, 20), page = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			page.put(new JSONObject().put("Title", a.getString("Title"))
					.put("PicUrl", a.getString("Pic").isEmpty() ? "" : Backend.image(a.getString("Pic")))
					.put("LinkUrl", PAGE_URL + a.getString("ArticleID")));
		}
		return Backend.ok().put("Content", page).toString();
	}

	/** The article's web page. */
	static String page(Map<String, String> p) throws JSONException {
		JSONObject a = Backend.find("articles", "ArticleID", p.get("ArticleID"));
		return a == null ? "<!DOCTYPE html><html><body><p>文章不存在</p></body></html>" : html(a);
	}

	/** A web page of an article or of the seed's pages: its Title, Pic (may be empty) and Body. */
	static String html(JSONObject a) throws JSONException {
		String img = a.getString("Pic").isEmpty() ? "" : "<img src=\"" + Backend.image(a.getString("Pic")) + "\">";
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + a.getString("Title") + "</title></head><body><h1>"
				+ a.getString("Title") + "</h1>" + img + "<p>" + a.getString("Body") + "</p></body></html>";
	}
}
