// Stand-in for Daum AdAM's banner view (ad service). Shows nothing: starting it answers
// through the failed listener, on the main looper, that no ad is available.
package net.daum.adam.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.daum.adam.publisher.impl.AdError;

public class AdView extends FrameLayout {
	public interface OnAdLoadedListener {
		void OnAdLoaded();
	}

	public interface OnAdFailedListener {
		void OnAdFailed(AdError error, String errorMessage);
	}

	private OnAdFailedListener failedListener;

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private String clientId;

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Ignored in this stub, so no loaded callback ever comes; AdAM calls it once an ad loads.
	 */
	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
	}

	public void setOnAdFailedListener(OnAdFailedListener listener) {
		failedListener = listener;
	}

	public void resume() {
		noAd(failedListener);
	}

	public void destroy() {
	}

	static void noAd(final OnAdFailedListener listener) {
		if (listener == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.OnAdFailed(AdError.NO_AD, "No ad available");
			}
		});
	}
}
