/*
 * HTTP server on top of NanoHTTPD that handles one path, /send_down_intent. For that path it
 * launches UrlHandlerActivity with the given package name and replies with a JSONP status body.
 * Every other path gets a plain-text 404. The Context given at construction is used to start the
 * activity.
 */
package android.liqu.market.websuite;

import android.content.Context;
import android.content.Intent;
import android.liqu.market.ui.activity.UrlHandlerActivity;
import android.liqucn.util.JsonUtil;
import android.liqucn.util.LQLog;
import android.liqucn.util.StringUtil;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

public class WebSuiteServer extends NanoHTTPD {
    private static final String TAG = WebSuiteServer.class.getSimpleName();
    private static final String URL_SEND_DOWN_INTENT = "/send_down_intent";//高速下载
    private Context mContext;

    /**
     * 表示返回一切正常
     */
    private static final int STATUS_SUCCESS = 200;
    /**
     * 参数不正确
     */
    private static final int STATUS_ILLEGAL_ARGUMENT = 400;

    /**
     * Passes the port and the absolute form of filePath to the NanoHTTPD constructor, then keeps
     * the context for starting activities.
     */
    public WebSuiteServer(Context context, int port, String filePath) throws IOException {
        super(port, new File(filePath).getAbsoluteFile());
        mContext = context;
    }

    @Override
    public Response serve(String url, String method, Properties header, Properties params,
            Properties files) {
        LQLog.logD(TAG, "url: " + url);
        // Default reply, kept for every path other than the download one.
        Response response = new Response("404 Not Found", "text/plain",
                "Error 404, file not found.");
        if (StringUtil.equals(url, URL_SEND_DOWN_INTENT)) {
            HashMap<String, Object> responseMap = new HashMap<String, Object>();
            // A missing packageName parameter and a blank one both put status 400 in the body.
            if (params != null && params.containsKey("packageName")) {
                String packageName = params.getProperty("packageName");
                if(StringUtil.isEmptyOrWhitespace(packageName)){
                    responseMap.put("status", STATUS_ILLEGAL_ARGUMENT);
                }else{
                    Intent intent = new Intent(mContext,UrlHandlerActivity.class);
                    //标明Intent的附加数据
                    intent.putExtra("packageName", packageName);
                    // UrlHandlerActivity reads only the data, as a high:// link
                    intent.setData(Uri.parse("high://download/" + packageName));
                    //设置Activity启动模式
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // FLAG_ACTIVITY_NEW_TASK is needed because this context may not be an
                    // Activity; starting an activity from a Service requires it.
                    mContext.startActivity(intent);
                    responseMap.put("status", STATUS_SUCCESS);
                }
            }else{
                //没有有效参数
                responseMap.put("status", STATUS_ILLEGAL_ARGUMENT);
            }
            // The HTTP status is 200 OK even when the body reports 400, so callers must read the
            // status key inside the fixed jsonpCallback(...) wrapper.
            response = new Response("200 OK", "text/javascript", "jsonpCallback("+
                    JsonUtil.toJson(responseMap)+")");
        }
        return response;
    }

}
