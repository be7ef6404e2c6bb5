/*
 * Callback that is handed an ad view together with a WowLevel.
 */
package org.norberel.wow.pro;

import android.view.View;

public interface IOnAdReceivedListener {
	public void AdReceived(View view, WowLevel level);
}
