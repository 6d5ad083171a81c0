/*
 * Base for adapters whose data is held in a HashSet, so equal items collapse into one row and row
 * order follows the set's iteration order, not insertion order. Subclasses supply getView, and
 * each method that changes the data calls notifyDataSetChanged so attached views refresh.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class BaseSetAdapter<T> extends BaseAdapter {
    protected HashSet<T> mSet;
    protected Activity mContext;
    
    public BaseSetAdapter(Activity activity) {
        mContext = activity;
    }

    @Override
    public int getCount() {
        return mSet != null ? mSet.size() : 0;
    }

    @Override
    public T getItem(int position) {
        // Copies the set into a new list on every call to index it, so a position maps to the
        // set's current iteration order; with no data yet it returns null.
        return mSet == null ? null : new ArrayList<T>(mSet).get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
  //set数据
    public void setList(ArrayList<T> items) {
		// Replaces the data with a fresh set, and two equal entries in items become one row.
		mSet = new HashSet<T>(items);
		notifyDataSetChanged();
    }
    
    //获取数据
    public HashSet<T> getList() {
    	return mSet;
    }
    
    //清除数据
    public void clearAll(){
    	if(mSet != null)
    		mSet.clear();
    	notifyDataSetChanged();
    }
    
    //添加list集合中的数据
    public void addAll(ArrayList<T> items) {
        // The first addAll creates the set; later calls merge in and skip items already present.
        if (mSet == null) {
            mSet = new HashSet<T>(items);
        } else {
            mSet.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    //数组转列表
    public void setList(T[] items) {
        ArrayList<T> itemList = new ArrayList<T>(items.length);
        for (T t : items) {
            itemList.add(t);
        }
        setList(itemList);
    }
    
    //获取view
    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);
}
