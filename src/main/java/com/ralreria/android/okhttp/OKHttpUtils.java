package com.ralreria.android.okhttp;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Okhttp3网络请求类
 */
public class OKHttpUtils {
    /**
     * Shared JSON media type for request bodies.
     */
    public static final MediaType mJSON = MediaType.parse("application/json; charset=utf-8");//以Json的编码传值给接口
    /**
     * The only client used for requests. builder().build() returns a new client, so settings
     * applied in the constructor never reach this instance.
     */
    private static final OkHttpClient mOkHttpClient = new OkHttpClient();
    private static OKHttpUtils sInstance = null;

    /**
     * Double-checked lazy singleton. sInstance is not volatile.
     */
    public static OKHttpUtils instance() {
        if (sInstance == null) {
            synchronized (OKHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OKHttpUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each newBuilder() call returns a separate builder, and the one built client is discarded.
     * The timeouts and pinning set here do not apply to mOkHttpClient.
     */
    private OKHttpUtils() {
        mOkHttpClient.newBuilder().connectTimeout(40, TimeUnit.SECONDS);//创建一个Builder，设置连接超时
        mOkHttpClient.newBuilder().readTimeout(60,TimeUnit.SECONDS);//读取超时
        mOkHttpClient.newBuilder().writeTimeout(60,TimeUnit.SECONDS);//写入超时
        mOkHttpClient.newBuilder().certificatePinner(new CertificatePinner.Builder()//生成SHA256证书
                .add("publicobject.com", "sha256/afwiKY3RxoMmLkuRW1l7QsPZTJPwDS2pdDROQjXw8ig=")
                .build())
        .build();

    }

    private static String appendUrl(RequestPacket requestPacket) {
        return requestPacket.url + "?" + appendArguments(requestPacket);
    }

    /**
     * Joins the non-null arguments as key=value pairs separated by "&". Values are neither
     * URL-encoded nor ordered, because HashMap iteration order is unspecified.
     */
    private static String appendArguments(RequestPacket requestPacket) {
        String ret = "";
        for (String key : requestPacket.arguments.keySet()) {
            if (requestPacket.getArgument(key) != null) {
                if (ret.equals("")) {
                    ret = key + "=" + requestPacket.getArgument(key);
                } else {
                    ret = ret + "&" + key + "=" + requestPacket.getArgument(key);
                }
            }
        }
        return ret;
    }

    /**
     * 文件下载
     *
     * @param destFileDir     下载文件存储地址
     * @param requestPacket   同一路径网络请求参数
     * @param destFileName    文件名称
     * @param responseListener 文件下载回调
     */
    public void donwloadFile(final String destFileDir, RequestPacket requestPacket,final String destFileName, final DonwloadResponseListener responseListener) {
        // The URL is built again for the log line. Both calls give the same string only if the
        // arguments are unchanged in between.
        Request request = new Request.Builder().url(appendUrl(requestPacket))
                .headers(Headers.of(requestPacket.headers)).build();
        Log.d("下载文件的路径",appendUrl(requestPacket));
        //请求要下载的文件
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                responseListener.onfailure();
            }

            // Any status other than 200 is reported to the listener as a failure.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if(response.code()!=200){
                //请求失败则返回
                    response.close();
                    responseListener.onfailure();
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                is = response.body().byteStream();

                String filename = getHeaderFileName(response);
                File file;
                // destFileDir is concatenated directly, so it must end with a path separator. For
                // example, "/sdcard/dl/" plus "a.apk" gives "/sdcard/dl/a.apk".
                if (TextUtils.isEmpty(filename)) {  //响应头中没有文件名时使用传入的文件名
                    file = new File(destFileDir + destFileName);
                } else {
                    // 只取文件名部分，防止响应头中的路径跳出下载目录
                    file = new File(destFileDir + new File(filename).getName());  //根目录+文件名称   path路径不变
                }

                fos = new FileOutputStream(file);  //创建一个流，参数是file创建的
                try {
                    while ((len = is.read(buf)) != -1) {
                        //开始读取字节buf，然后写入到fos
                        fos.write(buf, 0, len);
                    }
                } catch (IOException e) {
                    // A network error or timeout while reading fails the download.
                    fos.close();
                    is.close();
                    responseListener.onfailure();
                    return;
                }

                // The listener is called before flush and close, so the file may not be complete
                // on disk at that moment.
                responseListener.onSuccess(file);
                fos.flush();
                //关闭流
                fos.close();
                is.close();
            }
        });
    }

    /**
     * 从Content-Disposition响应头中取出文件名
     * @param response
     */
    private static String getHeaderFileName(Response response) {
        // The results of replace are discarded, so only the split and the two replaces that follow
        // have any effect.
        String dispositionHeader = response.header("Content-Disposition");
        if (!TextUtils.isEmpty(dispositionHeader)) {
            dispositionHeader.replace("attachment;filename=", "");
            dispositionHeader.replace("filename*=utf-8", "");
            // This expects a header like 'attachment; filename="x.apk"'. The part after the first
            // "; " becomes the name. If there is no "; ", the method returns "".
            String[] strings = dispositionHeader.split("; ");
            if (strings.length > 1) {
                dispositionHeader = strings[1].replace("filename=", "");
                dispositionHeader = dispositionHeader.replace("\"", "");
                return dispositionHeader;
            }
        }
        return "";
    }


}
