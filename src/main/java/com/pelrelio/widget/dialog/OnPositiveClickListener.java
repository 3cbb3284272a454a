/*
 * The callback CommonDialog calls on a positive-button click, before it closes.
 */
package com.pelrelio.widget.dialog;

public interface OnPositiveClickListener {
    void onClick();
}
