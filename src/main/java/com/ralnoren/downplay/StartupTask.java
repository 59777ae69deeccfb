package com.ralnoren.downplay;

import android.content.Context;

public class StartupTask
{
	public StartupTask(Context context)
	{
	}
}
