package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Detail payload using ZhuanTi rather than Subject for the "zhuantiinfo" key.
 */
public  class ZhuanTiDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("analytics_request")
    public String analytics_request;
    @SerializedName("zhuantiinfo")
    public ZhuanTi zhuantiinfo;
    @SerializedName("apps")
    public List<App> mAppList;

}
