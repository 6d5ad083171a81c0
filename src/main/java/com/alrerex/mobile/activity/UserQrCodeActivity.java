/*
 * Shows the user's profile card: name, district, ID, signature, gender and zodiac icons, the
 * avatar with a blurred copy as its background, and a QR code. Injected views are used only after
 * setContentView. onCreate fills the text and header from UserInfoUtil, then starts the avatar
 * load, whose callbacks set the background. The QR code is rebuilt on each onResume from a Base64
 * string that holds a prefixed user id. setConstellation derives the sign from the birth date and
 * overwrites the stored constellation text.
 */
package com.alrerex.mobile.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.alrerex.mobile.R;
import com.alrerex.mobile.util.AlrerexUtil;
import com.alrerex.mobile.util.StackBlurManager;
import com.alrerex.mobile.util.UserInfoUtil;
import com.alrerex.mobile.zxing.EncodingHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;

import roboguice.inject.InjectView;

public class UserQrCodeActivity extends LxBaseActivity {

	@InjectView(R.id.whisper_mainactivity_top_left_iv)
	private ImageView leftIV;

	@InjectView(R.id.whisper_mainactivity_top_right_iv)
	private ImageView rightIV;

	@InjectView(R.id.whisper_mainactivity_top_center_tv)
	private TextView centerTV;

	@InjectView(R.id.user_name_card)
	private TextView user_name_card;

	@InjectView(R.id.user_addressTV)
	private TextView user_addressTV;

	@InjectView(R.id.user_headIV)
	private ImageView user_headIV;

	@InjectView(R.id.qr_code_IV)
	private ImageView qr_code_IV;

	@InjectView(R.id.VicId_TV)
	private TextView VicId_TV;

	@InjectView(R.id.user_Constellation)
	private TextView user_ConstellationTV;

	@InjectView(R.id.sex_Imageview)
	private ImageView userGender;
	@InjectView(R.id.headBackground)
	private ImageView headBackground;
	@InjectView(R.id.constellationIV)
	private ImageView constellationIv;
	@InjectView(R.id.signature)
	private TextView signature;

