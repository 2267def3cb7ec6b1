/*
 * Common status fields of a server reply; isSuc is true only when status equals "success" in any
 * letter case, so a null or empty status counts as failure.
 */
package com.peltenia.business.request;

import android.text.TextUtils;

public class BaseResponseData {
    public String status;
    public int code;
    public String msg;
    public int ts;

    public boolean isSuc()
    {
        return !TextUtils.isEmpty( status ) && status.equalsIgnoreCase( "success" );
    }
}
