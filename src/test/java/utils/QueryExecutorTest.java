/*
 * Tests that a QueryExecutor logs a path-query result only once both endpoint key responses and
 * one edge response from each of four partition tasks have arrived. They also check the logged
 * text for a reachable path, an unknown endpoint and edges not alive over the whole query
 * interval. Every response carries the test's single request id.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static utils.LogCapture.LOG;

import Messages.ExternalRequestType;
import Messages.ExternalResponse;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.index.VolatileIndexKey;
import gr.tuc.softnet.ap0n.utils.Interval;
import gr.tuc.softnet.ap0n.utils.PathQueryType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class QueryExecutorTest {

	private final UUID requestId = UUID.randomUUID();

	/**
	 * Builds an executor over tasks 1 to 4 with query interval [10,20) and starts it with
	 * execute() before any response is fed; emitted tuples are discarded.
	 */
	private QueryExecutor executor(String a, String b, PathQueryType type) {
		IOutputCollectorAdapter ignored = new IOutputCollectorAdapter() {
			public void emit(String streamId, List<Object> tuple) {
			}

			public void emitDirect(int taskId, String streamId, List<Object> tuple) {
			}
		};
		QueryExecutor qe = new QueryExecutor(requestId, ignored, Arrays.asList(1, 2, 3, 4), 5, new Interval(10, 20), a,
				b, type);
		qe.execute();
		return qe;
	}

	/**
	 * A null id leaves the response without key or lifetimes, which is how the second test makes
	 * vertex "missing" unknown.
	 */
	private ExternalResponse key(ExternalRequestType type, String id) {
		ExternalResponse res = new ExternalResponse(requestId);
		res.setExternalRequestType(type);
		if (id != null) {
			res.setKey(new VolatileIndexKey(id));
			res.setLifetimes(Arrays.asList(new Interval(10, Long.MAX_VALUE)));
		}
		return res;
	}

	/**
	 * Each edge is given lifetime 10 to 15, covering only part of the [10,20) window.
	 */
	private ExternalResponse edges(Edge... alive) {
		ExternalResponse res = new ExternalResponse(requestId);
		Map<Edge, Interval> lifetimes = new HashMap<Edge, Interval>();
		for (Edge e : alive)
			lifetimes.put(e, new Interval(10, 15));
		res.setEdges(lifetimes);
		return res;
	}

	@Test
	public void answersOnlyAfterBothKeysAndEveryPartitionReplied() {
		QueryExecutor qe = executor("p", "q", PathQueryType.REACHABILITY);
		qe.processResponse(edges(new Edge("p", "r", 10)));
		qe.processResponse(key(ExternalRequestType.KEY_B, "q"));
		qe.processResponse(edges(new Edge("r", "q", 11)));
		qe.processResponse(key(ExternalRequestType.KEY_A, "p"));
		// Three of four edge responses have now arrived, so no result may be logged yet.
		qe.processResponse(edges());
		assertTrue(LOG.startingWith("Result of REACHABILITY p to q").isEmpty());
		qe.processResponse(edges());
		// The path p r q joins edges that came in separate partition responses.
		assertEquals(Arrays.asList("Result of REACHABILITY p to q in [10,20): reachable (p r q)"),
				LOG.startingWith("Result of REACHABILITY p to q"));
	}

	@Test
	public void unknownVertexAndEdgesNotAliveThroughoutGiveNoPath() {
		QueryExecutor unknown = executor("u", "missing", PathQueryType.SHORTEST);
		QueryExecutor continuous = executor("u", "v", PathQueryType.CONTINUOUS);
		for (QueryExecutor qe : Arrays.asList(unknown, continuous)) {
			qe.processResponse(key(ExternalRequestType.KEY_A, "u"));
			qe.processResponse(key(ExternalRequestType.KEY_B, qe == unknown ? null : "v"));
			// One edge response per partition task completes each query.
			for (int task = 0; task < 4; task++)
				qe.processResponse(edges(new Edge("u", "v", 10)));
		}
		assertEquals(Arrays.asList("Result of SHORTEST u to missing in [10,20): vertex missing is unknown, no path"),
				LOG.startingWith("Result of SHORTEST u to missing"));
		assertEquals(Arrays.asList("Result of CONTINUOUS u to v in [10,20): no path"),
				LOG.startingWith("Result of CONTINUOUS u to v"));
	}
}
