// Replacement for the badge-tabs library, which is not served here: keeps a count for each tab
// and shows it on that tab of the widget, nothing at 0.
package com.badgetabs;

import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeController
{
	private static BadgeController instance;

	private final BadgeTabWidget widget;
	private final SparseIntArray counts = new SparseIntArray();

	private BadgeController(BadgeTabWidget widget)
	{
		this.widget = widget;
	}

	public static void init(BadgeTabWidget widget)
	{
		instance = new BadgeController(widget);
	}

	public static BadgeController getInstance()
	{
		return instance;
	}

	public int getBadgeCount(int tab)
	{
		return counts.get(tab);
	}

	public void setBadgeCount(int count, int tab)
	{
		counts.put(tab, count);
		View tabView = widget.getChildTabViewAt(tab);
		if (!(tabView instanceof ViewGroup))
			return;
		TextView badge = (TextView) tabView.findViewWithTag(BadgeController.class);
		if (badge == null)
		{
			badge = new TextView(widget.getContext());
			badge.setTag(BadgeController.class);
			badge.setBackgroundColor(Color.RED);
			badge.setTextColor(Color.WHITE);
			((ViewGroup) tabView).addView(badge);
		}
		badge.setText(String.valueOf(count));
		badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}
}
