/*
 * Draws a scrollable four-octave piano keyboard on a SurfaceView and turns multi-touch input into
 * key presses. onTouch stores pointer coordinates in ptList and wakes TouchCheckTask, which
 * hit-tests them against each key's touch rectangle shifted by drawStartX, updates pressed state,
 * reports new and held keys through KeyboardCallback and then wakes KeyboardDrawTask to repaint.
 * The two background tasks sleep on their own monitors until a GlobalUtil flag is set and they are
 * notified. Both run only between surfaceCreated, which first builds the key layout in init, and
 * surfaceDestroyed, which clears isDrawing and wakes them so they leave their loops. During play
 * the next Notes from the Song, found through PlayManager, decide which keys are highlighted and
 * where note images appear.
 */
package com.callevex.piano.delight.play.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.callevex.piano.delight.MiniPianoApp;
import com.callevex.piano.delight.R;
import com.callevex.piano.delight.model.Notes;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.PlayManager;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeyboardView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {

	private Context context;

	// 현재 surface가 생성되었는지
	private volatile boolean isSurfaceCreated = false;
	// Drawing 중인지
	private boolean isDrawing = false;

	/**
	 * Every key by name: white keys as letter plus octave ("c4"), black keys with an "s" before
	 * the octave ("cs4"). init fills it with 28 white and 20 black keys for octaves 3 to 6.
	 */
	private Map<String, Keyboard> keyboardMap;
	// 터치 포인터별 좌표
	private ArrayList<Point> ptList;
	/**
	 * Receives the touched, recorded and held key lists from TouchCheckTask and the
	 * surface-created event; surfaceCreated calls it without a null check, so it must be set
	 * before the surface exists.
	 */
	private KeyboardCallback callback;

	private Song song;
	private PlayManager playManager;
	/**
	 * Keys to highlight during auto play; the draw task removes entries from this same list
	 * object, so the list handed in shrinks as keys are shown.
	 */
	private List<String> selectedKeys;

	// surface가 그려지기 시작할 시작 건반 x값위치
	private float drawStartX = 0;
	/**
	 * Largest allowed drawStartX: the width of all 28 white keys minus the screen width, set in
	 * init. The defaults below describe an 800 by 260 reference layout that init rescales.
	 */
	private float maxSize = 1440;
	private float WHITE_W = 80;
	private float BLACK_W = 56;
	private float WHITE_H = 260;
	private float BLACK_H = 154;

	/**
	 * Distance from the bottom of a white key up to the baseline of its C label.
	 */
	private float C_STRING_OFFSET = 15;
	/**
	 * Width of one octave, which is seven white keys.
	 */
	private float ONE_OCTAVE_INTERVAL = 560;

	/**
	 * Top y of the note image drawn on a selected white key; BLACK_NOTE_Y is the same for black
	 * keys.
	 */
	private float WHITE_NOTE_Y = 170;
	private float BLACK_NOTE_Y = 53;

	/**
	 * TouchCheckTask only tests keys whose shifted left edge lies above DRAW_MIN_X, one white key
	 * left of the screen, and at most DRAW_MAX_X, the screen width.
	 */
	private float DRAW_MIN_X = -80;
	private float DRAW_MAX_X = 800;
	/**
	 * Offset from drawStartX of the last white-key slot on screen; determineDrawStartX scrolls so
	 * a high key lands no further right than this.
	 */
	private float DRAW_START_X_LIMIT = 720;

	private KeyboardDrawTask kdt = null;
	private TouchCheckTask tct = null;

	/**
	 * Drawable ids for the note images, indexed 0 to 9 by a note value modulo 10.
	 */
	private List<Integer> noteImageIdList;

	/**
	 * Background loop that turns the stored pointer positions into key press state and callbacks.
	 */
	private class TouchCheckTask extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi") @Override
		protected Void doInBackground(Void... params) {

			List<String> recordKeys = new ArrayList<String>();
			List<String> keyList = new ArrayList<String>();
			List<String> checkKeyList = new ArrayList<String>();
			RectF rect = new RectF();

			// Each pass waits on this task's monitor until touchCheckRefresh sets
			// GlobalUtil.touchChanged and notifies; checking the flag first means a refresh sent
			// before the wait is not lost.
			while (isDrawing) {
				synchronized (this) {
					if (!GlobalUtil.touchChanged) {
						try {
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				// Cleared before the points are read, so a touch that arrives during this pass
				// sets it again and causes another pass.
				GlobalUtil.touchChanged = false;

				if (ptList != null) {
					ArrayList<Point> copyPtList = null;

					synchronized (ptList) {
						// Works on a copy so onTouch can keep editing ptList while the keys are
						// tested.
						copyPtList = (ArrayList<Point>) ptList.clone();
					}

					recordKeys.clear();
					keyList.clear();
					checkKeyList.clear();
					float offsetX = drawStartX;

					Iterator<String> itor = keyboardMap.keySet().iterator();
					Keyboard keyboard = null;

					while (itor.hasNext()) {
						keyboard = keyboardMap.get(itor.next());
						rect.set(keyboard.getTouchableRect());
						rect.offset(-offsetX, 0);

						// Keys outside the visible range are skipped and keep whatever pressed
						// state they had.
						if (!(rect.left > DRAW_MIN_X && rect.left <= DRAW_MAX_X)) {
							continue;
						}

						boolean isPressed = false;

						try {
							for (int i = 0; i < copyPtList.size(); i++) {
								Point point = copyPtList.get(i);
								if (point != null && rect.contains(point.x, point.y)) {
									isPressed = true;
									break;
								}
							}
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}

						// Only keys that go from released to pressed count as new. Example: a
						// finger held on e4 for two passes gives keyList [e4] and then [], while
						// checkKeyList holds e4 in both passes.
						if (isPressed) {
							if (!keyboard.isPressed()) {
								keyList.add(keyboard.getKey());
								recordKeys.add(keyboard.getKey());
							}
						}

						if (isPressed) {
							checkKeyList.add(keyboard.getKey());
						}

						keyboard.setPressed(isPressed);
					}

					// keyList is passed even when empty; the record callback fires only while
					// recording and only when something new was pressed.
					callback.OnTouchedKeboard(keyList);

					if (playManager != null && playManager.isRecording() && recordKeys.size() > 0) {
						callback.OnRecordKey(recordKeys);
					}

					callback.OnCheckKeys(checkKeyList);
				}

				// Repaints after every pass, including when ptList is still null.
				drawRefresh();
			}
			return null;
		}

	}
	
	/**
	 * Key layout is left to init, because key sizes depend on the view height, which is only used
	 * once the surface exists.
	 */
	public KeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		keyboardMap = new HashMap<String, Keyboard>();
	}

	public void setOnKeyboardCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	/**
	 * Scales the 800 by 260 reference layout to the display width and view height, then builds
	 * every key. Example: a 1600 wide screen and a 520 high view give hRate 2 and vRate 2, so
	 * WHITE_W is 160, maxSize is 160*28 - 1600 = 2880, DRAW_START_X_LIMIT is 1440 and drawStartX
	 * starts at 2240, the left edge of octave 5.
	 */
	private void init() {

		MiniPianoApp app = (MiniPianoApp) context.getApplicationContext();

		DRAW_MAX_X = app.getDisplayWidth();
		WHITE_H = getHeight();

		float hRate = DRAW_MAX_X / 800;
		float vRate = WHITE_H / 260;

		WHITE_W = 80 * hRate;
		BLACK_W = 56 * hRate;
		BLACK_H = 156 * vRate;
		C_STRING_OFFSET = 15 * vRate;

		ONE_OCTAVE_INTERVAL = 560 * hRate;

		WHITE_NOTE_Y = 170 * vRate;
		BLACK_NOTE_Y = 53 * vRate;

		DRAW_MIN_X = -80 * hRate;
		maxSize = (WHITE_W * 28) - DRAW_MAX_X;
		DRAW_START_X_LIMIT = DRAW_MAX_X - WHITE_W;
		drawStartX = WHITE_W * 14;

		ptList = new ArrayList<Point>();

		noteImageIdList = new ArrayList<Integer>();
		// Looks up ic_note_00 to ic_note_09 by name; getIdentifier gives 0 for a name that is not
		// found.
		int resId = -1;
		for (int i = 0; i < 10; i++) {
			resId = getResources().getIdentifier("ic_note_0" + String.valueOf(i), "drawable", getContext().getPackageName());
			noteImageIdList.add(resId);
		}

		// Octaves 3 to 6; each octave is shifted right by ONE_OCTAVE_INTERVAL times (i - 3).
		for (int i = 3; i < 7; i++) {
			int offset = -1;
			
			for (int j = 0; j < 7; j++) {
				
				Keyboard keyboard = new Keyboard();
				RectF drawRect = new RectF(WHITE_W * j + ONE_OCTAVE_INTERVAL * (i - 3), 0, WHITE_W * j + ONE_OCTAVE_INTERVAL * (i - 3) + WHITE_W, WHITE_H);
				keyboard.setDrawRect(drawRect);
				
				// The white key's touch area starts below the black keys, at BLACK_H, so a touch
				// in the upper band can only hit a black key.
				RectF touchableRect = new RectF(WHITE_W * j + ONE_OCTAVE_INTERVAL * (i - 3), BLACK_H, WHITE_W * j + ONE_OCTAVE_INTERVAL * (i - 3) + WHITE_W, WHITE_H);
				keyboard.setTouchableRect(touchableRect);
				
				// Each of the seven white key positions has its own image set, numbered 1 to 7.
				int normalImg = context.getResources().getIdentifier("btn_whitekeyboard_normal_0" + String.valueOf(j + 1), "drawable", context.getPackageName());
				int pressedImg = context.getResources().getIdentifier("btn_whitekeyboard_pressed_0" + String.valueOf(j + 1), "drawable", context.getPackageName());
				int selectedImg = context.getResources().getIdentifier("btn_whitekeyboard_select_0" + String.valueOf(j + 1), "drawable", context.getPackageName());
				
				// 'a', 'b' 건반은 'c' 기준으로 음수 오프셋
				offset = (j == 5) ? -2 : (j == 6) ? -1 : j;
				
				// offset is counted from 'c' (99), so j=0..4 give c..g and j=5,6 give 'a' and
				// 'b'; octave 3 yields keys like "c3", "a3", "b3".
				String key = String.valueOf((char) (offset + 99)) + String.valueOf(i);
				
				keyboard.setNormalImage(normalImg);
				keyboard.setPressedImage(pressedImg);
				keyboard.setSelectedImage(selectedImg);
				keyboard.setKey(key);
				
				keyboardMap.put(keyboard.getKey(), keyboard);
			}

			float offsetX = 0;
			String key = "";

			// Black key x offsets are reference units within one octave, scaled by hRate; unlike
			// white keys, their draw and touch rectangles are the same.
			for (int j = 0; j < 5; j++) {

				switch (j) {
					case 0:
						offsetX = 43 * hRate;
						key = "cs";
						break;
					case 1:
						offsetX = 141 * hRate;
						key = "ds";
						break;
					case 2:
						offsetX = 283 * hRate;
						key = "fs";
						break;
					case 3:
						offsetX = 372 * hRate;
						key = "gs";
						break;
					case 4:
						offsetX = 461 * hRate;
						key = "as";
						break;
				}

				Keyboard keyboard = new Keyboard();
				RectF drawRect = new RectF(offsetX + ONE_OCTAVE_INTERVAL * (i - 3), 0, offsetX + ONE_OCTAVE_INTERVAL * (i - 3) + BLACK_W, BLACK_H);
				keyboard.setDrawRect(drawRect);
				
				RectF touchableRect = new RectF(offsetX + ONE_OCTAVE_INTERVAL * (i - 3), 0, offsetX + ONE_OCTAVE_INTERVAL * (i - 3) + BLACK_W, BLACK_H);
				keyboard.setTouchableRect(touchableRect);
				
				keyboard.setNormalImage(R.drawable.btn_blackkeyboard_normal);
				keyboard.setPressedImage(R.drawable.btn_blackkeyboard_pressed);
				keyboard.setSelectedImage(R.drawable.btn_blackkeyboard_selected);
				keyboard.setKey(key + String.valueOf(i));
				
				keyboardMap.put(keyboard.getKey(), keyboard);
			}
		}
	}

	/** 악보를 설정해준다. */
	public void setSong(Song song) {
		this.song = song;
	}
	
	/** 플레이매니저를 지정한다. */
	public void setPlayManager(PlayManager pm) {
		this.playManager = pm;
	}
	
	/** 키보드를 어디서부터 그려갈지 지정. */
	public void setDrawStartX(float drawStartX) {
		this.drawStartX = drawStartX;
	}

	public float getDrawStartX() {
		return drawStartX;
	}

	/**
	 * 현재 키보드에서 선택된 key값들. 다음 연주할 건반들을 말함. <br>
	 * 예를 들어 ["c4", "e4", "a5", "f5"]
	 */
	public void setSelectedKeys(List<String> keys) {
		this.selectedKeys = keys;
	}

	/** 키보드의 SurfaceView가 그려졌는지 여부. */
	public boolean isSurfaceCreated() {
		return isSurfaceCreated;
	}

	/** 키보드를 어느정도 왼쪽으로 민 상태인지 알려준다. */
	public int getProgressX() {
		// Maps drawStartX onto a scale where 500 is the full keyboard width, adding five white
		// keys first. Example with WHITE_W 80: drawStartX 1120 gives (400 + 1120) / 2240 * 500 =
		// 339.
		float finalClassicKeyLength = WHITE_W * 5;
		return (int) (((finalClassicKeyLength + drawStartX) / (WHITE_W * 28)) * 500);
	}

	/**
	 * progressbar를 움직이면 움직인 만큼 그에 맞는 drawStartX값 설정. <br>
	 * 전체 키의 길이를 500단위로 놓고 계산한다.
	 * 
	 * @param progress
	 */
	public void calDrawStartX(int progress) {

		// Inverse of getProgressX, clamped to 0..maxSize. Example with WHITE_W 80: progress 339
		// gives 339 / 500 * 2240 = 1518.72, minus 400 is 1118.72.
		float drawStartXprogress = (float) (progress / 500.0 * (WHITE_W * 28));
		float classicKeyLength = WHITE_W * 5;

		drawStartXprogress -= classicKeyLength;

		if (drawStartXprogress < 0) {
			drawStartX = 0;
		} else if (drawStartXprogress > maxSize) {
			drawStartX = maxSize;
		} else {
			drawStartX = drawStartXprogress;
		}

		drawRefresh();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// init must run before the tasks start, because both read keyboardMap and ptList; on a new
		// surface it puts keys again under the same names, replacing the old ones.
		init();

		// Set before the tasks start so their loops do not end at once.
		isDrawing = true;

		kdt = new KeyboardDrawTask(holder);
		// From API 11 the tasks run on the thread pool; on the default serial executor the touch
		// task would wait behind the draw loop, which keeps running while drawing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			kdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			kdt.execute();
		}

		tct = new TouchCheckTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			tct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			tct.execute();
		}

		isSurfaceCreated = true;
		callback.OnSurfaceCreated();
	}

	/**
	 * Sets the flag before notifying, so the touch task sees it even if it has not reached wait
	 * yet.
	 */
	public void touchCheckRefresh() {
		GlobalUtil.touchChanged = true;
		if (tct != null) {
			synchronized (tct) {
				tct.notify();
			}
		}
	}
	
	/** 키보드를 다시 그리게끔 노티. */
	public void drawRefresh() {
		// With no draw task yet, only the flag is set, and the first draw pass picks it up.
		GlobalUtil.keyboardNeedRefresh = true;
		
		if (kdt != null) {
			synchronized (kdt) {
				kdt.notify();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing isDrawing and then waking both tasks lets each finish its current pass and
		// leave its loop.
		isDrawing = false;
		isSurfaceCreated = false;
		drawRefresh();
		touchCheckRefresh();
	}

	/**
	 * 다음 연주할 음들이 화면 안에 들어오도록 drawStartX를 조정한다. <br>
	 * 가장 낮은 음이 화면 왼쪽 밖이면 그 건반으로, 가장 높은 음이 화면 오른쪽 밖이면 그 건반이 보이도록 이동.
	 * 
	 * @return drawStartX가 변경되었으면 true 아니면 false
	 */
	public boolean determineDrawStartX() {
		// Compares the left edges of the next notes' keys with the visible range. Example with
		// WHITE_W 80 on an 800 wide screen: DRAW_START_X_LIMIT is 720, so with drawStartX 0 a
		// highest key at 1040 moves drawStartX to 320 and that key is drawn from 720 to 800. It
		// does not call drawRefresh itself.
		boolean isNextExtremePassage = false;

		int nextIndex = playManager.getNextIndex();

		if (nextIndex < song.getNotesSize()) {

			Notes nextNotes = song.getNotes(nextIndex);

			// Starting values: when no slur has a key, the lowest stays 65534 and the highest 0,
			// so neither test below moves the view.
			float theLowestKeyX = 65534;
			float theHighestKeyX = 0;

			for (int i = 0; i < nextNotes.getSlurSize(); i++) {

				Slur tempSlur = nextNotes.getSlur(i);

				if (tempSlur.getKey() != null) {
					float kpx = keyboardMap.get(tempSlur.getKey()).getDrawRect().left;

					if (theLowestKeyX > kpx) {
						theLowestKeyX = kpx;
					}

					if (theHighestKeyX < kpx) {
						theHighestKeyX = kpx;
					}
				}
			}

			if (theLowestKeyX < drawStartX) {
				drawStartX = theLowestKeyX;
				isNextExtremePassage = true;
			} else if (theHighestKeyX > (drawStartX + DRAW_START_X_LIMIT)) {
				drawStartX = theHighestKeyX - DRAW_START_X_LIMIT;
				isNextExtremePassage = true;
			}
		}
		
		return isNextExtremePassage;
	}

	public void setPtListClear() {
		if (ptList != null) {
			ptList.clear();
		}
	}

	/**
	 * Background loop that repaints the whole keyboard each time drawRefresh sets
	 * GlobalUtil.keyboardNeedRefresh.
	 */
	class KeyboardDrawTask extends AsyncTask<Void, Void, Void> {

		SurfaceHolder holder;

		public KeyboardDrawTask(SurfaceHolder holder) {
			super();
			this.holder = holder;
		}

		@SuppressLint("NewApi") @Override
		protected Void doInBackground(Void... params) {

			int drawIndex = 0;
			RectF rect = new RectF();
			Rect r = new Rect();
			Paint paint = new Paint();
			Typeface normalTypeFace = Typeface.create("sans", Typeface.BOLD);

			while (isDrawing) {

				// Waits on the task object that drawRefresh notifies; checking the flag first
				// avoids sleeping through a refresh that came earlier.
				synchronized (kdt) {
					if (!GlobalUtil.keyboardNeedRefresh) {
						try {
							kdt.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				GlobalUtil.keyboardNeedRefresh = false;

				// lockCanvas can return null, for example once the surface is gone; then this pass
				// draws nothing.
				Canvas canvas = this.holder.lockCanvas();

				if (canvas != null) {
					try {
						synchronized (this.holder) {
							
							if (playManager != null) {
								drawIndex = playManager.getNextIndex();
							}

							canvas.drawColor(Color.BLACK);
							float offsetX = drawStartX;

							Iterator<String> itor = keyboardMap.keySet().iterator();
							while (itor.hasNext()) {
								Keyboard key = keyboardMap.get(itor.next());
								rect.set(key.getTouchableRect());
								rect.offset(-offsetX, 0);

								if (rect.left > DRAW_MIN_X || rect.left <= DRAW_MAX_X) {

									if (song != null && playManager != null) {

										// In auto play, selection comes from selectedKeys: each
										// frame a listed key is drawn adds one to its count, and
										// when the count passes 10 it is reset and the key removed
										// from the list, so the highlight lasts eleven repaints.
										if (playManager.isAutoPlaying() && selectedKeys != null && drawIndex < song.getNotesSize()) {
                                            boolean isSelectedKey = false;
                                            Notes currentNotes = song.getNotes(drawIndex);

                                            // When the first slur's key sign is 3, no key is
                                            // marked selected for these notes.
                                            if (currentNotes.getSlur(0).getKeySign() != 3) {
												for (int i = 0; i < selectedKeys.size(); i++) {
													String sk = selectedKeys.get(i);
													
													if (sk.equals(key.getKey())) {
														isSelectedKey = true;
														key.setSelectedDrawCount(key.getSelectedDrawCount() + 1);

														// 일정 횟수 이상 그려진 선택 키는 목록에서 제거
														if (key.getSelectedDrawCount() > 10) {
															key.setSelectedDrawCount(0);
															selectedKeys.remove(i);
														}

														break;
													}
												}
											}

											key.setSelected(isSelectedKey);

											if (!isSelectedKey) {
												key.setSelectedDrawCount(0);
											}
										} else {
											boolean isSelected = false;

											// Outside auto play a key is selected when any slur of
											// the next notes names it; recorded songs show no
											// selection.
											if (drawIndex < song.getNotesSize() && playManager.getSongType() != GlobalUtil.recordType) {
												// 이 Notes에 연주할 키가 있는지 확인
												Notes notes = song.getNotes(drawIndex);

												for (int i = 0; i < notes.getSlurSize(); i++) {
													Slur slur = notes.getSlur(i);

													if (slur.getKey() != null && slur.getKey().equals(key.getKey())) {
														isSelected = true;
														break;
													}
												}

												key.setSelected(isSelected);
											} else {
												key.setSelected(false);
											}
										}
									}

									// Pressed wins over selected, and selected over normal.
									int imageId = key.isPressed() ? key.getPressedImage() : key.isSelected() ? key.getSelectedImage() : key.getNormalImage();
									Drawable drawable = context.getResources().getDrawable(imageId);
									// Horizontal bounds come from the shifted touch rectangle and
									// the height from the draw rectangle, so white keys still span
									// the full height.
									r.left = (int) rect.left;
									r.right = (int) rect.right;
									r.top = 0;
									r.bottom = (int) key.getDrawRect().bottom;

									drawable.setBounds(r);
									drawable.draw(canvas);

									// C 건반에 옥타브 이름 표시
									if (key.getKey().charAt(0) == 'c' && key.getKey().length() == 2) {
										paint.setTextSize(18);
										paint.setTextAlign(Paint.Align.CENTER);
										paint.setTypeface(normalTypeFace);
										paint.setAntiAlias(true);
										canvas.drawText(key.getKey().toUpperCase(), rect.centerX(), WHITE_H - C_STRING_OFFSET, paint);
									}

									// 선택된 건반 위에 음표 이미지 표시
									if (song != null && playManager != null) {
										if (drawIndex < song.getNotesSize()) {
											Notes tempNotes = song.getNotes(drawIndex);

											if (tempNotes != null && playManager.getSongType() != GlobalUtil.recordType && key.isSelected()) {
												int keySign = tempNotes.getSlur(0).getKeySign();

												if (keySign != 3) {
													// The image index is the first slur's note value
													// modulo 10, so 24 picks the id of ic_note_04; the
													// image is centred on the key and placed at
													// BLACK_NOTE_Y for three-letter black keys,
													// otherwise at WHITE_NOTE_Y.
													int imgIndex = tempNotes.getSlur(0).getNote() % 10;
													BitmapDrawable noteBitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(noteImageIdList.get(imgIndex));
													Bitmap noteBitmap = noteBitmapDrawable.getBitmap();

													if (key.getKey().length() == 3) {
														canvas.drawBitmap(noteBitmap, rect.left + ((rect.width() - noteBitmap.getWidth()) / 2), BLACK_NOTE_Y, null);
													} else {
														canvas.drawBitmap(noteBitmap, rect.left + ((rect.width() - noteBitmap.getWidth()) / 2), WHITE_NOTE_Y, null);
													}
												}
											}
										}
									}
								}
							}
						}
					} catch (IndexOutOfBoundsException e) {
						// 이번 프레임은 건너뛰고 다음 갱신 때 다시 그림
					} catch (NullPointerException e) {
						// 이번 프레임은 건너뛰고 다음 갱신 때 다시 그림
					} finally {
						// Any locked canvas is posted, even after a skipped frame, so the surface
						// is not left locked.
						if (canvas != null) {
							this.holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
			return null;
		}
	}

	/**
	 * Keeps ptList in step with the event's pointers under the list's lock, then wakes the touch
	 * task; returning true consumes the event so the rest of the gesture keeps arriving.
	 */
	@SuppressLint("Recycle") @Override
	public boolean onTouch(View v, MotionEvent event) {

		int act = event.getAction();
		int pc = event.getPointerCount();

		if (ptList != null) {

			synchronized (ptList) {
				
				int pindex = 0;
				Point pt;
				float kx, ky;

				switch (act & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						if (ptList != null) {
							ptList.clear();

							pt = new Point();
							kx = event.getX(pindex);
							ky = event.getY(pindex);

							pt.set((int) kx, (int) ky);
							ptList.add(pt);
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:

						// Extra fingers are tracked only outside easy play or in the freeMode
						// album; the list is rebuilt from all current pointers.
						if (ptList != null && (GlobalUtil.playType != GlobalUtil.PLAY_EASY || song.getAlbum().equals("freeMode"))) {
							ptList.clear();

							for (pindex = 0; pindex < pc; pindex++) {
								pt = new Point();
								kx = event.getX(pindex);
								ky = event.getY(pindex);

								pt.set((int) kx, (int) ky);
								ptList.add(pt);
							}
						}
						break;
		
					case MotionEvent.ACTION_UP:
						if (ptList != null) {
							ptList.clear();
						}
						break;
		
					case MotionEvent.ACTION_POINTER_UP:
						// A point is removed by pointer index only while the list holds one point
						// per pointer, keeping list positions aligned with pointer indexes.
						// Example: with three fingers down and the second lifted, index 1 is
						// removed.
						if (ptList != null && ptList.size() == pc && (GlobalUtil.playType != GlobalUtil.PLAY_EASY || song.getAlbum().equals("freeMode"))) {
							// 어떤 포인터 인덱스가 up 되었는지
							int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
							ptList.remove(pointerIndex);
						}
						break;
		
					case MotionEvent.ACTION_MOVE:

						// In easy play outside freeMode only the first pointer is followed,
						// matching the single point kept by ACTION_DOWN.
						if (GlobalUtil.playType == GlobalUtil.PLAY_EASY && !song.getAlbum().equals("freeMode")) {
							pc = 1;
						}

						try {
							// Positions update only when the counts match, so a list out of step
							// with the event is left alone until the next down event rebuilds it.
							if (ptList != null && ptList.size() == pc) {
								for (pindex = 0; pindex < pc; pindex++) {
									kx = event.getX(pindex);
									ky = event.getY(pindex);
									ptList.get(pindex).set((int) kx, (int) ky);
								}
							}
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
						break;
				}
			}
			touchCheckRefresh();
		}
		return true;
	}
}
