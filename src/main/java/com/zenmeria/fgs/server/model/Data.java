/*
 * Serializable base for the model beans, with a generic unchecked cast helper.
 */
package com.zenmeria.fgs.server.model;

import java.io.Serializable;

public class Data implements Serializable {

    /**
     * ArrayList here is a type variable that hides java.util.ArrayList. The cast is unchecked, so
     * any mismatch surfaces later as a ClassCastException where the caller uses the result.
     */
    public static <ArrayList> ArrayList cast(Object obj) {
        return (ArrayList) obj;
    }
}
