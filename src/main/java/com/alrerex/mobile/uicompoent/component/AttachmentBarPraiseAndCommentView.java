/*
 * Builds a comment bar with a text box, a praise toggle, an emoji toggle and a send control, then
 * adds it as this layout's only child. Taps all arrive at onClick, which switches between the soft
 * keyboard and a paged emoji grid and reports praise toggles and sent text to the
 * onAttachmentCallback as AttachmentResult objects. The emoji pages are built once in the
 * constructor from a raw XML resource, and their grid taps edit the text box directly. The flag
 * isClickExpressioned records which input mode is active, and hintText is both the box hint and a
 * prefix added to each sent comment.
 */
package com.alrerex.mobile.uicompoent.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alrerex.mobile.R;
import com.alrerex.mobile.uicompoent.adpter.ExpressionGvAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.UnClickRadioBtn;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ViewConstructor", "ResourceAsColor"})
public class AttachmentBarPraiseAndCommentView extends LinearLayout implements View.OnClickListener{
	private final static String LOGTAG = AttachmentBarPraiseAndCommentView.class.getSimpleName();
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_EXPRESSION = 2;
    public static final int TYPE_TEXT = 4;
	private Context context = null;
    private EditText etPraise_CommentInputBox;
    private ImageButton ibPraise_CommentExpression;
    private ImageButton ibPraise_Comment;
    private ImageView ivPraise_CommentFunction;
    private LinearLayout llExpressionContainer;
    private RadioGroup rgPraise_CommentExpressionBar;
    private ViewPager vpPraise_CommentExpressionBar;
    private FrameLayout flPraise_CommentAttachmentBar;
    // Gets every praise toggle and every sent comment, and is called without a null check, so it
    // must be set before the user can tap.
    private onAttachmentCallback callback = null;
    
    //是否点开过了表情按钮
	private boolean isClickExpressioned;
	
	//是否赞过
	private boolean isPrise;
	    
	//表情相关
	InputStream inExpression = null;
	XmlUtil xmlUtil = null;
	ArrayList<ExpressionBar> expressionBarList = null;
	
	// Shown as the hint while the box is empty and put in front of the sent text, e.g. hint "Re:"
	// plus typed "hi" sends "Re:hi".
	private String hintText = "";

	LayoutInflater inflater = null;
	
	ClubExpressionUtil clubExpressionUtil = null;
	
