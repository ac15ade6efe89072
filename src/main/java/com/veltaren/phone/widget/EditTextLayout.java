/*
 * Wraps an inflated EditText in a frame with a right-hand container holding a clear button and a
 * password visibility toggle, configured from styled XML attributes. The constructor reads every
 * attribute into fields first, then initView applies them to the inflated children, so the fields
 * must be filled before inflation. A text watcher shows or hides the buttons as text appears or
 * vanishes, and updatePadding widens the field's right padding by the button container's width so
 * typed text does not run under the icons. setEnabled reuses the same show, hide and re-pad steps.
 */
package com.veltaren.phone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.veltaren.phone.R;

public class EditTextLayout extends FrameLayout {

    private String hint;
    private int textColor;
    private int hintTextColor;
    private float textSize;
    private int inputType;
    private int textStyle;
    private int maxLength;
    private int maxLines;
    private int gravity;
    private int imeOptions;
    public EditText editText;
    private ImageView clearButton;
    private ImageView passwordToggle;


    private boolean iconVisible;
    private int clearIconRes;
    private int passwordIconRes;
    private int leftMargin;
    private int rightMargin;
    private int drawableRes;
    private int drawablePadding;
    private View rightBtnContainer;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;

    public EditTextLayout(Context context) {
        this(context,null);
    }

