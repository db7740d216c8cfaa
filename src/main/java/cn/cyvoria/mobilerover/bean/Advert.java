/*
 * Plain holder filled through setters, with no JSON mapping and no Entity base, so app code builds
 * it rather than parsing it from a server answer.
 */
package cn.cyvoria.mobilerover.bean;

import android.graphics.Bitmap;

/**
 * An advert image held locally for the file cache: its id, its type (the cache subdirectory) and
 * the bitmap.
 */
public class Advert {
    private int idAd;
    private int type;
    /**
     * Held by reference; the setter neither copies nor recycles the bitmap.
     */
    private Bitmap bitmap;

    public int getIdAd() {
        return idAd;
    }

    public void setIdAd(int idAd) {
        this.idAd = idAd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
