package com.pridelin.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rif ids that are open, deleted, voted or favourited across the lists, and the saved list
 * position that the screens restore.
 */
public class ListUtils {

	static ArrayList<Integer> openRifs = new ArrayList<Integer>();
	public static ArrayList<Integer> deletedRifs = new ArrayList<Integer>();
	// rif id to 1 (up) or 0 (down)
	public static HashMap<Integer, Integer> voteHashMap = new HashMap<Integer, Integer>();
	// rif id to 1 (favourite) or 0 (not)
	public static HashMap<Integer, Integer> favHashMap = new HashMap<Integer, Integer>();
	static int[] thatPos = new int[] { 0, 0 };
	static int pos = 0;
	static String curruntTime = "";

	public static ArrayList<Integer> getList() {
		return openRifs;
	}

	public static void openRif(String rid) {
		// Ids are compared as Integers, so "07" and "7" are the same rif, and every unreadable id
		// becomes 0.
		if (!openRifs.contains(G.toInt(rid)))
			openRifs.add(G.toInt(rid));
	}

	public static void closeRif(String rid) {
		// Integer.valueOf selects remove(Object); a bare int would remove by index instead.
		openRifs.remove(Integer.valueOf(G.toInt(rid)));
	}

	public static void deleteRif(String rid) {
		// There is no duplicate check, so deleting twice adds the id twice.
		deletedRifs.add(G.toInt(rid));
	}

	public static void voteRif(String rid, String vote) {
		// A later vote on the same rif replaces the earlier one.
		voteHashMap.put(G.toInt(rid), G.toInt(vote));
	}

	public static void favRif(String rid, String fav) {
		favHashMap.put(G.toInt(rid), G.toInt(fav));
	}

	public static void setThatPos(int index, int top) {
		// A new array each time, so a caller holding the old array keeps the old values.
		thatPos = new int[] { index, top };
	}

	public static int[] getThatPos() {
		return thatPos;
	}

	public static void setPos(int p) {
		pos = p;
	}

	public static void setCurruntTime(String ct) {
		curruntTime = ct;
	}

	public static String getCurruntTime() {
		return curruntTime;
	}
}
