/*
 * Binds a list of Attachment items to grid cells, each showing an icon and a name from the
 * attachment_item layout. getView inflates a cell once, caches its two child views in a ViewHolder
 * stored as the view's tag, and on reuse only rebinds them. The icon is looked up at bind time by
 * turning the item's picture name into a drawable id through ResourceUtil.
 */
package com.alrerex.mobile.uicompoent.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.component.Attachment;
import com.alrerex.mobile.util.ResourceUtil;

public class AttachmentGvAdapter extends BaseListAdapter<Attachment>{
    /**
     * Kept so getView can reach resources when it resolves each icon.
     */
    private Context context = null;
    private LayoutInflater inflater;
    
    public AttachmentGvAdapter(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(null == convertView) {
            convertView = inflater.inflate(R.layout.attachment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivAttachmentBar = (ImageView)convertView.findViewById(R.id.ivAttachmentBar);
            viewHolder.tvAttachmentBar = (TextView)convertView.findViewById(R.id.tvAttachmentBar);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each bind resolves the drawable by name again, so a recycled cell always gets the
        // current item's icon and not the one it showed before.
        viewHolder.ivAttachmentBar.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, getList().get(position).getPicName())));
        viewHolder.tvAttachmentBar.setText(getList().get(position).getName());
        return convertView;
    }
    
    private final class ViewHolder{
        ImageView ivAttachmentBar;
        TextView tvAttachmentBar;
    }
}
