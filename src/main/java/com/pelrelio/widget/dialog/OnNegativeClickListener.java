/*
 * The callback CommonDialog calls on a negative-button click, before it closes.
 */
package com.pelrelio.widget.dialog;

public interface OnNegativeClickListener {
    void onClick();
}
