/*
 * Static helpers for Android UI code: dp and pixel conversion, reading a stream into a string,
 * resolving a content or file URI to a local File, regex checks on phone numbers, passwords and
 * URLs, text spans for color or size, and a one-button dialog and toast that move to the UI thread
 * when called from elsewhere. URI resolution goes through a private query helper that hands the
 * first row of a non-empty cursor to a callback, which stores a File in a holder that the caller
 * reads after the query returns.
 */
package cn.cyvoria.libui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.cyvoria.libui.R;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class MyUtils {

    private static final int BLACK = 0xff000000;

    /**
     * Always returns 1; no argument or state affects it.
     */
    public static int getTransType() {
        return 1;
    }

    /**
     * dip转pix
     */
    public static int dip2px(Context context, float dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = dm.density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10 dp
        // at density 2.0 gives 20.5, cast to 20, and 7 dp at density 1.5 gives 11.0, cast to 11.
        // Negative results truncate toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * pix转dip
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 25 px at density 1.5 is 16.67, plus 0.5 is 17.17,
        // cast to 17.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 通过流获取String
     */
    public static String convertStream2String(InputStream inputStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len;
        byte[] buf = new byte[512];
        try {
            // Copies up to 512 bytes per read until read returns -1 at end of stream.
            while ((len = inputStream.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            inputStream.close();
            // Bytes are decoded with the platform default charset.
            return new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // On a read or close failure the stream is closed quietly and the method falls through
            // to return null, so callers must handle null.
            IOUtils.closeQuietly(inputStream);
        }
        return null;
    }

    /**
     * Receives a cursor already on its first row; the cursor is closed as soon as the call
     * returns, so it must not be kept.
     */
    private interface ContentResolverQueryCallback {
        void onCursorResult(Cursor cursor);
    }

    private static void querySource(Context context, Uri sourceUri, String[] projection,
                                    ContentResolverQueryCallback callback) {
        final ContentResolver contentResolver = context.getContentResolver();
        // Passes no selection or selection args, so the query covers every row the URI names.
        querySourceFromContentResolver(contentResolver, sourceUri, projection, null, null, callback);
    }

    private static void querySource(Context context, Uri sourceUri, String[] projection, String sel, String[] id,
                                    ContentResolverQueryCallback callback) {
        final ContentResolver contentResolver = context.getContentResolver();
        querySourceFromContentResolver(contentResolver, sourceUri, projection, sel, id, callback);
    }

    private static void querySourceFromContentResolver(
            ContentResolver contentResolver, Uri sourceUri, String[] projection, String sel, String[] id,
            ContentResolverQueryCallback callback) {
        Cursor cursor = null;
        // Any exception, including one thrown by the callback, is swallowed below, which leaves
        // the caller's holder unset.
        try {
            cursor = contentResolver.query(sourceUri, projection, sel, id, null);
            // The callback runs only when the cursor exists and has at least one row; only that
            // first-row position is handed over.
            if (cursor != null && cursor.moveToFirst()) {
                callback.onCursorResult(cursor);
            }
        } catch (Exception e) {
            // Query errors are ignored.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for a null URI or scheme, an unmatched content authority, a document id without
     * a colon, another scheme, or no matching row.
     */
    public static File getLocalFileFromUri(Context context, Uri srcUri) {
        if (srcUri == null) {
            LogUtils.e("getLocalFileFromUri", "srcUri is null.");
            return null;
        }

        LogUtils.d("getLocalFileFromUri", "srcUri is: " + srcUri.toString());

        String scheme = srcUri.getScheme();
        if (scheme == null) {
            LogUtils.e("getLocalFileFromUri", "scheme is null.");
            return null;
        }

        // One-element array so the anonymous callbacks, which can capture only effectively final
        // locals, can pass the File back; the queries run synchronously, so it is filled before
        // the return below.
        final File[] fileHolder = new File[1];

        if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
            LogUtils.d("onCursorResult", "getAuthority: " + srcUri.getAuthority());

            if (srcUri.getAuthority().equals("media")) {
                querySource(context, srcUri, new String[] {
                        MediaStore.Images.ImageColumns.DATA
                }, new ContentResolverQueryCallback() {
                    @Override
                    public void onCursorResult(Cursor cursor) {
                        // Column 0 is DATA, the only column projected.
                        fileHolder[0] = new File(cursor.getString(0));
                    }
                });
            } else if (DocumentsContract.isDocumentUri(context, srcUri)
                    && DocumentsContract.getDocumentId(srcUri).contains(":")) {
                // Takes an id like "image:42"; the part after the colon is matched against _ID.
                // An id without a colon, such as a plain download id, names no image row.
                String id = DocumentsContract.getDocumentId(srcUri).split(":")[1];
                String[] column = { MediaStore.Images.Media.DATA };
                String sel = MediaStore.Images.Media._ID + "=?";

                // The id is looked up in the external-storage images table by _ID rather than
                // through the document URI itself.
                querySource(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel,
                        new String[] { id }, new ContentResolverQueryCallback() {
                            @Override
                            public void onCursorResult(Cursor cursor) {
                                fileHolder[0] = new File(cursor.getString(0));
                            }
                        });
            }
        } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
            LogUtils.d("onCursorResult", "getPath: " + srcUri.getPath());
            // The path is used as is, with no existence check.
            fileHolder[0] = new File(srcUri.getPath());
        }

        // Stays null when no branch, or no query row, filled the holder.
        return fileHolder[0];
    }

    public static boolean checkMobilePhoneNnm(String strPhoneNum) {
        // Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18: "13812345678"
        // passes, while "16812345678" and "1381234567" fail. matches() already requires the whole
        // string to match.
        return strPhoneNum
                .matches("^(13[0-9]|14[0-9]|15[0-9]|17[0-9]|18[0-9])[0-9]{8}$");
    }

    public static boolean checkPassword(String strPwd) {
        // Accepts 6 to 20 characters, each a digit, an ASCII letter or one of : ; & # @ = _ ~ % ?
        // / . , + -; a space or any other symbol fails it.
        return strPwd.matches("^[0-9a-zA-Z:;&#@=_~%\\?\\/\\.\\,\\+\\-]{6,20}$");
    }

    public static boolean checkUrl(String strurl) {
        return strurl
                .matches("^(http://|https://)?((?:[A-Za-z0-9]+-[A-Za-z0-9]+|[A-Za-z0-9]+)\\.)+([A-Za-z]+)[/\\?\\:]?.*$");
    }

    /**
     * 将source使用colors中的色彩表中的颜色进行着色
     *
     * @param source     需要着色的字符串
     * @param start      着色开始位置
     * @param end        着色结束位置
     * @param colors     着色颜色的selector
     * @return 返回着色完成的字符串
     */
    public static CharSequence formatString(final CharSequence source,
                                            final int start, final int end, final ColorStateList colors) {
        final SpannableString text = new SpannableString(source);
        // Size 0 and a null family leave those attributes as they are, so only the color changes.
        // The span covers start up to end exclusive, and EXCLUSIVE_EXCLUSIVE keeps text later
        // inserted at either end outside it.
        text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    /**
     * 将source中指定范围的文字设置为指定字号
     *
     * @param source     需要设置字号的字符串
     * @param start      开始位置
     * @param end        结束位置
     * @param textSize   字号大小
     * @return 返回设置完成的字符串
     */
    public static CharSequence formatString(final CharSequence source,
                                            final int start, final int end, final int textSize) {
        final SpannableString text = new SpannableString(source);
        // textSize is in pixels, as TextAppearanceSpan takes it; null colors leave the color
        // unchanged.
        text.setSpan(new TextAppearanceSpan(null, 0, textSize, null, null),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return text;
    }

    private static void createAlertDialogMessage(final Context context, String title, String message, String textOk) {
        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        // show() comes before setContentView because the dialog builds its own content when first
        // shown; the custom layout set afterwards replaces it.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.alert_dialog_warning);
        // The title view is made visible only when a title is given.
        if (title != null) {
            TextView tv_title = (TextView) window.findViewById(R.id.tv_alert_dialog_title);
            tv_title.setText(title);
            tv_title.setVisibility(View.VISIBLE);
        }
        TextView tv_message = (TextView) window.findViewById(R.id.tv_alert_dialog_message);
        Button btn_ok = (Button) window.findViewById(R.id.btn_alert_dialog_ok);
        tv_message.setText(message);
        // A null textOk keeps the button label from the layout.
        if (textOk != null) {
            btn_ok.setText(textOk);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only action of the button is to close the dialog.
                alertDialog.dismiss();
            }
        });
    }

    public static void displayAlertDialogMessage(final Activity context, final String title, final String message, final String textOk) {
        // The UI-thread test goes by the thread name "main"; any other thread posts the work to
        // the activity's UI thread, so the call returns before the dialog exists.
        if ("main".equals(Thread.currentThread().getName())) {
            createAlertDialogMessage(context, title, message, textOk);
        } else {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    createAlertDialogMessage(context, title, message, textOk);
                }
            });
        }
    }

    public static void displayAlertDialogMessage(final Context context, final String title, final String message, final String textOk) {
        // Builds the dialog on the calling thread with no hop, since a plain Context has no
        // runOnUiThread.
        createAlertDialogMessage(context, title, message, textOk);
    }

    public static void showToast(final Activity ctx,final String msg){
        if ("main".equals(Thread.currentThread().getName())) {
            // Same thread test as the dialog; this path uses the application context, the posted
            // path the activity.
            Toast.makeText(ctx.getApplicationContext(),msg, Toast.LENGTH_SHORT).show();
        } else {
            ctx.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx,msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
