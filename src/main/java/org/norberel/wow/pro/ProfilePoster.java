package org.norberel.wow.pro;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.norberel.wow.free.WowStarter;

/**
 * <b> ProfilePoster sends the player's profile to the score server and stores the profile id that
 * it answers </b>
 */
public class ProfilePoster extends ScorePoster {

	public interface IOnProfileSetupCompleteListener {
		void onSetupComplete(Boolean succeeded);
	}

	public String email = "";
	public String password = "";
	public String userName = "";
	public IOnProfileSetupCompleteListener onSetupCompleteListener;

	@Override
	protected void addActionFields(List<NameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("action", "setprofile"));
		nameValuePairs.add(new BasicNameValuePair("username", userName));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
	}

	/**
	 * The payload of a successful answer is the new profile id, which ScorePoster sends from then
	 * on.
	 */
	@Override
	protected void onPostExecute(ArrayList<String> result) {
		String profileId = getPayload(result);
		if (profileId != null) {
			SharedPreferences.Editor editor = WowStarter.gameSettings.edit();
			editor.putString(WowLevel.SETTING_PROFILEID, profileId);
			editor.commit();
		}
		onSetupCompleteListener.onSetupComplete(profileId != null);
	}
}
