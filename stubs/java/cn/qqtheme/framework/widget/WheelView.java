// Stand-in for AndroidPicker (cn.qqtheme.framework): a vertical wheel of text rows; dragging snaps to a row, tapping a
// row selects it, and every selection is reported to the listener.
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {
    public static final int TEXT_SIZE = 20;
    public static final int TEXT_COLOR_NORMAL = 0xFFBBBBBB;
    public static final int TEXT_COLOR_FOCUS = 0xFF0288CE;
    public static final int LINE_COLOR = 0xFF83CDE6;
    public static final int OFF_SET = 1;

    private final LinearLayout box;
    private final Paint paint = new Paint();
    private final List<String> items = new ArrayList<>();
    private int textSize = TEXT_SIZE, textColorNormal = TEXT_COLOR_NORMAL, textColorFocus = TEXT_COLOR_FOCUS;
    private int lineColor = LINE_COLOR, offset = OFF_SET, selectedIndex = -1;
    private boolean lineVisible = true;
    private OnWheelViewListener listener;
    private final Runnable settle = new Runnable() {
        private int lastY = -1;

        @Override
        public void run() {
            if (getScrollY() != lastY) {
                lastY = getScrollY();
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            select(Math.min(Math.round((float) getScrollY() / itemHeight()), items.size() - 1), true);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        addView(box);
    }

    public void setItems(List<String> list) {
        setItems(list, 0);
    }

    public void setItems(List<String> list, int index) {
        items.clear();
        items.addAll(list);
        selectedIndex = items.isEmpty() ? -1 : Math.max(0, Math.min(index, items.size() - 1));
        rebuild();
        post(() -> select(selectedIndex, false));
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedItem() {
        return selectedIndex < 0 ? null : items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int normal, int focus) {
        textColorNormal = normal;
        textColorFocus = focus;
        paintRows(selectedIndex);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int sp) {
        textSize = sp;
        rebuild();
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int color) {
        lineColor = color;
        invalidate();
    }

    public void setLineVisible(boolean visible) {
        lineVisible = visible;
        invalidate();
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        rebuild();
    }

    private int itemHeight() {
        return (int) (textSize * getResources().getDisplayMetrics().scaledDensity * 2.2f);
    }

    private void rebuild() {
        box.removeAllViews();
        for (int i = -offset; i < items.size() + offset; i++) {
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            row.setTextSize(textSize);
            row.setSingleLine();
            row.setPadding(itemHeight() / 2, 0, itemHeight() / 2, 0);
            if (i >= 0 && i < items.size()) {
                final int index = i;
                row.setText(items.get(i));
                row.setOnClickListener(v -> select(index, true));
            }
            box.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight()));
        }
        paintRows(selectedIndex);
        requestLayout();
    }

    private void select(int index, boolean isUserScroll) {
        if (index < 0) return;
        selectedIndex = index;
        scrollTo(0, index * itemHeight());
        paintRows(index);
        if (listener != null) listener.onSelected(isUserScroll, index, items.get(index));
    }

    private void paintRows(int focus) {
        for (int i = 0; i < box.getChildCount(); i++) {
            ((TextView) box.getChildAt(i)).setTextColor(i - offset == focus ? textColorFocus : textColorNormal);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight() * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        paintRows(Math.round((float) t / itemHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            removeCallbacks(settle);
            postDelayed(settle, 50);
        }
        return handled;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!lineVisible) return;
        paint.setColor(lineColor);
        paint.setStrokeWidth(2);
        int top = getScrollY() + offset * itemHeight();
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, top + itemHeight(), getWidth(), top + itemHeight(), paint);
    }

    public abstract static class OnWheelViewListener {
        public abstract void onSelected(boolean isUserScroll, int selectedIndex, String item);
    }
}
