/*
 * Tests DistributedIndex across four partitions joined by a stub OutputCollector that hands each
 * InternalRequest straight to its target partition before the emitting call returns. Each update
 * goes to its owning partition through hv. The tests then check edge lifetimes, IE logs and
 * snapshots merged from every partition, and the exception types the index throws on bad updates.
 */
package distributedindex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static utils.HashFunctions.hv;

import Messages.InternalRequest;
import Messages.InternalRequestType;

import backtype.storm.task.OutputCollector;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.graph.Snapshot;
import gr.tuc.softnet.ap0n.graph.Vertex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Four partitions whose internal requests reach the partition they are sent to, as IndexBolt hands
 * them on. Vertices a, b, c and d hash to four different partitions.
 */
public class DistributedIndexTest {

	private final List<Integer> tasks = Arrays.asList(1, 2, 3, 4);
	private final Map<Integer, DistributedIndex> partitions = new HashMap<Integer, DistributedIndex>();

	public DistributedIndexTest() {
		// Built over a null delegate with only emitDirect overridden; ADD_IN_EDGE calls
		// addINEdgeNode and the other type calls expireHostedEdgeFromIE, so cross-partition
		// effects are visible immediately.
		OutputCollector router = new OutputCollector(null) {
			@Override
			public void emitDirect(int taskId, String streamId, List<Object> tuple) {
				InternalRequest req = (InternalRequest) tuple.get(0);
				if (req.getInternalRequestType() == InternalRequestType.ADD_IN_EDGE)
					partitions.get(taskId).addINEdgeNode(req.getHostId(), req.getEdgeNode());
				else
					partitions.get(taskId).expireHostedEdgeFromIE(req.getEdge());
			}
		};
		// The router looks partitions up when it is called, so filling the map after creating the
		// router works.
		for (int task : tasks)
			partitions.put(task, new DistributedIndex(task, tasks, router));
	}

	private DistributedIndex owner(String id) {
		return partitions.get(hv(id, tasks));
	}

	private void addVertex(String id, long t, String attribute) {
		Vertex v = new Vertex(id, t);
		v.setAttributes(0, attribute);
		owner(id).addGraphNode(v);
	}

	private String snapshot(long t) {
		Snapshot merged = new Snapshot(t);
		for (DistributedIndex partition : partitions.values())
			merged.mergeSnapshot(partition.getSnapshot(t));
		return merged.toString();
	}

	@Test
	public void vertexExpiryEndsItsEdgesOnEveryPartition() {
		for (String id : new String[] { "a", "b", "d" })
			addVertex(id, 10, "1");
		owner("a").addGraphEdge(new Edge("a", "d", 10));
		owner("d").addGraphEdge(new Edge("d", "b", 10));
		assertEquals("Snapshot at 12: vertices [a:1, b:1, d:1] edges [a-d, d-b]", snapshot(12));

		// d ends its own out-edge d-b here and sends EXPIRE_EDGE_FROM_IE for the in-edge a-d to
		// a's partition, so both edges end at 14 and each destination's IE logs the expiry.
		owner("d").expireGraphNode(new Vertex("d", 14));

		// The 0 timestamp does not matter because Edge equality ignores it.
		assertEquals("[10,14)", owner("a").getEdgeLifetime(new Edge("a", "d", 0)).toString());
		assertEquals("[10,14)", owner("d").getEdgeLifetime(new Edge("d", "b", 0)).toString());
		assertEquals("[ADD d@10, EXPIRE d@14]", owner("b").getIndexKey("b").getIE().toString());
		assertEquals("[ADD a@10, EXPIRE a@14]", owner("d").getIndexKey("d").getIE().toString());
		// At 14, d's lifetime [10,14) and both edges have already ended, since the end point is
		// excluded.
		assertEquals("Snapshot at 14: vertices [a:1, b:1] edges []", snapshot(14));
	}

	@Test
	public void versionsAndLifetimesFollowUpdatesExpiryAndReAddition() {
		addVertex("a", 10, "1");
		addVertex("a", 12, "2");
		owner("a").expireGraphNode(new Vertex("a", 14));
		addVertex("a", 16, "3");

		assertEquals("[[10,14), [16,inf)]", owner("a").getNodeLifetimes("a").toString());
		// 13 lies in [10,14), and the newest version at or before 13 is the one from 12, with
		// attribute 2.
		assertEquals("Snapshot at 13: vertices [a:2] edges []", snapshot(13));
		// 15 falls in the gap between the two lifetimes.
		assertEquals("Snapshot at 15: vertices [] edges []", snapshot(15));
		// Each call builds a new snapshot, so merging into one leaves the index as it was.
		owner("a").getSnapshot(16).mergeSnapshot(owner("b").getSnapshot(16));
		assertEquals("Snapshot at 16: vertices [a:3] edges []", owner("a").getSnapshot(16).toString());
	}

	@Test
	public void badUpdatesAndUnknownLookupsThrow() {
		addVertex("a", 10, "1");
		DistributedIndex index = owner("a");
		assertThrows(IllegalStateException.class, () -> index.expireGraphNode(new Vertex("x", 12)));
		// b hashes to another partition, so it is not a vertex of this one.
		assertThrows(IllegalStateException.class, () -> index.addGraphEdge(new Edge("b", "a", 12)));
		assertThrows(IllegalStateException.class, () -> index.expireEdge(new Edge("a", "b", 12)));
		index.addGraphEdge(new Edge("a", "b", 12));
		index.expireEdge(new Edge("a", "b", 13));
		// An edge that has already ended cannot be expired again.
		assertThrows(IllegalStateException.class, () -> index.expireEdge(new Edge("a", "b", 14)));
		index.expireGraphNode(new Vertex("a", 15));
		assertThrows(IllegalStateException.class, () -> index.expireGraphNode(new Vertex("a", 16)));
		// Once a has expired, edges from it are refused.
		assertThrows(IllegalStateException.class, () -> index.addGraphEdge(new Edge("a", "c", 16)));
		assertThrows(IllegalArgumentException.class, () -> index.getIndexKey("b"));
		assertThrows(IllegalArgumentException.class, () -> index.getNodeLifetimes("b"));
	}
}
