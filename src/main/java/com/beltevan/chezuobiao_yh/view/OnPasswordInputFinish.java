package com.beltevan.chezuobiao_yh.view;

/**
 * Called by PasswordView once all six digits are typed.
 */
public interface OnPasswordInputFinish {
    void inputFinish();
}
