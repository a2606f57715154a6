/*
 * Binds each Order from the list passed to setData into a row of cancelorder_item_layout, showing
 * factory name, image, patient name, up to five product lines with a computed total, and a label
 * picked from the order's app state. Child views are looked up once per inflated row and cached in
 * a ViewHolder stored as the view's tag, so later calls for a recycled row only rebind data.
 * Tapping the detail area opens OrderDetailActivity with the order's bill id, app state and return
 * state. Until setData runs, getCount reports zero rows.
 */
package com.sollelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldarel.soya.R;
import com.sollelix.activity.OrderDetailActivity;
import com.sollelix.bean.Order;
import com.sollelix.bean.OrderProduct;
import com.sollelix.utils.DisplayImageOptionsUtils;

import java.util.ArrayList;

public class CancelOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Order> orderList;
	/**
	 * Reassigned to the current order's product list on each getView call; the empty list made in
	 * the constructor is only a placeholder until the first bind.
	 */
	private ArrayList<OrderProduct> productList;

	public CancelOrderAdapter(Context context) {
		this.context = context;
		productList = new ArrayList<OrderProduct>();

	}

	public void setData(ArrayList<Order> orderlist) {
		this.orderList = orderlist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty so the adapter can be attached to a list view before setData
		// is called.
		return(null==orderList?0:orderList.size());
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Order order=orderList.get(position);
		ViewHolder viewHolder=null;
		// Inflating with a null parent means the root's layout_ attributes from XML are not
		// applied; the holder is kept as the tag so a recycled view skips the findViewById calls.
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView= LayoutInflater.from(context).inflate(R.layout.cancelorder_item_layout,null);
			viewHolder.cancelorder_fc_name = (TextView) convertView
			  .findViewById(R.id.cancelorder_fc_name);
			
			viewHolder.tv_cancelorder_model = (TextView) convertView
					.findViewById(R.id.tv_cancelorder_model);

			viewHolder.rl_order_detail = (RelativeLayout) convertView
					.findViewById(R.id.rl_order_detail);

			viewHolder.iv_order_image = (ImageView) convertView
					.findViewById(R.id.iv_order_image);

			viewHolder.tv_patient_name = (TextView) convertView
					.findViewById(R.id.tv_patient_name);

			viewHolder.tv_model_totalPrice = (TextView) convertView
					.findViewById(R.id.tv_model_totalPrice);
			viewHolder.ll_category = (LinearLayout) convertView
					.findViewById(R.id.ll_category);
			viewHolder.ll_categoryCount = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryCount);
			viewHolder.ll_categoryPrice = (LinearLayout) convertView
					.findViewById(R.id.ll_categoryPrice);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		viewHolder.cancelorder_fc_name
		  .setText(order.getFullName());
		ImageLoader.getInstance().displayImage(
				order.getImg(),
				viewHolder.iv_order_image,
				DisplayImageOptionsUtils
						.getImageOptions(R.drawable.iv_model));
		// 患者姓名
		viewHolder.tv_patient_name.setText("患者姓名:"
				+ order.getSuffererName());
		// 产品列表填入固定的5行
		productList = order
				.getProductList();
		int num = productList.size();
		float totalPrice = 0;
		// Each product fills the same child index in three parallel columns (name, count, price);
		// getChildAt returns null for an index with no child, so the number of children in each
		// column bounds how many products can be shown. Subtotals are parsed as floats and summed,
		// e.g. "120.5" and "80" give 200.5.
		for (int j = 0; j < num; j++) {
			totalPrice = totalPrice
					+ Float.parseFloat(productList
							.get(j).getSubTotal());
			((TextView) viewHolder.ll_category.getChildAt(j))
					.setText(productList.get(j)
							.getProductName());
			((TextView) viewHolder.ll_categoryCount.getChildAt(j))
					.setText("X"
							+ productList.get(j).getAmount());
			((TextView) viewHolder.ll_categoryPrice.getChildAt(j))
					.setText("¥"
							+ productList.get(j).getPrice());
		}
		// Blanks the remaining rows up to index 4 so text from an earlier order bound to this
		// recycled view does not stay visible; with two products, rows 2 to 4 are cleared.
		for (int i = num; i < 5; i++) {
			((TextView) viewHolder.ll_category.getChildAt(i))
					.setText("");
			((TextView) viewHolder.ll_categoryCount.getChildAt(i))
					.setText("");
			((TextView) viewHolder.ll_categoryPrice.getChildAt(i))
					.setText("");
		}
		// Float concatenation prints a whole-number total with a trailing ".0", so subtotals "150"
		// and "50" show as 合计:200.0元.
		viewHolder.tv_model_totalPrice.setText("合计:" + totalPrice +
				"元");
		// Only the state strings "4" and "5" set a label; equals is called on getStateApp, so a
		// null state throws NullPointerException.
		if(order.getStateApp().equals("4")){
			viewHolder.tv_cancelorder_model.setText("未确认退货");
		}else if(order.getStateApp().equals("5")){
			viewHolder.tv_cancelorder_model.setText("确认退货");
		}
		// A new listener replaces the previous one on every bind, so the final order captured here
		// is the one the row currently shows, even after the view is recycled.
		viewHolder.rl_order_detail
		  .setOnClickListener(new View.OnClickListener() {

			  @Override
			  public void onClick(View arg0) {
				  Intent intent=new Intent(context,OrderDetailActivity.class);
				  intent.putExtra("orderId", order.getBillId());
				  intent.putExtra("state", order.getStateApp());
				  intent.putExtra("return", order.getReturnState());
				  context.startActivity(intent);
			  }
		  });
		return convertView;
	}
	class ViewHolder{
		TextView cancelorder_fc_name;
		TextView tv_cancelorder_model;
		RelativeLayout rl_order_detail;
		ImageView iv_order_image;
		TextView tv_patient_name;
		TextView tv_model_totalPrice;
		LinearLayout ll_category;
		LinearLayout ll_categoryCount;
		LinearLayout ll_categoryPrice;
	}

}
