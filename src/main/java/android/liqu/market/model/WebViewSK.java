/*
 * Serializable holder for a single string read by Gson from the "sk" key.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WebViewSK implements Serializable {

    private static final long serialVersionUID = 740373734525863649L;

    @SerializedName("sk")
    public String sk;
}
