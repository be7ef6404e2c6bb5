/*
 * Receives clicks from a GameObject registered through setOnClickListener, with a sprite id and
 * the sender.
 */
package org.norberel.wow.pro;

public interface IGameObjectClickListener {
	public void onGameObjectClick(int spriteId, GameObject sender);
}
