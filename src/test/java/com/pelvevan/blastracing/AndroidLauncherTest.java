package com.pelvevan.blastracing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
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

		ViewGroup layout = (ViewGroup) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof GLSurfaceView);
		assertSame(launcher.adView, layout.getChildAt(1));
		assertEquals(View.VISIBLE, launcher.adView.getVisibility());

		BlastRacingGame game = (BlastRacingGame) launcher.getApplicationListener();
		game.setBannerVisible(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, launcher.adView.getVisibility());
		game.setBannerVisible(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, launcher.adView.getVisibility());

		controller.pause().resume().destroy();
	}
}
