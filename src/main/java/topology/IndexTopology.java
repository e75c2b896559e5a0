package topology;

import backtype.storm.Config;
import backtype.storm.LocalCluster;
import backtype.storm.generated.KillOptions;
import backtype.storm.generated.StormTopology;
import backtype.storm.topology.TopologyBuilder;
import backtype.storm.utils.Utils;

import bolts.IndexBolt;
import bolts.QueryExecutionBolt;
import spouts.DataSpout;
import spouts.QueriesSpout;

/**
 * Runs the index in a local Storm cluster: DataSpout feeds the GRAPH10 updates to 4 index tasks,
 * QueriesSpout sends its queries 5 s after start, and the results are logged.
 */
public class IndexTopology {

	private static final String NAME = "temporal-graph-index";

	public static StormTopology buildTopology() {
		TopologyBuilder builder = new TopologyBuilder();
		builder.setSpout("nDataSpout", new DataSpout(), 1);
		builder.setSpout("nQueriesSpout", new QueriesSpout(), 1);
		builder.setBolt("nIndexBolt", new IndexBolt(), 4)
				.directGrouping("nDataSpout", "sData")
				.directGrouping("nIndexBolt", "sInternalRequest")
				.directGrouping("nQueryExecutionBolt", "sRequestUnicast")
				.allGrouping("nQueryExecutionBolt", "sRequestBroadcast");
		builder.setBolt("nQueryExecutionBolt", new QueryExecutionBolt(), 1)
				.globalGrouping("nQueriesSpout", "sQueries")
				.directGrouping("nIndexBolt", "sExternalResponses");
		return builder.createTopology();
	}

	public static void main(String[] args) {
		LocalCluster cluster = new LocalCluster();
		cluster.submitTopology(NAME, new Config(), buildTopology());
		// The queries go out 5 s after start; the rest leaves them ample time to be answered.
		Utils.sleep(20000);
		KillOptions now = new KillOptions();
		now.set_wait_secs(0);
		cluster.killTopologyWithOpts(NAME, now);
		cluster.shutdown();
	}
}
