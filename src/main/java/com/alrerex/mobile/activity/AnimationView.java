/*
 * A full-screen overlay that lays out a fan of seven composer buttons from the function layout and
 * animates them in and out. The constructor does all the setup: it inflates the tree, gives each
 * button bottom-anchored margins built from dimension resources and converted by util, sets its
 * label and icon, makes this view the click handler for the buttons and the close icon, and
 * finally adds the tree and swallows touches. onClick maps the clicked view's id to an
 * AnimationCallbackType and forwards it to the one registered listener, if any. Callers set a
 * listener, then call showInAnimation to open the menu.
 */
package com.alrerex.mobile.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alrerex.mobile.Application;
import com.alrerex.mobile.util.AtuoAdaptionUtil;
import com.alrerex.mobile.util.ComposerButtonAnimation;
import com.alrerex.mobile.util.InOutAnimation;
import com.alrerex.mobile.util.InOutImageButton;
import com.alrerex.mobile.util.InOutRelativeLayout;

import java.io.Serializable;

/**
 * Acts as its own OnClickListener, so every button click funnels into a single onClick switch.
 */
public class AnimationView extends LinearLayout implements View.OnClickListener {
	 /**
	  * the util of auto adaption
	  */
	 protected AtuoAdaptionUtil util = null;
    
	 /**
	  * the resources of activity
	  */
	 protected Resources resources;
	 
	 /**
	  * 最上层的布局
	  */
	 RelativeLayout composer_layout;
	 /**
	  * function的最外层布局
	  */
	 private RelativeLayout functionLayout;
	/**
	 * 点击按钮弹出分享内容
	 */
	private InOutRelativeLayout composerButtonsWrapper;
	/**
	 * 点击按钮隐藏图片选择层
	 */
	private InOutRelativeLayout composerButtonsShowHideButton;
	/**
	 * 点击按钮隐藏图片选择层ICON
	 */
	private ImageView composer_buttons_show_hide_button_icon;

	/**
	 * Only one listener is kept, and setting a new one replaces the old. It may stay null, and
	 * onClick checks for that before each call.
	 */
	private AnimationCallbackListener animationCallbackListener;

