package androidx.databinding;

/**
 * Stand-in for the data binding runtime's DataBindingUtil, which is not served: only the default
 * component, which nothing sets, so it is null as in the library.
 */
public class DataBindingUtil {

	private static DataBindingComponent sDefaultBindingComponent = null;

	private DataBindingUtil() {
	}

	public static DataBindingComponent getDefaultComponent() {
		return sDefaultBindingComponent;
	}
}
