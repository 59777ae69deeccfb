/*
 * The constructor itself starts the task, whose one step asks FullJsConfig to check its remote
 * version and returns no result.
 */
package com.ralnoren.downplay;

import android.content.Context;
import android.os.AsyncTask;

import com.belnoro.youtube.FullJsConfig;

/**
 * The app's start-up work, begun as it is created: the update check of the extractor script,
 * which does network I/O and so runs off the main thread.
 */
public class StartupTask extends AsyncTask<Void, Void, Void>
{
	private final Context context;

	public StartupTask(Context context)
	{
		this.context = context.getApplicationContext();
		// A second execute on the same task throws, so callers only construct it.
		execute();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		FullJsConfig.getInstance(context).checkRemoteVersion();
		return null;
	}
}
