/*
 * Shows the device's phone contacts in a searchable, checkable list and turns the checked ones
 * into either an SMS invitation request or, when started with
 * MRIntents.ACTION_CHOOSE_CONTACT_LIST, a list of numbers returned to the caller. onCreate runs
 * initView, initData and initListener in that order. initData reads the contacts provider on a
 * worker thread into mContactlist, then posts to mHandler, which sorts the list and attaches the
 * adapter and click listener on the UI thread. Search text, select-all and row taps all change the
 * isChecked flags on shared ContactItemsHeader objects and keep mSelectedCount and the header
 * label in step with them.
 */
package cn.cyvoria.mobilerover.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.ContactAdapter;
import cn.cyvoria.mobilerover.bean.ContactInfo;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;
import cn.cyvoria.mobilerover.utils.PinYinUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactsActivity extends BaseActivity {

    private TextView mTvCount;
    private Button mBtnInvite;
    private ListView mLvContacts;
    private EditText mEtSearch;
    /**
     * Number of checked contacts as shown in the header label; checkAllContacts sets it and each
     * row tap moves it by one, so it is never recounted from the flags.
     */
    private int mSelectedCount;

    private ContactAdapter mContactAdapter;
    /**
     * List handed to the adapter by filterData; when the search box is empty it is the very same
     * object as mContactlist.
     */
    private List<ContactItemsHeader> filterDateList;
    /**
     * Filled once on the worker thread by getPhoneContacts and read on the UI thread only after
     * the success message arrives.
     */
    private ArrayList<ContactItemsHeader> mContactlist = new ArrayList<ContactItemsHeader>();
    /**
     * Numbers collected from checked contacts on the invite click; cleared at the start of each
     * click so repeated clicks do not pile up duplicates.
     */
    private ArrayList<String> mPhoneNumArray = new ArrayList<String>();

    /**
     * True while the search box holds text; select-all then works on filterDateList instead of
     * every contact.
     */
    private boolean isFilter = false;
    private int indexPage = 0;
    private int pageSize = 50;

    /**
     * How many friends the caller asked for; caps selections only in choose mode and is 0 when the
     * extra is absent.
     */
    private int mNeedFriendCount;
    private boolean bChooseFriend;
    private String description;
    /**
     * Format string for the header label: two int arguments (needed, selected) in choose mode, one
     * (selected) otherwise, so every String.format call on it must match the mode set in initView.
     */
    private String slabelinfo;

    private static final String TAG = "ContactsActivity";
    /**
     * Projection for getPhoneContacts; the two index constants below are positions in this array,
     * so they must change together.
     */
    private static final String[] PHONES_PROJECTION = new String[]
            {Phone.DISPLAY_NAME, Phone.NUMBER};
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int GET_CONTACT_LIST_SUCCESS = 0;
    private static final int GET_CONTACT_LIST_ERR = 1;


    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * its work runs on the UI thread even though getPhoneContacts posts from a worker thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The waiting dialog opened in initData is closed for either outcome.
            WaitingDialog.close();
            if(msg.what == GET_CONTACT_LIST_SUCCESS)
            {
                // Sorts by the one-letter sort key only; Collections.sort is stable, so contacts
                // sharing a letter keep the order the provider returned under SORT_KEY_PRIMARY.
                Collections.sort(mContactlist, mComparator);
                mContactAdapter = new ContactAdapter(ContactsActivity.this, mContactlist);
                mLvContacts.setAdapter(mContactAdapter);
                // The click listener indexes the same list the adapter shows, so a row position
                // maps to the right contact.
                mLvContacts.setOnItemClickListener(new ContactItemClickListener(mContactlist));
            }
            else if(GET_CONTACT_LIST_ERR == msg.what)
            {
                MyUtils.displayAlertDialogMessage(ContactsActivity.this, ContactsActivity.this.getString(R.string.text_prompt),ContactsActivity.this.getString(R.string.text_contact_no_permission),ContactsActivity.this.getString(R.string.text_ok));
            }
        }
    };

    /**
     * Result of the SMS invitation request; the activity closes only on success, so after an error
     * the user stays on the list and can retry.
     */
    protected CyvoRiaResponseHandler mInviteMsgHandler = new CyvoRiaResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Object object) {
            MyUtils.showToast(ContactsActivity.this, getString(R.string.text_invite_contact_sendmsg_success));
            ContactsActivity.this.finish();
        }

        @Override
        public void onError(int errCode, String errMsg) {
            MyUtils.showToast(ContactsActivity.this, getString(R.string.text_invite_contact_sendmsg_fail));
        }
    };

    private TextWatcher mTextChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each keystroke rebuilds the filtered list from the full contact list rather than
            // narrowing the previous result.
            filterData(s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The title-bar button toggles select-all and its current text is the state, so its
            // label must start as the check-all string, as initView sets it.
            if (v.getId() == R.id.btn_next) {
                if (btnNext.getText().equals(getString(R.string.text_contact_check_all))) {
                    btnNext.setText(R.string.text_contact_check_cancel);
                    checkAllContacts(true);
                } else {
                    btnNext.setText(R.string.text_contact_check_all);
                    checkAllContacts(false);
                }
            } else {
                // The invite button with nothing checked only shows a toast; in choose mode the
                // toast is the needed-versus-selected label.
                if (mSelectedCount <= 0) {
                    if (bChooseFriend) {
                        slabelinfo = getString(R.string.text_contact_redenvelop_header_label);
                        description = String.format(slabelinfo, mNeedFriendCount, mSelectedCount);
                        MyUtils.showToast(ContactsActivity.this, description);
                    } else {
                        MyUtils.showToast(ContactsActivity.this, getString(R.string.text_contact_select_empty));
                    }
                } else {
                    mPhoneNumArray.clear();
                    for (int i = 0; i < mContactlist.size(); ++i) {
                        if(mContactlist.get(i).isChecked) {
                            String storedPhone = mContactlist.get(i).contactInfo.getPhone();
                            // Keeps only the last 11 digits, so a number stored with a
                            // country-code prefix, such as a 13-digit string beginning with 86, is
                            // reduced to its 11-digit local part before validation.
                            if(storedPhone.length() > 11)
                            {
                                storedPhone = storedPhone.substring(storedPhone.length() - 11);
                            }
                            // Contacts failing MyUtils.checkMobilePhoneNnm are left out with a
                            // toast naming them, while the remaining checked contacts are still
                            // collected.
                            if(MyUtils.checkMobilePhoneNnm(storedPhone)) {
                                mPhoneNumArray.add(storedPhone);
                            }
                            else
                            {
                                MyUtils.showToast(ContactsActivity.this, mContactlist.get(i).contactInfo.getName()+getString(R.string.text_contact_select_phone_error));
                            }
                        }
                    }
                    // In choose mode the numbers go back to the caller through setResult, with the
                    // invite button's id under itemId, and no request is sent.
                    if(bChooseFriend) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("itemId", R.id.btn_invite_friend);
                        resultIntent.putExtra("choosedlist", mPhoneNumArray);
                        ContactsActivity.this.setResult(RESULT_OK, resultIntent);
                        ContactsActivity.this.finish();
                        return;
                    }

                    // If every checked number failed validation nothing is sent and the activity
                    // stays open.
                    if(mPhoneNumArray.size()>0) {
                        NetWorkRequest.sendMessageToPhoneList(ContactsActivity.this, 1, mPhoneNumArray, null, mInviteMsgHandler);
                    }
                }
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_contact_list,
                R.string.text_phone_contact);
        initView();
        initData();
        initListener();
        startSlideFinish(mLvContacts);
    }

    private void initView() {

        // btnNext serves as the select-all toggle on this screen; its starting text must equal
        // text_contact_check_all for the text comparison in mOnclickListener.
        btnNext.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.text_contact_check_all);
        mTvCount = (TextView) findViewById(R.id.tv_invite_count);
        mBtnInvite = (Button) findViewById(R.id.btn_invite_friend);
        mLvContacts = (ListView) findViewById(R.id.lv_contact_list);
        mEtSearch = (EditText) findViewById(R.id.et_search);

        Intent intent = getIntent();
        // The caller passes the number of friends to pick in the "needCount" extra. It limits
        // selection only in choose mode.
        mNeedFriendCount = intent.getIntExtra("needCount", 0);
        // Choose mode is set only by this action; otherwise the screen invites the checked
        // contacts by SMS.
        if(MRIntents.ACTION_CHOOSE_CONTACT_LIST.equals(intent.getAction())){
            bChooseFriend = true;
            mBtnInvite.setText(getString(R.string.text_friend_send_red_envelop));
        }


        // mSelectedCount is still 0 here, so the label starts at zero selected.
        if(bChooseFriend) {
            slabelinfo = getString(R.string.text_contact_redenvelop_header_label);
            description = String.format(slabelinfo, mNeedFriendCount, mSelectedCount);
            mTvCount.setText(description);
        }
        else {
            slabelinfo = getString(R.string.text_contact_invite_header_label);
            description = String.format(slabelinfo, mSelectedCount);
            mTvCount.setText(description);
        }
    }

    private void initData() {
        // getPhoneContacts ends by posting either the success or the error message, and mHandler
        // closes this dialog on both.
        WaitingDialog.open(ContactsActivity.this);
        // The provider query runs off the UI thread; its results reach the views only through
        // mHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPhoneContacts();
            }
        }).start();
    }

    /**
     * Both buttons share one listener that branches on the view id.
     */
    private void initListener() {
        mEtSearch.addTextChangedListener(mTextChangeListener);
        mBtnInvite.setOnClickListener(mOnclickListener);
        btnNext.setOnClickListener(mOnclickListener);
    }

    /**
     * A contact matches when its pinyin from PinYinUtils starts with the text, its name contains
     * it, or its phone starts with it. Checked contacts are kept in the filtered list whether they
     * match or not, and a checked contact that also matches is added once, because the match
     * branch only takes unchecked ones. The output keeps mContactlist's order, so sort letters
     * stay grouped.
     */
    private void filterData(String filterStr) {

        filterDateList = new ArrayList<ContactsActivity.ContactItemsHeader>();
        if (TextUtils.isEmpty(filterStr)) {
            isFilter = false;
            filterDateList = mContactlist;
        } else {
            isFilter = true;
            filterDateList.clear();
            for (ContactItemsHeader itemsHeader : mContactlist) {
                String name = itemsHeader.contactInfo.getName();
                String spellName = PinYinUtils.getPingYin(name);
                if ((spellName.startsWith(filterStr) || name.indexOf(filterStr) != -1 || itemsHeader.contactInfo.getPhone().startsWith(filterStr))) {
                    if (!itemsHeader.isChecked) {
                        filterDateList.add(itemsHeader);
                    }
                }
                if (itemsHeader.isChecked) {
                    filterDateList.add(itemsHeader);
                }
            }
        }
        // The click listener is replaced with one over the new list, because a row position means
        // a different contact before and after filtering.
        mContactAdapter.updateAdapter(filterDateList);
        mLvContacts.setOnItemClickListener(new ContactItemClickListener(filterDateList));
    }

    /**
     * Sets or clears checks in bulk and then sets mSelectedCount to the resulting count instead of
     * adjusting it. In choose mode at most mNeedFriendCount contacts are checked, taken from the
     * top of the shown list: with 5 needed and a filter showing 3, every contact is cleared, the 3
     * shown are checked and the label reads 3 of 5; unfiltered with 200 contacts, the first 5 are
     * checked.
     */
    private void checkAllContacts(Boolean pickStatus) {
        if(bChooseFriend)
        {
            if (isFilter) {
                int itemcount;
                if(filterDateList.size() < mNeedFriendCount)
                {
                   itemcount = filterDateList.size();
                }
                else {
                    itemcount = mNeedFriendCount;
                }

                // Both ways under a filter every contact is cleared first, not only the shown ones,
                // so the count set below matches the data.
                for (int i = 0; i < mContactlist.size(); ++i) {
                    ContactItemsHeader itemsHeader = mContactlist.get(i);
                    itemsHeader.setChecked(false);
                }
                for (int i = 0; i < itemcount; ++i) {
                    ContactItemsHeader itemsHeader = filterDateList.get(i);
                    itemsHeader.setChecked(pickStatus);
                }
                mSelectedCount = pickStatus ? itemcount : 0;
                description = String.format(slabelinfo, mNeedFriendCount, mSelectedCount);
                mTvCount.setText(description);
            }
            else {
                int itemcount;
                if(mContactlist.size() < mNeedFriendCount)
                {
                    itemcount = mContactlist.size();
                } else
                {
                    itemcount = mNeedFriendCount;
                }

                // Rows past the first itemcount are cleared too, so rows checked by hand do not
                // stay checked beside the count.
                for (int i = 0; i < mContactlist.size(); ++i) {
                    ContactItemsHeader itemsHeader = mContactlist.get(i);
                    itemsHeader.setChecked(pickStatus && i < itemcount);
                }
                mSelectedCount = pickStatus ? itemcount : 0;
                description = String.format(slabelinfo, mNeedFriendCount, mSelectedCount);
                mTvCount.setText(description);
            }
        }
        else {

            // Outside choose mode, clearing under a filter clears every contact, while selecting
            // under a filter checks only the shown rows. Because checked contacts are always kept
            // in filterDateList, its size still equals the number checked afterwards.
            if (isFilter) {
                if (!pickStatus) {
                    for (int i = 0; i < mContactlist.size(); ++i) {
                        ContactItemsHeader itemsHeader = mContactlist.get(i);
                        itemsHeader.setChecked(pickStatus);
                    }
                }
                for (int i = 0; i < filterDateList.size(); ++i) {
                    ContactItemsHeader itemsHeader = filterDateList.get(i);
                    itemsHeader.setChecked(pickStatus);
                }
                mSelectedCount = pickStatus ? filterDateList.size() : 0;
                description = String.format(slabelinfo, mSelectedCount);
                mTvCount.setText(description);
            } else {
                for (int i = 0; i < mContactlist.size(); ++i) {
                    ContactItemsHeader itemsHeader = mContactlist.get(i);
                    itemsHeader.setChecked(pickStatus);
                }
                mSelectedCount = pickStatus ? mContactlist.size() : 0;
                description = String.format(slabelinfo, mSelectedCount);
                mTvCount.setText(description);
            }
        }
        // One notify is enough because the adapter holds the same header objects whose flags
        // changed.
        mContactAdapter.notifyDataSetChanged();
    }

    /**
     * Resolves a contact URI to its first non-empty phone number with spaces removed, or null when
     * no phone row exists. Being static, it takes the activity as a parameter to show the
     * no-permission alert when the first query returns nothing.
     */
    public static String getContactByUri(Activity context, ContentResolver resolver,
                                         Uri contactData) {
        Cursor cursor;
        String temp = null;
        cursor = resolver.query(contactData, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            // 取得联系人名字
            int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            String name = cursor.getString(nameFieldColumnIndex);

            LogUtils.d(TAG, "onActivityResult name: " + name);

            // 取得电话号码
            String ContactId = cursor.getString(cursor.getColumnIndex(Phone._ID));
            // Phone rows are looked up by the _ID read from the first cursor, used as the contact
            // id.
            Cursor phone = resolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
                    + " = " + ContactId, null, null);

            if (phone != null) {
                while (phone.moveToNext()) {
                    temp = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                    LogUtils.d(TAG, "onActivityResult usernumber: " + temp);
                    // Stops at the first non-empty number; if every row is empty, the last empty
                    // string read is what is returned.
                    if (temp.length() > 0) {
                        break;
                    }
                }
                phone.close();
            }
            cursor.close();
            if(temp != null)
            {
                temp = temp.replace(" ", "");
            }
        } else {
            LogUtils.d(TAG, "cursor is null or moveToFirst fail, return!!");
            MyUtils.displayAlertDialogMessage(context, context.getString(R.string.text_prompt),context.getString(R.string.text_contact_no_permission),context.getString(R.string.text_ok));
            if(cursor != null)
            {
                cursor.close();
            }
        }

        return temp;
    }

    /**
     * Walks every contact in SORT_KEY_PRIMARY order and, for each one with HAS_PHONE_NUMBER set,
     * takes only its first phone row with non-digits stripped. Each time the collected count
     * reaches a multiple of pagesize it posts the growing list with what set to the page number,
     * so pagesize 50 posts at 50 and 100 with what 1 and 2, then it posts the whole list with what
     * -1. Every message carries the same list object.
     */
    public void getContactByPage(int pagesize) {

        List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();

        ContentResolver resolver = this.getContentResolver();
        Cursor contactCursor = null;
        contactCursor = resolver.query(Uri.parse("content://com.android.contacts/contacts"), null, null, null, Contacts.SORT_KEY_PRIMARY);
        // The alert and dialog close go through runOnUiThread so they run on the UI thread
        // whatever thread calls this method.
        if ((contactCursor == null) || (contactCursor.moveToFirst() != true)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MyUtils.displayAlertDialogMessage(ContactsActivity.this, ContactsActivity.this.getString(R.string.text_prompt),ContactsActivity.this.getString(R.string.text_contact_no_permission),ContactsActivity.this.getString(R.string.text_ok));
                    WaitingDialog.close();
                }
            });

            if(contactCursor!=null)
            {
                contactCursor.close();
            }

            return;
        } else {

            int selectedContacts = 0;
            String name = null;
            String phone = null;
            String contactId = null;

            if (contactCursor.moveToFirst()) {
                int idColumn = contactCursor.getColumnIndex(Contacts._ID);
                int displayNameColumn = contactCursor.getColumnIndex(Phone.DISPLAY_NAME);
                do {

                    contactId = contactCursor.getString(idColumn);
                    name = contactCursor.getString(displayNameColumn);

                    int phoneCount = contactCursor.getInt(contactCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
                    if (phoneCount > 0) {
                        Cursor phonesCursor = getContentResolver().query(Phone.CONTENT_URI, null,
                                Phone.CONTACT_ID + "=" + contactId, null, null);
                        if (phonesCursor.moveToFirst()) {
                            ContactInfo contactInfo = new ContactInfo();

                            phone = phonesCursor.getString(
                                    phonesCursor.getColumnIndex(Phone.NUMBER));

                            if(phone != null && phone.length() > 0)
                            {
                                // 过滤所有非数字字符
                                phone = phone.replaceAll("\\D+","");
                                phone = phone.replace(" ", "");
                            }
                            contactInfo.setName(name);
                            contactInfo.setPhone(phone);
                            contactInfoList.add(contactInfo);
                            selectedContacts++;
                        }

                        phonesCursor.close();
                    }

                    if (selectedContacts > 0 && (selectedContacts % pagesize) == 0) {//满一页
                        Message msg = Message.obtain();
                        int currentPage = (selectedContacts / pagesize);
                        msg.what = currentPage;
                        msg.obj = contactInfoList;
                        mHandler.sendMessage(msg);
                    }

                } while (contactCursor.moveToNext());
            }
            contactCursor.close();
            Message msg = Message.obtain();
            msg.what = -1;
            msg.obj = contactInfoList;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the worker thread started by initData. It reads phone data rows in SORT_KEY_PRIMARY
     * order, so a contact with several numbers yields one entry per number, and wraps each kept
     * row in an unchecked ContactItemsHeader. The outcome is reported by a delayed message: the
     * error message for a missing or empty cursor, the success message after the last row.
     */
    private void getPhoneContacts()
    {
        ContentResolver resolver = this.getContentResolver();
        Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,PHONES_PROJECTION, null, null, Contacts.SORT_KEY_PRIMARY);
        if ((phoneCursor == null) || (phoneCursor.moveToFirst() != true)) {
            mHandler.sendEmptyMessageDelayed(GET_CONTACT_LIST_ERR, 500);

            if(phoneCursor != null)
            {
                phoneCursor.close();
            }
            return;
        } else {
            do{
                ContactInfo contactInfo = new ContactInfo();
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                // The sort letter is the first character of the uppercased pinyin, with a digit
                // mapped to "#" so names starting with digits group together.
                String contactSort = PinYinUtils.getPingYin(contactName).toUpperCase().substring(0,1);
                if (contactSort.matches("[0-9]")) {
                    contactSort = "#";
                }
                // 获取该联系人手机号码并放在一个list里，
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                // continue inside a do-while jumps to the moveToNext condition, so skipped rows
                // still advance the cursor.
                if(TextUtils.isEmpty(phoneNumber))
                {
                    continue;
                }

                int contactLen = phoneNumber.length();
                // Numbers shorter than 11 characters are dropped, and longer ones lose every
                // non-digit, so a 13-character entry with two spaces becomes 11 digits. Length is
                // checked before stripping, so an 11-character value containing separators can end
                // with fewer than 11 digits.
                if(contactLen >= 11)
                {
                    phoneNumber = phoneNumber.replaceAll("\\D", "");
                }
                else
                {
                    continue;
                }
                contactInfo.setName(contactName);
                contactInfo.setPhone(phoneNumber);
                contactInfo.setSortLetter(contactSort);
                ContactItemsHeader itemsHeader = new ContactItemsHeader(contactInfo);
                mContactlist.add(itemsHeader);
            } while (phoneCursor.moveToNext());
            phoneCursor.close();
            // The same 500 ms delay is used as on the error path; either message closes the
            // waiting dialog.
            mHandler.sendEmptyMessageDelayed(GET_CONTACT_LIST_SUCCESS, 500);
        }
    }


    /**
     * Compares only the one-letter sort keys with an English Collator, so order within a letter
     * comes from the input order.
     */
    private Comparator mComparator = new Comparator<ContactItemsHeader>() {
        @Override
        public int compare(ContactItemsHeader ContactInfo1, ContactItemsHeader ContactInfo2) {
            Comparator<Object> cmp = Collator.getInstance(Locale.ENGLISH);
            return cmp.compare(ContactInfo1.contactInfo.getSortLetter(), ContactInfo2.contactInfo.getSortLetter());
        }
    };

    /**
     * Toggles the tapped row in the list it was built with; that list must be the one the adapter
     * currently shows, or position picks the wrong contact.
     */
    public class ContactItemClickListener implements AdapterView.OnItemClickListener {
        private List<ContactItemsHeader> list = null;

        public ContactItemClickListener(List<ContactItemsHeader> list) {
            this.list = list;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactItemsHeader curItemHeader = list.get(position);
            curItemHeader.setChecked();

            // The count moves by one instead of being recounted, so it relies on every other
            // change of isChecked also resetting mSelectedCount.
            if (curItemHeader.isChecked) {
                mSelectedCount++;
            } else {
                mSelectedCount--;
            }

            // In choose mode a tap that would exceed the needed count is undone: with 3 needed and
            // 3 checked, a fourth tap raises the count to 4, which is set back to 3 and the row
            // unchecked with a toast; the label is left alone since it already reads 3.
            if(bChooseFriend)
            {
                // 主动邀请好友，选择结果不能大于需要的好友数量
                if(mSelectedCount > mNeedFriendCount)
                {
                    mSelectedCount = mNeedFriendCount;
                    curItemHeader.setChecked(false);

                    String stoast = getString(R.string.text_contact_friend_over_count);
                    String sfinaltoast = String.format(stoast, mNeedFriendCount);
                    MyUtils.showToast(ContactsActivity.this, sfinaltoast);

                }
                else
                    {
                    description = String.format(slabelinfo, mNeedFriendCount, mSelectedCount);
                    mTvCount.setText(description);
                 }
            }
            else {
                description = String.format(slabelinfo, mSelectedCount);
                mTvCount.setText(description);
            }
            mContactAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pairs a ContactInfo with its checked flag; the same instances are shared by mContactlist,
     * filterDateList and the adapter, so a flag change is seen by all of them.
     */
    public class ContactItemsHeader {
        public ContactInfo contactInfo;
        public boolean isChecked;

        public ContactItemsHeader(ContactInfo contactInfo) {
            this.contactInfo = contactInfo;
            this.isChecked = false;
        }

        /**
         * The no-argument form flips the flag; row taps use it.
         */
        public void setChecked(){
            this.isChecked = !(this.isChecked);
        }

        public void setChecked(boolean bChecked){
            this.isChecked = bChecked;
        }

        public boolean itemIsChecked(){
            return this.isChecked;
        }
    }

}
