/*
 * Builds a QQ share from a QqShareEntity. The constructor creates the Tencent instance for APP_ID.
 * sendToQq copies the entity's title, summary, target address, image and type into a Bundle and
 * passes it to shareToQQ, together with the held activity and the caller's listener. The entity is
 * read only at send time.
 */
package cn.cyvoria.mobilerover.org.qq;

import android.app.Activity;
import android.os.Bundle;

import cn.cyvoria.mobilerover.bean.QqShareEntity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Shares a web page link to QQ. The image is an address ("http...") or a local file path.
 */
public class QqEntry {
	public static final String APP_ID = "YOUR_QQ_APP_ID";

	private Activity mActivity;
	private QqShareEntity mEntity;
	private Tencent mTencent;

	public QqEntry(Activity activity, QqShareEntity entity) {
		mActivity = activity;
		mEntity = entity;
		mTencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
	}

	public void sendToQq(IUiListener listener) {
		Bundle params = new Bundle();
		params.putString(Tencent.SHARE_TITLE, mEntity.getTitle());
		params.putString(Tencent.SHARE_SUMMARY, mEntity.getDesc());
		params.putString(Tencent.SHARE_TARGET_URL, mEntity.getUrl());
		String image = mEntity.getImageUrl();
		if (image != null && image.startsWith("http")) {
			params.putString(Tencent.SHARE_IMAGE_URL, image);
		} else {
			params.putString(Tencent.SHARE_IMAGE_LOCAL_URL, image);
		}
		params.putInt(Tencent.SHARE_TYPE, mEntity.getType());
		mTencent.shareToQQ(mActivity, params, listener);
	}
}
