package com.pridelin.util;

import java.util.Locale;

/**
 * Checks a rif's text against a small list of abusive words.
 */
public class AbusingWords {

	static final String[] WORDS = { "idiot", "stupid", "moron", "loser", "dumb", "hate", "ugly",
			"shit", "fuck", "bitch", "bastard", "damn", "crap", "asshole", "dick" };

	/**
	 * "1" when no word of the text is on the list, else "0".
	 */
	public static String isSafe(String text) {
		// Only whole words match, so "hated" passes. Locale.US keeps the lowercasing the same in
		// every device language.
		for (String word : text.toLowerCase(Locale.US).split("[^a-z]+")) {
			for (String bad : WORDS) {
				if (word.equals(bad))
					return "0";
			}
		}
		return "1";
	}
}
