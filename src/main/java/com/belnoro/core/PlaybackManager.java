package com.belnoro.core;

import com.belnoro.customradio.StreamingMediaPlayer;

public class PlaybackManager
{
	private static PlaybackManager instance;

	public static boolean keepPlayingOnPause = false;

	public boolean openedFromIntent = false;
	public boolean backgroundPlayback = false;

	public static PlaybackManager getInstance()
	{
		if (instance == null)
			instance = new PlaybackManager();
		return instance;
	}

	public StreamingMediaPlayer getPlayer()
	{
		return null;
	}

	public void playVideo(String videoId)
	{
	}
}
