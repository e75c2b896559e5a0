package Messages;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.index.EdgeNode;

import java.io.Serializable;

/**
 * A message between index tasks: ADD_IN_EDGE appends an edge node to the in-edge log of the vertex
 * hostId; EXPIRE_EDGE_FROM_IE asks the task hosting an edge to end it.
 */
public class InternalRequest implements Serializable {

	private final InternalRequestType internalRequestType;
	private String hostId;
	private EdgeNode edgeNode;
	private Edge edge;

	public InternalRequest(String hostId, EdgeNode edgeNode) {
		this.internalRequestType = InternalRequestType.ADD_IN_EDGE;
		this.hostId = hostId;
		this.edgeNode = edgeNode;
	}

	public InternalRequest(Edge edge) {
		this.internalRequestType = InternalRequestType.EXPIRE_EDGE_FROM_IE;
		this.edge = edge;
	}

	public InternalRequestType getInternalRequestType() {
		return internalRequestType;
	}

	public String getHostId() {
		return hostId;
	}

	public EdgeNode getEdgeNode() {
		return edgeNode;
	}

	public Edge getEdge() {
		return edge;
	}
}
