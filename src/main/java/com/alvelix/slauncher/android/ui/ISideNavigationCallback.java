/*
 * Callback for a side navigation click, with item id and data.
 */
package com.alvelix.slauncher.android.ui;

public interface ISideNavigationCallback {
    public void onSideNavigationItemClick(int itemId,String data);
}
