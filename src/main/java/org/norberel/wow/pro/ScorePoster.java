package org.norberel.wow.pro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.norberel.wow.free.WowStarter;

/**
 * <b> ScorePoster makes HTTP request to post score to the score server </b>
 */
public class ScorePoster extends AsyncTask<String, Void, ArrayList<String> > {
	
	public int levelProgress = 0;
	public int scoreProgress = 0;
	public int totalScores = 0;
	public int scoreListPos = 0;
	public String nextUser = "";	
	public int nextScore = 0;
	public String firstUser = "";	
	public int firstScore = 0;	
	
	/**
	 * Java system property that points the score service requests at another address.
	 */
	public static final String SERVICE_URL_PROPERTY = "wow.scoreservice.url";
	
	/**
	 * Get response body from HTTP entity
	 * 
	 * @param entity
	 *            - HTTP entity
	 * @return String response body
	 * @throws IOException
	 *             , ParseException
	 */
	public String getResponseBody(final HttpEntity entity) throws IOException,
			ParseException {
		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		InputStream instream = entity.getContent();
		if (instream == null) {
			return "";
		}
		// getContentLength returns -1 when the length is unknown, so such bodies pass this check
		// and are read to the end.
		if (entity.getContentLength() > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(
					"HTTP entity too large to be buffered in memory");
		}
		String charset = getContentCharSet(entity);
		if (charset == null) {
			// ISO-8859-1 is the HTTP/1.1 default when Content-Type names no charset.
			charset = "ISO-8859-1";
		}
		Reader reader = new InputStreamReader(instream, charset);
		StringBuilder buffer = new StringBuilder();
		try {
			char[] tmp = new char[1024];
			int l;
			// Reads in 1024-char chunks until end of stream. The reader is closed even if a read
			// throws.
			while ((l = reader.read(tmp)) != -1) {
				buffer.append(tmp, 0, l);
			}
		} finally {
			reader.close();
		}
		return buffer.toString();
	}

	/**
	 * Obtain charset from HTTP entity
	 * 
	 * @param entity
	 *            - HTTP entity
	 * @return String HTTP charset
	 * @throws ParseException
	 */
	public String getContentCharSet(final HttpEntity entity)
			throws ParseException {

		if (entity == null) {
			throw new IllegalArgumentException("HTTP entity may not be null");
		}

		String charset = null;
		if (entity.getContentType() != null) {
			HeaderElement values[] = entity.getContentType().getElements();
			if (values.length > 0) {
				NameValuePair param = values[0].getParameterByName("charset");
				if (param != null) {
					charset = param.getValue();
				}
			}
		}
		return charset;
	}

