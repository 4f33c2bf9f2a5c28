// Stand-in for the ad service's listener: onAdLoaded() is called when a banner has loaded, c() is unused here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {}

	public void c() {}
}
