/*
 * Splash screen that stores the device id, fetches the channel list on a background task, then
 * hands that list to MainActivity and closes. The id is written to shared preferences first
 * because the task reads it back from there to build the request. The server's answer is Base64
 * DES text that is decrypted and parsed, and any failure yields an empty list instead of an error
 * screen.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.coder.wyzc_formal_edition_mibox_tv.util.CCM_File_down_up;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 启动页：获取频道列表后打开首页
 */
public class WelcomeActivity extends Activity {
	private PublicUtils pu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		pu = new PublicUtils(this);
		pu.setImeiNum(PublicUtils.getIMEI(this));
		// Runs on the executor in Constants.exec, not on AsyncTask's default serial one.
		new Channel_AsyncTask().executeOnExecutor(Constants.exec);
	}

	private class Channel_AsyncTask extends AsyncTask<String, Integer, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
			ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
			try {
				String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
						Constants.BASE_URL + "&c=getChannelList&deviceId=" + pu.getImeiNum());
				// A null or empty body, which is what CCM_File_down_up returns on failure, skips
				// parsing and leaves the list empty.
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.v("devlog", "获取频道列表:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					// Only code "1000" together with a data array fills the list; any other code
					// gives an empty list.
					if (jsonO.getString("code").equals("1000") && jsonO.has("data")) {
						JSONArray jsonArray = jsonO.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("id", jsonObject.getString("id"));
							hashMap.put("title", jsonObject.getString("title"));
							hashMap.put("info", jsonObject.getString("info"));
							hashMap.put("salary", jsonObject.getString("salary"));
							arrayList.add(hashMap);
						}
					}
				}
			} catch (Exception e) {
				// Drops the rows parsed before the failing element, so MainActivity never gets a
				// partial list.
				arrayList.clear();
				e.printStackTrace();
			}
			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Started whether or not there are channels; the ArrayList of HashMaps is Serializable
			// and travels as the "list" extra.
			Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
			intent.putExtra("list", result);
			startActivity(intent);
			// Removes the splash so that Back does not return to it.
			finish();
		}
	}
}