	public AnimationView(Context context) {
		super(context);
		
		util = AtuoAdaptionUtil.getInstance(Application.getContext());
		resources = Application.getContext().getResources();
		// Inflation and dimension lookups use the application context, while labels and drawables
		// below come from the constructor's context. The tree is inflated with a null parent and
		// is attached only later by addView.
		functionLayout = (RelativeLayout) ((LayoutInflater) Application.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				com.alrerex.mobile.R.layout.function, null);
		composer_layout = (RelativeLayout) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_layout);
		
		
		InOutImageButton ibComposer_photo = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_photo);
		RelativeLayout.LayoutParams ibComposer_photoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// setMargins takes left, top, right, bottom, so this button gets only right and bottom
		// margins. The bottom is photoPaddingBottom plus half a child size, so with
		// photoPaddingBottom 20 and functionChildSize 40 the sum passed to util is 40.
		ibComposer_photoParams.setMargins(
				0,
				0,
				util.getPxForWidth(resources
						.getDimension(com.alrerex.mobile.R.dimen.photoPaddingLeft)),
				util.getPxForHeight(resources
						.getDimension(com.alrerex.mobile.R.dimen.photoPaddingBottom)
						+ (resources
								.getDimension(com.alrerex.mobile.R.dimen.functionChildSize) / 2)));
		ibComposer_photoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ibComposer_photoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ibComposer_photo.setLayoutParams(ibComposer_photoParams);
		ibComposer_photo.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_Image));
		ibComposer_photo.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_picture));

		InOutImageButton ibComposer_text = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_text);
		RelativeLayout.LayoutParams ibComposer_textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The text button is offset by one child size on both axes. For example, textPaddingLeft
		// 10 and functionChildSize 40 give a right sum of 50.
		ibComposer_textParams
				.setMargins(
						0,
						0,
						util.getPxForWidth(resources
								.getDimension(com.alrerex.mobile.R.dimen.textPaddingLeft)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)),
						util.getPxForHeight(resources
								.getDimension(com.alrerex.mobile.R.dimen.textPaddingBottom)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)));
		ibComposer_textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ibComposer_textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ibComposer_text.setLayoutParams(ibComposer_textParams);
		ibComposer_text.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_Text));
		ibComposer_text.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_text));

		InOutImageButton ibComposer_at = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_at);
		RelativeLayout.LayoutParams ibComposer_atParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The @ button sits further out on the same side. The right margin adds 1.5 child sizes
		// and the bottom adds 2. With a child size of 40 and paddings of 0, the sums are 60 and
		// 80.
		ibComposer_atParams
				.setMargins(
						0,
						0,
						util.getPxForWidth(resources
								.getDimension(com.alrerex.mobile.R.dimen.atPaddingLeft)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)
								+ (resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize) / 2)),
						util.getPxForHeight(resources
								.getDimension(com.alrerex.mobile.R.dimen.atPaddingBottom)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)
								+ resources
								.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)));
		ibComposer_atParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ibComposer_atParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ibComposer_at.setLayoutParams(ibComposer_atParams);
		ibComposer_at.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_at));
		ibComposer_at.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_at));

		InOutImageButton ibComposer_sticker = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_sticker);
		RelativeLayout.LayoutParams ibComposer_stickerParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// From here on the buttons use left margins instead of right ones, so they fan out on the
		// other side. The sticker left offset adds lineSpace to its padding.
		ibComposer_stickerParams.setMargins(
				util.getPxForWidth(resources
						.getDimension(com.alrerex.mobile.R.dimen.stickerPaddingLeft)
						+ resources.getDimension(com.alrerex.mobile.R.dimen.lineSpace)),
				0,
				0,
				util.getPxForHeight(resources
						.getDimension(com.alrerex.mobile.R.dimen.stickerPaddingBottom)
						+ resources
								.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)));
		ibComposer_stickerParams.addRule(RelativeLayout.ALIGN_LEFT);
		ibComposer_stickerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ibComposer_sticker.setLayoutParams(ibComposer_stickerParams);
		ibComposer_sticker.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_paster));
		ibComposer_sticker.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_stickers));

		InOutImageButton idComposer_location = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_location);
		RelativeLayout.LayoutParams idComposer_locationParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The location button adds no child size to its bottom margin, so it sits lowest of the
		// left-side buttons.
		idComposer_locationParams
				.setMargins(
						util.getPxForWidth(resources
								.getDimension(com.alrerex.mobile.R.dimen.locationPaddingLeft)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.lineSpace)),
						0,
						0,
						util.getPxForHeight(resources
								.getDimension(com.alrerex.mobile.R.dimen.locationPaddingBottom)));
		idComposer_locationParams.addRule(RelativeLayout.ALIGN_LEFT);
		idComposer_locationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		idComposer_location.setLayoutParams(idComposer_locationParams);
		idComposer_location.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_position));
		idComposer_location.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_location));
		InOutImageButton ibComposer_camera = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_camera);
		RelativeLayout.LayoutParams ibComposer_cameraParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Camera and audio use the same formula, one child size added on both axes, and differ
		// only in their own padding resources.
		ibComposer_cameraParams
				.setMargins(
						util.getPxForWidth(resources
								.getDimension(com.alrerex.mobile.R.dimen.cameraPaddingLeft)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)),
						0,
						0,
						util.getPxForHeight(resources
								.getDimension(com.alrerex.mobile.R.dimen.cameraPaddingBottom)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)));
		ibComposer_cameraParams.addRule(RelativeLayout.ALIGN_RIGHT);
		ibComposer_cameraParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ibComposer_camera.setLayoutParams(ibComposer_cameraParams);
		ibComposer_camera.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_Photo));
		ibComposer_camera.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_camera));

		InOutImageButton ibComposer_audio = (InOutImageButton) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_audio);
		RelativeLayout.LayoutParams ibComposer_audioParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ibComposer_audioParams
				.setMargins(
						util.getPxForWidth(resources
								.getDimension(com.alrerex.mobile.R.dimen.audioPaddingLeft)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)),
						0,
						0,
						util.getPxForHeight(resources
								.getDimension(com.alrerex.mobile.R.dimen.audioPaddingBottom)
								+ resources
										.getDimension(com.alrerex.mobile.R.dimen.functionChildSize)));
		ibComposer_audioParams.addRule(RelativeLayout.ALIGN_RIGHT);
		ibComposer_audioParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		ibComposer_audio.setLayoutParams(ibComposer_audioParams);
		ibComposer_audio.setText(context.getResources().getString(
				com.alrerex.mobile.R.string.Group_Public_Message_speech));
		ibComposer_audio.setImageBackgroud(context.getResources().getDrawable(
				com.alrerex.mobile.R.drawable.lx_btn_voice));

		composerButtonsWrapper = (InOutRelativeLayout) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_buttons_wrapper);
		composerButtonsShowHideButton = (InOutRelativeLayout) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_buttons_center_button);
		// The close bar spans the full width. Its bottom margin is showHideY plus
		// showHidePaddingBottom, passed through util.getPxForHeight.
		RelativeLayout.LayoutParams composerButtonsShowHideButtonParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		composerButtonsShowHideButtonParams.setMargins(0, 0, 0, util
				.getPxForHeight(resources
						.getDimension(com.alrerex.mobile.R.dimen.showHideY)
						+ resources
								.getDimension(com.alrerex.mobile.R.dimen.showHidePaddingBottom)));
		composerButtonsShowHideButtonParams
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		composerButtonsShowHideButtonParams
				.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		composerButtonsShowHideButton
				.setLayoutParams(composerButtonsShowHideButtonParams);
		composer_buttons_show_hide_button_icon = (ImageView) functionLayout
				.findViewById(com.alrerex.mobile.R.id.composer_buttons_show_hide_button_icon);
		// The close icon, not its wrapping layout, gets the listener, and onClick matches its id
		// to report CANCEL.
		composer_buttons_show_hide_button_icon.setOnClickListener(this);
		// Every direct child of the wrapper gets this view as its listener. A child whose id has
		// no case in onClick falls to default and does nothing.
		for (int i = 0; i < composerButtonsWrapper.getChildCount(); i++) {
			composerButtonsWrapper.getChildAt(i).setOnClickListener(this);
		}
		/**
		 * 将图片选择层整体添加到布局中
		 */
		this.addView(functionLayout);
		// 拦截所有触摸事件，不向下层传递
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

	}

	
	/**
	 * 隐藏弹出动画层
	 */
	public void showOutAnimation() {
		ComposerButtonAnimation.startAnimations(composerButtonsWrapper,
				InOutAnimation.Direction.OUT);
	}

	/**
	 * 显示弹出动画层
	 */
	public void showInAnimation() {
		ComposerButtonAnimation.startAnimations(composerButtonsWrapper,
				InOutAnimation.Direction.IN);
	}
	

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		switch (vId) {
		case com.alrerex.mobile.R.id.composer_photo:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.PICTURE);
			break;
		case com.alrerex.mobile.R.id.composer_at:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.AT);
			break;
		case com.alrerex.mobile.R.id.composer_text:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.TEXT);
			break;
		case com.alrerex.mobile.R.id.composer_sticker:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.STICKER);
			break;
		case com.alrerex.mobile.R.id.composer_location:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.LOCATION);
			break;
		case com.alrerex.mobile.R.id.composer_camera:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.TAKE_PHOTO);
			break;

		case com.alrerex.mobile.R.id.composer_audio:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.AUDIO);
			break;
		case com.alrerex.mobile.R.id.composer_buttons_show_hide_button_icon:
			if (null != getAnimationCallbackListener())
				getAnimationCallbackListener().animationCallback(
						AnimationCallbackType.CANCEL);
			// The out animation runs after the CANCEL callback, and it runs even when no listener
			// is registered.
			showOutAnimation();
			break;
		default:
			break;
		}

	}
	
    public AnimationCallbackListener getAnimationCallbackListener() {
		return animationCallbackListener;
	}

	public void setAnimationCallbackListener(
			AnimationCallbackListener animationCallbackListener) {
		this.animationCallbackListener = animationCallbackListener;
	}

	/**
	 * Receives exactly one type per click. The call happens from onClick, so it runs on the UI
	 * thread.
	 */
	public interface AnimationCallbackListener {

		public void animationCallback(AnimationCallbackType type);
	}

	/**
	 * Marked Serializable so a selected type can be put into an Intent or Bundle as an extra.
	 */
	public enum AnimationCallbackType implements Serializable {
		CANCEL, PICTURE, AT, TEXT, TAKE_PHOTO, AUDIO, LOCATION, STICKER
	}
	

}
