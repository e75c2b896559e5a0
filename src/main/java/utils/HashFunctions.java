package utils;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.graph.Vertex;

import java.util.List;

/**
 * Partitioning: a vertex belongs to the task its id hashes to, and an edge is hosted with its
 * source vertex.
 */
public class HashFunctions {

	public static int hv(String vertexId, List<Integer> taskIds) {
		return taskIds.get(Math.floorMod(vertexId.hashCode(), taskIds.size()));
	}

	public static int hv(Vertex v, List<Integer> taskIds) {
		return hv(v.getId(), taskIds);
	}

	public static int he(Edge e, List<Integer> taskIds) {
		return hv(e.getSource(), taskIds);
	}
}
