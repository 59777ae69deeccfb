/*
 * Holds the extractor number PlaybackManager passes to extract; tests change it.
 */
package com.belnoro.model;

public class JSInfo
{
	// The extractor in use: 5 runs FullJsConfig's script on the page at its URL; 6 and 7 use the
	// local script.
	public static Integer DEFAULT_EXTRACTOR = 5;
}
