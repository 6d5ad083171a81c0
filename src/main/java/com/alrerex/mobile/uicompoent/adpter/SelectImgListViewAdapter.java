/*
 * Lists image buckets, each row showing the bucket's cover image, its name and how many images it
 * holds. setData swaps the backing list without refreshing the view. Rows keep a tagged holder so
 * recycled views skip the layout lookups.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.dataprovider.entity.BucketEntry;
import com.alrerex.mobile.util.MediaChooserUtil;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//选择图片
public class SelectImgListViewAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater mInflater;
	private List<BucketEntry> data;

	public SelectImgListViewAdapter(FragmentActivity context,
			ArrayList<BucketEntry> data) {
		mContext = context;

		mInflater = LayoutInflater.from(context);

		setData(data);
	}

	// 设置listView要加载的数据
	public void setData(List<BucketEntry> data) {

		// Null becomes an empty list, so getCount returns 0 instead of failing.
		this.data = data == null ? new ArrayList<BucketEntry>() : data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids follow each entry's hashCode rather than its position.
		return data.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.select_img_item_layout,
					null);
			vh.imgIv = (ImageView) convertView.findViewById(R.id.imgIv);
			vh.imgNameTv = (TextView) convertView.findViewById(R.id.imgNameTv);
			vh.imgCountTv = (TextView) convertView
					.findViewById(R.id.imgCountTv);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		BucketEntry entry = data.get(position);
		String imgUrl = entry.getBucketUrl();
		// The bucket URL goes through CheckUri before loading, so the image loader receives
		// whatever form that helper returns.
		String uri = UriUtil.CheckUri(imgUrl);
		// The count is looked up by bucket name on every bind rather than stored in the entry.
		int count = MediaChooserUtil.getImagesCount(mContext, entry.getBucketName());
		ImageLoader.getInstance().displayImage(uri, vh.imgIv);
		
		vh.imgNameTv.setText(entry.getBucketName());
		vh.imgCountTv.setText(String.valueOf(count));
		return convertView;
	}

	class ViewHolder {
		ImageView imgIv;
		TextView imgNameTv;
		TextView imgCountTv;
	}
}
