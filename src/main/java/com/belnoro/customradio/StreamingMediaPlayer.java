package com.belnoro.customradio;

import android.content.res.Configuration;

public class StreamingMediaPlayer
{
	public static int mediaType;

	public void handleAction(int action)
	{
	}

	public void onHostPaused()
	{
	}

	public void setKeepPlaying(boolean keepPlaying)
	{
	}

	public void onConfigurationChanged(Configuration config)
	{
	}
}
