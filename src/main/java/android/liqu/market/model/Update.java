package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

/**
 * 版本更新检测后返回的数据结构
 */
public class Update {

    @SerializedName("versionName")
    public String mVersionName;// 版本名称
    @SerializedName("versionCode")
    public int mVersionCode;// 版本号
    @SerializedName("downloadUri")
    public String mDownloadUrl;// 下载地址
    @SerializedName("force")
    public boolean mForceUpdate;// 是否强制更新, true为是
    /**
     * The JSON key is "Intro" with a capital I, unlike the other keys; Gson matches names exactly.
     */
    @SerializedName("Intro")
    public String mMessage;// 更新内容
}
