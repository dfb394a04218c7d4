/*
 * Models a game parsed from server JSON and keeps process-wide lookups of parsed games. putCache
 * indexes each game twice, by its string id in a synchronized MemoryMap and by its numeric gameid
 * in a SparseArray, so getCache works with either key. The links map filled by setFromJson drives
 * getLink, installable and openLink. Those decide between launching an installed app, opening its
 * store page or opening a web page.
 */
package com.alvelix.slauncher.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;

import com.alvelix.network.PairValue;
import com.alvelix.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Game {
	public enum Field{
		id,
		gameid,
		name,
		icon,
		photo,
		video,
		type,
		dpublish,
		categories,
		desc,
		story,
		publisher,
		nplayer,
		flag,
		links,
		key,
		products
	}
	
	public String id;
	public int gameid;
	public String name;
	public String icon;
	public String photo;
	public String video;
	public String type;
	public int dpublish;
	public String categories;
	public String desc;
	public String story;
	public String publisher;
	public int nplayer;
	public Map<String,String> links;
	public String key;
	public int flag;
	public JSONArray products;
	public ArrayList<PairValue> servers;
	
	public static Game createFromJson(JSONObject jsonobject) {
		Game game = new Game();
		game.setFromJson(jsonobject);
		return game;
	}
	
	/**
	 * Returns null unless obj is a JSONArray; a non-object element's JSONException is rethrown
	 * unchecked.
	 */
	public static ArrayList<Game> createArrayFromJson(Object obj) {
		ArrayList<Game> data = null;
		try {
			if (obj instanceof JSONArray) {
				JSONArray jsonarray = (JSONArray)obj;
				data = new ArrayList<Game>();
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					Game game = new Game();
					game.setFromJson(jsonobject);
					data.add(game);
				}
			}
		} catch (JSONException ex) {
			throw new RuntimeException(ex);
		}
		return data;
	}
	
	
	/**
	 * Both lookups are static and shared across the process, and a later game with the same id or
	 * gameid replaces the earlier entry.
	 */
	public static MemoryMap<Game>  gameCache = new MemoryMap<Game>();
	public static SparseArray<Game> mapGames = new SparseArray<Game>();
	/**
	 * A null list is ignored; each game is put in both maps so the two getCache overloads stay in
	 * step.
	 */
	public static void putCache(List<Game> games){
		if(games != null){
			for (int i = 0; i < games.size(); i++) {
				Game game = games.get(i);
				gameCache.put(game.id, game);
				mapGames.put(game.gameid, game);
			}
		}
	}
	
	public static Game getCache(String id){
		return gameCache != null ? gameCache.get(id) : null;
	}
	
	public static Game getCache(int gameid){
		return mapGames.get(gameid);
	}
	
	public static Game curGame;
	public static String curGameId;
	
	public void setFromJson(JSONObject jsonobject){
		
		id = jsonobject.optString(Field.id.name());
		gameid = jsonobject.optInt(Field.gameid.name());
		name = jsonobject.optString(Field.name.name());
		icon = jsonobject.optString(Field.icon.name());
		photo = jsonobject.optString(Field.photo.name());
		type = jsonobject.optString(Field.type.name());
		flag = jsonobject.optInt(Field.flag.name());
		
		// links may arrive as an object of key-to-URL pairs or as a single value, which is stored
		// under "web". A top-level "web" key, read next, then overrides any web link taken from
		// links.
		Object obj = jsonobject.opt(Field.links.name());
		links = new HashMap<String, String>();
		if (obj instanceof JSONObject) {
			JSONObject objlinks = (JSONObject)obj;
			Iterator<?> it = objlinks.keys();
			while (it.hasNext()) {
				String k = (String)it.next();
				links.put(k, objlinks.optString(k));
			}
		} else if (obj != null) {
			links.put("web", (String)obj);
		}
		obj = jsonobject.opt("web");
		if (obj != null)
			links.put("web", (String)obj);
		
		desc = jsonobject.optString(Field.desc.name());
		story = jsonobject.optString(Field.story.name());
		dpublish = jsonobject.optInt(Field.dpublish.name());
		publisher = jsonobject.optString(Field.publisher.name());
		nplayer = jsonobject.optInt(Field.nplayer.name());
		key = jsonobject.optString(Field.key.name());
		// products is null when the key is absent.
		products = (JSONArray)jsonobject.opt(Field.products.name());
	}
	
	/**
	 * A null key means the "android" link; returns null when there is no map or no entry for the
	 * key.
	 */
	public String getLink(String key){
		if(links == null) return null;
		if(key == null) key = "android";
		return links.get(key);
	}
	
	/**
	 * True only when an android link exists and the package name derived from it is not installed.
	 */
	public boolean installable(Context pContext){
		boolean ret = false;
		String link = getLink("android");
		if(link != null){
			String packageName = Utils.getPackageName(link);
			if (!Utils.isAppInstalled(pContext, packageName) ) {
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Prefers the android link: an installed package is launched; otherwise the result of opening
	 * the store page is returned. Without an android link it views the web link, returning false
	 * when that is empty too.
	 */
	public boolean openLink(Context pContext){
		boolean ret = true;
		String link = getLink("android");
		String packageName;
		if(Utils.isEmpty(link)){
			link = getLink("web");
			if(Utils.isEmpty(link))
				ret = false;
			else{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
				pContext.startActivity(intent);
			}
		}else{
			packageName = Utils.getPackageName(link);
			if (Utils.isAppInstalled(pContext, packageName) ) {
				Utils.launchAppInstalled(pContext, packageName);
			} else {
				ret = Utils.openGooglePlay(pContext, packageName);
			}
		}
		return ret;
	}
	
}
