/*
 * Game detail page fragment built through getInstance. The game id is kept as the "gid" string
 * argument and survives fragment recreation.
 */
package com.milevex.gamebox.fragment;

import android.os.Bundle;

/**
 * 游戏详情的一页
 */
public class GameDetialGiftFragment extends BaseFragment {

    public static GameDetialGiftFragment getInstance(String gid) {
        GameDetialGiftFragment fragment = new GameDetialGiftFragment();
        Bundle bundle = new Bundle();
        bundle.putString("gid", gid);
        fragment.setArguments(bundle);
        return fragment;
    }
}
