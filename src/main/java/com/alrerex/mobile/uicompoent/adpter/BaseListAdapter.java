package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List-backed sibling of BaseSetAdapter: the adapter shows the very list passed to setList, in
 * its order, so a caller that changes that list and calls notifyDataSetChanged is shown the change.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected ArrayList<T> mList;
    protected Context mContext;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //set数据
    public void setList(ArrayList<T> items) {
        mList = items;
        notifyDataSetChanged();
    }

    //获取数据
    public ArrayList<T> getList() {
        return mList;
    }

    //清除数据
    public void clearAll() {
        if (mList != null)
            mList.clear();
        notifyDataSetChanged();
    }

    //添加list集合中的数据
    public void addAll(ArrayList<T> items) {
        if (mList == null) {
            mList = new ArrayList<T>(items);
        } else {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    //获取view
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
