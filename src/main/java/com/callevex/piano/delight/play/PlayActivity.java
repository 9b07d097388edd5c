/*
 * Runs the piano play screen for the app's current song, tying a score view and a scrollable
 * keyboard view to a PlayManager that plays, checks and records notes. In free mode the
 * PlayManager starts at once; otherwise SongDataTask loads the score in the background, creates it
 * and waits for the keyboard surface. Keyboard touches go through keyboardCallback into the
 * PlayManager, and finishing the song stops play and opens the end popup. Recording toggles on the
 * record button, blinks while recordBtnDrawing is set and is saved by SongDataTask. handler relays
 * events onto the main thread.
 */
package com.callevex.piano.delight.play;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.banner.AdamBannerNew;
import com.callevex.piano.delight.list.SongListPopupActivity;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.popup.PlayEndPopup;
import com.callevex.piano.delight.play.view.CustomSeekBar;
import com.callevex.piano.delight.play.view.KeyboardCallback;
import com.callevex.piano.delight.play.view.KeyboardView;
import com.callevex.piano.delight.play.view.ScoreView;
import com.callevex.piano.delight.util.GlobalUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.daum.adam.publisher.AdView;

import org.xmlpull.v1.XmlPullParserException;

public class PlayActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private static final String LOGTAG = PlayActivity.class.getName();

	private MiniPianoApp miniPianoApp;

	private LinearLayout freeLay;

	private ScoreView scoreView;
	private CustomSeekBar keyboardSeekBar;
	private KeyboardView keyboardView;

	private Button fromStartBtn;
	private Button autoPlayBtn;
	private Button listBtn;
	private Button recordBtn;

	private TextView songTitleTextView;

	private Song song;
	private int songType = 0; // song type
	private Button modeBtn;

	private PlayManager playManager;
	private ProgressDialog progressDlg;

	/**
	 * Read by the blink loop on a background thread and cleared on the main thread, hence
	 * volatile; setting it false ends RecordBtnDrawTask.
	 */
	private volatile boolean recordBtnDrawing = false;

	/**
	 * Task parameters and progress values for SongDataTask: a START value shows a progress dialog
	 * and the matching END value dismisses it.
	 */
	private static final int LOAD_TASK_START = 0;
	private static final int LOAD_TASK_END = 1;
	private static final int RECORD_TASK_START = 2;
	private static final int RECORD_TASK_END = 3;

	/**
	 * Handler message codes; with RECODING_END they must stay distinct because handleMessage
	 * switches on msg.what.
	 */
	private static final int AUTO_PLAY_STOP = 0;
	private static final int KEYBOARD_SURFACE_CREATE = 2;

	private int REQUEST_POPEND = 0;
	private static final int SONG_LIST_CREATE = 3;

	/**
	 * Set when the last note is reached while recording, so the save task's end step also stops
	 * play and shows the end popup; a manual record stop leaves it false.
	 */
	private boolean recodingEnd = false;
	private static final int RECODING_END = 1;

	private AdView adView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 화면 잠김 방지
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.play);

		// Falls back to the regular song type when the caller passes no SONG_TYPE.
		songType = getIntent().getIntExtra("SONG_TYPE", GlobalUtil.songType);

		miniPianoApp = (MiniPianoApp) getApplicationContext();

		scoreView = (ScoreView) findViewById(R.id.scoreView);
		scoreView.getHolder().addCallback(scoreView);
		scoreView.setOnClickListener(this);

		fromStartBtn = (Button) findViewById(R.id.fromStartBtn);
		fromStartBtn.setOnClickListener(this);

		listBtn = (Button) findViewById(R.id.listBtn);
		listBtn.setOnClickListener(this);

		recordBtn = (Button) findViewById(R.id.recordBtn);
		recordBtn.setOnClickListener(this);

		autoPlayBtn = (Button) findViewById(R.id.autoPlayBtn);
		autoPlayBtn.setOnClickListener(this);

		keyboardSeekBar = (CustomSeekBar) findViewById(R.id.keyboardSeekBar);
		keyboardSeekBar.setOnSeekBarChangeListener(this);

		keyboardView = (KeyboardView) findViewById(R.id.keyboardView);
		keyboardView.setOnKeyboardCallback(keyboardCallback);
		keyboardView.getHolder().addCallback(keyboardView);
		keyboardView.setOnTouchListener(keyboardView);

		modeBtn = (Button)findViewById(R.id.modeBtn);
		modeBtn.setOnClickListener(this);
		songTitleTextView = (TextView) findViewById(R.id.songTitleTextView);

		adView = (AdView) findViewById(R.id.adview);
		// 동적으로 보여주기
		AdamBannerNew adamUtil = new AdamBannerNew(this, adView);
		adamUtil.initAdamBanner();

		init();
	}

	@Override
	protected void onResume() {
		keyboardView.drawRefresh();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void init() {

		// Binds the current song to both views and resets button states; it also runs again after
		// the song list returns.
		song = miniPianoApp.getCurrentSong();
		scoreView.setSong(song);
		keyboardView.setSong(song);

		listBtn.setEnabled(true);
		modeBtn.setEnabled(true);
		recordBtn.setEnabled(true);

		listBtn.setTextColor(Color.parseColor("#ffffff"));
		modeBtn.setTextColor(Color.parseColor("#ffffff"));

		// Free mode has no score to load, so the PlayManager is built synchronously and restart
		// and auto-play are disabled. A recording whose album is "freeMode" still takes the
		// loading branch.
		if (song.getAlbum() != null
				&& song.getAlbum().equals("freeMode")
				&& songType != GlobalUtil.recordType) {

			songTitleTextView.setText(R.string.free_play);
			fromStartBtn.setEnabled(false);
			autoPlayBtn.setEnabled(false);

			autoPlayBtn.setTextColor(Color.parseColor("#808080"));

			playManager = new PlayManager(this, song, playCallback);
			playManager.setSongType(songType);
			playManager.playStart();
			scoreView.setPlayManager(playManager);
			keyboardView.setPlayManager(playManager);
		} else {

			// Replaying a recording locks the list, record and mode buttons, greying the text of
			// two of them.
			if (songType == GlobalUtil.recordType) {

				listBtn.setEnabled(false);
				recordBtn.setEnabled(false);
				modeBtn.setEnabled(false);

				listBtn.setTextColor(Color.parseColor("#808080"));
				modeBtn.setTextColor(Color.parseColor("#808080"));
			}
			songTitleTextView.setText(song.getTitle());
			fromStartBtn.setEnabled(true);
			autoPlayBtn.setEnabled(true);

			autoPlayBtn.setTextColor(Color.parseColor("#ffffff"));

			// 악보 데이터 로딩
			SongDataTask loadSongTask = new SongDataTask();
			// playManager stays null until this task creates it, which is why the click handlers
			// check it.
			loadSongTask.execute(LOAD_TASK_START);
		}

		if (GlobalUtil.playType == GlobalUtil.PLAY_NORMAL) {
			modeBtn.setText(R.string.hard_mode);
		} else {
			modeBtn.setText(R.string.easy_mode);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (adView != null) {
			adView.destroy();
			adView = null;
		}

		//연주 중지
		recordBtnDrawing = false;
		// playManager is null until loading finishes, or after a failed load.
		if (playManager != null)
			playManager.destroy();
	}

	/**
	 * Opens the end popup with the song's star count; its result returns to onActivityResult under
	 * REQUEST_POPEND.
	 */
	private void popupEnd(){

		Intent intent = new Intent(PlayActivity.this, PlayEndPopup.class);
		intent.putExtra("STAR_COUNT", song.getStarCount());
		startActivityForResult(intent,REQUEST_POPEND);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelling the end popup restarts play; result code 1 goes to the song list, 2 closes the screen.
		if( requestCode == REQUEST_POPEND){
			if(resultCode == RESULT_CANCELED ){
				playManager.playStart();
				keyboardView.drawRefresh();
			}else if (resultCode == GlobalUtil.RESULT_LIST){
				onClick(listBtn);
			}else if (resultCode == GlobalUtil.RESULT_BACK){
				finish();
			}
		}else if(requestCode == SONG_LIST_CREATE){
			// Returning from the song list reloads whatever song the app now holds as current.
			init();
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
			// Tapping the score and tapping the restart button share one path: play from the start
			// and reset auto-play.
			case R.id.scoreView :
			case R.id.fromStartBtn :
				if (playManager != null) {
					playManager.playStart();
					playManager.autoPlayReset();
				}
				keyboardView.drawRefresh();
				break;
			case R.id.listBtn :

				// Leaving for the list resets auto-play, ends the blink loop and destroys the
				// player before this screen finishes.
				autoPlayBtn.setSelected(false);
				autoPlayBtn.setText(R.string.auto);

				recordBtnDrawing = false;
				if (playManager != null)
					playManager.destroy();


				keyboardView.drawRefresh();

				Intent intent = new Intent(this, SongListPopupActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				break;
			case R.id.modeBtn:

				// Flips the static GlobalUtil.playType, which outlives this screen and is read
				// again by init.
				if (GlobalUtil.playType == GlobalUtil.PLAY_NORMAL) {
					GlobalUtil.playType = GlobalUtil.PLAY_EASY;
					modeBtn.setText(R.string.easy_mode);
				} else {
					GlobalUtil.playType = GlobalUtil.PLAY_NORMAL;
					modeBtn.setText(R.string.hard_mode);
				}
				break;
			case R.id.recordBtn :
				if (playManager == null)
					break;

				// A second tap stops recording: it restores the list button, restores restart and
				// auto-play outside free mode, and saves through SongDataTask, which calls
				// recordStop.
				if (playManager.isRecording()) {
					recordBtnDrawing = false;

					listBtn.setEnabled(true);
					listBtn.setTextColor(Color.parseColor("#ffffff"));

					if (song.getAlbum() == null || !song.getAlbum().equals("freeMode")) {
						fromStartBtn.setEnabled(true);
						autoPlayBtn.setEnabled(true);
						autoPlayBtn.setTextColor(Color.parseColor("#ffffff"));
					}

					SongDataTask songDataTask = new SongDataTask();
					songDataTask.execute(RECORD_TASK_START);
				} else {

					// The first tap starts recording and locks the other controls until it stops,
					// while RecordBtnDrawTask blinks the button.
					playManager.recordStart();
					recordBtnDrawing = true;

					fromStartBtn.setEnabled(false);

					listBtn.setEnabled(false);
					autoPlayBtn.setEnabled(false);

					listBtn.setTextColor(Color.parseColor("#808080"));
					autoPlayBtn.setTextColor(Color.parseColor("#808080"));

					RecordBtnDrawTask recordBtnDrawTask = new RecordBtnDrawTask();
					recordBtnDrawTask.execute(0);
				}
				break;
			case R.id.autoPlayBtn : {
				if (playManager == null)
					break;
				// The button's selected state is the toggle: selected means auto-play is running,
				// and recording stays disabled meanwhile.
				if (autoPlayBtn.isSelected()) {
					playManager.autoPlayPause();
					autoPlayBtn.setSelected(false);
					autoPlayBtn.setText(R.string.auto);

					if (songType != GlobalUtil.recordType) {
						recordBtn.setEnabled(true);
					}

				} else {
					playManager.autoPlayStart(false);
					autoPlayBtn.setSelected(true);
					autoPlayBtn.setText(R.string.pause);
					recordBtn.setEnabled(false);
				}

				break;
			}
		
		}
	}

	private class RecordBtnDrawTask extends AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {

			// Loops while the flag is set and publishes once more than 700 ms have passed since
			// the last publish, so onProgressUpdate flips the button's selection about every 0.7
			// s.
			long starttime = System.currentTimeMillis();

			while (recordBtnDrawing) {
				if (System.currentTimeMillis() - starttime > 700) {
					publishProgress(0);
					starttime = System.currentTimeMillis();
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			recordBtn.setText(R.string.record);
			if (recordBtn.isSelected()) {
				recordBtn.setSelected(false);
			} else {
				recordBtn.setSelected(true);
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags scroll the keyboard; progress set in code by determineDrawStartX is
		// ignored here, so the two don't feed back into each other.
		if (fromUser) {
			keyboardView.calDrawStartX(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// 콜백 구현
	private KeyboardCallback keyboardCallback = new KeyboardCallback() {

		@Override
		public void OnTouchedKeboard(List<String> selectedKeyList) {
			// 키보드 움직임 핸들링
			if (playManager != null) {
				playManager.hit(selectedKeyList);
			}
		}

		@Override
		public void OnRecordKey(List<String> selectedKeyList) {
			playManager.addRecordSong(selectedKeyList);
		}

		@Override
		public void OnCheckKeys(List<String> selectedKeyList) {
			// 피아노 연주시 악보 정답 여부 체크
			boolean isFinish;
			if (playManager != null) {
				// True means the current step was matched: touch points are cleared, then the
				// keyboard scrolls to the next step, or after the last step recording ends through
				// the handler or play stops and the end popup opens.
				isFinish = playManager.checkKey(selectedKeyList);
				if (isFinish) {
					keyboardView.setPtListClear();
					if (playManager.getNextIndex() < playManager.getTotalIndex()) {
						determineDrawStartX();
					} else {

						if(playManager.isRecording()){
							// The end of a recording goes through the handler so that the save
							// runs first and the popup follows via recodingEnd.
							handler.sendEmptyMessage(RECODING_END);
						}else {
							// 연주 완료 시 처리

							playManager.playStop();
							popupEnd();
						}
					}
				}
			}
		}

		@Override
		public void OnSurfaceCreated() {
			// Posted so the seek bar is synced on the main thread once the keyboard surface
			// exists.
			handler.sendEmptyMessage(KEYBOARD_SURFACE_CREATE);
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so every message is handled
	 * there.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case AUTO_PLAY_STOP:
				playManager.autoPlayStop();
				autoPlayBtn.setSelected(false);
				autoPlayBtn.setText(R.string.auto);
				if (songType != GlobalUtil.recordType) {
					recordBtn.setEnabled(true);
				}
				break;

			case RECODING_END :

				recodingEnd = true;

				recordBtnDrawing = false;

				listBtn.setEnabled(true);

				listBtn.setTextColor(Color.parseColor("#ffffff"));

				if (song.getAlbum() == null || !song.getAlbum().equals("freeMode")) {
					fromStartBtn.setEnabled(true);
					autoPlayBtn.setEnabled(true);
					autoPlayBtn.setTextColor(Color.parseColor("#ffffff"));
				}
				SongDataTask songDataTask = new SongDataTask();
				songDataTask.execute(RECORD_TASK_START);

				break;


			case KEYBOARD_SURFACE_CREATE:
				// keyboardView 생성 시
				keyboardSeekBar.setProgress(keyboardView.getProgressX());
				break;
			}
			return false;
		}
	});

	/**
	 * Lets the keyboard choose a scroll position for the coming notes and mirrors it on the seek
	 * bar only when the keyboard reports true.
	 */
	private void determineDrawStartX() {
		if (playManager != null && keyboardView.determineDrawStartX()) {
			keyboardSeekBar.setProgress(keyboardView.getProgressX());
		}
	}

	// song의 악보 로딩
	class SongDataTask extends AsyncTask<Integer, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			// The single parameter chooses loading (LOAD_TASK_START) or saving
			// (RECORD_TASK_START); any other value only refreshes the keyboard.
			int param = params[0];

			// song 데이터 로딩
			if (param == LOAD_TASK_START) {
				publishProgress(LOAD_TASK_START);

				try {
					miniPianoApp.loadSongData(songType, song);

					// Only regular songs get a last-play time and are written back; recordings are
					// not.
					if(songType == GlobalUtil.songType){
						song.setLastestPlayTime(System.currentTimeMillis());
						miniPianoApp.updateSong(song);
					}

					// If loading throws, this is skipped and playManager stays null, but the task
					// still waits and dismisses the dialog.
					playManager = new PlayManager(PlayActivity.this, song, playCallback);
					playManager.setSongType(songType);
					playManager.playStart();
					scoreView.setPlayManager(playManager);
					keyboardView.setPlayManager(playManager);

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// SurfaceView가 생성이 완료 될 때까지 loop로 대기.
				while (!keyboardView.isSurfaceCreated()) {
				}

				// Sent only after the surface exists, so the scroll step in onProgressUpdate runs
				// on a created keyboard surface.
				publishProgress(LOAD_TASK_END);
			}

			else if (param == RECORD_TASK_START) {

				publishProgress(RECORD_TASK_START);

				try {
					// A failure shows a toast and RECORD_TASK_END still follows, so the saving
					// dialog is dismissed either way.
					playManager.recordStop(true);
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "Failed to save the play.", Toast.LENGTH_SHORT).show();
						}
					});
				}

				publishProgress(RECORD_TASK_END);
			}

			keyboardView.drawRefresh();

			return true;
		}

		// When TASK started
		@Override
		protected void onPreExecute() {

		}

		// TASK is in progress
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int value = values[0];

			// Dialogs are created and dismissed here because progress updates run on the main
			// thread.
			if (value == LOAD_TASK_START) {
				// 악보 데이터 로딩
				progressDlg = new ProgressDialog(PlayActivity.this);
				progressDlg.setMessage("Loading...");
				progressDlg.setCancelable(false);
				progressDlg.show();
			} else if (value == LOAD_TASK_END) {

				determineDrawStartX();
				if (progressDlg != null && progressDlg.isShowing()) {
					progressDlg.dismiss();
				}
			} else if (value == RECORD_TASK_START) {
				// 수정된 악보 데이터 덮어쓰기(저장)
				progressDlg = new ProgressDialog(PlayActivity.this);
				progressDlg.setMessage("Saving...");
				progressDlg.setCancelable(false);
				progressDlg.show();
			} else if (value == RECORD_TASK_END) {

				recordBtn.setSelected(false);
				if (progressDlg != null) {
					progressDlg.dismiss();
				}
				// Only an end reached by playing the last note while recording opens the popup; a
				// manual record stop just saves.
				if (recodingEnd) {

					recodingEnd = false;
					playManager.playStop();

					popupEnd();
				}
			}
		}

		// AFTER TASK
		@Override
		protected void onPostExecute(Boolean result) {

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Sets a button's size in pixels and derives its text size from the height; for example, a
	 * height of 45 gives 45 / 2.5 = 18 px.
	 */
	private void sizeChange(Button buttton, int btnW, int btnH) {
		ViewGroup.LayoutParams params = buttton.getLayoutParams();
		params.width = btnW;
		params.height = btnH;
		buttton.setLayoutParams(params);
		buttton.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (btnH / 2.5));
		buttton.setGravity(Gravity.CENTER);
	}

	private PlayCallback playCallback = new PlayCallback() {
		@Override
		public void onPlaying(int index) {

			// For an index within the song, highlights every slur key of that step and scrolls to
			// it; past the end, stops auto-play through the handler, which also re-enables the
			// buttons.
			if (index < playManager.getTotalIndex()) {
				Notes notes = song.getNotes(index);
				List<String> selectedKeyList = new ArrayList<String>();
				for (int i = 0; i < notes.getSlurSize(); i++) {
					selectedKeyList.add(notes.getSlur(i).getKey());
				}
				keyboardView.setSelectedKeys(selectedKeyList);
				determineDrawStartX();
			} else {
				handler.sendEmptyMessage(AUTO_PLAY_STOP);
			}

			keyboardView.drawRefresh();
		}

		@Override
		public void onPreviewFinished() {

		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}






}
