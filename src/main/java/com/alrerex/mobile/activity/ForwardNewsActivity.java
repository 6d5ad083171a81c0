/*
 * Lets the user add a comment to an existing message before forwarding it, optionally tagged with
 * an address from the Baidu location client and decorated with emoticons picked from a paged grid.
 * onCreate builds the views, listeners and emoticon pager, then reads the forwarded "message"
 * extra and starts a location lookup. The location listener and the remove-location dialog result
 * both write the shared addr field and the locationTv label, and the label text doubles as the
 * "has location" state. Tapping the top-right view hands text, message, location and community
 * list to PublishNewsChooseCommunityActivity and closes this screen.
 */
package com.alrerex.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.uicompoent.adpter.ExpressionGvAdapter;
import com.alrerex.mobile.uicompoent.component.Expression;
import com.alrerex.mobile.uicompoent.view.GrapeGridview;
import com.alrerex.mobile.uicompoent.view.customwidget.UnClickRadioBtn;
import com.alrerex.mobile.util.ClubExpressionUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.ResourceUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.XmlUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 转发消息
 */
public class ForwardNewsActivity extends LxBaseActivity implements PublishNewsChooseCommunityActivity.finishActivityListener{
	/**
	 * Intent extra key; selectCommunity always sets it to true so the chooser knows it is handling
	 * a forward.
	 */
	public static String FORWARD = "forward";
	static String TAG = ForwardNewsActivity.class.getSimpleName();
	public static final String PICS = "pics";
    /**
     * Request codes travel in DialogInfo.requestCode and come back through onActivityResult: 101
     * clears the location, 102 confirms discarding the typed text.
     */
    private static final  int REQUEST_REMOVE_LOCATION = 101;
    private static final int REQUEST_CANCEL_SEND_DLG = 102; 
	
	private static final int REQUEST_PICK_PICTRUE = 12;
	/** 头部最左边图标 */
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	/** 头部，标题 */
	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView tvCenterTextView;
	/** 上部右侧完成按钮 */
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	/** 表情图标 */
	@InjectView(R.id.expression_iv)
	private ImageView expressionIv;
	/** 上部左侧功能层 */
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	/** 上部右侧功能层 */
	@InjectView(R.id.top_layout_right_view)
	private View rightFunctionView;


	/** 表情层 */
	@InjectView(R.id.llExpressionContainer)
	private LinearLayout llExpressionContainer;
	/** 定位按钮 */
	@InjectView(R.id.location_iv)
	private ImageView locationIv;
	/** 定位信息 */
	@InjectView(R.id.publish_new_community_location_tv)
	private TextView locationTv;
	/**
	 * Its background alpha is set to 245 of 255 in setupViews, so it is nearly opaque.
	 */
	@InjectView(R.id.locationLayout)
	private RelativeLayout locationView;

	// location
	private LocationClient mClient;
	/**
	 * A new instance is created on every getLocationInfo call; the previous one is unregistered
	 * first.
	 */
	private MyLocationListener mLocationListener;
	
	/**
	 * Not injected but found in setupViews, so it stays null until setupViews has run;
	 * setupListeners and the focus listener in onCreate depend on that order.
	 */
	private EditText etPublishNews;
	
	private int typeId;
	private String forwardName;
	private String forwardLocation;
	private String forwardContent;
	private String news;
	/**
	 * Starts as an empty instance so initData still has an object to read when the launching
	 * intent carries no extras at all.
	 */
	private CommunityMessageResultVO.MessageVO messageVO = new CommunityMessageResultVO.MessageVO();
	@InjectView(R.id.picture_avatar)
	private ImageView picture_avatar ;
	private String mPendingImageFile = null;
	/**
	 * Shows the current length against the 500-character limit, refreshed by mTextWatcher.
	 */
	private TextView remainCountTv;

    @InjectView(R.id.rgExpressionBar)
    private RadioGroup rgExpressionBar;
    @InjectView(R.id.vpExpressionBar)
    private ViewPager vpExpressionBar;

