package org.norberel.wow.pro;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <b> ScoreChecker asks the score server where a score and level stand, without posting them </b>
 */
public class ScoreChecker extends ScorePoster {

	public interface IOnScoreCheckCompleteListener {
		void onScoreCheckComplete(ScoreChecker scoreChecker);
	}

	public int myScore = 0;
	public int myLevel = 0;
	public IOnScoreCheckCompleteListener completeListener;

	@Override
	protected void addActionFields(List<NameValuePair> nameValuePairs) {
		nameValuePairs.add(new BasicNameValuePair("action", "checkscore"));
		nameValuePairs.add(new BasicNameValuePair("score", "" + myScore));
		nameValuePairs.add(new BasicNameValuePair("level", "" + myLevel));
	}

	/**
	 * The listener gets this checker when the standing was read, and null on any failure.
	 */
	@Override
	protected void onPostExecute(ArrayList<String> result) {
		completeListener.onScoreCheckComplete(parseResponse(result) ? this : null);
	}
}
