/*
 * Runs a three-page image walkthrough with a row of indicator dots and a highlight dot that slides
 * as pages scroll. initUI finds the views, wires the buttons, builds the pages and dots, and then
 * waits for layout to measure the dot spacing. The page listener turns that spacing into the
 * highlight's left margin, and on the last page it shows the login button as an "enter" button. If
 * the activity is started with intent flags equal to R.id.about_welcome, it acts as a view-only
 * replay: there is no skip button and no enter button.
 */
package cn.cyvoria.mobilerover.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.cyvoria.mobilerover.AppContext;
import cn.cyvoria.mobilerover.R;
import cn.cyvoria.mobilerover.utils.LogUtils;
import cn.cyvoria.mobilerover.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GuideActivity";
    private List<ImageView> imageViewList;
    private ViewPager mViewPager;
    private Button mBtnIgnore;
    private Button btnLogin;
    private Button btnRegister;
    private LinearLayout llPointGroup;
    /**
     * Pixel distance between two neighboring dots. It stays 0 until the first layout pass, so the
     * highlight does not move before then.
     */
    private int basicWidth;
    private View PointView;
    /**
     * Launch flags from the intent, used here only to tell whether the activity was started with
     * R.id.about_welcome.
     */
    private int mStartflags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initUI();
    }

    private void initUI() {
        initView();
        setListener();
        // initData must run before setLayoutListener, because the layout callback reads the first
        // two dots that initData adds.
        initData();
        setLayoutListener();
    }

    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.vp_guide);
        mBtnIgnore = (Button) findViewById(R.id.btn_ignore);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
        llPointGroup = (LinearLayout) findViewById(R.id.ll_guide_point_group);
        PointView = findViewById(R.id.view_guide_blue_point);
        mStartflags = getIntent().getFlags();
        if(mStartflags == R.id.about_welcome) {
            mBtnIgnore.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Widths are not known until layout has run, so the spacing is measured in a one-time global
     * layout callback that removes itself.
     */
    private void setLayoutListener() {
        // 获取view视图树的观察者
        PointView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // 执行改方法，证明view视图标树layout方法已执行完成，可以获取View控件宽高了!
                // 移除监听状态
                PointView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // 计算两个点的间距
                basicWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
            }
        });
    }

    private void setListener() {
        mBtnIgnore.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_ignore:
            startNewActivity(MainActivity.class);
            finish();
            break;
        // Logged-in users go straight to the main screen. Either way the guide finishes, unlike
        // register, which leaves the guide on the back stack.
        case R.id.btn_login:
            if (!AppContext.getInstance().isLogin()){
                startNewActivity(LoginActivity.class);
            } else {
                startNewActivity(MainActivity.class);
            }
            finish();
            break;
        case R.id.btn_register:
            startNewActivity(RegisterActivity.class);
            break;
        default:
            finish();
            break;
        }
    }

    protected void initData() {
        // Each image gets a 15dp dot. Every dot but the first gets a 12dp left margin, so
        // neighbors are 27dp apart, converted to px.
        int[] imageResIDs = new int[] { R.mipmap.ic_guide_1, R.mipmap.ic_guide_2, R.mipmap.ic_guide_3 };
        imageViewList = new ArrayList<ImageView>();
        for (int i = 0; i < imageResIDs.length; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(imageResIDs[i]); // 设置图片资源

            imageViewList.add(iv);

            // 指示点
            View view = new View(this);
            view.setBackgroundResource(R.drawable.point_normal);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MyUtils.dip2px(this, 15), MyUtils.dip2px(this, 15));
            if (i != 0) {
                params.leftMargin = MyUtils.dip2px(this, 12);
            }
            view.setLayoutParams(params);

            llPointGroup.addView(view);
        }
        GuidePagerAdapter mAdapter = new GuidePagerAdapter();
        mViewPager.setAdapter(mAdapter);

        // 监听页面的滚动
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count follows the image list, which has three entries.
            return imageViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same ImageView objects are reused, so a page must be removed from the pager here
            // before instantiateItem can add it again. A view that still has a parent cannot be
            // added a second time.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = imageViewList.get(position);
            container.addView(iv);
            return iv;
        }

    }

    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * 当页面滚动了的时候回调这个方法 position:当前页面的位置 positionOffset:当前页面便宜的百分比 positionOffsetPixels: 当前页面
         * 偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            // 小圆点走的距离 =
            // 页面滚动的百分比+页面当前的位置(带余数)，再乘以小圆点的间距
            int leftMargin = (int) (basicWidth * (position + positionOffset));

            // PointView's params are cast to RelativeLayout params, so its parent in the layout
            // must be a RelativeLayout.
            RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) PointView
                    .getLayoutParams();
            lp.leftMargin = leftMargin;
            lp.width = MyUtils.dip2px(GuideActivity.this, 15);
            lp.height = MyUtils.dip2px(GuideActivity.this, 15);

            // 重新设置params
            PointView.setLayoutParams(lp);
        }

        /**
         * 某个页面被选中时的回调方法
         */
        @Override
        public void onPageSelected(int position) {
            LogUtils.d(TAG, "onPageSelected position: " + position);
            // Only the last page shows the button, relabeled as "enter". When started with
            // R.id.about_welcome it stays hidden.
            if (position == imageViewList.size() - 1) {
                if (mStartflags != R.id.about_welcome) {
                    btnLogin.setVisibility(View.VISIBLE);
                    btnLogin.setText(R.string.text_enter);
                }
            } else {
                btnLogin.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.d(TAG, "onPageScrollStateChanged state: " + state);
        }

    }
}
