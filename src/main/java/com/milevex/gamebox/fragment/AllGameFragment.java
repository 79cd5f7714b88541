/*
 * Empty BaseFragment subclass that adds no views, state or behaviour of its own.
 */
package com.milevex.gamebox.fragment;

public class AllGameFragment extends BaseFragment {
}
