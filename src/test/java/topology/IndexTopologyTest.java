package topology;

import static org.junit.Assert.assertEquals;
import static utils.LogCapture.LOG;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the program as a user does, GRAPH10 and the six queries of QueriesSpout, and reads its log.
 */
public class IndexTopologyTest {

	@BeforeClass
	public static void runTopology() {
		LOG.clear();
		IndexTopology.main(new String[0]);
	}

	@Test
	public void indexesEveryUpdateAcrossPartitions() {
		assertEquals(52, LOG.startingWith("got data: ").size());
		// 19 edge additions and 6 edge expiries reach the destination's IE; 2 of the expiries come
		// from vertex d's expiry at 14, which ends its in-edges at the partitions hosting them.
		assertEquals(19 + 6 + 2, LOG.startingWith("Got InternalRequest: ").size());
		assertEquals(2, LOG.startingWith("Got InternalRequest: EXPIRE a-d from I-E").size()
				+ LOG.startingWith("Got InternalRequest: EXPIRE b-d from I-E").size());
	}

	@Test
	public void logsTheSnapshotMergedFromAllPartitions() {
		assertEquals(Arrays.asList("Snapshot at 12: vertices [a:1, b:1, c:1, d:2, e:2, f:1, g:1, h:1, i:1, j:1]"
				+ " edges [a-b, a-c, a-d, b-d, e-g, f-g, g-a, h-i, h-j, j-e, j-g, j-i]"),
				LOG.startingWith("Snapshot at "));
	}

	@Test
	public void answersEveryPathQuery() {
		// Queries finish in the order their last reply arrives, so the results are compared sorted.
		List<String> results = LOG.startingWith("Result of ");
		Collections.sort(results);
		assertEquals(Arrays.asList("Result of CONTINUOUS j to d in [10,14): j g a d",
				"Result of CONTINUOUS j to d in [10,20): vertex d is not alive in [10,20), no path",
				"Result of REACHABILITY z to e in [10,21): reachable (z f g h j e)",
				"Result of SHORTEST b to h in [10,21): no path",
				"Result of SHORTEST j to d in [10,14): j g a d"), results);
	}
}
