/*
 * Empty BaseFragment subclass that declares no members and adds no behaviour.
 */
package com.milevex.gamebox.fragment;

public class UserFragment extends BaseFragment {
}
