/*
 * Draws a letter tile: a two-frame sprite with one character drawn centred on it. The tile can
 * fall with a growing speed until it lands at a floor height. The fall is configured through
 * setVelocityY, setAcceleration and setMaxY. update then moves the tile down each frame and
 * notifies the landing listener when it lands. resting records the first resting place as the
 * tile's origin, and isCorrect later compares that origin with the current position.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class LetterBox extends BaseSprite {
	float letterOffsetX = 0;
	float letterOffsetY = 0;
	float maxY;
	float orgX;
	float orgY;
	float textSize = 0;
	float textWidth = 0;
	String letter = "";
	float frameHeight = 0;
	Paint textPaint;
  
	float velocityY;
	float acceleration;

	IOnLandingListener landingListener = null;
	
	public float getMaxY() {
		return this.maxY;
	}
	
	public void setOnLandingListener(IOnLandingListener listener) {
		this.landingListener = listener;
	}

	
	public void setOrgX(float _orgX) {
		this.orgX = _orgX;
	}

	public float getOrgX()
	{
		return this.orgX;
	}

	public void setOrgY(float _orgY) {
		this.orgY = _orgY;
	}

	public float getOrgY()
	{
		return this.orgY;
	}
	
	/**
	 * Uses exact float comparison, so the tile must be back at exactly the stored origin to count.
	 */
	public Boolean isCorrect() {
		if ((getX() == this.orgX) && (getY() == this.orgY))
			return true;
		else
			return false;
	}

	public Boolean resting() {
		// If landed now then save the x and y so next time letter is dragged off it
		// knows where to go back to
		if ((this.velocityY == 0) && (this.orgX == 0) && (this.orgY == 0)) {
			this.orgX = getX();
			this.orgY = getY();
		}
		if (this.velocityY == 0)
			return true;
		else
			return false;
	}
	
	public void setAcceleration(float acceleration) {
		this.acceleration = acceleration;
	}

	public void setVelocityY(float velY) {
		this.velocityY = velY;
	}

	public void setMaxY(float maxY) {
		this.maxY = maxY;
	}

	public LetterBox(Context context, int resourceId, String _letter) {
		// Sprite with 2 frames
		super(context, resourceId, 2);
		this.textPaint = new Paint(); 
		float[] widths = new float[1];
		this.letter = _letter;
		this.textPaint.setAlpha(255);
		this.frameHeight = this.frames.getFrameHeight();
		// Text is 80% of the frame height, for example 40 for a 50-pixel frame. Only the first
		// character's width is measured.
		this.textSize = (this.frameHeight) * 0.8f;
		this.textPaint.setTextSize(this.textSize);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setFakeBoldText(true);
		this.textPaint.getTextWidths(this.letter, widths);
		this.textPaint.setColor(Color.BLACK);
		this.textPaint.setShadowLayer(5, 1, 1, Color.GRAY);
		this.textWidth = widths[0];
		Rect bounds = new Rect();
		this.textPaint.getTextBounds("J", 0, 1, bounds);
		// Centres the glyph horizontally, using the frame height as the width. bounds.top of J is
		// negative, so half the glyph height is added to the vertical midpoint: a 50-pixel frame
		// with top -28 gives a baseline of 25 + 14 = 39.
		this.letterOffsetX = (frameHeight / 2.0f) - this.textWidth / 2.0f;
		this.letterOffsetY = (frameHeight / 2) - (bounds.top / 2);
	}

	public void finalization() {
		this.landingListener = null;
		this.textPaint = null;
		super.finalization();
	}

	public void draw(Canvas canvas) {
		// Draw background first
		super.draw(canvas, this.posX, this.posY);
		// Now draw letter on top
		canvas.drawText(this.letter, this.posX + this.letterOffsetX,
				this.posY + this.letterOffsetY, this.textPaint);
	}

	@Override
	public void draw(Canvas canvas, float positionX, float positionY) {
		super.draw(canvas, positionX, positionY);
		canvas.drawText(this.letter, positionX + this.letterOffsetX, positionY + this.letterOffsetY, this.textPaint);		   
	}

	
	public void update() {
		// Only downward motion is handled; a zero or negative velocity leaves the tile still.
		if (this.velocityY > 0) {
			// Higher the maxY the lower the box goes on the screen as 0 is at top of screen
			float y = getY();
			float newY = y + this.velocityY;
			// Velocity is multiplied by the acceleration factor each frame, and the new value
			// takes effect on the next move.
			this.velocityY *= this.acceleration;
			y = Math.min(this.maxY, newY);
			// Landing is detected only when the step overshoots. With y 90, velocity 15 and maxY
			// 100, newY is 105, so the tile snaps to 100 and stops. A step landing exactly on maxY
			// fires the listener one frame later. The listener runs before setY, so it still sees
			// the previous Y.
			if (newY > this.maxY) {
				if (this.landingListener != null)
					this.landingListener.onLanding(this);
				// Landed so cancel acceleration
				this.acceleration = 0;
				this.velocityY = 0;
			}
			setY(y);
		}
	}

	public String getLetter() {
		return this.letter;
	}

	@Override
	public void setFrameIndex(int frameNumber) {
		super.setFrameIndex(frameNumber);
	}
}
