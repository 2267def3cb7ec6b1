// Stand-in for Umeng social's UMSsoHandler: a platform's single-sign-on step, handed the result of
// the login activity it started. Each platform's handler comes from ShareService. Written for this
// project from its callers.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
    public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
