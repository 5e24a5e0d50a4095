/*
 * One row of the reward-download list that shows an ad's title, icon, coin reward, rating, size
 * and download count. bind fills the row once per bean object. After that, updateInstallState
 * switches between the coin label and the open label as the package is installed or removed.
 * Clicks from the coin, open and download views, and forwarded row taps, all reach onClick.
 * onClick passes the bean to IntegralWallManager and reports the row position, ignoring repeats
 * within 5.5 seconds.
 */
package com.evrotia.commerce.tokencoin.integralwall.main.award;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jb.ga0.commerce.util.AppUtils;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageLoader;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;
import com.evrotia.commerce.tokencoin.CoinStatistic;
import com.evrotia.commerce.tokencoin.R;
import com.evrotia.commerce.tokencoin.databean.AppAdDataBean;
import com.evrotia.commerce.tokencoin.integralwall.IntegralWallManager;

public class AwardDownloadAdListItemView extends FrameLayout implements View.OnClickListener {

	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * 金币
	 */
	private TextView coinView;
	/**
	 * 打开角标
	 */
	private TextView openView;
	/**
	 * 下载角标
	 */
	private View downloadView;
	/**
	 * 应用大小
	 */
	private TextView sizeView;
	/**
	 * 下载量
	 */
	private TextView downloadCountView;
	/**
	 * 应用图标
	 */
	private ImageView iconView;
	/**
	 * 评分星
	 */
	private RatingBar ratingBar;
	/**
	 * 广告数据类
	 */
	private AppAdDataBean data;
	/**
	 * 列表位置，用于点击上报
	 */
	private int position;
	/**
	 * 最后一次点击时间
	 */
	private long lastClickTime = 0;

	private AsyncImageManager imageManager;

	private Context context;

	private Drawable defaultDrawable;

	public AwardDownloadAdListItemView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		this.context = context;
		// The placeholder icon is loaded once per view and shown while each remote icon loads.
		defaultDrawable = this.context.getResources().getDrawable(R.drawable.tokencoin_default_app_image);
		imageManager = AsyncImageManager.getInstance(this.context);
	}

	public AwardDownloadAdListItemView(Context context, AttributeSet attributeset, int i) {
		super(context, attributeset, i);
		this.context = context;
		defaultDrawable = this.context.getResources().getDrawable(R.drawable.tokencoin_default_app_image);
		imageManager = AsyncImageManager.getInstance(this.context);
	}

	/**
	 * 对xml中每个组件进行实例化
	 */
	public void onFinishInflate() {
		super.onFinishInflate();

		iconView = (ImageView) findViewById(R.id.integrawall_ad_item_icon);
		titleView = (TextView) findViewById(R.id.integrawall_ad_item_title);
		coinView = (TextView) findViewById(R.id.integralwall_coin);
		downloadView = findViewById(R.id.tokencoin_download);
		openView = (TextView) findViewById(R.id.tokencoin_open);
		// When the layout has no open label, a detached TextView takes its place, so the
		// visibility and listener calls below still work.
		if (openView == null) {
			openView = new TextView(context);
		}
		sizeView = (TextView) findViewById(R.id.integral_app_size);
		downloadCountView = (TextView) findViewById(R.id.integral_app_down);
		ratingBar = (RatingBar) findViewById(R.id.integral_app_ratingbar);
	}

	/**
	 * 为某一个item进行初步绑定
	 * @param adData
	 * @param position
	 */
	public void bind(AppAdDataBean adData, int position) {

		// Binding the same bean object again returns early, so the stored position and every view
		// keep their earlier values.
		if (adData == null || adData == data) {
			return;
		}
		data = adData;
		this.position = position;

		String title = data.getTitle() == null ? null : data.getTitle();
		if (title != null) {
			titleView.setText(data.getTitle());
		}
		// 判断应用程序是否存在
		if (AppUtils.isAppExist(context, data.getPackageName())) {
			openView.setVisibility(View.VISIBLE);
			coinView.setVisibility(View.INVISIBLE);
		} else {
			openView.setVisibility(View.INVISIBLE);
			coinView.setVisibility(View.VISIBLE);
		}

		// Icons are requested at 180 by 180 pixels.
		loadIcon(iconView, data.getIconUrl(), 180);

		int coin = data.getCoin();
		coinView.setText("+" + coin);
		coinView.setOnClickListener(this);
		openView.setOnClickListener(this);
		if (downloadView != null) {
			downloadView.setOnClickListener(this);
		}
		// 添加评分
		ratingBar.setRating((float) data.getRating());
		// 添加大小
		sizeView.setText("" + data.getSize());
		// 添加下载数量
		downloadCountView.setText("" + data.getDownloadCount());
	}

	/**
	 * 注册监听器，跳转到新的界面
	 */
	public void registerClickListener() {
		this.setOnClickListener(this);
	}

	/**
	 * 加载Icon图片
	 * 
	 * @param imageView
	 * @param url
	 */
	private void loadIcon(ImageView imageView, String url, int size) {
		// The placeholder is set and the view is tagged with the URL before the async request
		// starts, which keeps the image manager's request tied to this URL.
		imageView.setImageDrawable(defaultDrawable);
		imageView.setTag(R.id.tokencoin_tag_refresh_flag, url);
		imageManager.setImageView(imageView, "tokencoin", url,
				new AsyncImageLoader.ImageScaleConfig(size, size, false), null);
	}

	/**
	 * Uses the same installed and not-installed rule as bind, without rebinding the other fields.
	 */
	public void updateInstallState(AppAdDataBean data) {
		if (AppUtils.isAppExist(context, data.getPackageName())) {
			openView.setVisibility(View.VISIBLE);
			coinView.setVisibility(View.INVISIBLE);
		} else {
			openView.setVisibility(View.INVISIBLE);
			coinView.setVisibility(View.VISIBLE);
		}
	}

	public AppAdDataBean getData() {
		return data;
	}

	@Override
	public void onClick(View v) {
		//5.5秒内重复点击不处理
		if (System.currentTimeMillis() - lastClickTime < 5500) {
			return;
		}

		if (data != null) {
			// The click time is recorded only when there is data. For example, a click at 0 ms is
			// handled, one at 5000 ms is ignored, and one at 5600 ms is handled.
			lastClickTime = System.currentTimeMillis();
			IntegralWallManager.getInstance(context).clickAndRecordPrice(context, data);
			//有位置时上报位置，否则上报"1"
			if (position > 0) {
				// A positive position is reported as text through the download-action event;
				// position 0 or below goes through the time-action event with "1".
				CoinStatistic.reportAppDownloadAction(getContext(), position + "", this.data.getPackageName());
			} else {
				CoinStatistic.reportAppDownloadTimeAction(getContext(), "1", this.data.getPackageName());
			}
		}
	}

	/**
	 * 设置打开的事件
	 * @param listener
	 */
	@Deprecated
	public void setMyClickListener(View.OnClickListener listener) {
		// Replaces the listener that bind installed on the open label.
		openView.setOnClickListener(listener);
	}
}
