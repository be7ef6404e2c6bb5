/*
 * Notified by a LetterBox when its fall passes its maximum Y and it lands.
 */
package org.norberel.wow.pro;

public interface IOnLandingListener {
	public void onLanding(GameObject sender);
}
