/*
 * News page fragment. The factory saves the type number as the int argument "type", so recreation
 * restores it with the fragment.
 */
package com.milevex.gamebox.fragment;

import android.os.Bundle;

/**
 * 资讯中心的一页，type为1..4
 */
public class MessageChildFragment extends BaseFragment {

    public static MessageChildFragment getInstance(int type) {
        MessageChildFragment fragment = new MessageChildFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }
}
