/*
 * Clears all text, or appends, replaces or sets text by column, in either styled Spanned or plain
 * String form.
 */
package com.sollazo.mobileobservatoryfree.callbacks;

import android.text.Spanned;

public interface TextListener {
    void clearText();

    void appendText(int column, Spanned text);

    void replaceText(int column, Spanned text);

    void setPlainText(int column, String text);
}
