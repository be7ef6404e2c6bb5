/*
 * Stand-in for the ad service's banner view: the ad service is not here and is not rebuilt. It shows
 * a plain grey banner of a banner's height (50 dp) and reports onAdLoaded to its listener on the main
 * thread a moment after loadAd, as a network answer would. Like a banner, it then loads a new ad by
 * itself every 30 seconds and reports each one, but only while it is attached to its window.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private static final int BANNER_HEIGHT_DP = 50;
	private static final long LOAD_DELAY_MS = 500;
	private static final long REFRESH_DELAY_MS = 30000;
	private AdListener adListener;
	private final Runnable adLoaded = new Runnable() {
		@Override
		public void run() {
			if (adListener != null) {
				adListener.onAdLoaded();
			}
			postDelayed(this, REFRESH_DELAY_MS);
		}
	};

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.GRAY);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		removeCallbacks(adLoaded);
		postDelayed(adLoaded, LOAD_DELAY_MS);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(adLoaded);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}
}
