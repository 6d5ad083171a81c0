/*
 * Fills a grid of expressions, drawing each cell's picture from a drawable resource found by the
 * name in getPic_m. For stickers only, it also shows a label taken from a string resource named by
 * the expression's name. The expressions come from getList of BaseListAdapter, and each cell
 * reuses a tagged holder. All resource lookups go through ResourceUtil by name on every bind.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.util.ResourceUtil;

/**
 * Sticker选择的adapter
 */
public class StickerGvAdapter extends BaseListAdapter<Expression> implements
		AbsListView.RecyclerListener {
	private LayoutInflater inflater;
	private Context context = null;

	public StickerGvAdapter(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sticker_item, null);
			viewHolder = new ViewHolder();
			viewHolder.ivStickerBar = (ImageView) convertView
					.findViewById(R.id.ivStickerBar);
			viewHolder.tvStickerBar = (TextView) convertView
					.findViewById(R.id.tvStickerBar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Drawable drawable = null;
		// Cleared first, so a recycled cell keeps no picture from its earlier expression when this
		// one has none or its lookup fails.
		viewHolder.ivStickerBar.setBackgroundDrawable(null);
		// An empty picture name skips the lookup and leaves the cell blank.
		if (!TextUtils.isEmpty(getList().get(position).getPic_m())) {
			int resId = ResourceUtil.getDrawableId(context,
					getList().get(position).getPic_m());
			// A non-positive id counts as a missing drawable, and the background stays
			// cleared.
			if (resId > 0) {
				Resources resources = context.getResources();
				// The id is looked up by name again here, so it must resolve to the same value as
				// resId.
				drawable = resources.getDrawable(ResourceUtil.getDrawableId(
						context, getList().get(position).getPic_m()));

				if (drawable != null) {
					viewHolder.ivStickerBar.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context,
							getList().get(position).getPic_m())));

				}

			}
		}
		// Only sticker entries show a label; any other type hides it, which also hides a label
		// left over in a recycled cell.
		if (Expression.TYPE_STICKER == getList().get(position).getType()) {
			if (!getList().get(position).getName().equals("\"\"")) {
			}
			// Sticker names are resolved as string resource names; a name without a matching
			// string resource gets no label text.
			int nameId = ResourceUtil.getStringId(context,
					getList().get(position).getName());
			// getString is only called for a positive id; for example, a name with no string
			// resource gives 0 here and so null.
			String name = nameId > 0 ? context.getString(nameId) : null;

			viewHolder.tvStickerBar.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(name)) {
				viewHolder.tvStickerBar.setText(name);
			}
		} else {
			viewHolder.tvStickerBar.setVisibility(View.GONE);
		}
		return convertView;
	}

	private final class ViewHolder {
		ImageView ivStickerBar;
		TextView tvStickerBar;
	}

	@Override
	public void onMovedToScrapHeap(View view) {
	}
}
