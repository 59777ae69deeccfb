/*
 * Checks what TabActivityPlayTube builds at launch and does across its lifecycle, reading the
 * results through Robolectric shadows and log lines. The tests cover the five tabs with their
 * labels, content activities, icons and icon sizes, the no-network toast, the badge counter, and
 * the calls to analytics and ad code seen under their log tags.
 */
package com.ralnoren.downplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.badgetabs.BadgeController;
import com.belnoro.youtube.FullJsConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabActivityPlayTubeTest
{
	/**
	 * Parallel arrays indexed by tab position, in tab order.
	 */
	private static final String[] LABELS = {"Search", "Favourites", "History", "Playlist", "Now Playing"};
	private static final Class<?>[] ACTIVITIES = {ActivitySearch.class, ActivityFavorite.class,
			ActivityHistory.class, ActivityPlaylist.class, ActivityNowPlaying.class};
	private static final int[] ICONS = {R.drawable.ic_tab_search, R.drawable.ic_tab_favorite,
			R.drawable.ic_tab_history, R.drawable.ic_tab_playlist, R.drawable.ic_tab_now_playing};

	@Before
	public void setUp()
	{
		// The start-up update check stays queued, and points at this machine all the same.
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		FullJsConfig.playtubeXmlUrl = FullJsConfig.fullJsXmlUrl = "http://127.0.0.1:1/";
	}

	/**
	 * Messages logged under one tag, in order; the ad and analytics calls are checked through
	 * them.
	 */
	static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void launchShowsFiveTabsWarnsOfNoNetworkAndStartsTheAds()
	{
		ActivityController<TabActivityPlayTube> controller = Robolectric.buildActivity(TabActivityPlayTube.class);
		// No active network is set before setup, so that the warning toast is shown.
		shadowOf((ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		controller.setup();

		TabHost tabHost = TabActivityPlayTube.currentTabHost();
		ShadowTabHost tabs = shadowOf(tabHost);
		int fullSize = 0;
		for (int i = 0; i < LABELS.length; i++)
		{
			tabHost.setCurrentTab(i);
			ShadowTabHost.ShadowTabSpec spec = shadowOf(tabs.getCurrentTabSpec());
			assertEquals(LABELS[i], tabHost.getCurrentTabTag());
			assertEquals(ACTIVITIES[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
			View indicator = spec.getIndicatorAsView();
			assertEquals(LABELS[i], ((TextView) indicator.findViewById(R.id.tabsText)).getText().toString());
			ImageView icon = (ImageView) indicator.findViewById(R.id.tabsIcon);
			assertEquals(ICONS[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) icon.getLayoutParams();
			// Tab 0's icon height is the reference for the other tabs.
			if (i == 0)
				fullSize = params.height;
			// Tabs 3 and 4 get a height of fullSize/1.1 and the remainder as bottom margin, each
			// truncated: fullSize 100 gives height 90 and margin 9.
			boolean shrunk = i >= 3;
			assertEquals(shrunk ? (int) (fullSize / 1.1) : fullSize, params.height);
			assertEquals(shrunk ? (int) (fullSize - fullSize / 1.1) : 0, params.bottomMargin);
		}
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		// At launch, two lines are logged under one ad tag and one line under the other.
		assertEquals(2, logs("MobileCore").size());
		assertEquals(1, logs("InMobi").size());
	}

	@Test
	public void favouritesBadgeCountsUpAndStopsAtZero()
	{
		TabActivityPlayTube activity = Robolectric.buildActivity(TabActivityPlayTube.class).setup().get();
		// Counting down at zero leaves 0; two ups and one down then give 1 for badge 1, the
		// Favourites tab's index.
		activity.updateBadge(false);
		assertEquals(0, BadgeController.getInstance().getBadgeCount(1));
		activity.updateBadge(true);
		activity.updateBadge(true);
		activity.updateBadge(false);
		assertEquals(1, BadgeController.getInstance().getBadgeCount(1));
	}

	@Test
	public void lifecycleOpensAndClosesTheAnalyticsSessionAndReachesTheAds()
	{
		// Setup, then pause and stop: the analytics tag logs a session start carrying AppConfig's
		// key and then its end, and the ad tag logs onResume and then onPause.
		Robolectric.buildActivity(TabActivityPlayTube.class).setup().pause().stop();
		assertEquals(List.of("onStartSession " + AppConfig.flurryApiKey, "onEndSession"), logs("FlurryAgent"));
		assertEquals(List.of("onResume", "onPause"), logs("VunglePub"));
	}
}
