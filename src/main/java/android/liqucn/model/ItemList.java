/*
 * Holds one serializable result list, with its total count and an error code and message.
 */
package android.liqucn.model;

import java.io.Serializable;
import java.util.List;

public class ItemList<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public int totalNum;
	public String errorMsg;
	public int errorCode;
	
	public List<T> items;
	
}
