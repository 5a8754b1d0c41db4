// Stand-in for com.minibugdev.drawablebadge.DrawableBadge: the drawablebadge library is not served.
// Draws the icon with the count (capped: "99+" above the maximum) in a coloured circle at its
// top-right corner.
package com.minibugdev.drawablebadge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DrawableBadge {

    private final Context context;
    private final int drawableResId;
    private final int badgeColor;
    private final int textColor;
    private final boolean showBorder;
    private final int badgeBorderColor;
    private final int maximumCounter;

    private DrawableBadge(Builder builder) {
        context = builder.context;
        drawableResId = builder.drawableResId;
        badgeColor = builder.badgeColor;
        textColor = builder.textColor;
        showBorder = builder.showBorder;
        badgeBorderColor = builder.badgeBorderColor;
        maximumCounter = builder.maximumCounter;
    }

    public Drawable get(int counter) {
        Drawable icon = ContextCompat.getDrawable(context, drawableResId);
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        if (counter > 0) {
            float radius = Math.min(width, height) / 4f;
            float cx = width - radius;
            float cy = radius;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            if (showBorder) {
                paint.setColor(ContextCompat.getColor(context, badgeBorderColor));
                canvas.drawCircle(cx, cy, radius, paint);
                radius = radius * 0.85f;
            }
            paint.setColor(ContextCompat.getColor(context, badgeColor));
            canvas.drawCircle(cx, cy, radius, paint);
            String text = counter > maximumCounter ? maximumCounter + "+" : String.valueOf(counter);
            paint.setColor(ContextCompat.getColor(context, textColor));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(radius * (text.length() > 2 ? 0.8f : 1.1f));
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static class Builder {
        private final Context context;
        private int drawableResId;
        private int badgeColor;
        private int textColor;
        private boolean showBorder;
        private int badgeBorderColor;
        private int maximumCounter = 99;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder drawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
            return this;
        }

        public Builder badgeColor(int badgeColorResId) {
            this.badgeColor = badgeColorResId;
            return this;
        }

        public Builder textColor(int textColorResId) {
            this.textColor = textColorResId;
            return this;
        }

        /**
         * Unlike the library, which can also place the badge at other corners or the centre, this
         * argument is ignored.
         */
        public Builder badgePosition(BadgePosition badgePosition) {
            // TOP_RIGHT, the only position, is where get draws the badge.
            return this;
        }

        public Builder showBorder(boolean showBorder) {
            this.showBorder = showBorder;
            return this;
        }

        public Builder badgeBorderColor(int badgeBorderColorResId) {
            this.badgeBorderColor = badgeBorderColorResId;
            return this;
        }

        public Builder maximumCounter(int maximumCounter) {
            this.maximumCounter = maximumCounter;
            return this;
        }

        public DrawableBadge build() {
            return new DrawableBadge(this);
        }
    }
}
