package gr.tuc.softnet.ap0n.graph;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * The graph as it stood at one time: vertices in their version of that time, and the edges alive
 * then. Both are kept sorted by name so the printed form is stable.
 */
public class Snapshot implements Serializable {

	private final long time;
	private final Map<String, Vertex> vertices = new TreeMap<String, Vertex>();
	private final Map<String, Edge> edges = new TreeMap<String, Edge>();

	public Snapshot(long time) {
		this.time = time;
	}

	public void addVertex(Vertex v) {
		vertices.put(v.getId(), v);
	}

	public void addEdge(Edge e) {
		edges.put(e.toString(), e);
	}

	/**
	 * Adds the vertices and edges of another partition's snapshot to this one.
	 */
	public void mergeSnapshot(Snapshot other) {
		vertices.putAll(other.vertices);
		edges.putAll(other.edges);
	}

	@Override
	public String toString() {
		return "Snapshot at " + time + ": vertices " + vertices.values() + " edges " + edges.values();
	}
}
