/*
 * Empty EventBus event posted when the user picks a new language.
 */
package com.zenmeria.fgs.setting;

public class ChangLang {
}
