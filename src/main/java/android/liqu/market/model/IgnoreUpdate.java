package android.liqu.market.model;

/**
 * An update the user chose to ignore: the package and the version code that is ignored.
 */
public class IgnoreUpdate implements IItem {

	private static final long serialVersionUID = 1L;

	public String mPackageName;
	public int mVersionCode;

	/**
	 * Empty constructor for callers that set the fields themselves.
	 */
	public IgnoreUpdate() {
	}

	/**
	 * versionCode is the one version being ignored for packageName.
	 */
	public IgnoreUpdate(String packageName, int versionCode) {
		mPackageName = packageName;
		mVersionCode = versionCode;
	}
}
