/*
 * Lists Course items, each row showing a type badge, the first ten characters of its creation
 * time, its remark and a nested grid of its image URLs through CourseImagAdapter. The context is
 * an Activity because tapping a row's detail area starts CreateActivity with
 * startActivityForResult and request code AddEmrActivity.FLAG_COURSE, so the result returns to
 * that Activity.
 */
package com.sollelix.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldarel.soya.R;
import com.sollelix.activity.AddEmrActivity;
import com.sollelix.activity.CreateActivity;
import com.sollelix.bean.Course;
import com.sollelix.view.MyGridView;

import java.util.ArrayList;

public class CourseAdapter extends BaseAdapter {


	private Activity context;
	private ArrayList<Course> list;

	public CourseAdapter(Activity context) {
		this.context = context;
	}
	
	public void setData(ArrayList<Course> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null or empty list both yield zero rows.
		return null == list || list.isEmpty() ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {

		ViewHolder holder;
		final Course course = list.get(position);
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_course, null);
			holder.bg_courseType = (ImageView) view.findViewById(R.id.courseType);
			holder.tv_creatTime = (TextView) view.findViewById(R.id.courseTime);
			holder.tv_remark = (TextView) view.findViewById(R.id.course_remark);
			holder.gridView = (MyGridView) view.findViewById(R.id.gridview_course);
			holder.layout_courseDetail = (LinearLayout) view.findViewById(R.id.layout_course_detail);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}


		// Set on every bind so the captured course always matches the row currently shown by a
		// recycled view.
		holder.layout_courseDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CreateActivity.class);
				intent.putExtra("course", course);
				// The course is sent under the key "course".
				context.startActivityForResult(intent, AddEmrActivity.FLAG_COURSE);
			}
		});
		

		// Type "0" picks the first badge and any other value the second; a null type throws here.
		if(course.getCourseType().equals("0")) {
			holder.bg_courseType.setBackgroundResource(R.drawable.course_type_1);
		} else {
			holder.bg_courseType.setBackgroundResource(R.drawable.course_type_2);
		}
			
		// A new image adapter is created on every bind, so the nested grid always shows the URLs
		// of the row's own course.
		holder.gridView.setAdapter(new CourseImagAdapter(context,course.getUrlList()));
		holder.tv_remark.setText(course.getRemark());
		
		try {
			// Shorter or null times throw; the exception is caught and logged, and the text view
			// is not updated.
			holder.tv_creatTime.setText(course.getCourseCreatedTime().substring(0, 10));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	class ViewHolder {
		ImageView bg_courseType;
		TextView tv_creatTime;
		TextView tv_remark;
		MyGridView gridView;
		LinearLayout layout_courseDetail;
	}
}
