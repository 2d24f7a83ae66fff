/*
 * Stand-in for the MobFox ad SDK's banner listener (an ad service is not rebuilt here).
 * Only the callbacks that util/Helper implements.
 */
package com.mobfox.sdk;

public interface BannerListener {

	void bannerLoadSucceeded();

	void noAdFound();

	void bannerLoadFailed(RequestException ex);
}
