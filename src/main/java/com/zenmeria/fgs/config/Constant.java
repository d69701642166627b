package com.zenmeria.fgs.config;

/**
 * Message codes shared by the screens' Handlers; 0 is left to each screen's own reload message.
 */
public class Constant {

    /**
     * Keep this distinct from every screen's own Handler codes.
     */
    public static final int MESSAGE_DISMISS_PROGRESS = 1;
}
