// Replacement for the badge-tabs library, which is not served here: the tab widget that
// BadgeController shows its counts on.
package com.badgetabs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabWidget;

public class BadgeTabWidget extends TabWidget
{
	public BadgeTabWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
