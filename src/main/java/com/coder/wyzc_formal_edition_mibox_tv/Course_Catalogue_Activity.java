/*
 * Shows one course tree's catalogue as a single list, in which each chapter's title row is
 * followed by its lesson rows, fetched page by page from the course API. The tree id comes from
 * the Intent. A CourseCatalogueAsyncTask downloads, decrypts and parses each page on
 * Constants.exec and appends chapters to aptersList; onPostExecute then copies that list into
 * aptersList_group on the UI thread. CourseCatalogueAdapter flattens aptersList_group into rows
 * behind a SlideExpandableListAdapter wrapper. Clicking past the last adapter row asks for the
 * next page while page is below pageNum, and clicking a lesson either opens PlayVideoActivity or
 * explains by toast why it cannot play.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.wyzc.formal_edition_mibox_adapter.SlideExpandableListAdapter;
import com.coder.wyzc_formal_edition_mibox_tv.view.CustomListView;
import com.coder.wyzc_formal_edition_mibox_tv.entity.CourseChApter;
import com.coder.wyzc_formal_edition_mibox_tv.util.CCM_File_down_up;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.Decrypt_Utils;
import com.coder.wyzc_formal_edition_mibox_tv.util.NetworkUtil;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paging state (page, pageNum, group_number) and both chapter lists live in fields shared by the
 * click handler, the background task and the adapter.
 */
public class Course_Catalogue_Activity extends Activity {

