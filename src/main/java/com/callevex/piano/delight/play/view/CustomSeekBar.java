/*
 * Lays out a four-octave piano keyboard (octaves 3 to 6) on top of a SeekBar and scales it to the
 * view's measured size. Each size change runs init, which derives key sizes from an 800 by 260
 * reference. It then fills the map with one Keyboard per key, holding its drawing rectangle, its
 * touch rectangle, three drawable ids and a note name. Drawing itself is left to SeekBar.
 */
package com.callevex.piano.delight.play.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.callevex.piano.delight.R;

import java.util.HashMap;
import java.util.Map;

public class CustomSeekBar extends SeekBar {

	private Context mContext = null;

	/**
	 * Keyed by note name, such as "c4" or "fs4", and empty until the first size change. Later init
	 * calls put the same 48 names again, replacing entries rather than adding them.
	 */
	private Map<String, Keyboard> mKeyboardMap = null;

	private Paint mPaint = null;
	
	/**
	 * Defaults sized for the 800 by 260 reference, where seven white keys of 80 make one 560
	 * octave; init replaces them with values from the real size.
	 */
	private float  WHITE_W = 80.0f;
	private float  BLACK_W = 56.0f;
	private float  WHITE_H = 260.0f;
	private float  BLACK_H = 154.0f;
	private float  ONE_OCTAVE_INTERVAL = 560.0f;

	/**
	 * Runs from one white key's width left of zero out to the view width once init has run.
	 */
	private float  DRAW_MIN_X = -80;
	private float  DRAW_MAX_X = 800;
	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mKeyboardMap = new HashMap<String, Keyboard>();
	}
	
	private void init()
	{
		// Width and height are zero before layout, so this runs once the view has its size.
		DRAW_MAX_X = getWidth();
		WHITE_H = getHeight();
		// Scale factors against the reference size: at width 400, rateH is 0.5, so a white key is
		// about 14.3 wide and an octave 100.
		float rateH = DRAW_MAX_X / 800.0f;
		float rateV = WHITE_H / 260.0f;
		WHITE_W = 28.57f * rateH;
		BLACK_W = 20.0f * rateH;
		// Black keys reach 156/260, that is 60%, of the view height.
		BLACK_H = 156.0f * rateV;
		// Seven white keys of 28.57 make one 200-unit octave, so four octaves fill exactly the
		// view width.
		ONE_OCTAVE_INTERVAL = 200.0f * rateH;
		DRAW_MIN_X = -28.57f * rateH;

		// (i - 3) turns octave numbers 3 to 6 into horizontal slots 0 to 3.
		for (int i = 3; i < 7; i++) {
			// White keys
			for (int j = 0; j < 7; j++) {
				Keyboard kb = new Keyboard();
				RectF drawRect = new RectF(
						ONE_OCTAVE_INTERVAL * (i - 3) + WHITE_W * j, 0, ONE_OCTAVE_INTERVAL
								* (i - 3) + WHITE_W * j + WHITE_W, WHITE_H);
				kb.setDrawRect(drawRect);

				// White keys accept touches only below BLACK_H, leaving the upper part to the
				// black keys drawn over it.
				RectF touchRect = new RectF(ONE_OCTAVE_INTERVAL * (i - 3)
						+ WHITE_W * j, BLACK_H, ONE_OCTAVE_INTERVAL * (i - 3)
						+ WHITE_W * j + WHITE_W, WHITE_H);
				kb.setTouchableRect(touchRect);

				// getIdentifier returns 0 when no drawable with that name exists.
				int normalImg = mContext.getResources().getIdentifier(
						"btn_whitekeyboard_normal_0" + String.valueOf(j + 1),
						"drawable", mContext.getPackageName());
				int pressedImg = mContext.getResources().getIdentifier(
						"btn_whitekeyboard_pressed_0" + String.valueOf(j + 1),
						"drawable", mContext.getPackageName());
				int selectedImg = mContext.getResources().getIdentifier(
						"btn_whitekeyboard_select_0" + String.valueOf(j + 1),
						"drawable", mContext.getPackageName());

				// Maps j to a note letter: 0 to 4 give c to g, 5 gives 'c' - 2 = 'a', and 6 gives
				// 'c' - 1 = 'b'. So i = 4, j = 5 yields "a4".
				int offset = 0;
				if (j == 5) {
					offset = -2;
				} else if (j == 6) {
					offset = -1;
				} else {
					offset = j;
				}

				String key = String.valueOf((char) ('c' + offset));
				key += String.valueOf(i);

				kb.setNormalImage(normalImg);
				kb.setPressedImage(pressedImg);
				kb.setSelectedImage(selectedImg);
				kb.setKey(key);

				mKeyboardMap.put(kb.getKey(), kb);
			}

			// Black keys
			for (int j = 0; j < 5; j++) {
				float offsetX = 0;
				String key = null;
				switch (j) {
				case 0:
					key = "cs";
					// At reference scale cs spans 15.35 to 35.35, straddling the c-d white-key
					// edge at 28.57.
					offsetX = 15.35f * rateH;
					break;
				case 1:
					key = "ds";
					offsetX = 50.35f * rateH;
					break;
				case 2:
					key = "fs";
					offsetX = 101.07f * rateH;
					break;
				case 3:
					key = "gs";
					offsetX = 132.85f * rateH;
					break;
				case 4:
					key = "as";
					offsetX = 164.64f * rateH;
					break;
				default:
					break;
				}

				Keyboard kb = new Keyboard();
				RectF drawRect = new RectF(ONE_OCTAVE_INTERVAL * (i - 3)
						+ offsetX, 0, ONE_OCTAVE_INTERVAL * (i - 3) + offsetX
						+ BLACK_W, BLACK_H);
				kb.setDrawRect(drawRect);

				// Black keys accept touches over their whole drawn area.
				RectF touchRect = new RectF(ONE_OCTAVE_INTERVAL * (i - 3)
						+ offsetX, 0, ONE_OCTAVE_INTERVAL * (i - 3) + offsetX
						+ BLACK_W, BLACK_H);
				kb.setTouchableRect(touchRect);

				kb.setNormalImage(R.drawable.btn_blackkeyboard_normal);
				kb.setPressedImage(R.drawable.btn_blackkeyboard_pressed);
				kb.setSelectedImage(R.drawable.btn_blackkeyboard_selected);
				kb.setKey(key + String.valueOf(i));

				mKeyboardMap.put(kb.getKey(), kb);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilds the layout after each resize so key rectangles match the new dimensions.
		init();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