    /**
     * Used by getViewPagerExpressionItem, so it must be set before initExpression runs.
     */
    LayoutInflater inflater = null;
    InputStream inExpression = null;
    XmlUtil xmlUtil = null;
    /**
     * Converts between emoticon display names and their number codes, both when showing the
     * forwarded content and when sending the new text.
     */
    ClubExpressionUtil clubExpressionUtil = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forward_news_layout); 
		inflater = (LayoutInflater) Application.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		// setupViews must come before setupListeners because it assigns etPublishNews, which
		// setupListeners configures.
		setupViews();
		setupListeners();
		// Created before initData, which uses it to render the forwarded content.
		clubExpressionUtil = new ClubExpressionUtil(Application.getContext());
        initExpression("expression");
		initData(savedInstanceState);
        // 输入框获得焦点自动显示输入框
        etPublishNews.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Focusing the text field closes the emoticon panel so the keyboard and the panel are
            // not shown together.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showInputBox();
                    llExpressionContainer.setVisibility(View.GONE);
                }
            }
        });
	}
	
	/**
     * 显示输入框,并获得焦点,动态显示光标
     */
    private void showInputBox() {
        // Focusability is enabled first because requestFocus has no effect on a view that cannot
        // take focus.
        etPublishNews.setFocusable(true);
        etPublishNews.setFocusableInTouchMode(true);
        etPublishNews.requestFocus();
        InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etPublishNews, 0);
    }
	
	private void initData(Bundle savedInstanceState) {
		// Without extras the default empty messageVO is kept.
		if (getIntent().getExtras() !=  null) {
			messageVO = (CommunityMessageResultVO.MessageVO) getIntent().getExtras().get("message");
		}
		// The content is converted to number codes, then codes matching the pattern are turned
		// into images; the pattern accepts f000 to f099 and f100 to f107, so "f012" is replaced
		// and "f108" is left as text.
		String replaceString = clubExpressionUtil.replaceWithNumber(messageVO.getContent(), Application.getContext());
		forwardcontentTv.setText(clubExpressionUtil.getExpressionsString (Application.getContext(), replaceString, "f0[0-9]{2}|f10[0-7]"));
		// Only the first picture path is shown, as a small thumbnail; with none the image view is
		// hidden.
		if (messageVO.getPicturePath() != null && messageVO.getPicturePath().size() > 0) {
			String picth  = messageVO.getPicturePath().get(0);
			ImageLoader.getInstance().displayImage(picth,picture_avatar,AlrerexUtil.getDisplayOptionsForSmallIcon());
		}else {
			picture_avatar.setVisibility(View.GONE);
		}
		// A location lookup starts as soon as the screen opens.
		getLocationInfo();
	}
	
	private void getLocationInfo() {
		// Any running client is stopped and detached so two clients never write to locationTv.
		if (mClient != null) {
			mClient.unRegisterLocationListener(mLocationListener);
			mClient.stop();
		}
		mLocationListener = new MyLocationListener();
		mClient = new LocationClient(this);
		configLocationClient(mClient);
	}
	
	private void showDelLocationDlg() {
	   // The user's choice returns through onActivityResult with REQUEST_REMOVE_LOCATION.
	   AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = getClass();
        mDialogInfo.requestCode = REQUEST_REMOVE_LOCATION;
        mDialogInfo.content = getString(R.string.remove_location);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        mDialogInfo.positiveButton = getString(R.string.ok);
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
	}

	/**
	 * add location
	 * @param mClient
	 */
	private void configLocationClient(LocationClient mClient) {
		// Coordinates are requested in the bd09ll system and address type "all" asks for address
		// details, which the listener reads through getAddrStr.
		LocationClientOption option = new LocationClientOption();
		option.setPriority(1);
		option.setCoorType("bd09ll");
		option.setAddrType("all");
		mClient.setLocOption(option);

		// The listener is registered before start so the first fix reaches it; requestLocation
		// then asks for a result.
		mClient.registerLocationListener(mLocationListener);
		if(mClient != null){
			mClient.start();
			mClient.requestLocation();
		}
	}
	
	private void setupListeners() {
		leftFunctionView.setOnClickListener(this);
		rightFunctionView.setOnClickListener(this);
		expressionIv.setOnClickListener(this);
		locationIv.setOnClickListener(this);
        // The 500-character filter matches the "/500" counter written by mTextWatcher.
        etPublishNews.setFilters(new InputFilter[] {new InputFilter.LengthFilter(500)});
        etPublishNews.addTextChangedListener(mTextWatcher);
        locationTv.setOnClickListener(this);
	}
	
	private void setupViews() {
		GloableConfig.addPublishActivity(this);
		etPublishNews =  (EditText) findViewById(R.id.input_et);
		remainCountTv = (TextView) findViewById(R.id.remain_count_tv);
		locationView.getBackground().setAlpha(245);
		setTopViews();
	}
	
	private void setTopViews() {
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		topRightIv.setImageResource(R.drawable.tringt__arrow);
		tvCenterTextView.setText(getString(R.string.forward_news));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches results of the two confirm dialogs; other request codes only reach the super
		// call.
		switch (requestCode) {
		   case REQUEST_REMOVE_LOCATION:
		       if (resultCode == Activity.RESULT_OK) {
			   // Restoring the add_location text matters: onClick compares the label against it to
			   // decide between removing and fetching a location.
			   locationTv.setText(getString(R.string.add_location));
			   locationTv.setBackgroundResource(R.drawable.lx_bg_number_ofwords);
			   // Cleared so selectCommunity sends an empty location.
			   addr = "";
		       }
		       break;
		   case REQUEST_CANCEL_SEND_DLG:
		       if (resultCode == Activity.RESULT_OK) {
		           finish();
		       }
		       break;
		   default:
		       break;
		}

		// Called for every request code, after local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location updates so the listener no longer touches views of a destroyed activity.
		if (mClient != null) {
			mClient.unRegisterLocationListener(mLocationListener);
			mClient.stop();
		}
	}

	/**
	 * Receives Baidu location callbacks; each non-null fix overwrites addr and shows the address
	 * on the label.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				addr = location.getAddrStr();
				locationTv.setVisibility(View.VISIBLE);
				locationTv.setText(location.getAddrStr());
				// After this the label no longer equals add_location, so the next tap on it offers
				// removal.
				locationTv.setBackgroundResource(R.drawable.personal_loaction);
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.top_layout_left_view:
				finish();
				break;
			case R.id.top_layout_right_view:
				selectCommunity();
				break;
			case R.id.publish_new_community_location_tv:
			case R.id.location_iv:
			    // The label text acts as state: an address on it leads to the remove dialog, the
			    // placeholder text starts a fresh lookup.
			    if (!locationTv.getText().toString().equals(getString(R.string.add_location))) {
			        showDelLocationDlg();
			    }else {
			        getLocationInfo();
			    }
			    openMap();
			    break;
			case R.id.expression_iv:
                openExpressionUI();
                break;
			default:
				break;
		}
	}
	
	private void openMap() {
	}
	
	/**
     * 显示或隐藏表情层
     */
    private void openExpressionUI() {
        // Toggles between emoticon panel and keyboard; opening the panel hides the keyboard and
        // closing it brings the keyboard back.
        if (View.GONE == llExpressionContainer.getVisibility()) {
            hideInputBox();
            llExpressionContainer.setVisibility(View.VISIBLE);
        } else {
            showInputBox();
            llExpressionContainer.setVisibility(View.GONE);
        }
    }
    
    /**
     * 隐藏输入框
     */
    private void hideInputBox() {
        // A null window token means the field is not attached to a window, so there is nothing to
        // hide.
        if (etPublishNews.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) Application.getContext().getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPublishNews.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } 
        
    }
    
    private void initExpression(String xmlName) {
        vpExpressionBar.removeAllViews();
        // 7 columns by 3 rows gives 21 emoticons per page.
        int colums = 7;
        int rows = 3;
        if (xmlUtil == null) {
            xmlUtil = new XmlUtil();
        }
        // The raw XML resource is looked up by name, here "expression", and parsed into the
        // emoticon list.
        inExpression = getResources().openRawResource(ResourceUtil.getRawId(Application.getContext(), xmlName));
        ArrayList<Expression> expressionList = xmlUtil.getExpressionsFromXml(
                inExpression, "expression");
        for (int i = 0, j = expressionList.size(); i < j; ++i) {
            try {
                // Entries whose name is two quote characters get no display name lookup.
                if (!expressionList.get(i).getName().equals("\"\"")) {
                    // The entry name is read as a static field of R.string; its id resolves to the
                    // text inserted on selection. A missing field prints a trace and leaves that
                    // entry's realName unset.
                    Field field = R.string.class.getField(expressionList.get(i).getName());
                    int id = field.getInt(new R.string());
                    String realName = Application.getContext().getResources().getString(id);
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
        int pageItemCount = colums * rows;
        int totalPage = 0;
        // Ceiling division: 45 emoticons give 45 / 21 = 2 remainder 3, so 3 pages; 42 give exactly
        // 2; an empty list gives 0 pages.
        if (expressionList.size() % pageItemCount == 0) {
            totalPage = expressionList.size() / pageItemCount;
        } else {
            totalPage = expressionList.size() / pageItemCount + 1;
        }
        final List<View> listView = new ArrayList<View>();
        for (int i = 0; i < totalPage; i++) {
            listView.add(getViewPagerExpressionItem(i, colums, pageItemCount, expressionList ));
        }
        
        // Page indicator buttons are built only when there is more than one page.
        if (totalPage > 1) {
            rgExpressionBar.setVisibility(View.VISIBLE);
            rgExpressionBar.removeAllViews();
            for (int i = 0; i < totalPage; ++i) {
                UnClickRadioBtn radioBtn = new UnClickRadioBtn(Application.getContext());
                // Ids start at 300; ExpressionBarChangeListener computes the same ids to check the
                // matching button.
                radioBtn.setId(i + 300);
                if (i == 0) {
                    radioBtn.setChecked(true);
                }
                radioBtn.setPadding(10, 0, 10, 0);
                radioBtn.setButtonDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                radioBtn.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.expression_state_radio, 0, 0, 0);
                radioBtn.setBackgroundDrawable(new ColorDrawable(
                        android.graphics.Color.TRANSPARENT));
                radioBtn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                rgExpressionBar.addView(radioBtn);
            }
        } else {
            rgExpressionBar.setVisibility(View.GONE);
        }

        // Pages are built up front and kept in listView; instantiateItem adds the stored view and
        // returns it as its own key, which is why isViewFromObject compares identity.
        PagerAdapter pagerAdapater = new PagerAdapter() {
            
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
        vpExpressionBar.setAdapter(pagerAdapater);
        vpExpressionBar.setOnPageChangeListener(new ExpressionBarChangeListener(totalPage));
        
    }
    
    private final class ExpressionBarChangeListener implements ViewPager.OnPageChangeListener {
        private int totalPage = 0;
        public ExpressionBarChangeListener(int totalPage) {
            this.totalPage = totalPage;
        }
        public void onPageSelected(int position) {
            // Maps a page to its indicator id, e.g. page 2 of 3 gives 2 % 3 + 300 = 302.
            int id = position % totalPage + 300;
            ((UnClickRadioBtn) rgExpressionBar.findViewById(id)).setChecked(true);
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        public void onPageScrollStateChanged(int state) {
        }
    }
    
    private View getViewPagerExpressionItem(final int pageIndex, int colums,
            final int pageItemCount, 
            final ArrayList<Expression> expressionList) {
        GrapeGridview gridView = (GrapeGridview) inflater.inflate(
                R.layout.expression_gv, null);// 表情布局

        gridView.setNumColumns(colums);
        gridView.setVerticalScrollBarEnabled(true);
        gridView.setSelector(R.color.transparent);
        gridView.setGravity(Gravity.CENTER);
        List<Expression> list = new ArrayList<Expression>();
        // Takes this page's slice of the full list: with 45 items, page 2 checks 3 * 21 = 63
        // against 45 and so takes items 42 to 44.
        if ((pageIndex + 1) * pageItemCount < expressionList.size()) {
            list = expressionList.subList(pageIndex * pageItemCount, (pageIndex + 1)
                    * pageItemCount);
        } else {
            list = expressionList.subList(pageIndex * pageItemCount, expressionList.size());
        }
        // The slice is copied into a new ArrayList because the adapter takes an ArrayList.
        ArrayList<Expression> arrayList = new ArrayList<Expression>();
        for (int i = 0, j = list.size(); i < j; i++) {
            arrayList.add(list.get(i));
        }

        ExpressionGvAdapter adapter = new ExpressionGvAdapter(
                Application.getContext());
        adapter.setList(arrayList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positon,
                    long id) {
                // The grid position is mapped back to the full list: page 1, position 4 gives
                // index 1 * 21 + 4 = 25.
                Expression expression = expressionList.get(pageIndex * pageItemCount + positon);
                if (Expression.TYPE_EXPRESSION == expression.getType()) {

                    // The display name is always appended at the end of the text, whatever the
                    // cursor position, and the cursor is moved to the end.
                    etPublishNews.setText(etPublishNews.getText().toString() + expression.getRealName());
                    etPublishNews.setSelection(etPublishNews.getText().toString().length());
                } else if (Expression.TYPE_DELETE == expression.getType()) {
                    // Delete removes only the last character and does nothing on empty text.
                    if (etPublishNews.getText().length() > 0)
                    {
                        etPublishNews.setText(etPublishNews.getText().toString().substring(0, etPublishNews.getText().toString().length() - 1));
                        etPublishNews.setSelection(etPublishNews.getText().toString().length());
                    }
                }
            }
        });

        return gridView;
    }
	 
	/**
	 * Set by MyLocationListener, cleared by the remove-location dialog, sent as the "location"
	 * extra; null until a fix arrives.
	 */
	private String addr;
	/**
	 * 跳转至选择社区页面
	 */
	private void selectCommunity() {
		news = etPublishNews.getText().toString();
		String textValue = "";
		// Empty text sends ""; otherwise the trimmed text is converted back to emoticon number
		// codes, the reverse of what initData does for display.
		if(!TextUtils.isEmpty(news)){
			textValue = clubExpressionUtil.getExpressionNumber(news.trim(), Application.getContext()); 
		}
		Intent intent = new Intent(this, PublishNewsChooseCommunityActivity.class);
		intent.putExtra(FORWARD, true);
		intent.putExtra("news", forwardContent);
		intent.putExtra("news", textValue);
		intent.putExtra("message", messageVO);
		intent.putExtra("location", addr);
		
		// A community list from the launching intent is passed through; otherwise it is loaded
		// through UserInfoUtil.
		if( getIntent().getSerializableExtra("communityList")==null){
			intent.putExtra("communityList", (ArrayList)UserInfoUtil.getCommunities(getApplicationContext()));
		}else{
			intent.putExtra("communityList", getIntent().getSerializableExtra("communityList"));
		}
		
		startActivity(intent);
		
		// Finishing removes this screen from the back stack, so leaving the chooser does not
		// return here.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // With empty text Back gets default handling; with text it opens the discard dialog and
	    // consumes the key, and a confirmed result 102 finishes the activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        if (inputEditTextIsEmpty()) {
	            super.onKeyDown(keyCode, event);
	        }else{
	            showConfirmDlg();
	            return true;
	        }
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
    private boolean inputEditTextIsEmpty() {
        return TextUtils.isEmpty(etPublishNews.getText().toString());
    }
	
	private void showConfirmDlg() {
	    AlertDialogManager.DialogInfo mDialogInfo = new AlertDialogManager.DialogInfo();
        mDialogInfo.callBackclass = getClass();
        mDialogInfo.requestCode = REQUEST_CANCEL_SEND_DLG;
        mDialogInfo.content = getString(R.string.cancel_send_feed);
        mDialogInfo.positiveButton = getString(R.string.ok);
        mDialogInfo.negativeButton = getString(R.string.cancel);
        AlertDialogManager.showConfirmOrCancelDialog(this, mDialogInfo);
	}

	/**
	 * Writes the length as a counter, e.g. 12 characters show "12/500".
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
        
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          remainCountTv.setText(new StringBuilder(String.valueOf(s.length())).append("/500").toString());
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        public void afterTextChanged(Editable s) {
        }
    };

	@Override
	public void finishActivity() {
		finish();
	}
	/**
	 * Shows the forwarded message content with emoticons rendered, filled in initData.
	 */
	@InjectView(R.id.forwardcontent)
	private TextView forwardcontentTv;
}