	private View view;
    public AttachmentBarPraiseAndCommentView(Context context, onAttachmentCallback callback){
        super(context);
        this.context = context;
        this.setCallback(callback);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent and attached by addView further down, so all views must be
		// looked up on this inflated tree.
		view = inflater.inflate(R.layout.attachment_bar_praose_comment_layout, null);
		
        ibPraise_Comment = (ImageButton)view.findViewById(R.id.ibPraise_Comment);
        etPraise_CommentInputBox = (EditText)view.findViewById(R.id.etPraise_CommentInputBox);
        ibPraise_CommentExpression = (ImageButton)view.findViewById(R.id.ibPraise_CommentExpression);
        ivPraise_CommentFunction = (ImageView)view.findViewById(R.id.ivPraise_CommentFunction);
        flPraise_CommentAttachmentBar = (FrameLayout)view.findViewById(R.id.flPraise_CommentAttachmentBar);
        llExpressionContainer = (LinearLayout)view.findViewById(R.id.llExpressionContainer);
        
		//初始化表情相关
        rgPraise_CommentExpressionBar = (RadioGroup)view.findViewById(R.id.rgPraise_CommentExpressionBar);
        vpPraise_CommentExpressionBar = (ViewPager)view.findViewById(R.id.vpPraise_CommentExpressionBar);
        
        ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
        ibPraise_Comment.setOnClickListener(this);
        ibPraise_CommentExpression.setOnClickListener(this);
        etPraise_CommentInputBox.setOnClickListener(this);
        ivPraise_CommentFunction.setOnClickListener(this);
        etPraise_CommentInputBox.addTextChangedListener(watcher);
        // Gaining focus hides the attachment panel, so the keyboard and the emoji panel are not
        // shown together; showInputBox relies on this when it requests focus.
        etPraise_CommentInputBox.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) { 
                if (hasFocus) {
                    flPraise_CommentAttachmentBar.setVisibility(View.GONE);
                }
            }
        });
        // The emoji pages are loaded only after the pager and radio group have been found, because
        // initExpressionOrSticker fills both.
        this.addView(view);
        
        //load express data
        initExpressionOrSticker("expression");
        // Used only when sending: the value it returns for the box text, not the raw text, is what
        // goes into the result.
        clubExpressionUtil = new ClubExpressionUtil(context); 
    }
    
    // Only swaps the drawable; isPrise is left unchanged.
    public void setPriseButtonImageResource (boolean isPrise){
    	
    	if (isPrise){
    		ibPraise_Comment.setBackgroundResource(R.drawable.lx_icon_collection_pressed);
    	} else{    		
       		ibPraise_Comment.setBackgroundResource(R.drawable.lx_icon_collection_normal);
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etPraise_CommentInputBox:
			// Tapping the box returns to keyboard mode: the panel is hidden and the flag and icon
			// are reset, so the next emoji tap opens the panel again.
			if (flPraise_CommentAttachmentBar.getVisibility() == View.VISIBLE) {
				flPraise_CommentAttachmentBar.setVisibility(View.GONE);
			}
			isClickExpressioned = false;
			llExpressionContainer.setVisibility(View.GONE);
			ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
			showInputBox();
			break;
		// 赞
		case R.id.ibPraise_Comment:

			hideInputBox();

			// Toggled before the result is built, so the callback receives the new state.
			isPrise = !isPrise;
			
			//设置为图标为未选中
			ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
			
			AttachmentResult attachmentResult = new AttachmentResult();
			// The callback tells the two kinds of result apart by type: 10 here for praise, 1 for
			// sent text.
			attachmentResult.setType(10);
			attachmentResult.setTime(0l);
			attachmentResult.setUri(null);
			attachmentResult.setPrise(isPrise);
			callback.onAttachmentAction(attachmentResult);
			
			break;
		case R.id.ivPraise_CommentFunction:

			ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);

			// An empty value after trimming and conversion means nothing is sent, and the box and
			// panel stay as they are.
			String textValue = clubExpressionUtil.getExpressionNumber(etPraise_CommentInputBox.getText().toString().trim(), context);

			if (!TextUtils.isEmpty(textValue)) {
				// Clearing the box fires the watcher, which still shows the old hint;
				// setHintText("") afterwards leaves the hint empty for the next comment.
				etPraise_CommentInputBox.setText("");
				AttachmentResult result = new AttachmentResult();
				result.setValue(getHintText() + textValue);
				result.setType(1);
				result.setTime(0l);
				result.setUri(null);
				
				setHintText("");
				
				callback.onAttachmentAction(result);
				
				isClickExpressioned = false;
				llExpressionContainer.setVisibility(View.GONE);
				flPraise_CommentAttachmentBar.setVisibility(View.GONE);
			}
			break;
		// 表情
		case R.id.ibPraise_CommentExpression:
			
			// The flag is flipped first, so the branch acts on the new mode: true shows the panel
			// and a keyboard icon, false returns to the keyboard.
			isClickExpressioned = !isClickExpressioned;
			//显示另一images
			if (isClickExpressioned) {
				// 更换为显示表情
				hideInputBox();
				ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_keyboard2);
				showAttachmentBar(TYPE_EXPRESSION);
			} else {
				showInputBox();
				llExpressionContainer.setVisibility(View.GONE);
				flPraise_CommentAttachmentBar.setVisibility(View.GONE);
				ibPraise_CommentExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
			}
			break;
		default:
			break;
		}
		    
    }	
	
    // TYPE_EXPRESSION shows the panel and hides the keyboard, and TYPE_TEXT does the reverse;
    // TYPE_DEFAULT and any other value do nothing. It does not update isClickExpressioned or the
    // emoji icon.
    public void showAttachmentBar(int type) {

        switch (type) {
        	case TYPE_EXPRESSION:   
	            hideInputBox();
	            flPraise_CommentAttachmentBar.setVisibility(View.VISIBLE);
	            llExpressionContainer.setVisibility(View.VISIBLE);
	            break;
	        case TYPE_TEXT: 
	        	showInputBox();
	        	llExpressionContainer.setVisibility(View.GONE);
	            flPraise_CommentAttachmentBar.setVisibility(View.GONE);
	            break;      
	        case TYPE_DEFAULT: 
        		break;
	        default:
        		break;
        }
        
    }   

    //初始化表情或者贴图视图
    private void initExpressionOrSticker(String fileName) {
    	// Old pages are removed before the pager is rebuilt.
    	vpPraise_CommentExpressionBar.removeAllViews();
    	if(xmlUtil == null){
    		xmlUtil = new XmlUtil();
    	}
    	// Each page is a 7 x 3 grid, so it holds 21 entries.
    	int colmns = 7;
    	int rows = 3;
    	// The stream is kept in a field so destory can close it.
    	inExpression = getResources().openRawResource(ResourceUtil.getRawId(context, fileName));
    	final ArrayList<Expression> expressionList = xmlUtil.getExpressionsFromXml(inExpression,"expression");
    	
    	for(int i=0,j=expressionList.size();i<j;i++){//将表情的string转换成文本
    		try {
				
    			// A name that equals two double-quote characters is skipped. Any other name is
    			// looked up by reflection as an R.string field, and its string becomes realName.
    			// If no such field exists, only a stack trace is printed and realName stays unset.
    			if(!expressionList.get(i).getName().equals("\"\"")){
        	    	Field field=R.string.class.getField(expressionList.get(i).getName());
        	    	int in=field.getInt(new R.string());
        	    	String realName = context.getResources().getString(in);
    	    		expressionList.get(i).setRealName(realName);
        		}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}			
    	}
    	
    	int itemPerPage = colmns * rows;
		int totalPage = 0;
		
		// Ceiling division: 45 entries at 21 per page give 2 remainder 3, so 3 pages; 42 entries
		// give exactly 2.
		totalPage  = expressionList.size()%itemPerPage == 0?(expressionList.size()/itemPerPage):(expressionList.size()/itemPerPage+1);
		    	
		final List<View> listView = new ArrayList<View>(); 
		
		for(int index = 0;  index<totalPage; index++){
			View viewPagerEmotionItem = getViewPagerExpressionItem(index,colmns,itemPerPage,expressionList);
			listView.add(viewPagerEmotionItem);
		}
		
		// The page indicator appears only for more than one page. Button ids 0..totalPage-1 equal
		// page indexes, which is how onPageSelected finds the button to check.
		if (totalPage > 1) {
			rgPraise_CommentExpressionBar.setVisibility(View.VISIBLE);
			rgPraise_CommentExpressionBar.removeAllViews();
			for(int i = 0;i<totalPage;i++){
				UnClickRadioBtn radioBtn = new UnClickRadioBtn(context);
				radioBtn.setId(i);
				if(i == 0){
					radioBtn.setChecked(true);
				}		
				radioBtn.setPadding(10, 0, 10, 0);
				radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expression_state_radio,0, 0, 0);
				radioBtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setBackgroundColor(Color.TRANSPARENT);
				rgPraise_CommentExpressionBar.addView(radioBtn);
			}
		}else{
			rgPraise_CommentExpressionBar.setVisibility(View.GONE);
		}
    	// Serves the prebuilt page views. instantiateItem adds a page and returns that same view
    	// as its key, which isViewFromObject matches by identity.
    	PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override  
		    public boolean isViewFromObject(View view, Object object) {  
		        return view == object;  
		    }  
		      
		    @Override  
		    public int getCount() {  
		        return listView.size();  
		    }  
		      
		    @Override  
		    public void destroyItem(View container, int position, Object object) {  
		        ((ViewPager)container).removeView(listView.get(position));  
		    }  
		  
		    @Override  
		    public Object instantiateItem(View container, int position) {  
		        ((ViewPager)container).addView(listView.get(position));  
		        return listView.get(position);  
		    }  

		};    	            	
		
		vpPraise_CommentExpressionBar.setAdapter(mPagerAdapter);
		
		vpPraise_CommentExpressionBar.setOnPageChangeListener(new ExpressionBarChangeListener(totalPage));
    }
    
    private final class ExpressionBarChangeListener implements ViewPager.OnPageChangeListener {
    	private int totalPage = 0;

        public ExpressionBarChangeListener(int totalPage) {
        	this.totalPage = totalPage;
        }

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

        @Override
        public void onPageSelected(int postion) {
        	// Maps the selected page to the radio button whose id is that page index.
        	int radId = postion % totalPage;
        	UnClickRadioBtn radioButton =  (UnClickRadioBtn) rgPraise_CommentExpressionBar.findViewById(radId);
        	radioButton.setChecked(true);
        }
        
    }
    
    
    // Makes the box focusable and requests focus, which also hides the panel through the focus
    // listener, then asks the input method to show the keyboard.
    private void showInputBox() {
    	etPraise_CommentInputBox.setFocusable(true);  
    	etPraise_CommentInputBox.setFocusableInTouchMode(true);  	  
    	etPraise_CommentInputBox.requestFocus();  
    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);    
    	imm.showSoftInput(etPraise_CommentInputBox, 0);   	
    }
    
    private void hideInputBox() {
    	// Hiding needs the box's window token, which is null until the view is attached, so it is
    	// skipped then.
    	if (etPraise_CommentInputBox.getWindowToken() != null) {
	    	InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
	    	imm.hideSoftInputFromWindow(etPraise_CommentInputBox.getWindowToken(), 2);   	
    	}
    }
    
    public onAttachmentCallback getCallback() {
		return callback;
	}
    
	public void setCallback(onAttachmentCallback callback) {
		this.callback = callback;
	}
	
    
    // Builds one grid page from the slice from index*pageItemCount up to the next page start or
    // the list end. With 45 entries at 21 per page, page 2 covers entries 42 to 44. The slice is
    // copied into its own list for the adapter.
    private View getViewPagerExpressionItem(final int index, int colums, final int pageItemCount, final ArrayList<Expression> expressionList){
    	GridView gridView = (GridView)inflater.inflate(R.layout.expression_gv, null); 
    	gridView.setNumColumns(colums);
    	gridView.setVerticalScrollBarEnabled(false);
    	gridView.setSelector(R.color.transparent);
    	List<Expression> list = new ArrayList<Expression>();
    	if((index +1)*pageItemCount<expressionList.size()){
    		list = expressionList.subList(index*pageItemCount, (index +1)*pageItemCount);
    	}else{
    		list = expressionList.subList(index*pageItemCount, expressionList.size());
    	}
    	
    	final ArrayList<Expression> arrayList = new ArrayList<Expression>();
    	for(int i=0,j=list.size();i<j;i++){
    		arrayList.add(list.get(i));
    	} 	
    	
    	ExpressionGvAdapter expressionAdapter = new ExpressionGvAdapter(context);
    	expressionAdapter.setList(arrayList);
    	gridView.setAdapter(expressionAdapter);
    	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon,
					long id) {

				// The tapped position within the page is turned back into a full-list index with
				// the same page offset.
				Expression expression = expressionList.get(index * pageItemCount
						+ positon);

				if (Expression.TYPE_EXPRESSION == expression.getType()) {
					// realName is always appended at the end of the text, whatever the cursor
					// position, and the cursor is then moved to the end.
					etPraise_CommentInputBox.setText(etPraise_CommentInputBox.getText().toString() + expression.getRealName());
					etPraise_CommentInputBox.setSelection(etPraise_CommentInputBox.getText().toString().length());
				}else if (Expression.TYPE_DELETE == expression.getType()) {
					// The delete entry removes only the last character, and only when the box is
					// not empty, so a multi-character realName takes several taps to remove.
					if (etPraise_CommentInputBox.getText().length() > 0) {
						etPraise_CommentInputBox.setText(etPraise_CommentInputBox.getText().toString()
										.substring(0,etPraise_CommentInputBox.getText().toString().length() - 1));
						etPraise_CommentInputBox.setSelection(etPraise_CommentInputBox.getText().toString().length());
					}
				}
			}
		});
    	return gridView;
    }
	
    // Returns "" when the box is empty and otherwise its untrimmed text.
    public String getText(){
		String value = "";
		if(!TextUtils.isEmpty(etPraise_CommentInputBox.getText().toString()))
		{
			value = etPraise_CommentInputBox.getText().toString();
		}
		return value;
	}
    
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// When the box becomes empty, the current hint and its colour are set again.
			String value = etPraise_CommentInputBox.getText().toString();
			if (TextUtils.isEmpty(value)) {
				etPraise_CommentInputBox.setHint(getHintText());
				etPraise_CommentInputBox.setHintTextColor(context.getResources().getColor(R.color.select_img_listview_divider));
			}			
		}
	};
	
    //内存回收
    public void destory(){
    	// Closes the emoji stream and empties the lists, pages and indicator buttons; call it once
    	// the bar is no longer shown.
    	try {
    		if(inExpression != null){
    			inExpression.close();
    		}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	if(expressionBarList != null){
    		expressionBarList.clear();
    	}
    	if(vpPraise_CommentExpressionBar != null){
    		vpPraise_CommentExpressionBar.removeAllViews();
    	}
    	if(rgPraise_CommentExpressionBar != null){
    		rgPraise_CommentExpressionBar.removeAllViews();
    	}
    }

	/**
	 * @return the isPrise
	 */
	public boolean isPrise() {
		return isPrise;
	}

	/**
	 * @param isPrise the isPrise to set
	 */
	public void setPrise(boolean isPrise) {
		this.isPrise = isPrise;
	}

	/**
	 * @param hintText the hintText to set
	 */
	public void setHintText(String hintText) {
		// Updates the field and the visible hint at once, and the new value also becomes the
		// prefix of the next sent comment.
		this.hintText = hintText;
		etPraise_CommentInputBox.setHint(hintText);
		etPraise_CommentInputBox.setHintTextColor(context.getResources().getColor(R.color.select_img_listview_divider));
	}

	/**
	 * @return the hintText
	 */
	public String getHintText() {
		return hintText;
	}    
}
