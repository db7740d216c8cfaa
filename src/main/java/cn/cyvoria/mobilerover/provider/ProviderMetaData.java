/*
 * Holds the names that providers and their clients share. For each of four tables, a nested class
 * gives the SQLite table name, content authority, content URI, column names and default sort
 * order. The two MIME types at the top carry no table-specific part and are the ones getType
 * returns.
 */
package cn.cyvoria.mobilerover.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderMetaData {

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.cyvoria.mobilerover";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.cyvoria.mobilerover";
	
    /**
     * BaseColumns brings _ID = "_id" and _COUNT = "_count". Each *_ID constant in these classes is
     * also "_id", so the two names refer to the same column.
     */
    public static final class SignInColumns implements BaseColumns {
    	public static final String TABLE_NAME = "signin";
    	public static final String AUTHORITY = "cn.cyvoria.provider.mobilerover.signin";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/signins");
    	public static final String SIGNIN_ID = "_id";
    	public static final String SIGNIN_REWARDTYPE = "type";
    	public static final String SIGNIN_REWARDCOUNT = "count";
    	public static final String SIGNIN_DATETIME = "datetime";
    	
    	/**
    	 * Sorting by descending _id lists the most recently inserted rows first, as long as ids
    	 * grow with each insert.
    	 */
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
	
    public static final class FriendColumns implements BaseColumns {
    	public static final String TABLE_NAME = "friend";
    	public static final String AUTHORITY = "cn.cyvoria.provider.mobilerover.friend";
    	/**
    	 * insert returns row URIs built on this value, and query and getType resolve them through
    	 * the "friends/#" pattern.
    	 */
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/friends");
    	public static final String FRIEND_ID = "_id";
    	public static final String USER_ID = "userId";
    	public static final String NICK_NAME = "nickName";
    	/**
    	 * FriendContentProvider requires the two portrait columns and coin on every insert, along
    	 * with userId and nickName.
    	 */
    	public static final String PORTRAIT_PATH = "portrait_path";
    	public static final String PORTRAIT_URL = "portrait_url";
    	public static final String COIN = "coin";
    	
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    }
    
    public static final class AdvertColumns implements BaseColumns {
    	public static final String TABLE_NAME = "advert";
    	public static final String AUTHORITY = "cn.cyvoria.provider.mobilerover.advert";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/adverts");
    	public static final String ADVERT_ID = "_id";
    	/**
    	 * Column names such as "type" and "datetime" repeat across tables; each is a separate
    	 * column of its own table.
    	 */
    	public static final String ADVERT_TYPE = "type";
    	public static final String ADVERT_IMAGE_PATH = "imagePath";
    	public static final String ADVERT_IMAGE_URL = "imageUrl";
    	public static final String ADVERT_URL = "url";
    	public static final String ADVERT_TIMESTAMP = "timestamp";
    	
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    }

    public static final class MessageColumns implements BaseColumns {
    	public static final String TABLE_NAME = "message";
    	public static final String AUTHORITY = "cn.cyvoria.provider.mobilerover.message";
    	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");
    	public static final String MESSAGE_ID = "_id";
    	public static final String MESSAGE_TYPE = "type";
    	public static final String MESSAGE_TITLE = "title";
    	public static final String MESSAGE_CONTENT = "content";
    	public static final String MESSAGE_EXTRA = "extra";
    	public static final String MESSAGE_DATETIME = "datetime";
    	public static final String MESSAGE_CHECKED = "checked";
    	
    	public static final String DEFAULT_SORT_ORDER = "_id desc";
    }

}
