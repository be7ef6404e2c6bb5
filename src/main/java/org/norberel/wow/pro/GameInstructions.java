/*
 * Runs a tutorial level that shows a fixed sequence of full-screen instruction images one at a
 * time, and advances each time the next button is pressed. initialization builds the image list
 * and the button, and registers the button both as a game object and as a click source with this
 * level as its listener. onGameObjectClick then steps instructionIx and swaps the shown sprite.
 * draw paints the inherited objects, then the current image over the game rect, then the button
 * again. The level counts as complete once the index equals the list size.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import java.util.ArrayList;

import org.norberel.wow.free.R;

public class GameInstructions extends GameLevel {	
	private ArrayList<Integer> highlighters;
	private int instructionIx;
	private BaseSprite currentHighlighter;
	private BaseSprite nextButton;
	
	/**
	 * Lets callers advance as if the button had been pressed, by sending the same click through
	 * onGameObjectClick.
	 */
	public void next() {
		if (nextButton != null)
			onGameObjectClick(666, nextButton);
	}
	
	public boolean isLevelComplete() {
		return (this.instructionIx == this.highlighters.size());
	}

	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Draw the current instruction highlighter
		if (this.currentHighlighter == null)
			canvas.drawColor(Color.BLACK);
		else {
			this.currentHighlighter.frames.drawInRect(canvas, 0, gameRect);
			// super.draw has already drawn the button as a game object, but it is drawn again here
			// so that it shows over the highlighter image.
			this.nextButton.draw(canvas);
		}
	}
		
	public void onGameObjectClick(int spriteId, GameObject sender) {
		if (sender.equals(this.nextButton)) {
			// On the last press the index still grows to the list size, so isLevelComplete turns
			// true while the last image stays loaded; with six images, the sixth press sets the
			// index to 6.
			this.instructionIx++;
			if (this.instructionIx != this.highlighters.size()) {
				// The old sprite is released before its replacement is loaded.
				this.currentHighlighter.finalization();
				this.currentHighlighter = null;
				this.currentHighlighter = new BaseSprite(this.context, this.highlighters.get(this.instructionIx));
			}
		}
	}

	public void finalization() {
		this.highlighters.clear();
		this.currentHighlighter.finalization();
		this.currentHighlighter = null;
		this.highlighters = null;
		this.nextButton.finalization();
		this.nextButton = null;
	}

	public void initialization(Context _context, Rect _gameRect) {
		super.initialization(_context, _gameRect);

		// Set up highlighter frames
		this.highlighters = new ArrayList<Integer>();
		this.highlighters.add(R.drawable.instruction_letters);
		this.highlighters.add(R.drawable.instruction_bonus);
		this.highlighters.add(R.drawable.instruction_status);
		this.highlighters.add(R.drawable.instruction_restart);
		this.highlighters.add(R.drawable.instruction_pause);
		this.highlighters.add(R.drawable.instruction_morelevels);
		
		// Generate first highlighter
		this.currentHighlighter = new BaseSprite(_context, this.highlighters.get(0), 0, 0);
		this.instructionIx = 0;
		
		// Generate next button
		this.nextButton = new BaseSprite(_context, R.drawable.button_next);
		this.nextButton.setOnClickListener(this);
		// Puts the button 12 pixels in from the right edge and centres it vertically on half of
		// the rect's bottom.
		this.nextButton.setX(_gameRect.right - this.nextButton.getWidth() - 12);
		this.nextButton.setY(this.gameRect.bottom / 2 - this.nextButton.getHeight() / 2);		
		this.gameObjects.add(this.nextButton);
		
		this.levelCompleted = false;
	}
}
