/*
 * Loads the categories of the channel id passed in the intent on a background task, lists them in
 * the ListView and creates one Course_List_Fragment per category, kept at the same index as its
 * row. When data arrives, only the first fragment is added to the courses container. Each of the
 * others is added the first time its row is clicked. Every click shows the chosen fragment and
 * hides each other fragment already added. Back finishes the activity with result code 1.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.wyzc.formal_edition_mibox_tv.view.MyPublicDialog;
import com.coder.wyzc_formal_edition_mibox_tv.util.CCM_File_down_up;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Course category list; each category shows its courses in its own fragment.
 */
public class Course_List_Activity extends FragmentActivity {

	private ListView course_listview;
	/**
	 * Category rows with keys id, name, info, img and ctime. The list starts empty, so the adapter
	 * shows nothing until the task replaces it.
	 */
	private ArrayList<HashMap<String, String>> arrayList_all = null;
	private PublicUtils pu;
	private String id;
	/**
	 * Index-aligned with arrayList_all, so a clicked row's position picks its fragment.
	 */
	private ArrayList<Course_List_Fragment> list_Fragments;
	private FragmentManager manager;
	/**
	 * Begun in onCreate and committed only once, by onPostExecute, to add the first fragment.
	 */
	private FragmentTransaction transaction;
	private Course_List_Fragment course_List_Fragment;
	private Course_List_Adapter adapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_list);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		pu = new PublicUtils(Course_List_Activity.this);
		// Sent as the channel_id parameter of the category request.
		id = getIntent().getStringExtra("id");
		
		list_Fragments = new ArrayList<Course_List_Fragment>();
		manager = getSupportFragmentManager();
		transaction = manager.beginTransaction();
		
		course_listview = (ListView) findViewById(R.id.course_listview);
		arrayList_all = new ArrayList<HashMap<String,String>>();
		adapter = new Course_List_Adapter();
		course_listview.setAdapter(adapter);
		// Highlights row 0 before any data exists, to match the first fragment that onPostExecute
		// adds.
		adapter.setSelectItem(0);
		course_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A new transaction is needed per click because a committed transaction cannot be
				// reused.
				FragmentTransaction transaction = manager.beginTransaction();
				course_List_Fragment = list_Fragments.get(position);
				// A fragment not yet in the manager gets its category id before the commit, so its
				// onCreateView reads that id when it builds its view and starts its fetch.
				if (!manager.getFragments().contains(course_List_Fragment)) {
					transaction.add(R.id.courses, course_List_Fragment);
					course_List_Fragment.setSelect_id(arrayList_all.get(position).get("id"));
				} 
				transaction.show(course_List_Fragment);
				// Hides only fragments the manager already holds; fragments never added are
				// skipped.
				for (int k = 0; k < list_Fragments.size(); k++) {
					if (k != position) {
						course_List_Fragment = list_Fragments.get(k);
						if (manager.getFragments().contains(course_List_Fragment)) {
							transaction.hide(course_List_Fragment);
						}
					}
				}
				// The commit is skipped while finishing, and allowing state loss avoids an
				// exception if state was already saved.
				if (!isFinishing()) {
					transaction.commitAllowingStateLoss();
				}
				adapter.setSelectItem(position);
				adapter.notifyDataSetChanged();
			}
		});
		new Course_Tag_AsyncTask().executeOnExecutor(Constants.exec, id);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	class Course_List_Adapter extends BaseAdapter {
		/**
		 * -1 matches no position, so no row is highlighted until setSelectItem is called.
		 */
		private int selectItem = -1;
		
		@Override
		public int getCount() {
			return arrayList_all.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList_all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(null == convertView){
				convertView = LayoutInflater.from(Course_List_Activity.this).inflate(R.layout.course_tag_list, null);
			}
			TextView course_tag_text = (TextView) convertView.findViewById(R.id.course_tag_text);
			HashMap<String, String> hashMap = arrayList_all.get(position);
			String name = hashMap.get("name");
			course_tag_text.setText(name);
			// Both branches set a color because a recycled convertView may still carry the other
			// row's color.
			if (position == selectItem) {
				course_tag_text.setTextColor(getResources().getColor(R.color.huang3_new));
			} else {
				course_tag_text.setTextColor(getResources().getColor(R.color.bai_new));
			}
			return convertView;
		}
		
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}
	
	/**
	 * Fetches the category list off the UI thread. A loading dialog is shown through
	 * onProgressUpdate and dismissed in onPostExecute, which then publishes the rows.
	 */
	private class Course_Tag_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		private Dialog dialog;
		/**
		 * Filled only on the background thread and swapped into arrayList_all in onPostExecute, so
		 * the adapter never reads a half-filled list.
		 */
		ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			try {
				// Makes onProgressUpdate run on the UI thread and show the dialog while the
				// request is in progress.
				publishProgress(1);
				CCM_File_down_up cfd = new CCM_File_down_up();
				String jsonStrDes = cfd.read_Json_NoThread("http://www.courses.example/index.php?a=game&m=Mobile3&m3u8=1&TV=1&c=getMajorList&channel_id="+params[0]+"&deviceId="+pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.v("devlog", "\u83b7\u53d6\u8bfe\u7a0b\u5217\u8868\u6807\u7b7e\u6570\u636e:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					// Only code "1000" with a data field counts as success. The data value is a
					// string parsed again as an array. A missing key in any item throws, and the
					// catch below turns that into false.
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i=0;i<jsonArray.length();i++) {
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject =jsonArray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String name = jsonObject.getString("name");
							String info = jsonObject.getString("info");
							String img = jsonObject.getString("img");
							String ctime = jsonObject.getString("ctime");
							hashMap.put("id", id);
							hashMap.put("name", name);
							hashMap.put("info", info);
							hashMap.put("img", img);
							hashMap.put("ctime", ctime);
							arrayList.add(hashMap);
						}
						flag = true;
					} else {
						flag = false;
					}
				} else {
					flag = false;
				}
				
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == 1) {
				if (!isFinishing()) {
					dialog = MyPublicDialog.createLoadingDialog(Course_List_Activity.this, "\u8bf7\u7a0d\u5019...");
					dialog.show();
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is null if the activity was already finishing when the progress update
			// ran.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result) {
				arrayList_all = arrayList;
				adapter.notifyDataSetChanged();
				// A successful response with no categories shows the same toast as a failure.
				if (arrayList_all.size() == 0) {
					Toast.makeText(Course_List_Activity.this, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\u3002", Toast.LENGTH_SHORT).show();
				} else {
					// For three categories, three fragments are added to list_Fragments, and only
					// fragment 0 is added and committed, with category 0's id.
					for (int i=0; i<arrayList_all.size(); i++) {
						course_List_Fragment = new Course_List_Fragment();
						if (i == 0) {
							transaction.add(R.id.courses, course_List_Fragment);
							course_List_Fragment.setSelect_id(arrayList_all.get(0).get("id"));
							if (!isFinishing()) {
								transaction.commitAllowingStateLoss();
							}
						}
						list_Fragments.add(course_List_Fragment);
					}
				}
			} else {
				Toast.makeText(Course_List_Activity.this, "\u8fde\u63a5\u670d\u52a1\u5668\u5931\u8d25\u3002", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// A repeat count of 0 finishes the activity only on the first press of a held key, and
		// result 1 is reported to the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(1);
			finish();
		} else {
			flag =super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
