/*
 * Game detail page fragment. Its factory stores the game id under the key "gid" in the arguments
 * Bundle, so the id is restored when the system recreates the fragment.
 */
package com.milevex.gamebox.fragment;

import android.os.Bundle;

/**
 * 游戏详情的一页
 */
public class GameDetailsNewServerFragment extends BaseFragment {

    public static GameDetailsNewServerFragment getInstance(String gid) {
        GameDetailsNewServerFragment fragment = new GameDetailsNewServerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }
}