    public EditTextLayout(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs,0);
    }

    @SuppressLint("ResourceType")
    public EditTextLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes below are read by raw index into the EditTextLayout styleable, so each index
        // must match the declared attribute order or values land in the wrong fields.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextLayout);

        hint = mTypedArray.getString(12);
        textColor = mTypedArray.getColor(19, 0xFF666666);
        hintTextColor = mTypedArray.getColor(13, 0xFF999999);
        // getDimension returns pixels and the fallback is a plain 30 px, which initView later
        // applies with COMPLEX_UNIT_PX.
        textSize = mTypedArray.getDimension(20, 30);
        // -1 marks "not set" for inputType, maxLength and maxLines, and initView skips applying
        // any of them left at that value.
        inputType = mTypedArray.getInt(4, -1);
        textStyle = mTypedArray.getInt(0, 0);
        maxLength = mTypedArray.getInt(3, -1);
        maxLines = mTypedArray.getInt(2, -1);
        gravity = mTypedArray.getInt(1, Gravity.CENTER_VERTICAL);
        imeOptions = mTypedArray.getInt(5, EditorInfo.IME_ACTION_NONE);
        iconVisible = mTypedArray.getBoolean(21, true);
        clearIconRes = mTypedArray.getResourceId(6, 0);
        passwordIconRes = mTypedArray.getResourceId(11, 0);
        // Adding 0.5 before the int cast rounds non-negative pixel sizes to the nearest whole
        // pixel, e.g. 10.6 becomes 11.1 and then 11.
        leftMargin = (int) (mTypedArray.getDimension(9, 0) + 0.5f);
        rightMargin = (int) (mTypedArray.getDimension(10, 0) + 0.5f);
        drawableRes = mTypedArray.getResourceId(7, 0);
        drawablePadding = (int) (mTypedArray.getDimension(8, 0) + 0.5f);

        // Default horizontal padding is 5 dp converted to pixels; at density 2.0 that is 10 px,
        // which rounds to 10 below.
        float defaultPaddingH = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());

        float defaultPaddingV = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

        paddingLeft = (int) (mTypedArray.getDimension(15, defaultPaddingH) + 0.5f);
        paddingRight = (int) (mTypedArray.getDimension(16, defaultPaddingH) + 0.5f);
        paddingTop = (int) (mTypedArray.getDimension(17, defaultPaddingV) + 0.5f);
        paddingBottom = (int) (mTypedArray.getDimension(14, defaultPaddingV) + 0.5f);

        // The TypedArray is recycled only after every value has been copied into fields.
        mTypedArray.recycle();

        initView(context);
    }

    private void initView(Context context) {
        View    rootView = LayoutInflater.from(context).inflate(R.layout.edit_text_layout, this, true);

        editText = rootView.findViewById(R.id.edit_text);

        rightBtnContainer = rootView.findViewById(R.id.right_btn_container);
        rightBtnContainer.setVisibility(iconVisible ?View.VISIBLE : View.GONE);

        editText.setCompoundDrawablePadding(drawablePadding);
        editText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        editText.setHint(hint);
        editText.setImeOptions(imeOptions);
        editText.setGravity(gravity);
        editText.setTextColor(textColor);
        editText.setHintTextColor(hintTextColor);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The single LengthFilter replaces any filters the EditText already had; a maxLength of 0
        // lets no characters in.
        if (maxLength >= 0) {
            InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxLength)};

            editText.setFilters(filters);
        }

        if (maxLines > 0) {
            editText.setMaxLines(maxLines);
            editText.setEllipsize(TextUtils.TruncateAt.END);
            // setSingleLine runs after setMaxLines, so the field ends up on one line whatever
            // positive maxLines was given.
            editText.setSingleLine();
        }

        clearButton = rootView.findViewById(R.id.edit_password_clear);
        if (clearIconRes != 0) {
            clearButton.setImageResource(clearIconRes);
        }

        passwordToggle = rootView.findViewById(R.id.switch_password_type);
        if (passwordIconRes != 0) {
            passwordToggle.setImageResource(passwordIconRes);
        }

        // The cast requires the toggle's parent in the inflated layout to be a LinearLayout;
        // another parent type throws ClassCastException.
        LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) passwordToggle
                .getLayoutParams();
        ll.leftMargin = leftMargin;
        ll.rightMargin = rightMargin;

        if (inputType != -1) {
            editText.setInputType(inputType);
        }

        // textStyle is passed as Typeface style bits on the current typeface, so the default 0
        // keeps the normal style.
        editText.setTypeface(editText.getTypeface(), textStyle);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The selected state mirrors whether the field holds text, which selector
                // drawables can use.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    if (isPasswordInputType(inputType)) {
                        passwordToggle.setVisibility(View.VISIBLE);
                    }
                    // hasText limits re-padding to the change from empty to non-empty, not every
                    // keystroke; the button container widens at that point because the clear
                    // button becomes visible.
                    if (editable.length() > 0 && !hasText) {
                        updatePadding();
                        hasText=true;
                    }

                    editText.setSelected(true);
                } else {
                    clearButton.setVisibility(View.GONE);
                    passwordToggle.setVisibility(View.GONE);
                    // Clearing always resets the flag and re-pads, since the hidden buttons no
                    // longer take width.
                    hasText=false;
                    updatePadding();

                    editText.setSelected(false);
                }
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(null);
                editText.requestFocus();
            }
        });

        if (isPasswordInputType(inputType)) {
            // The toggle's selected state means the password is shown; clicking swaps between
            // masking and plain display.
            passwordToggle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.isSelected()) {
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        v.setSelected(false);
                    } else {
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        v.setSelected(true);
                    }
                    // The cursor is put back at the end of the text after the transformation
                    // changes, then focus returns to the field.
                    editText.setSelection(editText.getText().toString().length());
                    editText.requestFocus();
                }
            });
        } else {
            passwordToggle.setVisibility(View.GONE);

        }
        updatePadding();
    }

    public void setIconVisible(boolean show){

        rightBtnContainer.setVisibility(show?VISIBLE:GONE);
    }


    /**
     * Tracks whether the last text change left the field non-empty; shared between the text
     * watcher and updatePadding's callers.
     */
    private boolean hasText;

    /**
     * measure(0, 0) asks for the container's natural size with no limits, so its width counts only
     * children not set to GONE; e.g. paddingRight 10 plus a 48 px container gives right padding
     * 58.
     */
    private void updatePadding() {
        rightBtnContainer.measure(0, 0);
        editText.setPadding(paddingLeft, paddingTop, paddingRight + rightBtnContainer.getMeasuredWidth(), paddingBottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * Only the class and variation bits are compared, so flag bits are ignored; the unset value -1
     * masks to 0xFFF, which matches none of the three password types, giving false.
     */
    private boolean isPasswordInputType(int inputType) {
        // class and variation bits of the input type
        int variation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ||
                variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) ||
                variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }


    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * The int overload passes a string resource id, not a number to display.
     */
    public void setText(int text) {
        editText.setText(text);
    }

    /**
     * Returns the EditText's own Editable, so later edits show through the returned object.
     */
    public CharSequence getText() {
        return editText.getText();
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    /**
     * The field is updated too, keeping it in step with what the EditText shows.
     */
    public void setHint(String hint) {
        this.hint = hint;
        editText.setHint(hint);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Enabling shows the clear button only when text exists but shows the toggle for password
     * types even on an empty field; disabling hides both, and each branch re-pads to match.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);

        if (enabled) {

            if (editText.getText().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            }

            if (isPasswordInputType(inputType)) {
                passwordToggle.setVisibility(View.VISIBLE);
            }

            updatePadding();
        } else {
            clearButton.setVisibility(View.GONE);
            passwordToggle.setVisibility(View.GONE);
            updatePadding();
        }
    }


}
