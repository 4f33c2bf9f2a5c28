/*
 * Hosts the libGDX racing game inside a RelativeLayout, with an AdView added over the game view.
 * The game gets this activity as its OnToggleListener, so its onToggle calls post a message to the
 * handler, which shows or hides the ad. The activity's pause, resume and destroy callbacks are
 * passed on to the ad view.
 */
package com.pelvevan.blastracing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.pelvevan.gungame.OnToggleListener;

public class AndroidLauncher extends AndroidApplication implements OnToggleListener{
    protected AdView adView;

    /**
     * Message codes that onToggle posts; constant initializers let the switch use them as case
     * labels.
     */
    private final int visibleValue = 1;
    private final int hiddenValue = 0;
    /**
     * Built along with the activity, so setVisibility runs on the handler's thread whatever thread
     * calls onToggle.
     */
    Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) { 
				switch(msg.what){
					case visibleValue:
						adView.setVisibility(View.VISIBLE);
						break;
					case hiddenValue:
						adView.setVisibility(View.GONE);
						break;
				}
			}
		};

	@Override
	public void onToggle(boolean isVisible) {
		// true posts 1 and shows the ad; false posts 0 and sets GONE, so the ad takes no layout
		// space.
		handler.sendEmptyMessage(isVisible ? visibleValue : hiddenValue);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RelativeLayout layout = new RelativeLayout(this);

		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
		// The game receives this activity, which is how its toggle calls reach onToggle.
		View gameView = initializeForView(new BlastRacingGame(this), configuration);

		layout.addView(gameView);

		adView = new AdView(this);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Toggle visibility to force a relayout
				int visibility = adView.getVisibility();
				adView.setVisibility(View.GONE);
				adView.setVisibility(visibility);
			}

			@Override
			public void c() {
			}
		});
		adView.setAdSize(AdSize.g);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

		AdRequest.Builder builder = new AdRequest.Builder();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		  RelativeLayout.LayoutParams.WRAP_CONTENT,
		  RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Added after the game view, so the ad draws on top; with no layout rules it sits at the
		// top-left.
		layout.addView(adView, params);
		adView.loadAd(builder.build());

		setContentView(layout);

	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The ad pauses before the base class does; onResume reverses this and resumes the base
		// first.
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}
}
