/*
 * Shows one image from the post editor at full size and lets the user delete it with a long press.
 * The path and grid index arrive as intent extras. The long press opens a one-item dialog;
 * choosing that item returns RESULT_OK carrying the same index, which GroupEditActivity uses to
 * drop the entry. Leaving any other way returns no result, and the image stays in the list.
 */
package com.alrerex.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.util.UriUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import roboguice.inject.InjectView;

/**
 * 微聊图片详情，长按可删除
 */
public class GroupEditImgDetailsActivity extends LxBaseActivity {

	/**
	 * These extra keys match the "path" and "index" keys that GroupEditActivity sets.
	 */
	public static final String PTAH = "path";
	public static final String INDEX = "index";

	@InjectView(R.id.img_edit_detail)
	private ImageView mImgView;

	/**
	 * 图片参数
	 */
	private static final int DIALOG_PICK_WAY_CHOSEN = 0;
	public static final int PICK_WAY_FROM_LOCAL = 0;

	String path = "";
	Bitmap mbmp;
	/**
	 * Defaults to 0 when the extra is missing.
	 */
	int index=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_edit_img_details);
		if (getIntent().hasExtra(PTAH)) {
			 path = getIntent().getStringExtra(PTAH);
		}
		if (getIntent().hasExtra(INDEX)) {
			 index = getIntent().getIntExtra(INDEX,0);
		}

		
		if (path != null && !TextUtils.isEmpty(path) ) {
			// The path goes through UriUtil.CheckUri before ImageLoader loads it into the view.
			String uri = UriUtil.CheckUri(path.toString());
			ImageLoader.getInstance().displayImage(uri, mImgView);
		}
		
		mImgView.setOnLongClickListener(new View.OnLongClickListener(){

			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press.
				showDialog(DIALOG_PICK_WAY_CHOSEN, null);
				return true;
			}});
	}
	
	@Override  
	protected Dialog onCreateDialog(int id) {  
	    Dialog dialog = null;  
	    WindowManager.LayoutParams lp=getWindow().getAttributes();  
	    lp.dimAmount=(float) 0.5;  
	    getWindow().setAttributes(lp);  
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);  
	    switch (id) {  
	    case DIALOG_PICK_WAY_CHOSEN: {  
	            String[] choices = new String[] { 
	            		getString(R.string.msg_delete)
	            };  
	            ListAdapter adapter = new ArrayAdapter<String>(Application.getContext(),  
	                    R.layout.edit_pic_item, choices);  
	            AlertDialog.Builder builder = new AlertDialog.Builder(this);  
	            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
	                    @Override  
	                    public void onClick(DialogInterface dialog, int which) {  
	                            dialog.dismiss();  
	                            switch (which) {  
	                            // The only item, delete, has position 0, so it matches this
	                            // constant. The image is cleared and the index is sent back before
	                            // the activity closes.
	                            case PICK_WAY_FROM_LOCAL:  
	                            	mImgView.setImageBitmap(null);
	                    		    	Intent intent=new Intent();
	                    		    	intent.putExtra(INDEX, index); 
	                    		    	setResult(RESULT_OK,intent);  
	                    		    	finish(); 
	                        }  
	                    }  
	            });  
	            dialog = builder.create();  
	    } break;  
	    default:  
	            dialog = super.onCreateDialog(id);  
	            break;  
	    }  
	    return dialog;  
	}  
}
