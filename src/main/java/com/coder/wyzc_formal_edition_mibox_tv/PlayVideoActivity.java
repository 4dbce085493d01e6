/*
 * Plays course videos full screen in landscape with a Vitamio VideoView, driven by D-pad keys, and
 * resumes each episode where it was left. onCreate flattens the chapter list from the intent into
 * select_arrayList, builds three popups (title bar, seek bar, episode grid) and loads the first
 * URL through playVideoInfo; onResume then seeks through firstplayStartVideo. The buffering-end
 * info event starts playback and shows the bars, and mDismissHandler refreshes the seek bar every
 * second and hides the popups after five idle seconds. Positions are saved in SharedPreferences
 * under id+tid and, when logged in, reported through ReportVideoProgressDao.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.wyzc_formal_edition_mibox_tv.dao.ReportVideoProgressDao;
import com.coder.wyzc_formal_edition_mibox_tv.dao.ReportVideoProgressDao.ReportListener;
import com.coder.wyzc_formal_edition_mibox_tv.entity.CourseChApter;
import com.coder.wyzc_formal_edition_mibox_tv.util.Constants;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.MediaPlayer.OnBufferingUpdateListener;
import io.vov.vitamio.MediaPlayer.OnCompletionListener;
import io.vov.vitamio.MediaPlayer.OnErrorListener;
import io.vov.vitamio.MediaPlayer.OnInfoListener;
import io.vov.vitamio.MediaPlayer.OnPreparedListener;
import io.vov.vitamio.utils.StringUtils;
import io.vov.vitamio.widget.VideoView;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayVideoActivity extends Activity implements
		OnInfoListener, OnBufferingUpdateListener, OnErrorListener,
		OnPreparedListener, OnCompletionListener,ReportListener{

	private VideoView video_view;
	/**
	 * URL handed to the video view; it keeps its previous value when the new map has no URL or
	 * flag is null.
	 */
	private String play_path;
	/**
	 * Only tested for null or emptiness; it gates URL loading and resume seeking.
	 */
	private String flag;

	/**
	 * Set only in playVideoInfo when flag is non-null; DPAD_UP uses it to preselect the playing
	 * entry in the grid.
	 */
	private String video_id;// 要播放的视频id
	/**
	 * Map of the current episode, replaced on every episode switch; the keys read are id, tid,
	 * name, url_content and lastPlayPos_content.
	 */
	private HashMap<String,String> video_map;

	private PopupWindow pop_top;
	private PopupWindow pop_bottom;
	private View topView;
	private View bottomView;
	private PopupWindow mSelectionsWindow;
	private View mSelectionsView;
	private RelativeLayout videobuffer_bg;// 显示状态的背景
	private TextView paly_course_name;
	private TextView paly_to_course;
	private ImageView pause_img;// 暂停的图片
	private LinearLayout buffer_progress_info;
	private TextView download_rate;
	private TextView gongsi_name;
	private SeekBar seekBar;// 进度
	private TextView current_time, total_time;// 当前时间和总时间
	private GridView select_gridview;

	private Select_Adapter adapter;
	
	private PublicUtils pu;
	/**
	 * position and duration are written only by the PROGRESS_CHANGED handler, in milliseconds.
	 */
	private long position;
	private long duration;
	

	private int screenWidth = 0;
	private int screenHeight = 0;
	/**
	 * One eleventh of the screen height: on a 1080-pixel display it is 98, giving a 98-pixel
	 * bottom bar and a 49-pixel top bar.
	 */
	private int controllerHeight = 0;
	private Display currentDisplay;

	/**
	 * True only after the user pauses with the center key; while true, the buffering-end event
	 * does not restart playback.
	 */
	private Boolean suspended = false;

	/**
	 * what-codes for mDismissHandler: TIMING_HIDE closes the popups, PROGRESS_CHANGED refreshes
	 * the seek bar.
	 */
	private static final int TIMING_HIDE = 0;
	private static final int PROGRESS_CHANGED = 1;

	//上报进度操作
	private ReportVideoProgressDao reportProgressDao;
	/**
	 * Stores, per episode, the last position in ms under the key id concatenated with tid; 0 means
	 * fall back to the reported position.
	 */
	private SharedPreferences sp;
	
	private ArrayList<CourseChApter> video_list;
	private String treeid;

	/**
	 * Playable episodes from every chapter in chapter order; a grid position and the onCompletion
	 * index both refer to this list.
	 */
	private ArrayList<HashMap<String, String>> select_arrayList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// checkVitamioLibs returns false when the Vitamio native libraries are not yet usable, and
		// onCreate then stops before setContentView.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.activity_play_video);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		sp = getSharedPreferences(Constants.share_pre_name, MODE_PRIVATE);
		currentDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = currentDisplay.getWidth();
		screenHeight = currentDisplay.getHeight();
		controllerHeight = screenHeight / 11;

		pu=new PublicUtils(PlayVideoActivity.this);
		
		select_arrayList = new ArrayList<HashMap<String, String>>();

		//接收intent数据
		Intent intent=getIntent();
		flag=intent.getStringExtra("flag");
		treeid = intent.getStringExtra("treeid");
		// Unchecked casts: the caller must have put these extras as a Serializable HashMap and
		// ArrayList.
		video_map=(HashMap<String,String>) intent.getSerializableExtra("video_map");
		video_list=(ArrayList<CourseChApter>) intent.getSerializableExtra("video_list");
	
		
		
		//添加选集数据
		if(video_list!=null){
		for (int i = 0; i < video_list.size(); i++) {
			CourseChApter courseChApter=video_list.get(i);
			ArrayList<HashMap<String,String>> list=courseChApter.getList();
			for(int j=0;j<list.size();j++){
				HashMap<String,String> hashMap=list.get(j);
				String url_content=hashMap.get("url_content");
				if(!TextUtils.isEmpty(url_content)&&url_content.length()!=0){
					select_arrayList.add(hashMap);
				}
			}
		}
		}
		
		
		video_view = (VideoView) findViewById(R.id.video_view);
		video_view.setVideoChroma(0);
		videobuffer_bg = (RelativeLayout) findViewById(R.id.videobuffer_bg);
		paly_to_course = (TextView) findViewById(R.id.paly_to_course);
		pause_img = (ImageView) findViewById(R.id.pause_img);
		buffer_progress_info = (LinearLayout) findViewById(R.id.buffer_progress_info);
		download_rate = (TextView) findViewById(R.id.download_rate);
		gongsi_name = (TextView) findViewById(R.id.gongsi_name);

		topView = this.getLayoutInflater().inflate(R.layout.play_video_top,
				null);
		// Each popup is built from a detached inflated view and shown later with showAtLocation
		// anchored to the video view.
		pop_top = new PopupWindow(topView);
		paly_course_name = (TextView) topView
				.findViewById(R.id.paly_course_name);
		pop_top.setWidth(screenWidth);
		pop_top.setHeight(controllerHeight / 2);
		pop_top.setOutsideTouchable(true);

		bottomView = this.getLayoutInflater().inflate(
				R.layout.play_video_bottom, null);
		pop_bottom = new PopupWindow(bottomView);
		seekBar = (SeekBar) bottomView.findViewById(R.id.seek_bar);
		current_time = (TextView) bottomView.findViewById(R.id.current_time);
		total_time = (TextView) bottomView.findViewById(R.id.total_time);
		pop_bottom.setWidth(screenWidth);
		pop_bottom.setHeight(controllerHeight);
		pop_bottom.setOutsideTouchable(true);

		mSelectionsView = getLayoutInflater().inflate(
				R.layout.play_video_selections, null);
		mSelectionsWindow = new PopupWindow(mSelectionsView);
		select_gridview = (GridView) mSelectionsView
				.findViewById(R.id.select_gridview);
		select_gridview.measure(0, 0);
		mSelectionsWindow.setWidth(screenWidth);
		mSelectionsWindow.setHeight(screenHeight / 4);
		// A focusable popup receives the D-pad keys, so the grid can be navigated while it is
		// open.
		mSelectionsWindow.setFocusable(true);
		mSelectionsWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.video_controller_bg));
		
		// Attached to the grid only when DPAD_UP or DPAD_DOWN opens the episode window.
		adapter=new Select_Adapter();

		//selections选择单集
		select_gridview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// Order matters: the report and the SharedPreferences key use video_map, which
					// still holds the outgoing episode until playVideoInfo replaces it with the
					// chosen one.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						closePopWindow();
						//代表choose条目的集合
						HashMap<String,String> hashMap=select_arrayList.get(position);

						//进行播放上报
						if (TextUtils.isEmpty(pu.getIsLogin())) {
							Log.v("tangcy", "没有登录不上报进度");
						} else {
							Log.v("tangcy", "点击选集开始上报进度"+treeid+video_view.getCurrentPosition()+video_view.getDuration());
							if(reportProgressDao!=null){
								reportProgressDao.startReport(video_map,video_view.getCurrentPosition()+"" ,video_view.getDuration()+"",treeid,pu.getUid()+"",pu.getOauth_token(),pu.getOauth_token_secret(),pu.getImeiNum());
							}
						}
						//播放下一点
						//1.sp中值进行保存
						if(video_view.getCurrentPosition()>=video_view.getDuration()){
							sp.edit().putLong(video_map.get("id")+video_map.get("tid"), 0).commit();
						}else{
							sp.edit().putLong(video_map.get("id")+video_map.get("tid"), video_view.getCurrentPosition()).commit();
						}
						// Stops the old stream before playVideoInfo sets the new URI and
						// playStartVideo seeks in it.
						video_view.stopPlayback();
						closePopWindow();
						//2.与播放上一个视频相类似

						playVideoInfo(hashMap);
						playStartVideo(hashMap);

					}
				});

		select_gridview
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					// Each move through the grid pushes the auto-hide back to five seconds after
					// the latest selection.
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						mDismissHandler.removeMessages(TIMING_HIDE);
						mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE,
								5000);
					}

					public void onNothingSelected(AdapterView<?> parent) {
					}
				});


		// Only sets the URI; the resume seek for this first episode happens in onResume.
		playVideoInfo(video_map);

		video_view.requestFocus();
		video_view.setOnInfoListener(this);
		video_view.setOnBufferingUpdateListener(this);
		video_view.setOnCompletionListener(this);
		video_view.setOnPreparedListener(this);
		video_view.setOnErrorListener(this);
		
		//上报作业初始化
		reportProgressDao=new ReportVideoProgressDao();
		// The activity receives the report outcome through reportSuccess or reportFailure.
		reportProgressDao.setReportListener(this);
	}

	/**
	 * Replaces video_map, then derives play_path: URLs containing ".m3u8" are used as they are,
	 * others go through PublicUtils.createM3u8Url.
	 */
	private void playVideoInfo(HashMap<String,String> playHashMap) {
		video_map=playHashMap;

		// Tested with != null here, while the seek methods use TextUtils.isEmpty, so an empty flag
		// loads the URL but skips resume seeking.
		if(flag!=null){
			String video_name = video_map.get("name");
			String video_url = video_map.get("url_content");
			video_id = video_map.get("id");

			paly_to_course.setText("即将播放:" + video_name);

			if (!TextUtils.isEmpty(video_url)) {
				if (video_url.length() > 0) {
					if (video_url.contains(".m3u8")) {
						play_path = video_url;
					} else {
						// 无格式
						play_path = PublicUtils.createM3u8Url(video_url);
					}
				}

			}
		}

		// Because play_path is a field, a map without a URL leaves the previous path in place and
		// it is set on the view again.
		if (TextUtils.isEmpty(play_path)) {
			Toast.makeText(
					this,
					"Please edit VideoBuffer Activity, and set path"
							+ " variable to your media file URL/path", Toast.LENGTH_LONG)
					.show();
			return;
		} else {
			video_view.setVideoURI(Uri.parse(play_path));
		}
	}
	/**
	 * 第一次播放
	 */
	private void firstplayStartVideo(){
		// Resume rule: a nonzero local position under id+tid wins; else a lastPlayPos_content that
		// is non-empty and not "0"; else 0. Example: local 0 and server "125000" gives
		// seekTo(125000). Running from onResume, it returns to the position onPause just saved.
		if(!TextUtils.isEmpty(flag)){
			// 有断点取断点，没有取上报的断点
			long position = sp.getLong(video_map.get("id")
					+ video_map.get("tid"), 0);
			if (position != 0) {
				video_view.seekTo(position);
			} else {
				// 上报进度
				if (!TextUtils.isEmpty(video_map.get("lastPlayPos_content"))) {
					// A non-numeric server value makes Long.parseLong throw NumberFormatException.
					if(!video_map.get("lastPlayPos_content").equals("0")){
						video_view.seekTo(Long
								.parseLong(video_map
										.get("lastPlayPos_content")));
					}else{
						video_view.seekTo(0);
					}

				} else {
					video_view.seekTo(0);
				}
			}
		}
	}
	/**
	 * 播放视频
	 */
	private void playStartVideo(HashMap<String,String> startHashMap) {
		// Applies the same resume rule as firstplayStartVideo for a newly chosen episode.
		video_map=startHashMap;
		
		// Shows the buffering overlay; onInfo hides it at MEDIA_INFO_BUFFERING_END.
		buffer_progress_info.setVisibility(View.VISIBLE);
		videobuffer_bg.setVisibility(View.VISIBLE);
		gongsi_name.setVisibility(View.VISIBLE);
		// 播放
		if(!TextUtils.isEmpty(flag)){
		// 有断点取断点，没有取上报的断点
		long position = sp.getLong(video_map.get("id")
				+ video_map.get("tid"), 0);
		if (position != 0) {
			video_view.seekTo(position);
		} else {
			// 上报进度
			Log.v("tangcy","继续学习获得播放位置"+video_map.get("lastPlayPos_content"));
			if (!TextUtils.isEmpty(video_map.get("lastPlayPos_content"))) {
				if(!video_map.get("lastPlayPos_content").equals("0")){
					video_view.seekTo(Long
							.parseLong(video_map
									.get("lastPlayPos_content")));
				}else{
					video_view.seekTo(0);
				}
			} else {
				video_view.seekTo(0);
			}
		}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pausing and reporting happen only for a logged-in user; the local save below happens for
		// everyone.
		if(!TextUtils.isEmpty(pu.getIsLogin())){
			if(video_view!=null){
				video_view.pause();
			}
			Log.v("tangcy","开始上报进度"+treeid+video_view.getCurrentPosition()+video_view.getDuration());
			
			if(reportProgressDao!=null){
				reportProgressDao.startReport(video_map,video_view.getCurrentPosition()+"" ,video_view.getDuration()+"",treeid,pu.getUid()+"",pu.getOauth_token(),pu.getOauth_token_secret(),pu.getImeiNum());
			}
		}
		
		// Same end-of-video rule as on episode selection: a finished video is saved as 0.
		if(video_view.getCurrentPosition()>=video_view.getDuration()){
			sp.edit().putLong(video_map.get("id")+video_map.get("tid"), 0).commit();
		}else{
			sp.edit().putLong(video_map.get("id")+video_map.get("tid"), video_view.getCurrentPosition()).commit();
		}
		StatService.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first start and on every return, re-seeking to the saved position.
		firstplayStartVideo();
		StatService.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 视频播放完毕
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		closePopWindow();

		//连续播放下一个
		int playindex=0;
		// Finds the last index whose id and tid both match the finished episode; with no match
		// playindex stays 0 and the entry at index 1 plays next.
		for (int i = 0; i < select_arrayList.size(); i++) {
			HashMap<String,String> hashMap=select_arrayList.get(i);

			if(hashMap.get("id").equals(video_map.get("id"))&&hashMap.get("tid").equals(video_map.get("tid"))){
				 playindex=i;
			}
		}

		//判断是否是最后一条
		if(select_arrayList.size()>playindex+1){
			HashMap<String,String> hashMap=select_arrayList.get(playindex+1);
			String video_url = hashMap.get("url_content");

			if(!TextUtils.isEmpty(video_url)){

				//进行播放上报
				if (!TextUtils.isEmpty(pu.getIsLogin())) {
					if(video_view!=null){
						video_view.pause();
					}
					Log.v("tangcy", "开始上报进度"+treeid+video_view.getCurrentPosition()+video_view.getDuration());
					if(reportProgressDao!=null){
						reportProgressDao.startReport(video_map,video_view.getCurrentPosition()+"" ,video_view.getDuration()+"",treeid,pu.getUid()+"",pu.getOauth_token(),pu.getOauth_token_secret(),pu.getImeiNum());
					}
				}

				//进行播放
				playVideoInfo(hashMap);

				playStartVideo(hashMap);

			}
		}else{
			finish();
		}
	}

	/**
	 * 视频准备完成
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Normal speed and a 128 * 1024 = 131072 byte buffer are set once the stream is ready.
		mp.setPlaybackSpeed(1.0f);
		video_view.setBufferSize(128 * 1024);
	}

	/**
	 * 当出现错误时调用该函数
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled; the only way out of the dialog is its button,
		// which finishes the activity.
		new AlertDialog.Builder(this)
				.setTitle("播放失败")
				.setMessage("未连接到视频资源，请稍后再试")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).show();
		return true;
	}

	/**
	 * 该函数用来显示缓冲的变化
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	/**
	 * 用来显示准备时缓冲的样式
	 */
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Always returns true, so every info event counts as handled here.
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Pauses only a playing video, so buffering during a user pause leaves the pause as it
			// is.
			if (video_view.isPlaying()) {
				video_view.pause();
				buffer_progress_info.setVisibility(View.VISIBLE);
			}
			break;

		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			buffer_progress_info.setVisibility(View.GONE);
			videobuffer_bg.setVisibility(View.GONE);
			gongsi_name.setVisibility(View.GONE);

			// A user pause survives buffering: playback resumes here only when not suspended.
			if (!suspended) {
				video_view.start();
			}

			if (pop_bottom != null && !pop_bottom.isShowing()) {
				pop_bottom.showAtLocation(video_view, Gravity.BOTTOM, 0, 0);
				current_time.setText(StringUtils.generateTime(video_view
						.getCurrentPosition()));// 更新视频播放时间
				total_time.setText(StringUtils.generateTime(video_view
						.getDuration()));// 更新视频总时间
				// Starts the self-reposting one-second progress refresh when the bottom bar is
				// newly shown.
				mDismissHandler.sendEmptyMessage(PROGRESS_CHANGED);
			}

			if (pop_top != null && !pop_top.isShowing()) {
				pop_top.showAtLocation(video_view, Gravity.TOP, 0, 0);
				paly_course_name.setText("正在播放:" + video_map.get("name"));
			}

			// 更新播放进度
			long newposition = video_view.getCurrentPosition();
			String time = StringUtils.generateTime(newposition);
			// Progress is kept in thousandths of the duration: 30000 ms of 120000 ms gives 250; a
			// zero duration gives 0 instead of dividing by zero.
			seekBar.setProgress(video_view.getDuration() > 0 ? (int) (1000L * newposition / video_view.getDuration()) : 0);
			current_time.setText(time);
			// The bars shown above are hidden five seconds later unless a key removes this
			// message.
			mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE, 5000);
			break;

		case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
			// extra carries the download rate, shown with a kb/s suffix.
			download_rate.setText("" + extra + "kb/s" + "  ");
			break;
		}
		return true;
	}

	/**
	 * Dismisses each popup only if it is showing.
	 */
	private void closePopWindow() {
		if (pop_bottom != null && pop_bottom.isShowing()) {
			pop_bottom.dismiss();
		}
		if (pop_top != null && pop_top.isShowing()) {
			pop_top.dismiss();
		}
		if (mSelectionsWindow != null && mSelectionsWindow.isShowing()) {
			mSelectionsWindow.dismiss();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// Every handled key acts only once the buffering background is GONE, which first happens
		// at a buffering-end event.
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (videobuffer_bg.getVisibility() == View.GONE) {

				// Removing the pending hide keeps the bars up while the key is down; onKeyUp posts
				// a new five-second hide.
				mDismissHandler.removeMessages(TIMING_HIDE);
				// Toggles between pause and play and shows or hides the pause icon to match.
				if (!suspended) {
					video_view.pause();
					pause_img.setVisibility(View.VISIBLE);
					suspended = true;
				} else {
					video_view.start();
					pause_img.setVisibility(View.GONE);
					suspended = false;
				}

				if (pop_bottom != null && !pop_bottom.isShowing()) {
					pop_bottom.showAtLocation(video_view, Gravity.BOTTOM, 0, 0);
					current_time.setText(StringUtils.generateTime(video_view
							.getCurrentPosition()));// 更新视频播放时间
					total_time.setText(StringUtils.generateTime(video_view
							.getDuration()));// 更新视频总时间
					mDismissHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}

				if (pop_top != null && !pop_top.isShowing()) {
					pop_top.showAtLocation(video_view, Gravity.TOP, 0, 0);
					paly_course_name.setText("正在播放:" + video_map.get("name"));
				}
			}
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			if (videobuffer_bg.getVisibility() == View.GONE) {

				mDismissHandler.removeMessages(TIMING_HIDE);

				if (pop_top != null && !pop_top.isShowing()) {
					pop_top.showAtLocation(video_view, Gravity.TOP, 0, 0);
					paly_course_name.setText("正在播放:" + video_map.get("name"));
				}

				// Opens the episode grid and selects the entry whose id equals video_id; the
				// bottom bar is dismissed since both sit at the bottom.
				if (mSelectionsWindow != null && !mSelectionsWindow.isShowing()) {
					mSelectionsWindow.showAtLocation(video_view,
							Gravity.BOTTOM, 0, 0);
					select_gridview.setAdapter(adapter);
					//选中正在播放的条目
					for (int i = 0; i < select_arrayList.size(); i++) {
						HashMap<String,String> hashMap=select_arrayList.get(i);
						if(video_id.equals(hashMap.get("id"))){
							select_gridview.setSelection(i);
						}
					}
				}

				if (pop_bottom != null && pop_bottom.isShowing()) {
					pop_bottom.dismiss();
				}
			}
			return true;
		// Same as DPAD_UP but without preselecting the playing entry.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (videobuffer_bg.getVisibility() == View.GONE) {
				mDismissHandler.removeMessages(TIMING_HIDE);
				if (pop_top != null && !pop_top.isShowing()) {
					pop_top.showAtLocation(video_view, Gravity.TOP, 0, 0);
					paly_course_name.setText("正在播放:" + video_map.get("name"));
				}
				if (mSelectionsWindow != null && !mSelectionsWindow.isShowing()) {
					
					mSelectionsWindow.showAtLocation(video_view,
							Gravity.BOTTOM, 0, 0);
					select_gridview.setAdapter(adapter);
				}
				if (pop_bottom != null && pop_bottom.isShowing()) {
					pop_bottom.dismiss();
				}

			}

			return true;
		// Moves the seek bar back by 10 thousandths (1%) and only previews the time; the real seek
		// runs in onKeyUp. Example: 600000 ms at 500 becomes 490, shown as 294000 ms.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (videobuffer_bg.getVisibility() == View.GONE) {
				mDismissHandler.removeMessages(TIMING_HIDE);
				// Stopping the periodic refresh keeps it from overwriting the previewed progress
				// while the key is held.
				mDismissHandler.removeMessages(PROGRESS_CHANGED);
				if (pop_bottom != null && !pop_bottom.isShowing()) {
					pop_bottom.showAtLocation(video_view, Gravity.BOTTOM, 0, 0);
					current_time.setText(StringUtils.generateTime(video_view
							.getCurrentPosition()));// 更新视频播放时间
					total_time.setText(StringUtils.generateTime(video_view
							.getDuration()));// 更新视频总时间
					mDismissHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}

				if (pop_top != null && !pop_top.isShowing()) {
					pop_top.showAtLocation(video_view, Gravity.TOP, 0, 0);
					paly_course_name.setText("正在播放:" + video_map.get("name"));
				}

				// 更新播放进度
				long newposition = (video_view.getDuration() * (seekBar.getProgress() - 10)) / 1000;
				String time = StringUtils.generateTime(newposition);
				seekBar.setProgress(seekBar.getProgress() - 10);
				current_time.setText(time);
				return true;
			}
			break;
		// Mirror of DPAD_LEFT, moving the preview forward by 1%.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (videobuffer_bg.getVisibility() == View.GONE) {
				mDismissHandler.removeMessages(TIMING_HIDE);
				mDismissHandler.removeMessages(PROGRESS_CHANGED);
				if (pop_bottom != null && !pop_bottom.isShowing()) {
					pop_bottom.showAtLocation(video_view, Gravity.BOTTOM, 0, 0);
					current_time.setText(StringUtils.generateTime(video_view
							.getCurrentPosition()));// 更新视频播放时间
					total_time.setText(StringUtils.generateTime(video_view
							.getDuration()));// 更新视频总时间
					mDismissHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}

				if (pop_top != null && !pop_top.isShowing()) {
					pop_top.showAtLocation(video_view, Gravity.TOP, 0, 0);
					paly_course_name.setText("正在播放:" + video_map.get("name"));
				}

				// 更新播放进度
				long newposition = (video_view.getDuration() * (seekBar.getProgress() + 10)) / 1000;
				String time = StringUtils.generateTime(newposition);
				seekBar.setProgress(seekBar.getProgress() + 10);
				current_time.setText(time);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			// Only the first press opens the confirm dialog; auto-repeats fall through to the
			// default handling.
			if (event.getRepeatCount() == 0) {
				AlertDialog.Builder builder = new Builder(this);
				builder.setTitle("提示");
				builder.setMessage("是否结束观看?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				AlertDialog dlg = builder.create();
				dlg.show();
				return true;
			}
			break;
		}
		// Left and right while buffering, and all other keys, reach the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Up, down and center only schedule the five-second hide; left and right also commit the
	 * previewed seek.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE, 5000);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE, 5000);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE, 5000);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			// Converts the seek bar's thousandths back to ms: progress 490 of 600000 ms seeks to
			// 294000; the progress refresh restarts one second later.
			video_view.seekTo((video_view.getDuration() * seekBar.getProgress())
					/ 1000);
			mDismissHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE, 5000);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			video_view.seekTo((video_view.getDuration() * seekBar.getProgress())
					/ 1000);
			mDismissHandler.sendEmptyMessageDelayed(PROGRESS_CHANGED, 1000);
			mDismissHandler.sendEmptyMessageDelayed(TIMING_HIDE, 5000);
			break;
		default:
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	/**
	 * Created during construction on the main thread, so both messages run on the UI thread and
	 * may touch views.
	 */
	private Handler mDismissHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:

				position = video_view.getCurrentPosition();
				duration = video_view.getDuration();
				if (duration > 0) {
					// use long to avoid overflow
					long pos = 1000L * position / duration;
					seekBar.setProgress((int) pos);
				}
				// Buffer percentage times 10 puts it on the same thousandths scale as the main
				// progress: 40% becomes 400.
				int percent = video_view.getBufferPercentage();
				seekBar.setSecondaryProgress(percent * 10);

				current_time.setText(StringUtils
						.generateTime(position));

				msg = obtainMessage(PROGRESS_CHANGED);
				// The delay lines the next update up with the next whole second: at 12345 ms it
				// waits 655 ms.
				sendMessageDelayed(msg, 1000 - (position % 1000));
				break;
			// Closes all three popups; any key press removes this message before it fires.
			case TIMING_HIDE:
				if (pop_bottom != null && pop_bottom.isShowing()) {
					pop_bottom.dismiss();
				}
				if (pop_top != null && pop_top.isShowing()) {
					pop_top.dismiss();
				}
				if (mSelectionsWindow != null && mSelectionsWindow.isShowing()) {
					mSelectionsWindow.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * Both report outcomes are only logged; playback does not depend on them.
	 */
	@Override
	public void reportSuccess(String msg) {
		Log.v("tangcy","上报视频进度成功");
	}
	@Override
	public void reportFailure() {
		Log.v("tangcy","上报视频进度失败");
	}
	
	@Override
	protected void onDestroy() {
		// Pending messages are removed first so the handler does not update views or popups after
		// the activity is gone.
		mDismissHandler.removeMessages(TIMING_HIDE);
		mDismissHandler.removeMessages(PROGRESS_CHANGED);
		closePopWindow();
		super.onDestroy();
	}
	
	/**
	 * 选集适配器
	 */
	class Select_Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Backed directly by select_arrayList, so the adapter position is the list index and
			// getItemId returns it.
			return select_arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return select_arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given and sets the color in both branches, so a recycled
			// cell never keeps a stale highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(PlayVideoActivity.this)
						.inflate(R.layout.select_gridview_item, null);
			}
			TextView select_text = (TextView) convertView
					.findViewById(R.id.select_text);
			HashMap<String, String> hashMap = select_arrayList.get(position);
			String id = hashMap.get("id");
			String name = hashMap.get("name");

			// Highlights by id alone: any entry whose id equals the current episode's id gets the
			// lan_new color, the rest bai_new.
			if (video_map.get("id").equals(id)) {
				select_text.setTextColor(getResources().getColor(
						R.color.lan_new));
			} else {
				select_text.setTextColor(getResources().getColor(
						R.color.bai_new));
			}
			select_text.setText(name);
			return convertView;
		}
	}
}