	/**
	 * Obtain response body as text from HTTP response
	 * 
	 * @param response
	 *            - HTTP response
	 * @return String response body
	 */
	public String getResponseBodyText(HttpResponse response) {

		HttpEntity entity = null;
		String response_text = null;
		// Returns null when reading or parsing fails. On IOException the entity is consumed so its
		// connection is released.
		try {
			entity = response.getEntity();
			response_text = getResponseBody(entity);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e1) {
				}
			}
		}
		return response_text;
	}
	
	
	/**
	 * Check for internet connection and return boolean value.
	 * 
	 * @return boolean - true if internet connected, <br> 
	 * 			false - no internet connection 
	 */
	private boolean isOnline() {
		Boolean isConnected = false;
		try	{	
			ConnectivityManager connecMgr = (ConnectivityManager) WowStarter.gameContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no network is active. The resulting exception
			// is caught and reported as offline.
			isConnected = connecMgr.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch(Exception ex)
		{
			isConnected = false;
		}	
		return isConnected;
	}	
	
	@Override
	protected ArrayList<String> doInBackground(String... url) {

		// The list holds "0" when offline and is empty if the request throws. It may hold null if
		// the body could not be read.
		ArrayList<String> result = new ArrayList<String>();		
		if (!isOnline()) {
			result.add("0");
			
		} else {
		
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(System.getProperty(SERVICE_URL_PROPERTY,
			"http://www.game-scores.example/wow/wowservice.php"));
			try {
				try {
					String userid = WowStarter.getUniqueId();
					String profileId = WowStarter.gameSettings.getString("profileid", "0");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair("uuid", userid));
					nameValuePairs.add(new BasicNameValuePair("profileid", profileId));
					nameValuePairs.add(new BasicNameValuePair("lang", "" + WowStarter.getLanguageName()));
					nameValuePairs.add(new BasicNameValuePair("game", WowStarter.gameContext.getPackageName()));
					addActionFields(nameValuePairs);
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));		
					HttpResponse response = httpclient.execute(httppost);
					String httpResponse =  getResponseBodyText(response);
					// add response text to ArrayList
					result.add(httpResponse);
				} catch (ClientProtocolException e) {
				}
			} catch (IOException e) {
			} finally {
				httpclient.getConnectionManager().shutdown();
			}	
		}
		
		return result;
	}

	/**
	 * Adds the action and its own fields to the fields that every request carries. Subclasses
	 * post other actions.
	 */
	protected void addActionFields(List<NameValuePair> nameValuePairs) {
		String versionName = "";				
		// versionName stays empty if the package lookup fails.
		try {
			 PackageInfo pInfo = WowStarter.gameContext.getPackageManager().getPackageInfo(WowStarter.gameContext.getPackageName(), 0);
			 versionName = pInfo.versionName;
			 }
			 catch (PackageManager.NameNotFoundException e) {
				 // Do nothing	
			 }
		
		nameValuePairs.add(new BasicNameValuePair("action", "postscore"));
		nameValuePairs.add(new BasicNameValuePair("level", "" + WowStarter.currentLevel));
		nameValuePairs.add(new BasicNameValuePair("score", ""+ WowStarter.currentScore));
		nameValuePairs.add(new BasicNameValuePair("packageversion", "" + versionName));
		nameValuePairs.add(new BasicNameValuePair("phone", "" + Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("osversion", "" + Build.VERSION.RELEASE));					
	}

	@Override
	protected void onPreExecute() {

	}

	/**
	 * The first character is skipped, and "1" in the second marks success. Returns the text after
	 * it, or null for a failure: a shorter string such as the offline "0", an empty list or a null
	 * element.
	 */
	protected String getPayload(ArrayList<String> responseText) {
		try {
			String str = responseText.get(0);
			if (str.substring(1, 2).equals("1")) {
				return str.substring(2);
			}
		} catch (Exception ex){
			// HTTP response error
		}
		return null;
	}

	// parse response and assign values to public variables, the payload
	// holds the values separated by <>; returns true when all were read
	protected boolean parseResponse(ArrayList<String> responseText) {
		try {
			String str_array[];
			String str = getPayload(responseText);
			if (str != null) {
				// Expects eight fields in order: total, score progress, level progress, list
				// position, next score, next user, first score, first user. For example,
				// "12<>3<>2<>9<>400<>u1<>900<>u2" gives totalScores 12 and firstUser "u2".
				str_array = str.split("<>");
				str = str_array[0];
				// A missing or non-numeric field throws partway through. Earlier fields are then
				// updated and later ones keep their previous values.
				totalScores = Integer.parseInt(str);
				scoreProgress = Integer.parseInt(str_array[1]);
				levelProgress = Integer.parseInt(str_array[2]);
				scoreListPos = Integer.parseInt(str_array[3]);
				nextScore = Integer.parseInt(str_array[4]);
				nextUser = str_array[5];	
				firstScore = Integer.parseInt(str_array[6]);	
				firstUser = str_array[7];					
				return true;
			}
		} catch (Exception ex){
			// HTTP response error
		}
		return false;
	}

	@Override
	protected void onPostExecute(ArrayList<String> result) {
		super.onPostExecute(result);
		// Runs on the UI thread after doInBackground, so the public fields change only once the
		// task completes.
		parseResponse(result);
	}
	
	

}
