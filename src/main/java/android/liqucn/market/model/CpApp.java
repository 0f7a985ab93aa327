/*
 * Pairs an address with a list of apps, both read from JSON by Gson.
 */
package android.liqucn.market.model;

import android.liqu.market.model.App;
import android.liqu.market.model.IItem;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CpApp implements IItem {
    private static final long serialVersionUID = 1l;
	 @SerializedName("url")
	 public String mUrl;
	 /**
	  * This is null when the apps key is missing.
	  */
	 @SerializedName("apps")
	 public List<App> mApps;
}
