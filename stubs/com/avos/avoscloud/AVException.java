// Stand-in for the AVOS Cloud SDK's AVException: a failed call to the object store. Written for
// this project from its callers.
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
