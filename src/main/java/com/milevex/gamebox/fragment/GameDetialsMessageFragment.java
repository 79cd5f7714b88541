/*
 * Game detail page fragment. The static factory puts the game id into the arguments under "gid",
 * which the framework keeps across recreation.
 */
package com.milevex.gamebox.fragment;

import android.os.Bundle;

/**
 * 游戏详情的一页
 */
public class GameDetialsMessageFragment extends BaseFragment {

    public static GameDetialsMessageFragment getInstance(String gid) {
        GameDetialsMessageFragment fragment = new GameDetialsMessageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }
}
