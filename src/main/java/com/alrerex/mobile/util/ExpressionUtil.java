/*
 * Turns emoticon labels in chat text into inline images. replace() first rewrites each bracketed
 * Chinese or English label into a drawable name built from its array index, such as f003.
 * getExpressionString() then runs a case-insensitive regex over the text, and dealExpression()
 * looks each matched name up as an R.drawable field through reflection, decodes it and lays an
 * ImageSpan over the matched characters. dealExpressions() does the same job by recursion, and
 * isTextIsExpression() tells whether a whole string is exactly one label of the current language.
 */
package com.alrerex.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;

import com.alrerex.mobile.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {
    /**
     * Index i in this array and in newExpressionImgNameEN is the same emoticon, and replace()
     * turns it into f00i or f0i, so the order must line up with the f000 to f039 drawables.
     */
    public static String [] newExpressionImgNameZH = {
            "[微笑]","[大笑]","[呲牙]","[害羞]","[可爱]",
            "[调皮]","[色]","[飞吻]","[大哭]","[流泪]",
            "[坏笑]","[发怒]","[呆]","[吃惊]","[生病]",
            "[尴尬]","[失望]","[晕]","[鄙视]","[抓狂]",
            "[睡觉]","[汗]","[恶魔]","[幽灵]","[拳头]",
            "[ok]","[棒]","[胜利]","[肌肉]","[拍手]",
            "[祈祷]","[礼花]","[爱心]","[蝴蝶结]","[皇冠]",
            "[飞机]","[帆船]","[汽车]","[公交]","[出租车]"};
    // 英文表情
    public static String [] newExpressionImgNameEN = {
            "[Smile]","[Laugh]","[Grimacing Face]","[Shy]","[Cute]",
            "[Naughty]","[Love]","[Kiss]","[Cry]","[Tears]",
            "[Grin]","[Angry]","[Dumb]","[Surprise]","[Sick]",
            "[Embarrass]","[Disappointed]","[Faint]","[Contempt]","[Crazy]",
            "[Sleepy]","[Sweat]","[Devil]","[Ghost]","[Fist]",
            "[Ok]","[High]","[Victory]","[Muscle]","[Clap]",
            "[Pray]","[Fireworks]","[Heart]","[Bow]","[Crown]",
            "[Plane]","[Sail]","[Cat]","[Bus]","[Taxi]"};
    /*
     * 通过正则表达式来匹配字符串
     * 要显示哪个表情就改下后面那个正则表达式
     */
    public static SpannableString getExpressionString(Context context,
                                                      String str, String regx) {
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile(regx, Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
        try {
            dealExpression(context, spannableString, sinaPatten, 0); //要新加个表情就把这个方法中的传入的正则表达式改下
        } catch (Exception e) {
            // Any failure is only logged, and the string is
            // returned with the spans set before it.
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    /*
     * 正则匹配出字符串
     */
    public static void dealExpression(Context context,
                                      SpannableString spannableString, Pattern patten, int start)
            throws Exception {

        Matcher matcher = patten.matcher(spannableString);
        // Each outer pass resumes the same matcher and sets at most one span before break, so at
        // most length / 4 matches are handled: the 9-char text f003 f004 gets 2 passes, and a text
        // under 4 chars gets none.
        for(int i = 0; i < spannableString.length() / 4 ; i ++){
            while (matcher.find()) {
                String key = matcher.group();

                // Matches that begin before start are passed over; getExpressionString passes 0,
                // so none are skipped there.
                if (matcher.start() < start) {//matcher.start()返回这个表情的索引，
                    continue;
                }
                // The matched text itself is looked up as an R.drawable field name, so the regex
                // has to match names like f003 that replace() produces. An unknown name is
                // skipped and the run goes on with the next match.
                Field field;
                try {
                    field = R.drawable.class.getDeclaredField(key);//key即表情图片的资源名
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // The static field value is read as an int resource id through its string form,
                // and an id of 0 is treated as no drawable.
                int resId = Integer.parseInt(field.get(null).toString());
                if (resId == 0) {
                    continue;
                }
                Options opts = new Options();
                opts.inSampleSize = 1;//图片缩放的比例
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),resId, opts);
                // 创建一个 ImageSpan
                ImageSpan imageSpan = new ImageSpan(bitmap);
                //根据其返回位置取出这个表情（把表情从字符串中那个位置替换成表情图片）
                int end = matcher.start() + key.length();
                // SPAN_INCLUSIVE_EXCLUSIVE lets text typed right at the start of the span grow
                // into it, but not text typed at its end.
                spannableString.setSpan(imageSpan, matcher.start(), end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);//根据这个表情的位置把这个表情图片放入进去
                break;
            }
        }
    }

    /**
     * The label at index 3 becomes f003 and the one at index 25 becomes f025. The leading
     * backslash escapes the opening bracket so replaceAll reads it as a literal. Matching is
     * case-sensitive, so [OK] is caught by neither [Ok] nor [ok]. Chinese labels are replaced
     * before English ones.
     */
    public static String replace(String content,Context context){
        for(int i = 0; i < newExpressionImgNameZH.length; i ++){
            if(content.contains(newExpressionImgNameZH[i])){
                if(i < 10){
                    content = content.replaceAll("\\" + newExpressionImgNameZH[i],"f00"+i);
                }else {
                    content = content.replaceAll("\\" + newExpressionImgNameZH[i],"f0"+i);
                }
            }
        }
        for(int i = 0; i < newExpressionImgNameEN.length; i ++){
            // When a label is listed twice, the first index replaces it and the
            // later index finds nothing left.
            if(content.contains(newExpressionImgNameEN[i])){
                if(i < 10){
                    content = content.replaceAll("\\" + newExpressionImgNameEN[i],"f00"+i);
                }else {
                    content = content.replaceAll("\\" + newExpressionImgNameEN[i],"f0"+i);
                }
            }
        }
        return content;
    }
    /**
     * Recursive form of dealExpression: it spans the first match at or after start, then calls
     * itself with a fresh matcher from that span's end and stops its own loop, so each call adds
     * one span. A name with no R.drawable field throws NoSuchFieldException to the caller instead
     * of being skipped, and a zero id moves on to the next match.
     */
    public static void dealExpressions(Context context, SpannableString spannableString, Pattern patten, int start) throws SecurityException, NoSuchFieldException, NumberFormatException, IllegalArgumentException, IllegalAccessException {

        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            // Returns the start index of the previous match.返回上一个匹配项的start索引。
            if (matcher.start() < start) {
                continue;
            }
            Field field = R.drawable.class.getDeclaredField(key);
            int resId = Integer.parseInt(field.get(null).toString());
            if (resId != 0) {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                // 通过图片资源id来得到bitmap，用一个ImageSpan来包装
                ImageSpan imageSpan = new ImageSpan(bitmap);
                // 计算该图片名字的长度，也就是要替换的字符串的长度
                int end = matcher.start() + key.length();
                spannableString.setSpan(imageSpan, matcher.start(), end,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);// 将该图片替换字符串中规定的位置中
                if (end < spannableString.length()) {
                    // 如果整个字符串还未验证完，则继续。。
                    dealExpressions(context, spannableString, patten, end);
                }
                break;
            }
        }
    }

    /**
     * Runs the same steps as getExpressionString, calling dealExpression.
     */
    public static SpannableString getExpressionsString(Context context,
                                                      String str, String regx) {
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile(regx, Pattern.CASE_INSENSITIVE); // 通过传入的正则表达式来生成一个pattern
        try {
            dealExpression(context, spannableString, sinaPatten, 0); //要新加个表情就把这个方法中的传入的正则表达式改下
        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }

    /**
     * Returns true only when the whole text equals one label exactly.
     * AppInfoUtil.isComplexOrSimply() picks the list: the Chinese one when it returns true, the
     * English one otherwise, so [Smile] gives false while that call is true.
     */
    public static boolean isTextIsExpression(String text) {
        boolean isExpressionText = false;
        if(AppInfoUtil.isComplexOrSimply()){
            for(String textName : newExpressionImgNameZH){
                if(text.equals(textName)){
                    isExpressionText = true;
                    return isExpressionText;
                }
            }
        }else{
            for(String textName : newExpressionImgNameEN){
                if(text.equals(textName)){
                    isExpressionText = true;
                    return isExpressionText;
                }
            }
        }
        return isExpressionText;
    }
}
