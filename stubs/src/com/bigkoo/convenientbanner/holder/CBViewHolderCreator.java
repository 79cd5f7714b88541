/*
 * Stand-in for the convenientbanner library (not served by any registry): makes one Holder a page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
