/*
 * Lets the user pick a province, then a city, then a county, and returns the county to the caller.
 * initView loads the provinces into the lower list. Each row tap in onResume's listener stores the
 * choice, appends its text to the chosen list, and fetches the next level. Every level's names go
 * into the one shared _showList, so the tapped position also indexes the current level's bean
 * list. Deleting a chosen entry in ChooseAdapter rolls back to that level. Save returns the names
 * and county id only once a county is chosen.
 */
package com.sollelix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.teldarel.soya.R;
import com.sollelix.adapter.ShowCityAdapter;
import com.sollelix.bean.City;
import com.sollelix.bean.County;
import com.sollelix.bean.Province;
import com.sollelix.entity.MyCookieStore;
import com.sollelix.entity.UserInfoUtils;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Path chosen so far, as row texts: size 0 means no choice yet, 1 a province, 2 a city, 3 a
	 * county. The list's size sets the level of the next tap.
	 */
	private ArrayList<String> _choosedList;
	private ArrayList<Province> _provinceList;
	private ArrayList<City> _cityList;
	private ArrayList<County> _countryList;
	private ListView _list_hasChoosed ;
	private ListView _list_show ;
	/**
	 * Names shown in the lower list. It is cleared before each level is loaded and filled in the
	 * bean list's order, so a row's position matches the index in _provinceList, _cityList or
	 * _countryList.
	 */
	private ArrayList<String> _showList;
	private ShowCityAdapter _cityAdapter;
	private ChooseAdapter _chooseAdapter;
	private RelativeLayout _rl_imageback;
	private TextView _tv_citySave;
	/**
	 * Stays null until a county is tapped and is reset to null whenever the choice is moved up a
	 * level; the save button depends on this.
	 */
	private String countyId;
	private String provinceName;
	private String cityName;
	
	private String cityId;// 选择的城市id
	private String provinceId;
	private String countyName;
	/**
	 * One shared progress dialog for all three requests.
	 */
	private Dialog mDialog ;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_city);
		initView();
	}

	public void initView() {
		
		mDialog = new Dialog(this,R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		
		_tv_citySave = (TextView) findViewById(R.id.tv_citySave);
		_tv_citySave.setOnClickListener(this);
		
		
		_list_hasChoosed = (ListView) findViewById(R.id.list_haseChoosed);
		_list_hasChoosed = (ListView)findViewById(R.id.list_haseChoosed);
		_list_show = (ListView)findViewById(R.id.list_show);
		
		_rl_imageback = (RelativeLayout) findViewById(R.id.rl_imageback);
		// The back area closes the screen without setting a result.
		_rl_imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChooseCityActivity.this.finish();
			}
		});
		
		
		_showList = new ArrayList<String>();
		_choosedList = new ArrayList<String>();
		_chooseAdapter = new ChooseAdapter(ChooseCityActivity.this);
		_cityAdapter = new ShowCityAdapter(ChooseCityActivity.this);
		_list_show.setAdapter(_cityAdapter);
		_list_hasChoosed.setAdapter(_chooseAdapter);
		
		// 获取省份信息
		getProvinceName();
	}

		/**
		 * The row listener is set here, not in initView. It reads _choosedList at tap time, so it
		 * always acts for the current level.
		 */
		@Override
		protected void onResume() {
		super.onResume();
			
			_list_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parents, View view,
						int position, long id) {
					// Fewer than two entries means the tap picks a province or a city. Either one
					// makes the county choice void, so countyId is cleared.
					if (_choosedList.size() < 2) {
						countyId = null;
						if (_choosedList.size() == 0) {
							_showList.clear();
							
							if(_provinceList != null && !_provinceList.isEmpty()){
							 provinceId = _provinceList.get(position).getAreaId();
							 provinceName  = _provinceList.get(position).getAreaName();
							
							// Cities are added to _showList when the response arrives; until then
							// the list was just cleared.
							getCityName(provinceId);	
							
							}
						}else if (_choosedList.size() == 1) {
							_showList.clear();
							
							if(_cityList != null && !_cityList.isEmpty()){
								cityId = _cityList.get(position).getAreaId();
								cityName = _cityList.get(position).getAreaName();
								getCountyName(cityId);
						}
						
						}
						// The clicked row's text is appended whatever the level, so a province tap
						// grows the list from 0 to 1 and a city tap from 1 to 2.
						_choosedList.add(((TextView) view.findViewById(R.id.tv_showCity)).getText().toString());						
					}else{
							// At the county level a new tap replaces the earlier county. For
							// example, [A, B, C] plus a tap on D becomes [A, B, D] with D's id in
							// countyId.
							if (_choosedList.size() == 3) {
								_choosedList.remove(_choosedList.size() - 1);								
							}
						_choosedList.add(((TextView) view.findViewById(R.id.tv_showCity))
									.getText().toString());
						countyId = _countryList.get(position).getAreaId();
						countyName = _countryList.get(position).getAreaName();

					}
					_chooseAdapter.setData(_choosedList);
					_chooseAdapter.notifyDataSetChanged();
				}

			});													
			
		}
	
	/**
	 * Loads the province names into the lower list. No cookie store is set on this client; the
	 * saved cookie goes only in the header.
	 */
	public void getProvinceName(){
		// Closing any visible dialog before show() keeps a single indicator when requests overlap.
		if(mDialog.isShowing()){
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams  params = new RequestParams();
		params.addHeader("Cookie", UserInfoUtils.readCookies(this));
		params.addBodyParameter("Instance", "User");
		params.addBodyParameter("ApiMethod", "GetProvince");
		
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://api.host.example/?", params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				mDialog.dismiss();
				String result = arg0.result;
				if(result != null && !result.equals("")){
					
					try {
						JSONObject jsonObject = new JSONObject(result);
						String resultState = jsonObject.optString("state");
						
						// Only state "1" fills the list. On any other state, a JSON error or a
						// failed request, the dialog only closes and the list stays as it was.
						if(resultState.equals("1")){
							_provinceList = Province.getProvinceList(result);
							for (Province province : _provinceList){
								_showList.add(province.getAreaName());								
							}
							_cityAdapter.setData(_showList);
							_cityAdapter.notifyDataSetChanged();
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_citySave:
			// Saving is refused until a county is chosen, because countyId is null or empty before
			// then.
			if(countyId == null || countyId.equals("")){
				ToastUtils.shortShow("请选择至地区！");
			}else{
				
			Bundle bundle = new Bundle();
			bundle.putString("province", provinceName);
			bundle.putString("cityname", cityName);
			bundle.putString("countyname", countyName);
			bundle.putString("countyId", countyId);
			Intent intent = new Intent();
			// The four values travel in one Bundle under the extra "county", returned with
			// RESULT_OK.
			intent.putExtra("county", bundle);

			setResult(RESULT_OK, intent);
			finish();
			}
			break;
		}
	}
	
 /**
  * Called from a province tap with that province's id as parentId. It uses the shared cookie store
  * as well as the Cookie header.
  */
 public void getCityName(String provinceId){
	
	 if(mDialog.isShowing()){
			mDialog.dismiss();
		}
	 mDialog.show();
	 RequestParams params = new RequestParams();
	 
	 params.addHeader("Cookie", UserInfoUtils.readCookies(this));
	 params.addBodyParameter("Instance", "User");
	 params.addBodyParameter("ApiMethod", "GetCity");
	 params.addBodyParameter("parentId", provinceId);
	 
	 HttpUtils http = new HttpUtils();
	 http.configCookieStore(MyCookieStore.cookieStore);
	 http.send(HttpRequest.HttpMethod.POST, "https://api.host.example/?", params, new RequestCallBack<String>() {
		
		 @Override
		 public void onFailure(HttpException arg0, String arg1) {
			 mDialog.dismiss();
		 }
		
		 @Override
		 public void onSuccess(ResponseInfo<String> arg0) {
			 mDialog.dismiss();
			 String result = arg0.result;
			 if(result != null && !result.equals("")){
				 try {
					JSONObject jsonObject = new JSONObject(result);
					String resultState = jsonObject.optString("state");
					
					if(resultState.equals("1")){
						// Replaces _cityList so that later taps and the "change city" path index
						// the new province's cities.
						_cityList = City.getCityList(result);
						
						for(City city : _cityList){
							_showList.add(city.getAreaName());
						}
						_cityAdapter.setData(_showList);
						_cityAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
				 
			 }
			
		}
	});
			
	}
 
 /**
  * The argument is the chosen city's id and hides the field of the same name inside this method.
  * The request body comes from MakeJson.getClinicCounty.
  */
 public void getCountyName(String countyId){
	 
	if(mDialog.isShowing()){
		mDialog.dismiss();
	}
	mDialog.show();
	RequestParams params = MakeJson.getClinicCounty(this, countyId);
	
	HttpUtils http = new HttpUtils();
	http.configCookieStore(MyCookieStore.cookieStore);
	http.send(HttpRequest.HttpMethod.POST, "https://api.host.example/?", params, new RequestCallBack<String>() {
		
		@Override
		public void onFailure(HttpException arg0, String arg1) {
			mDialog.dismiss();
		}
		
		@Override
		public void onSuccess(ResponseInfo<String> arg0) {
			mDialog.dismiss();
			String result = arg0.result;
			if(result != null && !result.equals("")){
				
				try {
					JSONObject jsonObject = new JSONObject(result);
					String resultState = jsonObject.optString("state");
					
					if(resultState.equals("1")){
						// The counties are kept so that the county tap branch and the delete
						// handler can index them by row position.
						_countryList = County.getCountList(result);
						
						for(County county:_countryList){
							_showList.add(county.getAreaName());							
						}												
						_cityAdapter.setData(_showList);
						_cityAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}
		}

		
		
	});
	
	 
 }
	 
	 

	/**
	 * Adapter for the chosen path. It reads the outer list by reference, so it sees its changes
	 * after notifyDataSetChanged. Each row's delete control reverts the selection to that row's
	 * level.
	 */
	public class ChooseAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<String> theList;

		public ChooseAdapter(Context context) {
			super();
			this.context = context;
		}

		public void setData(ArrayList<String> lis) {
			this.theList = lis;
		}

		@Override
		public int getCount() {
			// Before setData is called the list shows no rows.
			return theList == null ? 0 : theList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return theList.get(arg0);

		}

		@Override
		public long getItemId(int arg0) {

			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.haschoosed_item, null);
				mViewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				mViewHolder.rl_deleteChoosed = (RelativeLayout) convertView.findViewById(R.id.rl_deleteChoosed);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();

			}
			mViewHolder.name.setText(theList.get(position));
			
			// A new listener is bound on every getView call, so a recycled row always acts on the
			// position it currently shows.
			mViewHolder.rl_deleteChoosed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any deletion makes the county choice void and rebuilds _showList from a
					// cached level list without a new request.
					_showList.clear();
					countyId = null;
					switch (position) {
					case 0:
						// 重新选省份
						_choosedList.clear();
						for(Province province : _provinceList){
							_showList.add(province.getAreaName());
						}
						
						break;
					case 1:
						// 重选城市
						if(_choosedList.size() == 2){
							_choosedList.remove(position);
						}else{
							
							_choosedList.remove(position+1);
							_choosedList.remove(position);
						}
						for(City city:_cityList){
							_showList.add(city.getAreaName());
						}
						break;
					case 2:
						// 重选地区
						_choosedList.remove(position);	
						for(County county : _countryList){
							_showList.add(county.getAreaName());
						}
						break;
					}
					// Refreshes this list first, then gives the rebuilt names back to the lower
					// list.
					notifyDataSetChanged();
					_cityAdapter.setData(_showList);
					_cityAdapter.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView name;
			RelativeLayout rl_deleteChoosed;
		}
	}

}
