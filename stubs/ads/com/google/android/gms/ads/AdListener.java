// Stand-in for the ad service's listener: a() is called when a banner has loaded, c() is unused here.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void a() {}

	public void c() {}
}
