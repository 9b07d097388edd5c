package com.callevex.piano.delight.play.view;

import java.util.List;

/**
 * Listener notified when the surface is created and of key events, each passing a list of strings.
 */
public interface KeyboardCallback {

	/**
	 * Surface created callback.
	 * 
	 * */
	public void OnSurfaceCreated();
	
	/**
	 * Touched keys callback.
	 * 
	 * @param 
	 *     list: the touched keys' list
	 * */
	public void OnTouchedKeboard(List<String> list);
	
	/**
	 * Require check the designed keys' information.
	 * 
	 * */
	public void OnCheckKeys(List<String> list);
	
	/**
	 * Require record the designed keys only;
	 * 
	 * */
	public void OnRecordKey(List<String> list);
}
