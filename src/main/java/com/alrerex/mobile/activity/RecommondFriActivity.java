/*
 * Shows a paged list of recommended friends, where each row can expand to show a grid of friends
 * the user has in common with that person. onCreate builds the views and, if the network is up,
 * loads page 0. The scroll listener asks for the next page when the list comes to rest on its last
 * row, and initData appends each page to friendList, which RequestAdapter reads directly. A row
 * click toggles currItemPosition and fetches the common-friend list, which goes into one
 * GridViewAdapter shared by all rows; only the row at currItemPosition shows its grid. The add
 * button opens another screen for result code 90, whose result removes the row, and the ignore
 * button removes the row once the server accepts.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.account.client.User;
import com.alrerex.mobile.account.platform.ContactManager;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.Friend;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RecommendFrdResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.util.AddFriendUtil;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.util.UserSmallAvatar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The scroll listener, the network callbacks and both inner adapters all read and write the fields
 * below rather than passing values to each other, so any change to a field's meaning affects all
 * of them.
 */
public class RecommondFriActivity extends LxBaseActivity {
	private View topLeftView;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;
	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView topRightIv;
	private View loadingDlg;// 底部加载提示
	private View mEmptyView;
	private ListView listView;
	
	private TextView centerTextView;// 主标题
	private int currentPage = 0;// 加载更多用到
	/**
	 * startIndex grows by MAX_NUMBER each time the bottom of the list is reached, and is rolled
	 * back together with currentPage when a request cannot be sent or fails.
	 */
	private int startIndex = 0;// 已加载的起始索引
	/**
	 * totalCount is only updated when a successful response reports total > 0, so it stays 0 until
	 * then; with 0, a bottom-reach gives startIndex 10 >= 0 and takes the completed branch instead
	 * of requesting a page.
	 */
	private int totalCount;
	/**
	 * Used both as the page size sent to the server and as the step for startIndex.
	 */
	private static final int MAX_NUMBER = 10;
	final static String LOG_TAG = "recomend";
	private FriendDao friendDao;// 操作好友持久化类
	private RequestAdapter adapter;
	private LinearLayout network_error_hint_friend_layout;
    /**
     * Set to false after the first completed toast and never set back in this class, so that toast
     * appears at most once per activity instance.
     */
    private boolean loading_completed = true;
	/**
	 * Created here and never reassigned, so RequestAdapter and the null checks in initData always
	 * see this same list.
	 */
	private List<FriendResultVO.FriendVO> friendList=new ArrayList<FriendResultVO.FriendVO>();
	private List<RecommendFrdResultVO.RecommendFrdVO> frdVOs;
	/**
	 * Index of the expanded row, or -1 when no row is expanded; set by row clicks, reset by the
	 * add and ignore buttons, and read by RequestAdapter.getView.
	 */
	private int currItemPosition=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommond_friends_list);
		// Must run before the network check, because the offline branch and initData's callbacks
		// use loadingDlg, listView and mEmptyView, which initViews assigns.
		initViews();
		network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);
		if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
		    network_error_hint_friend_layout.setVisibility(View.GONE);
		    initData();
		} else {
		    network_error_hint_friend_layout.setVisibility(View.VISIBLE);
		    // No request is made when offline, so the bottom loading view is hidden and the hint
		    // disappears after 2000 ms.
		    AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
		    loadingDlg.setVisibility(View.GONE);
		}		
		//重置计数
		AddFriendUtil.muFriendCount=0;
		//注册监听器
		setupListeners();
	}

	/**
	 * While no row is expanded, a click records the clicked position and requests that person's
	 * common friends. The grid appears when the response installs a new grid adapter, because
	 * setmGridViewAdapter redraws the list. While a row is expanded, any click, even on a
	 * different row, only collapses it.
	 */
	private void setupListeners() {
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter.holder is non-null only after getView has built at least one row.
                if (adapter!=null&&adapter.holder!=null) {
                    if (adapter.getmGridViewAdapter()!=null) {
                        //清空设置的值
                        adapter.getmGridViewAdapter().setmFrdVOs(null);
                    }
                    //点击打开  再次点击闭合
                    if (currItemPosition==-1) {
                        // currItemPosition is set before the network check, so it stays set even
                        // when offline, and the next click then takes the collapse branch.
                        currItemPosition=position;
                        //表示上一个状态为闭合  现在打开
                        if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                            network_error_hint_friend_layout.setVisibility(View.GONE);
                            getCommonFrdList(adapter.getItem(position).getUserid(),position);
                        } else {
                            network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                            AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                        }
                    }else {
                        currItemPosition=-1;
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Requests the common-friend list for frdId. On response, it wraps the data in a new
     * GridViewAdapter and passes it to RequestAdapter, whose setter redraws the list so the row at
     * currItemPosition shows it. Failures are only logged.
     */
    protected void getCommonFrdList(String frdId, int position) {
        RequestParams mParams=new RequestParams(this);
        mParams.put("frdId", frdId);
        WhisperDataPrivoder.executeNetworkApi("/rest/2.3/friend/cofriend/list", mParams, new ResponseListener(){
            @Override
            public void onResponse(ResponseResult result) {
                // The listener is given the base ResponseResult; the cast relies on this API path
                // producing a RecommendFrdResultVO.
                RecommendFrdResultVO mRecommendFrdResultVO=(RecommendFrdResultVO)result;
                if (adapter!=null) {
                    // Built with null, the adapter starts with an empty list; setmFrdVOs then puts
                    // in the data, and a null getData() leaves the list empty.
                    GridViewAdapter mGridViewAdapter=new GridViewAdapter(null);
                    frdVOs=mRecommendFrdResultVO.getData();
                    mGridViewAdapter.setmFrdVOs(frdVOs);
                    adapter.setmGridViewAdapter(mGridViewAdapter);
                }
            }
            @Override
            public void onFailure(int statusCode, String detailMessage) {
                LxLog.e(LOG_TAG, detailMessage);
            }
        });
    }

    /**
     * Sends currentPage as pageNo and MAX_NUMBER as size, and appends the returned items to
     * friendList so earlier pages stay on screen.
     */
    private void initData() {
	    RequestParams params = new RequestParams(getBaseContext());
        params.put("v", "2.2");
        params.put("pageNo", String.valueOf(currentPage));
        params.put("size", MAX_NUMBER + "");

        // 从接口获取推荐的好友列表
        WhisperDataPrivoder.executeNetworkApi("listCofriendOfUser", params, new ResponseListener() {
            @Override
            public void onResponse(ResponseResult result) {
                loadingDlg.setVisibility(View.GONE);
                // Only status 2000 changes the list; any other status only hides the loading view.
                if (2000 == result.status) {
                    FriendResultVO res = (FriendResultVO) result;
                    if (res.total > 0) {
                        totalCount = res.total;
                        if (friendList != null) {
                            friendList.addAll(res.items.getItems());
                            // The visibility set here is overridden just below, where the final
                            // size of friendList decides whether the list or the empty view is
                            // shown.
                            listView.setVisibility(View.GONE);
                        } else {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (friendList != null && friendList.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.INVISIBLE);
                        mEmptyView.setVisibility(View.VISIBLE);
                    }
                    // Redraws after the append so the new rows appear below the existing ones.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage) {
                loadingDlg.setVisibility(View.GONE);
                // Undoes the page step made by the scroll listener so the next bottom-reach asks
                // for the same page again. Example: page 1 fails with startIndex 10, so
                // currentPage returns to 0 and startIndex to 0; the next bottom-reach moves them
                // to 10 and 1 again.
                if (currentPage > 0) {
                    currentPage = currentPage - 1;
                    startIndex -= MAX_NUMBER;
                }
                // Shown only when no rows have been loaded yet.
                if (friendList.isEmpty()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                LxLog.e(LOG_TAG, detailMessage);
                toast(R.string.msg_req_recommand_fri_err);
            }
        });
    }

    /**
     * Runs once from onCreate. It binds the header and list views, installs the paging scroll
     * listener and creates RequestAdapter.
     */
    private void initViews() {
        mEmptyView = findViewById(R.id.empty_view);
        topLeftView = findViewById(R.id.top_layout_left_view);
        topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
        topRightIv.setVisibility(View.GONE);

        loadingDlg = this.findViewById(R.id.loading_view);
        listView = (ListView) findViewById(R.id.recommond_list);
        // Clicks on the back area go to this activity's onClick, which finishes the activity.
        topLeftView.setOnClickListener(this);
        centerTextView = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
        // 注册上拉加载更多监听器
        AlrerexUtil.setOnScrollListener(listView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 滑动停止时，判断是否已到 总好友数据的底部，并请求新的数据
                switch (scrollState) {
                // 当ListView处于空闲状态时(刚进入ListView或ListView滑动状态结束后是会进入该状态)
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Checked only when scrolling stops. position == size - 1 means the last row
                    // is on screen; for example, with 10 rows the last visible position is 9.
                    int position = listView.getLastVisiblePosition();
                    int size = friendList.size();
                    if (position == size - 1) {
                        loadingDlg.setVisibility(View.VISIBLE);
                        // startIndex advances one page each time the bottom is reached, and is rolled
                        // back when the network is unavailable. Example with totalCount 25: at 10 rows startIndex
                        // becomes 10 and page 1 is requested; at 20 rows it becomes 20 and page 2
                        // is requested; at 25 rows it becomes 30, which is at least 25, so the
                        // completed toast is shown.
                        startIndex += MAX_NUMBER;
                        if (startIndex >= friendList.size() && startIndex < totalCount) {
                            currentPage = currentPage + 1;
                            if (AppInfoUtil.isNetworkAvailable(getApplicationContext())) {
                                network_error_hint_friend_layout.setVisibility(View.GONE);
                                initData();
                            } else {
                                // Offline: both increments are undone, so the state matches what
                                // it was before this scroll.
                                currentPage = currentPage - 1;
                                startIndex -= MAX_NUMBER;
                                loadingDlg.setVisibility(View.GONE);
                                network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                                AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                            }
                        } else if (startIndex >= totalCount) {
                            loadingDlg.setVisibility(View.GONE);
                            if (loading_completed) {// 保证，该方法中的toast只执行一次，避免总数为底页码，滑上滑下，每次都toast
                                toast(getResources().getString(R.string.loading_completed));
                                loadingDlg.setVisibility(View.GONE);
                                loading_completed = false;
                            }
                        }
                    } else {
                        loadingDlg.setVisibility(View.GONE);
                    }
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        centerTextView.setText(R.string.label_recommand_fri);
        // getCount reads friendList live, so the adapter can be set before any data arrives.
        adapter = new RequestAdapter();
        listView.setAdapter(adapter);
    }

    @Override
	public void onClick(View v) {
        // Only the back area is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.top_layout_left_view:
                this.finish();
                break;
        }
	}

	/**
	 * Request for adding friends.
	 * 
	 * @param friendVO
	 */
	private void requestAddFri(final FriendResultVO.FriendVO friendVO,
			final String sourceFrom) {
		// Sends an addFriend request. On status 2000, it copies the returned relation status onto
		// the list's FriendVO so the redrawn row shows the already-friend state. It also stores
		// the returned friend through FriendDao, marks the friend status as changed and syncs the
		// contact.
		loadingDlg.setVisibility(View.VISIBLE);
		RequestParams params = new RequestParams(getBaseContext());
		params.put("v", "2.2");
		params.put("userid", UserInfoUtil.getUserId(getBaseContext()));
		params.put("frdid", friendVO.getUserid());
		params.put("sourcefrom", sourceFrom);
		WhisperDataPrivoder.executeNetworkApi("addFriend", params,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {
						loadingDlg.setVisibility(View.GONE);
						if (2000 == result.status) {
							toast(R.string.addFriendSuccess);
							// 同步新朋友名片到到Address Book
							FriendResultVO.FriendVO friendVo = (FriendResultVO.FriendVO) result;
							// friendVO is the list entry and friendVo is the server response; only
							// the list entry is redrawn by notifyDataSetChanged below.
							friendVO.setRelationStatus(friendVo
									.getRelationStatus());

							friendDao = (FriendDao) DaoFactory.createInstance(
									getBaseContext(),
									DaoFactory.DaoType.FRIEND_DAO);

							friendDao.addFriend(friendVo);

							UserInfoUtil.setFriendStatusChanged(true,
									getBaseContext());
							User user = AddFriendUtil.coverToUser(friendVO);
							ContactManager.syncContacts(
									Application.getContext(),
									UserInfoUtil.getUserName(Application
											.getContext()), user);
							adapter.notifyDataSetChanged();
							// ADD_FRIEND_FLAG is true only when the request count grew since the
							// stored FriendDao.size. Example: stored 3 and now 4 gives true and
							// stores 4; a later count of 4 gives false.
							int testInt = friendDao.getRequestFriend().size();
							if (FriendDao.size < testInt) {
								FriendDao.ADD_FRIEND_FLAG = true;
							} else {
								FriendDao.ADD_FRIEND_FLAG = false;
							}
							FriendDao.size = testInt;
						}
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						loadingDlg.setVisibility(View.GONE);
						toast(R.string.msg_add_fri_err);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 90 is the request code used by the add button; results without RESULT_OK are
		// ignored.
		if (resultCode == RESULT_OK && requestCode == 90) {
			FriendResultVO.FriendVO friendVo = (FriendResultVO.FriendVO) data
					.getSerializableExtra("friendvo_tag");
			// remove(Object) uses equals, so a row is removed only if the returned FriendVO equals
			// an entry in friendList.
			friendList.remove(friendVo);
			adapter.notifyDataSetChanged();
			// A missing extra reads as 0, which sets the flag to false and stores size 0.
			int testInt = data.getIntExtra("testInt", 0);
			if (FriendDao.size < testInt) {
				FriendDao.ADD_FRIEND_FLAG = true;
			} else {
				FriendDao.ADD_FRIEND_FLAG = false;
			}
			FriendDao.size = testInt;
		}
	}
	//详情卡
	protected void showFrdInfoCard(String frdId) {
        // Opens the personal information screen for frdId; grid avatar clicks use it.
        Intent intent = new Intent(this, PersonalInformation.class);
        intent.putExtra("uid", frdId);
        startActivity(intent);
    }
	
	/**
	 * Adapter for the common-friend grid. Its list is never null, because both the constructor and
	 * the setter turn null into an empty list, and each setter call redraws the grid.
	 */
	class  GridViewAdapter extends BaseAdapter{
        private List<RecommendFrdResultVO.RecommendFrdVO> mFrdVOs;
        
        public GridViewAdapter(List<RecommendFrdResultVO.RecommendFrdVO> mFrdVOs){
            setmFrdVOs(mFrdVOs);
        }

        public void setmFrdVOs(List<RecommendFrdResultVO.RecommendFrdVO> mFrdVOs) {
            if (mFrdVOs==null) {
              this.mFrdVOs=new ArrayList<RecommendFrdResultVO.RecommendFrdVO>();  
            }else {
              this.mFrdVOs = mFrdVOs;  
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFrdVOs.size();
        }

        @Override
        public Object getItem(int position) {
            return mFrdVOs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids come from each entry's hashCode rather than from its position.
            return mFrdVOs.get(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (convertView==null) {
                convertView=getLayoutInflater().inflate(R.layout.recommend_grid_item_layout, null);
               vh=new ViewHolder();
               vh.frdAvatarIv=(ImageView) convertView.findViewById(R.id.rec_frd_avatar_iv);
               vh.frdNameTv=(TextView) convertView.findViewById(R.id.rec_frd_name_tv);
               convertView.setTag(vh);
            }else {
               vh=(ViewHolder) convertView.getTag();
            }
            // The listener is set again on every bind, so a recycled cell opens the friend it
            // currently shows.
            final RecommendFrdResultVO.RecommendFrdVO mFrdVO=mFrdVOs.get(position);
            ImageLoader.getInstance().displayImage(mFrdVO.getAvatarSmall(), vh.frdAvatarIv);
            vh.frdNameTv.setText(mFrdVO.getNickName());
            vh.frdAvatarIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFrdInfoCard(mFrdVO.getUserId());
                }
            });
            return convertView;
        }
        class ViewHolder{
            ImageView frdAvatarIv;
            TextView frdNameTv;
        }
    }
	
	/**
	 * Main content.
	 */
	public class RequestAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public RequestAdapter() {
			inflater = LayoutInflater.from(RecommondFriActivity.this);
		}

		@Override
		public int getCount() {
			// Reads friendList live, so every add or remove on that list must be followed by
			// notifyDataSetChanged.
			return friendList.size();
		}

		@Override
		public FriendResultVO.FriendVO getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setList(List<Friend> list) {
			notifyDataSetChanged();
		}
		//推荐好友的GridViewAdater
		private GridViewAdapter mGridViewAdapter;

        public GridViewAdapter getmGridViewAdapter() {
            return mGridViewAdapter;
        }

        /**
         * null is replaced with an empty grid adapter. The redraw makes every row bind the new
         * adapter.
         */
        public void setmGridViewAdapter(GridViewAdapter mGridViewAdapter) {
            if (mGridViewAdapter==null) {
                this.mGridViewAdapter=new GridViewAdapter(null);
            }else {
                this.mGridViewAdapter=mGridViewAdapter;
            }
            notifyDataSetChanged();
        }
		/**
		 * Shared field: each getView call assigns it and initViewItemStatus then reads it, so the
		 * two must run in that order for the same row.
		 */
		ViewHolder holder;

		@Override
		public View getView(int position, View converView, ViewGroup parent) {
			if (converView == null) {
				holder = new ViewHolder();
				converView = inflater.inflate(R.layout.recommond_friends_item,null);
				holder.thum = (ImageView) converView.findViewById(R.id.fd_header);
				holder.nickNameTextview = (TextView) converView.findViewById(R.id.fd_nick);
				holder.fd_nickTextview = (TextView) converView.findViewById(R.id.fd_relation);
				holder.addfriend = (TextView) converView.findViewById(R.id.add_btn);
				holder.ignore_btn = (TextView) converView.findViewById(R.id.ignore_btn);
				// The original background, compound drawables and text colours are saved when the
				// row is inflated, before any bind changes them, so the not-friend branch can
				// restore them on recycled rows.
				holder.addBg = holder.addfriend.getBackground();
				holder.addDrawables = holder.addfriend.getCompoundDrawables();
				holder.addColors = holder.addfriend.getTextColors();
				//引入GridView
				holder.mGridView=(GridView) converView.findViewById(R.id.rec_frd_gridview);
				holder.gridDivider=converView.findViewById(R.id.grid_divider);
				converView.setTag(holder);
			} else {
				holder = (ViewHolder) converView.getTag();
			}
			//GridView不获取焦点和点击
       		holder.mGridView.setFocusable(false);
       		holder.mGridView.setClickable(false);
       		//如果 当前点击的item 与已经点击的state 为同一个条目    则执行展开操作
       		if (currItemPosition==position) {
                holder.mGridView.setVisibility(View.VISIBLE);
                holder.gridDivider.setVisibility(View.VISIBLE);
            }else {
                holder.mGridView.setVisibility(View.GONE);
                holder.gridDivider.setVisibility(View.GONE);
            }
            //设置GridViewAdapter
       		holder.mGridView.setAdapter(mGridViewAdapter);
			initViewItemStatus(getItem(position));
			return converView;
		}

		/**
		 * Initialize the status of views for every Item.
		 * 
		 * @param friendVO
		 */
		private void initViewItemStatus(final FriendResultVO.FriendVO friendVO) {
			// Binds friendVO onto the current holder. Both branches set each property the other
			// branch changes, so a recycled row keeps nothing from its previous friend.
			holder.nickNameTextview.setText(friendVO.getNickname());
			holder.fd_nickTextview.setText(getResources().getString(
					R.string.common_friend));
			// The default avatar replaces any earlier image before UserSmallAvatar sets this
			// friend's avatar.
			holder.thum.setImageResource(R.drawable.default_avatar_small);// 默认显示
			UserSmallAvatar.setUserSmallAvatar(holder.thum, friendVO);
			// Already a friend: the add label is disabled, shown in plain green without its
			// background or icons, and the ignore button is hidden.
			if (AddFriendUtil.isFriend(friendVO.getRelationStatus())) {
				holder.addfriend.setText(R.string.label_already_fri);
				holder.addfriend.setBackgroundDrawable(null);
				holder.addfriend.setCompoundDrawables(null, null, null, null);
				holder.ignore_btn.setVisibility(View.GONE);
				holder.addfriend.setEnabled(false);
				holder.addfriend.setTextColor(Color.rgb(24, 139, 68));
			} else {
				holder.ignore_btn.setVisibility(View.VISIBLE);
				holder.addfriend.setBackgroundDrawable(holder.addBg);
				holder.addfriend.setCompoundDrawables(holder.addDrawables[0], holder.addDrawables[1],
						holder.addDrawables[2], holder.addDrawables[3]);
				holder.addfriend.setTextColor(holder.addColors);
				holder.addfriend.setText(R.string.label_add_friss);
				holder.addfriend.setEnabled(true);
			}
			holder.thum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RecommondFriActivity.this,
							PersonalInformation.class);
					intent.putExtra("uid",
							friendVO.getUserid());
					startActivity(intent);
				}
			});
			// 不感兴趣事件。
			holder.ignore_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, only the hint is shown; no request is sent and
                    // currItemPosition is left unchanged.
                    if (!AlrerexUtil.isNetworkAvailable(RecommondFriActivity.this)) {
                        network_error_hint_friend_layout.setVisibility(View.VISIBLE);
                        AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout, 2000);
                    }else{
                        // Collapses any expanded row first. The row is removed only on status
                        // 2000; on failure it stays.
                        currItemPosition=-1;
                        RequestParams params = new RequestParams(getBaseContext());
                        params.put("frds", friendVO.getUserid());
                        WhisperDataPrivoder.executeNetworkApi("ignoreFriend", params,
                                new ResponseListener() {
                                    @Override
                                    public void onResponse(ResponseResult result) {
                                        if (2000 == result.status) {
                                            friendList.remove(friendVO);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    @Override
                                    public void onFailure(int statusCode,
                                            String detailMessage) {
                                        
                                    }
                                });
                    }
                }
            });
			//添加好友
			holder.addfriend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // Collapses any expanded row; the outcome of the add screen is handled in
				    // onActivityResult under code 90.
				    currItemPosition=-1;
				    Intent mIntent=new Intent(RecommondFriActivity.this,RequestAddFriendActivity.class);
                    mIntent.putExtra("friendvo_tag", friendVO);
                    startActivityForResult(mIntent, 90);
				}
			});
		}

		public class ViewHolder {
			ImageView thum;
			TextView nickNameTextview;
			TextView fd_nickTextview;
			TextView addfriend;
			TextView ignore_btn;
            GridView mGridView;
            View gridDivider;
            /**
             * Values saved at inflate time and restored by initViewItemStatus on rows that are not
             * yet friends.
             */
            Drawable addBg;
            Drawable[] addDrawables;
            ColorStateList addColors;
		}
	}
}
