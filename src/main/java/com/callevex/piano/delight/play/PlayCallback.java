/*
 * Lets a player report the note index it reaches and a finished preview.
 */
package com.callevex.piano.delight.play;

public interface PlayCallback {
	public void onPlaying(int index);
	public void onPreviewFinished();
}
