/*
 * Shared state for one HTTP call: context, headers, content type, a type code, the command path,
 * the final URL and a slot for the result. The URL is built once, in the constructor, from the
 * server address, the command and the current login token, so a token that changes after
 * construction is not reflected. Subclasses supply the response class, the model and a printable
 * form of the request, and GetRequest and PostRequest add the query or body parts.
 */
package com.peltenia.base;

import android.content.Context;
import android.text.TextUtils;

import com.peltenia.app.util.LogUtil;
import com.peltenia.business.ConfigService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.BaseResponseData;

import org.apache.http.Header;

public abstract class BaseRequest {
	public Context context;
	public Header[] headers;
	public String header;
	public String content_type;
	public int type;
	public String command;
	public String url;
	public BaseResult result;
	
	protected BaseRequest(Context contect, String header, String content_type,
			Header[] headers, int type, String command) {
		super();
		this.context = contect;
		this.header = header;
		this.content_type = content_type;
		this.headers = headers;
		this.type = type;
		this.command = command;
		// Runs after the fields above are set; a subclass override of getRealURL runs before that
		// subclass's own fields are initialised.
		url = getRealURL();
	}

	protected BaseRequest(Context context, int type) {
		// No command is given, so url ends up empty.
		this(context,null,null,null,type,null);
	}
	
	/** 设置返回的解析对象的类型 **/
    public Class<? extends BaseResponseData> getResponseClass() {
        // Default of no response class; subclasses that expect a typed body override this.
        return null;
    }
   
    public BaseResponseData getModel(){
    	return null;
    }
	
	public String getRealURL()
	{
	    String fullurl;
	    String accessToken;
	    // Example: command "/user/info" with token "abc" and the test flag off gives getServerIP()
	    // + "/user/info?token=abc&v=1.7"; a null token gives "?token=&v=1.7".
	    if (TextUtils.isEmpty(command))
        {
            fullurl = "";
        }
        else
        {
            accessToken = ZOZOBusinessService.getInstance().getLoginService().getToken();
            if (accessToken == null)
            {
                accessToken = "";
            }
            if (LogUtil.TESTSERVER)
            {
                fullurl = TESTSERVER + command + "?token=" + accessToken + "&v=1.7";
            }
            else
            {
                fullurl = ConfigService.g().getServerIP() + command + "?token=" + accessToken + "&v=1.7";
            }
            // The logged URL leaves the token out.
            LogUtil.d("request", "request url:" + (LogUtil.TESTSERVER ? TESTSERVER : ConfigService.g().getServerIP()) + command + "?v=1.7");
        }
	    return fullurl;
	}

    public static final String TESTSERVER = "http://203.0.113.10:8888";
	
	public void setResult(BaseResult result)
	{
	    this.result = result;
	}
	
	/** 公共处理工作 **/
	public void onTaskFinish(BaseResponseData modle)
	{
	}
	
	public abstract String printRequest();
}
