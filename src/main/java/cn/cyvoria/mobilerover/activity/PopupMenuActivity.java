/*
 * Runs a pick-one menu as an activity started for a result. The caller passes an action, an
 * optional title and description, and an item resource that bindDataFromRes turns into
 * mPopupItems. initView reads the intent, restyles or hides the title bar, adds a description
 * header when there is text, and chooses text-only rows for the gender and user-logo actions;
 * showListItem then binds the adapter. Tapping a row returns its id under "itemId" with RESULT_OK,
 * while tapping the blank area just finishes.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.LogUtils;

import java.util.ArrayList;

public class PopupMenuActivity extends BaseActivity {
	private static final String TAG = "PopupMenuActivity";

	private String mActionStr;
	private String mTitleStr;
	private CharSequence mDescriptionStr;
	private int itemResId;

	private ListView mLvPopupMenu;
	private BaseAdapter mPopupAdapter;
	private View white_space;

	/**
	 * True when the two header views were added, which shifts item positions by 2.
	 */
	private boolean bHeaderAdded;
	/**
	 * Fixed once in initView, so every row, recycled or new, uses the same layout.
	 */
	private boolean bOnlyTextList;

	// 用于存放弹出菜单项目的list。
	private ArrayList<ItemsHeader> mPopupItems = new ArrayList<ItemsHeader>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_popupmenu,
				R.string.text_popup_menu_pay_title);
		initView();
		showListItem();
	}

	public View showSimpleListItem(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(PopupMenuActivity.this,
					R.layout.item_simple_listview, null);
		}
		ImageView ivpayicon = (ImageView) convertView
				.findViewById(R.id.iv_list_item_img);
		ivpayicon.setVisibility(View.VISIBLE);
		// The icon is forced visible and the details arrow hidden on every bind, whatever state a
		// recycled row had.
		ivpayicon.setImageResource(mPopupItems.get(position).iconRes);
		TextView tvListTitle = (TextView) convertView
				.findViewById(R.id.tv_list_item_title);
		tvListTitle.setText(mPopupItems.get(position).titleRes);
		ImageView ivDetails = (ImageView) convertView
				.findViewById(R.id.iv_list_item_details);
		ivDetails.setVisibility(View.GONE);
		return convertView;
	}

	public View showTextListItem(int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(PopupMenuActivity.this,
					R.layout.item_text_listview, null);
		}
		TextView tvListTitle = (TextView) convertView
				.findViewById(R.id.tv_text_item_title);
		tvListTitle.setText(mPopupItems.get(position).titleRes);
		return convertView;
	}

	private void showListItem() {
		mLvPopupMenu.setAdapter(mPopupAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPopupItems.size();
			}

			@Override
			public Object getItem(int position) {
				return mPopupItems.get(position);
			}

			// Returns the item's own id, not its position; onItemClick sends this id back to the
			// caller.
			@Override
			public long getItemId(int position) {
				ItemsHeader header = mPopupItems.get(position);
				return header.id;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
                View view;
                if (bOnlyTextList) {
                    view = showTextListItem(position, convertView, parent);
                } else {
                    view = showSimpleListItem(position, convertView, parent);
                }
				return view;
			}
		});
	}

	private void initView() {
		Intent intent = getIntent();
		mActionStr = intent.getAction();
		// Both show methods always put these extras, and the short form puts null for title and
		// description.
		mTitleStr = (String) intent.getExtras().get("title");
		mDescriptionStr = (CharSequence) intent.getExtras().get("description");
		itemResId = intent.getExtras().getInt("itemResId");

		bindDataFromRes(this, itemResId, mPopupItems);

        RelativeLayout activity_title = (RelativeLayout) findViewById(R.id.activity_title);
        activity_title.setBackgroundColor(getResources().getColor(android.R.color.white));
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton)findViewById(R.id.btn_back);
        btn_back.setImageResource(R.mipmap.ic_popup_close);
		TextView tv_tiltle = (TextView) findViewById(R.id.tv_tiltle);
		tv_tiltle.setTextColor(getResources().getColor(R.color.text_title_color));
		// With no title the whole title bar is hidden; the short show method always takes this
		// path.
		if ((mTitleStr == null) || (mTitleStr.length() <= 0)) {
            activity_title.setVisibility(View.GONE);
		} else {
			tv_tiltle.setText(mTitleStr);
		}

		mLvPopupMenu = (ListView) findViewById(R.id.lv_popup_menu);

		if ((mDescriptionStr == null) || (mDescriptionStr.length() <= 0)) {
			bHeaderAdded = false;
		} else {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View popupMenuHeader = layoutInflater.inflate(
					R.layout.header_popup, mLvPopupMenu, false);
			TextView tv_popup_header = (TextView) popupMenuHeader
					.findViewById(R.id.tv_popup_header);
			tv_popup_header.setText(mDescriptionStr);
	        // The empty view plus the description header give two list positions before the first
	        // item, matched by the offset in onItemClick.
	        mLvPopupMenu.addHeaderView(new View(this), null, true);
			mLvPopupMenu.addHeaderView(popupMenuHeader, null, true);
			bHeaderAdded = true;
		}

		if (MRIntents.ACTION_SHOW_POPUP_GENDER.equals(mActionStr)) {
			bOnlyTextList = true;
		} else if (MRIntents.ACTION_SHOW_POPUP_USER_LOGO.equals(mActionStr)) {
			bOnlyTextList = true;
		}

		white_space = findViewById(R.id.white_space);
		white_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult leaves the platform default RESULT_CANCELED for the
				// caller.
				finish();
			}
		});

		mLvPopupMenu.setOnItemClickListener(mPopupListListener);
		}

    private AdapterView.OnItemClickListener mPopupListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // When a header is present, positions 0 and 1 are the headers and are ignored. For
            // example, a tap at position 3 reads the id of item 1.
            if (!bHeaderAdded || ((bHeaderAdded) && (position >= 2))) {
                Intent intent = new Intent();
                int itemId = (int) mPopupAdapter.getItemId((bHeaderAdded) ? (position - 2) : position);
                LogUtils.d(TAG, "onItemClick itemId: " + itemId);
                intent.putExtra("itemId", itemId);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

	/**
	 * Short form: with no title or description, the menu shows neither a title bar nor a header.
	 */
	public static void show(Activity activity, String action, int requestCode,
							int itemResId) {
		Intent intent = new Intent(activity, PopupMenuActivity.class);
		intent.setAction(action);
		intent.putExtra("title", (String) null);
		intent.putExtra("description", (String) null);
		intent.putExtra("itemResId", itemResId);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void show(Activity activity, String action, int requestCode,
			String title, CharSequence description, int itemResId) {
		Intent intent = new Intent(activity, PopupMenuActivity.class);
		intent.setAction(action);
		intent.putExtra("title", title);
		intent.putExtra("description", description);
		intent.putExtra("itemResId", itemResId);
		activity.startActivityForResult(intent, requestCode);
	}
}
