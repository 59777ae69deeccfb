/*
 * Collects each registered activity in one static list, shared by the whole process, in call
 * order.
 */
package com.belnoro.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistry
{
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void register(Activity activity)
	{
		activities.add(activity);
	}
}
