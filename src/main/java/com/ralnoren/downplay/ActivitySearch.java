/*
 * An empty activity that fills the Search tab, showing nothing.
 */
package com.ralnoren.downplay;

import android.app.Activity;

public class ActivitySearch extends Activity
{
}
