/*
 * Builds outgoing chat message bodies and maps received bodies back to local file paths. Each body
 * starts with a type prefix. Audio, picture and video carry a "whisper/messagefile/" path built
 * from the sender, an optional recipient and the file name, while text, location and card carry
 * the content itself. On receipt, getContent and the audio helpers replace the server path with a
 * file in the matching GloableConfig folder, keeping an audio "|time:" suffix. isFileExist checks
 * the local copy.
 */
package com.alrerex.mobile.dataprovider.xmpp;

import android.text.TextUtils;

import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.dataprovider.entity.Conversation;
import com.alrerex.mobile.dataprovider.entity.MsgType;

import java.io.File;

public class XMPPUtil {

    /**
     * Each prefix ends in "::". getContent compares its type argument against the same literal
     * strings, so a change here must be mirrored there.
     */
    public static String AUDI_MESSAGE =  "audi_message::";        //音频
    public static String CHAT_MESSAGE =  "chat_message::";        //文字
    public static String IMAG_MESSAGE =  "imag_message::";        //图片
    public static String LOCA_MESSAGE =  "loca_message::";        //位置
    public static String CARD_MESSAGE =  "card_message::";        //名片
    public static String VIDE_MESSAGE =  "vide_message::";        //视频



    /**
     * 根据消息类型拼接待发送的消息内容（去除空格）
     * @param message
     */
    public String getSendMessagecContent(Conversation.MsgItem message) {
        String  result="";
        switch (message.getType()){
            case AUDIO:
                // Only the last "/"-separated segment of the local content path, the file name, is
                // kept. Example: content "/sdcard/rec/a b.amr", user "u1" and no recipient give
                // "audi_message::whisper/messagefile/u1/a b.amr", which is returned as
                // ".../u1/ab.amr" once spaces are removed.
                String[] strTest =message.getContent().split("\\/");
                // An empty or null recipient id drops the recipient segment; otherwise the
                // recipient is nested under the sender. The picture and video cases below follow
                // the same two shapes.
                if (TextUtils.isEmpty(message.getRecipienttUId())) {
                    result = AUDI_MESSAGE+"whisper/messagefile/"+message.getUserId()+"/" + strTest[strTest.length - 1];
                }else {
                    result = AUDI_MESSAGE+"whisper/messagefile/"+message.getUserId()+"/"+message.getRecipienttUId()+"/"+ strTest[strTest.length - 1];
                }

                break;
            case PICTURE:
                String[] strTestPIC =message.getContent().split("\\/");
                if (TextUtils.isEmpty(message.getRecipienttUId())) {
                    result = IMAG_MESSAGE+"whisper/messagefile/"+message.getUserId()+"/" + strTestPIC[strTestPIC.length - 1];
                }else{
                    result = IMAG_MESSAGE+"whisper/messagefile/"+message.getUserId()+"/"+message.getRecipienttUId()+"/"+strTestPIC[strTestPIC.length - 1];
                }
                break;
            case TEXT:
                result=CHAT_MESSAGE+message.getContent();
                break;
            case VIDEO:
                String[] strTestVIDEO =message.getContent().split("\\/");
                if (TextUtils.isEmpty(message.getRecipienttUId())) {
                    result = VIDE_MESSAGE+"whisper/messagefile/"+message.getUserId()+"/" + strTestVIDEO[strTestVIDEO.length - 1];
                }else {
                    result = VIDE_MESSAGE+"whisper/messagefile/"+message.getUserId()+"/"+message.getRecipienttUId()+"/"+ strTestVIDEO[strTestVIDEO.length - 1];
                }

                break;
            case LOCATION:
                result=LOCA_MESSAGE+message.getContent();
                break;
            case CARD:
                result=CARD_MESSAGE+message.getContent();
                break;
        }
        // Spaces are removed from file message bodies; text, location and card content is sent as is.
        if (message.getType() == MsgType.TEXT || message.getType() == MsgType.LOCATION
                || message.getType() == MsgType.CARD) {
            return result;
        }
        // Space removal covers the whole string, including the user and recipient ids, not just
        // the file name.
        LxLog.d("PIC", "1-->result:" + result.replace(" ", ""));
        return result.replace(" ", "");
    }

    /**
     * 解析消息返回的内容
     * @param type
     * @param content
     */
    public static String getContent(String type,String content){
        // Types other than these three come back unchanged. Example for audio:
        // "whisper/messagefile/u1/x.amr|time:5" becomes SDCARD_RECORD_PATH + "/x.amr|time:5".
        String contentPath = content;
        if (type.equals("audi_message::")){
            // Audio content must contain "|time:". Without it pathAndTime has one element, and
            // reading index 1 throws ArrayIndexOutOfBoundsException.
            String[] pathAndTime = content.split("\\|time:");
            String[] filenamearray = pathAndTime[0].split("\\/");
            String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" +filenamearray[filenamearray.length-1];
            contentPath = localPath +"|time:"+ pathAndTime[1];
        } else if (type.equals("imag_message::")) {
            contentPath = GloableConfig.SDCARD_PICTURE_PATH + "/" + content.split("/")[(content.split("/")).length-1];

        } else if (type.equals("vide_message::")) {
            contentPath = GloableConfig.SDCARD_VIDEO_PATH + "/" + content.split("/")[(content.split("/")).length-1];
        }
        return contentPath;
    }

    public static String getAudioContent(String rawContent) {
        return getContent("audi_message::",rawContent);
    }
    /**
     * Uses the same file-name mapping as the audio branch of getContent, but drops the time
     * suffix, and it still works when no "|time:" is present.
     */
    public static String getAudioLocalPath(String rawcontent){
        String[] pathAndTime = rawcontent.split("\\|time:");
        String[] filenamearray = pathAndTime[0].split("\\/");
        String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" +filenamearray[filenamearray.length-1];
        return localPath;
    }

    public static String getAudioServerPath(String rawcontent){
        String objectKey = rawcontent.split("\\|time:")[0];
        return objectKey;
    }
    /**
     * Returns true only for an existing file longer than zero bytes. A zero-length file is deleted
     * as a side effect and reported as false.
     */
    public static boolean isFileExist(String filepath) {
        File file = new File(filepath);
        boolean exists = file.exists();
        try {
            if (exists) {
                if (file.length() > 0) {
                    return true;
                } else {
                    file.delete();
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
