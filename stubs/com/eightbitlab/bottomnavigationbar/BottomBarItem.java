// Stand-in for com.eightbitlab.bottomnavigationbar.BottomBarItem (the bottom navigation bar
// library is not served): one tab's icon and title resources.
package com.eightbitlab.bottomnavigationbar;

public class BottomBarItem {

    final int iconRes;
    final int titleRes;

    public BottomBarItem(int iconRes, int titleRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }
}
