/*
 * Fragment base offering subclasses a shared context field and root-view field; neither is set
 * here.
 */
package com.milevex.gamebox.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

public class BaseFragment extends Fragment {
    protected Context context;
    protected View fragment_view;
}
