/*
 * An empty activity that fills the Playlist tab, showing nothing.
 */
package com.ralnoren.downplay;

import android.app.Activity;

public class ActivityPlaylist extends Activity
{
}
