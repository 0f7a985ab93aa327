/*
 * Gson wrapper that reads a list of related apps from the apps key.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RelateAppWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("apps")
	public List<App> mRelateAppList;

}
