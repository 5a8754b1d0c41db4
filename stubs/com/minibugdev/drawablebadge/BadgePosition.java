// Stand-in for com.minibugdev.drawablebadge.BadgePosition: the drawablebadge library is not served.
// Only the corner the app uses.
package com.minibugdev.drawablebadge;

public enum BadgePosition {
    TOP_RIGHT
}
