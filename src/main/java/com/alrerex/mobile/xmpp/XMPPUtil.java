package com.alrerex.mobile.xmpp;

import android.text.TextUtils;

import com.alrerex.mobile.common.GloableConfig;
import com.alrerex.mobile.common.LxLog;
import com.alrerex.mobile.entity.Conversation;
import com.alrerex.mobile.entity.ResponseResult;
import com.alrerex.mobile.network.ResponseListener;
import com.alrerex.mobile.oss.OSSPool;

import java.io.File;

public class XMPPUtil {
	public static String AUDI_MESSAGE = "audi_message::";// 消息头：语音
	public static String CHAT_MESSAGE = "chat_message::";// 消息头：聊天信息
	public static String IMAG_MESSAGE = "imag_message::";// 消息头：图片
	public static String LOCA_MESSAGE = "loca_message::";// 消息头：位置
	public static String CARD_MESSAGE = "card_message::";// 消息头：名片
	public static String VIDE_MESSAGE = "vide_message::";// 消息头：视频

	/**
	 * 得到发送消息的内容(根据不同消息类型，加了相应的前缀)
	 * 
	 * @param item
	 *            发送的消息
	 * @return 用于发送消息内容编码之前的字符串
	 */
	public String getSendMessagecContent(Conversation.MsgItem item) {
		// Stays empty when the type matches none of the cases.
		String result = "";
		String[] strTest;
		String[] strTestPIC;
		String[] strTestVIDEO;
		switch (item.getType()) {
		case TEXT:// 文本
			result = CHAT_MESSAGE + item.getContent();
			break;
		case AUDIO:// 音频
			// Only the last segment of the local file path is kept. For example, content
			// "/sdcard/rec/a 1.amr" from user "u1" with no recipient gives
			// "audi_message::whisper/messagefile/u1/a1.amr" once spaces are stripped below.
			strTest = item.getContent().split("\\/");
			// An empty recipient id means a group chat, so the key has no recipient segment.
			if (TextUtils.isEmpty(item.getRecipienttUId())) {
				result = AUDI_MESSAGE + "whisper/messagefile/" + item.getUserId() + "/"
						+ strTest[strTest.length - 1];
			} else {
				result = AUDI_MESSAGE + "whisper/messagefile/" + item.getUserId() + "/"
						+ item.getRecipienttUId() + "/" +strTest[strTest.length - 1];
			}
			break;
		case PICTURE:// 图片
			strTestPIC = item.getContent().split("\\/");
			
			if(TextUtils.isEmpty(item.getRecipienttUId())){   //群聊
				result = IMAG_MESSAGE + "whisper/messagefile/" + item.getUserId() + "/"
						+ strTestPIC[strTestPIC.length-1];
			}else{
			result = IMAG_MESSAGE + "whisper/messagefile/" + item.getUserId() + "/" 
						+ item.getRecipienttUId() + "/" + strTestPIC[strTestPIC.length-1];
			}
			break;
		case VIDEO:// 视频
			strTestVIDEO = item.getContent().split("\\/");
			if (TextUtils.isEmpty(item.getRecipienttUId())) {
				result = VIDE_MESSAGE + "whisper/messagefile/" + item.getUserId() + "/"
						+ strTestVIDEO[strTestVIDEO.length - 1];
			} else {
				result = VIDE_MESSAGE + "whisper/messagefile/" + item.getUserId() + "/"
						+ item.getRecipienttUId() + "/" + strTestVIDEO[strTestVIDEO.length - 1];
			}
			break;
		case LOCATION:// 位置
			result = LOCA_MESSAGE + item.getContent();
			break;
		case CARD:// 名片
			result = CARD_MESSAGE + item.getContent();
			break;
		}
		// Spaces are removed from file message bodies; text, location and card content is sent as is.
		if (item.getType() == Conversation.MsgType.TEXT || item.getType() == Conversation.MsgType.LOCATION
				|| item.getType() == Conversation.MsgType.CARD) {
			return result;
		}
		// Spaces are stripped from the whole body, header included, and the log shows the exact
		// string that is returned.
		LxLog.d("PIC", "1-->result:"+result.replace(" ", ""));
		return result.replace(" ", "");
	}

	/**
	 * 
	 * @param type
	 *            消息类型
	 * @param content
	 *            消息内容
	 * @return 获取消息的内容（用于聊界面显示）
	 */
	public static String getContent(String type, String content) {
		String contentPath = content;
		// Type is matched against literals equal to the header constants. Audio content must
		// contain "|time:", or index 1 below is out of range. For example,
		// "whisper/messagefile/u1/a.amr|time:5" becomes SDCARD_RECORD_PATH + "/a.amr|time:5".
		if (type.equals("audi_message::")) {
			String[] pathAndTime = content.split("\\|time:");
			String[] filenamearray = pathAndTime[0].split("\\/");
			String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" + filenamearray[filenamearray.length - 1];
			contentPath = localPath + "|time:" + pathAndTime[1];
		} else if (type.equals("imag_message::")) {
			// Picture and video keep only the final file name under their folder. Any other type
			// returns content unchanged.
			contentPath = GloableConfig.SDCARD_PICTURE_PATH + "/" + content.split("/")[content.split("/").length - 1];
		} else if (type.equals("vide_message::")) {
			contentPath = GloableConfig.SDCARD_VIDEO_PATH + "/" + content.split("/")[content.split("/").length - 1];
		}
		return contentPath;
	}
	
