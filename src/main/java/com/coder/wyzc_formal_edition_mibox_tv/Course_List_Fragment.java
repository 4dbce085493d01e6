/*
 * Shows one category's courses as a grid split into groups, with one button per group. The
 * activity must call setSelect_id before the view is created, because onCreateView reads it and
 * starts the fetch with it. The task parses group names into arrayList_group_all and each group's
 * courses into childList_group_all. onPostExecute builds the buttons and fills the grid from the
 * first group. A button click copies its group's courses into the grid's list, and a course click
 * opens Course_Catalogue_Activity with that course's fields as extras.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.coder.wyzc.formal_edition_mibox_adapter.Course_list_Adapter;
import com.coder.wyzc_formal_edition_mibox_tv.util.CCM_File_down_up;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Course grid of one category, grouped by sub-category buttons.
 */
public class Course_List_Fragment extends Fragment {
	
	private View v;
	private PublicUtils pu;
	/**
	 * Copied from select_id in onCreateView. It is null if setSelect_id was never called.
	 */
	private String major_id;
	
	private LinearLayout course_classify_layout;// container of the group buttons
	private GridView crouse_gridview;
	private LinearLayout classify_jiazai_layout;// loading indicator
	private LinearLayout main_no_info_layouts;// shown when there is no data
	private ArrayList<String> arrayList_group_all;// group names
	/**
	 * Keyed by group name. If two groups share a name, the later list replaces the earlier one,
	 * while the name is still listed twice, so both buttons show the later group's courses.
	 */
	private HashMap<String, ArrayList<HashMap<String, String>>> childList_group_all;// courses per group name
	/**
	 * Given to the adapter at creation and afterwards only cleared and refilled in place, never
	 * reassigned, so that notifyDataSetChanged redraws the grid.
	 */
	private ArrayList<HashMap<String, String>> arrayList;
	private ArrayList<Button> arrayList_button;// group buttons
	private Course_list_Adapter adapter;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu = new PublicUtils(getActivity());
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.coruse_grid_frament, container, false);
		major_id = getSelect_id();
		course_classify_layout = (LinearLayout) v.findViewById(R.id.course_classify_layout);
		crouse_gridview = (GridView) v.findViewById(R.id.all_crouse_gridview);
		classify_jiazai_layout = (LinearLayout) v.findViewById(R.id.classify_jiazai_layout);
		main_no_info_layouts = (LinearLayout) v.findViewById(R.id.main_no_info_layouts);
		// Rebuilt each time the view is created, so a recreated view starts with no groups and
		// fetches again.
		arrayList_group_all = new ArrayList<String>();
		childList_group_all = new HashMap<String, ArrayList<HashMap<String,String>>>();
		arrayList = new ArrayList<HashMap<String,String>>();
		arrayList_button = new ArrayList<Button>();
		adapter = new Course_list_Adapter(getActivity(), arrayList);
		crouse_gridview.setAdapter(adapter);
		
		crouse_gridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		crouse_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The position indexes arrayList, which holds only the currently selected group's
				// courses.
				HashMap<String, String> hashMap = arrayList.get(position);
				String levelId = hashMap.get("levelId");
				String treeid = hashMap.get("treeid");
				String tree_name = hashMap.get("tree_name");
				String title = hashMap.get("title");
				String pic = hashMap.get("pic");
				String level = hashMap.get("level");
				String studyNum = hashMap.get("studyNum");
				String teacherName = hashMap.get("teacherName");
				Intent intent = new Intent(getActivity(), Course_Catalogue_Activity.class);
				intent.putExtra("levelId", levelId);
				intent.putExtra("treeid", treeid);
				intent.putExtra("tree_name", tree_name);
				intent.putExtra("title", title);
				intent.putExtra("pic", pic);
				intent.putExtra("level", level);
				intent.putExtra("studyNum", studyNum);
				intent.putExtra("teacherName", teacherName);
				startActivity(intent);
			}
		});
		
		// major_id arrives as params[0] and becomes the major_id request parameter.
		new Course_List_AsyncTask().executeOnExecutor(Constants.exec, major_id);
		
		return v;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		// Reports the pause and resume of this fragment to StatService.
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	public String getSelect_id() {
		return select_id;
	}
	
	public void setSelect_id(String select_id) {
		this.select_id = select_id;
	}
	
	/**
	 * Set by the activity before the fragment is committed, and read once in onCreateView.
	 */
	private String select_id;
	/**
	 * Writes the group collections on the background thread. The UI thread reads them only from
	 * onPostExecute onward.
	 */
	private class Course_List_AsyncTask extends AsyncTask<String, Integer, Boolean>{
		
		@Override
		protected Boolean doInBackground(String... params) {
			boolean flag;
			try {
				publishProgress(1);
				CCM_File_down_up cfd = new CCM_File_down_up();
				String jsonStrDes = cfd.read_Json_NoThread("http://www.courses.example/index.php?a=game&m=Mobile3&m3u8=1&TV=1&c=getCourseList&major_id="+params[0]+"&deviceId="+pu.getImeiNum());
				if (!TextUtils.isEmpty(jsonStrDes)) {
					String jsonStr = Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
					Log.v("devlog", "\u83b7\u53d6\u8bfe\u7a0b\u5217\u8868\u4fe1\u606f:" + jsonStr);
					JSONObject jsonO = new JSONObject(jsonStr);
					String code = jsonO.getString("code");
					if (code.equals("1000") && jsonO.has("data")) {
						String jsonDec = jsonO.getString("data");
						JSONArray jsonArray = new JSONArray(jsonDec);
						for (int i=0; i<jsonArray.length(); i++) {
							// A per-group list that shadows the field of the same name. It is
							// stored in childList_group_all below.
							ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String,String>>();
							
							HashMap<String, String> hashMap = new HashMap<String, String>();
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							String id = jsonObject.getString("id");
							String name = jsonObject.getString("name");
							hashMap.put("id", id);
							hashMap.put("name", name);
							
							// The name is added even when the group has no tree, so that group
							// gets an empty course list.
							arrayList_group_all.add(name);
							if (jsonObject.has("tree")) {
								String json_tree = jsonObject.getString("tree");
								JSONArray tree_array = new JSONArray(json_tree);
								for (int j=0; j<tree_array.length(); j++) {
									HashMap<String, String> hashMap_tree = new HashMap<String, String>();
									JSONObject jsonObject_tree = tree_array.getJSONObject(j);
									String levelId = jsonObject_tree.getString("levelId");
									String treeid = jsonObject_tree.getString("treeid");
									String tree_name = jsonObject_tree.getString("name");
									String title = jsonObject_tree.getString("title");
									String pic = jsonObject_tree.getString("pic");
									String level = jsonObject_tree.getString("level");
									String studyNum = jsonObject_tree.getString("studyNum");
									// Stays null when there is no teacher field. With several
									// teachers the loop keeps the last one, so for two teachers
									// the second teacher's name is stored.
									String teacherName = null;
									if (jsonObject_tree.has("teacher")) {
										String teacher = jsonObject_tree.getString("teacher");
										JSONArray jsonArray1 = new JSONArray(teacher);
										for (int k=0; k<jsonArray1.length(); k++) {
											JSONObject jsonObject2 = jsonArray1.getJSONObject(k);
											teacherName = jsonObject2.getString("teacherName");
										}
									}
									hashMap_tree.put("levelId", levelId);
									hashMap_tree.put("treeid", treeid);
									hashMap_tree.put("tree_name", tree_name);
									hashMap_tree.put("title", title);
									hashMap_tree.put("pic", pic);
									hashMap_tree.put("level", level);
									hashMap_tree.put("studyNum", studyNum);
									hashMap_tree.put("teacherName", teacherName);
									arrayList.add(hashMap_tree);
								}
							}
							childList_group_all.put(name, arrayList);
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
				classify_jiazai_layout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
				// The loader is hidden on both success and failure.
				classify_jiazai_layout.setVisibility(View.GONE);
			if (result) {
				if (arrayList_group_all.size() == 0) {
					// A successful response with zero groups shows the no-data layout instead of
					// an empty grid.
					main_no_info_layouts.setVisibility(View.VISIBLE);
				} else {
					main_no_info_layouts.setVisibility(View.GONE);
				}
				for (int i=0; i<arrayList_group_all.size(); i++) {
					// Button creation is skipped while the fragment is detached, because the
					// Button constructor and getResources need an attached activity.
					if (getActivity() != null) {
						final Button button = new Button(getActivity(), null);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						params.setMargins((int)getResources().getDimension(R.dimen.course_classify_button), 0, 0, 0);
						// Weight 1 on every button shares the row's spare width equally among the
						// groups.
						params.weight = 1;
						button.setLayoutParams(params);
						button.setText(arrayList_group_all.get(i));
						button.setTextSize(20);
						button.setBackgroundResource(R.drawable.xiao_fei_lei_touming);
						button.setTextColor(getResources().getColor(R.color.bai_new));
						course_classify_layout.addView(button);
						arrayList_button.add(button);
						
						// Runs on every iteration, but it always recolors button 0, so the first
						// group starts highlighted.
						Button zero_button = arrayList_button.get(0);
						zero_button.setTextColor(getResources().getColor(R.color.huang3_new));
						
						button.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Highlights the clicked button, resets every other button, and
								// loads the group whose name equals the clicked button's text. For
								// example, clicking "B" refills arrayList with
								// childList_group_all.get("B").
								for (int j=0; j<arrayList_button.size(); j++) {
									Button button = arrayList_button.get(j);
									if (button.equals(v)) {
										button.setTextColor(getResources().getColor(R.color.huang3_new));
										arrayList.clear();
										arrayList.addAll(childList_group_all.get(button.getText().toString()));
										adapter.notifyDataSetChanged();
									} else {
										button.setTextColor(getResources().getColor(R.color.bai_new));
									}
								}
							}
						});
						
						// Swaps the background as remote focus moves, so the focused group is
						// visible before it is clicked.
						button.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								if (hasFocus) {
									button.setBackgroundResource(R.drawable.xiao_fen_lei);
								} else {
									button.setBackgroundResource(R.drawable.xiao_fei_lei_touming);
								}
							}
						});
					}
				}
				// The grid first shows group 0, matching the highlighted first button.
				if (arrayList_group_all.size() > 0) {
					String zero_name = arrayList_group_all.get(0);
					arrayList.addAll(childList_group_all.get(zero_name));
					adapter.notifyDataSetChanged();
				}
			} else {
				// On failure the no-data layout is shown and no buttons are built.
				main_no_info_layouts.setVisibility(View.VISIBLE);
			}
		}
	}
}
