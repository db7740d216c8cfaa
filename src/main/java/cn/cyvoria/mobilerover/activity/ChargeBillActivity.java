/*
 * Shows bill packages in a grid and starts a password-checked purchase. onCreate fills
 * mTariffWidgetItems from R.xml.bill_items only when isGetFlowInfo is set; otherwise it shows a
 * prompt dialog instead. The adapter draws the items, and a click marks one as selected through
 * resetListType. The buy button reads the selected item's coin price into mPayCoins and opens an
 * InputDialog for the password. Its result comes back in onActivityResult, which sends the
 * encrypted password to verifyPasswd, and mVerifyPasswdHandler then opens the payment menu when
 * the user's coins fall short of mPayCoins.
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
import android.widget.Button;
import android.widget.GridView;

import cn.cyvoria.libui.views.MyGridView;
import cn.cyvoria.mobilerover.Constant.NetWorkCode;
import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MD5Utils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import java.util.ArrayList;

/**
 * User is able to update bill
 * 
 */
public class ChargeBillActivity extends ChargeFeesActivity implements View.OnClickListener {
    // Tariff package adapter
    private OperatorTariffWidgetAdapter mOperatorTariffWidgetAdapter;

    // Store tariff package item data
    private ArrayList<ItemsHeader> mTariffWidgetItems = new ArrayList<ItemsHeader>();

    /**
     * Decides in initViewData between loading bill_items and showing the prompt dialog.
     */
    private boolean isGetFlowInfo;

    private static final String TAG = "ChargeBillActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,
                R.layout.activity_chargebill, R.string.text_charge_bill);

        initViewData();

        initView();

        startSlideFinish(findViewById(R.id.ll_chargebill_slidingview));

    }

    private void initView() {
        GridView gridview = (MyGridView) findViewById(R.id.tariff_list);
        mOperatorTariffWidgetAdapter = new OperatorTariffWidgetAdapter();
        gridview.setAdapter(mOperatorTariffWidgetAdapter);
        gridview.setOnItemClickListener(mTariffListener);

        Button btnbuy = (Button) this.findViewById(R.id.btn_buy);
        btnbuy.setOnClickListener(this);
    }

    private void initViewData() {
        if (!isGetFlowInfo) {
            WarningDialog.show(ChargeBillActivity.this, 0,
                    0, getString(R.string.text_prompt),
                    getString(R.string.text_to_be_developed),
                    null, null, getString(R.string.text_ok));
        } else {
            bindDataFromRes(this, R.xml.bill_items, mTariffWidgetItems);
        }
    }

    /**
     * Tariff package adapter
     */
    public class OperatorTariffWidgetAdapter extends BaseAdapter {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. Inflating with attachToRoot false leaves
            // adding the row to the GridView.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.tariffwidget_item, parent, false);
            }

            LogUtils.d(TAG, "getView position: " + position);

            // Every row, new or recycled, is bound again to its item, so a reused view never keeps
            // an earlier item's data.
            updateView(convertView, mTariffWidgetItems.get(position), true);

            return convertView;
        }

        @Override
        public int getCount() {
            LogUtils.d(TAG,  "getCount size: " + mTariffWidgetItems.size());
            return mTariffWidgetItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mTariffWidgetItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            ItemsHeader header = mTariffWidgetItems.get(position);
            // Returns the id stored in the item's header, not its position.
            return header.id;
        }
    }

    /**
     * Tariff package click called back
     */
    private AdapterView.OnItemClickListener mTariffListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Get the selected traffic package id
            int itemId = (int) mOperatorTariffWidgetAdapter.getItemId(position);

            LogUtils.d(TAG,  "onItemClick position: " + position);
            // resetListType updates the selection state in the list, and notifyDataSetChanged
            // makes the visible rows redraw to show it.
            resetListType(mTariffWidgetItems, position);

            mOperatorTariffWidgetAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK and non-null data is handled. The itemId extra names
        // the button pressed in the dialog or menu.
        if ((requestCode == 0 && resultCode == Activity.RESULT_OK) && data != null) {
            int itemId = (Integer) data.getExtras().get("itemId");

            switch (itemId) {
            // Click the OK
            case R.id.btn_input_dialog_ok:
                LogUtils.d(TAG, "onActivityResult btn_input_dialog_ok");
                // The typed password is prefixed with the phone number before MD5Utils.encrypt,
                // the same form ChangePasswordActivity uses, and verifyPasswd answers through
                // mVerifyPasswdHandler.
                String encryptPassword = MD5Utils.encrypt(mUser.getPhoneNum()
                        + (String) data.getExtras().get("password"));
                NetWorkRequest.verifyPasswd(getApplicationContext(), encryptPassword,
                        mVerifyPasswdHandler);
                break;
            // Click the warning dialog right button
            case R.id.btn_warning_dialog_right:
                LogUtils.d(TAG, "onActivityResult warning_dialog");
                finish();
                break;
            case R.id.pay_by_wx:
                LogUtils.d(TAG, "onActivityResult pay_by_wx");

                break;

            case R.id.pay_by_ali:
                LogUtils.d(TAG, "onActivityResult pay_by_ali");

                break;
            }
        } else {
            LogUtils.d(TAG,
                    "onActivityResult Result not correct!!! return!");
        }
    }

    /**
     * Checks the payment password and shows the payment options
     * when the user's coins are not enough.
     */
    private CyvoRiaResponseHandler mVerifyPasswdHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            // When the balance already covers mPayCoins, this handler does nothing more.
            if (mUser.getCoin() < mPayCoins) {
                
                // Show pay option menu
                PopupMenuActivity.show(ChargeBillActivity.this,
                        MRIntents.ACTION_SHOW_POPUP_BUY,
                        0, getString(R.string.text_popup_menu_pay_title),
                        null,
                        R.xml.popup_pay_items);
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            LogUtils.d(TAG, "mVerifyPasswdHandler onError: " + errCode);
            // PASSWD_NOT_CONSISTENT is reported as an illegal password; every other code is left
            // to showHttpResult.
            if (errCode == NetWorkCode.PASSWD_NOT_CONSISTENT) {
                MyUtils.showToast(ChargeBillActivity.this,
                        getString(R.string.text_pwd_illegal));
            } else {
                showHttpResult(errCode);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_buy:
            // Check if any package item selected
            if (mSelPosition == -1) {
                MyUtils.showToast(this,
                        getString(R.string.text_toast_choose_package));
            } else {
                // Get the selected package item 
                ItemsHeader header = mTariffWidgetItems.get(mSelPosition);
                if (header != null) {
                    // summaryRes holds the package price in coins and must be numeric, or
                    // Integer.parseInt throws. For example, "30" sets mPayCoins to 30, which
                    // mVerifyPasswdHandler later compares with the balance.
                    mPayCoins = Integer.parseInt(header.summaryRes);
                    // Show description and ask for user password
                    String strafficinfo = getString(R.string.text_input_dialog_password_info_bill);
                    // The prompt text is filled with the price first and the title second.
                    String description = String.format(strafficinfo,
                            header.summaryRes, header.titleRes);
                    // The 0 passed here matches the request code that onActivityResult accepts.
                    InputDialog.show(this,
                            MRIntents.ACTION_SHOW_INPUT_BUY, 0,
                            description);
                }
            }
            break;
        }
    }
}
