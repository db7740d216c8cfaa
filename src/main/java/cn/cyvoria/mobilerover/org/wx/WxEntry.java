/*
 * Wraps a WeChat API object that the constructor creates and registers under APP_ID; all the
 * methods share it. sendToWx turns the entity's address, title, description and optional thumbnail
 * into a web page message and sends it. It returns whether the request was handed over. sendToWx
 * is the only method that reads the entity.
 */
package cn.cyvoria.mobilerover.org.wx;

import android.content.Context;
import android.graphics.Bitmap;

import cn.cyvoria.mobilerover.bean.WxShareEntity;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares a web page link to WeChat (type 0 = a chat, 1 = moments) and opens WeChat. The entity
 * may be null when only isWXAppInstalled/openWx are used.
 */
public class WxEntry {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Thumbnails are scaled to 120 by 120 pixels whatever the original aspect ratio.
	 */
	private static final int THUMB_SIZE = 120;

	private IWXAPI mApi;
	private WxShareEntity mEntity;

	public WxEntry(Context context, WxShareEntity entity) {
		mEntity = entity;
		mApi = WXAPIFactory.createWXAPI(context, APP_ID);
		mApi.registerApp(APP_ID);
	}

	public boolean isWXAppInstalled() {
		return mApi.isWXAppInstalled();
	}

	public boolean openWx() {
		return mApi.openWXApp();
	}

	public boolean sendToWx() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = mEntity.getUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = mEntity.getTitle();
		msg.description = mEntity.getDesc();
		Bitmap thumb = mEntity.getThumb();
		if (thumb != null) {
			// WeChat wants a small thumbnail, so the picture is scaled down before compressing.
			Bitmap small = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect.
			small.compress(Bitmap.CompressFormat.PNG, 100, out);
			msg.thumbData = out.toByteArray();
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds is appended, so each request gets its own transaction
		// tag.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Any type other than 1, including 0, goes to a chat.
		req.scene = mEntity.getType() == 1 ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		return mApi.sendReq(req);
	}
}
