/*
 * Stand-in for the MobFox ad SDK's banner view. An ad service is not rebuilt here: the view never
 * gets an ad and tells its listener that none was found, so the app's free-version path runs and
 * hides the banner. Only the members that util/Helper calls.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MobFoxView extends View {

	private BannerListener bannerListener;

	public MobFoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBannerListener(BannerListener bannerListener) {
		this.bannerListener = bannerListener;
		requestAd();
	}

	public void pause() {
	}

	public void resume() {
		requestAd();
	}

	private void requestAd() {
		post(new Runnable() {
			@Override
			public void run() {
				if (bannerListener != null) bannerListener.noAdFound();
			}
		});
	}
}
