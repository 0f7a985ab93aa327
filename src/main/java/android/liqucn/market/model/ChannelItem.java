package android.liqucn.market.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A home page channel (an app tag): id is the tag id, selected 1 marks a channel the user
 * picked, type is "rj" (software) or "yx" (games).
 */
public class ChannelItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Reads JSON key "id" or "tag_id"; Gson always writes "id".
	 */
	@SerializedName(value = "id", alternate = {"tag_id"})
	public String id;
	/**
	 * Reads "name" or "tag_name"; written as "name".
	 */
	@SerializedName(value = "name", alternate = {"tag_name"})
	public String name;
	public int orderId;
	/**
	 * An int flag, not a boolean, to match the stored and JSON value.
	 */
	public int selected;
	public String type;

	public ChannelItem() {
	}

	public ChannelItem(String id, String name, int orderId, int selected, String type) {
		this.id = id;
		this.name = name;
		this.orderId = orderId;
		this.selected = selected;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
