package com.alrerex.mobile.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.AlertDialogManager;
import com.alrerex.mobile.activity.ChoiceFriendShareActivity;
import com.alrerex.mobile.activity.FoundGroupActivity;
import com.alrerex.mobile.activity.GroupMainActivity;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.GlobalVar;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.db.Club;
import com.alrerex.mobile.dataprovider.db.ClubDao;
import com.alrerex.mobile.dataprovider.db.ClubMessage;
import com.alrerex.mobile.dataprovider.db.ClubMessageDao;
import com.alrerex.mobile.dataprovider.db.DbService;
import com.alrerex.mobile.dataprovider.entity.ClubItem;
import com.alrerex.mobile.dataprovider.entity.ClubListVO;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.dataprovider.storage.filesys.VICFileStorage;
import com.alrerex.mobile.dataprovider.xmpp.club.ClubMessageUtil;
import com.alrerex.mobile.dataprovider.xmpp.club.OnClubMessageChangedListener;
import com.alrerex.mobile.dataprovider.xmpp.club.VICClubChatManager;
import com.alrerex.mobile.uicompoent.adpter.GroupFragmenAdapter;
import com.alrerex.mobile.uicompoent.view.customwidget.SlidingLayer;
import com.alrerex.mobile.uicompoent.view.customwidget.XListView;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "ResourceAsColor" })
public class GroupFragment extends LxBaseFragment implements
		OnClubMessageChangedListener, SlidingLayer.OnInteractListener,
		XListView.IXListViewListener {

	private static final String TAG = GroupFragment.class.getSimpleName();
	private Activity mActivity;
	private View rootView;
	private LayoutInflater mInflater;
	private XListView group_listView;
	private ImageView mImgGroup,mImgItemAlpha;// 首行Head图片
	private GroupFragmenAdapter mAdapter;
	private ArrayList<Club> mList;
	private View viewBottom;// 底部布局
	private static final int SHARETO_CLUB = 7;
	private ProgressBar pbLoading_view;
	public static final int SWITCH_TO_LISTVIEW = 18;
	public static final int SWITCH_TO_VIEWPAGER = 19;
	public static GroupFragment instance;
	private static final String Club_List_Request_Flag = "1";
	QueryBuilder<Club> queryBuilderClub;

	/**
	 * 创建对象
	 */
	public GroupFragment() {
		// The listener registered here is removed only in onDestroy.
		instance = this;
		VICClubChatManager.addMessagedListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		showCreateRoot(inflater);
		return rootView;
	}

	private void showCreateRoot(LayoutInflater inflater) {
		if (inflater == null) {
			inflater = LayoutInflater.from(Application.getContext());
		}
		rootView = inflater.inflate(R.layout.whisper_group_fragment_mainlayout, null);
		setupViews(rootView, inflater);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requests 108 and 120 both reload the list on RESULT_OK. A club opened from the list
		// returns on 108.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 108) {
				refreshData();
			} else if (requestCode == 120) {
				refreshData();
			}
		} else if (requestCode == SHARETO_CLUB
				&& resultCode == 111) {
			mActivity.setResult(Activity.RESULT_OK);
			mActivity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("ResourceAsColor")
	private void setupViews(View view, LayoutInflater inflater) {
		// The inflater passed in is replaced by one built from the application context, and the
		// footer is inflated from it.
		inflater = LayoutInflater.from(Application.getContext());
		pbLoading_view = (ProgressBar) view.findViewById(R.id.pbLoading_view);
		group_listView = (XListView) view.findViewById(R.id.Group_listView);
		AlrerexUtil.setOnScrollListener(group_listView);
		group_listView.setPullRefreshEnable(true);
		group_listView.setPullLoadEnable(false);
		group_listView.setXListViewListener(this);
		viewBottom = inflater.inflate(R.layout.whisper_group_item_two, null);
		// The footer and the tinted header image are set up only inside WhisperMainActivity.
		if (getActivity() instanceof WhisperMainActivity) {
			group_listView.addFooterView(viewBottom);
			mImgGroup = (ImageView) view.findViewById(R.id.img_item_group);
			mImgGroup.setBackgroundColor(getResources().getColor(R.color.text_pureblack));
			mImgGroup.getBackground().setAlpha(200);
		}

		group_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (group_listView.getVisibility() == View.VISIBLE) {

					// The footer row is at position count minus footer count. It exists only in
					// WhisperMainActivity, so only there does tapping it open FoundGroupActivity
					// instead of a club.
					if (position == group_listView.getCount()
							- group_listView.getFooterViewsCount()
							&& mActivity instanceof WhisperMainActivity) {
						Intent intentFound = new Intent(
								Application.getContext(),
								FoundGroupActivity.class);
						intentFound.putExtra("flag", true);
						startActivity(intentFound);
					}

					else {
						// Positions include header rows, so subtract them. A negative index means
						// a header was tapped, and the tap is ignored. The index is kept so the
						// selection can be restored after a reload.
						listViewIndex = position
								- group_listView.getHeaderViewsCount();
						if (listViewIndex >= 0) {
							Intent intentGroupDynamic = new Intent(
									Application.getContext(),
									GroupMainActivity.class);
							intentGroupDynamic.putExtra("clubId", ""
									+ mList.get(listViewIndex).getHostId());
							// In share mode the club screen is started with SHARETO_CLUB, so that
							// onActivityResult can close the host.
							if (mActivity instanceof ChoiceFriendShareActivity) {
								intentGroupDynamic.putExtra("from_sharetovic",
										true);
								((ChoiceFriendShareActivity) mActivity)
										.setShareObj(intentGroupDynamic);
								startActivityForResult(intentGroupDynamic,
										SHARETO_CLUB);
							} else {
								startActivityForResult(
										intentGroupDynamic,
										108);
							}
						}
					}
				}
			}
		});
		mList = new ArrayList<Club>();
	}

	public void GroupMessage(String type) {
		if (!TextUtils.isEmpty(type)) {
			AlertDialogManager.DialogInfo mInfo = new AlertDialogManager.DialogInfo();
			if (type.equals("kick")) {
				mInfo.title = getString(R.string.group_Type_Kick);
				mInfo.positiveButton = getString(R.string.label_call_ok);
			} else if (type.equals("dismiss")) {
				mInfo.title = getString(R.string.group_type_Dismiss);
				mInfo.positiveButton = getString(R.string.label_call_ok);
			} else if (type.equals("quit")) {
				mInfo.title = getString(R.string.group_type_cancel);
				mInfo.positiveButton = getString(R.string.label_call_ok);
			}
			// Any other non-empty type still shows the dialog, with title and button left at their
			// DialogInfo values.
			mInfo.callBackclass = getActivity().getClass();
			mInfo.requestCode = 32;
			AlertDialogManager.showConfirmOrCancelDialog(getActivity(), mInfo);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Both codes rebuild the list. Code 1 follows a network fetch or a refresh, and code 2
			// follows a load served from the database.
			if (msg.what == 1 || msg.what == 2) {
				if (pbLoading_view != null)
					pbLoading_view.setVisibility(View.GONE);
				// If the views are not built yet, they are created first. A null inflater falls
				// back to the application context.
				if (group_listView == null)
					showCreateRoot(mInflater);
				group_listView.stopRefresh();
				// The list is cleared and refilled in place from the database on every reload.
				mList.clear();
				mList.addAll(getClubs());
				if (getActivity() != null && !getActivity().isFinishing()) {
					// The adapter is built once, on the first reload that runs while the activity
					// is alive, and is bound to each new list view. Later reloads only notify it.
					if (mAdapter == null) {
						mAdapter = new GroupFragmenAdapter(
								Application.getContext());
					}
					if (group_listView.getAdapter() == null) {
						mAdapter.setList(mList);
						group_listView.setAdapter(mAdapter);
					}
					// The saved position is applied only while it is below the current child
					// count.
					if (group_listView.getChildCount() > listViewIndex)
						group_listView.setSelection(listViewIndex);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	public void loadData() {
		if (group_listView == null)
			showCreateRoot(mInflater);
		// If the list already holds clubs, it is re-read from the database with no network call.
		// Otherwise the server is queried only while the saved flag differs from
		// Club_List_Request_Flag. After one successful fetch, later loads read the database only.
		if (mList != null && mList.size() != 0) {
			Message msg = mHandler.obtainMessage();
			msg.what = 2;
			msg.sendToTarget();
		} else {

			if (pbLoading_view != null) {
				pbLoading_view.setVisibility(View.VISIBLE);
			}
			if (!UserInfoUtil.getClubListRequestFlag(Application.getContext())
					.equals(Club_List_Request_Flag)) {
				getClubList();
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 2;
				msg.sendToTarget();
			}
		}
	}

	private void getClubList() {
		RequestParams requestParams = new RequestParams();
		WhisperDataPrivoder.executeNetworkApi(
				"/rest/2.0/club/list", requestParams,
				new ResponseListener() {
					@Override
					public void onResponse(ResponseResult result) {

						ClubListVO clubListVO = (ClubListVO) result;
						List<ClubItem> clubs = clubListVO.data;
						DbService db = DbService.getInstance();
						if (clubs != null) {
							ClubMessageUtil.updateClubs(clubs,
									GroupFragment.this);

							// 更新或添加到本地数据库
							for (ClubItem item : clubs) {
								QueryBuilder<Club> qb = db.getClubDao()
										.queryBuilder();
								// A club is matched by HostId. The greenDAO unique() call expects
								// at most one row per HostId and returns null when none exists,
								// which causes an insert.
								Club o = qb
										.where(ClubDao.Properties.HostId
												.eq(item.getId())).unique();
								boolean isNewRecord = false;
								if (o == null) {
									o = new Club();
									isNewRecord = true;
								}
								o.setCoverBig(item.getCoverBig());
								o.setCoverMiddle(item.getCoverMiddle());
								o.setCoverSmaill(item.getCoverSmall());
								o.setHostName(item.getName());
								o.setHostId(Integer.valueOf(item.getId()));
								o.setHostJID(item.getHostId());
								o.setIsnotication(item.getIsPush());
								o.setShaPassword(item.getShaPassword());
								o.setMemberCount(item.getMemberCount());
								o.setUpdateTime(item.getLastActivityTime());
								o.setPermitInviteMember(item.getAllowInvite());
								if (isNewRecord) {
									db.saveChat(o);
								} else {
									db.getClubDao().update(o);
								}

							}
						}
						// The flag is saved even when the response has no club data. Only
						// onFailure leaves it unset, so the next empty load retries the network.
						UserInfoUtil.saveClubListRequestFlag(
								Application.getContext(), Club_List_Request_Flag);
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					}

					@Override
					public void onFailure(int statusCode, String detailMessage) {
						LxLog.e(TAG, "getClubList failed!");
						// Failure still posts 1, which hides the spinner and shows whatever clubs
						// are already stored.
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.sendToTarget();
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

	private ArrayList<Club> getClubs() {
		queryBuilderClub = DbService.getInstance().getClubDao().queryBuilder();
		// Closed clubs (IsClosed "1") and rows without a HostId are left out. The newest
		// UpdateTime comes first.
		ArrayList<Club> list = (ArrayList<Club>) queryBuilderClub.where(ClubDao.Properties.IsClosed.notEq("1"), ClubDao.Properties.HostId.isNotNull() ).orderDesc(ClubDao.Properties.UpdateTime).list();
		// The action filter is built once and reused for every club's unread count.
		if (collection == null) {
			collection = new ArrayList<String>();
			collection.add("msg");
			collection.add("sysmsg");
		}
		for (int i = 0, j = list.size(); i < j; i++) {
			Club item = list.get(i);
			queryBuilder = DbService.getInstance().getClubMessageDao().queryBuilder();
			// A message counts as unread when its action is msg or sysmsg, it is not read, IsSend
			// is "1" and it has an author.
			List<ClubMessage> clubMessages = queryBuilder.where(ClubMessageDao.Properties.ClubId.eq(item.getId()),
					ClubMessageDao.Properties.Action.in(collection),
					ClubMessageDao.Properties.IsRead.notEq("1"),
					ClubMessageDao.Properties.IsSend.eq("1"),
					ClubMessageDao.Properties.AuthorId.isNotNull()).list();
			if (clubMessages != null) {
				item.setUnReadMessageCount(clubMessages.size());
			}
		}
		return list;
	}

	Collection<String> collection = null;
	QueryBuilder<ClubMessage> queryBuilder = null;

	@Override
	public void onDetach() {
		if (getActivity() instanceof WhisperMainActivity) {
			((WhisperMainActivity) getActivity())
					.removeSliderStatusChangeListener(this);
		}
		if (mList != null) {
			mList.clear();
		}
		if (mAdapter != null) {
			mAdapter.clearAll();
		}
		super.onDetach();
	}

	private int listViewIndex = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null)
			if (getArguments().getInt(GlobalVar.LIST_TYPE) == 1) {
				group_listView.setSelection(listViewIndex);
				group_listView.setVisibility(View.VISIBLE);
			}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity = activity;
	}

	public void refreshData() {
		Message msg = mHandler.obtainMessage();
		msg.what = 1;
		msg.sendToTarget();
	}

	@Override
	public void onDestroy() {
		VICClubChatManager.removeMessagedListener(this);
		super.onDestroy();
	}

	
	@Override
	public void onNewIncomingMessage(final ClubMessage clubMessage) {

		// msg and sysmsg refresh the list. The invite and create types also fetch the club's
		// details and members first.
		if ("msg".equals(clubMessage.getAction())
				|| "sysmsg".equals(clubMessage
						.getAction())) {
			if ("invite".equals(clubMessage.getType())
					|| "create".equals(clubMessage
							.getType())) {
				ClubMessageUtil.clubDetail(
						String.valueOf(clubMessage.getClub().getHostId()), this);
				ClubMessageUtil.getClubMember(
						String.valueOf(clubMessage.getClub().getHostId()), this);
			}
			refreshData();
		} else if ("notification"
				.equals(clubMessage.getAction())
				&& ("kick".equals(clubMessage.getType()) || "dismiss"
						.equals(clubMessage.getType()))) {
			refreshData();
		}

		if ("msg".equals(clubMessage.getAction())) {
			if ("msg".equals(clubMessage.getAction())) {
				String type = clubMessage.getType();
				// Only audio messages with a non-empty URL go on. Their URL field holds a JSON
				// array of objects.
				if (!"audio".equals(type)
						|| TextUtils.isEmpty(clubMessage.getUrl()))
					return;
				String url = clubMessage.getUrl();
				try {
					JSONArray jsonArray = new JSONArray(url);
					for (int i = 0, j = jsonArray.length(); i < j; i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject.has("audioUrl")) {
							String audioUrl = jsonObject
									.getString("audioUrl");
							{
								// Each audioUrl is saved under the image loader cache dir, using a
								// file name taken from the URL.
								String localPath = IOUtils
										.getImageLoaderCacheDir().getPath()
										+ File.separator
										+ IOUtils.getFilenameByUrl(audioUrl);
								VICFileStorage.downloadResouse(audioUrl,
										localPath, new ResponseListener() {

											@Override
											public void onResponse(ResponseResult result) {
												// Success marks the message received ("1") and
												// failure marks it "0". The message is saved in both
												// cases.
												clubMessage.setIsOtherReceived("1");
												DbService.getInstance().saveMessage(clubMessage);

											}

											@Override
											public void onFailure(int statusCode, String detailMessage) {
												clubMessage.setIsOtherReceived("0");
												DbService.getInstance().saveMessage(clubMessage);
											}
										});
							}

						}

					}
				} catch (JSONException e) {
					// On malformed JSON, downloads already started for earlier elements are not
					// undone.
					e.printStackTrace();
				}
			}

		}
	}

	@Override
	public void onClubDataChanged() {
		refreshData();
	}

	@Override
	public void onOpen() {
		// The list ignores touches while the sliding layer is open and takes them again once it
		// closes.
		group_listView.setEnabled(false);
	}

	@Override
	public void onClose() {
		group_listView.setEnabled(true);
	}

	@Override
	public void onOpened() {
		group_listView.setEnabled(false);
	}

	@Override
	public void onClosed() {
		group_listView.setEnabled(true);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always calls the server, whatever the saved flag says.
		getClubList();

	}

	@Override
	public void onLoadMore() {
		
	}

}
