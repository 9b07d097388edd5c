package com.callevex.piano.delight.banner;

import android.app.Activity;
import android.util.Log;

import com.callevex.piano.delight.MTTPreference;

import net.daum.adam.publisher.AdView;
import net.daum.adam.publisher.impl.AdError;

/** Starts an AdAM banner with the banner id that service info stored. */
public class AdamBannerNew {
	private AdView adView;

	public AdamBannerNew(Activity activity, AdView adView) {
		this.adView = adView;
	}

	public void initAdamBanner() {
		// The id is read from preferences on every call, so a newly stored id is used the next
		// time a screen starts its banner.
		adView.setClientId(MTTPreference.getInstance().getString(MTTPreference.KEY_ADAM));
		adView.setOnAdLoadedListener(new AdView.OnAdLoadedListener() {
			@Override
			public void OnAdLoaded() {
				Log.i("BannerTab", "광고가 로딩되었습니다.");
			}
		});
		adView.setOnAdFailedListener(new AdView.OnAdFailedListener() {
			@Override
			public void OnAdFailed(AdError error, String errorMessage) {
				Log.i("BannerTab", "광고 호출실패.");
			}
		});
		adView.resume();
	}
}
