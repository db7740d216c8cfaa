/*
 * Writes bitmaps as PNG files into the app's external files area, under the .advert-images,
 * .portrait-images or .temp roots. Each public method checks its input, builds the directory
 * <root>/<type> and the file name <index>, and passes them to saveFile. saveFile replaces any
 * older file and returns the new path, or null on failure. The Context given to the constructor is
 * the only state and is used just to locate the external files directory.
 */
package cn.cyvoria.mobilerover.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import cn.cyvoria.mobilerover.bean.Advert;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class FileCache {
	private static final String TAG = "FileCache";
	private Context mContext;
	
	public FileCache(Context context) {
		mContext = context;
	}

	/**
	 * Creates dir if it is absent, deletes any existing <filename>.png, then compresses the bitmap
	 * into a fresh file. mkdir creates only the last level of the path.
	 */
	private String saveFile(String dir, String filename, Bitmap bitmap) {
		File dirFile = new File(dir);
		if (false == dirFile.exists()){
			Log.i(TAG, "Dir is not existed <" + dir + ">, make dir for it");
			dirFile.mkdir();
		}
		File file = new File(dir, filename + ".png");
		if (file.exists()){
			Log.i(TAG, "File is already existed <" + file.getName() + ">, delete old one");
			file.delete();
		}
		try{
			file.createNewFile();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		BufferedOutputStream bos = null;
		try{
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// The quality argument of 90 is ignored for PNG, which is lossless. A false return
			// from compress yields null, the same as an I/O error.
			if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, bos)) {
				return null;
			}
			bos.flush();
			bos.close();
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		finally {
			// Closes the stream on the early-return and exception paths, where the close above is
			// never reached.
			IOUtils.closeQuietly(bos);
		}
		// The path is dir + "/" + filename + ".png"; type 2 with index 0 gives
		// .../.advert-images/2/0.png.
		return file.getPath();
	}
	
	/**
	 * Rejects a missing context, a negative index or ad type, and an ad without a bitmap, each
	 * logged and thrown as IllegalArgumentException, then stores the bitmap under the ad's type.
	 */
	public String cacheAdFile(Advert ad, int bitmapIndex) {
		if (mContext == null) {
			Log.e(TAG, "Context is empty, FileCache is not initialized!");
			throw new IllegalArgumentException("Context is empty, failed to cache Advert <" + bitmapIndex + ">");
		}
    	if (bitmapIndex < 0){
    		Log.e(TAG, "Advert Index is invalid, invalid advert to be cached!");
    		throw new IllegalArgumentException("Advert Index is invalid, failed to cache Advert <" + bitmapIndex + ">");
		}
    	if (ad.getType() < 0){
    		Log.e(TAG, "Advert Type is invalid, invalid advert to be cached!");
    		throw new IllegalArgumentException("Advert Type is invalid, failed to cache Advert <" + ad.getType() + ">");
    	}
    	Bitmap bitmap = ad.getBitmap();
    	if (bitmap == null){
    		Log.e(TAG, "Advert Bitmap is empty, invalid advert to be cached!");
    		throw new IllegalArgumentException("Advert Bitmap is empty, failed to cache Advert <" + ad.getIdAd() + ">");
    	}
    	
    	String filePath = mContext.getExternalFilesDir(".advert-images") + "/" + ad.getType();
		String filename = Integer.toString(bitmapIndex);
		// saveFile may return null, and that null is logged and returned like a path, so callers
		// must treat null as failure.
		String path = saveFile(filePath, filename, bitmap);
		Log.i(TAG, "File is cached <" + path + "> successfully");
		return path;
	}
	
	/**
	 * Unlike the Advert overload, this one checks only the bitmap. A negative index is accepted,
	 * and index -1 gives "-1.png".
	 */
	public String cacheAdFile(int type, int bitmapIndex, Bitmap bitmap) {
    	if (bitmap == null){
    		Log.e(TAG, "Advert Bitmap is empty, invalid advert to be cached!");
    		throw new IllegalArgumentException("Bitmap is empty, failed to cache Advert <" + type + ">");
    	}
    	
    	String filePath = mContext.getExternalFilesDir(".advert-images") + "/" + type;
		String filename = Integer.toString(bitmapIndex);
		String path = saveFile(filePath, filename, bitmap);
		Log.i(TAG, "File is cached <" + path + "> successfully");
		return path;
	}
	
	public String cachePortraitFile(int type, int bitmapIndex, Bitmap bitmap){
		if (bitmap == null){
    		Log.e(TAG, "Advert Bitmap is empty, invalid advert to be cached!");
    		throw new IllegalArgumentException("Bitmap is empty, failed to cache Advert <" + type + ">");
		}
		String filePath = mContext.getExternalFilesDir(".portrait-images") + "/" + type;
		String filename = Integer.toString(bitmapIndex);
		String path = saveFile(filePath, filename, bitmap);
		Log.i(TAG, "File is cached <" + path + "> successfully");
		return path;
	}
	
	/**
	 * Same naming scheme under .temp, so a second call with the same type and index overwrites the
	 * first file.
	 */
	public String cacheTempFile(int type, int bitmapIndex, Bitmap bitmap){
		if (bitmap == null){
    		Log.e(TAG, "Advert Bitmap is empty, invalid advert to be cached!");
    		throw new IllegalArgumentException("Bitmap is empty, failed to cache Advert <" + type + ">");
		}
		String filePath = mContext.getExternalFilesDir(".temp") + "/" + type;
		String filename = Integer.toString(bitmapIndex);
		String path = saveFile(filePath, filename, bitmap);
		Log.i(TAG, "File is cached <" + path + "> successfully");
		return path;
	}
}
