/*
 * A pull-to-refresh header whose inner container starts at height 0 and is grown or shrunk from
 * outside through setVisiableHeight. setState moves it among normal, ready and refreshing,
 * swapping the arrow for a progress bar, changing the hint text and rotating the arrow, or the top
 * image when the header type is CHAT_RECORD. setHeaderType only rebuilds the rotations and
 * setViewVisibleByType only sets which images show, so a caller switching type calls each as
 * needed.
 */
package com.alrerex.mobile.uicompoent.view.customwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class XListViewHeader extends LinearLayout {
    private LinearLayout mContainer;
    private ImageView mArrowImageView;
    private ProgressBar mProgressBar;
    private TextView mHintTextView;
    /**
     * Starting at STATE_NORMAL means a first setState(STATE_NORMAL) returns at once without
     * touching any view.
     */
    private int mState = STATE_NORMAL;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;
    // 刷新时间
    private TextView mTimeTv;

    private final int ROTATE_ANIM_DURATION = 180;

    // 动画类型
    private HeaderType headerType = HeaderType.NORMAL;
    
    private ImageView mTopXiaoVIv;

    
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public XListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 初始情况，设置下拉刷新view高度为0
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        // Inflated with no parent, then added with the zero-height params above; Gravity.BOTTOM
        // keeps the container at the bottom edge of this layout.
        mContainer = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);

        // These lookups search the inflated container, so the ids must exist in the
        // xlistview_header layout or the fields stay null.
        mArrowImageView = (ImageView)findViewById(R.id.xlistview_header_arrow);
        mTopXiaoVIv = (ImageView)findViewById(R.id.header_top_iv);
        mHintTextView = (TextView)findViewById(R.id.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar)findViewById(R.id.xlistview_header_progressbar);
        mTimeTv = (TextView)findViewById(R.id.header_time_tv);

        // Animations are built here from the current headerType, always NORMAL at this point;
        // setHeaderType rebuilds them for the new type.
        setDefaultAnim();
    }

    /**
     * 设置默认的动画类型
     */
    private void setDefaultAnim() {
        // 默认动画
        setHeaderAnimByType(headerType);

    }

    /**
     * 设置header动画
     * 
     * @param headerType 动画类型
     */
    private void setHeaderAnimByType(HeaderType headerType) {
        switch (headerType) {
            case CHAT_RECORD:
                // Both rotations go from 0 to 0 degrees here, so the image does not turn but the
                // animation calls in setState still run.
                mRotateUpAnim = new RotateAnimation(0.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
                mRotateDownAnim = new RotateAnimation(0.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
                break;
            case NORMAL:
                // Up turns the arrow half a turn about its centre and down turns it back;
                // setFillAfter below keeps each end angle after the animation stops.
                mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
                mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
                break;

            default:
                break;
        }
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    public void setViewVisibleByType(HeaderType headerType) {

        switch (headerType) {
            case CHAT_RECORD:
                mTopXiaoVIv.setVisibility(View.VISIBLE);
                mArrowImageView.setVisibility(View.GONE);
                mTimeTv.setVisibility(View.GONE);
                break;
            case NORMAL:
                mTopXiaoVIv.setVisibility(View.GONE);
                mArrowImageView.setVisibility(View.VISIBLE);
                mTimeTv.setVisibility(View.VISIBLE);

                break;

            default:
                break;
        }

    }

    public void setState(int state) {
        // Repeating the current state does nothing, so the same state never restarts an animation.
        if (state == mState) return;

        if (state == STATE_REFRESHING) { // 显示进度
            // Clearing drops the filled-after rotation before the arrow is hidden.
            mArrowImageView.clearAnimation();
            if (headerType != HeaderType.CHAT_RECORD) {
                mArrowImageView.setVisibility(View.INVISIBLE);
            } else {
                mTopXiaoVIv.setVisibility(View.VISIBLE);    
            }
            
            mProgressBar.setVisibility(View.VISIBLE);
        } else { // 显示箭头图片
            if (headerType != HeaderType.CHAT_RECORD) {
                mArrowImageView.setVisibility(View.VISIBLE);
            } else {
                mTopXiaoVIv.setVisibility(View.VISIBLE);    
            }
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch (state) {
            case STATE_NORMAL:
                // The arrow turns back only when leaving READY; leaving REFRESHING in the normal
                // type just clears it, so it shows unrotated.
                if (mState == STATE_READY) {
                    if (headerType == HeaderType.CHAT_RECORD) {
                        mTopXiaoVIv.startAnimation(mRotateDownAnim);
                    } else {
                        mArrowImageView.startAnimation(mRotateDownAnim);
                    }
                }
                if (mState == STATE_REFRESHING) {
                    if (headerType != HeaderType.CHAT_RECORD) {
                        mArrowImageView.clearAnimation();
                    }
                }
                mHintTextView.setText(R.string.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                // Always true here, since an equal state already returned above.
                if (mState != STATE_READY) {
                    if (headerType != HeaderType.CHAT_RECORD) {
                        mArrowImageView.clearAnimation();
                        mArrowImageView.startAnimation(mRotateUpAnim);
                    } else {
                        mTopXiaoVIv.clearAnimation();
                        mTopXiaoVIv.startAnimation(mRotateUpAnim);
                    }
                   
                    mHintTextView.setText(R.string.xlistview_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                mHintTextView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
        }

        // Stored last because the switch compares the new state against the previous one.
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public void setVisiableHeight(int height) {
        // Negative heights clamp to zero, so a drag value of -15 hides the header.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams)mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    public int getVisiableHeight() {
        // This is the laid-out height, which can lag a value just set through setVisiableHeight
        // until the next layout pass.
        return mContainer.getHeight();
    }

    public void setHeaderType(HeaderType headerType) {
        // Only the animations change; visibility stays until setViewVisibleByType is called, and
        // an animation already started keeps its old instance.
        this.headerType = headerType;
        setHeaderAnimByType(headerType);
    }

    /**
     * header动画类型
     */
    public enum HeaderType {
        CHAT_RECORD, NORMAL;
    }

}
