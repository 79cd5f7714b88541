/*
 * Stand-in for the convenientbanner library (not served by any registry): a tapped page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
