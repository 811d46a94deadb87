/*
 * Popup kinds; ConfirmDialog picks its mark icon from this value.
 */
package com.quavolio.evsato.dialog;

import java.io.Serializable;

public enum DialogType implements Serializable {
    INFORMATION,
    WARRING,
    ERROR;
}
