/*
 * Shows the community screen: one featured "hot" community in a banner with its image, name and
 * follower count, and the other communities in a grid. requestCommunitiesData fetches the list,
 * stores it through UserInfoUtil, reads it back and passes it to loadData, which picks the entry
 * with recommended order 1 as the featured one. Tapping the banner or a grid cell opens
 * DetailCommunityActivity with the community id and a name chosen by the device language.
 */
package com.alrerex.mobile.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DetailCommunityActivity;
import com.alrerex.mobile.activity.MainActivityTwo;
import com.alrerex.mobile.adpter.CommunityGridViewAdpter;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.entity.CommunityResult;
import com.alrerex.mobile.entity.CommunityResult.CommunityItem;
import com.alrerex.mobile.entity.RequestParams;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.fragment.MyHomeFragment;
import com.alrerex.mobile.imagecache.ImageLoader;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.util.IOUtils;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;

import java.util.ArrayList;
import java.util.Locale;

public class CommunityView extends View implements AdapterView.OnItemClickListener {
	private static final String LOGTAG = CommunityView.class.getSimpleName();
	private Activity context = null;
	private View communitiesView;
	private MyGridView community_grid;
	public boolean isLoading = false;
	// 热点聊吧
	private TextView communityName;
	private TextView communityCount;
	private ImageView communityBackground;
	/**
	 * Backing list for the grid; it leaves out the featured entry, so a grid position indexes it
	 * directly.
	 */
	private ArrayList<CommunityItem> communityItems = null;
	private CommunityGridViewAdpter communityGridViewAdpter = null;
	/**
	 * Null until loadData finds an entry with recommended order 1; until then the banner ignores
	 * taps.
	 */
	private CommunityItem communityItemForHot = null;
	MyHomeFragment mainView;
	public ScrollView svCommunity = null; 

	public CommunityView(Activity context) {
		super(context);
		this.context = context;
		communitiesView = context.getLayoutInflater().inflate(R.layout.community_view, null);
		svCommunity = (ScrollView) communitiesView.findViewById(R.id.svCommunity);
		View rlCommunityHot = communitiesView.findViewById(R.id.rlCommunityHot);
		rlCommunityHot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing to open until the communities have been loaded
				if (communityItemForHot == null) {
					return;
				}
				Intent intent = new Intent(context, DetailCommunityActivity.class);
				intent.putExtra("type", communityItemForHot.getCommunityId());
				Locale locale = context.getResources().getConfiguration().locale;
				// A language code ending in "zh" picks the Chinese name; any other language gets
				// the English one.
				if (locale.getLanguage().endsWith("zh")) {
					intent.putExtra("name", communityItemForHot.getCnName());
				} else {
					intent.putExtra("name", communityItemForHot.getEnName());
				}
				context.startActivity(intent);

			}
		});
		communityBackground = (ImageView) communitiesView.findViewById(R.id.communityBackground);
		/*
		 * 设置图片的宽度等于屏幕的宽度；由于图片的原始尺寸是640*260,所以保持影像比例
		 */
		int width = AlrerexUtil.getScreenResolutionWidth(MainActivityTwo.instance);
		// Integer arithmetic: a screen width of 1080 gives 1080*260/640 = 438.75, truncated to
		// 438.
		int height = (width * 260) / 640;
		communityBackground.setLayoutParams(new RelativeLayout.LayoutParams(width, height));

		communityName = (TextView) communitiesView.findViewById(R.id.communityName);
		communityCount = (TextView) communitiesView.findViewById(R.id.communityCount);
		// 各个聊吧
		community_grid = (MyGridView) communitiesView.findViewById(R.id.community_grid);
		community_grid.setOnItemClickListener(this);
		communityItems = new ArrayList<CommunityItem>();
		communityGridViewAdpter = new CommunityGridViewAdpter(context);
		communityGridViewAdpter.setList(communityItems);
		community_grid.setAdapter(communityGridViewAdpter);
	}

	public View getView(MyHomeFragment view) {
		if (communitiesView != null) {
			// Keeps the fragment that asked for the view; nothing else in this class reads it.
			mainView = view;
			return communitiesView;
		}
		return null;
	}

	/**
	 * 请求Communities数据
	 * */
	public void requestCommunitiesData() {
		RequestParams params = new RequestParams(context);
		WhisperDataPrivoder.executeNetworkApi("getCommunities", params, new ResponseListener() {

			@Override
			public void onFailure(int statusCode, String detailMessage) {
			}

			@Override
			public void onResponse(ResponseResult result) {
				if (2000 == result.status) {
					// Unlike the close-friend feed, isLoading is set only on status 2000.
					isLoading = true;
					CommunityResult resVo = (CommunityResult) result;
					if (resVo.items.getItems() != null) {
						// The result is saved first and then read back, so the screen shows the
						// stored copy.
						UserInfoUtil.saveCommunities(context, resVo);
						ArrayList<CommunityItem> lists = (ArrayList<CommunityItem>) UserInfoUtil
								.getCommunities(context);
						loadData(lists);
					}
				}
			}
		});
	}

	/**
	 * Rebuilds both parts from lists, which must be non-null and whose entries need a non-null
	 * recommended order. If several entries have order 1, the last one becomes the banner.
	 */
	public void loadData(ArrayList<CommunityItem> lists) {
		int j;
		communityItems.clear();
		// Notifying after the clear keeps the grid in step with the emptied list before it is
		// refilled.
		communityGridViewAdpter.notifyDataSetChanged();
		j = lists.size();
		for (int i = 0; i < j; i++) {
			if (1 == lists.get(i).getRecommendedOrder().intValue()) {
				communityItemForHot = lists.get(i);
				// An empty background URL skips the image load and leaves the previous banner
				// image.
				if (!TextUtils.isEmpty(lists.get(i).getBackground())) {
					ImageLoader.getInstance(context).DisplayImage(lists.get(i).getBackground(), context,
							communityBackground, IOUtils.ImageCacheType.USER_COMMUNITY_TOP);
				}

				Locale locale = getResources().getConfiguration().locale;
				if (locale.getLanguage().endsWith("zh")) {
					communityName.setText(lists.get(i).getCnName());
				} else {
					communityName.setText(lists.get(i).getEnName());
				}
				// Concatenating "" turns the count into text; an int passed to setText would be
				// taken as a string resource id.
				communityCount.setText(lists.get(i).getFollowerCount() + "");
			} else {
				communityItems.add(lists.get(i));
			}
			// The grid is notified once per entry, inside the loop.
			communityGridViewAdpter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes communityItems directly, because the banner entry is not in the grid
		// list.
		CommunityItem item = communityItems.get(position);
		Intent intent = new Intent(context, DetailCommunityActivity.class);
		intent.putExtra("type", item.getCommunityId());
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale.getLanguage().endsWith("zh")) {
			intent.putExtra("name", item.getCnName());
		} else {
			intent.putExtra("name", item.getEnName());
		}
		context.startActivity(intent);
	}

}
