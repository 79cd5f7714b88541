/*
 * Shows four text tabs above a ViewPager of four MessageChildFragment pages, with a slider view
 * drawn under the selected tab. onCreateView inflates the layout, then initView finds the tabs and
 * adds a one-shot layout listener, then initData builds the pager. Tab clicks and page swipes both
 * go through resetImgs, which recolours the tabs and moves the slider to the chosen tab's left
 * edge. The first placement under tab 1 has to wait for layout, because widths are zero before it,
 * so it is posted through mHandler.
 */
package com.milevex.gamebox.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milevex.gamebox.R;
import com.milevex.gamebox.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends BaseFragment implements View.OnClickListener{
    private TextView tv1;
    private TextView tv2;
    private TextView tv3;
    private TextView tv4;
    private View v_slider;
    private ViewPager viewPager;
    private List<Fragment> mFragments;
    private FragmentPagerAdapter mAdapter;

    /**
     * Left edge of tv1 relative to its parent, captured once after the first layout pass and read
     * by mHandler.
     */
    private int tab1Left;
    /**
     * Places the slider under tab 1 for the first time; it runs on the looper of the thread that
     * created this fragment.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v_slider.getLayoutParams();
            // The slider width always comes from tv1, so every tab is assumed to be as wide as the
            // first.
            layoutParams.width = tv1.getWidth();
            layoutParams.leftMargin = tab1Left;
            v_slider.setLayoutParams(layoutParams);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        fragment_view = inflater.inflate(R.layout.fragment_message,container,false);

        // initView must run first, because initData uses the viewPager reference that initView
        // finds.
        initView();
        initData();
        return fragment_view;
    }

    private void initData(){
        mFragments = new ArrayList<Fragment>();
        // Child pages are numbered 1 to 4, while pager positions and resetImgs flags run from 0 to
        // 3.
        mFragments.add(MessageChildFragment.getInstance(1));
        mFragments.add(MessageChildFragment.getInstance(2));
        mFragments.add(MessageChildFragment.getInstance(3));
        mFragments.add(MessageChildFragment.getInstance(4));


        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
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
        // A limit of 4 covers the three pages that are off screen, so no child page is destroyed
        // when tabs switch.
        viewPager.setOffscreenPageLimit(4);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reach resetImgs here with the new position, so the tab colours and the
                // slider follow the page.
                viewPager.setCurrentItem(position);
                resetImgs(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    private void initView(){
        tv1 = (TextView) fragment_view.findViewById(R.id.tv_1);
        tv2 = (TextView) fragment_view.findViewById(R.id.tv_2);
        tv3 = (TextView) fragment_view.findViewById(R.id.tv_3);
        tv4 = (TextView) fragment_view.findViewById(R.id.tv_4);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        tv3.setOnClickListener(this);
        tv4.setOnClickListener(this);
        viewPager = (ViewPager) fragment_view.findViewById(R.id.vp_content2);
        v_slider = fragment_view.findViewById(R.id.v_slider);

        // Before layout, getLeft and getWidth return 0, so the first slider placement waits for
        // this callback.
        tv1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //防止多次回调，以第一次为准
                tab1Left = tv1.getLeft();
                mHandler.sendEmptyMessage(0);
                // Removing the listener keeps later layout passes (for example after recolouring)
                // from moving the slider back under tab 1.
                tv1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * flag is a pager position from 0 to 3, and the matching tab gets the highlight colour while
     * the others get the plain one. Any other value leaves the colours as they are and sets the
     * slider margin to 0.
     */
    private void resetImgs(int flag){
        int left = 0;
        int[] location = new int[2];
        switch (flag){
            case 0:
                // The screen x coordinate is used below as a margin inside the slider's
                // FrameLayout parent. The two line up only when that parent starts at the left
                // edge of the screen.
                tv1.getLocationOnScreen(location); //获得左上角的坐标

                left = location[0]; //取出距离左边边界的距离
                tv1.setTextColor(Color.parseColor("#169390"));
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setTextColor(Color.parseColor("#333333"));
                tv4.setTextColor(Color.parseColor("#333333"));
                break;
            case 1:

                tv2.getLocationOnScreen(location);
                left = location[0]; //取出距离左边边界的距离
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setTextColor(Color.parseColor("#169390"));
                tv3.setTextColor(Color.parseColor("#333333"));
                tv4.setTextColor(Color.parseColor("#333333"));
                break;
            case 2:

                tv3.getLocationOnScreen(location);
                left = location[0]; //取出距离左边边界的距离
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setTextColor(Color.parseColor("#169390"));
                tv4.setTextColor(Color.parseColor("#333333"));
                break;

            case 3:
                tv4.getLocationOnScreen(location);
                left = location[0]; //取出距离左边边界的距离
                tv1.setTextColor(Color.parseColor("#333333"));
                tv2.setTextColor(Color.parseColor("#333333"));
                tv3.setTextColor(Color.parseColor("#333333"));
                tv4.setTextColor(Color.parseColor("#169390"));
                break;
        }
        LogUtils.e("字符左边距离"+flag+"---"+left);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v_slider.getLayoutParams();
        layoutParams.width = tv1.getWidth();
        layoutParams.leftMargin = left;
        v_slider.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        // The tab is recoloured first, then setCurrentItem fires onPageSelected when the page
        // changes, which calls resetImgs again with the same position.
        switch (v.getId()){
            case R.id.tv_1:
                resetImgs(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_2:
                resetImgs(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_3:
                resetImgs(2);
                viewPager.setCurrentItem(2);
                break;

            case R.id.tv_4:
                resetImgs(3);
                viewPager.setCurrentItem(3);
                break;
        }

    }
}
