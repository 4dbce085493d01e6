/*
 * Shows the course list passed in by the starting Intent as a colored grid for remote-control
 * navigation, with a button to the personal-center screen whose label reflects the stored login.
 * Focus state is shared through isfocus. When the button gains focus it sets the flag; the grid's
 * focus listener then forces item 2 as the current and highlighted item, and any item selection
 * clears the flag again. Clicking an item opens the course list for its "id". Both child screens
 * are started with request code 1, and a returned result code 1 refreshes the button label. The
 * back key asks for confirmation before finishing.
 */
package com.coder.wyzc_formal_edition_mibox_tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.wyzc.formal_edition_mibox_tv.view.MyGridView;
import com.coder.wyzc_formal_edition_mibox_tv.util.PublicUtils;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity {
	private MyGridView main_gridview;
	private Button set_img;
	private LinearLayout main_no_info_layouts;
	private ArrayList<HashMap<String, String>> arrayList;
	/**
	 * Set when the personal-center button gains focus and cleared by grid item selection; while
	 * true, grid focus gain and getView highlight the item at selectItem.
	 */
	private Boolean isfocus = false;
	private PublicUtils pu;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 小米统计SDK
		MiStatInterface.initialize(this, "YOUR_MI_APP_ID",
				"YOUR_MI_APP_KEY", "小米TV商店");
		MiStatInterface.setUploadPolicy(1,0);
		pu = new PublicUtils(this);
		main_gridview = (MyGridView) findViewById(R.id.main_gridview);
		main_no_info_layouts = (LinearLayout) findViewById(R.id.main_no_info_layouts);
		set_img =(Button) findViewById(R.id.set_img);
		arrayList = new ArrayList<HashMap<String, String>>();
		// The grid's data is the starting Intent's "list" extra, which replaces the empty list
		// created above; each map supplies "id", "title" and "info", and the extra must be present
		// because size() is called on it next.
		arrayList=(ArrayList<HashMap<String, String>>) this.getIntent().getSerializableExtra("list");
		adapter = new MyAdapter();
		main_gridview.setAdapter(adapter);
		if(arrayList.size()==0)
		{
			main_no_info_layouts.setVisibility(View.VISIBLE);
		}else
		{
			main_no_info_layouts.setVisibility(View.GONE);
		}
		// A non-empty login marker means a user is stored, so the button shows that user's name
		// instead of the default label.
		if(TextUtils.isEmpty(pu.getIsLogin()))
		{
			set_img.setText("个人中心");
		}else
		{
			set_img.setText(pu.getUname());
		}
		set_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,Personal_Center_Activity.class);
				// Request code 1 is matched in onActivityResult to refresh this label.
				MainActivity.this.startActivityForResult(intent, 1);
			}
		});
		set_img.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
				{
					set_img.setBackgroundResource(R.drawable.white_border);
					// Remembers that focus came from the button, so the grid can choose where to
					// land when focus next moves to it.
					isfocus = true;
				} else
				{
					set_img.setBackgroundResource(R.color.touming);
				}
			}
		});
		main_gridview.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a move from the button triggers this: item 2 becomes both the adapter's
				// highlight target and the grid's current position, and the refresh makes getView
				// run its scale animation on it.
				if(hasFocus&&isfocus)
				{
					adapter.setSelectItem(2);
					main_gridview.setCurrentPosition(2);
					adapter.notifyDataSetChanged();
				}
			}
		});
		main_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The clicked map's "id" is handed to the course list screen; with request code 1,
				// its result also passes through onActivityResult.
				String id = arrayList.get(position).get("id");
				Intent intent = new Intent(MainActivity.this,Course_List_Activity.class);
				intent.putExtra("id", id);
				MainActivity.this.startActivityForResult(intent,1);
			}
		});
		main_gridview.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position , long id) {
				// Any real selection ends the button-origin state, so later redraws in getView no
				// longer animate selectItem.
				isfocus=false;
				//设置item选中动画
				AnimationSet animationSet =new AnimationSet(true);
				// Scales from 1.0 to 1.105 about the view's own center (type 1 is
				// relative-to-self, pivot 0.5) over 100 ms; fillAfter false lets the item return
				// to normal size afterwards.
				ScaleAnimation localScaleAnimation =new ScaleAnimation(1.0F,1.105F,1.0F,1.105F,1, 0.5F,1, 0.5F);
				localScaleAnimation.setDuration(100);
				animationSet.addAnimation(localScaleAnimation);
				animationSet.setFillAfter(false);
				view.startAnimation(animationSet);
				// Keeps the custom grid's current item in step with the selection before the
				// redraw.
				main_gridview.setCurrentPosition(position);
				adapter.notifyDataSetChanged();
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	private MyAdapter adapter;
	class MyAdapter extends BaseAdapter {
		/**
		 * -1 matches no position, so nothing is highlighted until setSelectItem is called.
		 */
		private int selectItem = -1;
		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, so the title, info and background below are rebound on
			// every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(
						R.layout.main_grid_item, null);
			}
			TextView course_name_text = (TextView) convertView.findViewById(R.id.course_name_text);
			TextView course_category_text = (TextView) convertView.findViewById(R.id.course_category_text);
			RelativeLayout grid_item_zong_layout = (RelativeLayout) convertView.findViewById(R.id.grid_item_zong_layout);
			HashMap<String, String> hashMap = arrayList.get(position);
			String title = hashMap.get("title");
			String info = hashMap.get("info");
			course_name_text.setText(title);
			course_category_text.setText(info);
			// Backgrounds cycle through six colors by position modulo 6: for example, position 8
			// gives 8 % 6 = 2 and takes lv3_new. Positions are never negative, so every item
			// matches one branch.
			if (position%6==0)
			{
				grid_item_zong_layout.setBackgroundResource(R.color.lv2_new);
			} else if(position%6==1)
			{
				grid_item_zong_layout.setBackgroundResource(R.color.zhi2_new);
			} else if(position%6==2)
			{
				grid_item_zong_layout.setBackgroundResource(R.color.lv3_new);
			} else if(position%6==3)
			{
				grid_item_zong_layout.setBackgroundResource(R.color.fen_new);
			} else if(position%6==4)
			{
				grid_item_zong_layout.setBackgroundResource(R.color.hei4_new);
			} else if(position%6==5)
			{
				grid_item_zong_layout.setBackgroundResource(R.color.huang2_new);
			} 
			// Only the selected item is animated, and only while focus came from the button.
			if (selectItem == position&&isfocus) {
				AnimationSet animationSet =new AnimationSet(true);
				ScaleAnimation localScaleAnimation =new ScaleAnimation(1.0F,1.105F,1.0F,1.105F,1, 0.5F,1, 0.5F);
				localScaleAnimation.setDuration(100);
				animationSet.addAnimation(localScaleAnimation);
				animationSet.setFillAfter(false);
				convertView.startAnimation(animationSet);
				isfocus=true;
			}
			return convertView;
		}
		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// KeyEvent.KEYCODE_BACK 是表示返回键，为4
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// 创建退出对话框
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定要退出么？");
			// 设置退出确定按钮
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							MainActivity.this.finish();
						}
					});
			// 取消按钮
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			AlertDialog dlg =builder.create();
			dlg.show();
			return true;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both child screens use request code 1. Result 1 means the personal center may have
		// logged in or out, so the label is rebuilt from the stored name, falling back to the
		// default text when that name is empty.
		if(requestCode==1&&resultCode==1)
		{
			if(TextUtils.isEmpty(pu.getUname()))
			{
				set_img.setText("个人中心");
			} else {
				set_img.setText(pu.getUname());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计SDK
		StatService.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// 百度统计SDK
		StatService.onPause(this);
	}
}
