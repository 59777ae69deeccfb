/*
 * Pins down what FullJsConfig keeps and when it changes it: the defaults on first use, settings
 * read back from the MyPreferencesFullJS preferences by a new instance, and the start-up check.
 * That check reads a version from an XML file and, when the version is newer, reads the script and
 * watch URL from a JSON file. A LocalServer serves both files, and failed or incomplete answers
 * must leave the defaults in place with no version stored.
 */
package com.belnoro.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belnoro.model.JSInfo;
import com.ralnoren.downplay.LocalServer;
import com.ralnoren.downplay.TabActivityPlayTube;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FullJsConfigTest
{
	/**
	 * Base64 text, the form PlaybackManager loads into the WebView with the base64 encoding.
	 */
	private static final String SCRIPT = base64("<html><script>function extract(html, etype) {}</script></html>");
	private static final String WATCH = "http://127.0.0.1/watch?v=%s";

	private LocalServer server;
	private final PausedExecutorService background = new PausedExecutorService();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		LocalServer.clearInstance(FullJsConfig.class);
		// This value is static and some tests change it, so it is reset here.
		JSInfo.DEFAULT_EXTRACTOR = 5;
		ShadowPausedAsyncTask.overrideExecutor(background);
		server = new LocalServer();
		FullJsConfig.playtubeXmlUrl = server.url("/playtube35.xml");
		FullJsConfig.fullJsXmlUrl = server.url("/FullJS.xml");
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private static String base64(String text)
	{
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	private static String versionXml(String version)
	{
		return "<config><country><fulljsversion>" + version + "</fulljsversion></country></config>";
	}

	/**
	 * Nothing is escaped, so the arguments must hold no quotes or backslashes; Base64 text and
	 * these URLs hold none.
	 */
	private static String json(String html, String url)
	{
		return "{\"html\":\"" + html + "\",\"url\":\"" + url + "\"}";
	}

	private SharedPreferences stored()
	{
		return context.getSharedPreferences("MyPreferencesFullJS", Context.MODE_PRIVATE);
	}

	private void startApp(String version)
	{
		server.answer("/playtube35.xml", 200, versionXml(version));
		server.answer("/FullJS.xml", 200, json(SCRIPT, WATCH));
		Robolectric.buildActivity(TabActivityPlayTube.class).setup();
		// Runs the queued StartupTask on this thread, so the check is done when startApp returns.
		background.runAll();
	}

	@Test
	public void firstUseTakesTheDefaultScriptAndUrl()
	{
		FullJsConfig config = FullJsConfig.getInstance(context);
		assertEquals(FullJsConfig.defaultScriptEncoded, config.script);
		assertEquals(FullJsConfig.youtubeWatchFormat, config.scriptUrl);
	}

	@Test
	public void settingsAreReadBackByAFreshInstance()
	{
		FullJsConfig.getInstance(context).setScriptUrl(WATCH);
		// A new instance reads back what the setter stored.
		assertEquals(WATCH, new FullJsConfig().scriptUrl);
		// Extractor 6 is selected before a local script is stored, as in the last test too.
		JSInfo.DEFAULT_EXTRACTOR = 6;
		FullJsConfig.getInstance(context).setLocalScript("<html>local</html>");
		assertEquals("<html>local</html>", new FullJsConfig().localScript);
	}

	@Test
	public void startupStoresANewerScriptAndFetchesNothingWhenNotNewer() throws Exception
	{
		startApp("3");
		assertEquals(SCRIPT, FullJsConfig.getInstance().script);
		// Fresh instances show that the URL and script were stored, not only held in memory.
		assertEquals(WATCH, new FullJsConfig().scriptUrl);
		assertEquals(SCRIPT, new FullJsConfig().script);
		assertEquals("3", stored().getString(FullJsConfig.fullJsVersionKey, null));

		LocalServer.clearInstance(FullJsConfig.class);
		server.requests.clear();
		// A marker in the stored script shows whether the second start overwrites it.
		stored().edit().putString(FullJsConfig.fullJsScriptKey, "kept").commit();
		startApp("3");
		// The version is still 3, so only the version file is asked for.
		assertEquals(List.of("/playtube35.xml"), server.requests);
		assertEquals("kept", FullJsConfig.getInstance().script);
	}

	@Test
	public void badAnswersChangeNothing() throws Exception
	{
		// In order: a server error, no version element, an empty script and an empty URL.
		assertUnchangedAfter(500, versionXml("3"), json(SCRIPT, WATCH));
		assertUnchangedAfter(200, "<config><country></country></config>", json(SCRIPT, WATCH));
		assertUnchangedAfter(200, versionXml("3"), json("", WATCH));
		assertUnchangedAfter(200, versionXml("3"), json(SCRIPT, ""));
	}

	private void assertUnchangedAfter(int status, String xml, String json) throws Exception
	{
		LocalServer.clearInstance(FullJsConfig.class);
		server.answer("/playtube35.xml", status, xml);
		server.answer("/FullJS.xml", 200, json);
		// Called directly on the test thread, with no executor involved.
		FullJsConfig.getInstance(context).checkRemoteVersion();
		assertEquals(FullJsConfig.defaultScriptEncoded, FullJsConfig.getInstance().script);
		assertEquals(FullJsConfig.youtubeWatchFormat, FullJsConfig.getInstance().scriptUrl);
		assertFalse(stored().contains(FullJsConfig.fullJsVersionKey));
	}

	@Test
	public void aNewerVersionClearsTheLocalScriptOfExtractorSix()
	{
		JSInfo.DEFAULT_EXTRACTOR = 6;
		FullJsConfig.getInstance(context).setLocalScript("<html>local</html>");
		startApp("4");
		// Set to an empty string rather than removed.
		assertEquals("", stored().getString(FullJsConfig.fullJsLocalScriptKey, null));
	}
}
