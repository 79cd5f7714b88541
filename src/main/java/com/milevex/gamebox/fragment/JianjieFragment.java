/*
 * Game detail page fragment whose getInstance stores the given id as the "gid" argument, so it
 * outlives recreation.
 */
package com.milevex.gamebox.fragment;

import android.os.Bundle;

/**
 * 游戏详情的一页
 */
public class JianjieFragment extends BaseFragment {

    public static JianjieFragment getInstance(String gid) {
        JianjieFragment fragment = new JianjieFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }
}
