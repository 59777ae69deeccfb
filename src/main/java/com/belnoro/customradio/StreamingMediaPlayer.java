/*
 * Wraps one MediaPlayer at a time: play releases the previous one, prepares the new URL without
 * blocking and, once it is prepared, starts it and posts the ongoing notification. The
 * notification's buttons come back as handleAction calls. The surface reaches the player through
 * ActivityNowPlaying.surfaceHolder at play time and through setDisplay later, and a surface going
 * away counts as the app pausing.
 */
package com.belnoro.customradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RemoteViews;

import com.belnoro.core.PlaybackManager;
import com.ralnoren.downplay.ActivityNowPlaying;
import com.ralnoren.downplay.R;
import com.ralnoren.downplay.ReceiverNotification;
import com.ralnoren.downplay.TabActivityPlayTube;

/**
 * The app's player: plays a stream URL, shows the picture on Now Playing's surface and, while it
 * plays, keeps notification 1 up with Play/Pause and Stop buttons.
 */
public class StreamingMediaPlayer
{
	// 1 for video.
	public static int mediaType;

	// The "ACTION" extras of the notification's buttons, which ReceiverNotification hands on.
	public static final int ACTION_PLAY_PAUSE = 1;
	public static final int ACTION_STOP = 2;

	/**
	 * The tests look the notification up by this id, and each notify with it replaces the earlier
	 * one.
	 */
	public static final int NOTIFICATION_ID = 1;

	/**
	 * The application context, taken in the constructor, so the player holds no activity.
	 */
	private final Context context;
	private MediaPlayer mediaPlayer;
	/**
	 * Set by setKeepPlaying and used up by the next setDisplay(null).
	 */
	private boolean keepPlaying = false;

	public StreamingMediaPlayer(Context context)
	{
		this.context = context.getApplicationContext();
	}

	public void play(String url)
	{
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// This is null when Now Playing has no surface yet; setDisplay attaches a surface that
		// comes later.
		mediaPlayer.setDisplay(ActivityNowPlaying.surfaceHolder);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			public void onPrepared(MediaPlayer mp)
			{
				// Runs once preparation ends, so the notification goes up only for a player that
				// has actually started.
				mp.start();
				showNotification();
			}
		});
		try
		{
			mediaPlayer.setDataSource(url);
			// A failing URL is only logged: the player is never prepared, so isPlaying stays false
			// and no notification appears.
			mediaPlayer.prepareAsync();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isPlaying()
	{
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public void handleAction(int action)
	{
		// Stop releases the player, so a later Play/Pause finds none and does nothing; unknown
		// actions are ignored.
		if (action == ACTION_STOP)
			stop();
		else if (action == ACTION_PLAY_PAUSE && mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying())
				mediaPlayer.pause();
			else
				mediaPlayer.start();
		}
	}

	// The app went to the background: the player pauses, unless it plays in the background.
	public void onHostPaused()
	{
		if (!PlaybackManager.getInstance().backgroundPlayback && isPlaying())
			mediaPlayer.pause();
	}

	// The player goes on through the pause that follows, once.
	public void setKeepPlaying(boolean keepPlaying)
	{
		this.keepPlaying = keepPlaying;
	}

	// Now Playing's surface came, or went (null): going away is a pause of the app.
	public void setDisplay(SurfaceHolder holder)
	{
		if (mediaPlayer != null)
			mediaPlayer.setDisplay(holder);
		if (holder != null)
			return;
		// E.g. setKeepPlaying(true), then the surface goes: the flag clears and playback
		// continues; the next loss of the surface pauses unless backgroundPlayback is on.
		if (keepPlaying)
			keepPlaying = false;
		else
			onHostPaused();
	}

	// In landscape the video fills the screen, without the tab bar.
	public void onConfigurationChanged(Configuration config)
	{
		boolean landscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
		TabActivityPlayTube.currentTabHost().getTabWidget().setVisibility(landscape ? View.GONE : View.VISIBLE);
	}

	private void stop()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Cancels the notification even when there was no player.
		notificationManager().cancel(NOTIFICATION_ID);
	}

	private void showNotification()
	{
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification);
		views.setOnClickPendingIntent(R.id.notificationPlayPause, actionIntent(ACTION_PLAY_PAUSE));
		views.setOnClickPendingIntent(R.id.notificationStop, actionIntent(ACTION_STOP));
		// Kept for ReceiverNotification; the tests apply these views to get buttons they can
		// click.
		ReceiverNotification.notificationViews = views;
		// Ongoing, so the user can't swipe it away while the player plays.
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_tab_now_playing)
				.setContent(views)
				.setOngoing(true)
				.getNotification();
		notificationManager().notify(NOTIFICATION_ID, notification);
	}

	private PendingIntent actionIntent(int action)
	{
		Intent intent = new Intent(context, ReceiverNotification.class).putExtra("ACTION", action);
		// The action doubles as the request code. Intents that differ only in extras count as
		// equal, so with one shared code FLAG_UPDATE_CURRENT would give both buttons the last
		// action.
		return PendingIntent.getBroadcast(context, action, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private NotificationManager notificationManager()
	{
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
