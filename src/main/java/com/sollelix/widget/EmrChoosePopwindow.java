/*
 * Shows a full-width bottom popup listing the classification labels from a string-array resource.
 * Tapping a row sends the listener a 1-based code as a string plus the label, records that row as
 * selected in the adapter, and dismisses the popup. Releasing a touch above the list's top edge
 * also dismisses it. The adapter draws the selected row in blue and the others in gray, but only
 * after a selection has been made.
 */
package com.sollelix.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldarel.soya.R;

/**
 * 病历分类选择弹出菜单
 */
public class EmrChoosePopwindow extends PopupWindow {

    /**
     * Receives each tap. It must be set before a row is tapped, because the click handler calls it
     * with no null check.
     */
    private ClassificationListener mListener;
    private ListView mListView;
    private MyEmrAdapter mAdapter;
    private Context context;
    /**
     * Backs both the adapter and the click handler, so a list position picks the same label in
     * each.
     */
    private String[] mEmrArr;
    private View view;

    public void setClassificationListener(ClassificationListener listener) {
        this.mListener = listener;
    }

    public interface ClassificationListener {
        void refreshView(String code, String emrType);
    }

    public EmrChoosePopwindow(Context context) {
        this.context = context;
        mEmrArr = context.getResources().getStringArray(R.array.emr_classification);
        mAdapter = new MyEmrAdapter(mEmrArr);
        this.view = LayoutInflater.from(context).inflate(R.layout.pick_emr, null);

        mListView = (ListView) view.findViewById(R.id.emr_classification_listView);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 分类编号从1开始，以字符串形式传出
                mListener.refreshView("" + (position + 1), mEmrArr[position]);
                // The selection is stored after the listener runs, and no data-change notice
                // follows, so the new colors appear only when getView next binds those rows.
                mAdapter.setSelectIndex(position);
                mAdapter.setIsChecked(true);
                dismiss();
            }
        });

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(0x70000000);
        this.setBackgroundDrawable(dw);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The list's top and the event's y are both in the root view's coordinates. With
                // the list starting at 120, a release at y 40 dismisses the popup.
                int height = EmrChoosePopwindow.this.view.findViewById(R.id.emr_classification_listView).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP && y < height) {
                    dismiss();
                }
                // Returning true consumes every touch the root receives, including presses that do
                // not dismiss.
                return true;
            }
        });
    }

    class MyEmrAdapter extends BaseAdapter {
        private String[] emrArr;
        /**
         * Stays false until the first tap, so every row starts gray.
         */
        private boolean isChecked;
        private int selectIndex; // 选中项position

        private MyEmrAdapter(String[] emrArr) {
            this.emrArr = emrArr;
        }

        public void setSelectIndex(int i) {
            selectIndex = i;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        public void setIsChecked(boolean b) {
            isChecked = b;
        }

        @Override
        public int getCount() {
            return emrArr.length;
        }

        @Override
        public Object getItem(int position) {
            return emrArr[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row carries its ViewHolder as its tag, so the text view lookup happens
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.choose_emr_item, null);
                holder.mEmrName = (TextView) convertView.findViewById(R.id.emr_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mEmrName.setText(emrArr[position]);
            // Example: after position 2 is tapped, row 2 is blue and the rest are gray. Before any
            // tap, all rows are gray, even though selectIndex already defaults to 0.
            if (isChecked) {
                if (getSelectIndex() == position) {
                    holder.mEmrName.setTextColor(context.getResources().getColor(R.color.app_bg_blue));
                } else {
                    holder.mEmrName.setTextColor(context.getResources().getColor(R.color.app_text_gray));
                }
            } else {
                holder.mEmrName.setTextColor(context.getResources().getColor(R.color.app_text_gray));
            }
            return convertView;
        }

        class ViewHolder {
            TextView mEmrName;
        }
    }
}
