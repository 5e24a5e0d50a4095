package com.evrotia.commerce.tokencoin.integralwall.view.award.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 激励页翻页效果：正中的页面原大，滑向两侧的页面逐渐缩小到隐藏页面的0.94倍（与 BaseAwardFragment 一致）。
 */
public class AwardPageTransformer implements ViewPager.PageTransformer {
	private static final float HIDDEN_SCALE = 0.94f;

	@Override
	public void transformPage(View page, float position) {
		// position is 0 for the page in the middle and 1 or -1 for a page one width aside. Example:
		// halfway out (0.5) gives 0.97.
		float offset = Math.min(1f, Math.abs(position));
		float scale = HIDDEN_SCALE + (1f - HIDDEN_SCALE) * (1f - offset);
		page.setScaleX(scale);
		page.setScaleY(scale);
	}
}
