package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws one frame of its SpriteFrames at posX/posY. A touch inside its bounds is reported to
 * clickListener with spriteId.
 */
public class BaseSprite extends GameObject {
	private Context context;
	private int frameIndex; // which frame of a spriteframes to draw
	protected float posX, posY; // the position where we will draw this sprite
	protected SpriteFrames frames; // the spriteframes we will be using to get the frames that make up the sprite
	private int spriteId; // the id of the sprite
	protected float spriteWidth, spriteHeight; // The width and height of this sprite
	
	
	public void setSpriteId(int id) {
		spriteId = id;
	}

	/**
	 * Sets witch framenumber (in the spriteframes) to draw on next draw()
	 * @param frameNumber
	 */
	public void setFrameIndex(int frameNumber) {
		frameIndex = frameNumber;
	}
	
	/**
	 * Gets the Id of this sprite
	 * @return The Id of this sprite
	*/
	public int getSpriteId() {
		return spriteId;
	}
	
	/**
	 * Gets the y-position of the sprite
	 * @return The y-position of this sprite
	 */
	public float getY() {
		return posY;
	}

	/**
	 * Sets the y-position of this sprite
	 * @param value
	 */
	public void setY(float value) {
		posY = value;
		
	}
	/**
	 * Gets the x-position of the sprite
	 * @return The x-position of this sprite
	 */
	public float getX() {
		return posX;
	}

	/**
	 * Sets the x-position of this sprite
	 * @param value
	 */
	public void setX(float value) {
		posX = value;
		
	}   
	
	/**
	 * Set alpha for underlying sprite-frames
	 * @param alpha (0-255)
	 */
	public void setAlpha(int alpha) {
		// Does nothing until frames exist.
		if (frames != null)
		frames.setAlpha(alpha);
	}


	
	/**
	 * Gets the width, cached from the sprite-frames on first use
	 */
	public float getWidth() {
		// Zero or a negative value counts as not cached, so a zero-width frame is read again on
		// each call. frames must be set on the first call.
		if (spriteWidth > 0) {
			return spriteWidth;
		} else {
			spriteWidth = frames.getFrameWidth(); 
			return spriteWidth;
		}
	}

	/**
	 * Gets the height, cached from the sprite-frames on first use
	 */
	public float getHeight() {
		if (spriteHeight > 0) {
			return spriteHeight;
		} else {
			spriteHeight = frames.getFrameHeight();
			return spriteHeight;
		}
	}

	/**
	 * Create an empty sprite to initialize later in sub class
	 * @param _context
	 */
	public BaseSprite(Context _context)
	{
		context = _context;
	}
	
	/**
	 * Create a new sprite
	 * @param _context
	 * @param resourceId - The id of the bitmap
	 * @param frameCount - The number of frames represented by the bitmap
	 */
	public BaseSprite(Context _context, int resourceId, int frameCount) {
		context = _context;
		frameIndex = 0;
		posX= 0;
		posY = 0;
		frames = new SpriteFrames(context, resourceId, frameCount);
	}
	
	/**
	 * Create a new sprite
	 * @param _context
	 * @param resourceId
	 * @param x
	 * @param y
	 */
	public BaseSprite(Context _context, int resourceId, float x, float y) {
		context = _context;
		frameIndex = 0;
		posX= x;
		posY = y;
		frames = new SpriteFrames(context, resourceId, 1);
	}
	
	/**
	 * Initialize a new sprite
	 * @param _context - The context of the currently running application
	 * @param resourceId - The resource-id pointing to the bitmap for the sprite-frames
	 */
	public BaseSprite(Context _context, int resourceId) {
		context = _context;
		frameIndex = 0;
		posX = 0;
		posY = 0;
		frames = new SpriteFrames(context, resourceId, 1);
	}
	
	@Override
	public void draw(Canvas canvas) {
		frames.draw(canvas, frameIndex, posX, posY);		
	}
	@Override
	public void draw(Canvas canvas, float _posX, float _posY) {
		frames.draw(canvas, frameIndex, _posX, _posY);		
	}

	@Override
	public void update() {

	}
	
	@Override
	public void finalization() {
		// Releases the frames, so the sprite cannot draw afterwards. A second call throws because
		// frames is then null.
		context  = null;
		frames.finalization();
		frames = null;
		clickListener = null;
		super.finalization();
	}

	@Override
	public void touchDown(float touchX, float touchY) {
		// Touches are ignored until frames exist.
		if (frames != null) {
			// Bounds are rounded. With posX 10.6 and width 31.5, left is 11 and right is 11+32=43.
			int left = Math.round(posX);
			int top = Math.round(posY);
			int right = left+Math.round(getWidth());
			int bottom = top+Math.round(getHeight());
			if (pointInRect(new Rect(left, top, right, bottom), touchX, touchY)) {
				if (clickListener != null) {
					clickListener.onGameObjectClick(spriteId,this);
				}
			}
			
		}
	}
	
}
