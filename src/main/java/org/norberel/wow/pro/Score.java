/*
 * Shows a floating score label. The constructor picks the plus or minus seven-frame strip and the
 * frame for the score, then adds itself to the shared game object list. Each update fades the
 * label, moves it up, and removes it from that list once it is fully faded; draw paints the chosen
 * frame at the current position.
 */
package org.norberel.wow.pro;

import android.content.Context;
import android.graphics.Canvas;

import java.util.ArrayList;

import org.norberel.wow.free.R;

/**
 * <b> Score class
 * Draws a plus or minus score at a sprite's position that floats up and fades out </b>
 */

public class Score extends GameObject {
	private SpriteFrames scoreFrames;
	private Context context;
	private int alpha;
	private int frameNumber = -1;
	private float posX;
	private float posY; 
	private ArrayList <GameObject> parentObjectList; 
	  
	public Score(Context _context, BaseSprite sprite, int score, boolean isPlusScore, ArrayList <GameObject> gameObjects)
	{
		parentObjectList = gameObjects;
		context = _context;
		alpha = 255;
		
		if (isPlusScore) {
			scoreFrames = new SpriteFrames(context, R.drawable.score_130_plus, 7);
		} else {
			scoreFrames = new SpriteFrames(context, R.drawable.score_130_minus, 7);
		}
		
		posX = sprite.getX();
		posY = sprite.getY();
		
		// Frames 0 to 6 of the strip stand for 5, 10, 15, 20, 50, 100 and 500 in that order.
		switch(score)
		{
		case 5:
			frameNumber = 0;
			break;
		case 10:
			frameNumber = 1;
			break;
		case 15:
			frameNumber = 2;
			break;
		case 20:
			frameNumber = 3;
			break;
		case 50:
			frameNumber = 4;
			break;
		case 100:
			frameNumber = 5;
			break;
		case 500:
			frameNumber = 6;
			break;			
		}
	
		gameObjects.add(this);
		
	}
	
	
	@Override
	public void finalization() {
		parentObjectList = null;
		super.finalization();
	}	

	@Override
	public void update() {
		// Starting from 255 at 5 per update, alpha reaches 0 after 51 updates, by which time the
		// label has risen 25.5 px.
		alpha -=5;
		posY -=0.5;
		scoreFrames.setAlpha(alpha);
		if (alpha <= 0) {
			parentObjectList.remove(this);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		scoreFrames.draw(canvas, frameNumber, posX, posY);
	}

}
