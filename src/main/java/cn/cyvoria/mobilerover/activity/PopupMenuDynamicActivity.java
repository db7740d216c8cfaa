/*
 * Shows a popup-style list of the saved traffic card numbers followed by one extra entry for other
 * recharge queries, and returns the tapped row to the caller. A caller starts it with either show
 * overload, which puts the title and the extra entry's text into the intent. onCreate then reads
 * those extras in initView and builds the row list in setDynamicPopupItems. A row tap sends the
 * position and row text back through setResult. The close button or a tap on the blank area ends
 * the popup without a result.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.bean.TrafficCardNumber;
import cn.cyvoria.mobilerover.utils.JsonUtils;
import cn.cyvoria.mobilerover.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuDynamicActivity extends BaseActivity {
    private static final String TAG = "PopupMenuDynamicActivity";
    private ListView mLvPopupMenuDynamic;
    private String mTitleStr;
    private View white_space_dynamic;
    /**
     * Starts at 0, so the first saved number shows the check mark until a row is tapped.
     */
    private int choosePosition;
    private int itemResId;
    private String otherRechargeQuery;

    /**
     * setDynamicPopupItems swaps in a new list after the adapter is attached; every adapter method
     * reads this field, so the adapter sees the new list.
     */
    private List<String> mPopupDynamicItems = new ArrayList<String>();
    private BaseAdapter mPopupDynamicAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mPopupDynamicItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return showSimpleListItem(position, convertView, parent);
        }

        @Override
        public Object getItem(int position) {
            return mPopupDynamicItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    };

    private AdapterView.OnItemClickListener mPopupListListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The extra is named cardNo but holds the tapped row's text, so the last row returns
            // the otherRechargeQuery text rather than a number.
            choosePosition = position;
            mPopupDynamicAdapter.notifyDataSetChanged();
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("cardNo", mPopupDynamicItems.get(position));
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first: it stores otherRechargeQuery, which setDynamicPopupItems then
        // appends as the last row.
        super.onCreate(savedInstanceState, R.layout.activity_popup_menu_dynamic, R.string.text_popup_menu_choose_card_title);
        initView();
        setDynamicPopupItems();
    }

    private void initView() {
        Intent intent = getIntent();
        // Both show overloads put extras, so getExtras() is non-null when the popup is launched
        // through them.
        mTitleStr = (String) intent.getExtras().get("title");
        otherRechargeQuery = (String) intent.getExtras().get("otherRechargeQuery");

        RelativeLayout activity_title = (RelativeLayout) findViewById(R.id.activity_title);
        activity_title.setBackgroundColor(getResources().getColor(android.R.color.white));
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.GONE);

        ImageButton btn_next_close = (ImageButton) findViewById(R.id.iv_btn_next);
        btn_next_close.setVisibility(View.VISIBLE);
        btn_next_close.setImageResource(R.mipmap.ic_popup_close);
        btn_next_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tv_tiltle = (TextView) findViewById(R.id.tv_tiltle);
        tv_tiltle.setTextColor(getResources().getColor(R.color.text_title_color));
        // A null or empty title hides the whole title bar, including the close button, so only the
        // blank area can dismiss the popup.
        if (mTitleStr != null && mTitleStr.length() > 0) {
            tv_tiltle.setText(mTitleStr);
        } else {
            activity_title.setVisibility(View.GONE);
        }

        mLvPopupMenuDynamic = (ListView) findViewById(R.id.lv_popup_menu_dynamic);
        white_space_dynamic = findViewById(R.id.white_space_dynamic);
        white_space_dynamic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLvPopupMenuDynamic.setAdapter(mPopupDynamicAdapter);
        mLvPopupMenuDynamic.setOnItemClickListener(mPopupListListener);
    }

    public View showSimpleListItem(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(this, R.layout.item_simple_listview, null);
        }
        TextView tvListTitle = (TextView) convertView.findViewById(R.id.tv_list_item_title);
        // The last row is the other-recharge entry: it gets the progress colour and no prefix,
        // while card rows get the query-number string in front.
        if (position == mPopupDynamicItems.size() - 1) {
            tvListTitle.setTextColor(getResources().getColor(R.color.progress_color));
            tvListTitle.setText(mPopupDynamicItems.get(position));
        } else {
            tvListTitle.setTextColor(getResources().getColor(R.color.text_title_color));
            tvListTitle.setText(getString(R.string.text_query_traffic_card_num) + mPopupDynamicItems.get(position));
        }
        ImageView ivdetails = (ImageView) convertView.findViewById(R.id.iv_list_item_details);
        // The check mark never appears on the last row; with two saved numbers (size 3),
        // choosePosition 0 marks row 0, but choosePosition 2 marks nothing.
        if (position == choosePosition && choosePosition < mPopupDynamicItems.size() - 1) {
            ivdetails.setVisibility(View.VISIBLE);
            ivdetails.setImageResource(R.mipmap.ic_traffic_card_choose);
        } else {
            ivdetails.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /*
     * 弹窗条目内容：已保存的流量卡号，末尾加上其他充值查询项
     */
    private void setDynamicPopupItems() {
        // The saved numbers are stored as a JSON string; a missing or empty value gives a list
        // holding only the extra entry.
        String strNum = AppContext.get("KEY_TRAFFIC_CARD_NUMBER", null);
        if (!StringUtils.isEmpty(strNum)) {
            TrafficCardNumber trafficCardNumber = JsonUtils.toBean(TrafficCardNumber.class, strNum.getBytes());
            mPopupDynamicItems = trafficCardNumber.getAllNumbers();
        } else {
            mPopupDynamicItems = new ArrayList<String>();
        }
        // The extra entry is always appended, so the list has at least one row and its last index
        // is always that entry.
        mPopupDynamicItems.add(otherRechargeQuery);
    }

    /*
     * 弹窗没有标题和引述
     */
    public static void show(Activity activity, String action, int requestCode, String otherRechargeQuery) {
        // This overload sets the intent action and passes a null title, so the title bar is
        // hidden.
        Intent intent = new Intent(activity, PopupMenuDynamicActivity.class);
        intent.setAction(action);
        intent.putExtra("title", (String) null);
        intent.putExtra("description", (String) null);
        intent.putExtra("otherRechargeQuery", otherRechargeQuery);
        activity.startActivityForResult(intent, requestCode);
    }

    /*
     * 弹窗有标题和引述
     */
    public static void show(Activity activity, String action, int requestCode, String title, CharSequence description,
            String otherRechargeQuery) {
        // Unlike the other overload, this one sets no intent action.
        Intent intent = new Intent(activity, PopupMenuDynamicActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("otherRechargeQuery", otherRechargeQuery);
        activity.startActivityForResult(intent, requestCode);
    }

}
