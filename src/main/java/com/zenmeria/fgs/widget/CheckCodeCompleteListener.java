/*
 * Single-method callback with no arguments and no return value.
 */
package com.zenmeria.fgs.widget;

/**
 * 验证码输入完成回调
 */
public interface CheckCodeCompleteListener {
    void checkCodeFinish();
}
