/*
 * Wraps a SoundPool of up to six streams that plays sounds loaded under string names. create must
 * run before load and play, which use the pool and name map it builds. stop, pause and resume act
 * only on the stream last started, which is kept in lastStreamId.
 */
package com.callevex.piano.delight.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Collection;
import java.util.HashMap;

public class SoundManager {
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;
	private int lastStreamId;

	public SoundManager(Context context) {
		mContext = context;
	}

	public void create() {
		mSoundPool = new SoundPool(6, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<String, Integer>();
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Unloads every loaded sound and drops the name map, leaving mSoundPool set.
	 */
	public void destroy() {
		if (mSoundPoolMap != null) {
			Collection<Integer> collections = mSoundPoolMap.values();
			for (int soundID : collections) {
				mSoundPool.unload(soundID);
			}
			
			mSoundPoolMap = null;
		}
	}

	public void load(String soundName, int soundFileID) {
		mSoundPoolMap.put(soundName,
				mSoundPool.load(mContext, soundFileID, 1));
	}

	/**
	 * Passes the music stream's current volume index, unscaled, as both channel volumes.
	 */
	public void play(String soundName) {
		float volume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		if (mSoundPool != null) {
			lastStreamId = mSoundPool.play(mSoundPoolMap.get(soundName), volume,
					volume, 1, 0, 1f);
		}
	}
	
	/**
	 * A loop count of -1 repeats the sound until it is stopped, at full volume.
	 */
	public void playLoop(String soundName) {
		if (mSoundPool != null) {
			lastStreamId = mSoundPool.play(mSoundPoolMap.get(soundName), 1, 1, 1, -1, 1f);
		}
	}
	
	public void stop() {
		if (mSoundPool != null && lastStreamId != 0) {
			mSoundPool.stop(lastStreamId);
		}
	}
	
	public void pause() {
		if (mSoundPool != null && lastStreamId != 0) {			
			mSoundPool.pause(lastStreamId);
		}
	}
	
	public void resume(String soundName) {
		if (mSoundPool != null) {			
			// Resumes the last stream, the one pause paused.
			mSoundPool.resume(lastStreamId);
		}
	}
}
