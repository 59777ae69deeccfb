/*
 * Turns a video id into playback in steps: playVideo queues a PageTask on the main thread, which
 * fetches the page at FullJsConfig's scriptUrl in the background and then loads FullJsConfig's
 * script into a new WebView. Once that page has loaded, the fetched page is handed to the script's
 * extract function in Base64, and the script answers through ExtractorCallback. The answers are
 * posted back to the main thread, where play reuses or creates the one StreamingMediaPlayer.
 */
package com.belnoro.core;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belnoro.customradio.StreamingMediaPlayer;
import com.belnoro.model.JSInfo;
import com.belnoro.youtube.FullJsConfig;
import com.ralnoren.downplay.R;
import com.ralnoren.downplay.TabActivityPlayTube;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Plays a YouTube video: fetches its watch page, lets FullJsConfig's extractor script find the
 * stream URL in it, and hands that URL to the app's player.
 */
public class PlaybackManager
{
	/**
	 * Created lazily by getInstance; the tests clear it by reflection under this exact name, so
	 * renaming it breaks them.
	 */
	private static PlaybackManager instance;

	// One-shot: the next pause of the app leaves the player playing.
	public static boolean keepPlayingOnPause = false;

	/**
	 * One-shot: when it is set, play switches to the Now Playing tab and then clears it.
	 */
	public boolean openedFromIntent = false;
	/**
	 * Read by StreamingMediaPlayer.onHostPaused; while it is true, leaving the app doesn't pause
	 * the player.
	 */
	public boolean backgroundPlayback = false;

	private StreamingMediaPlayer player;
	// Runs the extractor script of the video asked for last.
	WebView extractorView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static PlaybackManager getInstance()
	{
		if (instance == null)
			instance = new PlaybackManager();
		return instance;
	}

	public StreamingMediaPlayer getPlayer()
	{
		return player;
	}

	public void playVideo(final String videoId)
	{
		// This may be called while TabActivityPlayTube is still being created, so the work goes
		// on from the main thread's queue, once the activity is set up.
		mainHandler.post(new Runnable()
		{
			public void run()
			{
				new PageTask(TabActivityPlayTube.getInstance()).execute(videoId);
			}
		});
	}

	// Fetches the watch page off the main thread, then runs the extractor script on it.
	private class PageTask extends AsyncTask<String, Void, String>
	{
		private final Context context;

		PageTask(Context context)
		{
			this.context = context;
		}

		@Override
		protected String doInBackground(String... videoId)
		{
			DefaultHttpClient client = new DefaultHttpClient();
			try
			{
				// scriptUrl is a format with one %s for the id, e.g. ".../watch?v=%s" with "abc"
				// gives ".../watch?v=abc"; a bad format throws and is caught below like a network
				// error.
				String url = String.format(FullJsConfig.getInstance(context).scriptUrl, videoId[0]);
				return EntityUtils.toString(client.execute(new HttpGet(url)).getEntity());
			} catch (Exception e)
			{
				e.printStackTrace();
				// null means there is no page, and onPostExecute then stops without any message.
				return null;
			} finally
			{
				client.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(final String page)
		{
			if (page == null)
				return;
			WebView view = new WebView(context);
			view.getSettings().setJavaScriptEnabled(true);
			view.addJavascriptInterface(new ExtractorCallback(context), "jsInterface");
			view.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// NO_WRAP Base64 has no line breaks or quotes, so it fits inside the
					// single-quoted JS string; with extractor 5 the call reads
					// javascript:extract('<page in Base64>',5).
					String html = Base64.encodeToString(page.getBytes(), Base64.NO_WRAP);
					view.loadUrl("javascript:extract('" + html + "'," + JSInfo.DEFAULT_EXTRACTOR + ")");
				}
			});
			// The client and jsInterface are set before this load, so the finish event is caught
			// and the interface is there when the script runs; the script must be Base64 text, as
			// the encoding argument says.
			view.loadData(FullJsConfig.getInstance(context).script, "text/html", "base64");
			extractorView = view;
		}
	}

	// The extractor script's answers, which come on the WebView's own thread.
	public class ExtractorCallback
	{
		private final Context context;

		ExtractorCallback(Context context)
		{
			this.context = context;
		}

		/**
		 * etype is not used; only the stream URL goes on to play.
		 */
		@JavascriptInterface
		public void FinishExtract(final String url, int etype)
		{
			mainHandler.post(new Runnable()
			{
				public void run()
				{
					play(context, url);
				}
			});
		}

		@JavascriptInterface
		public void FinishExtract()
		{
			mainHandler.post(new Runnable()
			{
				public void run()
				{
					Toast.makeText(context, R.string.video_error, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	private void play(Context context, String url)
	{
		// The player is made on the first success and reused after that; its play releases
		// whatever played before.
		if (player == null)
			player = new StreamingMediaPlayer(context);
		player.play(url);
		if (openedFromIntent)
		{
			TabActivityPlayTube.currentTabHost().setCurrentTabByTag(context.getString(R.string.tab_nowplaying));
			openedFromIntent = false;
		}
	}
}