	/**
	 * Replaced with a new instance on each avatar load result.
	 */
	private StackBlurManager mStackBlurManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_qrcode_layout);
		initData();
		setupViews();
	}

	@Override
	protected void onResume() {
		// The payload is "userQr:" plus the user id, Base64-encoded on a single line and appended
		// to the base address.
		String qr = "userQr:" + UserInfoUtil.getUserId(UserQrCodeActivity.this);
		qr = encryptBASE64(qr);
		String qrUrl = "http://qr.vic.alrerex.com/";
		qr = qrUrl + qr;
		if (!qr.equals("")) {
			Bitmap qrCodeBitmap = null;
			try {

				// The QR side is one third of the screen width; for example, a 1080 px wide screen
				// gives 360 px.
				qrCodeBitmap = EncodingHandler.createQRCode(qr,
						AlrerexUtil.getScreenResolutionWidth(this) / 3);

			} catch (WriterException e) {
				e.printStackTrace();
			}
			// If encoding threw WriterException, the bitmap is still null and the image view is
			// left empty.
			qr_code_IV.setImageBitmap(qrCodeBitmap);
			super.onResume();
		}
	}

	private void setupViews() {

		setUserAvatarIv();
	}

	private void setUserAvatarIv() {

		String url = UserInfoUtil.getMiddleAvatar();
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// Caches the avatar in memory and on disk, and applies EXIF orientation when decoding.
		builder.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true);
		ImageLoader.getInstance().displayImage(url, user_headIV,
				builder.build(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure, the default small avatar is shown and also blurred, so the
						// background still gets an image.
						Bitmap mBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.default_avatar_small);
						user_headIV.setImageBitmap(mBitmap);
						setBlurView(mBitmap);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// On success, the image loader has already put the avatar into
						// user_headIV, so only the background needs setting here.
						setBlurView(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * 给头像设置背景
	 * 
	 * @param bitMap
	 */
	private void setBlurView(Bitmap bitMap) {
		if (bitMap != null) {
			mStackBlurManager = new StackBlurManager(bitMap);
			// Processes with a value of 20 and uses the returned image, not the input bitmap, as
			// the background.
			mStackBlurManager.process(20);
			headBackground.setImageBitmap(mStackBlurManager
					.returnBlurredImage());
		}
	}

	private void initData() {
		user_name_card.setText(UserInfoUtil
				.getUserName(getApplicationContext()));
		user_addressTV.setText(UserInfoUtil
				.getDistrict(getApplicationContext()));
		VicId_TV.setText(UserInfoUtil.getVICid(getApplicationContext()));

		user_ConstellationTV.setText(UserInfoUtil
				.getConstellation(getApplicationContext()));
		signature.setText(UserInfoUtil.getSignature(getApplicationContext()));
		// 1 为男，否则为女
		if (UserInfoUtil.getUserSex(getApplicationContext()).equals("1")) {
			userGender.setImageResource(R.drawable.lx_icon_male);
		} else {
			userGender.setImageResource(R.drawable.lx_icon_female);
		}
		// Runs after the stored constellation text is set, so the derived sign replaces it unless
		// the birth string is empty.
		setConstellation();
		leftIV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		leftIV.setImageResource(R.drawable.lx_btn_back_normal);

		centerTV.setText(getString(R.string.qr_code_card));

		rightIV.setVisibility(View.GONE);

	}
	
	/** 
	 * BASE64编码 
	 */  
	public static String encryptBASE64(String key) {  
	    // Null or empty input returns null, not an empty string; for example, "ab" encodes to
	    // "YWI=". NO_WRAP keeps the output free of line breaks so it can sit in a single URL.
	    if (key == null || key.length() == 0) {  
	        return null;  
	    }  
	    String string = null;  
	    try {  
	        // BASE64 编码  
	        byte[] base64bytes = Base64.encode(key.getBytes("UTF-8"), Base64.NO_WRAP );  
	        string = new String(base64bytes, "UTF-8");  
	    } catch (UnsupportedEncodingException e) {  
	        // If the charset lookup failed, string stays null and null is returned.
	        e.printStackTrace();  
	    }  
	    return string;  
	}

	private void setConstellation() {

		String birth = UserInfoUtil.getBirth(getApplicationContext());
		// Dashes are removed first, so "1990-04-05" becomes "19900405"; the month is taken from
		// characters 4–5 and the day from character 6 to the end.
		birth = birth.replace("-", "");
		if (birth.length() == 0) {
			// With no birth date, the stored constellation text and the layout's icon are left as
			// they are.
			return;
		}
		String birth_temp = birth.substring(4, 6);
		birth_temp = birth_temp.replace("-", "");
		// After stripping, the string needs at least seven digits, or substring or parseInt
		// throws.
		int month = Integer.parseInt(birth_temp);

		String birth_temp1 = birth.substring(6, birth.length());
		birth_temp1 = birth_temp1.replace("-", "");
		int day = Integer.parseInt(birth_temp1);

		// Encodes the date as MMDD for range checks; "19900405" gives month 4, day 5, date 405,
		// which falls in 321–420 (Aries).
		int date = month * 100 + day;

		if (date >= 321 && date <= 420) {
			user_ConstellationTV.setText(getString(R.string.aries));
			constellationIv.setImageResource(R.drawable.lx_icon_aries);
		} else if (date >= 421 && date <= 520) {
			user_ConstellationTV.setText(getString(R.string.Taurus));
			constellationIv.setImageResource(R.drawable.lx_icon_taurus);
		} else if (date >= 521 && date <= 621) {
			user_ConstellationTV.setText(getString(R.string.Gemini));
			constellationIv.setImageResource(R.drawable.lx_icon_gemini);
		} else if (date >= 622 && date <= 722) {
			user_ConstellationTV.setText(getString(R.string.Cancer));
			constellationIv.setImageResource(R.drawable.lx_icon_cancer);
		} else if (date >= 723 && date <= 822) {
			user_ConstellationTV.setText(getString(R.string.Leo));
			constellationIv.setImageResource(R.drawable.lx_icon_leo);
		} else if (date >= 823 && date <= 922) {
			user_ConstellationTV.setText(getString(R.string.Virgo));
			constellationIv.setImageResource(R.drawable.lx_icon_virgo);
		} else if (date >= 923 && date <= 1022) {
			user_ConstellationTV.setText(getString(R.string.libra));
			constellationIv.setImageResource(R.drawable.lx_icon_balance);
		} else if (date >= 1023 && date <= 1122) {
			user_ConstellationTV.setText(getString(R.string.scorpio));
			constellationIv.setImageResource(R.drawable.lx_icon_scorpio);
		} else if (date >= 1123 && date <= 1221) {
			user_ConstellationTV.setText(getString(R.string.sagittarius));
			constellationIv.setImageResource(R.drawable.lx_icon_strikerx);
		} else if (date >= 120 && date <= 218) {
			user_ConstellationTV.setText(getString(R.string.aquarius));
			constellationIv.setImageResource(R.drawable.lx_icon_aquarius);
		} else if (date >= 219 && date <= 320) {
			user_ConstellationTV.setText(getString(R.string.Pisces));
			constellationIv.setImageResource(R.drawable.lx_icon_pisces);
		} else {
			user_ConstellationTV.setText(getString(R.string.Capricorn));
			constellationIv.setImageResource(R.drawable.lx_icon_capricorn);
		}

	}
}