	/**
	 * 
	 * @param rawContent The audio message body content received from PushContentProvier directly
	 * @return contentPath Audio message body content( includes localpath and audio time)
	 */
	public static String getAudioContent(String rawContent){
		return getContent("audi_message::", rawContent);
	}
	
	/**
	 * 
	 * @param rawcontent The audio message body content received from PushContentProvier directly
	 * @return contentPath Audio local path
	 */
	public static String getAudioLocalPath(String rawcontent) {
		// Uses the same file-name rule as getContent, so both give the same local audio file.
		String[] filenamearray = rawcontent.split("\\|time:")[0].split("\\/");
		String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" + filenamearray[filenamearray.length - 1];
		return localPath;
	}
	
	/**
	 * 
	 * @param rawcontent The audio message body content received from PushContentProvier directly
	 * @return  Audio serverPath
	 */
	public static String getAudioServerPath(String rawcontent){
		// Returns everything before "|time:", or the whole string if the marker is absent.
		String objectKey = rawcontent.split("\\|time:")[0];
		return objectKey;
	}

	/**
	 * 
	 * @param msgItemType
	 *            item.getType() 根据item类型下载对应消息文件
	 * @param content
	 *            item.getContent() 下载用的内容
	 */
	public static void downloadChatResource(Conversation.MsgType msgItemType, String content, ResponseListener listener) {
		String objectKey;
		// VIDEO and unlisted types start no download and never call the listener.
		switch (msgItemType) {
		case AUDIO:
			String[] pathAndTime = content.split("\\|time:");
			// For audio, the storage key is the body without its duration suffix. The local path
			// matches getAudioLocalPath.
			objectKey = pathAndTime[0];
			String[] filenamearray = pathAndTime[0].split("\\/");
			String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" + filenamearray[filenamearray.length - 1];
			downloadOSSObject(objectKey, localPath, listener);
			break;
		case VIDEO:
			break;
		case PICTURE:
			// For pictures, the whole content is the storage key.
			objectKey = content;
			String localPicPath = GloableConfig.SDCARD_PICTURE_PATH + "/" + content.split("/")[content.split("/").length - 1];
			downloadOSSObject(objectKey, localPicPath, listener);
			break;
		}

	}
	
	/**
	 * 直接下载消息文件
	 * @param msgItemType
	 * @param content
	 */
	public static void downloadChatResourceDirect(Conversation.MsgType msgItemType, String content) {
		String objectKey;
		// Same key and path rules as downloadChatResource, but it uses the static two-argument
		// OSSPool call with no listener, so the caller gets no result or failure.
		switch (msgItemType) {
		case AUDIO:
			String[] pathAndTime = content.split("\\|time:");
			objectKey = pathAndTime[0];
			String[] filenamearray = pathAndTime[0].split("\\/");
			String localPath = GloableConfig.SDCARD_RECORD_PATH + "/" + filenamearray[filenamearray.length - 1];
			OSSPool.downloadObject(objectKey, localPath);
			break;
		case VIDEO:
			break;
		case PICTURE:
			objectKey = content;
			String localPicPath = GloableConfig.SDCARD_PICTURE_PATH + "/" + content.split("/")[content.split("/").length - 1];
			OSSPool.downloadObject(objectKey, localPicPath);
			break;
	}
}
	
	

	private static void downloadOSSObject(String objectKey, final String localPath, final ResponseListener listener) {
		// A new OSSPool is made for each download. The wrapper lets callers pass a null listener.
		OSSPool osspoll = new OSSPool();
		osspoll.downloadObject(objectKey, localPath, new ResponseListener() {
			
			@Override
			public void onResponse(ResponseResult result) {
				// isFileExist also deletes a zero-length file at localPath.
				// OSSPool.deleteObject(localPath) runs on a new thread only when the file is
				// non-empty, and the listener is notified right away without waiting for it.
				if (isFileExist(localPath)) {
					new Thread(){
						@Override
						public void run() {
							OSSPool.deleteObject(localPath);
						}	
					}.start();
				}
				if(listener != null  ){
					listener.onResponse(result);
				}
			}
			
			@Override
			public void onFailure(int statusCode, String detailMessage) {
				// Failures pass straight through, and no local file check is made.
				if(listener != null){
					listener.onFailure(statusCode, detailMessage);
				}
			}
		});
	}
	
	//判断文件是否存在（空文件会被删除）
		public static boolean isFileExist(String filepath )
		{
			// Returns true only for an existing file longer than zero bytes. An existing empty
			// file is deleted and gives false, and any exception also gives false.
			File file = new File(filepath);
			
			boolean exists = file.exists();
			try {
				if (exists) {  
					if(file.length()>0){
						return true;
					}else{
						file.delete();
						return false;
					}
				}  else {  
					return false;
				}
			} catch (Exception e) {
				return false;
			}
			 
		}

}
