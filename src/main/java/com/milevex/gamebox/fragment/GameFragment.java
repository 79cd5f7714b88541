/*
 * Hosts four game-list pages in a ViewPager and keeps a row of four tabs (text, icon and a sliding
 * underline view) in step with the page shown. initView must run before initData, because initData
 * attaches the adapter and page listener to the pager that initView looks up. Tapping a tab and
 * swiping a page both end in resetImgs, which recolours the tabs and moves the slider. The
 * slider's first placement waits for the first layout pass, since tab widths are zero until then,
 * and is applied through mHandler.
 */
package com.milevex.gamebox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milevex.gamebox.R;
import com.milevex.gamebox.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏fragment
 */

public class GameFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Public and static, so code outside this class can switch pages; it is reassigned each time
     * initView runs.
     */
    public static ViewPager viewPager;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;
    private TextView tv1, tv2, tv3, tv4;
    private ImageView iv_1, iv_2, iv_3, iv_4;
    private LinearLayout ll_1, ll_2, ll_3, ll_4;
    private ListView game_gv_sort;
    //滑块
    private View v_slider;
    /**
     * Left edge of the first tab, captured once after layout and read by mHandler to place the
     * slider over tab 0.
     */
    private int tabLeft;
    /**
     * Only ever sent message 0 from the global-layout callback; it sizes the slider to the first
     * tab's width and moves it to tabLeft, so the slider starts under tab 0 once widths are known.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v_slider.getLayoutParams();
            params.width = ll_1.getWidth();//宽度
            params.leftMargin = tabLeft;//左边距
            v_slider.setLayoutParams(params);
        }
    };


    /**
     * Each tab restyles itself at once and then moves the pager; the pager's onPageSelected then
     * calls resetImgs again with the same index.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_1:
                resetImgs(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.ll_2:
                resetImgs(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.ll_3:
                resetImgs(2);
                viewPager.setCurrentItem(2);
                break;
            case R.id.ll_4:
                resetImgs(3);
                viewPager.setCurrentItem(3);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        // The layout must be inflated into fragment_view before initView, which looks up every
        // child view through it.
        fragment_view = inflater.inflate(R.layout.fragment_game, container, false);
        initView();
        initData();
        return fragment_view;
    }

    /**
     * The four child fragments are created once per view creation, and their list order fixes the
     * page index that each tab selects (0 all, 1 hot, 2 new, 3 server).
     */
    private void initData() {
        mFragments = new ArrayList<>();
        mFragments.add(new AllGameFragment());
        mFragments.add(new HotGameFragment());
        mFragments.add(new NewGameFragment());
        mFragments.add(new WishesServerFragment());

        //设置适配器
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            // getItem hands back the same instance held in mFragments rather than building a new
            // one, so page state lives in those objects.
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        viewPager.setAdapter(mAdapter);
        // With four pages, a limit of 4 keeps every page alive while swiping instead of rebuilding
        // them.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Restyling here covers swipes, which do not pass through onClick.
                viewPager.setCurrentItem(position);
                resetImgs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void initView() {
        viewPager = (ViewPager) fragment_view.findViewById(R.id.vp_game);
        tv1 = (TextView) fragment_view.findViewById(R.id.tv_1);
        tv2 = (TextView) fragment_view.findViewById(R.id.tv_2);
        tv3 = (TextView) fragment_view.findViewById(R.id.tv_3);
        tv4 = (TextView) fragment_view.findViewById(R.id.tv_4);
        iv_1 = (ImageView) fragment_view.findViewById(R.id.iv_1);
        iv_2 = (ImageView) fragment_view.findViewById(R.id.iv_2);
        iv_3 = (ImageView) fragment_view.findViewById(R.id.iv_3);
        iv_4 = (ImageView) fragment_view.findViewById(R.id.iv_4);
        ll_1 = (LinearLayout) fragment_view.findViewById(R.id.ll_1);
        ll_2 = (LinearLayout) fragment_view.findViewById(R.id.ll_2);
        ll_3 = (LinearLayout) fragment_view.findViewById(R.id.ll_3);
        ll_4 = (LinearLayout) fragment_view.findViewById(R.id.ll_4);
        ll_1.setOnClickListener(this);
        ll_2.setOnClickListener(this);
        ll_3.setOnClickListener(this);
        ll_4.setOnClickListener(this);

        game_gv_sort = (ListView) fragment_view.findViewById(R.id.game_gv_sort);

        // The slider is assumed to sit inside a FrameLayout, because both mHandler and resetImgs
        // cast its layout params to FrameLayout.LayoutParams.
        v_slider = fragment_view.findViewById(R.id.v_slider);
        //确定滑块的位置与宽度
        ll_1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // getLeft is only meaningful after layout, which is why it is read inside the
                // global-layout callback rather than in initView.
                tabLeft = ll_1.getLeft();
                mHandler.sendEmptyMessage(0);
                // Removing the listener makes this a one-time placement; later layout passes leave
                // the slider to resetImgs.
                ll_1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    /**
     * Assumes all four tabs have the same width as ll_1, so the slider's left edge is the tab
     * width times position, plus 1 pixel; for example, with 270 px tabs and position 2 the slider
     * starts at 541.
     */
    public void resetImgs(int position) {
        //设置选中的tab文字颜色，设置其他为默认黑色
        int locationLeft = ll_1.getWidth() * position + 1;
        LogUtils.e("字符左边距离" + position + "---" + locationLeft);
        // Exactly one tab gets the green title colour and its selected icon; the other three get
        // #333333 and normal icons, and a position outside 0 to 3 changes no styling but still
        // moves the slider.
        switch (position) {
            case 0:
                tv1.setTextColor(getResources().getColor(R.color.common_green_title));
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setTextColor(Color.parseColor("#333333"));
                tv4.setTextColor(Color.parseColor("#333333"));
                iv_1.setImageResource(R.mipmap.wan_allgame_selected);
                iv_2.setImageResource(R.mipmap.hot_normal);
                iv_3.setImageResource(R.mipmap.top_normal);
                iv_4.setImageResource(R.mipmap.server_normal);
                break;
            case 1:
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setTextColor(getResources().getColor(R.color.common_green_title));
                tv3.setTextColor(Color.parseColor("#333333"));
                tv4.setTextColor(Color.parseColor("#333333"));
                iv_1.setImageResource(R.mipmap.wan_allgame_normal);
                iv_2.setImageResource(R.mipmap.hot_select);
                iv_3.setImageResource(R.mipmap.top_normal);
                iv_4.setImageResource(R.mipmap.server_normal);
                break;
            case 2:
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setTextColor(getResources().getColor(R.color.common_green_title));
                tv4.setTextColor(Color.parseColor("#333333"));
                iv_1.setImageResource(R.mipmap.wan_allgame_normal);
                iv_2.setImageResource(R.mipmap.hot_normal);
                iv_3.setImageResource(R.mipmap.top_select);
                iv_4.setImageResource(R.mipmap.server_normal);
                break;
            case 3:
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setTextColor(Color.parseColor("#333333"));
                tv4.setTextColor(getResources().getColor(R.color.common_green_title));
                iv_1.setImageResource(R.mipmap.wan_allgame_normal);
                iv_2.setImageResource(R.mipmap.hot_normal);
                iv_3.setImageResource(R.mipmap.top_normal);
                iv_4.setImageResource(R.mipmap.server_select);
                break;


        }
        // Width is set again on each call, so the slider follows a tab width that has changed
        // since the first layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v_slider.getLayoutParams();
        params.width = ll_1.getWidth();//宽度
        params.leftMargin = locationLeft;//左边距
        v_slider.setLayoutParams(params);
    }


}
