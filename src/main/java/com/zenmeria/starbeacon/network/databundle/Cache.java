/*
 * Serializable pair of a Last-Modified header value and the payload stored with it, written to and
 * read from files by DataBundle. The payload must be Serializable at runtime, or
 * ObjectOutputStream throws while writing.
 */
package com.zenmeria.starbeacon.network.databundle;

import java.io.Serializable;

public class Cache<T> implements Serializable {

    private String lastModified;

    private T object;

    public Cache(String lastModified, T object) {
        super();
        this.lastModified = lastModified;
        this.object = object;
    }

    public String getLastModified() {
        return lastModified;
    }

    public T getObject() {
        return object;
    }

}
