/*
 * Static, process-wide state shared by every reader: a list of ListData entries, a position, a
 * flag, and index and top values.
 */
package com.pridelin.holder;

import java.util.ArrayList;

public class Month {
	public static ArrayList<ListData> daList = new ArrayList<ListData>();
	public static int lastOpenPos = 0;
	public static boolean lastOpen = false;
	public static int index=0, top=0;
}
