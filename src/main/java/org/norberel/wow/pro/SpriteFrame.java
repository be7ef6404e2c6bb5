/*
 * Holds one sprite image as its own bitmap, either decoded whole from a resource or copied out of
 * a region of a larger strip. It can draw that bitmap at a point or stretched into a rectangle,
 * and both draw paths share one Paint, so an alpha set here applies to either.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class SpriteFrame
{

	private Bitmap frameBitmap;
	private Paint paint;
	int frameWidth;
	int frameHeight;
	
	
	public void drawInRect(Canvas canvas, Rect destinationRect)
	{
		// The source covers the whole frame, so the frame is scaled to fill destinationRect.
		Rect sourceRect = new Rect(0, 0, frameWidth, frameHeight);
		canvas.drawBitmap(frameBitmap, sourceRect, destinationRect, paint);
	}


	public void setAlpha(int alpha)
	{
		paint.setAlpha(alpha);
	}
	
	
	public void draw(Canvas canvas, float posX, float posY)
	{
		canvas.drawBitmap(frameBitmap, posX, posY, paint);
	}
	
	
	public int getWidth() {
		return this.frameWidth;
	}
	
	
	public int getHeight() {
		return this.frameHeight;
	}
	
	
	private void createPaint()
	{
		paint = new Paint();
		paint.setAlpha(255);
	}
	
	
	public SpriteFrame(Context context, int resourceId)
	{
		createPaint();
		frameBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		
		frameWidth = frameBitmap.getWidth();
		frameHeight = frameBitmap.getHeight();
	
	}
	

	public void finalization() 
	{
		paint = null;
		frameBitmap = null;
		
	}
	
	
	public SpriteFrame (Context context, Bitmap sourceBitmap, Rect sourceRect)
	{
		createPaint();

		// create frame bitmap with specified size	
		frameWidth = sourceRect.right - sourceRect.left; 
		// The height is bottom alone, which equals the region height only when top is 0, as the
		// strip loader sets it.
		frameHeight = sourceRect.bottom;
		
		// frame rect for frame bitmap
		Rect destRect;	
		destRect = new Rect(0, 0, frameWidth, frameHeight);
			
		// create new bitmap
		frameBitmap = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888);
	
		// The canvas writes into the new bitmap, so the source region is copied to its origin:
		// (130,0,260,130) lands at (0,0,130,130).
		Canvas canvas = new Canvas(frameBitmap);
	
		// draw source bitmap part with specified bounds to destination bitmap
		canvas.drawBitmap(sourceBitmap, sourceRect, destRect, null);
	}

}
