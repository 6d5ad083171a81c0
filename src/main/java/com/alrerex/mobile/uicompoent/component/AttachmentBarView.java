/*
 * A chat input bar that combines a text box, a '+' attachment panel, an expression and sticker
 * panel, and a hold-to-record voice panel inside one frame. It reports user actions to an
 * onAttachmentCallback as AttachmentResult objects with numeric types. The constructor inflates
 * the layout and wires the listeners. It then builds the attachment pager from resource arrays and
 * the expression tab row from a raw XML resource. One field, functionState (send, keyboard or
 * record), decides what the function button does; setAttachmentFunctionButtonState recomputes it
 * from the input text and the visible panel. Recording runs through AudioRecorderManager, whose
 * status callbacks land here and are forwarded to onRecordCallback.
 */
package com.alrerex.mobile.uicompoent.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.uicompoent.adpter.AttachmentGvAdapter;
import com.alrerex.mobile.uicompoent.adpter.ExpressionGvAdapter;
import com.alrerex.mobile.uicompoent.adpter.StickerGvAdapter;
import com.alrerex.mobile.uicompoent.view.GrapeGridview;
import com.alrerex.mobile.uicompoent.view.customwidget.UnClickRadioBtn;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AudioRecorderManager;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.AlrerexCoreUiHelper;
import com.alrerex.mobile.util.LxDateUtils;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.XmlUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ViewConstructor", "ResourceAsColor","NewApi" }) 
public class AttachmentBarView extends LinearLayout implements View.OnClickListener,AudioRecorderManager.AudioRecorderStatusListener{
	
	private static final String LOGTAG = AttachmentBarView.class.getSimpleName();
	
	 // Function-button modes kept in functionState: STATE_SEND sends the text or a previewed
	 // sticker, STATE_KEY_BORD returns to the keyboard, and STATE_RECORD opens the recording
	 // panel.
	 private static final int STATE_SEND = 1;
	 private static final int STATE_KEY_BORD = 2;
	 private static final int STATE_RECORD = 3;
	 // Panel kinds passed to showAttachmentBar and setAttachmentFunctionButtonState; TYPE_TEXT
	 // hides every panel and shows the keyboard, and TYPE_DEFAULT only updates the button.
	 public static final int TYPE_DEFAULT = 0;
	 public static final int TYPE_ATTCHMENT = 1;
	 public static final int TYPE_EXPRESSION= 2;
	 public static final int TYPE_RECORDING= 3;
	 public static final int TYPE_TEXT= 4;
	 
	 private Context context = null;
	 private View view;
	 private RelativeLayout rlPasterPreview;
	 private ImageView ivCancelPreview,ivPasterPreview; 
	 private ImageButton ibAddAttchmentBar,ibExpression;
	 private EditText etInputBox;
	 private ImageView ivFunction;
	 private FrameLayout flAttachmentBar;
	 private LinearLayout llAttachmentContainer,llExpressionContainer,llRecordingContainer,llExpressionsButtons;
	 private RadioGroup rgAttachmentBar,rgExpressionBar;
	 private ViewPager vpAttachmentBar,vpExpressionBar;
	 private TextView tvRecordingTime;
	 private ImageView ivRecordingView;
	 // Is -1 until the constructor sets STATE_RECORD; onClick and updateAttachmentFunctionButton
	 // act only on the three STATE_ values.
	 private int functionState = -1;
	 // Whether the '+' panel is open; the add button toggles it and updateAddAttchmentBar applies
	 // it.
	 private boolean isOpened;
	 // True while the expression panel was opened from the expression button, so the next press of
	 // that button returns to the keyboard; the other buttons reset it.
	 private boolean isClickExpressioned;
	 private AudioRecorderManager mAudioRecorderManager;
	 private onAttachmentCallback callback = null;
	 private onRecordCallback recordCallback = null;
	 
	 // Filled once by initAttachmentBar; the grid click handlers index into it with page *
	 // pageItemCount + position.
	 private ArrayList<Attachment> attachmentList = null;
	 InputStream inExpressionBar = null;
	 InputStream inExpression = null;
	 
	 XmlUtil xmlUtil = null;
	 // Tabs of the expression panel, parsed from R.raw.expression_bar; the tab button with id 200
	 // + i maps back to entry i.
	 ArrayList<ExpressionBar> expressionBarList = null;
	 // The sticker being previewed; it is sent when the function button is pressed while the
	 // preview is visible.
	 private Expression selectedExpression=null;
	 
	 LayoutInflater inflater = null; 
	 // Converts the input text through getExpressionNumber before it is sent.
	 ClubExpressionUtil clubExpressionUtil = null;
	
