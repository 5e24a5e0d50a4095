/*
 * ViewPager subclass with no added behaviour; its two constructors pass the context and XML
 * attributes straight through.
 */
package com.sytadex.go.dynamicscreen.egg.upgrade;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class DynamicScreenViewPager extends ViewPager
{

	public DynamicScreenViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DynamicScreenViewPager(Context context)
	{
		super(context);
	}

}
