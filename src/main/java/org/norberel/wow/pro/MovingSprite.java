/*
 * Moves a sprite by its velocity each frame, then scales each axis speed by a shared acceleration
 * factor, capped at maxVelocity, before calling AnimatedSprite's update.
 */
package org.norberel.wow.pro;

import android.content.Context;

public class MovingSprite extends AnimatedSprite {
	protected float velocityX = 0;
	protected float velocityY = 0;
	protected float acceleration = 1;
	protected float maxVelocity = 10;

	public MovingSprite(Context context, float x, float y) {
		super(context, x, y);
	}

	public void setMaxVelocity(float maxVel) {
		this.maxVelocity = maxVel;
	}

	public float getVelocityY() {
		return this.velocityY;
	}

	public float getAcceleration() {
		return this.acceleration;
	}

	public void setVelocityX(float velX) {
		this.velocityX = velX;
	}

	public void setVelocityY(float velY) {
		this.velocityY = velY;
	}

	public void setAcceleration(float accel) {
		this.acceleration = accel;
	}

	public float getVelocityX() {
		return this.velocityX;
	}

	/**
	 * Position moves with the old velocity. Then each axis speed is multiplied and capped while
	 * its sign is kept: -4 with acceleration 1.5 and a cap of 10 becomes -6, then -9, then -10.
	 * With the default acceleration of 1 the speed stays constant, only clamped to the cap.
	 */
	public void update() {
		this.posX += this.velocityX;
		this.posY += this.velocityY;
		if (this.velocityY < 0) {
			this.velocityY = -this.velocityY;
			this.velocityY = Math.min(this.acceleration * this.velocityY,
					this.maxVelocity);
			this.velocityY = -this.velocityY;
		} else
			this.velocityY = Math.min(this.acceleration * this.velocityY,
					this.maxVelocity);
		if (this.velocityX < 0) {
			this.velocityX = -this.velocityX;
			this.velocityX = Math.min(this.acceleration * this.velocityX,
					this.maxVelocity);
			this.velocityX = -this.velocityX;
		} else
			this.velocityX = Math.min(this.acceleration * this.velocityX,
					this.maxVelocity);
		super.update();
	}

	public void touchDown(float x, float y) {
		super.touchDown(x, y);
	}
}
