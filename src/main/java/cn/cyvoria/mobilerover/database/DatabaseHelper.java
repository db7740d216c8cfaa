/*
 * Defines the local SQLite file mobilerover.db and its four tables; Android's SQLiteOpenHelper
 * calls onCreate when the file is first made and onUpgrade when the stored version is below
 * DATABASE_VERSION. Upgrading drops all four tables and rebuilds them through onCreate, so every
 * stored row is lost.
 */
package cn.cyvoria.mobilerover.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final String DATABASE_NAME = "mobilerover.db";
	/**
	 * Raising this number triggers onUpgrade on installed copies, which wipes message, advert,
	 * friend and signin.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(TAG, "onCreate");

		// Columns typed datetime get numeric affinity under SQLite's type rules, so the stored
		// form depends on what callers insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS message (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT," + "content TEXT," + "type INTEGER,"
				+ "datetime datetime," + "checked INTEGER," + "extra TEXT);");

		db.execSQL("CREATE TABLE IF NOT EXISTS advert ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + "type INTEGER,"
				+ "imagePath TEXT," + "imageUrl TEXT," + "url TEXT,"
				+ "timestamp datetime);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS friend ("
				   +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				   +"userId INTEGER," + "nickName TEXT," + "portrait_path TEXT,"
				   +"portrait_url TEXT," +"coin INTEGER);");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS signin ("
				   +"_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				   +"datetime datetime," + "type INTEGER,"
				   +"count INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "onUpgrade " + oldVersion + "->" + newVersion);
		
		if (newVersion > oldVersion) {
			db.execSQL("DROP TABLE IF EXISTS message");
			db.execSQL("DROP TABLE IF EXISTS advert");
			db.execSQL("DROP TABLE IF EXISTS friend");
			db.execSQL("DROP TABLE IF EXISTS signin");
			onCreate(db);
		}
	}

}
