// Stand-in for com.eightbitlab.bottomnavigationbar.BottomNavigationBar (the bottom navigation bar
// library is not served): a row of tabs, each showing its icon and title; a tap highlights the tab
// and reports its position to the OnSelectListener, selectTab moves the highlight.
package com.eightbitlab.bottomnavigationbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BottomNavigationBar extends LinearLayout {

    public interface OnSelectListener {
        void onSelect(int position);
    }

    private OnSelectListener listener;

    public BottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(BottomBarItem item) {
        final int position = getChildCount();
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.iconRes);
        TextView title = new TextView(getContext());
        title.setText(item.titleRes);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        tab.addView(icon);
        tab.addView(title);
        tab.setContentDescription(title.getText());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                highlight(position);
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        // The first tab starts highlighted.
        tab.setSelected(position == 0);
        tab.setAlpha(position == 0 ? 1f : 0.6f);
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the highlight only; the stand-in draws no animation.
     */
    public void selectTab(int position, boolean animate) {
        highlight(position);
    }

    private void highlight(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
    }
}
