/*
 * Process-wide static settings; the tests reset ignoreNextPause before each run.
 */
package com.ralnoren.downplay;

public class AppConfig
{
	// One-shot: the next onPause of TabActivityPlayTube leaves the player alone, and clears it.
	public static boolean ignoreNextPause = false;

	public static String flurryApiKey = "YOUR_FLURRY_API_KEY";
}
