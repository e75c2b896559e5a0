/*
 * Carries an index task's reply back to the query coordinator. Only the request id is fixed; the
 * task fills whichever of key, lifetimes, edges or snapshot its request type needs. QueryExecutor
 * reads the type to tell KEY_A from KEY_B replies and treats any other type, including an unset
 * one, as an edge reply whose map it merges.
 */
package Messages;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.graph.Snapshot;
import gr.tuc.softnet.ap0n.index.VolatileIndexKey;
import gr.tuc.softnet.ap0n.utils.Interval;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An index task's answer to an ExternalRequest, matched to it by request id.
 */
public class ExternalResponse implements Serializable {

	private final UUID requestId;
	private ExternalRequestType externalRequestType;
	/**
	 * Null means the task did not know the vertex, which QueryExecutor.checkEndpoint reports as an
	 * unknown vertex.
	 */
	private VolatileIndexKey key;
	private List<Interval> lifetimes;
	private Map<Edge, Interval> edges;
	private Snapshot snapshot;

	public ExternalResponse(UUID requestId) {
		this.requestId = requestId;
	}

	public UUID getRequestId() {
		return requestId;
	}

	public ExternalRequestType getExternalRequestType() {
		return externalRequestType;
	}

	public void setExternalRequestType(ExternalRequestType externalRequestType) {
		this.externalRequestType = externalRequestType;
	}

	public VolatileIndexKey getKey() {
		return key;
	}

	public void setKey(VolatileIndexKey key) {
		this.key = key;
	}

	public List<Interval> getLifetimes() {
		return lifetimes;
	}

	public void setLifetimes(List<Interval> lifetimes) {
		this.lifetimes = lifetimes;
	}

	public Map<Edge, Interval> getEdges() {
		return edges;
	}

	public void setEdges(Map<Edge, Interval> edges) {
		this.edges = edges;
	}

	public Snapshot getSnapshot() {
		return snapshot;
	}

	public void setSnapshot(Snapshot snapshot) {
		this.snapshot = snapshot;
	}
}
