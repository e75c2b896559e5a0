package utils;

import static utils.HashFunctions.hv;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;

import backtype.storm.tuple.Values;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.utils.Interval;
import gr.tuc.softnet.ap0n.utils.PathQueryType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Answers one path query. It asks the owners of vertex A and B for their index keys and every index
 * task for its edges alive in the interval, then searches the merged edges once all have replied.
 */
public class QueryExecutor {

	private Logger logger = LoggerFactory.getLogger(QueryExecutor.class);

	private final UUID requestId;
	private final IOutputCollectorAdapter collector;
	private final List<Integer> indexBoltTasks;
	private final int myTaskId;
	private final Interval interval;
	private final String vertexA;
	private final String vertexB;
	private final PathQueryType pathQueryType;

	private ExternalResponse responseA;
	private ExternalResponse responseB;
	private final Map<Edge, Interval> edges = new HashMap<Edge, Interval>();
	/**
	 * One reply for each key and one ALIVE_EDGES reply from each index task.
	 */
	private int expectedResponsesCount;

	public QueryExecutor(UUID requestId, IOutputCollectorAdapter collector, List<Integer> indexBoltTasks, int myTaskId,
			Interval interval, String vertexA, String vertexB, PathQueryType pathQueryType) {
		this.requestId = requestId;
		this.collector = collector;
		this.indexBoltTasks = indexBoltTasks;
		this.myTaskId = myTaskId;
		this.interval = interval;
		this.vertexA = vertexA;
		this.vertexB = vertexB;
		this.pathQueryType = pathQueryType;
		expectedResponsesCount = indexBoltTasks.size() + 2;
	}

	public void execute() {
		sendKeyRequest(ExternalRequestType.KEY_A, vertexA);
		sendKeyRequest(ExternalRequestType.KEY_B, vertexB);
		ExternalRequest req = new ExternalRequest(ExternalRequestType.ALIVE_EDGES, interval, requestId, myTaskId,
				indexBoltTasks.size());
		collector.emit("sRequestBroadcast", new Values(req));
	}

	private void sendKeyRequest(ExternalRequestType type, String vertexId) {
		ExternalRequest req = new ExternalRequest(type, interval, requestId, myTaskId, 1);
		req.setKeyId(vertexId);
		collector.emitDirect(hv(vertexId, indexBoltTasks), "sRequestUnicast", new Values(req));
	}

	/**
	 * ALIVE_EDGES replies carry no type, so every reply that is not a key counts as one of them.
	 */
	public void processResponse(ExternalResponse res) {
		if (res.getExternalRequestType() == ExternalRequestType.KEY_A)
			responseA = res;
		else if (res.getExternalRequestType() == ExternalRequestType.KEY_B)
			responseB = res;
		else
			edges.putAll(res.getEdges());
		if (--expectedResponsesCount == 0)
			logger.info("Result of " + pathQueryType + " " + vertexA + " to " + vertexB + " in " + interval + ": "
					+ result());
	}

	private String result() {
		String problem = checkEndpoint(vertexA, responseA);
		if (problem == null)
			problem = checkEndpoint(vertexB, responseB);
		if (problem != null)
			return problem;

		Map<String, List<String>> outEdges = new HashMap<String, List<String>>();
		for (Map.Entry<Edge, Interval> e : edges.entrySet())
			if (alive(e.getValue()))
				outEdges.computeIfAbsent(e.getKey().getSource(), k -> new ArrayList<String>())
						.add(e.getKey().getDestination());
		// Breadth-first from A, so the first path found to B has the fewest hops.
		Map<String, String> parent = new HashMap<String, String>();
		parent.put(vertexA, vertexA);
		Deque<String> queue = new ArrayDeque<String>(Collections.singleton(vertexA));
		while (!queue.isEmpty() && !parent.containsKey(vertexB)) {
			String v = queue.poll();
			for (String w : outEdges.getOrDefault(v, Collections.<String>emptyList()))
				if (parent.putIfAbsent(w, v) == null)
					queue.add(w);
		}
		if (!parent.containsKey(vertexB))
			return pathQueryType == PathQueryType.REACHABILITY ? "not reachable" : "no path";
		LinkedList<String> path = new LinkedList<String>();
		for (String v = vertexB; !v.equals(vertexA); v = parent.get(v))
			path.addFirst(v);
		path.addFirst(vertexA);
		String p = String.join(" ", path);
		return pathQueryType == PathQueryType.REACHABILITY ? "reachable (" + p + ")" : p;
	}

	private String checkEndpoint(String vertexId, ExternalResponse res) {
		if (res.getKey() == null)
			return "vertex " + vertexId + " is unknown, no path";
		for (Interval lifetime : res.getLifetimes())
			if (alive(lifetime))
				return null;
		return "vertex " + vertexId + " is not alive in " + interval + ", no path";
	}

	/**
	 * CONTINUOUS asks for a lifetime throughout the interval, the other types for one during it.
	 */
	private boolean alive(Interval lifetime) {
		return pathQueryType == PathQueryType.CONTINUOUS ? lifetime.contains(interval) : lifetime.overlaps(interval);
	}
}
