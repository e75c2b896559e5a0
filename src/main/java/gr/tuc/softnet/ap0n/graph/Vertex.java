/*
 * Holds one version of a vertex with its attributes; toString joins the attribute values in
 * ascending index order, giving the form snapshots print, such as a:1.
 */
package gr.tuc.softnet.ap0n.graph;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * A vertex as of one update time, with its attributes by index.
 */
public class Vertex implements Serializable {

	private final String id;
	private final long timestamp;
	/**
	 * A TreeMap keeps attributes sorted by index; setting an index again replaces its value.
	 */
	private final Map<Integer, String> attributes = new TreeMap<Integer, String>();

	public Vertex(String id, long timestamp) {
		this.id = id;
		this.timestamp = timestamp;
	}

	public String getId() {
		return id;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setAttributes(int index, String value) {
		attributes.put(index, value);
	}

	@Override
	public String toString() {
		return id + ":" + String.join(",", attributes.values());
	}
}
