// Stand-in for the ad service's banner view, with only the members AndroidLauncher calls.
// No ad service is reached: the view shows nothing, and loadAd reports the empty banner as loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setAdSize(AdSize size) {}

	public void setAdUnitId(String adUnitId) {}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdLoaded();
		}
	}

	public void pause() {}

	public void resume() {}

	public void destroy() {}
}
