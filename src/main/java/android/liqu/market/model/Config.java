/*
 * Gson model of app settings from the server: a list of browser download paths, a list of filter
 * strings and a data file suffix.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * App config
 */

public class Config implements Serializable {

	private static final long serialVersionUID = 740373734525863649L;

	@SerializedName("browser_down_path")
	public List<String> mBrowserDownPathList;

	@SerializedName("filter")
	public List<String> mFilter;
	@SerializedName("file_type")
	public String mDataFileSuffix;
}