	 /**
	  * 回复Atlist 
	  */
	 private  String callContent;
	 /**
	  * 是否是回复某人
	  */
	 private boolean isCall;
	 /**
	  * @的用户id
	  */
	 private String atIds;
	 /**
	  * 声音
	  */
	 OnTouchListener touchListener = new OnTouchListener() {

			// Hold-to-record. A press starts recording with a short vibration. A move reports
			// whether the finger has left the record button, so the host can show a cancel hint. A
			// release keeps the recording only if the finger is still over the button, and a
			// cancelled gesture always discards it. Returning true keeps the rest of the gesture
			// coming to this listener.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen coordinates are needed because isclude compares them against
				// getLocationOnScreen.
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				int action = event.getAction();

				switch (action){
				case MotionEvent.ACTION_DOWN: 
					mAudioRecorderManager.startRecorder();
					AppInfoUtil.vibrate(100);
					break; 
				case MotionEvent.ACTION_MOVE: 
					if(!isclude(x,y)){
						recordCallback.onShowCancelStateChanged(true);
					}else{
						recordCallback.onShowCancelStateChanged(false);
					}
					break;          
					// Example: with the button spanning screen x 100 to 180, a release at x 250 is
					// outside, so cancelRecorder discards the audio.
					case MotionEvent.ACTION_UP:     
						if(isclude(x,y)){
							mAudioRecorderManager.stopRecorder();
						}else{
							mAudioRecorderManager.cancelRecorder();
						}
						
						break;
					case MotionEvent.ACTION_CANCEL:
						mAudioRecorderManager.cancelRecorder();
						break;
				}
				return true;
			}};
			
			// Recomputes the function button after every edit. Non-empty text forces send. With
			// empty text, the mode follows whichever panel is visible, checked in attachment,
			// expression, recording order.
			TextWatcher watcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					String value = etInputBox.getText().toString();
					if(!TextUtils.isEmpty(value)){
						setAttachmentFunctionButtonState(TYPE_DEFAULT);
					}else{
						if(llAttachmentContainer.getVisibility() == View.VISIBLE){
							setAttachmentFunctionButtonState(TYPE_ATTCHMENT);
						}else if(llExpressionContainer.getVisibility() == View.VISIBLE){
							setAttachmentFunctionButtonState(TYPE_EXPRESSION);
						}else if(llRecordingContainer.getVisibility() == View.VISIBLE){
							setAttachmentFunctionButtonState(TYPE_RECORDING);
						}else{
							setAttachmentFunctionButtonState(TYPE_DEFAULT);
						}
						
					}
				}

			};

	
	// Order matters here: the views must be found before listeners are attached, and
	// attachmentList and clubExpressionUtil must exist before initAttachmentBar and the send path
	// use them. The layout is added as the only child last.
	public AttachmentBarView(Context context,onAttachmentCallback callback,onRecordCallback recordCallback) {
		super(context);
		this.context = context;
		setCallback(callback);
		setRecordCallback(recordCallback);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the root's layout attributes are not turned into params;
		// addView at the end supplies default ones.
		view = inflater.inflate(R.layout.attachment_bar_layout, null);
		rlPasterPreview = (RelativeLayout) view.findViewById(R.id.rlPasterPreview);
		ivCancelPreview = (ImageView) view.findViewById(R.id.ivCancelPreview);
		ivPasterPreview = (ImageView) view.findViewById(R.id.ivPasterPreview);
		ibAddAttchmentBar = (ImageButton) view.findViewById(R.id.ibAddAttchmentBar);
		etInputBox = (EditText) view.findViewById(R.id.etInputBox);
		ibExpression = (ImageButton) view.findViewById(R.id.ibExpression);
		ivFunction = (ImageView) view.findViewById(R.id.ivFunction);
		flAttachmentBar = (FrameLayout) view.findViewById(R.id.flAttachmentBar);
		llAttachmentContainer = (LinearLayout) view.findViewById(R.id.llAttachmentContainer);
		llExpressionContainer = (LinearLayout) view.findViewById(R.id.llExpressionContainer);
		llRecordingContainer = (LinearLayout) view.findViewById(R.id.llRecordingContainer);
		rgAttachmentBar = (RadioGroup) view.findViewById(R.id.rgAttachmentBar);
		rgExpressionBar = (RadioGroup) view.findViewById(R.id.rgExpressionBar);
		vpAttachmentBar = (ViewPager) view.findViewById(R.id.vpAttachmentBar);
		vpExpressionBar = (ViewPager) view.findViewById(R.id.vpExpressionBar);
		llExpressionsButtons = (LinearLayout) view.findViewById(R.id.llExpressionsButtons);
		tvRecordingTime = (TextView) view.findViewById(R.id.tvRecordingTime);
		ivRecordingView = (ImageView) view.findViewById(R.id.ivRecordingView);
		// set state 
		ibExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
		// prepare for recording	 
		ivRecordingView.setOnTouchListener(touchListener);	
		// update and send text
		etInputBox.addTextChangedListener(watcher);
		// add click port
		ivCancelPreview.setOnClickListener(this);
		ibAddAttchmentBar.setOnClickListener(this);
		ibExpression.setOnClickListener(this);
		etInputBox.setOnClickListener(this);
		ivFunction.setOnClickListener(this);
		// hideAttachmentBar also hides the keyboard, so showInputBox has to follow it to bring the
		// keyboard back.
		etInputBox.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					hideAttachmentBar();
					showInputBox();
				}
			}
		});
		//default 
		functionState = STATE_RECORD;
		attachmentList = new ArrayList<Attachment>();
		// This view is the recorder's status listener, so onStartRecord, onRecording,
		// onStopRecorder and onCancelRecorder arrive here.
		mAudioRecorderManager = new AudioRecorderManager(this);
		clubExpressionUtil = new ClubExpressionUtil(context);
		// initAttachmentBar needs attachmentList, which is created above.
		initAttachmentBar();
		initExpressionBar();
		addView(view);
	}
	
	
	// Hides the sticker preview and clears its image. It then recomputes the function button the
	// way the text watcher does, since showing the preview had forced send state. Most button
	// actions call this first, so it runs even when no preview is showing.
	private void cancelPreviewSticker(){
		rlPasterPreview.setVisibility(View.GONE);
		ivPasterPreview.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		String value = etInputBox.getText().toString();
		if(!TextUtils.isEmpty(value)){
			setAttachmentFunctionButtonState(TYPE_DEFAULT);
		}else{
			if(llAttachmentContainer.getVisibility() == View.VISIBLE){
				setAttachmentFunctionButtonState(TYPE_ATTCHMENT);
			}else if(llExpressionContainer.getVisibility() == View.VISIBLE){
				setAttachmentFunctionButtonState(TYPE_EXPRESSION);
			}else if(llRecordingContainer.getVisibility() == View.VISIBLE){
				setAttachmentFunctionButtonState(TYPE_RECORDING);
			}else{
				setAttachmentFunctionButtonState(TYPE_DEFAULT);
			}
		} 
	}
	
	// Stages a sticker before sending. It stores the sticker in selectedExpression, loads its
	// getPic_b picture by drawable name, and forces send state without looking at the text, so the
	// next function-button press sends it.
	private void previewSticker(Expression expression){
		 selectedExpression = expression;
		 int id =  ResourceUtil.getDrawableId(context, expression.getPic_b());
		 ivPasterPreview.setImageResource(id);
		 rlPasterPreview.setVisibility(View.VISIBLE); 
		 functionState = STATE_SEND;
		 updateAttachmentFunctionButton(functionState);
	}
	// Serves as the sign that selectedExpression is waiting to be sent.
	private boolean isStickerShowing(){
		return  rlPasterPreview.getVisibility() == View.VISIBLE?true:false;
	}
	// Dispatches clicks from the four views registered in the constructor, by view id.
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			//取消表情预览
			case R.id.ivCancelPreview:
				cancelPreviewSticker();
				break;
			//点击+号
			case R.id.ibAddAttchmentBar:
				cancelPreviewSticker();
				hideInputBox();
				// Flips the panel; for example, open becomes closed, which hides the whole frame.
				isOpened = isOpened?false:true;
				updateAddAttchmentBar();			
				isClickExpressioned = false;
				ibExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
				break; 
			//点击表情	
			case R.id.ibExpression:
				cancelPreviewSticker();
				// closeAttchmentBar hides the frame first. The toggle then either leaves the frame
				// closed with the keyboard up, or reopens it on the expression panel.
				isClickExpressioned = !isClickExpressioned;
				closeAttchmentBar();
				setAttachmentFunctionButtonState(TYPE_DEFAULT);
				if(!isClickExpressioned){
					showInputBox();
					ibExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
				}else{ 				 
					ibExpression.setBackgroundResource(R.drawable.lx_icon_keyboard2); 
					// Passing true makes showAttachmentBar click the tab with id 200, which loads
					// that tab's pager.
					showAttachmentBar(TYPE_EXPRESSION,true);
				}
				break; 
			//点击输入框获取焦点	
			case R.id.etInputBox:
				// Tapping the box resets the expression toggle and closes every panel, so only the
				// keyboard shows.
				cancelPreviewSticker();
				closeAttchmentBar();
				hideAttachmentBar();
				isClickExpressioned = false;
				ibExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
				showInputBox();
				break;
			//点击功能按钮
			case R.id.ivFunction:
				isClickExpressioned = false;
				ibExpression.setBackgroundResource(R.drawable.lx_icon_expression_small);
			    switch (functionState) {
				    //发送
					case STATE_SEND:
						// A previewed sticker is sent first, as type 9 carrying
						// selectedExpression. Any typed text is then sent too, so one press can
						// produce two results.
						if(isStickerShowing()){
							AttachmentResult result = new AttachmentResult();
							result.setValue("");
							result.setType(9);
							result.setTime(0l);
							result.setUri(null);
							result.setExpression(selectedExpression);
							callback.onAttachmentAction(result);
							cancelPreviewSticker();
						}
						// The trimmed text goes through getExpressionNumber. If the result is
						// empty, nothing is sent and the box keeps its text.
						String textValue = clubExpressionUtil.getExpressionNumber(etInputBox.getText().toString().trim(), context);
						if(!TextUtils.isEmpty(textValue)){
							// 完成发送之后 清除输入框内容 
							etInputBox.setText("");
							// 返回msg类型 (文字)
							AttachmentResult result = new AttachmentResult();
							// The message is flagged as a reply with atIds only if the stored call
							// text still appears in it. For example, callContent '@abc ' trims to
							// '@abc', and 'hi @abc' contains it. The flag and ids are reset
							// afterwards, but callContent is kept.
							if(!TextUtils.isEmpty(getCallContent()) && textValue.contains(getCallContent().trim())){
								result.setCall(true);
								result.setCallIds(getAtIds());
								setCall(false);
								setAtIds("");
							}
							result.setValue(textValue);
							result.setType(1);
							result.setTime(0l);
							result.setUri(null);
							callback.onAttachmentAction(result);
						}
						// When text was sent the box is now empty, so this yields record state.
						// Text that is left over keeps send state.
						setAttachmentFunctionButtonState(TYPE_DEFAULT);
						break;
					//键盘
					case STATE_KEY_BORD:
						// Keyboard mode leaves the recording panel: it closes the frame, raises
						// the keyboard and resets the button.
						closeAttchmentBar();
						showInputBox();
						setAttachmentFunctionButtonState(TYPE_DEFAULT);
						break;
					//说话
					case STATE_RECORD:
						// Record mode swaps whatever panel is open for the recording panel, which
						// also switches the button to keyboard mode.
						closeAttchmentBar();
						showAttachmentBar(TYPE_RECORDING,true);
						break; 
			    } 
				break;
		} 
	}
	
	// Applies isOpened. Open shows the frame with only the attachment container and the open '+'
	// icon. Closed hides the frame but leaves the attachment container marked visible. The panel
	// checks in the text watcher and cancelPreviewSticker therefore see it as visible, which maps
	// to record state just like the default.
	private void updateAddAttchmentBar(){
		if(isOpened){
			flAttachmentBar.setVisibility(View.VISIBLE);
			llExpressionContainer.setVisibility(View.GONE);
			llRecordingContainer.setVisibility(View.GONE);
			llAttachmentContainer.setVisibility(View.VISIBLE);
			ibAddAttchmentBar.setBackgroundResource(R.drawable.lx_icon_new_plus);
			setAttachmentFunctionButtonState(TYPE_DEFAULT);
		}else{
			flAttachmentBar.setVisibility(View.GONE);
			llExpressionContainer.setVisibility(View.GONE);
			llRecordingContainer.setVisibility(View.GONE);
			llAttachmentContainer.setVisibility(View.VISIBLE);
			ibAddAttchmentBar.setBackgroundResource(R.drawable.lx_icon_call_plus);
		}
	}
	
	public void openAttchmentBar(){
		isOpened = true;
		updateAddAttchmentBar();
	}
	// Also used before switching to another panel, so the frame and the '+' icon are reset first.
	public void closeAttchmentBar(){
		isOpened = false;
		updateAddAttchmentBar();
	}
	
	// Sets the function button for the requested panel first. It then shows exactly one container
	// in the frame (none for TYPE_TEXT) and hides the keyboard for the panel types. Any other type
	// value only updates the button.
	public void showAttachmentBar(int type,boolean isExpression){
		setAttachmentFunctionButtonState(type);
		switch (type) {
			case TYPE_ATTCHMENT:
				hideInputBox();
				flAttachmentBar.setVisibility(View.VISIBLE);
				llExpressionContainer.setVisibility(View.GONE);
				llRecordingContainer.setVisibility(View.GONE);
				llAttachmentContainer.setVisibility(View.VISIBLE);
				break; 
			case TYPE_EXPRESSION:
				hideInputBox();
				// Clicks tab 200 or 201, the first or second entry of expression_bar, whose click
				// handler reloads the pager. The bar list must therefore hold that entry.
				if(isExpression){
					((ImageButton)llExpressionsButtons.findViewById(200)).performClick();
				}else{
					((ImageButton)llExpressionsButtons.findViewById(201)).performClick();
				}
				flAttachmentBar.setVisibility(View.VISIBLE);
				llAttachmentContainer.setVisibility(View.GONE);
				llRecordingContainer.setVisibility(View.GONE);
				llExpressionContainer.setVisibility(View.VISIBLE);
				break;
			case TYPE_RECORDING:
				hideInputBox();
				flAttachmentBar.setVisibility(View.VISIBLE);
				llAttachmentContainer.setVisibility(View.GONE);
				llExpressionContainer.setVisibility(View.GONE);
				llRecordingContainer.setVisibility(View.VISIBLE);
				break; 
			case TYPE_TEXT:
				llAttachmentContainer.setVisibility(View.GONE);
				llExpressionContainer.setVisibility(View.GONE);
				llRecordingContainer.setVisibility(View.GONE);
				flAttachmentBar.setVisibility(View.GONE);
				showInputBox();
				break;
			default:
				break;
		}
	}
	 
	// Makes the box focusable again, focuses it and asks the input method to show the keyboard. If
	// the box did not already have focus, this fires the focus listener, which also closes the
	// panels.
	private void showInputBox(){
		etInputBox.setFocusable(true);
		etInputBox.setFocusableInTouchMode(true);
		etInputBox.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(etInputBox, 0);	
	}	
	// Skipped while the box is not attached to a window, since there is then no token to hide
	// against.
	private void hideInputBox(){
		 if (etInputBox.getWindowToken() != null){
			 InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			 manager.hideSoftInputFromWindow(etInputBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		 }
	}	
	
	
	// Hides every panel and the keyboard, but leaves isOpened and the function button unchanged.
	public void hideAttachmentBar(){
		llAttachmentContainer.setVisibility(View.GONE);
		llExpressionContainer.setVisibility(View.GONE);
		llRecordingContainer.setVisibility(View.GONE);
		flAttachmentBar.setVisibility(View.GONE);
		hideInputBox();
	}	
	
	// Any text wins: a non-empty box gives send whatever the type, and that includes text made
	// only of spaces. With an empty box, the recording panel gives keyboard and every other type
	// gives record. Example: empty box with TYPE_RECORDING gives STATE_KEY_BORD and the keyboard
	// icon.
	public void setAttachmentFunctionButtonState(int type){
		String value = etInputBox.getText().toString();
		if(!TextUtils.isEmpty(value)){
			functionState = STATE_SEND;
		}else{
			 switch (type) {
			 	case TYPE_ATTCHMENT:
			 	case TYPE_EXPRESSION:
			 		functionState = STATE_RECORD;
			 		break;
			 	case TYPE_RECORDING:
			 		functionState = STATE_KEY_BORD;
			 		break;
			 	default:
			 		functionState = STATE_RECORD;
					break;
			}
		}
		updateAttachmentFunctionButton(functionState);
	}
	
	// Maps a state to the button icon only; an unknown state leaves the icon as it is.
	public void updateAttachmentFunctionButton(int state){
		switch (state) { 
		case STATE_SEND: 
			ivFunction.setBackgroundResource(R.drawable.lx_icon_send); 
			break;
		case STATE_KEY_BORD: 
			ivFunction.setBackgroundResource(R.drawable.lx_icon_new_keyboard);
			break;
		case STATE_RECORD: 
			ivFunction.setBackgroundResource(R.drawable.lx_icon__new_vioce);
			break; 
		}
	}

	public onAttachmentCallback getCallback() {
		return callback;
	}

	public void setCallback(onAttachmentCallback callback) {
		this.callback = callback;
	}

	public onRecordCallback getRecordCallback() {
		return recordCallback;
	}

	public void setRecordCallback(onRecordCallback recordCallback) {
		this.recordCallback = recordCallback;
	}
	// Builds one tab button per expression_bar entry, followed by a thin divider view. Each button
	// gets id 200 + index and the entry's icon, resolved by name. Clicking a tab recolours the
	// tabs and loads that entry's pager through loadExpressionOrStickerView.
	public void initExpressionBar(){
		inExpressionBar = getResources().openRawResource(R.raw.expression_bar);
        xmlUtil = new XmlUtil();
        expressionBarList = xmlUtil.getExpressionBarsFromXml(inExpressionBar,"expressionbar");
        int j = expressionBarList.size();
        for(int i=0; i<j; i++){
        	ImageButton imageButton = new ImageButton(context);
        	imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        	LinearLayout.LayoutParams  params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        	imageButton.setLayoutParams(params);
        	// Ids start at 200 so the click handler can recover the list index as id - 200.
        	// Dividers get no id, so only ImageButtons carry these values.
        	imageButton.setId(200+i);
        	if(200 == i){
        		imageButton.setBackgroundColor(context.getResources().getColor(R.color.checkedColor));
        		 ExpressionBar expressionBar = expressionBarList.get(i);
        		 loadExpressionOrStickerView(expressionBar);       		 
        	}
        	 // Before API 16 setBackground does not exist, so the older setBackgroundDrawable is
        	 // used; either way the tab starts transparent.
        	 if (Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN) {
        		 imageButton.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        	 } else {
        		 imageButton.setBackground(new ColorDrawable(Color.TRANSPARENT));
        	 }
  
        	imageButton.setImageDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId(context, expressionBarList.get(i).getIcon())));
        	imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int radId = v.getId();
					ExpressionBar expressionBar = expressionBarList.get(radId - 200);
					// An add-type tab only logs. Any other tab highlights itself, returns every
					// other ImageButton to the unchecked colour (dividers are skipped by the
					// instanceof check), and reloads the pager.
					if(ExpressionBar.TYPE_ADD != expressionBar.getType()){
						int j = llExpressionsButtons.getChildCount();
		        		for(int i=0; i<j; i++){
		        			if(llExpressionsButtons.getChildAt(i) instanceof ImageButton){
		        				ImageButton button = (ImageButton) llExpressionsButtons.getChildAt(i);
		        				if(radId == button.getId()){
		        					button.setBackgroundColor(context.getResources().getColor(R.color.checkedColor));
		        				}else{
		        					button.setBackgroundColor(context.getResources().getColor(R.color.unCheckedColor));
		        				}
		        			}
		        		}
		        		 loadExpressionOrStickerView(expressionBar);
					}else{
						LxLog.d(LOGTAG, "click add!");
					}
				}
			});
        	llExpressionsButtons.addView(imageButton);
        	
        	View view = new View(context);
        	// The divider's width comes from R.dimen.lineHeight, and it stretches to the bar's
        	// height.
        	LinearLayout.LayoutParams  viewParams  = new LayoutParams((int)context.getResources().getDimension(R.dimen.lineHeight), LayoutParams.MATCH_PARENT);
        	view.setBackgroundColor(context.getResources().getColor(R.color.stickerSpiltColor));
        	view.setLayoutParams(viewParams);
        	llExpressionsButtons.addView(view);
        }
	}
	/**
	 * 初始化表情或者贴图的viewPager
	 * @param fileName
	 * @param isLocal  是否采用本地表情
	 * @param isExpression  是否是表情
	 */
	private void initExpressionOrSticker(String fileName,boolean isLocal,boolean isExpression){
		// Rebuilds the expression pager for one tab. Local expressions use 7 x 3 pages and have
		// their names resolved to strings. Local stickers use 4 x 2 pages. A non-local set gets an
		// empty list and so zero pages.
		ArrayList<Expression> expressionList = null;
		// 清除Grid数据
		vpExpressionBar.removeAllViews();
		int colmns;
		int rows;
		if(isLocal){
			// xmlUtil is normally set by initExpressionBar; this check covers a call made before
			// it.
			if(xmlUtil == null){
				xmlUtil = new XmlUtil();
			}
			if(isExpression){
				colmns = 7;
				rows = 3;
				inExpression = getResources().openRawResource(ResourceUtil.getRawId(context, fileName));
				expressionList = xmlUtil.getExpressionsFromXml(inExpression,"expression");
				int j = expressionList.size();
				for(int i=0; i<j; i++){
					try {
						// An entry whose name is a literal pair of quote characters gets no real
						// name. Any other name is looked up by reflection as a field of R.string,
						// and that field's value is the string resource id. A missing field is
						// printed, and that entry is left without a real name from this loop.
						if(!expressionList.get(i).getName().equals("\"\"")){
							Field field = R.string.class.getField(expressionList.get(i).getName());
				            int index = field.getInt(new R.string());
				            String realName = context.getResources().getString(index);
				            expressionList.get(i).setRealName(realName);
						}
		            }catch (IllegalArgumentException e) {
						e.printStackTrace();
					}catch (IllegalAccessException e) {
						e.printStackTrace();
					}catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			}else{
				colmns = 4;
				rows = 2;
				inExpression = getResources().openRawResource(ResourceUtil.getRawId(context, fileName));
				expressionList = xmlUtil.getExpressionsFromXml(inExpression,"sticker");
			}
		}else{
			colmns = 4;
			rows = 2;
			expressionList = new ArrayList<Expression>();
		}
		// Ceiling division. For example, 45 expressions at 21 per page give 2 full pages plus 1
		// partial, so 3 pages. An empty list gives 0 pages and an empty pager.
		int pageItemCount = colmns * rows;	
		int totalPage; 
        if(expressionList.size()%pageItemCount == 0){
        	totalPage = expressionList.size()/pageItemCount;
        }else{
        	totalPage = expressionList.size()/pageItemCount+1;
        }
	    List<View> listView = new ArrayList<View>();
	    for(int index = 0; index < totalPage; index++){
	    	if(isExpression){
	    		listView.add(getViewPagerExpressionItem(index,colmns,pageItemCount,expressionList));
	    	}else{
	    		listView.add(getViewPagerStickerItem(index,colmns,pageItemCount,expressionList));
	    	}
	    	 
		 }
		 // Page dots appear only when there is more than one page, with ids 300 + page so the page
		 // listener can find them. Old dots are removed first because this runs on every tab
		 // switch.
		 if(totalPage > 1){
			 rgExpressionBar.setVisibility(View.VISIBLE);
			 rgExpressionBar.removeAllViews();
			 for(int m=0; m<totalPage; m++){
				UnClickRadioBtn radioBtn = new UnClickRadioBtn(context);
				radioBtn.setId(m+300);
				if(m == 0){
					radioBtn.setChecked(true);
				}
				radioBtn.setPadding(10, 0, 10, 0);
				radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expression_state_radio, 0, 0, 0);
				radioBtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setBackgroundColor(Color.TRANSPARENT);
				rgExpressionBar.addView(radioBtn);
			 }
		 }else{
		     rgExpressionBar.setVisibility(View.GONE);
		 }
		 // All pages are built up front, and the adapter only attaches and detaches the stored
		 // views, so isViewFromObject compares identity.
		 vpExpressionBar.setAdapter(new PagerAdapter() {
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
				((ViewPager) container).removeView(listView.get(position)); 
			} 
			@Override 
			public Object instantiateItem(View container, int position) { 
				((ViewPager)container).addView(listView.get(position));
				return listView.get(position); 
			}
		});
		 vpExpressionBar.setOnPageChangeListener(new ExpressionBarChangeListener(totalPage));
		
	}
	
	
	// Builds the attachment items from three parallel resource arrays read through the application
	// context. The names array sets the count, so the pic and type arrays must be at least as
	// long. The items are then paged 4 x 2, with dots whose ids are 100 + page. Each call appends
	// to attachmentList and to the dot group, so it runs once, from the constructor.
	public void initAttachmentBar(){
		String[] itemNames = Application.getContext().getResources().getStringArray(R.array.attachmentName);
		String[] itemPics = Application.getContext().getResources().getStringArray(R.array.attachmentPic);
		int[] itemTypes = Application.getContext().getResources().getIntArray(R.array.attachmentType);
		int j = itemNames.length;
		for (int i = 0; i < j; i++) {
			Attachment attachment = new Attachment();
			attachment.setName(itemNames[i]);
			attachment.setPicName(itemPics[i]);
			attachment.setType(itemTypes[i]);
			attachmentList.add(attachment);
		}
		
		int totalPage;
		int colmns = 4;
		int rows = 2;
		int pageItemCount = colmns * rows;	 
        // Example: 10 items, and 10 % 8 = 2, so 10 / 8 + 1 = 2 pages, the second holding items 8
        // and 9.
        if(attachmentList.size()%pageItemCount == 0){
        	totalPage = attachmentList.size()/pageItemCount;
        }else{
        	totalPage = attachmentList.size()/pageItemCount+1;
        }
        List<View> listView = new ArrayList<View>();
	    for(int index = 0; index < totalPage; index++){
	    	listView.add(getViewPagerAttachmentItem(index,colmns,pageItemCount));
		 }
		 if(totalPage > 1){
			 rgAttachmentBar.setVisibility(View.VISIBLE);
			 for(int m=0; m<totalPage; m++){
				UnClickRadioBtn radioBtn = new UnClickRadioBtn(context);
				radioBtn.setId(m+100);
				if(m == 0){
					radioBtn.setChecked(true);
				}
				radioBtn.setPadding(10, 0, 10, 0);
				radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.expression_state_radio, 0, 0, 0);
				radioBtn.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				radioBtn.setBackgroundColor(Color.TRANSPARENT);
				rgAttachmentBar.addView(radioBtn);
			 }
		 }else{
		     rgAttachmentBar.setVisibility(View.GONE);
		 }
		 
		 vpAttachmentBar.setAdapter(new PagerAdapter() {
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
				((ViewPager) container).removeView(listView.get(position)); 
			} 
			@Override 
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(listView.get(position));
				return listView.get(position); 
			}
		});
		 vpAttachmentBar.setOnPageChangeListener(new AttachmentBarChangeListener(totalPage));
	}
	 
	// Inflates one grid page holding the items from index * pageItemCount up to the next page
	// start or the list end. They are copied into a new list for the adapter.
	private View getViewPagerAttachmentItem(final int index,final int colums,final int pageItemCount) { 
		View express_view = inflater.inflate(R.layout.attachment_gv, null); 
		GrapeGridview gridView = (GrapeGridview) express_view.findViewById(R.id.gv_express);
		gridView.setNumColumns(colums);
		gridView.setVerticalScrollBarEnabled(true);
		gridView.setPadding(10, 10, 10, 10);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		gridView.setSelector(R.color.transparent);
		AttachmentGvAdapter adapter = new AttachmentGvAdapter(context);
		ArrayList<Attachment> list = new ArrayList<Attachment>();
		List<Attachment> resultList; 
		// Example: page 1 of 10 items at 8 per page. 16 is not below 10, so the page takes
		// subList(8, 10).
		if((index+1)*pageItemCount < attachmentList.size()){
			resultList = attachmentList.subList(index*pageItemCount, (index+1)*pageItemCount);
		}else{
			resultList = attachmentList.subList(index*pageItemCount, attachmentList.size());
		}
		int j = resultList.size();
		for (int i = 0; i < j; i++) {
			list.add(resultList.get(i));
		} 
		adapter.setList(list); 
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// The position within the page plus the page offset gives the item's index in the
				// full attachmentList.
				Attachment attachment = attachmentList.get(index*pageItemCount+positon);
				// Known types map to fixed result types: TYPE_PIC to 2, TYPE_TAKEPHOTO to 3,
				// TYPE_LOCATION to 4, TYPE_AT to 7 and TYPE_TOP to 8. TYPE_RECORD opens the
				// recording panel instead of reporting. Any other type is passed through as its
				// own value.
				if (Attachment.TYPE_PIC == attachment.getType()) {
					AttachmentResult result = new AttachmentResult();
					result.setValue("");
					result.setType(2);
					result.setTime(0l);
					result.setUri(null);
					callback.onAttachmentAction(result);
				}else if (Attachment.TYPE_TAKEPHOTO == attachment.getType()) {
					AttachmentResult result = new AttachmentResult();
					result.setValue("");
					result.setType(3);
					result.setTime(0l);
					result.setUri(null);
					callback.onAttachmentAction(result);					
				}else if (Attachment.TYPE_LOCATION== attachment.getType()) {
					AttachmentResult result = new AttachmentResult();
					result.setValue("");
					result.setType(4);
					result.setTime(0l);
					result.setUri(null);
					callback.onAttachmentAction(result);		
				}else if (Attachment.TYPE_AT== attachment.getType()) {
					AttachmentResult result = new AttachmentResult();
					result.setValue("");
					result.setType(7);
					result.setTime(0l);
					result.setUri(null);
					callback.onAttachmentAction(result);
				}else if (Attachment.TYPE_RECORD== attachment.getType()) {
					closeAttchmentBar();
					showAttachmentBar(TYPE_RECORDING,true);
				}else if (Attachment.TYPE_TOP== attachment.getType()) {
					AttachmentResult result = new AttachmentResult();
					result.setValue("");
					result.setType(8);
					result.setTime(0l);
					result.setUri(null);
					callback.onAttachmentAction(result);
				}else {
					AttachmentResult result = new AttachmentResult();
					result.setValue("");
					result.setType(attachment.getType());
					result.setTime(0l);
					result.setUri(null);
					callback.onAttachmentAction(result);
				}
			}
		});
		return express_view; 
	} 
	
	// The inflated grid is itself the page root, unlike the attachment page, which wraps its grid
	// in a layout.
	private View getViewPagerExpressionItem(final int index,final int colums,final int pageItemCount,final ArrayList<Expression> expressionList) {  
		GrapeGridview gridView = (GrapeGridview) inflater.inflate(R.layout.expression_gv, null);
		gridView.setNumColumns(colums);
		gridView.setVerticalScrollBarEnabled(true);
		gridView.setSelector(R.color.transparent);
		gridView.setGravity(Gravity.CENTER);
		ArrayList<Expression> list = new ArrayList<Expression>();
		List<Expression> resulList; 
		if((index+1)*pageItemCount < expressionList.size()){
			resulList = expressionList.subList(index*pageItemCount, (index+1)*pageItemCount);
		}else{
			resulList = expressionList.subList(index*pageItemCount, expressionList.size());
		}
		int j = resulList.size();
		for (int i = 0; i < j; i++) {
			list.add(resulList.get(i));
		}
		ExpressionGvAdapter adapter = new ExpressionGvAdapter(context);
		adapter.setList(list); 
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				// Offsets into the full list this page was built from, not the page's copied
				// sublist.
				Expression expression = expressionList.get(index*pageItemCount+positon);
				// An expression appends its realName at the end of the text rather than at the
				// cursor, then moves the cursor to the end. A delete item removes one trailing
				// character, and only when the box is not empty.
				if (Expression.TYPE_EXPRESSION == expression.getType()) {
					etInputBox.setText(etInputBox.getText().toString()+expression.getRealName());
					etInputBox.setSelection(etInputBox.getText().toString().length());
				}else if(Expression.TYPE_DELETE == expression.getType()){
					if(etInputBox.getText().length()>0){
						etInputBox.setText(etInputBox.getText().toString().substring(0,etInputBox.getText().toString().length()-1));
						etInputBox.setSelection(etInputBox.getText().toString().length());
					}
				} 
			}
		});
		return gridView;
	} 
	
	// Uses the same page slicing as the expression grid. Tapping a sticker-type item only previews
	// it; the send happens from the function button.
	private View getViewPagerStickerItem(final int index,final int colums,final int pageItemCount,final ArrayList<Expression> expressionList) {  
		GrapeGridview gridView = (GrapeGridview) inflater.inflate(R.layout.sticker_gv, null);
		gridView.setNumColumns(colums);
		gridView.setVerticalScrollBarEnabled(true);
		gridView.setSelector(R.color.transparent);
		gridView.setGravity(Gravity.CENTER_VERTICAL);
		ArrayList<Expression> list = new ArrayList<Expression>();
		List<Expression> resultList; 
		if((index+1)*pageItemCount < expressionList.size()){
			resultList = expressionList.subList(index*pageItemCount, (index+1)*pageItemCount);
		}else{
			resultList = expressionList.subList(index*pageItemCount, expressionList.size());
		}
		int j = resultList.size();
		for (int i = 0; i < j; i++) {
			list.add(resultList.get(i));
		}
		StickerGvAdapter adapter = new StickerGvAdapter(context);
		adapter.setList(list); 
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
				Expression expression = expressionList.get(index*pageItemCount+positon);
				if (Expression.TYPE_STICKER == expression.getType()) {
					// 先获取预览图 让后在发送！
					previewSticker(expression);
				} 
			}
		});
		return gridView;
	} 
	
	 // Checks the dot with id 100 + page when a page becomes selected, keeping the dot row in step
	 // with swipes.
	 private final class AttachmentBarChangeListener implements ViewPager.OnPageChangeListener{
			// 总页数
			private int totalPage = 0;
			public AttachmentBarChangeListener(int totalPage){
			    this.totalPage = totalPage;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int index) {
				// Example: page 1 of 2 gives 1 % 2 + 100 = 101, the second dot.
				int radId = index%totalPage+100;
				UnClickRadioBtn radioBtn = (UnClickRadioBtn)rgAttachmentBar.findViewById(radId);
				radioBtn.setChecked(true);
			}
		}
	 
	 // Same as the attachment listener, but for the expression dots, whose ids start at 300.
	 private final class ExpressionBarChangeListener implements ViewPager.OnPageChangeListener{
			// 总页数
			private int totalPage = 0;
			public ExpressionBarChangeListener(int totalPage){
			    this.totalPage = totalPage;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int index) {
				// Example: page 2 of 3 gives 2 % 3 + 300 = 302.
				int radId = index%totalPage+300;
				UnClickRadioBtn radioBtn = (UnClickRadioBtn)rgExpressionBar.findViewById(radId);
				radioBtn.setChecked(true);
			}
		}
	

	// Returns the raw box text, not passed through getExpressionNumber, or an empty string.
	public String getText(){
		String value = "";
		if(!TextUtils.isEmpty(etInputBox.getText().toString())){
			 value = etInputBox.getText().toString();
		}
		return value;
	}

	// Hit test in screen coordinates against the record button's bounds, with the edges included.
	// Example: a button at (100, 500) sized 80 x 80 accepts x 100 to 180 and y 500 to 580.
	public boolean isclude(int x, int y) {
		int[] location = new int[2];
		ivRecordingView.getLocationOnScreen(location); 

		int viewX = location[0]; 
		int viewY = location[1]; 
		if(x <= viewX + ivRecordingView.getWidth() && x >= viewX && y <= viewY + ivRecordingView.getHeight() && y >= viewY) {
			return true;
		}
		return false;
	}
	
	// Expression tabs always load through initExpressionOrSticker with their isLocal flag. Sticker
	// tabs load only when local or downloaded. In every other case no pager is rebuilt, and the
	// previous one stays.
	private void loadExpressionOrStickerView(ExpressionBar expressionBar){
		 if(ExpressionBar.TYPE_EXPRESSION == expressionBar.getType()){
    		//本地表情
    		initExpressionOrSticker(expressionBar.getFileName(),expressionBar.isLocal(),true);
    	}else if(ExpressionBar.TYPE_STICKER == expressionBar.getType()){
    		if(expressionBar.isLocal()){
    			//本地贴图
    			initExpressionOrSticker(expressionBar.getFileName(),expressionBar.isLocal(),false);
    		}else{
    			if(expressionBar.isDownload()){
    			//下载到本地的贴图
    				initExpressionOrSticker(expressionBar.getFileName(),expressionBar.isLocal(),false);
    			}else{
    				//网络免费贴图
    				expressionBar.isFree();
    			}
    		} 
    	}else{
    		expressionBar.getType();
    	}
	}
	
	@Override
	public void onRecording(long secondTime) {
		// The recorder reports elapsed seconds, which are cast to int and formatted for the timer
		// label.
		String secondTest = LxDateUtils.formatSeconds((int) secondTime);
		tvRecordingTime.setText(secondTest);
	}

	@Override
	public void onRecorderTimeOut(String audiopath, final long secondTime) {
	}

	// Resets the timer text and the button images, and tells the host to drop the cancel hint and
	// end its recording UI; no result is sent.
	@Override
	public void onCancelRecorder() {
		tvRecordingTime
				.setBackgroundResource(R.drawable.lx_icon_record_close);
		ivRecordingView.setBackgroundResource(R.drawable.lx_voice_normal_03);
		tvRecordingTime.setText("00:00");
		recordCallback.onShowCancelStateChanged(false);
		recordCallback.onStopRecord();
	}

	@Override
	public void onStopRecorder(final String audiopath, final long secondTime) {
		tvRecordingTime
				.setBackgroundResource(R.drawable.lx_icon_record_close);
		ivRecordingView.setBackgroundResource(R.drawable.lx_voice_normal_03);
		tvRecordingTime.setText("00:00");
		recordCallback.onShowCancelStateChanged(false);
		recordCallback.onStopRecord();
		// A recording under one second shows a toast instead of being sent. Otherwise the file
		// path and duration go out as result type 6.
		if (secondTime < 1) {
	       	Toast.makeText(context, getResources().getString(R.string.toast_record_small), Toast.LENGTH_SHORT).show(); 
		} else { 
		    AttachmentResult result = new AttachmentResult();
		    result.setValue(audiopath);
		    result.setType(6);
		    result.setTime(secondTime);
		    result.setUri(null);
		    callback.onAttachmentAction(result);
		} 
	}

	// Notifies the host first, then switches the timer and button images to their recording look.
	@Override
	public void onStartRecord() {
		recordCallback.onStartRecord();
		tvRecordingTime
				.setBackgroundResource(R.drawable.lx_icon_record_open);
		AlrerexCoreUiHelper.stopRecord();
		ivRecordingView.setBackgroundResource(R.drawable.lx_voice_pressed_04);
	}

	public String getCallContent() {
		return callContent;
	}

	public void setCallContent(String callContent) {
		this.callContent = callContent;
	}
	public void destory(){
	}

	// Appends the reply text at the end of the box and stores it with its ids, so the send path
	// can flag the message. A later call replaces the stored text and ids.
	public void appendCallText(String callText,String callIds){
		setCall(true);
		setCallContent(callText);
		setAtIds(callIds);
		String value = etInputBox.getText().toString();
		etInputBox.setText(value+callText);
		etInputBox.setSelection(etInputBox.getText().toString().length());
	}


	public boolean isCall() {
		return isCall;
	}

	public void setCall(boolean isCall) {
		this.isCall = isCall;
	}

	public String getAtIds() {
		return atIds;
	}


	public void setAtIds(String atIds) {
		this.atIds = atIds;
	}
	
	// 释放资源
	public void releaseResources(){
		// Only the two pager fields are cleared, so any path that uses them, such as a tab click
		// reloading the expression pager, must not run afterwards.
		vpAttachmentBar = null;
		vpExpressionBar = null; 
	}


	
}
