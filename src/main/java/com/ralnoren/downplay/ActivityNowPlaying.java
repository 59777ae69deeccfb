/*
 * Passes the Now Playing surface to the shared player as it appears and disappears, and publishes
 * it statically for a player started later.
 */
package com.ralnoren.downplay;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belnoro.core.PlaybackManager;
import com.belnoro.customradio.StreamingMediaPlayer;

/**
 * The Now Playing tab: the player's video on a surface.
 */
public class ActivityNowPlaying extends Activity implements SurfaceHolder.Callback
{
	// The surface while it is there, for a player that starts later.
	public static SurfaceHolder surfaceHolder;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.now_playing);
		((SurfaceView) findViewById(R.id.videoSurface)).getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		// Stored before showOn, so a player created afterwards picks it up in play.
		surfaceHolder = holder;
		showOn(holder);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Cleared first so no later play attaches a destroyed surface; for the player, a null
		// display counts as the app pausing.
		surfaceHolder = null;
		showOn(null);
	}

	private void showOn(SurfaceHolder holder)
	{
		// If no player exists yet, there is nothing to do.
		StreamingMediaPlayer player = PlaybackManager.getInstance().getPlayer();
		if (player != null)
			player.setDisplay(holder);
	}
}
