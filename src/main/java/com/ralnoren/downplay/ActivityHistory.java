/*
 * An empty activity that fills the History tab, showing nothing.
 */
package com.ralnoren.downplay;

import android.app.Activity;

public class ActivityHistory extends Activity
{
}
