/*
 * Starts the Android launcher under Robolectric and checks its view layout, its banner toggling
 * and its banner lifecycle. The activity's content holds one layout with the game's GL surface
 * first and the banner view second. The game's setBannerVisible is followed by idling the main
 * looper before each visibility check. A mock banner put in place afterwards must receive pause,
 * resume and destroy in that order as the activity goes through those lifecycle steps.
 */
package com.pelvevan.blastracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InOrder;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
	@Test
	public void launcherShowsGameUnderBannerAndGameTogglesBanner() {
		ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
		AndroidLauncher launcher = controller.get();
		assertEquals("com.pelvevan.blastracing", launcher.getPackageName());

		// The content frame's first child is the launcher's own layout, and its children are
		// checked by index, so the surface must come before the banner.
		ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		assertSame(launcher.adView, layout.getChildAt(1));
		assertEquals(View.VISIBLE, launcher.adView.getVisibility());

		BlastRacingGame game = (BlastRacingGame) launcher.getApplicationListener();
		game.setBannerVisible(false);
		// Runs the tasks queued on the main looper so that the banner's visibility is read only
		// after they have run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, launcher.adView.getVisibility());
		game.setBannerVisible(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, launcher.adView.getVisibility());

		// The mock goes into the launcher's field after setup, so the lifecycle calls below reach
		// it rather than the real banner.
		AdView banner = mock(AdView.class);
		launcher.adView = banner;
		controller.pause().resume().destroy();
		InOrder order = inOrder(banner);
		order.verify(banner).pause();
		order.verify(banner).resume();
		order.verify(banner).destroy();
	}
}
