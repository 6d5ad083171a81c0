/*
 * Hosts a sharing screen opened from a chat; depending on the "type" extra it launches the camera,
 * an image picker or a video picker, or shows a friend-card list or a live map location. Each path
 * ends by calling setResult with a Bundle for NewSingleChatActivity (type "5" picture, "6" video,
 * "7" location, "8" cards) and then finishing. Picker and camera replies arrive in
 * onActivityResult, and background threads post codes 150, 151 and 144 to the handler for UI work.
 * Fields such as the friend lists, mBDLocation, videotype and the static picture path in
 * GloableConfig carry state between the steps. The map view must follow the activity's pause,
 * resume, save and destroy calls.
 */
package com.alrerex.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.uicompoent.adpter.ShareCardAdpter;
import com.alrerex.mobile.util.BaiduMapUtil;
import com.alrerex.mobile.util.BitmapUtils;
import com.alrerex.mobile.util.FileUtils;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Every send path returns its data to the caller through setResult with an Intent, never by
 * starting NewSingleChatActivity; finish() then hands that Intent back.
 */
public class ShareActivity extends LxBaseActivity{
	protected MapView mMapView;
    private MyLocationListener mLocationListener;
    protected MapController mMapController;
    private MyLocationOverlay mLocationOverlay;
    private LocationData locData;
    private BDLocation mBDLocation;
    
    private LocationClient mLocationClient;

	private LinearLayout chat_share_ll;
	private View view1,view2,view3,view4;
	private Button bt_cancel,bt_send;
	LinearLayout share_ll_title,share_send_pic;
	private ImageView iv_show,picture,vedio,card,location;
	private TextView share_tv_title,share_tv_send;
	
	/**
	 * Holds the picked image's "orientation" column value in degrees, parsed in onActivityResult;
	 * 0 when the column is empty or absent.
	 */
	int angle = 0;
	/**
	 * Set to true by the card button and false by the location button; the code shown here never
	 * reads it.
	 */
	private boolean sendCard = false;
	private String friendid = "";
	private String friendname = "";
	/**
	 * The video fields are filled by the worker thread in onActivityResult for request 105 and
	 * read by the bt_send branch once videotype is "6".
	 */
	String videMessage = "";
	String videoPath = "";
	String objectKey = "";
	String videosize = "";
	String videotype = "";
	String recordMessageVideo = "";
	
	/**
	 * These four lists run in parallel: index i in each holds the nickname, phone, user id and
	 * small avatar of the same friend. ShareCardAdpter is built on the name and avatar lists, and
	 * its selected positions index all four in sendShare.
	 */
	ArrayList<String> listPhoneName = new ArrayList<String>();
	ArrayList<String> listPhoneNum = new ArrayList<String>();
	ArrayList<String> listUserId = new ArrayList<String>();
	ArrayList<String> listAvatar = new ArrayList<String>();
	
	ShareCardAdpter listPhoneAdpter;
	/**
	 * Full, unfiltered copies of the friend data, filled once by the type "4" loader thread; the
	 * search watcher rebuilds the four lists from these arrays.
	 */
	String[] listPhoneNameTest ;
	String[] listPhoneNumTest ;
	String[] listUserIdTest ;
	String[] listAvatarTest ;
    
    private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/Whisper/picture");
	private static File mCurrentPhotoFile;
    @SuppressWarnings("unused")
    private Uri mTookPhotoUri;
    /**
     * Static, so it is shared by every instance of this screen; set just before the camera starts
     * and cleared on a cancelled result, it stops getView from opening the camera a second time.
     */
    public static boolean cameraOnce = false;
	
	/**
	 * Collects the camera result (type "5") so that onActivityResult or onSaveInstanceState can
	 * return it.
	 */
	Bundle bundlePhoto = new Bundle();
	List<FriendResultVO.FriendVO> friendVOs = new ArrayList<FriendResultVO.FriendVO>();
    
