/*
 * Static helpers that hide or show the soft keyboard through the system InputMethodManager.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodManagerUtils {

    /**
     * 隐藏软键盘
     * 
     * @param context
     * @param view
     */
    public static void closeInputMethod(Context context, View view) {

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive reports whether an input method is in use at all; when none is, the hide
        // request is skipped.
        boolean isOpen = imm.isActive();
        if (isOpen) {
            // The view must be attached to a window so that its token identifies the window that
            // owns the keyboard.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示软键盘
     * 
     * @param context
     * @param view
     */
    public static void openInputMethod(Context context, View view) {

        InputMethodManager mInputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles rather than forces showing, so a call while the keyboard is already visible
        // hides it.
        mInputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

}
