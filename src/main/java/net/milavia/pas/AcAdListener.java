/*
 * Callbacks for ad load and download success or failure, and for a click.
 */
package net.milavia.pas;

public interface AcAdListener {
	void onAdLoadSucceeded();
	
	void onAdLoadFailed();
	
	void onAdDownSucceeded();
	
	void onAdDownFailed();
	
	void onAdClicked();
}
