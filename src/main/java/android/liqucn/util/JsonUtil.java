package android.liqucn.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil {

	private static final Gson GSON = new Gson();

	/**
	 * Null or empty json gives null; malformed json throws JsonSyntaxException.
	 */
	public static <T> T fromJson(String json, Class<T> clazz) {
		return GSON.fromJson(json, clazz);
	}

	/** type is the list type, e.g. new TypeToken<ArrayList<X>>(){}.getType() */
	public static <T> List<T> fromJsonToList(String json, Type type) {
		// A Type is needed because the list's element class is erased at runtime.
		return GSON.fromJson(json, type);
	}

	public static String toJson(Object obj) {
		return GSON.toJson(obj);
	}
}
