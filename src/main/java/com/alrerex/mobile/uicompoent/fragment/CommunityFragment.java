/*
 * Builds a community screen with an automatically rotating banner of hot events above a grid of
 * communities. Banner data comes from the copy cached by UserInfoUtil or, when none is stored,
 * from the "getActivity" network call, which then caches it. Each event becomes a full-size
 * ImageView with a matching radio-button indicator, and a Handler-posted runnable advances the
 * pager every three seconds. The grid list is read from storage on a background thread and, if
 * empty, fetched with "getCommunities" and saved. While WhisperMainActivity's slider is open, the
 * send button and grid are disabled; clicks open publishing, community detail, elite detail or an
 * external link.
 */
package com.alrerex.mobile.uicompoent.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.R;
import com.alrerex.mobile.activity.DetailCommunityActivity;
import com.alrerex.mobile.activity.PublishNewsActivity;
import com.alrerex.mobile.activity.WhisperMainActivity;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.WhisperDataPrivoder;
import com.alrerex.mobile.dataprovider.entity.CommunityEventResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityMessageResultVO;
import com.alrerex.mobile.dataprovider.entity.CommunityResult;
import com.alrerex.mobile.dataprovider.entity.RequestParams;
import com.alrerex.mobile.dataprovider.entity.ResponseResult;
import com.alrerex.mobile.dataprovider.network.ResponseListener;
import com.alrerex.mobile.uicompoent.adpter.CommunityGridViewAdpter;
import com.alrerex.mobile.uicompoent.view.GrapeGridview;
import com.alrerex.mobile.uicompoent.view.customwidget.SlidingLayer;
import com.alrerex.mobile.util.AppInfoUtil;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.UserInfoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends Fragment
{

    /**
     * The tag is the runtime simple class name, so a subclass logs under its own name.
     */
    private final String LOG_TAG = getClass().getSimpleName();
    private TextView sendNewTv;
    private ViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private GrapeGridview communityGridView;
    /**
     * Shared by the grid adapter, the item click handler and the intent extras; it is assigned on
     * a background thread in loadDataFromDb and on the network callback in getWebCommunityLists.
     */
    private ArrayList<CommunityResult.CommunityItem> communityItems;
    private CommunityGridViewAdpter mGridViewAdapter;
    private View loadingView, contentView;
    /**
     * Holds one ImageView per banner event in event order, so index i matches event i and radio
     * button i; setClickByPos and onPageSelected depend on that alignment.
     */
    private List<ImageView> hotCommunityImgs;
    /**
     * The latest banner result, read by setClickByPos to map a page position back to its event.
     */
    private CommunityEventResultVO resultVo;

    /**
     * Milliseconds between automatic banner page switches.
     */
    private static final int VIEWPAGER_SWITCH_DURATION = 3000;
    /**
     * A screen side longer than this many pixels selects the larger background size in
     * buildRequestParams.
     */
    private static final int _720P_PHONE_HEIGHT = 1280;
    /**
     * These strings are sent as the "backgroundsize" request parameter.
     */
    private static String BG_SIZE_1080P = "1";
    private static String BG_OTHER_SIZE = "0";

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Only WhisperMainActivity offers slider notifications; the listener registered here is
        // removed again in onDetach.
        if (activity instanceof WhisperMainActivity) {
            WhisperMainActivity mainActivity = (WhisperMainActivity) activity;
            mainActivity.addSliderStatusChangeListener(interactListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {

        super.onActivityCreated(savedInstanceState);

        // communityItems is an instance field, so it survives recreation of the view and an
        // existing list is shown without reloading.
        if ((communityItems != null) && (communityItems.size() != 0)) {
            configureAdapter();
        }
        else {

            loadDataFromDb();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // With a null parent, the root element's layout params in the XML are not resolved against
        // the container.
        View rootView = inflater.inflate(R.layout.community_view, null);
        setupViews(rootView);
        // Must run after setupViews, because configureViewPagerShow uses mViewPager and
        // mRadioGroup.
        initData();
        setupListeners();
        return rootView;
    }

    private void initData()
    {
        hotCommunityImgs = new ArrayList<ImageView>();
        getHotCommunitys();
    }

    private void getHotCommunitys()
    {
        // The stored copy is used first; the network is only asked when nothing is stored.
        resultVo = UserInfoUtil.getHotCommunities();
        if (resultVo != null) {
            configureViewPagerShow(resultVo);

        }
        else {
            getHotCommunitiesFromWeb();
        }
    }

    private void getHotCommunitiesFromWeb()
    {
        RequestParams mParams = new RequestParams(Application.getContext());
        mParams.put("v", "2.2");
        WhisperDataPrivoder.executeNetworkApi("getActivity", mParams, new ResponseListener()
        {

            @Override
            public void onResponse(ResponseResult result)
            {
                // 2000 is the status this code treats as success, and the cast relies on this call
                // returning a CommunityEventResultVO.
                if (result.status == 2000) {
                    resultVo = (CommunityEventResultVO) result;
                    LxLog.i(LOG_TAG, "-resultVo total-" + resultVo.getTotal());
                    // Saving the result lets the next creation of the fragment read it from
                    // storage instead of the network.
                    UserInfoUtil.saveHotCommunities(getActivity(), resultVo);
                    configureViewPagerShow(resultVo);
                }
                else {
                    LxLog.e(LOG_TAG, "-getHotCommunitys status-" + result.status);
                }
            }

            @Override
            public void onFailure(int statusCode, String detailMessage)
            {
                LxLog.e(LOG_TAG, detailMessage);
            }

        });
    }

    protected void configureViewPagerShow(CommunityEventResultVO resultVo)
    {
        if (resultVo != null) {
            // Each event appends one image to hotCommunityImgs, and initRadioGroupView then adds
            // one indicator per event, keeping both in the same order.
            List<CommunityEventResultVO.CommunityEventVO> eventVos = resultVo.getItems().item;
            for (int i = 0; i < eventVos.size(); i++) {
                ImageView mImageView = createImageView();
                setImageView(eventVos.get(i).getPicture(), mImageView);
                hotCommunityImgs.add(mImageView);
            }
            initRadioGroupView(eventVos);
            MyPagerAdater mPagerAdater = new MyPagerAdater();
            mViewPager.setAdapter(mPagerAdater);
            // Removing pending callbacks before posting keeps a single rotation chain; each extra
            // chain would add its own three-second timer.
            mHandler.removeCallbacks(viewPagerRunnable);
            mHandler.post(viewPagerRunnable);
        }
    }

    private void setImageView(String picture, ImageView mImageView)
    {
        ImageLoader.getInstance().displayImage(picture, mImageView);
    }

    private ImageView createImageView()
    {
        ImageView mImageView = new ImageView(Application.getContext());
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(mParams);
        // FIT_XY stretches the picture to fill the page regardless of its aspect ratio.
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return mImageView;
    }

    private void loadDataFromDb()
    {
        Application.getInstance().runInBackground(new Runnable()
        {
            @Override
            public void run()
            {
                // Runs off the UI thread; the list assigned here is then read on the UI thread by
                // the inner runnable.
                communityItems = (ArrayList<CommunityResult.CommunityItem>) UserInfoUtil.getCommunities(Application.getContext());
                Application.getInstance().runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // An empty or missing stored list falls through to the network, and the
                        // loading view stays visible until that response arrives.
                        if ((communityItems == null) || (communityItems.size() == 0)) {
                            getWebCommunityLists();
                        }
                        else {
                            loadingView.setVisibility(View.GONE);
                            configureAdapter();
                        }
                    }

                });
            }
        });
    }

    @Override
    public void onResume()
    {

        super.onResume();
    }

    @SuppressLint("NewApi")
    private void configureAdapter()
    {
        // Swaps the loading indicator for the content; it is reached both from stored data and
        // from a successful network load.
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);

        // A new adapter is created on every call and handed the current communityItems list.
        mGridViewAdapter = new CommunityGridViewAdpter(Application.getContext());
        communityGridView.setAdapter(mGridViewAdapter);
        mGridViewAdapter.setCommunityItems(communityItems);
        mGridViewAdapter.notifyDataSetChanged();
    }

    private void setupViews(View rootView)
    {
        sendNewTv = (TextView) rootView.findViewById(R.id.community_send_new_tv);
        mViewPager = (ViewPager) rootView.findViewById(R.id.community_hot_viewpager);
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.community_hot_radioGroup);
        communityGridView = (GrapeGridview) rootView.findViewById(R.id.community_head_gridview);
        // A transparent selector removes the grid's pressed highlight.
        communityGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        loadingView = rootView.findViewById(R.id.loadingView);
        contentView = rootView.findViewById(R.id.contentView);

        mViewPager.setFocusable(true);
        mViewPager.setFocusableInTouchMode(true);
        mViewPager.requestFocus();

    }

    /**
     * Adds one indicator per event and checks the first, so the indicator starts on page 0 like
     * the pager.
     */
    private void initRadioGroupView(List<CommunityEventResultVO.CommunityEventVO> eventVos)
    {
        for (int i = 0; i < eventVos.size(); i++) {
            RadioButton mButton = buildRadioButton(i);
            mRadioGroup.addView(mButton);
        }
        ((RadioButton) mRadioGroup.getChildAt(0)).setChecked(true);
    }

    private RadioButton buildRadioButton(int i)
    {
        RadioButton mButton = new RadioButton(Application.getContext());
        // Button size and left margin come from dimension resources, so the spacing between
        // indicators is the margin alone.
        int width = getResources().getDimensionPixelSize(R.dimen.community_hot_rbtn_width);
        int height = getResources().getDimensionPixelSize(R.dimen.community_hot_rbtn_height);
        int marginLeft = getResources().getDimensionPixelSize(R.dimen.community_hot_rbtn_margin_left);
        RadioGroup.LayoutParams mParams = new RadioGroup.LayoutParams(width, height);
        mParams.setMargins(marginLeft, 0, 0, 0);
        mButton.setLayoutParams(mParams);
        mButton.setButtonDrawable(R.drawable.community_hot_rbtn_selector);
        return mButton;
    }

    private void setupListeners()
    {
        sendNewTv.setOnClickListener(btnClickListener);
        communityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Grid positions index communityItems directly, which holds because the adapter is
                // given this same list.
                if (position >= 0) {
                    CommunityResult.CommunityItem item = communityItems.get(position);
                    intoCommunityById(item);
                }
            }
        });
        mViewPager.setOnPageChangeListener(mChangeListener);
    }

    /**
     * Both the start (onOpen) and end (onOpened) of opening disable input, and both closing
     * callbacks enable it, so the state is right whichever callback the slider reports.
     */
    private SlidingLayer.OnInteractListener interactListener = new SlidingLayer.OnInteractListener()
    {

        @Override
        public void onOpen()
        {
            sendNewTv.setClickable(false);
            communityGridView.setEnabled(false);
        }

        @Override
        public void onClose()
        {
            sendNewTv.setClickable(true);
            communityGridView.setEnabled(true);

        }

        @Override
        public void onOpened()
        {
            sendNewTv.setClickable(false);
            communityGridView.setEnabled(false);

        }

        @Override
        public void onClosed()
        {
            communityGridView.setEnabled(true);
            sendNewTv.setClickable(true);

        }

    };

    private Handler mHandler = new Handler();
    private int currentIndex = 0;

    Runnable viewPagerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            // The index resets to 0 once it passes the last banner, so every page is shown in turn.
            if (currentIndex >= hotCommunityImgs.size())
                currentIndex = 0;
            // The post-increment shows the current index and then advances; with three images the
            // pages shown are 0, 1, 2, 0, and so on every three seconds. Manual swipes do not
            // change currentIndex, so the next automatic switch continues from the runnable's own
            // count.
            mViewPager.setCurrentItem(currentIndex++);
            // The runnable reschedules itself, so it runs until onDestroyView removes it.
            mHandler.postDelayed(viewPagerRunnable, VIEWPAGER_SWITCH_DURATION);
        }
    };

    ViewPager.OnPageChangeListener mChangeListener = new ViewPager.OnPageChangeListener()
    {

        @Override
        public void onPageSelected(int position)
        {
            // The page position selects the radio button at the same index, because
            // initRadioGroupView adds buttons in banner order.
            RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
            radioButton.setChecked(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {

        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }

    };

    View.OnClickListener btnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Dispatches on view id; only the send text view is wired to this listener.
            switch (v.getId()) {
                case R.id.community_send_new_tv:
                    sendNewMsg();
                    break;
            }
        }
    };

    private void sendNewMsg()
    {
        Intent intent = new Intent(Application.getContext(), PublishNewsActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing PublishNewsActivity forward and clears the
        // activities above it instead of stacking a new copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "0");
        // The list is passed as a Serializable ArrayList extra, so its items must be serializable.
        intent.putExtra("communityList", communityItems);
        startActivity(intent);
    }

    public void getWebCommunityLists()
    {
        WhisperDataPrivoder.executeNetworkApi("getCommunities", buildRequestParams(),
            new ResponseListener()
            {
                public void onResponse(ResponseResult result)
                {
                    // The loading view is hidden whatever the status is, so a failed load leaves
                    // the content view hidden and nothing spinning.
                    loadingView.setVisibility(View.GONE);
                    if (2000 == result.status) {
                        final CommunityResult resVo = (CommunityResult) result;

                        // Only a non-null list is saved and shown; otherwise the grid stays
                        // hidden.
                        if (resVo.items.getItems() != null) {
                            UserInfoUtil.saveCommunities(getActivity(), resVo);
                            communityItems = resVo.items.getItems();
                            configureAdapter();
                        }
                    }
                };

                public void onFailure(int statusCode, String detailMessage)
                {
                    loadingView.setVisibility(View.GONE);
                };
            });
    }

    private RequestParams buildRequestParams()
    {
        RequestParams params = new RequestParams(Application.getContext());

        params.put("v", "2.2");
        // Both sides are checked so orientation does not matter: 1080x1920 gives 1920 > 1280 and
        // sends "1", while 720x1280 has neither side above 1280 and sends "0".
        int screenHeight = AlrerexUtil.getScreenResolutionHeight(Application.getContext());
        int screenWidth = AlrerexUtil.getScreenResolutionWidth(Application.getContext());
        String bgSize;
        if ((screenHeight > _720P_PHONE_HEIGHT) || (screenWidth > _720P_PHONE_HEIGHT)) {
            bgSize = BG_SIZE_1080P;
        }
        else {

            bgSize = BG_OTHER_SIZE;
        }

        params.put("backgroundsize", bgSize);
        return params;
    }

    private void intoCommunityById(CommunityResult.CommunityItem item)
    {
        Intent intent = new Intent(Application.getContext(), DetailCommunityActivity.class);
        intent.putExtra("type", item.getCommunityId());
        intent.putExtra("communityList", communityItems);
        // When isComplexOrSimply returns true, the Chinese name is passed as the title; otherwise
        // the English name is passed.
        if (AppInfoUtil.isComplexOrSimply()) {
            intent.putExtra("name", item.getCnName());
        }
        else {
            intent.putExtra("name", item.getEnName());
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView()
    {
        // Stops the rotation before the view goes away, so the runnable no longer drives a pager
        // that has been discarded.
        mHandler.removeCallbacks(viewPagerRunnable);
        super.onDestroyView();
    }

    @Override
    public void onDetach()
    {
        // Unregisters the listener added in onAttach, so the activity keeps no reference to this
        // fragment after detach.
        Activity mActicity = getActivity();
        if (mActicity instanceof WhisperMainActivity) {
            WhisperMainActivity whisperMainActivity = (WhisperMainActivity) mActicity;
            whisperMainActivity.removeSliderStatusChangeListener(interactListener);
        }
        super.onDetach();
    }

    /**
     * Pages are the prebuilt ImageViews; instantiateItem adds a view and returns that same view as
     * its key, which is why isViewFromObject compares by identity.
     */
    class MyPagerAdater extends PagerAdapter
    {
        private static final String TYPE_NO_LINK_AD = "1";
        private static final String TYPE_ELITE = "0";

        @Override
        public int getCount()
        {
            return hotCommunityImgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Guards against a position outside the image list before removing its view.
            if (position < hotCommunityImgs.size())
                container.removeView(hotCommunityImgs.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // A position past the end falls back to the first image.
            if (position >= hotCommunityImgs.size()) {
                position = 0;
            }
            final int pos = position;
            View view = hotCommunityImgs.get(position);
            // The listener is set again on each instantiation and captures the page index in pos
            // for setClickByPos.
            view.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    setClickByPos(pos);
                }
            });
            container.addView(hotCommunityImgs.get(position));
            return hotCommunityImgs.get(position);
        }

        /**
         * Maps a banner click to its event type: "0" opens DetailCommunityActivity in elite mode,
         * "1" does nothing, and any other non-empty type opens the event's linkurl with
         * ACTION_VIEW. A null or empty type, including when resultVo is null, does nothing.
         */
        private void setClickByPos(int pos)
        {
            String type = null;
            CommunityEventResultVO.CommunityEventVO eventVo = null;
            if (resultVo != null) {
                eventVo = resultVo.getItems().item.get(pos);
                type = eventVo.getType();
            }

            if (!TextUtils.isEmpty(type)) {
                if (type.equals(TYPE_ELITE)) {
                    Intent mIntent = new Intent(Application.getContext(), DetailCommunityActivity.class);
                    Bundle mBundle = new Bundle();
                    // The content type is sent as the ordinal of the ELITE constant, so the
                    // receiver must read it with the same enum order.
                    mBundle.putInt("elite", 1);
                    mBundle.putInt("key_community_content_type",
                        CommunityMessageResultVO.CommunityContentType.ELITE.ordinal());
                    mBundle.putString("name", getString(R.string.hot_community));
                    mIntent.putExtras(mBundle);
                    mIntent.putExtra("communityList", communityItems);
                    startActivity(mIntent);
                }
                else if (type.equals(TYPE_NO_LINK_AD)) {
                    //do nothing
                }
                else {
                    Intent mIntent = new Intent();
                    mIntent.setAction(Intent.ACTION_VIEW);
                    // The link is parsed as given and handed to whatever activity handles
                    // ACTION_VIEW for that URI.
                    Uri uri = Uri.parse(eventVo.getLinkurl());
                    mIntent.setData(uri);
                    startActivity(mIntent);
                }
            }
        }

    }

}
