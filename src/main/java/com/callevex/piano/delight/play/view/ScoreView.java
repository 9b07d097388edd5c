/*
 * Draws a playback progress bar on a SurfaceView from a background thread. When the surface is
 * created, init scales the layout constants from an 800x182 reference to the view's real size, and
 * then the draw thread starts; surfaceDestroyed clears the volatile drawing flag and joins that
 * thread. About every 10 ms the thread clears the canvas to black. When a PlayManager is set and
 * the song's album is neither null nor "freeMode", it then fills a nine-patch bar whose width
 * grows with the current note index. The thread reads the song's beat as soon as it starts, so
 * setSong has to be called before the surface is created.
 */
package com.callevex.piano.delight.play.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callevex.piano.delight.R;
import com.callevex.piano.delight.model.Slur;
import com.callevex.piano.delight.model.Song;
import com.callevex.piano.delight.play.PlayManager;
import com.callevex.piano.delight.util.GlobalUtil;

import java.util.ArrayList;
import java.util.List;

public class ScoreView extends SurfaceView implements SurfaceHolder.Callback{
	
	/**
	 * Written by the UI thread in surfaceDestroyed and read by the draw loop on each pass;
	 * volatile makes the cleared value visible, so the loop exits and join can return.
	 */
	private volatile boolean drawing = false;

	private ScoreDrawThread sdt;

	private List<Integer> noteImageIdList;
	
	private List<Float> noteIntervalList;
	
	private PlayManager playManager;
	
	private Song currentSong;
	
	private Context context;
	
	/**
	 * Default values are in 800-wide reference units; init replaces every one of them with a
	 * scaled value.
	 */
	private float TOTAL_W = 800;
	private float MIDDLE_POS = 400; 
	private float MIDDLE_POS_Y = 65; 
	private float LINE_START_X = 70;
	private float LINE_END_X = 740;
	private float KEY_DRAW_START_Y = 115;
	private float NOTE_DRAW_H = 160;
	private float TEXT_X = 15;
	private float TEXT_Y = 26;
	private float NORMAL_IMG_W = 20;
	private float KEYSIGN_IMG_W = 30;
	private float KEYSIGN_OFFSET = 2;
	private float FIVE_LINE_BOTTOM = 105;
	private float FIVE_LINE_TOP = 65;
	private float FIVE_LINE_INTERVAL = 10;
	private float NORMAL_IMG_OFFSET = 10;
	private float EXTRA_LINE_LEN = 20;
	
