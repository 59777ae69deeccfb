package com.ralnoren.downplay;

import android.app.Activity;

public class ActivityNowPlaying extends Activity
{
}
