// Stand-in for the phone's GPU check, for Robolectric runs: Robolectric has no EGL driver, so
// AndroidGraphics.checkGL20 answers that OpenGL ES 2.0 is there instead of asking the driver.
package com.pelvevan.blastracing;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {
	@Implementation
	protected boolean checkGL20() {
		return true;
	}
}
