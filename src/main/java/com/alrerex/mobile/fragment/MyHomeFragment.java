/*
 * Hosts three switchable content views in one LinearLayout that the fragment builds and registers
 * with its MainActivityTwo: a my-home message list, a close-friend message list and a community
 * list. onAttach stores the activity and subscribes an observer to ThumbCacheManager. onCreateView
 * then builds the container, the CommunityDao and the three views, and shows the my-home view.
 * onDetach unsubscribes the observer. changeView swaps the visible child and, unless that view
 * reports it is loading, fills it from local storage or asks it to fetch. notifyDataSetChanged and
 * refreshCount forward updates to the two message views by a numeric content type.
 */
package com.alrerex.mobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdaren.app.utils.ThumbCacheManager;
import com.alrerex.mobile.activity.MainActivityTwo;
import com.alrerex.mobile.base.LxBaseFragment;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.CommunityMessageResultVO;
import com.alrerex.mobile.entity.CommunityResult;
import com.alrerex.mobile.persistence.dao.CommunityDao;
import com.alrerex.mobile.persistence.dao.DaoFactory;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.view.CloseFriendView;
import com.alrerex.mobile.view.CommunityView;
import com.alrerex.mobile.view.MyHomeView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class MyHomeFragment extends LxBaseFragment {

    private LinearLayout mainView;
    private View myHomeView;
    private View closeFriendView;
    private View communityView;
    private MainActivityTwo mActivity;
    private MyHomeView mhView;
    private CloseFriendView cfView;
    private CommunityView cView;
    /**
     * Positions accepted by changeView; any other value leaves the layout untouched, without even
     * clearing it.
     */
    public final static int MYHOME_VIEW = 0;
    public final static int CLOSEFRIEND_VIEW = 1;
    public final static int COMMUNITY_VIEW = 2;
    private CommunityDao communityDao;
    
    /*刷新图片*/
    private Observer mCommunityPicsObserver = new Observer() {
        @Override
        public void update(Observable observable, Object obj) {
        	LxLog.d("Gallery", "notified: " + this + ", mhView: " + mhView);
        	
        	// CLOSEFRIEND_VIEW and COMMUNITY_VIEW carry the values 1 and 2, so through
        	// notifyDataSetChanged this refreshes mhView and then cfView.
        	notifyDataSetChanged(MyHomeFragment.CLOSEFRIEND_VIEW);
        	notifyDataSetChanged(MyHomeFragment.COMMUNITY_VIEW);
        }
    };

        
    public void onAttach(Activity activity) {
    	
        super.onAttach(activity);
        // The cast requires the host to be a MainActivityTwo, otherwise attaching throws
        // ClassCastException; mActivity must be set here because onCreateView and changeView use
        // it.
        mActivity = (MainActivityTwo) activity;
        
        // Paired with the removal in onDetach, since the observer is an inner object that holds a
        // reference to this fragment.
        ThumbCacheManager.addCacheObserver(mCommunityPicsObserver);
    }
    
    @Override
    public void onDetach() {
    	super.onDetach();
    	
    	ThumbCacheManager.removeCacheObserver(mCommunityPicsObserver);
    }
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A new container is made on each onCreateView and handed to the activity through setView;
        // changeView falls back to the activity's getView() when mainView is null.
        mainView = new LinearLayout(mActivity);
        mActivity.setView(mainView);
        // The DAO must exist before changeView runs, because the my-home and close-friend cases
        // query it.
        communityDao = (CommunityDao) DaoFactory.createInstance(mActivity, DaoFactory.DaoType.COMMUNITY_DAO);
        mhView = new MyHomeView(mActivity);
        myHomeView = mhView.getView();
        cfView = new CloseFriendView(mActivity);
        closeFriendView = cfView.getView();
        cView = new CommunityView(mActivity);
        communityView = cView.getView(this);
        // Must come after the fields above are set, since changeView reads mhView, myHomeView and
        // communityDao.
        changeView(MYHOME_VIEW);
        return mainView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * change to different view page
     * @param position
     */
    public void changeView(int position) {
        ArrayList<CommunityMessageResultVO.MessageVO> messageList = null;
        switch (position) {
            case MYHOME_VIEW:
                // The container is emptied before adding, so only one of the three views is
                // attached at a time; if the chosen view is null the container is left empty.
                if (mainView!=null) {
                    mainView.removeAllViews();
                }else {
                    mainView=mActivity.getView();
                    mainView.removeAllViews();
                }
                if (myHomeView!=null) {
                    mainView.addView(myHomeView);
                    // Skipped while the view reports it is loading. Otherwise the DAO is asked
                    // with 10 and the MY_HOME type; a non-empty result is shown from local
                    // storage, and a null or empty one makes the view request page 1 with "0".
                    if (!mhView.isLoading) {
                        messageList = (ArrayList<CommunityMessageResultVO.MessageVO>)
                                communityDao.getTopCommunityMessages(10, CommunityMessageResultVO.CommunityContentType.MY_HOME, "");
                        if (messageList!=null&&messageList.size()>0) {
                            mhView.loadLocalData(messageList);
                        }else {
                            mhView.getMyHomePageInfo(1, "0");
                        }
                    }
                }
                break;
            case CLOSEFRIEND_VIEW:
                if (mainView!=null) {
                    mainView.removeAllViews();
                }else {
                    mainView=mActivity.getView();
                    mainView.removeAllViews();
                }
                if (closeFriendView!=null) {
                    mainView.addView(closeFriendView);
                    // Same rule as the my-home case, but with the CLOSE_FRIEND type and
                    // cfView.getMessages.
                    if (!cfView.isLoading) {
                        messageList = (ArrayList<CommunityMessageResultVO.MessageVO>)
                                communityDao.getTopCommunityMessages(10, CommunityMessageResultVO.CommunityContentType.CLOSE_FRIEND, "");
                        if (messageList!=null&&messageList.size()>0) {
                            cfView.loadLocalData(messageList);
                        }else {
                            cfView.getMessages(1, "0");
                        }
                    }

                }
                break;
            case COMMUNITY_VIEW:
                if (mainView!=null) {
                    mainView.removeAllViews();
                }else {
                    mainView=mActivity.getView();
                    mainView.removeAllViews();
                }
                if (communityView!=null) {
                    mainView.addView(communityView);
                    if (!cView.isLoading) {
                        // Stored communities are shown first and isLoading is set, so later
                        // switches to this tab skip both steps while the flag stays true. The
                        // network request runs either way, even when nothing is stored.
                        ArrayList<CommunityResult.CommunityItem> lists = (ArrayList<CommunityResult.CommunityItem>)UserInfoUtil.getCommunities(mActivity);
                        if (lists!=null&&lists.size()>0) {
                            cView.loadData(lists);
                            cView.isLoading=true;
                        }
                        cView.requestCommunitiesData();
                    }

                }
                break;
            default:
                break;
        }
    }

    // contentType 1: my home, 2: close friends
    public void notifyDataSetChanged(int contentType) {
    	
    	// Any value other than 1 or 2, including the view constant 0, does nothing.
    	if (1 == contentType) {
    		mhView.refresh();
    	} else if (2 == contentType){
    		cfView.refresh();
    	}
    }
    
    /**
     * Same dispatch as notifyDataSetChanged: 1 goes to mhView, 2 to cfView, other values are
     * ignored; message is handed on as given.
     */
    public void refreshCount(int contentType, CommunityMessageResultVO.MessageVO message) {
    	if (1 == contentType) {
    		mhView.refreshCount(message);
    	} else if (2 == contentType){
    		cfView.refreshCount(message);
    	}
    }
}
