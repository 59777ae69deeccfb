/*
 * An empty activity that fills the Favourites tab, showing nothing.
 */
package com.ralnoren.downplay;

import android.app.Activity;

public class ActivityFavorite extends Activity
{
}
