/*
 * Wraps a single AosVersion under the aos property.
 */
package com.zenmeria.fgs.server.model;

public class Version {

    private AosVersion aos;

    public AosVersion getAos() {
        return aos;
    }

    public void setAos(AosVersion aos) {
        this.aos = aos;
    }


}
