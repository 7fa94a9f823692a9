/*
 * Builds its views in code: a horizontal row of EditText, edit icon and right button, above a thin
 * state line. It then reads four layout attributes. Focus changes recolor the line. Focus, text
 * changes, setEditable and setClearable all recompute whether a clear icon is drawn at the end of
 * the text, and touching that icon empties the field. Each text change is passed to every
 * registered listener in order.
 */
package com.torlenor.sxgphone.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torlenor.sxgphone.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Input row: an EditText, an edit icon and a right button, with a state line under them.
 * Layout attributes: android:hint, android:inputType, android:maxLength, android:text (right button label; the button shows only when set).
 */
public class CommonEditLayout extends LinearLayout {
    /**
     * Order matters: the getText and getInt calls below read these attributes by position, 0
     * through 3.
     */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.maxLength, android.R.attr.inputType};
    private final EditText editText;
    private final TextView rightBtn;
    private final ImageView editIcon;
    private final View stateView;
    /**
     * Loaded once and placed in the EditText's right compound slot only while updateClearIcon
     * allows it.
     */
    private final Drawable clearIcon;
    private final List<IEditTextChangeListener> listeners = new ArrayList<>();
    private CommEditIconClickListener iconClickListener;
    /**
     * The clear icon is allowed by default; setClearable(false) suppresses it.
     */
    private boolean clearable = true;
    /**
     * Ensures the asterisk is added to the hint only once.
     */
    private boolean required;

    public CommonEditLayout(Context context) {
        this(context, null);
    }

    public CommonEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setSingleLine();
        // Zero width with weight 1 gives the text all the room left over by the icon and the
        // button.
        row.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        editIcon = new ImageView(context);
        editIcon.setImageResource(android.R.drawable.ic_menu_edit);
        editIcon.setVisibility(GONE);
        row.addView(editIcon);
        rightBtn = new TextView(context);
        rightBtn.setGravity(Gravity.CENTER);
        rightBtn.setPadding(20, 10, 20, 10);
        row.addView(rightBtn);
        addView(row);
        stateView = new View(context);
        // The line is one dp high, rounded down but at least 1 px; density 2.75 gives 2 px, and
        // 0.75 gives 1.
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, (int) getResources().getDisplayMetrics().density)));
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);

        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence btnText = a.getText(0);
        rightBtn.setText(btnText);
        // The button is hidden when the label is missing or empty.
        rightBtn.setVisibility(TextUtils.isEmpty(btnText) ? GONE : VISIBLE);
        editText.setHint(a.getText(1));
        // A length limit is set only when maxLength is given; setFilters replaces any filters
        // already present.
        if (a.hasValue(2)) editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(a.getInt(2, 0))});
        // Defaults to plain text when inputType is not given.
        editText.setInputType(a.getInt(3, InputType.TYPE_CLASS_TEXT));
        a.recycle();

        // Starts with the unfocused line color until the field gains focus.
        showState(false);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            showState(hasFocus);
            updateClearIcon();
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateClearIcon();
                // Iterates over a copy, so a listener may register more listeners during the call
                // without a ConcurrentModificationException.
                for (IEditTextChangeListener l : new ArrayList<>(listeners)) l.handleText(CommonEditLayout.this, s.toString());
            }
        });
        editText.setOnTouchListener((v, e) -> {
            // Slot 2 is the right drawable, which only updateClearIcon sets here. A lift inside
            // the drawable's width from the padded right edge clears the field and consumes the
            // event; with width 400, paddingRight 16 and icon 48, that is x of 336 or more.
            Drawable d = editText.getCompoundDrawables()[2];
            if (d != null && e.getAction() == MotionEvent.ACTION_UP
                    && e.getX() >= editText.getWidth() - editText.getPaddingRight() - d.getIntrinsicWidth()) {
                // The cleared text goes through afterTextChanged, which removes the icon and
                // passes the new text to the listeners.
                editText.setText("");
                return true;
            }
            return false;
        });
        editIcon.setOnClickListener(v -> {
            if (iconClickListener != null) iconClickListener.onCommEditIconClick(v);
        });
    }

    private void showState(boolean focused) {
        stateView.setBackgroundColor(ContextCompat.getColor(getContext(), focused ? R.color.color_333 : R.color.color_editlayout_divider));
    }

    private void updateClearIcon() {
        // Shows the icon only when the field is clearable, enabled, focused and non-empty; failing
        // any one removes it. The null arguments also clear the left, top and bottom drawables.
        boolean show = clearable && editText.isEnabled() && editText.hasFocus() && editText.length() > 0;
        editText.setCompoundDrawablesWithIntrinsicBounds(null, null, show ? clearIcon : null, null);
    }

    public String getValues() {
        return editText.getText().toString();
    }

    public void setValues(String values) {
        // A null value is shown as empty text.
        editText.setText(values == null ? "" : values);
    }

    public EditText getEditText() {
        return editText;
    }

    public View getStateView() {
        return stateView;
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public ImageView getEditIcon() {
        return editIcon;
    }

    /**
     * Disabling also hides the edit icon and the clear icon.
     */
    public CommonEditLayout setEditable(boolean editable) {
        editText.setEnabled(editable);
        editIcon.setVisibility(editable ? VISIBLE : GONE);
        updateClearIcon();
        return this;
    }

    public CommonEditLayout setRequired() {
        // Prefixes the hint once, so Name becomes *Name and a missing hint becomes *; later calls
        // change nothing.
        if (!required) editText.setHint("*" + (editText.getHint() == null ? "" : editText.getHint()));
        required = true;
        return this;
    }

    public CommonEditLayout setClearable(boolean clearable) {
        this.clearable = clearable;
        updateClearIcon();
        return this;
    }

    /**
     * Replaces all registered listeners with this one; setTextChangeListener does the same.
     */
    public void setEditTextChangeListener(IEditTextChangeListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void setTextChangeListener(IEditTextChangeListener listener) {
        setEditTextChangeListener(listener);
    }

    /**
     * Appends without checking for duplicates, so a listener added twice is called twice;
     * addTextChangeListener behaves the same.
     */
    public void addEditTextChangeListener(IEditTextChangeListener listener) {
        listeners.add(listener);
    }

    public void addTextChangeListener(IEditTextChangeListener listener) {
        listeners.add(listener);
    }

    public void setCommEditIconClickListener(CommEditIconClickListener listener) {
        iconClickListener = listener;
    }

    public interface IEditTextChangeListener {
        void handleText(CommonEditLayout view, String text);
    }

    public interface CommEditIconClickListener {
        void onCommEditIconClick(View v);
    }
}
