/*
 * Holds a local file path for an upload request built on BaseRequest. It has no body-building code
 * of its own here.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.peltenia.base.BaseRequest;

import org.apache.http.Header;

public class ImageUploadRequest extends BaseRequest
{

    protected ImageUploadRequest( Context contect, String url, String param, Header[] headers, int type, String commander )
    {
        super( contect, url, param, headers, type, commander );
    }

    public ImageUploadRequest( Context context, int type )
    {
        super( context, type );
    }

    /**
     * Set through setPath; not read anywhere in this class.
     */
    public String path;

    public void setPath( String path )
    {
        this.path = path;
    }

    @Override
    public String printRequest()
    {
        // Always returns null, so there is no request text to show.
        return null;
    }
}
