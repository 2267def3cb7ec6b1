// Stand-in for the Easemob chat SDK's EaseMobException (checked). Written for this project from its callers.
package com.easemob.exceptions;

public class EaseMobException extends Exception {

    public EaseMobException(String message) {
        super(message);
    }
}