    private String levelId;
    private String treeid;
    private String tree_name;
    private String title;
    private String pic;
    private String level;
    private String studyNum;
    private String teacherName;
    private CustomListView my_listview;
    private CourseCatalogueAdapter adapter;
    private LinearLayout classify_jiazai_layout;
    /**
     * Chapter list the adapter reads. After each successful fetch it is replaced on the UI thread
     * by a fresh copy of aptersList, and it is passed whole to the player as video_list.
     */
    private ArrayList<CourseChApter> aptersList_group;
    /**
     * Chapters gathered from every fetched page, appended from the background thread; the adapter
     * reads only the copy in aptersList_group.
     */
    private ArrayList<CourseChApter> aptersList;
    /**
     * Running chapter counter that is never reset between pages, so numbering continues: if page 1
     * holds 10 chapters they get 1 to 10, and page 2 starts at 11.
     */
    private int group_number = 0;
    /**
     * Last page requested, starting at 1. It is raised before a load-more fetch and lowered again
     * if that fetch fails, so a retry asks for the same page.
     */
    private int page=1;
    /**
     * Each successful page appends one map holding stuStatus, url, finish, tidNum and lastPlayPos.
     */
    private ArrayList<HashMap<String, String>> arrayList_basic;// 存放基础信息
    /**
     * Total page count from the server. The background task writes it and the click handler
     * compares it with page; it stays 0 until a response has been parsed.
     */
    private int pageNum;
    private LinearLayout main_no_info_layouts;
    private PublicUtils pu;
    /**
     * The list view is bound to this wrapper rather than to the adapter, so onPostExecute notifies
     * the wrapper, and the click handler collapses any open row through it.
     */
    public SlideExpandableListAdapter slideAdapter;
    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_catalogue);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Supplies the login state, user id, tokens and device id used by the request and by the
        // login checks.
        pu = new PublicUtils(Course_Catalogue_Activity.this);
        Intent intent = getIntent();
        levelId = intent.getStringExtra("levelId");
        treeid = intent.getStringExtra("treeid");
        tree_name = intent.getStringExtra("tree_name");
        title = intent.getStringExtra("title");
        pic = intent.getStringExtra("pic");
        level = intent.getStringExtra("level");
        studyNum = intent.getStringExtra("studyNum");
        teacherName = intent.getStringExtra("teacherName");
        aptersList_group=new ArrayList<CourseChApter>();
        arrayList_basic=new ArrayList<HashMap<String, String>>();
        aptersList=new ArrayList<CourseChApter>();
        my_listview=(CustomListView)findViewById(R.id.my_listview);
        my_listview.setCanRefresh(false);
        classify_jiazai_layout=(LinearLayout)findViewById(R.id.classify_jiazai_layout);
        main_no_info_layouts=(LinearLayout)findViewById(R.id.main_no_info_layouts);
        adapter=new CourseCatalogueAdapter();
        slideAdapter = new SlideExpandableListAdapter(adapter,R.id.catalogue_more_layout,R.id.pop_zong_layout);
        my_listview.setAdapter(slideAdapter);
        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every adapter lookup here uses position-1, so list positions run one ahead of
                // adapter indexes. Any position above getCount() therefore lies past the last
                // catalogue row and is treated as the load-more footer.
                if(position>adapter.getCount()){
                    // More pages remain while page is below pageNum. With pageNum 3, footer clicks
                    // fetch page 2 and then page 3, and a further click only marks loading as
                    // complete.
                    if(pageNum>page){
                        page=page+1;
                        Log.v("CourseCatalogue", "加载第"+page+"页");
                        my_listview.setTVloadMore();
                        // Mode "1" marks a load-more fetch: the full-screen loading layout stays
                        // hidden, and onPostExecute rolls page back on failure.
                        new CourseCatalogueAsyncTask("1").executeOnExecutor(Constants.exec, new String[]{treeid,String.valueOf(page)});
                    }else{
                        my_listview.onLoadMoreComplete_full();
                    }
                }else{
                    // Chapter title rows carry no video, so clicking one only shows a hint.
                    int type = adapter.getItemViewType((position-1));
                    if(type==CourseCatalogueAdapter.TYPE_CATEGORY_ITEM){
                    	Toast.makeText(getApplicationContext(), "标题不能播放,请选择下面的课时播放。", Toast.LENGTH_LONG).show();
                    }else{
	                    // Lesson rows hold the string map built in doInBackground, so url_content
	                    // and sevenDayLimit are the server's lesson fields.
	                    HashMap<String, String> map = (HashMap<String, String>) adapter.getItem((position-1));
                        String url_content = map.get("url_content");
                        String sevenDayLimit=map.get("sevenDayLimit");
                        // Any expanded row is collapsed before the lesson is acted on, whichever
                        // branch follows.
                        if(slideAdapter.isAnyItemExpanded()){
                            slideAdapter.collapseLastOpen();
                        }
                        // A non-empty url_content means the lesson can be played; an empty one
                        // marks it locked and leads to the toast branch below.
                        if (url_content.length() != 0&&!TextUtils.isEmpty(url_content)) {
                            // Without a network the player is not started; a dialog instead offers
                            // to open the system settings.
                            if (!NetworkUtil.isNetworkAvailable(Course_Catalogue_Activity.this)) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        Course_Catalogue_Activity.this);
                                builder.setTitle("提示");
                                builder.setMessage("请检查网络连接。");
                                builder.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                // 跳转到系统的系统设置界面
                                                if (Constants.API_LEVEL_11) {
                                                    startActivity(new Intent(
                                                            Settings.ACTION_SETTINGS));
                                                } else {
                                                    startActivity(new Intent(
                                                            Settings.ACTION_WIRELESS_SETTINGS));
                                                }
                                            }
                                        });
                                builder.setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                builder.create().show();
                            } else {
                                Intent intent = new Intent(
                                        Course_Catalogue_Activity.this,
                                        PlayVideoActivity.class);
                                // The player receives the clicked lesson map, every chapter
                                // fetched so far, an online flag and the tree id.
                                intent.putExtra("video_map", map);
                                intent.putExtra("video_list", aptersList_group);
                                intent.putExtra("flag", "online");
                                intent.putExtra("treeid", treeid);
                                startActivity(intent);
                            }
                        } else{
                        	// For a locked lesson the login check comes first. A logged-in user
                        	// then gets the seven-day wait message when sevenDayLimit is "1", and
                        	// the purchase message for any other value.
                        	if(TextUtils.isEmpty(pu.getIsLogin())){
                        		Toast.makeText(getApplicationContext(), "您还没有登录哦~", Toast.LENGTH_SHORT).show();
                        	}else{
                        		if(sevenDayLimit.equals("1")){
                        			Toast.makeText(getApplicationContext(), "七天之后方可观看", Toast.LENGTH_SHORT).show();
                        		}else{
                        			Toast.makeText(getApplicationContext(), "请到官方网站购买观看权限。", Toast.LENGTH_SHORT).show();
                        		}
                        	}
                        }
                
                    }
                }
                
            }
        });
        my_listview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The same one-position offset applies here. Storing the adapter index and
				// redrawing lets getView color only that row.
				adapter.setSelectItem(position-1);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
        //加载数据
        new CourseCatalogueAsyncTask("0").executeOnExecutor(Constants.exec, new String[]{treeid,String.valueOf(1)});
       
    }

    /**
     * Fetches one catalogue page for params {treeid, page} and merges it into the activity's
     * fields. The mode string changes only the UI handling: "0" is the first load with the loading
     * layout shown, and "1" is a load-more that reports completion to the list and undoes the page
     * increment on failure.
     */
    private class CourseCatalogueAsyncTask extends AsyncTask<String, Integer, Boolean> {
    	private String isload_more;
    	/**
    	 * Course-level fields of this page; each task builds a new map and adds it to
    	 * arrayList_basic.
    	 */
    	private HashMap<String, String> hashMap = new HashMap<String, String>();
    	/**
    	 * Server message. On a successful fetch for a logged-in user, a non-empty value triggers
    	 * the sign-out handling in onPostExecute.
    	 */
    	private String msg;
        public CourseCatalogueAsyncTask(String isload_more) {
			this.isload_more=isload_more;
		}

		@Override
        protected Boolean doInBackground(String... params) {
            try {
                // Runs onProgressUpdate on the UI thread, so the loading layout is set before the
                // blocking network read starts.
                publishProgress(1);
                // The request sends the tree id, user id, both OAuth tokens, preNum=10, the page
                // number and the device id. The blocking read is acceptable because this runs off
                // the UI thread.
                String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(
                		"https://api.courses.example/index.php?a=game&m=Mobile3&m3u8=1&TV=1&c=getTreeVideo&"
                                + "treeid=" + params[0]
                                + "&mid=" + pu.getUid()
                                + "&oauth_token="+pu.getOauth_token()
                                + "&oauth_token_secret="+pu.getOauth_token_secret()
                                + "&preNum=10" + "&p="+ params[1]
                                + "&deviceId="+pu.getImeiNum()
                        );
                // An empty response, a code other than "1000" or a missing data object each return
                // false. A missing field makes a JSON getter throw, and the catch below turns that
                // into false as well.
                if(!TextUtils.isEmpty(jsonStrDes)){
                	String jsonStr=Decrypt_Utils.decode("YOUR_KEY", jsonStrDes);
                	 Log.v("CourseCatalogue", "获取课程目录信息:" + jsonStr);
                	 JSONObject jsonO = new JSONObject(jsonStr);
                     String code=jsonO.getString("code");
                     msg=jsonO.getString("msg");
                     if(code.equals("1000")){
                    	 if(jsonO.has("data")){
                    		 String jsonDec=jsonO.getString("data");
                    		 JSONObject jsonObject =new JSONObject(jsonDec);
                             String stuStatus=jsonObject.getString("stuStatus");
                             long lastPlayPos=jsonObject.getLong("lastPlayPos");
                             String url=jsonObject.getString("url");
                             String finish=jsonObject.getString("finish");
                             // Each page's response overwrites pageNum, so the click handler
                             // compares against the latest total.
                             pageNum =jsonObject.getInt("pageNum");
                             String tidNum =jsonObject.getString("tidNum");
                             hashMap.put("stuStatus", stuStatus);
                             hashMap.put("url",url);
                             hashMap.put("finish", finish);
                             hashMap.put("tidNum", tidNum);
                             hashMap.put("lastPlayPos", String.valueOf(lastPlayPos));
                             arrayList_basic.add(hashMap);
                             if (jsonObject.has("data")) {
                                 String dataString = jsonObject.getString("data");
                                 JSONArray jsonArray = new JSONArray(dataString);
                                 // Each element of the inner data array becomes one CourseChApter,
                                 // and its videos array becomes that chapter's list of lesson
                                 // maps.
                                 for (int i = 0; i < jsonArray.length(); i++) {
                                     ArrayList<HashMap<String, String>> arrayList_child = new ArrayList<HashMap<String, String>>();
                                     JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                     String taskname = jsonObject2.getString("taskname");
                                     String randid = jsonObject2.getString("randid");
                                     String free = jsonObject2.getString("free");
                                     String per_complete = jsonObject2.getString("per_complete");
                                     CourseChApter chapter = new CourseChApter();
                                     chapter.setName(taskname);
                                     chapter.setRandid(randid);
                                     chapter.setFree(free);
                                     chapter.setPer_complete(per_complete);
                                     group_number = group_number + 1;
                                     chapter.setNumber(String.valueOf(group_number));
                                     // A chapter without videos still receives an empty lesson
                                     // list and is added with no lessons.
                                     if (jsonObject2.has("videos")) {
                                         String stringvideos = jsonObject2.getString("videos");
                                         JSONArray jsonArray_content = new JSONArray(stringvideos);
                                         for (int j = 0; j < jsonArray_content.length(); j++) {
                                             HashMap<String, String> hashMap2 = new HashMap<String, String>();
                                             JSONObject jsonObject3 = jsonArray_content.getJSONObject(j);
                                             String id = jsonObject3.getString("id");
                                             String tid = jsonObject3.getString("tid");
                                             String sort = jsonObject3.getString("sort");
                                             String pic = jsonObject3.getString("pic");
                                             String name = jsonObject3.getString("name");
                                             String url_content = jsonObject3.getString("url");
                                             String sevenDayLimit=jsonObject3.getString("sevenDayLimit");
                                             String goldNum = jsonObject3.getString("goldNum");
                                             String status = jsonObject3.getString("status");
                                             long lastPlayPos_content = jsonObject3.getLong("lastPlayPos");
                                             long position = jsonObject3.getLong("position");
                                             long duration = jsonObject3.getLong("duration");
                                             String processStatus = jsonObject3.getString("processStatus");
                                             hashMap2.put("id", id);
                                             hashMap2.put("tid", tid);
                                             hashMap2.put("sort", sort);
                                             hashMap2.put("pic", pic);
                                             // The chapter name is copied into every lesson map,
                                             // so each lesson carries its own chapter title.
                                             hashMap2.put("taskname", taskname);
                                             hashMap2.put("name", name);
                                             hashMap2.put("url_content", url_content);
                                             hashMap2.put("status", status);
                                             hashMap2.put("goldNum", goldNum);
                                             hashMap2.put("lastPlayPos_content", String.valueOf(lastPlayPos_content));
                                             hashMap2.put("position", String.valueOf(position));
                                             hashMap2.put("duration", String.valueOf(duration));
                                             hashMap2.put("processStatus", processStatus);
                                             hashMap2.put("sevenDayLimit", sevenDayLimit);
                                             arrayList_child.add(hashMap2);
                                         }
                                     }
                                     chapter.setList(arrayList_child);
                                     // Chapters are appended rather than replaced, so aptersList
                                     // holds every page fetched so far.
                                     aptersList.add(chapter);
                                 }
                             }
                             return true;
                    	 }else{
                    		return false; 
                    	 }
                    	 
                     }else{
                    	 return false;
                     }
                }else{
                	 return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {// 提示下载
                // Only the first load ("0") shows the full-screen loading layout; the load-more
                // modes keep it hidden.
                if(!isload_more.equals("2")&&!isload_more.equals("1")){
                    classify_jiazai_layout.setVisibility(View.VISIBLE);
                }
                else{
                    classify_jiazai_layout.setVisibility(View.GONE);
                }
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The loading layout is hidden whatever the result.
            classify_jiazai_layout.setVisibility(View.GONE);
            if (result) {
                // The fresh copy is taken on the UI thread, so the adapter reads a list that the
                // background thread does not append to, and that list includes every page so far.
                aptersList_group=new ArrayList<CourseChApter>(aptersList);
                slideAdapter.notifyDataSetChanged();
                if(isload_more.equals("1")){
                    my_listview.onLoadMoreComplete();
                }
                // An empty catalogue shows the no-info layout and stops load-more. Otherwise
                // load-more stays enabled with auto-loading off, and footer clicks in onItemClick
                // drive it.
                if(aptersList_group.size()==0){
                    main_no_info_layouts.setVisibility(View.VISIBLE);
                    my_listview.setCanLoadMore(false);
                }else{
                    main_no_info_layouts.setVisibility(View.GONE);
                    my_listview.setCanLoadMore(true);
                    my_listview.setAutoLoadMore(false);
                }
                // For a logged-in user, a non-empty msg on a successful fetch is treated as a
                // sign-in on another device: stored user info is cleared and the user is asked to
                // log in again.
                if(!TextUtils.isEmpty(pu.getIsLogin())){
                	if(!TextUtils.isEmpty(msg)){
                	    //清空用户信息
                	    pu.clearUserInfo();
                	    Toast.makeText(getApplicationContext(), "检测您的账号已经在其他设备登录，请重新登录。", Toast.LENGTH_LONG).show();
                	}
                } 
            } else if (isload_more.equals("1")) {
                // A failed load-more undoes the page increment from onItemClick, so the next
                // footer click requests the same page.
                page=page-1;
                my_listview.onLoadMoreComplete();
            } else {
                // A failed first load leaves the list empty, so the no-info layout is shown and
                // load-more is disabled.
                main_no_info_layouts.setVisibility(View.VISIBLE);
                my_listview.setCanLoadMore(false);
            }
        }
    }

    /**
     * Flattens aptersList_group into rows. Each chapter contributes getItemCount() rows, its title
     * row (type 0) first and then lesson rows (type 1). An index is mapped to a chapter by
     * subtracting the running total of the earlier chapters' counts.
     */
    class CourseCatalogueAdapter extends BaseAdapter{

    	private static final int TYPE_CATEGORY_ITEM = 0;
        private static final int TYPE_ITEM = 1;
        /**
         * Adapter index of the highlighted row; -1 means none.
         */
        private int selectItem = -1;
        
        @SuppressWarnings("unchecked")
        @Override
        public int getCount() {
            // Sums each chapter's row count over a snapshot copy of the list, and returns 0 when
            // the list is null.
            if(aptersList_group!=null){
            	int count = 0;
                CopyOnWriteArrayList<CourseChApter> apters = new CopyOnWriteArrayList<CourseChApter>(aptersList_group);
                for (CourseChApter category : apters) {
                        count = count + category.getItemCount();
                }
                return count;
            }
            else
                return 0;
        }
        
        @SuppressWarnings("unchecked")
		public void addItem(final ArrayList<CourseChApter> tempList) {
                aptersList_group.addAll(tempList);
        }

        @SuppressWarnings("unchecked")
		@Override
        public Object getItem(int position) {
        	// A null list, a negative index or an index above getCount() yields null. An index
        	// equal to the total runs through the loop and also ends at null.
        	if (aptersList_group == null || position < 0 || position > getCount()) {
                return null;
            }
            // Example: with chapter counts 3 and 2, index 4 gives 4-0=4, which is not below 3, so
            // the start moves to 3. Then 4-3=1 is below 2, and the second chapter's item 1 is
            // returned.
            int categroyFirstIndex = 0;
            int size = aptersList_group.size();
            for (CourseChApter category : aptersList_group) {
                size = category.getItemCount();
                int categoryIndex = position - categroyFirstIndex;
                if (categoryIndex < size) {
                    return category.getItem(categoryIndex);
                }
                categroyFirstIndex += size;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
		/**
		 * Two view types let the list recycle views per type, even though both types inflate the
		 * same layout.
		 */
		@Override
        public int getViewTypeCount() {
            return 2;
        }

        @SuppressWarnings("unchecked")
		@Override
        public int getItemViewType(int position) {
            // Out-of-range indexes fall back to a lesson row.
            if (aptersList_group == null || position < 0 || position > getCount()) {
                return TYPE_ITEM;
            }
            int categroyFirstIndex = 0;
            CopyOnWriteArrayList<CourseChApter> apters = new CopyOnWriteArrayList<CourseChApter>(aptersList_group);
            for (CourseChApter category : apters) {
                int size = category.getItemCount();
                // 在当前分类中的索引值
                int categoryIndex = position - categroyFirstIndex;
                // A row is a title row when it is the first row of some chapter. With counts 3 and
                // 2, indexes 0 and 3 are titles, and 1, 2 and 4 are lessons.
                if (categoryIndex == 0) {
                    return TYPE_CATEGORY_ITEM;
                }
                categroyFirstIndex += size;
            }
            return TYPE_ITEM;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Both branches inflate catalogue_list_item and switch between its title and content
            // sections. A recycled view is therefore reset to the right section, whichever row
            // last used it.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_CATEGORY_ITEM:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(Course_Catalogue_Activity.this).inflate(
                                R.layout.catalogue_list_item, null);
                    }
                    LinearLayout catalogue_title_layout=(LinearLayout)convertView.findViewById(R.id.catalogue_title_item_layout);
                    catalogue_title_layout.setVisibility(View.VISIBLE);
                    RelativeLayout catalogue_content_layout=(RelativeLayout)convertView.findViewById(R.id.catalogue_content_layout);
                    catalogue_content_layout.setVisibility(View.GONE);
                    TextView catalogue_number_text=(TextView)convertView.findViewById(R.id.catalogue_number_text);
                    TextView catalogue_title_text=(TextView)convertView.findViewById(R.id.catalogue_title_text);
                    
                    // Title rows cast their item to CourseChApter and lesson rows cast theirs to a
                    // HashMap, so a chapter's getItem must return the chapter at index 0 and
                    // lesson maps after it.
                    CourseChApter chapter=(CourseChApter) getItem(position);
                    String taskname=chapter.getName();
                    String group_number=chapter.getNumber();
                    catalogue_title_text.setText(taskname);
                    catalogue_number_text.setText(group_number);
                    // The highlight compares against the adapter index that onItemSelected stored.
                    if(position == selectItem){
                    	catalogue_title_text.setTextColor(getResources().getColor(R.color.huang3_new));
                    }else{
                    	catalogue_title_text.setTextColor(getResources().getColor(R.color.bai_new));
                    }
                    
                break;
                case TYPE_ITEM:
                    if (convertView == null) {
                        convertView = LayoutInflater.from(Course_Catalogue_Activity.this).inflate(
                                R.layout.catalogue_list_item, null);
                    }
                    LinearLayout catalogue_title_layout_two=(LinearLayout)convertView.findViewById(R.id.catalogue_title_item_layout);
                    catalogue_title_layout_two.setVisibility(View.GONE);
                    RelativeLayout catalogue_content_layout_two=(RelativeLayout)convertView.findViewById(R.id.catalogue_content_layout);
                    catalogue_content_layout_two.setVisibility(View.VISIBLE);
                    ImageView study_state_img=(ImageView)convertView.findViewById(R.id.study_state_img);
                    TextView catalogue_content_title=(TextView)convertView.findViewById(R.id.catalogue_content_title);
                    
                    HashMap<String, String> map = (HashMap<String, String>) getItem(position);
                    String name = map.get("name");
                    String url_content = map.get("url_content");
                    String processStatus=map.get("processStatus");
                    String sevenDayLimit=map.get("sevenDayLimit");
                    catalogue_content_title.setText(name);
                    RelativeLayout seven_day_linear=(RelativeLayout)convertView.findViewById(R.id.seven_day_linear);
                    // Locked lessons (empty url_content) show the lock icon. The seven-day notice
                    // is switched only for a logged-in user, so for a guest it keeps whatever
                    // visibility the recycled view had.
                    if(TextUtils.isEmpty(url_content)||url_content.length()==0){
                        study_state_img.setImageResource(R.drawable.video_lock_img);
                        if(!TextUtils.isEmpty(pu.getIsLogin())){
                            if(sevenDayLimit.equals("1")){
                                seven_day_linear.setVisibility(View.VISIBLE);
                            }else{
                                seven_day_linear.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        seven_day_linear.setVisibility(View.GONE);
                        // processStatus must parse as an integer, or getView throws. Values 0, 1
                        // and 2 pick the not-started, in-progress and finished icons; any other
                        // value leaves the icon unchanged.
                        switch (Integer.parseInt(processStatus)) {
                        case 0:
                            study_state_img.setImageResource(R.drawable.not_study_img);
                            break;
                        case 1:
                            study_state_img.setImageResource(R.drawable.study_ing_img);
                            break;
                        case 2:
                            study_state_img.setImageResource(R.drawable.study_finsh_img);
                            break;
                        }
                    }
                    // Lesson rows use the same highlight rule as title rows, keyed on the stored
                    // adapter index.
                    if(position == selectItem){
                    	catalogue_content_title.setTextColor(getResources().getColor(R.color.huang3_new));
                    }else{
                    	catalogue_content_title.setTextColor(getResources().getColor(R.color.bai_new));
                    }
                break;
            }
            return convertView;
        }
        /**
         * Only stores the index; callers must notify the adapter afterwards for the colors to
         * change.
         */
        public void setSelectItem(int selectItem)
		{
			this.selectItem = selectItem;
		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The StatService calls are paired with the lifecycle, so the statistics library sees each
        // resume together with its matching pause.
        StatService.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
