/*
 * Builds the drop-down menu from an XML resource, shows it under a given view and reports the
 * picked item. The constructor fixes the order: window settings, then the content view, then
 * parsing the items into mActionItems, then the list adapter over that same list. So the rows
 * appear in XML order, and a row's position indexes mActionItems directly. setItemOnClickListener
 * may be called before or after show(), because the click handler reads the field only when a row
 * is tapped.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Drop-down menu under the title bar's "more" button. Its items are the headers of an
 * items-headers XML resource (id and title, read through R.styleable.HeaderInfo). A click
 * dismisses it, then passes the item and its position to the listener.
 */
public class PopupMenu extends PopupWindow {
    /**
     * Reused buffer for getLocationOnScreen, [0] = x and [1] = y.
     */
    private final int[] mLocation = new int[2];
    private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnItemOnClickListener mItemOnClickListener;

    public PopupMenu(Context context, int xmlRes) {
        super(context);
        // Focusable and outside-touchable together let a touch outside the menu close it, and let
        // the menu take key input such as Back while it is open.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background before outside touches and Back dismiss it; an
        // empty BitmapDrawable draws nothing.
        setBackgroundDrawable(new BitmapDrawable());
        // Inflated without a parent, since the popup window itself is the container.
        setContentView(LayoutInflater.from(context).inflate(R.layout.popup_menu_dynamic, null));

        parseItems(context, xmlRes);

        // The adapter wraps mActionItems itself, not a copy, and each row shows
        // ActionItem.toString().
        ListView listView = (ListView) getContentView().findViewById(R.id.title_list_dynamic);
        listView.setAdapter(new ArrayAdapter<ActionItem>(context, R.layout.item_popup_menu_dynamic_listview,
                                                         R.id.tv_list_item_title, mActionItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissed before the callback, so the listener may open another window or screen
                // without this menu still on top.
                dismiss();

                // With no listener set, a tap only closes the menu.
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(mActionItems.get(position), position);
                }
            }
        });
    }

    private void parseItems(Context context, int xmlRes) {
        XmlResourceParser parser = context.getResources().getXml(xmlRes);
        try {
            int type;
            // Walks every parser event. Only start tags named "header" make items; all other tags
            // are skipped, and END_DOCUMENT ends the loop.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && "header".equals(parser.getName())) {
                    TypedArray sa = context.getResources().obtainAttributes(Xml.asAttributeSet(parser),
                                                                            R.styleable.HeaderInfo);
                    // A header without android:id gets id -1; one without android:title gets a
                    // null title.
                    mActionItems.add(new ActionItem(sa.getResourceId(R.styleable.HeaderInfo_android_id, -1),
                                                    sa.getString(R.styleable.HeaderInfo_android_title)));
                    // The TypedArray is recycled after each header, before the next
                    // obtainAttributes.
                    sa.recycle();
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors become unchecked exceptions, so a broken resource makes the constructor
            // throw instead of showing a partial menu.
            throw new RuntimeException("Error parsing menu items", e);
        } catch (IOException e) {
            throw new RuntimeException("Error parsing menu items", e);
        } finally {
            // The parser is closed whether parsing finished or threw.
            parser.close();
        }
    }

    /**
     * Opens the menu at the right edge of the screen, just below the given view.
     */
    public void show(View view) {
        view.getLocationOnScreen(mLocation);
        // Anchored at the top-right with x offset 0. y is the view's screen top plus its height: a
        // view at y 100 with height 48 opens the menu at y 148.
        showAtLocation(view, Gravity.TOP | Gravity.RIGHT, 0, mLocation[1] + view.getHeight());
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        this.mItemOnClickListener = onItemOnClickListener;
    }

    public interface OnItemOnClickListener {
        public void onItemClick(ActionItem item, int position);
    }

    public static class ActionItem {
        /**
         * Taken from the header's android:id, so a listener can tell items apart by resource id as
         * well as by position.
         */
        public int id;
        public String title;

        public ActionItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        /** The list row shows this text. */
        @Override
        public String toString() {
            return title;
        }
    }
}
