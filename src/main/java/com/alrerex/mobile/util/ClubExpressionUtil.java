package com.alrerex.mobile.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.alrerex.mobile.uicompoent.component.Expression;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons in texts. The picker types an emoticon as its label (e.g. "[Smile]"); texts are sent
 * and stored with its code instead (e.g. "f000"), and shown with the code's picture. The
 * emoticons and stickers are listed in the raw resources "expression" and "sticker_01".
 */
public class ClubExpressionUtil {

	private final Context mContext;
	private final ArrayList<Expression> mExpressions;

	public ClubExpressionUtil(Context context) {
		mContext = context;
		mExpressions = load("expression", "expression");
		for (Expression expression : mExpressions) {
			int id = ResourceUtil.getStringId(context, expression.getName());
			if (id != 0) {
				expression.setRealName(context.getString(id));
			}
		}
	}

	/** The bundled stickers. */
	public ArrayList<Expression> getStickers() {
		return load("sticker_01", "sticker");
	}

	/** Typed text before it is sent: each emoticon label becomes its code. */
	public String getExpressionNumber(String text, Context context) {
		return replaceWithNumber(text, context);
	}

	/** As replaceWithNumber. */
	public String replace(String text, Context context) {
		return replaceWithNumber(text, context);
	}

	/**
	 * Each emoticon label in the text becomes its code, e.g. "Hi [Smile]" gives "Hi f000"; null
	 * gives "".
	 */
	public String replaceWithNumber(String text, Context context) {
		if (text == null) {
			return "";
		}
		for (Expression expression : mExpressions) {
			if (expression.getRealName() != null && expression.getNumber() != null) {
				text = text.replace(expression.getRealName(), expression.getNumber());
			}
		}
		return text;
	}

	/**
	 * The text with each match of regex that names a picture (e.g. "f042") shown as that
	 * picture; other matches stay text.
	 */
	public SpannableString getExpressionsString(Context context, String text, String regex) {
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(text);
		while (matcher.find()) {
			int id = ResourceUtil.getDrawableId(context, matcher.group().toLowerCase());
			if (id != 0) {
				spannable.setSpan(new ImageSpan(context, id), matcher.start(), matcher.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	private ArrayList<Expression> load(String rawName, String nodeName) {
		return new XmlUtil().getExpressionsFromXml(
				mContext.getResources().openRawResource(ResourceUtil.getRawId(mContext, rawName)), nodeName);
	}
}
