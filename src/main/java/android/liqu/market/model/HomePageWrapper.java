/*
 * Gson model of the home page: six App lists read from the yx_ and rj_ keys for download, rise and
 * plain lists, plus a list of ZhuanTi items from zt_list.
 */
package android.liqu.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HomePageWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("yx_download")
	public List<App> mYxDownload;

	@SerializedName("yx_rise")
	public List<App> mYxRise;

	@SerializedName("rj_download")
	public List<App> mRjDownload;

	@SerializedName("rj_rise")
	public List<App> mRjRise;

	@SerializedName("yx_list")
	public List<App> mYxList;

	@SerializedName("rj_list")
	public List<App> mRjList;

	@SerializedName("zt_list")
	public List<ZhuanTi> mZtList;

}
