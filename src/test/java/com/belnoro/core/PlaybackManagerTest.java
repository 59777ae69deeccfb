/*
 * Drives the whole play path under Robolectric against a LocalServer: a watch link opens
 * TabActivityPlayTube, the page is fetched, the extractor WebView is fed by hand, and the script's
 * answers are called directly. Background AsyncTask work waits in a paused executor, and settle
 * alternates it with the main looper until both are idle. The helpers openLink, scriptLoaded and
 * playing build up state step by step, and the tests then check tab switching, the pause rules,
 * rotation, the notification buttons and cleanup.
 */
package com.belnoro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;

import com.belnoro.customradio.StreamingMediaPlayer;
import com.belnoro.youtube.FullJsConfig;
import com.ralnoren.downplay.AppConfig;
import com.ralnoren.downplay.LocalServer;
import com.ralnoren.downplay.R;
import com.ralnoren.downplay.ReceiverNotification;
import com.ralnoren.downplay.TabActivityPlayTube;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest
{
	private static final String PAGE = "<html>page of abc</html>";
	/**
	 * Registered with ShadowMediaPlayer in setUp as a 60000 ms stream with no preparation delay,
	 * so preparing it succeeds at once.
	 */
	private static final String STREAM = "http://127.0.0.1/abc.mp4";

	private final Context context = RuntimeEnvironment.getApplication();
	private final PausedExecutorService background = new PausedExecutorService();
	private LocalServer server;
	private ActivityController<TabActivityPlayTube> app;

	@Before
	public void setUp() throws Exception
	{
		// Singletons and one-shot flags are static, so each test is reset to a fresh process
		// state.
		LocalServer.clearInstance(PlaybackManager.class);
		LocalServer.clearInstance(FullJsConfig.class);
		AppConfig.ignoreNextPause = PlaybackManager.keepPlayingOnPause = false;
		ShadowPausedAsyncTask.overrideExecutor(background);
		server = new LocalServer();
		server.answer("/watch?v=abc", 200, PAGE);
		// The start-up version check is pointed here too; /config has no answer set, so it gets a
		// 404.
		FullJsConfig.playtubeXmlUrl = FullJsConfig.fullJsXmlUrl = server.url("/config");
		// The id replaces %s, so the page request is /watch?v=abc, the one path answered above.
		FullJsConfig.getInstance(context).setScriptUrl(server.url("/watch?v=%s"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private void settle()
	{
		// PageTask hops from the main thread to the background and back, so one pass is not
		// enough; the loop ends once a round of background work runs no tasks.
		do
			shadowOf(Looper.getMainLooper()).idle();
		while (background.runAll() > 0);
	}

	// Opens a watch link as the system hands it to the app, up to the loading of the extractor script.
	private ShadowWebView openLink()
	{
		// The request checked for is still /watch?v=abc, so the extra t parameter is dropped.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=abc&t=5"));
		app = Robolectric.buildActivity(TabActivityPlayTube.class, link).setup();
		settle();
		return shadowOf(PlaybackManager.getInstance().extractorView);
	}

	// The host's WebView has loaded the script: it tells the app so.
	private static void scriptLoaded(ShadowWebView extractor)
	{
		// Robolectric's WebView does not run pages, so the finish event that starts extraction is
		// fired by hand.
		extractor.getWebViewClient().onPageFinished(PlaybackManager.getInstance().extractorView, null);
	}

	private StreamingMediaPlayer playing()
	{
		scriptLoaded(openLink());
		// Called the way the script would call it; the answer is posted, and settle runs it
		// together with the player's preparation.
		answer().FinishExtract(STREAM, 5);
		settle();
		return PlaybackManager.getInstance().getPlayer();
	}

	private PlaybackManager.ExtractorCallback answer()
	{
		return (PlaybackManager.ExtractorCallback) shadowOf(PlaybackManager.getInstance().extractorView)
				.getJavascriptInterface("jsInterface");
	}

	private NotificationManager notifications()
	{
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void aLinkPlaysTheExtractedStreamOnNowPlaying()
	{
		ShadowWebView extractor = openLink();
		assertTrue(server.requests.contains("/watch?v=abc"));
		assertEquals(FullJsConfig.getInstance().script, extractor.getLastLoadData().data);
		scriptLoaded(extractor);
		String html = Base64.encodeToString(PAGE.getBytes(), Base64.NO_WRAP);
		// The page arrives in Base64, with extractor 5 as the second argument.
		assertEquals("javascript:extract('" + html + "',5)", extractor.getLastLoadedUrl());

		answer().FinishExtract(STREAM, 5);
		settle();
		assertTrue(PlaybackManager.getInstance().getPlayer().isPlaying());
		// The app was opened from an intent, so playing switches to the Now Playing tab.
		assertEquals("Now Playing", TabActivityPlayTube.currentTabHost().getCurrentTabTag());
		assertNotNull(shadowOf(notifications()).getNotification(1));

		// The failure overload, called after a success, only shows the toast.
		answer().FinishExtract();
		settle();
		assertEquals("This video could not be played", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theIdIsTakenFromAnyParameterOfAWatchLinkOrFromAShortLink()
	{
		for (String link : new String[] {"https://www.youtube.com/watch?feature=share&v=abc", "https://youtu.be/abc"})
		{
			// Cleared for each link so that each check sees only that link's request.
			server.requests.clear();
			Robolectric.buildActivity(TabActivityPlayTube.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
			settle();
			assertTrue(link, server.requests.contains("/watch?v=abc"));
		}
	}

	@Test
	public void leavingTheAppPausesThePlayerUnlessSomethingKeepsItPlaying()
	{
		StreamingMediaPlayer player = playing();
		// Phase 1: a one-shot flag set before the pause is used up by it, and the player keeps
		// playing.
		AppConfig.ignoreNextPause = true;
		app.pause().resume();
		assertFalse(AppConfig.ignoreNextPause);
		assertTrue(player.isPlaying());

		PlaybackManager.keepPlayingOnPause = true;
		app.pause();
		// Phase 2: the surface going away is simulated by hand between pause and resume.
		player.setDisplay(null);
		app.resume();
		assertFalse(PlaybackManager.keepPlayingOnPause);
		assertTrue(player.isPlaying());

		// Phase 3: background playback survives a pause.
		PlaybackManager.getInstance().backgroundPlayback = true;
		app.pause().resume();
		assertTrue(player.isPlaying());

		PlaybackManager.getInstance().backgroundPlayback = false;
		// Phase 4: with no flag set, pausing from another tab pauses the player, and Now Playing
		// is expected to be selected again afterwards.
		TabActivityPlayTube.currentTabHost().setCurrentTab(0);
		app.pause();
		assertFalse(player.isPlaying());
		assertEquals("Now Playing", TabActivityPlayTube.currentTabHost().getCurrentTabTag());
	}

	@Test
	public void rotationHidesTheTabBarInLandscape()
	{
		playing();
		// Copied from the current configuration, so that only the orientation differs.
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		app.configurationChange(config);
		View tabBar = TabActivityPlayTube.currentTabHost().getTabWidget();
		assertEquals(View.GONE, tabBar.getVisibility());
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		app.configurationChange(config);
		assertEquals(View.VISIBLE, tabBar.getVisibility());
	}

	@Test
	public void notificationButtonsPauseResumeAndStop()
	{
		StreamingMediaPlayer player = playing();
		// Applying the stored RemoteViews gives real buttons whose clicks fire the pending
		// broadcasts, and settle delivers them.
		View buttons = ReceiverNotification.notificationViews.apply(context, new FrameLayout(context));
		buttons.findViewById(R.id.notificationPlayPause).performClick();
		settle();
		assertFalse(player.isPlaying());
		buttons.findViewById(R.id.notificationPlayPause).performClick();
		settle();
		assertTrue(player.isPlaying());
		buttons.findViewById(R.id.notificationStop).performClick();
		settle();
		// Stop releases the player and cancels notification 1.
		assertFalse(player.isPlaying());
		assertNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void closingTheAppRemovesTheNotification()
	{
		playing();
		// Running through destroy is expected to cancel notification 1.
		app.pause().stop().destroy();
		assertNull(shadowOf(notifications()).getNotification(1));
	}
}
