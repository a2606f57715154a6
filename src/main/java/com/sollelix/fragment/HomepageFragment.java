/*
 * Home screen that greets the user by time of day and shows the stored city and the saved user's
 * avatar and name. Taps on its rows either go to the host activity through a
 * CaptureFragment.Callbacks reference or start the design or order management screens. onAttach
 * keeps that reference when the host implements the interface, and onClick uses it for the menu
 * row. Display data is re-read in every onResume, so changes made on other screens appear when the
 * user returns.
 */
package com.sollelix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.AddDesignActivity;
import com.sollelix.activity.OrderManageActivity;
import com.sollelix.entity.User;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.utils.DisplayImageOptionsUtils;
import com.sollelix.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能描述：主界面
 */
@SuppressLint("NewApi")
public class HomepageFragment extends Fragment implements View.OnClickListener{


	private ImageView _usericon,_write_design,_order_manage;
	private RelativeLayout _rl_openMenu;
	private TextView _tv_location,_tv_userName,_tv_time;
	// ====声明自定义回调接口==========================================
	private CaptureFragment.Callbacks _callbacks;
	private User _user;
	// 拍照上传
	private static final int _FLAG_CHOOSE_IMG = 5;
	// 从系统相册选择
	private static final int _FLAG_CHOOSE_PHONE = 6;
	// 拍照修改后
	@SuppressWarnings("unused")
	private static final int _FLAG_MODIFY_FINISH = 7;
	private static String _localTempImageFileName = "";
	
	// ====Activity初始化时，绑定回调接口=============================
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast is guarded by instanceof, so a host that does not implement the interface
		// leaves _callbacks null.
		if (getActivity() instanceof CaptureFragment.Callbacks) {
			_callbacks = (CaptureFragment.Callbacks) getActivity();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.home_page, null);
		_usericon=(ImageView) view.findViewById(R.id.user_icon);
		_write_design=(ImageView) view.findViewById(R.id.write_design);
		_order_manage=(ImageView) view.findViewById(R.id.manager_order);
		_rl_openMenu=(RelativeLayout) view.findViewById(R.id.rl_openMenu);
		_tv_location=(TextView) view.findViewById(R.id.tv_location);
		_tv_userName=(TextView) view.findViewById(R.id.tv_userName);
		_tv_time=(TextView) view.findViewById(R.id.tv_time);
		_rl_openMenu.setOnClickListener(this);
		_order_manage.setOnClickListener(this);
		_write_design.setOnClickListener(this);
		return view;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onResume() {
		super.onResume();	
		MobclickAgent.onResume(getActivity());
		MobclickAgent.onPageStart("HomepageFragment"); 
		// "HH" gives the hour on a 24-hour clock, 0 to 23.
		SimpleDateFormat sdf=new SimpleDateFormat("HH");
		String time=sdf.format(new Date());
		int t=Integer.parseInt(time);
		// Hours 12 through 18 get the afternoon greeting and 7 through 11 the morning one;
		// everything else, including 6 and 19, gets the evening one. For example, 18:45 gives hour
		// 18 and the afternoon greeting, while 06:30 gives 6 and the evening greeting.
		if(t<=18&&t>=12){
			_tv_time.setText("下午好");
		}else if(t>6&&t<12){
			_tv_time.setText("上午好");
		}else{
			_tv_time.setText("晚上好");
		}
		// 获取当前地址
		_tv_location.setText(PreferenceUtils.getUserNowCity());
		// 当前界面的数据刷新
		_user = UserInfoUtils.readUserInfo(getActivity());
		if(_user!=null){
			ImageLoader.getInstance().displayImage(_user.get_header(), _usericon, DisplayImageOptionsUtils.getImageOptions(R.drawable.user_icon));
			// The name line is set only for a non-empty linkman name, and it gets the "Dr."
			// prefix.
			if(!_user.get_linkmanName().equals("")){
				_tv_userName.setText("Dr."+_user.get_linkmanName());
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();		
		MobclickAgent.onPause(getActivity());
		MobclickAgent.onPageEnd("HomepageFragment"); 
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_openMenu:
			// Hands the tap on the menu row to the host activity through its onItemSelect, passing
			// true and false.
			_callbacks.onItemSelect(true,false);
			break;
		case R.id.write_design:
			Intent intent = new Intent();
			intent.setClass(getActivity(), AddDesignActivity.class);
			startActivity(intent);
			break;
		case R.id.manager_order:
			// Both other rows start an activity from this fragment's host and expect no result
			// back.
			startActivity(new Intent(getActivity(),OrderManageActivity.class));
			break;
		}
		
	}

}
