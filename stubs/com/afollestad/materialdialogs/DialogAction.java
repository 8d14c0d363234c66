/*
 * Stand-in for the material-dialogs library's DialogAction: which of a MaterialDialog's buttons
 * a SingleButtonCallback was called for.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}
