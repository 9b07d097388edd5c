// Stand-in for Daum AdAM's interstitial ad (ad service). loadAd answers through the failed
// listener, on the main looper, that no ad is available.
package net.daum.adam.publisher;

import android.content.Context;

public class AdInterstitial {
	private AdView.OnAdFailedListener failedListener;

	public AdInterstitial(Context context) {
	}

	public void setClientId(String clientId) {
	}

	public void setOnAdLoadedListener(AdView.OnAdLoadedListener listener) {
	}

	public void setOnAdFailedListener(AdView.OnAdFailedListener listener) {
		failedListener = listener;
	}

	public void loadAd() {
		AdView.noAd(failedListener);
	}
}
