/*
 * Cuts an EditText's text down to maxLength characters after each change, once it has been added
 * to that field as a TextWatcher.
 */
package com.veltaren.phone.other;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Limits an EditText to a number of characters: text past the limit is cut off as it is typed or
 * pasted.
 */
public final class TextLengthWatcher implements TextWatcher {

    private final EditText editText;
    private final int maxLength;

    public TextLengthWatcher(EditText editText, int maxLength) {
        this.editText = editText;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // This removes everything past the limit: with a limit of 5, "abcdefg" becomes
            // "abcde". The delete fires afterTextChanged again, but the length then equals the
            // limit, so it does not repeat.
            s.delete(maxLength, s.length());
            // The cursor is moved to the end, since the deleted tail may have held its old
            // position.
            editText.setSelection(s.length());
        }
    }
}