	/**
	 * Scale factors from the reference size; for example, a 1600x364 view gives rateH 2 and rateV
	 * 2.
	 */
	float rateH;
	float rateV;
	
	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	private void init(){
		// getWidth and getHeight are only meaningful after layout, which is why init runs from
		// surfaceCreated and not from the constructor.
		TOTAL_W = this.getWidth();
		float TOTAL_H = this.getHeight();
		
		rateH = TOTAL_W/800f;
		rateV = TOTAL_H/182f;
		
		MIDDLE_POS = TOTAL_W/2;
		MIDDLE_POS_Y = rateV*65f;
		LINE_START_X = rateH*70f;
		// Measured back from the right edge, unlike the other x values: at a width of 800 it gives
		// 740, and at 400 it gives 400 - 30 = 370.
		LINE_END_X = TOTAL_W - rateH*60f;
		KEY_DRAW_START_Y = rateV*115f;
		NOTE_DRAW_H = rateV*160f;
		TEXT_X = rateH*15f;
		TEXT_Y = rateV*26f;
		NORMAL_IMG_W = rateH*20f;
		KEYSIGN_IMG_W = rateH*30f;
		KEYSIGN_OFFSET = rateH*2;
		FIVE_LINE_BOTTOM = rateV*105f;
		FIVE_LINE_TOP = rateV*65f;
		FIVE_LINE_INTERVAL = rateV*10f;
		NORMAL_IMG_OFFSET = rateH*10f;
		EXTRA_LINE_LEN = rateH*20f;
		
		// Holds 40 ids in four groups of ten (no suffix, then _01, _02 and _03), so a variant sits
		// at group*10 + digit; getIdentifier yields 0 for a name with no drawable.
		noteImageIdList = new ArrayList<Integer>();
		for(int i=0;i<10;i++){
			noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i), "drawable", context.getPackageName()));
		}
		for(int i=0;i<10;i++){
			noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i)+"_01", "drawable", context.getPackageName()));
		}
		for(int i=0;i<10;i++){
			noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i)+"_02", "drawable", context.getPackageName()));
		}
		for(int i=0;i<10;i++){
			noteImageIdList.add(getResources().getIdentifier("note_0" + String.valueOf(i)+"_03", "drawable", context.getPackageName()));
		}
		
		// Ten vertical spacings in decreasing order, each scaled by rateV; at rateV 1 they run
		// from 96 down to 3.
		noteIntervalList = new ArrayList<Float>();
		noteIntervalList.add(rateV*96f);
		noteIntervalList.add(rateV*72f);
		noteIntervalList.add(rateV*48f);
		noteIntervalList.add(rateV*36f);
		noteIntervalList.add(rateV*24f);
		noteIntervalList.add(rateV*18f);
		noteIntervalList.add(rateV*12f);
		noteIntervalList.add(rateV*9f);
		noteIntervalList.add(rateV*6f);
		noteIntervalList.add(rateV*3f);
	}
	
	public void setSong(Song song){
		currentSong = song;
	}
	
	public void setPlayManager(PlayManager playManger){
		this.playManager = playManger;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Runs before the thread starts so that MIDDLE_POS and the other scaled values are ready
		// when run builds its rectangles.
		init();
		drawing = true;
		// A new thread is built on each surface creation because a finished Thread cannot be
		// started again.
		sdt = new ScoreDrawThread(holder);
		sdt.start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop and waits for the thread to finish its current frame, so a new surface
		// never gets a second thread.
		drawing = false;
		try {
			sdt.join();
		} catch (InterruptedException e) {
			// On interrupt the error is only printed, and the method returns without waiting any
			// further.
			e.printStackTrace();
		}
	}
	
	class ScoreDrawThread extends Thread{

		SurfaceHolder holder;
		
		public ScoreDrawThread(SurfaceHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void run() {
			
			int beatImageId = 0;
			
			// Beats 0 to 3 choose one of four time-signature drawables; any other value leaves
			// beatImageId at 0.
			switch (currentSong.getBeat()) {
			case 0:
				beatImageId = R.drawable.music_4_2;
				break;
			case 1:
				beatImageId = R.drawable.music_4_3;
				break;
			case 2:
				beatImageId = R.drawable.music_4_4;
				break;
			case 3:
				beatImageId = R.drawable.music_8_6;
				break;
			default:
				break;
			}
			
			BitmapDrawable drawable = (BitmapDrawable)getResources().getDrawable(beatImageId);
			
			BitmapDrawable lineDrawable = (BitmapDrawable)getResources().getDrawable(R.drawable.music_5line) ;
			Bitmap lineBmp = lineDrawable.getBitmap();
			
			Rect sourceRect = new Rect();
			sourceRect.left = 0;
			sourceRect.right = lineBmp.getWidth();
			sourceRect.top = 0;
			sourceRect.bottom = lineBmp.getHeight();
			
			// The destination starts at an unscaled x of 70, reaches the view's right edge and
			// keeps the bitmap's own height.
			Rect destRect = new Rect();
			destRect.left = 70;
			destRect.right = getWidth();
			destRect.top = 0;
			destRect.bottom = sourceRect.bottom;
			
			BitmapDrawable boxDrawaable = (BitmapDrawable)getResources().getDrawable(R.drawable.ic_timeline);
			NinePatchDrawable progressDrawable = (NinePatchDrawable)getResources().getDrawable(R.drawable.progress_bar);
			
			Paint paint = new Paint();
			
			Rect boxRect = new Rect();
			Bitmap boxBmp = boxDrawaable.getBitmap();
			// Centres the box on MIDDLE_POS across the full view height; the bitmap width is
			// halved with integer division.
			boxRect.set((int)(MIDDLE_POS-boxBmp.getWidth()/2), 0, (int)(MIDDLE_POS+boxBmp.getWidth()/2), getHeight());
			boxDrawaable.setBounds(boxRect);
			
			// Allocated once and refilled by progressBoxDraw on every frame.
			Rect progressRect = new Rect();
			
			while(drawing){

				// lockCanvas yields null when the surface is unavailable, and the loop then ends
				// the thread.
				Canvas canvas = holder.lockCanvas();
				if (canvas == null) break;
				
				try{	
					// Holds the holder's monitor for the frame, so other code that synchronizes on
					// the same holder waits until the frame is drawn.
					synchronized(holder){
						canvas.drawColor(Color.BLACK);

						if(playManager!=null && currentSong.getAlbum()!=null && !currentSong.getAlbum().equals("freeMode")){	
							
							int drawIndex;
							
							// During auto play the auto index is reduced by one and floored at 0;
							// otherwise the next index is used as it is.
							if(playManager.isAutoPlaying()){
								drawIndex = playManager.getAutoIndex()-1;
								if(drawIndex<0) drawIndex = 0;
							}else{
								drawIndex = playManager.getNextIndex();
							}
							
							// Clamps to the last note: with 50 notes and an index of 50, the bar
							// is drawn for index 49.
							if(drawIndex >= currentSong.getNotesSize()) drawIndex = currentSong.getNotesSize()-1;
							progressBoxDraw(canvas,progressRect,drawIndex,progressDrawable);
						}
						
					}
				}finally{
					// Posting happens in finally, so the canvas lock is released even when drawing
					// throws.
					if (canvas != null){
						holder.unlockCanvasAndPost(canvas);
					}
				}
				
				try {
					// The 10 ms pause limits the loop to roughly 100 frames per second at most.
					sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}	
		}	
	}
	
	private void progressBoxDraw(Canvas canvas,Rect progressRect,int drawIndex,Drawable progressDrawable){
		// Width is TOTAL_W*(drawIndex+1)/totalIndex, computed in double to avoid integer
		// truncation; for example, 800*(9+1)/40 gives 200 px. The height is NOTE_DRAW_H for the
		// song display type and the full view height otherwise.
		if(GlobalUtil.displayType == GlobalUtil.songType){
			progressRect.set(0, 0, (int)(TOTAL_W*((drawIndex+1)/(double)playManager.getTotalIndex())), (int)NOTE_DRAW_H);
		}else{
			progressRect.set(0, 0, (int)(TOTAL_W*((drawIndex+1)/(double)playManager.getTotalIndex())), this.getHeight());
		}
		progressDrawable.setBounds(progressRect);
		progressDrawable.draw(canvas);
	}
	
		
	/**
	 * Draws the ledger lines above or below the five-line staff for a note.
	 * @param keyInt 这个音符的keyInt
	 * @param left 这个音符的左x坐标
	 */
	private void drawExtraLine(Canvas canvas,Paint paint,int keyInt,float left,boolean keySignExist){
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(false);
		
		// Lower keys add more lines below the bottom staff line: at 5 or below one line, at 3 or
		// below two, at 1 or below three. With rateV 1, keyInt 2 gives lines at y 115 and 125.
		if(keyInt<=5){
			if(keySignExist){
				canvas.drawLine(left+NORMAL_IMG_OFFSET, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL, left+NORMAL_IMG_OFFSET+EXTRA_LINE_LEN, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL, paint);
			}else{
				canvas.drawLine(left, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL, left+EXTRA_LINE_LEN, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL, paint);
			}
		}
		if(keyInt<=3){
			if(keySignExist){
				canvas.drawLine(left+NORMAL_IMG_OFFSET, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*2, left+NORMAL_IMG_OFFSET+EXTRA_LINE_LEN, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*2, paint);
			}else{
				canvas.drawLine(left, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*2, left+EXTRA_LINE_LEN, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*2, paint);
			}
		}		
		if(keyInt<=1){
			if(keySignExist){
				canvas.drawLine(left+NORMAL_IMG_OFFSET, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*3, left+NORMAL_IMG_OFFSET+EXTRA_LINE_LEN, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*3, paint);
			}else{
				canvas.drawLine(left, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*3, left+EXTRA_LINE_LEN, FIVE_LINE_BOTTOM+FIVE_LINE_INTERVAL*3, paint);
			}
		}
		// Higher keys add lines above the top line in the same way at 17, 19 and 21; with rateV 1,
		// keyInt 20 gives lines at y 55 and 45. Each line is EXTRA_LINE_LEN long and is shifted
		// right by NORMAL_IMG_OFFSET when a key sign is present.
		if(keyInt>=17){
			if(keySignExist){
				canvas.drawLine(left+NORMAL_IMG_OFFSET, FIVE_LINE_TOP-FIVE_LINE_INTERVAL, left+NORMAL_IMG_OFFSET+EXTRA_LINE_LEN, FIVE_LINE_TOP-FIVE_LINE_INTERVAL, paint);
			}else{
				canvas.drawLine(left, FIVE_LINE_TOP-FIVE_LINE_INTERVAL, left+EXTRA_LINE_LEN, FIVE_LINE_TOP-FIVE_LINE_INTERVAL, paint);
			}
		}	
		if(keyInt>=19){
			if(keySignExist){
				canvas.drawLine(left+NORMAL_IMG_OFFSET, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*2, left+NORMAL_IMG_OFFSET+EXTRA_LINE_LEN, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*2, paint);
			}else{
				canvas.drawLine(left, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*2, left+EXTRA_LINE_LEN, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*2, paint);
			}
		}
		if(keyInt>=21){
			paint.setColor(Color.WHITE);
			if(keySignExist){
				canvas.drawLine(left+NORMAL_IMG_OFFSET, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*3, left+NORMAL_IMG_OFFSET+EXTRA_LINE_LEN, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*3, paint);
			}else{
				canvas.drawLine(left, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*3, left+EXTRA_LINE_LEN, FIVE_LINE_TOP-FIVE_LINE_INTERVAL*3, paint);
			}
		}		
		
	}
	
	private void drawNoteConnection(Canvas canvas,Paint paint,Slur prevSlur,int keyInt,float left,boolean keySignExist){
		// A key's y position is KEY_DRAW_START_Y minus key*5*rateV, the same rule used for both
		// the previous key and the current one.
		int prevSlurKey = GlobalUtil.getKeyIntByStr(prevSlur.getKey(), prevSlur.getKeySign());
		// A line is drawn only when the previous key is at least five steps above the current one.
		// With rateV 1, a previous key of 14 and a current key of 8 give a vertical line from y 65
		// to y 80, at x offset 22 with a key sign and 12 without.
		if(prevSlurKey-keyInt >= 5){
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(false);
			if(keySignExist){
				canvas.drawLine((int)(left+(rateH*22f)), (int)((KEY_DRAW_START_Y-prevSlurKey*(rateV*5f)+(rateV*20f) )), (int)(left+(rateH*22f)), (int)(KEY_DRAW_START_Y-keyInt*(rateV*5f)+(rateV*5f)), paint);
			}else{
				canvas.drawLine((int)(left+(rateH*12f)), (int)((KEY_DRAW_START_Y-prevSlurKey*(rateV*5f)+(rateV*20f) )), (int)(left+(rateH*12f)), (int)(KEY_DRAW_START_Y-keyInt*(rateV*5f)+(rateV*5f)), paint);
			}
		}
	}
}
