/*
 * Shows a list of string maps as grid cells, each with a course name and a remote image. getView
 * reuses a recycled cell or inflates a new one, reads the "tree_name", "pic" and "level" keys at
 * that position, and passes image loading to the shared ImageLoader with options built once in the
 * constructor.
 */
package com.coder.wyzc.formal_edition_mibox_adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.wyzc_formal_edition_mibox_tv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class Course_list_Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> arrayList;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public Course_list_Adapter(Context context,
			ArrayList<HashMap<String, String>> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		// One placeholder drawable covers loading, an empty URI and a failed download; RGB_565
		// keeps two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.my_course_def) // 加载显示之前的图片
				.showImageForEmptyUri(R.drawable.my_course_def) // 当url为空的时候
				.showImageOnFail(R.drawable.my_course_def) // 当图片下载不下来的时候
				.cacheOnDisc().cacheInMemory()
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader = ImageLoader.getInstance();
	}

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
		// The id is the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled cell is available.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.course_grid_item, null);
		}
		ImageView course_item_img = (ImageView) convertView
				.findViewById(R.id.course_item_img);
		TextView course_name_text = (TextView) convertView
				.findViewById(R.id.course_name_text);
		HashMap<String, String> hashMap = arrayList.get(position);
		String tree_name = hashMap.get("tree_name");
		String pic = hashMap.get("pic");
		String level = hashMap.get("level");
		// A missing or non-numeric "level" makes parseInt throw NumberFormatException.
		int level_integer = Integer.parseInt(level);
		course_name_text.setText(tree_name);
		// A null "pic" is joined as the text "null", so the URI is not empty.
		imageLoader.displayImage("http://www.courses.example/" + pic, course_item_img,
				options);
		return convertView;
	}

}
