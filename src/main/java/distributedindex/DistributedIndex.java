package distributedindex;

import static utils.HashFunctions.he;
import static utils.HashFunctions.hv;

import Messages.InternalRequest;

import backtype.storm.task.OutputCollector;
import backtype.storm.tuple.Values;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.graph.Snapshot;
import gr.tuc.softnet.ap0n.graph.Vertex;
import gr.tuc.softnet.ap0n.index.EdgeNode;
import gr.tuc.softnet.ap0n.index.EdgeNode.Operation;
import gr.tuc.softnet.ap0n.index.VolatileIndexKey;
import gr.tuc.softnet.ap0n.utils.Interval;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One partition of the index: the vertices its task owns and the edges whose source it owns. Changes
 * that concern a vertex of another partition go to that task on sInternalRequest.
 */
public class DistributedIndex {

	private final int taskId;
	private final List<Integer> tasks;
	private final OutputCollector collector;

	private final Map<String, VolatileIndexKey> keys = new HashMap<String, VolatileIndexKey>();
	private final Map<Edge, Interval> hostedEdges = new HashMap<Edge, Interval>();

	public DistributedIndex(int taskId, List<Integer> tasks, OutputCollector collector) {
		this.taskId = taskId;
		this.tasks = tasks;
		this.collector = collector;
	}

	/**
	 * A new vertex, a new version of an alive one, or a new lifetime of an expired one.
	 */
	public void addGraphNode(Vertex v) {
		VolatileIndexKey key = keys.computeIfAbsent(v.getId(), VolatileIndexKey::new);
		if (!key.isAlive())
			key.getLifetimes().add(new Interval(v.getTimestamp(), Long.MAX_VALUE));
		key.getVersions().add(v);
	}

	/**
	 * Ends the vertex and its alive edges: out-edges here, in-edges at the partitions hosting them.
	 */
	public void expireGraphNode(Vertex v) {
		VolatileIndexKey key = keys.get(v.getId());
		if (key == null || !key.isAlive())
			throw new IllegalStateException("Vertex " + v.getId() + " is unknown or already expired");
		long t = v.getTimestamp();
		List<Interval> lifetimes = key.getLifetimes();
		lifetimes.set(lifetimes.size() - 1, new Interval(lifetimes.get(lifetimes.size() - 1).getStart(), t));
		for (String destination : aliveNeighbours(key.getOE()))
			expireEdge(new Edge(v.getId(), destination, t));
		for (String source : aliveNeighbours(key.getIE())) {
			Edge e = new Edge(source, v.getId(), t);
			collector.emitDirect(he(e, tasks), "sInternalRequest", new Values(new InternalRequest(e)));
		}
	}

	/**
	 * The neighbours whose last node in an edge log is an ADD.
	 */
	private List<String> aliveNeighbours(List<EdgeNode> log) {
		Map<String, Operation> last = new LinkedHashMap<String, Operation>();
		for (EdgeNode node : log)
			last.put(node.getId(), node.getOperation());
		List<String> alive = new ArrayList<String>();
		for (Map.Entry<String, Operation> entry : last.entrySet())
			if (entry.getValue() == Operation.ADD)
				alive.add(entry.getKey());
		return alive;
	}

	public void addGraphEdge(Edge e) {
		VolatileIndexKey source = keys.get(e.getSource());
		if (source == null || !source.isAlive())
			throw new IllegalStateException("Source of edge " + e + " is not an alive vertex of this partition");
		hostedEdges.put(e, new Interval(e.getTimestamp(), Long.MAX_VALUE));
		logEdge(source, e, Operation.ADD);
	}

	public void expireEdge(Edge e) {
		if (!isAlive(e))
			throw new IllegalStateException("Edge " + e + " is not alive in this partition");
		hostedEdges.put(e, new Interval(hostedEdges.get(e).getStart(), e.getTimestamp()));
		logEdge(keys.get(e.getSource()), e, Operation.EXPIRE);
	}

	/**
	 * Logs the change in the source's OE here and in the destination's IE at its partition.
	 */
	private void logEdge(VolatileIndexKey source, Edge e, Operation operation) {
		source.getOE().add(new EdgeNode(e.getDestination(), operation, e.getTimestamp()));
		InternalRequest req = new InternalRequest(e.getDestination(),
				new EdgeNode(e.getSource(), operation, e.getTimestamp()));
		collector.emitDirect(hv(e.getDestination(), tasks), "sInternalRequest", new Values(req));
	}

	private boolean isAlive(Edge e) {
		Interval lifetime = hostedEdges.get(e);
		return lifetime != null && lifetime.getEnd() == Long.MAX_VALUE;
	}

	public void addINEdgeNode(String hostId, EdgeNode edgeNode) {
		keys.computeIfAbsent(hostId, VolatileIndexKey::new).getIE().add(edgeNode);
	}

	/**
	 * The destination of a hosted edge expired. An edge that already ended is left as it is.
	 */
	public void expireHostedEdgeFromIE(Edge e) {
		if (isAlive(e))
			expireEdge(e);
	}

	public VolatileIndexKey getIndexKey(String id) {
		VolatileIndexKey key = keys.get(id);
		if (key == null)
			throw new IllegalArgumentException("Unknown vertex " + id);
		return key;
	}

	public List<Interval> getNodeLifetimes(String id) {
		return getIndexKey(id).getLifetimes();
	}

	public List<Edge> getAliveEdges(Interval q) {
		List<Edge> alive = new ArrayList<Edge>();
		for (Map.Entry<Edge, Interval> entry : hostedEdges.entrySet())
			if (entry.getValue().overlaps(q))
				alive.add(entry.getKey());
		return alive;
	}

	public Interval getEdgeLifetime(Edge e) {
		return hostedEdges.get(e);
	}

	/**
	 * A new Snapshot of this partition at t: each vertex alive then in its newest version at or before
	 * t, and the hosted edges alive then.
	 */
	public Snapshot getSnapshot(long t) {
		Snapshot snapshot = new Snapshot(t);
		for (VolatileIndexKey key : keys.values())
			for (Interval lifetime : key.getLifetimes())
				if (lifetime.contains(t)) {
					Vertex version = null;
					for (Vertex v : key.getVersions())
						if (v.getTimestamp() <= t)
							version = v;
					snapshot.addVertex(version);
				}
		for (Map.Entry<Edge, Interval> entry : hostedEdges.entrySet())
			if (entry.getValue().contains(t))
				snapshot.addEdge(entry.getKey());
		return snapshot;
	}

	@Override
	public String toString() {
		return "Index of task " + taskId + ": " + keys.values() + " edges " + hostedEdges;
	}
}