    EditText single_chat_share_card_search_et;
    TextView single_chat_share_card_tip_tv;
    ProgressBar single_chat_share_card_send_progressbar;
    ListView single_chat_share_card_contant_listview;
    private Application mApplication;
    /**
     * Guards clickListener so a share is started at most once; sendShare clears it again when
     * nothing can be sent.
     */
    private boolean clickOne = false;
    /**
     * The share mode from the launching Intent: "0" camera, "1" image picker, "2" video picker,
     * "3" location, "4" friend cards; sendShare treats any value other than "4" as location.
     */
    String type = "";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	LxLog.d("XMPP", "");
    	// Called before setContentView and findView, so the map manager is set up before the
    	// layout holding the MapView is inflated; onDestroy pairs it with BaiduMapUtil.destroyMap.
    	BaiduMapUtil.initMapManager();
    	setContentView(R.layout.share_activity);
    	LxLog.d("CARD", "----------------->onCreate()");
    	// bundlePhoto starts empty in every new instance, so a screen made again from saved state
    	// starts over; a pending photo was already returned by onSaveInstanceState.
    	if(savedInstanceState!=null && !bundlePhoto.isEmpty()){
    		LxLog.d("CARD", "--------------savedInstanceState--->onCreate()");
    		Intent intent = new Intent(ShareActivity.this,NewSingleChatActivity.class);
    		intent.putExtras(savedInstanceState.getBundle("savedInstanceState"));
			ShareActivity.this.setResult(RESULT_OK, intent);
			ShareActivity.this.finish();
		}else{
			// The three extras are read before findView and getView, because getView branches on
			// type and the later result bundles copy friendid and friendname.
			friendid = getIntent().getStringExtra("friendid");
			friendname = getIntent().getStringExtra("friendname");
			type = getIntent().getStringExtra("type");
			findView();
			getView(type);
		}
	}
	
	/**
	 * Sets up the screen for the chosen mode; type must not be null, since equals is called on it.
	 * An unmatched value leaves the layout as inflated.
	 */
	private void getView(String type){
		if(type.equals("0")){
			// Skipped while cameraOnce is already true, so a screen re-created during a camera
			// session does not open a second camera.
			if(!cameraOnce){
				doTakePhoto();
			}
		}else if(type.equals("1")){
			Intent intent2 = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent2.setType("image/*");
        	// Request code 100 is shared with the picker in addView1; both are handled by the
        	// image branch of onActivityResult.
        	startActivityForResult(intent2, 100);
		}else if(type.equals("2")){
			Intent intent2 =new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent2.setType("video/*");
            intent2.putExtra("return-data", true);
            Intent wrapperIntent = Intent.createChooser(intent2, null);
            // Request code 105 routes the pick to the video branch of onActivityResult, which
            // reads path and size from the returned row.
            startActivityForResult(wrapperIntent, 105);
		}else if(type.equals("4")){
			// Replaces the container's contents with the card layout; the list stays hidden until
			// the handler gets message 150.
			share_ll_title.setVisibility(View.VISIBLE);
			share_send_pic.setVisibility(View.GONE);
			chat_share_ll.removeAllViews();
			chat_share_ll.addView(view3);
			share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_card));
			share_tv_send.setVisibility(View.VISIBLE);
			// Loads friends off the main thread, appends them to the four lists the adapter shows,
			// and stores a second copy in the arrays that the search filter reads. Appending ""
			// turns a null field into the text "null", so every array slot holds a string.
			new Thread(new Runnable() {
				public void run() {
					FriendDao dao = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
					friendVOs = dao.getOwnFriends();
					for(int i = 0 ; i < friendVOs.size();i++){
						listPhoneName.add(friendVOs.get(i).getNickname());
						listPhoneNum.add(friendVOs.get(i).getMobilephone());
						listUserId.add(friendVOs.get(i).getUserid());
						listAvatar.add(friendVOs.get(i).getAvatarSmall());
					}
					listPhoneNameTest = new String[friendVOs.size()];
					listPhoneNumTest = new String[friendVOs.size()];
					listUserIdTest = new String[friendVOs.size()];
					listAvatarTest = new String[friendVOs.size()];
					for(int i = 0 ; i < friendVOs.size();i++){
						listPhoneNameTest[i] = friendVOs.get(i).getNickname()+"";
						listPhoneNumTest[i] = friendVOs.get(i).getMobilephone()+"";
						listUserIdTest[i] = friendVOs.get(i).getUserid()+"";
						listAvatarTest[i] = friendVOs.get(i).getAvatarSmall()+"";
					}
					
					// Message 150 makes the handler build the adapter on the main thread once the
					// lists are full.
					Message msg = handler.obtainMessage();
					msg.what = 150;
					msg.sendToTarget();
				}
			}).start();
		}else if(type.equals("3")){
			share_ll_title.setVisibility(View.VISIBLE);
			share_send_pic.setVisibility(View.GONE);
			chat_share_ll.removeAllViews();
			chat_share_ll.addView(view4);
			share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_map));
			share_tv_send.setVisibility(View.VISIBLE);
			// Starts location updates; sendShare can send only after the listener has stored a
			// first fix in mBDLocation.
			baiduMap();
		}
	}
	
	  /**
     * 执行照相方法，启动本地应用程序
     */
    private void doTakePhoto() {
        try {
        	// The flag is set before startActivityForResult so it is true by the time the camera
        	// result comes back and onActivityResult checks it.
        	cameraOnce = true;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, 101);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.msg_photo_picker_notfound,
                    Toast.LENGTH_LONG).show();
        }
    }
	
	/**
	 * Finds the fixed widgets and inflates the four share panels up front; getView and the click
	 * handlers later swap view3 or view4 into chat_share_ll.
	 */
	private void findView(){
		share_ll_title = (LinearLayout)findViewById(R.id.share_ll_title);
		share_send_pic = (LinearLayout)findViewById(R.id.share_send_pic);
		bt_send = (Button)findViewById(R.id.bt_send);
		bt_cancel = (Button)findViewById(R.id.bt_cancel);
		iv_show = (ImageView)findViewById(R.id.iv_show);
		picture = (ImageView)findViewById(R.id.chat_send_picture_iv);
		vedio = (ImageView)findViewById(R.id.chat_send_vedio_iv);
		card = (ImageView)findViewById(R.id.chat_send_card_iv);
		location = (ImageView)findViewById(R.id.chat_send_location_iv);
		share_tv_title = (TextView)findViewById(R.id.share_tv_title);
		share_tv_send = (TextView)findViewById(R.id.share_tv_send);
		chat_share_ll = (LinearLayout)findViewById(R.id.chat_share_ll);
		
		LayoutInflater inflater = getLayoutInflater();
		view1 = inflater.inflate(R.layout.single_chat_share_picture, null);
		view2 = inflater.inflate(R.layout.single_chat_share_video, null);
		view3 = inflater.inflate(R.layout.single_chat_share_card, null);
		view4 = inflater.inflate(R.layout.single_chat_share_location, null);
		
		// The MapView lives inside the location panel, so its controller exists even in modes that
		// never show the map, and the lifecycle methods can call mMapView without a null check.
		mMapView = (MapView) view4.findViewById(R.id.share_location_bmapView);
        mMapController = mMapView.getController();
        
		single_chat_share_card_search_et = (EditText)view3.findViewById(R.id.single_chat_share_card_search_et);
		single_chat_share_card_tip_tv = (TextView)view3.findViewById(R.id.single_chat_share_card_tip_tv);
		single_chat_share_card_send_progressbar = (ProgressBar)view3.findViewById(R.id.single_chat_share_card_send_progressbar);
		single_chat_share_card_contant_listview = (ListView)view3.findViewById(R.id.single_chat_share_card_contant_listview);
		
		// Only the card search box, the send text and the two buttons get listeners here.
		single_chat_share_card_search_et.addTextChangedListener(watcher);
		share_tv_send.setOnClickListener(clickListener);
		bt_send.setOnClickListener(clickListener);
		bt_cancel.setOnClickListener(clickListener);
	}
	/**
	 * Filters the card list as the user types. beforeTextChanged clears the four lists and the
	 * adapter's selection; onTextChanged refills them from the full arrays; afterTextChanged tells
	 * the adapter. Example: with names "Amy" and "Tom", typing "m" keeps both, "Am" keeps only
	 * Amy, and clearing the box restores both.
	 */
	TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			LxLog.d("PIC", "listPhoneNameTest size:"+listPhoneNameTest.length);
			// An empty query copies every friend back, and the return skips the filter loop below.
			if(s == null || s.toString().equals("") ){
				for(int i = 0; i < listPhoneNameTest.length;i++){
					listPhoneName.add(listPhoneNameTest[i]);
					listPhoneNum.add(listPhoneNumTest[i]);
					listUserId.add(listUserIdTest[i]);
					listAvatar.add(listAvatarTest[i]);
				}
				return ;
			}else{
				// Matching is a case-sensitive substring test on the nickname only; phone numbers
				// are not searched.
				for(int i = 0; i < listPhoneNameTest.length;i++){
					if(listPhoneNameTest[i].contains(s.toString())){
						listPhoneName.add(listPhoneNameTest[i]);
						listPhoneNum.add(listPhoneNumTest[i]);
						listUserId.add(listUserIdTest[i]);
						listAvatar.add(listAvatarTest[i]);
					}
				}
			}
		}
		// Selections are cleared because they are list positions, and the positions change once
		// the list is filtered.
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			ShareCardAdpter.clearSelected();
			listPhoneName.clear();
			listPhoneNum.clear();
			listUserId.clear();
			listAvatar.clear();
		}

		// Runs after onTextChanged has refilled the lists; the toast warns when the query matched
		// no nickname.
		public void afterTextChanged(Editable s) {
				listPhoneAdpter.notifyDataSetChanged();
				if(listPhoneName.size()<1){
					Toast.makeText(ShareActivity.this, getResources().getString(R.string.toast_search_no_phonenum), Toast.LENGTH_SHORT).show();
				}

		}
	};
	/**
	 * Handles the send text and the two buttons; bt_send returns a video if one was picked, or
	 * else the shown picture, and share_tv_send calls sendShare for cards or location.
	 */
	View.OnClickListener clickListener =  new View.OnClickListener() {
		public void onClick(View v) {
			// Only the first click on any of these views is handled. Later clicks are ignored,
			// unless a share finds no location fix or no selected card and clears the flag.
			if(!clickOne){
				clickOne = true;
				switch (v.getId()) {
				case R.id.chat_send_picture_iv:
					share_tv_send.setVisibility(View.INVISIBLE);
					share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_picture));
					addView1();
					break;
				case R.id.chat_send_vedio_iv:
					Intent intent2 =new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		            intent2.setType("video/*");
		            final Intent wrapperIntent = Intent.createChooser(intent2, null);
				    startActivityForResult(wrapperIntent, 105);
					break;
				case R.id.chat_send_card_iv:
					// This path reloads names, phones and user ids but clears only listPhoneName
					// before appending, and it does not fill the search arrays.
					sendCard = true;
					chat_share_ll.removeAllViews();
					chat_share_ll.addView(view3);
					share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_card));
					share_tv_send.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						public void run() {
							FriendDao dao = (FriendDao) DaoFactory.createInstance(Application.getContext(), DaoFactory.DaoType.FRIEND_DAO);
							List<FriendResultVO.FriendVO> friendVOs = new ArrayList<FriendResultVO.FriendVO>();
							friendVOs = dao.getOwnFriends();
							listPhoneName.clear();
							for(int i = 0 ; i < friendVOs.size();i++){
								listPhoneName.add(friendVOs.get(i).getNickname());
								listPhoneNum.add(friendVOs.get(i).getMobilephone());
								listUserId.add(friendVOs.get(i).getUserid());
							}
							Message msg = handler.obtainMessage();
							msg.what = 150;
							msg.sendToTarget();
						}
					}).start();
					break;
				case R.id.chat_send_location_iv:
					sendCard = false;
					chat_share_ll.removeAllViews();
					chat_share_ll.addView(view4);
					share_tv_title.setText(getResources().getString(R.string.xmpp_recording_time_map));
					share_tv_send.setVisibility(View.VISIBLE);
					baiduMap();
					break;
				case R.id.bt_send:
					// videotype is set to "6" only by the video pick worker, so a picked video
					// takes priority over any picture.
					if(videotype != null && videotype.equals("6")){
						Bundle bundle = new Bundle();
						bundle.putString("friendid", friendid);
						bundle.putString("friendname", friendname);
						bundle.putString("vide_message", recordMessageVideo);
						bundle.putString("videoPath", videoPath);
						bundle.putString("objectKey", objectKey);
						bundle.putString("videosize", videosize);
						bundle.putString("type", "6");
						Intent intent3 = new Intent(ShareActivity.this,NewSingleChatActivity.class);
						intent3.putExtras(bundle);
						ShareActivity.this.setResult(RESULT_OK, intent3);
						ShareActivity.this.finish();
					}else{
						// A nonzero width means the handler has shown a decoded picture in
						// iv_show; if not, nothing is sent and clickOne stays true.
						if(iv_show.getWidth() != 0){
							String timeLong = System.currentTimeMillis() + "";
							String ext = FileUtils.getFileExtension(GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
							LxLog.d("XMPP", "send pic："+"[" + GloableConfig.SDCARD_PICTURE_PATH_FILENAME + "], ext: [" + ext + "]");
							// The storage key has the form
							// whisper/messagefile/<userId>/<FRIENDID>/<millis>.<ext>; the friend
							// part comes from the static NewSingleChatActivity.FRIENDID, not from
							// this screen's friendid.
							String objectKey = "whisper/messagefile/" + UserInfoUtil.getUserId(Application.getContext()) + "/" + NewSingleChatActivity.FRIENDID + "/" + timeLong + "."+ ext;
							LxLog.d("XMPP","【SHARE_PICTURE】发送的图片信息："+GloableConfig.SDCARD_PICTURE_PATH_FILENAME+",OSS:"+objectKey);
							Bundle bundle = new Bundle();
							bundle.putString("friendid", friendid);
							bundle.putString("friendname", friendname);
							bundle.putString("timeLong", timeLong);
							bundle.putString("objectKey", objectKey);
							bundle.putString("type", "5");
							bundle.putString("picPath", GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
							Intent intent = new Intent(ShareActivity.this,NewSingleChatActivity.class);
							intent.putExtras(bundle);
							ShareActivity.this.setResult(RESULT_OK, intent);
							ShareActivity.this.finish();
						}
					}
					break;
				case R.id.bt_cancel:
					ShareActivity.this.finish();
					break;
				// share_tv_send is shown only in the card and location modes, so sendShare runs
				// only from those panels.
				case R.id.share_tv_send:
					sendShare(); 
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Runs on the main thread: 150 shows the loaded card list, 144 finishes after a cancelled
	 * pick, and 151 decodes the prepared picture file into iv_show.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 150:
				// A new adapter is created on each load, wrapping the shared name and avatar
				// lists, so later edits by the search watcher appear after notifyDataSetChanged.
				listPhoneAdpter = new ShareCardAdpter(listPhoneName, listAvatar, ShareActivity.this);
				single_chat_share_card_contant_listview.setAdapter(listPhoneAdpter);
				single_chat_share_card_send_progressbar.setVisibility(View.GONE);
				single_chat_share_card_contant_listview.setVisibility(View.VISIBLE);
				single_chat_share_card_search_et.setVisibility(View.VISIBLE);
				break;
			case 144:
				finish();
				break;
			case 151:
				   // Reads whatever file path the image worker left in GloableConfig, after any
				   // compression.
				   Bitmap bitmap_ticke = BitmapFactory.decodeFile(GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
				   iv_show.setImageBitmap(bitmap_ticke);
			break;
			default:
				break;
			}
		}
	};

	/**
	 * For type "4" it packs the selected friends into a card message (type "8"); for every other
	 * type it packs the last location fix (type "7"). When neither has data, clickOne is reset so
	 * the user can try again.
	 */
	private void sendShare(){
		if(type.equals("4")){
			// Selected positions come from ShareCardAdpter and index the current, possibly
			// filtered, lists.
			final HashSet<Integer> set = ShareCardAdpter.getIsSelected();
			if(set != null && set.size() != 0){
				new Thread(new Runnable() {
					public void run() {
						// Copies the set into an array; the cards follow the set's iteration
						// order, not the list order.
						int [] cardid = new int[set.size()];
						int i = 0 ;
						for(Integer it : set){
							cardid[i] = it;
							LxLog.d("CARD", "--->cardid[i]:"+cardid[i]);
							i++;
						}
						
						String phoneName = "";
						String cardMessage = "";
						// Each card is a JSON object followed by "###", and each name is followed
						// by "#". Example: two friends Amy and Tom give card_message
						// "{...Amy...}###{...Tom...}###" and phoneName "Amy#Tom#". A card whose
						// JSON fails is left out, and the loop moves to the next.
						for(int j = 0 ; j < cardid.length; j++){
							try {
								JSONObject jo3 = new JSONObject();
								jo3.put("nickName", ""+listPhoneName.get(cardid[j]));
								jo3.put("userId", ""+listUserId.get(cardid[j]));
								jo3.put("headurl", ""+listAvatar.get(cardid[j]));
								
								LxLog.d("XMPP", "【send_card】---》"+jo3.toString());
								cardMessage = cardMessage+ jo3.toString() + "###";
								phoneName += listPhoneName.get(cardid[j]) + "#";
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						Bundle bundle = new Bundle();
						bundle.putString("friendid", friendid);
						bundle.putString("friendname", friendname);
						bundle.putString("card_message", cardMessage);
						bundle.putString("phoneName", phoneName);
						bundle.putString("type", "8");
						Intent intent = new Intent(ShareActivity.this,NewSingleChatActivity.class);
						intent.putExtras(bundle);
						ShareActivity.this.setResult(RESULT_OK, intent);
						// The search box may still have the keyboard open, so it is hidden before
						// the screen closes.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
						imm.hideSoftInputFromWindow(single_chat_share_card_search_et.getWindowToken(), 0); 
						ShareActivity.this.finish();
					}
				}).start();
			}else{
				clickOne = false;
			}
		}else{
			// The location message has "content" as "longitude|latitude", e.g. "116.4|39.9", and
			// "property" as province, city, district and street joined without separators; a null
			// part becomes "null" in the string.
			JSONObject jo = new JSONObject();
			// mBDLocation is set only by MyLocationListener, so it stays null until the first fix
			// arrives.
			if(mBDLocation == null){
				Toast.makeText(ShareActivity.this, getResources().getString(R.string.xmpp_new_chat_no_location), Toast.LENGTH_SHORT).show();
				clickOne = false;
			}else{
				try {
					String property = "" + mBDLocation.getProvince() + mBDLocation.getCity() + mBDLocation.getDistrict() + mBDLocation.getStreet();
					jo.put("content",""+mBDLocation.getLongitude() + "|" + mBDLocation.getLatitude());
					jo.put("property", property);
					try {
						LxLog.d("XMPP", "【send_LOCATION】---》"+jo.toString());
						new Thread(new Runnable() {
							public void run() {
								Bundle bundle = new Bundle();
								bundle.putString("friendid", friendid);
								bundle.putString("friendname", friendname);
								bundle.putString("loca_message", jo.toString());
								bundle.putString("type", "7");
								Intent intent = new Intent(ShareActivity.this,NewSingleChatActivity.class);
								intent.putExtras(bundle);
								ShareActivity.this.setResult(RESULT_OK, intent);
								ShareActivity.this.finish();
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 地图定位
	 */
	private void baiduMap(){
		 // Zoom level 15 is set before updates start, so the first animateTo in markLocation
		 // happens at that zoom.
		 mMapController.setZoom(15);
	     mMapController.enableClick(true);
	     
	     // Uses the application context, and onDestroy stops the client and removes this listener.
	     mLocationClient = new LocationClient( getApplicationContext() );
	     mLocationListener = new MyLocationListener();
	     mLocationClient.registerLocationListener(mLocationListener);
	     LocationClientOption option = new LocationClientOption();
	     option.setOpenGps(true);// 打开gps
	     // "bd09ll" asks for the SDK's own latitude and longitude coordinates, which markLocation
	     // passes straight to the map.
	     option.setCoorType("bd09ll"); // 设置坐标类型
	     option.setPriority(1); //设置定位优先级
	     
	     //设置返回全部地址信息
	     option.setAddrType("all");
	     // Address type "all" makes fixes carry province, city, district and street, which
	     // sendShare joins into "property".
	     mLocationClient.setLocOption(option);
	     mLocationClient.start();
	     // locData and the overlay are created after start(); markLocation depends on both.
	     locData = new LocationData();
	     mLocationOverlay = new LocationOverlay(mMapView);
	}
	
	  /**
	   * Receives fixes from the LocationClient; each non-null fix moves the map marker, is logged,
	   * and becomes the location sendShare will send.
	   */
	  class MyLocationListener implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            if (location == null)
	                return;
	            markLocation(location);
	            testLog(location);
	            // Stored last, after the marker update, so sendShare always reads the most recent
	            // fix.
	            mBDLocation = location; 
	        }

	        @Override
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	    }
	    
	    /**
	     * Adds nothing to MyLocationOverlay; it only gives the overlay a named subclass.
	     */
	    class LocationOverlay extends MyLocationOverlay {
	        public LocationOverlay(MapView mapView) {
	            super(mapView);
	        }
	    }
	    
	    /**
	     * 标注定位地点
	     */
	    private void markLocation(BDLocation location) {
	        // Copies the fix into locData; accuracy is updated only when the fix reports a radius,
	        // so otherwise the previous value stays.
	        locData.latitude = location.getLatitude();
	        locData.longitude = location.getLongitude();
	        locData.direction = location.getDerect();
	        LxLog.d("XMPP", "location---->locData.latitude:"+locData.latitude+",locData.longitude:"+locData.longitude+",locData.direction:"+locData.direction);
	        if (location.hasRadius()) {
	            locData.accuracy = location.getRadius();
	        }
	        // The overlay is added to the map's overlay list and the map is refreshed before the
	        // camera moves.
	        mLocationOverlay.setData(locData);
	        mMapView.getOverlays().add(mLocationOverlay);
	        mMapView.refresh();
	        // GeoPoint takes integer microdegrees: latitude 39.915 becomes (int)(39.915 * 1e6) =
	        // 39915000.
	        mMapController.animateTo(new GeoPoint((int) (locData.latitude * 1e6),
	                (int) (locData.longitude * 1e6)));
	    }
	    
	    /**
	     * 测试输出位置信息
	     */
	    private void testLog(BDLocation location) {
	        // Logs only; nothing here changes state.
	        String province = location.getProvince();
	        String city = location.getCity();
	        String district = location.getDistrict();
	        LxLog.d("XMPP","province = " + province);
	        LxLog.d("XMPP","city = " + city);
	        LxLog.d("XMPP","district = " + district);
	        int type = location.getLocType();
	        LxLog.d("XMPP","当前定位采用的类型是：type = " + type);
	        String coorType = location.getCoorType();
	        LxLog.d("XMPP","坐标系类型:coorType = " + coorType);
	        float derect = location.getDerect();
	        LxLog.d("XMPP","derect = " + derect);
	    }
	    
	    /**
	     * The MapView must get the activity's pause and resume calls, so these hooks forward them.
	     */
	    @Override
	    protected void onPause() {
	    	mMapView.onPause();
	    	super.onPause();
	    }
	    
	    @Override
	    protected void onResume() {
	    	mMapView.onResume();
	    	super.onResume();
	    }
	    
	    @Override
	    protected void onRestart() {
	    	super.onRestart();
	    }
	    
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	mMapView.onSaveInstanceState(outState);
	    	// The pending camera Bundle is saved under the key "savedInstanceState", the key
	    	// onCreate reads from.
	    	outState.putBundle("savedInstanceState",bundlePhoto);
	    	// Blocks the calling thread for 500 ms before checking the pending photo.
	    	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    	// When a camera result is pending, this screen finishes with the photo as the result.
	    	if(outState!=null && !outState.getBundle("savedInstanceState").isEmpty()){
	    		LxLog.d("CARD", "----------------->onSaveInstanceState()-------onCreate()");
	    		Intent intent = new Intent(ShareActivity.this,NewSingleChatActivity.class);
	    		intent.putExtras(bundlePhoto);
	    		setResult(RESULT_OK, intent);
	    		finish();
	    	}
	    	LxLog.d("CARD", "----------------->onSaveInstanceState()");
	    }
	    
	    @Override
	    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    	super.onRestoreInstanceState(savedInstanceState);
	    	mMapView.onRestoreInstanceState(savedInstanceState);
	    }
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	LxLog.d("CARD", "----------------->onDestroy()");
	    	try {
	    		// mLocationClient is null unless baiduMap ran, so the stop only happens in modes
	    		// that showed the map.
	    		if (mLocationClient != null) {
	    			mLocationClient.stop();
	    			mLocationClient.unRegisterLocationListener(mLocationListener);
	    		}
				mMapView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs outside the try, so the map manager started in onCreate is released even when
			// stopping the client or the view throws.
			BaiduMapUtil.destroyMap();
	    }
	    
	    /**
	     * Fills the picture panel with one row, and taps on that row start the gallery picker. The
	     * adapter maps two keys, but only "ItemText" is put, so the image view is left as the
	     * layout sets it.
	     */
	    @SuppressWarnings("deprecation")
		private void addView1(){
		    ListView chat_single_picture_listview = (ListView)view1.findViewById(R.id.chat_single_picture_listview);
			ArrayList<HashMap<String,Object>> listItem = new ArrayList<HashMap<String,Object>>(); 
			HashMap<String,Object> map = new HashMap<String, Object>();
			map.put("ItemText", getResources().getString(R.string.xmpp_picture));
			listItem.add(map);
			SimpleAdapter adapter = new SimpleAdapter(this, listItem,R.layout.single_chat_share_picture_listview_item,   
			   new String[] {"ItemImage","ItemText"},   
			   new int[] {R.id.single_chat_share_iv_picture,R.id.single_chat_share_iv_camera});   
	      	chat_single_picture_listview.setAdapter(adapter);
	      chat_single_picture_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
	      		if(position == 0){
	      			// The picker is asked to crop and write its result to a new file whose path is
	      			// stored in the static GloableConfig.SDCARD_PICTURE_PATH_FILENAME, named
	      			// SDCARD_PICTURE_PATH/<millis>.jpg.
	      			final Intent intent2 = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	                intent2.setType("image/*");
	                intent2.putExtra("crop", "true");
	                Log.d("XMPP", "xmpp--->" + position);
	                File imagFile = null;
	                // 选择后的图片存放于 SDCARD_PICTURE_PATH_FILENAME 中
			    	 long currenttime = System.currentTimeMillis();
			    	 GloableConfig.SDCARD_PICTURE_PATH_FILENAME= GloableConfig.SDCARD_PICTURE_PATH+"/"+currenttime+".jpg";
			    	 try{
			    		   imagFile=new File(GloableConfig.SDCARD_PICTURE_PATH_FILENAME); 
			    		   imagFile.createNewFile();
			    		 } catch(Exception e){ 
			    			 e.printStackTrace();
			    		 }
			    	 // If creating the File failed, imagFile is still null when passed to
			    	 // Uri.fromFile.
			    	 Uri tmpuri = Uri.fromFile(imagFile);
	                intent2.putExtra("output", tmpuri); 
	                startActivityForResult(intent2, 100);
					
	      			
	      		}else if(position == 1){
	      			Log.d("XMPP", "xmpp--->" + position);
	      			Toast.makeText(ShareActivity.this, getResources().getString(R.string.xmpp_not_open), Toast.LENGTH_LONG).show();
	      		}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled request resets cameraOnce and posts 144, so the handler closes this
		// screen.
		if(resultCode == RESULT_CANCELED){
			cameraOnce = false;
			Message msg = handler.obtainMessage();
			msg.what = 144;
			msg.sendToTarget();
		}

		LxLog.d("XMPP", "requestCode:"+requestCode+",resultCode:"+resultCode);
		if (resultCode == RESULT_OK) {
			// Video pick: the returned row gives the path from column 1 and the size from column
			// 3, read on a worker thread.
			if (requestCode == 105) {
				Uri mImageCaptureUri = data.getData();
				final Cursor cursor = ShareActivity.this.getContentResolver().query(mImageCaptureUri, null, null, null, null);

				cursor.moveToFirst();
				Log.d("XMPP", "cursor.getCount():" + cursor.getCount());
				if (cursor.getCount() > 0) {
					new Thread(new Runnable() {
						public void run() {
								LxLog.d("XMPP", "路径--->"+ cursor.getString(1));
								LxLog.d("XMPP", "名称--->"+ cursor.getString(2));
								LxLog.d("XMPP", "大小--->"+ cursor.getString(3));
								videoPath = cursor.getString(1);
								videosize = cursor.getString(3);
								
								String ext = FileUtils.getFileExtension(videoPath);
								LxLog.d("XMPP", "send video："+"[" + videoPath + "], ext: [" + ext + "]");
								// Builds the upload key from the user id, the static friend id,
								// the current time and the file extension, e.g.
								// whisper/messagefile/<userId>/<FRIENDID>/<millis>.mp4.
								objectKey = "whisper/messagefile/" + UserInfoUtil.getUserId(Application.getContext()) + "/" + NewSingleChatActivity.FRIENDID + "/" + System.currentTimeMillis() + "."+ ext;
								LxLog.d("XMPP","【SHARE_VIDEO】发送的视频信息："+videoPath+",OSS:"+objectKey);
								// The header text is "vide_message::" followed by the key, and
								// bt_send returns it as "vide_message".
								recordMessageVideo = "vide_message::"+objectKey;
								LxLog.d("XMPP","【SHARE_VIDEO】发送视频的抬头消息："+recordMessageVideo);
								// Setting videotype to "6" switches bt_send to returning the
								// video.
								videotype = "6";
								Message msg = handler.obtainMessage();
								msg.what = 152;
								msg.sendToTarget();
						}
					}).start();
				}
				// On API level 14 and up the cursor is not closed here, so the worker thread can
				// still read from it.
				if(Build.VERSION.SDK_INT < 14) {
				    cursor.close();
				}
			}else if(requestCode == 100){
				// Image pick: the path is taken from the first column whose name contains "data",
				// and the orientation column, when present and non-empty, becomes angle.
				if (data != null && data.getData() != null) {
		            Uri uri = data.getData();

		            //获取cursor  
		            Cursor cursor = this.getContentResolver().query(uri,  
		                    null, null, null, null);  
		            if (cursor != null) {  
		                cursor.moveToFirst();  
		                for (int i = 0; i < cursor.getColumnCount(); i++) {   
		                    if (cursor.getColumnName(i).indexOf("data")!=-1) {  
		                        // 选择图片的路径  
		                    	GloableConfig.SDCARD_PICTURE_PATH_FILENAME=cursor.getString(i);
		                        //选择图片的方向   
		                        String orientation = cursor.getString(cursor.getColumnIndex("orientation"));  
		                        if(orientation != null && !"".equals(orientation)) {  
		                            angle = Integer.parseInt(orientation);  
		                        }  
		                        break;  
		                    }  
		                }  
		            }
		            
		            if(cursor != null){  
		                cursor.close();  
		            }
				}
				
				//用线程做图片的压缩，显示在图片的view上
				new Thread(new Runnable() {
					public void run() {
						   LxLog.d("PIC", "before --> GloableConfig.SDCARD_PICTURE_PATH_FILENAME :"+GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
						   LxLog.d("info canCompress", "--" + BitmapUtils.canCompress(GloableConfig.SDCARD_PICTURE_PATH_FILENAME));
						   // Runs even when no new path was read, so it works on whatever path
						   // GloableConfig holds. A file BitmapUtils accepts is replaced by the
						   // result of compressionImagin at size 960, then message 151 shows it.
						   if(BitmapUtils.canCompress(GloableConfig.SDCARD_PICTURE_PATH_FILENAME))
				    	   {
							   GloableConfig.SDCARD_PICTURE_PATH_FILENAME = com.alrerex.mobile.util.AlrerexUtil.compressionImagin(GloableConfig.SDCARD_PICTURE_PATH_FILENAME, 960);
						   }
						   LxLog.d("PIC", "after  --> GloableConfig.SDCARD_PICTURE_PATH_FILENAME :"+GloableConfig.SDCARD_PICTURE_PATH_FILENAME);
						   Message msg = handler.obtainMessage();
						   msg.what = 151;
						   msg.sendToTarget();
					}
				}).start();
				
				//拍照请求的返回结果
			}else if(requestCode == 101){
				// Camera result: the thumbnail Bitmap in the "data" extra is saved as a
				// full-quality PNG in the camera directory, and its path becomes picPath.
				String path = "";
				  String strPhotoPath = IOUtils.getExternalDirForCamera() + File.separator + AlrerexUtil.getImageName("",0);
				  Bitmap bitmap=null;
				  FileOutputStream fos = null;
				  // A null Intent returns early, skipping super.onActivityResult as well.
				  if (data == null){
					  return;
				  }
				  data.getData();
				  Bundle extras = data.getExtras();
				  if (extras != null){
					  bitmap = (Bitmap) extras.get("data");

					  extras.get("output");
					  try {
						      fos = new FileOutputStream(strPhotoPath);
							  LxLog.d("PIC","CAMERA ---> before WIDTH :"+bitmap.getWidth() + ",higet:"+bitmap.getHeight());
		                      bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

		                      LxLog.d("PIC","CAMERA ---> after  WIDTH :"+bitmap.getWidth() + ",higet:"+bitmap.getHeight());
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally{
						      if(fos!=null) {
						         try {
									fos.flush();
							        fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
						      }
					      }
					  // path is set only when extras exist; otherwise it stays "", and the
					  // extension and picPath are built from the empty string.
					  path = strPhotoPath;
				  }
					  
				  String ext = FileUtils.getFileExtension(path);
				  LxLog.d("XMPP", "send card："+"[" + path + "], ext: [" + ext + "]");
				  String objectKey = "whisper/messagefile/" + UserInfoUtil.getUserId(Application.getContext()) + "/" + NewSingleChatActivity.FRIENDID + "/" + System.currentTimeMillis() + "."+ ext;
				  LxLog.d("XMPP","camera pic path:"+path+",objectKey:"+objectKey);
					// bundlePhoto is filled even when it is not returned here. onSaveInstanceState
					// can then deliver it.
					bundlePhoto.putString("friendid", friendid);
					bundlePhoto.putString("friendname", friendname);
					bundlePhoto.putString("timeLong", "not null");
					bundlePhoto.putString("objectKey", objectKey);
					bundlePhoto.putString("type", "5");
					bundlePhoto.putString("picPath", path);
					LxLog.d("CARD", "----------------->onActivityResult() finish()");
					// The photo is returned only while cameraOnce is true; if not, it stays in
					// bundlePhoto for onSaveInstanceState.
					if(cameraOnce){
						Intent intent = new Intent(ShareActivity.this,NewSingleChatActivity.class);
						intent.putExtras(bundlePhoto);
						ShareActivity.this.setResult(RESULT_OK, intent);
						ShareActivity.this.finish();
					}
			}
		}
		// Called for every result except the camera case with a null Intent, after this class has
		// handled the request codes it knows.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
