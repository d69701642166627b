package com.zenmeria.fgs.server.model;

/**
 * Envelope of every API answer: errorCode 0 means success and result holds the data; 10401 means
 * the session is no longer valid.
 */
public class Result<T> {

    /**
     * result may be null even when errorCode is 0, so callers check both. A missing errorCode also
     * reads as 0.
     */
    private int errorCode;
    private String errorMessage;
    private T result;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
