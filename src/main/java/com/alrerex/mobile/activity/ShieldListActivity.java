/*
 * Shows the user's blocked friends in a pull-to-refresh list. The list is read first from the
 * local database and, when that holds none, from the server, whose result is then written back to
 * the database. Each row's edit text opens ShieldListDialog for a result. onActivityResult reads
 * the chosen action and row position and either unblocks or deletes that friend through a network
 * call. On success the row is removed from the list shared by shieldFriends and the adapter; a
 * delete also removes the local friend row and its conversation.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.BlackListResultVO;
import com.alrerex.mobile.dataprovider.entity.FriendResultVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.db.dao.BlackListDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.ChatRecordDao;
import com.alrerex.mobile.dataprovider.storage.db.dao.DaoFactory;
import com.alrerex.mobile.dataprovider.storage.db.dao.FriendDao;
import com.alrerex.mobile.dataprovider.storage.db.model.BlackListModel;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class ShieldListActivity extends LxBaseActivity implements XListView.IXListViewListener {
	/**
	 * Intent extra key for the row position, shared with ShieldListDialog, which sends it back in
	 * its result.
	 */
	public static final String CANCEL_SHIELD_POSITION = "cancel_position";
	/**
	 * Intent extra key under which ShieldListDialog reads a serialized BlackListModel.
	 */
	public static final String FRIENDVO_TAG = "friendVo";
	private String TAG = this.getClass().getSimpleName();
	@InjectView(R.id.contactLv)
	private XListView mListView;
	@InjectView(R.id.emptyLayout)
	private View emptyLayout;
	@InjectView(R.id.loading_view)
	private ProgressBar loadingView;
	@InjectView(R.id.top_layout_left_view)
	private View leftFunctionView;
	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView topLeftIv;

	private ShieldAdapter mAdapter;
	private LinearLayout network_error_hint_friend_layout;

	private BlackListDao mBlackListDao;
	/**
	 * Backing list of blocked friends. Once handed to the adapter through setmBlackListModels, the
	 * adapter holds the same list object, so a position from a row click indexes both.
	 */
	private List<BlackListModel> shieldFriends;
	private FriendDao mFriendDao;
	private ChatRecordDao mChatRecordDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initData because configureAdapter already uses mListView from
		// it.
		setContentView(R.layout.contact_list_layout);
		initData();
		setupViews();
		setupListeners();
	}

	private void setupListeners() {
		leftFunctionView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The database load is queued on a background thread after initDao and configureAdapter run.
	 */
	private void initData() {
		shieldFriends = new ArrayList<BlackListModel>();
		initDao();
		configureAdapter();
		loadShieldListFromDb();// load black list friends from database
	}

	private void configureAdapter() {
		mAdapter = new ShieldAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void initDao() {
		mFriendDao = (FriendDao) DaoFactory.createInstance(this,
				DaoFactory.DaoType.FRIEND_DAO);
		mChatRecordDao = (ChatRecordDao) DaoFactory.createInstance(this,
				DaoFactory.DaoType.CHAT_RECORD_DAO);
		mBlackListDao = (BlackListDao) DaoFactory.createInstance(this,
				DaoFactory.DaoType.BLACK_LIST_DAO);

	}

	@SuppressWarnings("unchecked")
	private void loadShieldListFromDb() {
		// The query runs off the UI thread, and its result is handed back to the UI thread before
		// any view or the adapter is touched.
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				// If the DAO is null, nothing is read and the server is asked instead.
				final List<BlackListModel> storedFriends = mBlackListDao != null
						? mBlackListDao.getBlackListData() : null;
				Application.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty table is treated like no data: for example, zero stored rows
						// fall through to loadBlackListFromWeb.
						if (storedFriends != null && storedFriends.size() > 0) {
							shieldFriends = storedFriends;
							loadingView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.GONE);
							mAdapter.setmBlackListModels(shieldFriends);
							mAdapter.notifyDataSetChanged();
						} else {
							loadBlackListFromWeb();
						}
					}
				});
			}
		});
	}

	/**
	 * 加载黑名单列表
	 */
	protected void loadBlackListFromWeb() {
		// When offline, only a toast is shown; no request is sent and the list keeps its current
		// rows.
		if (!AlrerexUtil.isNetworkAvailable(ShieldListActivity.this)) {
			toast(R.string.network_unwork);
		} else {
			RequestParams mParam = new RequestParams(ShieldListActivity.this);
			WhisperDataPrivoder.executeNetworkApi("/rest/2.3/friend/blacklist",
					mParam, new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							loadingView.setVisibility(View.GONE);
							// Status 2000 is treated as success, and only then is the response
							// cast to BlackListResultVO.
							if (result.status == 2000) {
								BlackListResultVO mBlackListResultVO = (BlackListResultVO) result;
								shieldFriends = mBlackListResultVO.getData();
								// A null or empty list shows the empty view. setmBlackListModels
								// then gives the adapter a fresh empty list in place of null.
								emptyLayout.setVisibility(shieldFriends == null || shieldFriends.isEmpty()
										? View.VISIBLE : View.GONE);
								mAdapter.setmBlackListModels(shieldFriends);
								mAdapter.notifyDataSetChanged();
								// Rows fetched from the server are written back so a later open
								// can be served from the database.
								saveBlackListToDb(shieldFriends);
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							// A failure is logged, the spinner is hidden and the user is told.
							LxLog.e("err", detailMessage);
							loadingView.setVisibility(View.GONE);
							// The empty view shows only if the adapter has no rows, so after a
							// failed refresh any rows already on screen stay visible.
							emptyLayout.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
							toast(R.string.network_unwork);
						}
					});
		}
	}

	private void saveBlackListToDb(final List<BlackListModel> shieldFriends) {
		Application.getInstance().runInBackground(new Runnable() {
			@Override
			public void run() {
				// Runs on a background thread and adds the models one at a time through the DAO.
				for (BlackListModel blackListModel : shieldFriends) {
					mBlackListDao.addFriToBlackList(blackListModel);

				}
			}
		});
	}

	/**
	 * 初始化UI控件
	 * 
	 */
	private void setupViews() {
		topLeftIv.setImageResource(R.drawable.lx_btn_back_normal);
		TextView title = (TextView) findViewById(R.id.whisper_mainactivity_top_center_tv);
		title.setText(getString(R.string.shield_list));
		network_error_hint_friend_layout = (LinearLayout) findViewById(R.id.network_error_hint_friend_layout);// 网络错误提示
		// When offline, the spinner is hidden and the hint is shown; AlrerexUtil hides the hint
		// again after 2000 ms.
		if (AppInfoUtil.isNetworkAvailable(this)) {
			network_error_hint_friend_layout.setVisibility(View.GONE);
		} else {
			network_error_hint_friend_layout.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout,
					2000);
		}
		findViewById(R.id.top_layout_right_view).setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		// Only pull-to-refresh is enabled; its callback reaches onRefresh.
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
	}

	@SuppressWarnings("unused")
	private void initImageLoader() {
		// The shared ImageLoader is initialized only if it has not been yet.
		if (!ImageLoader.getInstance().isInited()) {
			AlrerexUtil.initImageLoader(this, null);
		}
	}

	/**
	 * Handles the result of ShieldListDialog, which a row starts with request code
	 * ACTION_CANCEL_SHIELD. Only RESULT_OK with non-null data is acted on.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// 根据action来区分是解除屏蔽还是删除联系人
			int action = data.getIntExtra(ShieldListDialog.ACTION, -1);
			int position = data.getIntExtra(CANCEL_SHIELD_POSITION, -1);
			BlackListModel mBlackListModel = null;
			// The position is bounds-checked. With -1, or for example position 3 on a 3-row list,
			// the model stays null and the called method sends no request.
			if (position != -1 && shieldFriends.size() > position) {
				mBlackListModel = shieldFriends.get(position);
			}
			// Any other action, such as ACTION_DO_SHIELD, matches no case, so nothing happens.
			switch (action) {
			case ShieldListDialog.ACTION_CANCEL_SHIELD: // 解除屏蔽 从对话框跳转回来
				// When online, the spinner shows until the request's callback hides it. When
				// offline, the hint shows and the call below is still made.
				if (AppInfoUtil.isNetworkAvailable(this)) {
					loadingView.setVisibility(View.VISIBLE);
					network_error_hint_friend_layout.setVisibility(View.GONE);
				} else {
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout,
							2000);
				}
				cancelBanFriend(mBlackListModel);
				break;
			case ShieldListDialog.ACTION_DEL_FRIEND: // 删除联系人 从对话框跳转回来
				if (AppInfoUtil.isNetworkAvailable(this)) {
					loadingView.setVisibility(View.VISIBLE);
					network_error_hint_friend_layout.setVisibility(View.GONE);
				} else {
					network_error_hint_friend_layout.setVisibility(View.VISIBLE);
					loadingView.setVisibility(View.GONE);
					AlrerexUtil.dismissHintAfterTime(network_error_hint_friend_layout,
							2000);
				}
				deleteFriendById(mBlackListModel);
				break;
			}

		}
	}

	private void cancelBanFriend(final BlackListModel mBlackListModel) {
		if (mBlackListModel != null) {
			RequestParams mParams = new RequestParams(this);
			// The server is asked to unblock by friend id; the local friend record is updated only
			// after status 2000.
			mParams.put("frdId", mBlackListModel.getFrdId());
			WhisperDataPrivoder.executeNetworkApi("/rest/2.3/friend/permit",
					mParams, new ResponseListener() {
						@Override
						public void onResponse(ResponseResult result) {
							// The spinner is hidden for every status.
							loadingView.setVisibility(View.GONE);
							if (result.getStatus() == 2000) {
								// The row is removed only if the local update reports success.
								// Removing it from the adapter's list also removes it from
								// shieldFriends while both hold the same list.
								boolean cancelBanResult = DaoFactory.getFriendDao().updateFriendBlankStatus(mBlackListModel, false);
								if (cancelBanResult) {
									mAdapter.getmBlackListModels().remove(mBlackListModel);
									mAdapter.notifyDataSetChanged();
									// When the last row goes, the empty view is shown.
									if (mAdapter.getmBlackListModels().size() == 0) {
										emptyLayout.setVisibility(View.VISIBLE);
									}
								}
							} else {
								toast(R.string.msg_operation_failed);
							}
						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							LxLog.e(TAG, detailMessage);
							loadingView.setVisibility(View.GONE);
							toast(R.string.network_unwork);
						}
					});
		}
	}
	
	private void deleteFriendById(final BlackListModel mBlackListModel) {
		if (mBlackListModel != null) {
			RequestParams params = new RequestParams(this);
				params.put("frdid", mBlackListModel.getFrdId());
			WhisperDataPrivoder.executeNetworkApi("deleteFriend", params,
					new ResponseListener() {

						@Override
						public void onResponse(ResponseResult result) {
							loadingView.setVisibility(View.GONE);
							// Only status 2000 counts as success. The response is cast to
							// FriendResultVO.FriendVO to read the relation status.
							if (2000 == result.status) {
								FriendResultVO.FriendVO res = (FriendResultVO.FriendVO) result;
								String relation = res.getRelationStatus();
								// A non-empty relation status leads to local removal of the friend
								// row and conversation, followed by a success toast.
								if (!TextUtils.isEmpty(relation)) {
									updateFrienndRelAndDelChatRecord(mBlackListModel, relation);
									toast(R.string.delete_friend_success);
								}else
								{
									toast(getString(R.string.delete_friend_false));
								}
								//解屏蔽
								DaoFactory.getFriendDao().updateFriendBlankStatus(mBlackListModel,false);
								shieldFriends.remove(mBlackListModel);
								mAdapter.setmBlackListModels(shieldFriends);
								mAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int statusCode, String detailMessage) {
							loadingView.setVisibility(View.GONE);
							toast(getString(R.string.delete_friend_false));
						}
					});
		}
	}


	/**
	 * 更新好友与用户的关系和删除聊天记录
	 */
	protected void updateFrienndRelAndDelChatRecord(BlackListModel mBlackListModel, String relation) {
		// Deletes the friend locally and then their conversation. It broadcasts
		// action.refreshFriend carrying the conversation id only when that id is greater than
		// zero.
		mFriendDao.deleteFriend(mBlackListModel.getFrdId());
		long conversationId = mChatRecordDao
				.getConversationIdByFriendId(mBlackListModel.getFrdId());
		mChatRecordDao.deleteConversation(conversationId);
		if (conversationId > 0) {
			Intent intent = new Intent();
			intent.setAction("action.refreshFriend");
			intent.putExtra("conversationId", conversationId);
			sendBroadcast(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always goes to the server and skips the database.
		loadBlackListFromWeb();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * 黑名单列表适配器
	 * 
	 * 
	 */
	private class ShieldAdapter extends BaseAdapter {

		/**
		 * Starts empty so that getCount returns 0 before any data arrives.
		 */
		private List<BlackListModel> mBlackListModels = new ArrayList<BlackListModel>();

		@Override
		public int getCount() {
			return mBlackListModels.size();
		}

		@Override
		public Object getItem(int position) {
			return mBlackListModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is derived from the model's hashCode.
			return mBlackListModels.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlackListModel mCurrentFriVo = mBlackListModels.get(position);
			ViewHolder vh;
			// Recycled row views reuse their ViewHolder from the tag, so the findViewById lookups
			// run only when a row is first inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.shield_list_item_layout, null);
				vh = new ViewHolder();
				vh.avatarIv = (ImageView) convertView.findViewById(R.id.contact_avatar_iv);
				vh.nameTv = (TextView) convertView.findViewById(R.id.contact_name_tv);
				vh.editTv = (TextView) convertView.findViewById(R.id.edit_tv);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The position is captured for the click listener. The listener is set again on every
			// bind, so a recycled view reports its current row.
			final int posi = position;
			ImageLoader.getInstance().displayImage(mCurrentFriVo.getAvatarSmall(), vh.avatarIv);
			vh.nameTv.setText(mCurrentFriVo.getNickName());
			vh.editTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(ShieldListActivity.this, ShieldListDialog.class);
					// Only the position and the shield-list dialog type are passed; the dialog
					// sends the position back together with its chosen action.
					mIntent.putExtra(CANCEL_SHIELD_POSITION, posi);
					mIntent.putExtra(ShieldListDialog.DIALOG_TYPE,
							ShieldListDialog.DIALOG_TYPE_SHIELD_LIST);
					ShieldListActivity.this
							.startActivityForResult(mIntent, ShieldListDialog.ACTION_CANCEL_SHIELD);
				}
			});
			return convertView;
		}

		/**
		 * @param mBlackListModels
		 *            the mBlackListModels to set
		 */
		public void setmBlackListModels(List<BlackListModel> mBlackListModels) {
			// Keeps the given list by reference rather than copying it. A null argument is
			// replaced by a new empty list, so getCount never sees null.
			if (mBlackListModels != null) {
				this.mBlackListModels = mBlackListModels;
			} else {
				this.mBlackListModels = new ArrayList<BlackListModel>();
			}
		}

		/**
		 * @return the mBlackListModels
		 */
		public List<BlackListModel> getmBlackListModels() {
			return mBlackListModels;
		}

	}

	class ViewHolder {
		ImageView avatarIv;
		TextView nameTv; // 用户名
		TextView editTv;
	}
}
