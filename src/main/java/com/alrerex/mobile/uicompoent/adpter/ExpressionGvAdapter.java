/*
 * Fills a grid with expression icons, one ImageView per cell from the express_item layout. Cells
 * are inflated once and reused through a ViewHolder tag. Each bind resolves the item's getPic_m
 * name to a drawable id through ResourceUtil and sets it as the cell background.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.util.ResourceUtil;

public class ExpressionGvAdapter extends BaseListAdapter<Expression> implements AbsListView.RecyclerListener{
    private Context context = null;
    private LayoutInflater inflater;
    
    public ExpressionGvAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.express_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivExressionBar = (ImageView) convertView
                    .findViewById(R.id.ivExressionBar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Setting the background on every bind replaces the icon a recycled cell showed before.
        viewHolder.ivExressionBar.setBackgroundDrawable(context
                .getResources().getDrawable(
                        ResourceUtil.getDrawableId(context,
                        getList().get(position).getPic_m())));
        return convertView;
    }
    
    private final class ViewHolder {
        ImageView ivExressionBar;
    }

    /**
     * Does nothing, so a scrapped cell keeps its background until getView rebinds it.
     */
    @Override
    public void onMovedToScrapHeap(View view) {    
    }
}
