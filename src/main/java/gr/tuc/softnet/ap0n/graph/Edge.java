/*
 * Represents a directed, timestamped graph edge whose equality and hash ignore the timestamp, so
 * one map key stands for the edge across all its updates.
 */
package gr.tuc.softnet.ap0n.graph;

import java.io.Serializable;

/**
 * A directed edge. Its identity is (source, destination); the timestamp is the update time.
 */
public class Edge implements Serializable {

	private final String source;
	private final String destination;
	private final long timestamp;

	public Edge(String source, String destination, long timestamp) {
		this.source = source;
		this.destination = destination;
		this.timestamp = timestamp;
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Edge && source.equals(((Edge) o).source) && destination.equals(((Edge) o).destination);
	}

	@Override
	public int hashCode() {
		return 31 * source.hashCode() + destination.hashCode();
	}

	@Override
	public String toString() {
		return source + "-" + destination;
	}
}
