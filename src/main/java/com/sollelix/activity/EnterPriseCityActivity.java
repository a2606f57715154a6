/*
 * Two-level picker that chooses a province, then a city. On open it POSTs for provinces and lists
 * their names through ShowCityAdapter. Tapping a province records its id, starts a request for its
 * cities and pushes the province name onto mChooseList, which ChooseAdapter shows as the chosen
 * path. A later tap records or replaces the city, and the delete buttons on the path rows step
 * back a level. Save returns cityId and cityName with RESULT_OK, and refuses while no city has
 * been picked.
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
import com.sollelix.bean.Province;
import com.sollelix.utils.MakeJson;
import com.sollelix.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPriseCityActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mLayoutBack, mLayoutSave;

	private Dialog mDialog;

	/**
	 * cityId and cityName are set only when a city row is tapped; provinceId and provinceName are
	 * recorded but never returned.
	 */
	private String cityId, cityName, provinceId;

	private String provinceName;
	
	private ShowCityAdapter mCityAdapter;

	/**
	 * At most two labels: index 0 is the province and index 1 is the city. Its size decides what a
	 * tap in the lower list means.
	 */
	private ArrayList<String> mChooseList;

	/**
	 * The one backing list for ShowCityAdapter, holding either province or city names; it is
	 * cleared and refilled whenever the level changes.
	 */
	private ArrayList<String> mShowList;

	private ArrayList<Province> mProvinceList;

	private ArrayList<City> mCityList;

	private ChooseAdapter mChooseAdapter;

	private ListView mListViewChoose, mListViewShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.choose_city);
		initView();
		super.onCreate(savedInstanceState);
	}

	public void initView() {
		mDialog = new Dialog(this, R.style.Theme_billing_dialog);
		mDialog.setContentView(R.layout.progressbarcir);
		mLayoutBack = (RelativeLayout) findViewById(R.id.rl_imageBack);
		mLayoutSave = (RelativeLayout) findViewById(R.id.rl_save);
		mListViewChoose = (ListView) findViewById(R.id.list_choose);
		mListViewShow = (ListView) findViewById(R.id.list_show);
		mCityAdapter = new ShowCityAdapter(this);
		mChooseAdapter = new ChooseAdapter(this);
		mShowList = new ArrayList<String>();
		mChooseList = new ArrayList<String>();
		getProvinceName();
		mListViewShow.setAdapter(mCityAdapter);
		mListViewChoose.setAdapter(mChooseAdapter);
		mListViewShow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// An empty path means the tap picked a province. The city names are appended only
				// when the asynchronous response arrives, after this label has been added.
				if(mChooseList.size() == 0){
					mShowList.clear();
					if(mProvinceList != null && !mProvinceList.isEmpty()){
						provinceId = mProvinceList.get(position).getAreaId();
						provinceName = mProvinceList.get(position).getAreaName();
						getCityName(provinceId);
					}
					mChooseList.add(((TextView)view.findViewById(R.id.tv_showCity)).getText().toString());
				}else if(mChooseList.size() == 1){
					mChooseList.add(((TextView)view.findViewById(R.id.tv_showCity)).getText().toString());
					cityId = mCityList.get(position).getAreaId();
					cityName = mCityList.get(position).getAreaName();
				}else if(mChooseList.size() == 2){
					mChooseList.remove(mChooseList.size() - 1);
					mChooseList.add(((TextView)view.findViewById(R.id.tv_showCity)).getText().toString());
					cityId = mCityList.get(position).getAreaId();
					cityName = mCityList.get(position).getAreaName();
				}
				mChooseAdapter.setData(mChooseList);
				mChooseAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	protected void setListener() {
		super.setListener();
		mLayoutBack.setOnClickListener(this);
		mLayoutSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_imageBack:
			finish();
			break;
		case R.id.rl_save:
			// Picking only a province leaves cityId null, so save stays blocked with a toast.
			if(cityId == null || cityId.equals("")){
				ToastUtils.longShow(R.string.tip_choose_city);
				return ;
			}
			Intent intent = new Intent();
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}
	
	public void getProvinceName(){
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.getClinicProvince(this);
		HttpUtils http = new HttpUtils();	
		http.send(HttpRequest.HttpMethod.POST, "https://backend.example:8801/1.1.3/request.php", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				mDialog.dismiss();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				mDialog.dismiss();
				String result = info.result;
				if(result != null && !result.equals("")){
					try {
						JSONObject object = new JSONObject(result);
						// Names are appended in the server's order, so a row position matches the
						// same index in mProvinceList.
						if(object.optString("state").equals("1")){
							mProvinceList = Province.getProvinceList(result);
							for(Province province : mProvinceList){
								mShowList.add(province.getAreaName());
							}
							mCityAdapter.setData(mShowList);
							mCityAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public void getCityName(String provinceId){
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog.show();
		RequestParams params = MakeJson.getClinicCity(this,provinceId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, "https://backend.example:8801/1.1.3/request.php", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						mDialog.dismiss();
						String result = info.result;
						if (result != null && !result.equals("")) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.optString("state").equals("1")) {
									// City names are appended to mShowList, which was cleared by
									// the province tap.
									mCityList = City.getCityList(result);
									for (City city : mCityList) {
										mShowList.add(city.getAreaName());
									}
									mCityAdapter.setData(mShowList);
									mCityAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Inner class so the delete handlers can reach the activity's lists; theList is the same
	 * object as mChooseList, passed in through setData.
	 */
	public class ChooseAdapter extends BaseAdapter {
		
		private Context context;

		private ArrayList<String> theList;

		public ChooseAdapter(Context context) {
			this.context = context;
		}

		public void setData(ArrayList<String> list) {
			theList = list;
		}

		@Override
		public int getCount() {
			return theList == null ? 0 : theList.size();
		}

		@Override
		public Object getItem(int position) {
			return theList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView name;
			RelativeLayout rl_deleteChoosed;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
			// the holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.haschoosed_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.rl_deleteChoosed = (RelativeLayout) convertView
						.findViewById(R.id.rl_deleteChoosed);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(theList.get(position));
			// The listener is rebound on every call because a recycled row may now show a
			// different position.
			holder.rl_deleteChoosed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mShowList.clear();
					// Position 0 clears the whole path and refills the list from the cached
					// mProvinceList. Position 1 removes the city label, or the two labels from
					// index 1 on, and refills from mCityList. Neither case sends a request.
					switch(position){
					case 0:
						mChooseList.clear();
						for(Province province : mProvinceList){
							mShowList.add(province.getAreaName());
						}
						break;
					case 1:
						if(mChooseList.size() == 2){
							mChooseList.remove(position);
						}else{
							mChooseList.remove(position + 1);
							mChooseList.remove(position);
						}
						for(City city : mCityList){
							mShowList.add(city.getAreaName());
						}
						break;
					}
					// Both adapters are notified: this one sees the shortened mChooseList
					// directly, and the lower list is given the refilled mShowList.
					notifyDataSetChanged();
					mCityAdapter.setData(mShowList);
					mCityAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

}
