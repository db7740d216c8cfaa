/*
 * Lists announcements fetched from the server and opens a tapped announcement's jump link.
 * onCreate sends the list request, then builds the ListView and adapter over mAfficheItems. The
 * success handler copies each Proclamation into an AfficheItemsHeader, appends it to that same
 * list, and refreshes the adapter. A tap reads the row's jumpUrl and opens it in
 * IntroduceActivity.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.cyvoria.mobilerover.MRIntents;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.adapter.ProclamationAdapter;
import cn.cyvoria.mobilerover.bean.Proclamation;
import cn.cyvoria.mobilerover.http.CyvoRiaResponseHandler;
import cn.cyvoria.mobilerover.http.NetWorkRequest;

import java.util.ArrayList;
import java.util.List;

public class ProclamationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "ProclamationActivity";
    private ListView mLvAffiche;
    private int mDisplayWidth;
    private ProclamationAdapter mProclamationAdapter;
    /**
     * The adapter is given this same list instance and the handler appends to it, so reassigning
     * the field would cut the adapter off from new items.
     */
    private ArrayList<AfficheItemsHeader> mAfficheItems = new ArrayList<AfficheItemsHeader>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_proclamation, R.string.text_proclamation);
        // The success handler uses mProclamationAdapter, which initView creates, so the callback
        // must not run before initView returns.
        NetWorkRequest.getProclamationList(this, 0, mGetAfficheListHandler);
        initView();
        startSlideFinish(mLvAffiche);
    }

    private void initView() {
        WindowManager wm = this.getWindowManager();
        mDisplayWidth = wm.getDefaultDisplay().getWidth();
        /* 通告 */
        mLvAffiche = (ListView) findViewById(R.id.lv_Affiche);
        mProclamationAdapter = new ProclamationAdapter(this, mAfficheItems, mDisplayWidth);
        mLvAffiche.setAdapter(mProclamationAdapter);
        mLvAffiche.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 跳转连接
        String url = mAfficheItems.get(position).jumpUrl;
        IntroduceActivity.startIntroduceActivity(this, MRIntents.ACTION_INTRODUCTION_PROCLAMATION, url,
                getString(R.string.text_activity_details));
    }

    protected CyvoRiaResponseHandler mGetAfficheListHandler = new CyvoRiaResponseHandler() {
        @SuppressWarnings("unchecked")
        @Override
        public void onSuccess(int statusCode, Object object) {
            List<Proclamation> list = (List<Proclamation>) object;
            // Items are appended without clearing, so each successful response adds to what is
            // already shown.
            for (int i = 0; i < list.size(); i++) {
                AfficheItemsHeader afficheItemsHeader = new AfficheItemsHeader(list.get(i));
                mAfficheItems.add(afficheItemsHeader);
            }
            mProclamationAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(int errCode, String errMsg) {
        }
    };

    /**
     * A plain holder that copies every field of a Proclamation for the adapter and the click
     * handler.
     */
    public static class AfficheItemsHeader {
        public String title;
        public int special;
        public String content;
        public String remark;
        public String url;
        public int jumpType;
        public String jumpUrl;
        public String jumpButton;

        public AfficheItemsHeader(Proclamation proclamation) {
            super();
            this.title = proclamation.getTitle();
            this.special = proclamation.getSpecial();
            this.content = proclamation.getContent();
            this.remark = proclamation.getRemark();
            this.url = proclamation.getUrl();
            this.jumpType = proclamation.getJumpType();
            this.jumpUrl = proclamation.getJumpUrl();
            this.jumpButton = proclamation.getJumpButton();
        }
    }
}
