/*
 * Loads the image at url scaled to the ImageView's current width (height -1) and then resizes the
 * view's height to match the bitmap's aspect ratio. The caller must set imageView, url and adapter
 * before running it, since run reads adapter.context.
 */
package com.evrotia.commerce.tokencoin.integralshop.adapter;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jb.ga0.commerce.util.imagemanager.AsyncImageLoader;
import com.jb.ga0.commerce.util.imagemanager.AsyncImageManager;

/**
 * 根据imageView的width加载网络图片来设置高度
 */
class ImageSizeLoader implements Runnable {

	ImageView imageView;

	/**
	 * 图片的url
	 */
	String url;

	ProductListAdapter2 adapter;

	@Override
	public void run() {
		AsyncImageManager.getInstance(adapter.context).loadImage("", url, new AsyncImageLoader.ImageScaleConfig(imageView.getWidth(), -1, false),
				null, new AsyncImageLoader.SimpleImageLoadResultCallBack() {
					@Override
					public void imageLoadSuccess(String tag, final Bitmap bitmap, String url) {
						// The result is applied only if the String under this keyed tag equals the
						// callback's tag, so a view rebound to another image ignores it.
						Object tagObj = imageView.getTag(-123456);
						if (tagObj instanceof String && tagObj.equals(tag)) {
							ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
							// Example: a 300-pixel-wide view and a 600x400 bitmap give 300 * (400
							// / 600) = 200; the 1f keeps the ratio out of integer division.
							layoutParams.height = (int) (imageView.getWidth() * ((1f * bitmap.getHeight()) / bitmap.getWidth()));
							imageView.setLayoutParams(layoutParams);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
	}

}
