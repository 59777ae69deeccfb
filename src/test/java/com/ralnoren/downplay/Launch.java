/*
 * Starts TabActivityPlayTube with an optional view link and runs main-looper and background work
 * until both are idle. It then prints the tab labels, the selected tab, the latest toast and the
 * playback state. Network work goes to whatever the configured URLs answer, so the output depends
 * on them.
 */
package com.ralnoren.downplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.belnoro.core.PlaybackManager;
import com.belnoro.customradio.StreamingMediaPlayer;
import com.belnoro.youtube.FullJsConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric and prints what its screen shows. Not part of the plain test
 * run: mvn -q test -Dtest=Launch [-Dlink=https://www.youtube.com/watch?v=ID]
 * [-DconfigServer=http://127.0.0.1:PORT], the config server that the script update asks.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch
{
	@Test
	public void start()
	{
		String server = System.getProperty("configServer", "http://127.0.0.1:8080");
		FullJsConfig.playtubeXmlUrl = server + "/playtube35.xml";
		FullJsConfig.fullJsXmlUrl = server + "/FullJS.xml";
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		// A plain launch intent; with a link it becomes a VIEW intent, like the one the system
		// sends for a link.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivityPlayTube.class);
		String link = System.getProperty("link");
		if (link != null)
			intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
		Robolectric.buildActivity(TabActivityPlayTube.class, intent).setup();
		// Repeats until a round of background work runs no tasks, since each step can queue the
		// next one.
		do
			shadowOf(Looper.getMainLooper()).idle();
		while (background.runAll() > 0);

		TabHost tabHost = TabActivityPlayTube.currentTabHost();
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabHost.getChildCount(); i++)
		{
			// Each direct child adds the first tabsText label found under it, if it has one.
			TextView label = (TextView) tabHost.getChildAt(i).findViewById(R.id.tabsText);
			if (label != null)
				labels.append(" [").append(label.getText()).append("]");
		}
		StreamingMediaPlayer player = PlaybackManager.getInstance().getPlayer();
		System.out.println("tabs:" + labels);
		System.out.println("selected tab: " + tabHost.getCurrentTabTag());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		System.out.println("playback: " + (player == null ? "none" : player.isPlaying() ? "playing" : "not playing"));
	}
}
