/*
 * Contract an adapter implements to supply an icon resource id for each position, alongside the
 * number of positions.
 */
package com.zenlevio.ivd.component.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);
    int getCount();
}
