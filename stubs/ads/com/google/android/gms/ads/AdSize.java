// Stand-in for the ad service's banner sizes: only the constant AndroidLauncher names.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize g = new AdSize();
}
