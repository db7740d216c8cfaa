/*
 * A drop-down PopupWindow that lists ActionDynamicItem titles under an anchor view and reports the
 * tapped item to a listener. The constructor sizes and styles the window and wires the click
 * handler. show builds a fresh adapter over the current item list before showing, so changes made
 * by addAction and cleanAction appear at the next show. The list given to the constructor is the
 * one stored and changed, not a copy.
 */
package cn.cyvoria.mobilerover.activity;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.ActionDynamicItem;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuDynamic extends PopupWindow {
	protected final int LIST_PADDING = 10;
	private Rect mRect = new Rect();
	private final int[] mLocation = new int[2];
	private int mScreenWidth, mScreenHeight;
	private int popupGravity = 0;
	private Context mContext;
	private ListView mListView;
	private List<ActionDynamicItem> mActionDynamicItems = new ArrayList<ActionDynamicItem>();
	private boolean mIsDirty;
	private OnItemOnClickListener mItemOnClickListener;

	/**
	 * The window wraps its content in both width and height.
	 */
	public PopupMenuDynamic(Context context, List<ActionDynamicItem> data){
		this(context,  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, data);
	}

	public PopupMenuDynamic(Context context, int width, int height, List<ActionDynamicItem> data) {
		mContext = context;
		mActionDynamicItems = data;
		// Being focusable and outside-touchable, together with the background drawable set below,
		// lets taps outside the window dismiss it.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);

		 // 设置弹窗的宽，高
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		setWidth(width);
		setHeight(height);

		setBackgroundDrawable(new BitmapDrawable());
		setContentView(LayoutInflater.from(mContext).inflate(R.layout.popup_menu_dynamic, null));

		// title list
		initUI();
	}

	private void initUI() {
		mListView = (ListView) getContentView().findViewById(R.id.title_list_dynamic);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The window is dismissed before the listener runs; position indexes
				// mActionDynamicItems directly because this list adds no header views.
				dismiss();

				if (mItemOnClickListener != null) {
					mItemOnClickListener.onItemClick(mActionDynamicItems.get(position), position);
				}
			}
		});
	}

	public void show(final View view) {
		view.getLocationOnScreen(mLocation);

		// mRect keeps the anchor's screen bounds as they are at show time.
		mRect.set(mLocation[0], mLocation[1], mLocation[0]+ view.getWidth(), mLocation[1]
				+ view.getHeight());

		populateActions();

		// The popup is placed under the anchor, aligned to its left edge.
		showAsDropDown(view);
	}

	/**
	 * 重新绘制actionitem
	 */
	private void populateActions() {

		mIsDirty = false;

		mListView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionDynamicItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionDynamicItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is the position, matching what the click handler passes on.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_popup_menu_dynamic_listview, null);
				}
				TextView title = (TextView)convertView.findViewById(R.id.tv_list_item_title);
				title.setText(mActionDynamicItems.get(position).getTitle());
				return convertView;
			}
		});
	}

	/**
	 * set action list
	 */
	public void addAction(ActionDynamicItem action) {
		if (action != null) {
			mActionDynamicItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * clean actions
 	 */
	public void cleanAction() {
		if (!mActionDynamicItems.isEmpty()) {
			mActionDynamicItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * get actionitem
	 */
	public ActionDynamicItem getAction(int position) {
		// Out-of-range positions, negative or at least the size, return null instead of throwing.
		if (position < 0)
			return null;
		if (position >= mActionDynamicItems.size())
			return null;
		return mActionDynamicItems.get(position);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public interface OnItemOnClickListener {
		public void onItemClick(ActionDynamicItem item, int position);
	}
}
