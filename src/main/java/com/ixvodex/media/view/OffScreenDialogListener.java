/*
 * Two callbacks: one for accepting, one for cancelling.
 */
package com.ixvodex.media.view;

public interface OffScreenDialogListener {
    void onOk();

    void onCancel();
}
