/*
 * Shared host and IP strings; POSTIP alone is not final and can be reassigned at run time.
 */
package android.liqucn;

public class CoreConstants {
    public static final String HOST = "";
    public static final String POSTHOST = "";
    public static final String IP = "";
    public static String POSTIP = "";

}
