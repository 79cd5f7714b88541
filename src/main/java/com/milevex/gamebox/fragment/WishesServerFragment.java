/*
 * BaseFragment subclass with no members of its own, so it inherits everything unchanged.
 */
package com.milevex.gamebox.fragment;

public class WishesServerFragment extends BaseFragment {
}
