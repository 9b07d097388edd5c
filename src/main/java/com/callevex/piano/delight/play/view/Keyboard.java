/*
 * Holds one piano key's layout and state: its draw and touch rectangles, note name, drawable ids
 * for its normal, pressed and selected looks, and pressed, selected and selectedDrawCount values,
 * all reached through plain accessors. CustomSeekBar sets the rectangles, name and images when it
 * builds its key map.
 */
package com.callevex.piano.delight.play.view;

import android.graphics.RectF;

public class Keyboard {

	private RectF drawRect;

	/**
	 * Can differ from drawRect: for white keys CustomSeekBar limits it to the part below the black
	 * keys.
	 */
	private RectF touchableRect;
	
	private String key;
	
	/**
	 * Drawable resource ids. The white-key ids come from name lookups, so they are 0 when no
	 * drawable with that name exists.
	 */
	private int normalImage;
	
	private int pressedImage;
	
	private int selectedImage; 
	
	private int selectedDrawCount;
	
	private boolean pressed = false;
	
	private boolean selected = false;
	
	public boolean hitTest(int x, int y)
	{
		return false;
	}

	public RectF getDrawRect() {
		return drawRect;
	}

	public void setDrawRect(RectF drawRect) {
		this.drawRect = drawRect;
	}

	public RectF getTouchableRect() {
		return touchableRect;
	}

	public void setTouchableRect(RectF touchableRect) {
		this.touchableRect = touchableRect;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(int normalImage) {
		this.normalImage = normalImage;
	}

	public int getPressedImage() {
		return pressedImage;
	}

	public void setPressedImage(int pressedImage) {
		this.pressedImage = pressedImage;
	}

	public int getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(int selectedImage) {
		this.selectedImage = selectedImage;
	}

	public int getSelectedDrawCount() {
		return selectedDrawCount;
	}

	public void setSelectedDrawCount(int selectedDrawCount) {
		this.selectedDrawCount = selectedDrawCount;
	}

	public boolean isPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
