/*
 * Keeps two small "recent and current" lists as JSON strings in AppContext: the phones and
 * portraits shown on the login screen, and the traffic card numbers. It also checks ICCIDs and
 * draws QR codes. Both save methods make the same round trip. They read the stored string and
 * parse it, or start a new holder, then put the new entry at the front of its list and mark it
 * current. Finally they write the whole holder back under the same key.
 */
package cn.cyvoria.mobilerover.utils;

import android.graphics.Bitmap;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.activity.LoginActivity;
import cn.cyvoria.mobilerover.bean.TrafficCardNumber;
import cn.cyvoria.mobilerover.bean.UserPhoneFace;
import cn.cyvoria.mobilerover.bean.UserPhoneFaceItem;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's helpers: those of libui's MyUtils plus the app-specific ones below.
 */
public class MyUtils extends cn.cyvoria.libui.utils.MyUtils {

    private static final String TAG = "MyUtils";
    /**
     * The AppContext key for the card number JSON; the phone list is stored under LoginActivity's
     * key instead.
     */
    private static final String KEY_TRAFFIC_CARD_NUMBER = "KEY_TRAFFIC_CARD_NUMBER";

    /**
     * Remembers the phone number and portrait of the user who just logged in, for the login
     * screen's phone list (key LoginActivity.LOGIN_USER_PHONE_FACE). The item becomes the current
     * one and moves to the front of the list; an older entry with the same phone is replaced.
     */
    public static void saveUserPhoneFaceStr(UserPhoneFaceItem item) {
        // When nothing is stored yet this is null, and parsing is skipped.
        String str = AppContext.get(LoginActivity.LOGIN_USER_PHONE_FACE, null);
        UserPhoneFace userPhoneFace = null;
        if (!StringUtils.isEmpty(str)) {
            userPhoneFace = JsonUtils.toBean(UserPhoneFace.class, str.getBytes());
        }
        // If parsing yields no object, an empty holder is used, so a first save still works.
        if (userPhoneFace == null) {
            userPhoneFace = new UserPhoneFace();
        }
        List<UserPhoneFaceItem> all = userPhoneFace.getAllPhoneFaceItem();
        if (all == null) {
            all = new ArrayList<UserPhoneFaceItem>();
        }
        // Removes every entry with the same phone, not just the first, through the iterator so the
        // list can shrink inside the loop. Entries without a phone are never removed, and an item
        // whose own phone is null removes nothing.
        Iterator<UserPhoneFaceItem> it = all.iterator();
        while (it.hasNext()) {
            String phone = it.next().getPhone();
            if (phone != null && phone.equals(item.getPhone())) {
                it.remove();
            }
        }
        // Example: stored [A, B] plus a new item for B's phone becomes [new B, A], and the new
        // item is also the current one.
        all.add(0, item);
        userPhoneFace.setCurrentPhoneFaceItem(item);
        userPhoneFace.setAllPhoneFaceItem(all);
        // A write failure is only logged, and the stored string keeps its previous content.
        try {
            AppContext.set(LoginActivity.LOGIN_USER_PHONE_FACE, JsonUtils.MAPPER.writeValueAsString(userPhoneFace));
        } catch (IOException e) {
            LogUtils.e(TAG, "saveUserPhoneFaceStr: " + e);
        }
    }

    /**
     * Saves cardNo as the current traffic card number (JSON TrafficCardNumber under
     * "KEY_TRAFFIC_CARD_NUMBER"), first in the list of known numbers. An empty number is not saved.
     */
    public static void saveTrafficCardNumberStr(String cardNo) {
        if (StringUtils.isEmpty(cardNo)) {
            return;
        }
        String str = AppContext.get(KEY_TRAFFIC_CARD_NUMBER, null);
        TrafficCardNumber number = null;
        if (!StringUtils.isEmpty(str)) {
            number = JsonUtils.toBean(TrafficCardNumber.class, str.getBytes());
        }
        if (number == null) {
            number = new TrafficCardNumber();
        }
        List<String> all = number.getAllNumbers();
        if (all == null) {
            all = new ArrayList<String>();
        }
        // Drops the earlier copy so the number appears once, e.g. [111, 222] and saving 222 gives
        // [222, 111]. remove(Object) drops only the first match, which is enough because this
        // method never inserts a duplicate.
        all.remove(cardNo);
        all.add(0, cardNo);
        number.setCurrentNumber(cardNo);
        number.setAllNumbers(all);
        try {
            AppContext.set(KEY_TRAFFIC_CARD_NUMBER, JsonUtils.MAPPER.writeValueAsString(number));
        } catch (IOException e) {
            LogUtils.e(TAG, "saveTrafficCardNumberStr: " + e);
        }
    }

    /**
     * A SIM card ICCID: "89" followed by 17 or 18 letters or digits (some carriers use letters).
     */
    public static boolean regexICCID(String iccid) {
        // The total length is 19 or 20: the two fixed characters plus 17 or 18 more.
        return iccid.matches("^89[0-9A-Za-z]{17,18}$");
    }

    /**
     * A QR code of content as a black-on-white bitmap about size pixels square (never smaller than
     * the code needs). Null if the content cannot be encoded.
     */
    public static Bitmap createQRCode(String content, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // UTF-8 lets Chinese text be encoded, and a margin of 1 keeps a one-module quiet border
        // instead of the library's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            LogUtils.e(TAG, "createQRCode: " + e);
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // A row-major ARGB buffer: pixel (x, y) sits at y * width + x, which matches the stride
        // width passed to setPixels.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
