/*
 * Turns incoming snapshot and path queries into requests for the index bolts and gathers their
 * replies. A snapshot query is broadcast with an expected-reply count equal to the number of index
 * tasks. Each partial snapshot is merged into the first reply, and the result is logged once every
 * reply has arrived. A path query is handed to a QueryExecutor stored under a fresh request id,
 * and every later non-snapshot reply is routed to that executor by the id it carries.
 */
package bolts;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;
import Messages.Query;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import gr.tuc.softnet.ap0n.graph.Snapshot;
import gr.tuc.softnet.ap0n.utils.Interval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.IOutputCollectorAdapter;
import utils.OutputCollectorAdapter;
import utils.QueryExecutor;
import utils.QueryType;

public class QueryExecutionBolt extends BaseRichBolt {
	private Logger logger = LoggerFactory.getLogger(QueryExecutionBolt.class);

	private List<Integer> indexBoltTasks;
	/**
	 * Wraps the Storm collector so this bolt and its QueryExecutors emit through the same adapter.
	 */
	private IOutputCollectorAdapter collector;

	/**
	 * Snapshot requests still waiting for replies, keyed by request id; each request keeps its own
	 * remaining-reply count.
	 */
	private Map<UUID, ExternalRequest> snapshotRequests;
	/**
	 * The first reply received per request, whose snapshot becomes the accumulator that later
	 * replies are merged into.
	 */
	private Map<UUID, ExternalResponse> snapshotPartialResponses;

	private Map<UUID, QueryExecutor> pathExecutors;
	private int myTaskId;

	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = new OutputCollectorAdapter(collector);
		indexBoltTasks = context.getComponentTasks("nIndexBolt");
		myTaskId = context.getThisTaskId();

		logger.info("Found " + indexBoltTasks.size() + " index parts");

		snapshotRequests = new HashMap<>();
		snapshotPartialResponses = new HashMap<>();

		pathExecutors = new HashMap<>();
	}

	@Override
	public void execute(Tuple input) {

		if (input.getSourceStreamId().equals("sQueries")) {
			handleQuery(input);
		} else if (input.getSourceStreamId().equals("sExternalResponses")) {
			handleResponse(input);
		}
	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		declarer.declareStream("sRequestUnicast", true, new Fields("fExternalRequest"));
		// Not declared direct, so which index tasks receive a broadcast depends on how the
		// topology groups this stream.
		declarer.declareStream("sRequestBroadcast", new Fields("fExternalRequest"));
	}

	private void handleQuery(Tuple input) {
		Query query = (Query) input.getValueByField("query");

		if (query.getQueryType() == QueryType.SNAPSHOT) {
			handleSnapshotQuery(query.getInterval());
		} else if (query.getQueryType() == QueryType.PATH) {
			handlePathQuery(query);
		} else {
			logger.error("Unknown Query received. Ignoring.");
		}

	}

	private void handleSnapshotQuery(Interval interval) {
		UUID requestId = UUID.randomUUID();
		// The expected count is the number of index tasks, one reply per partition, and the sender
		// id tells IndexBolt where to emit back.
		ExternalRequest req = new ExternalRequest(ExternalRequestType.SNAPSHOT, interval, requestId, myTaskId,
				indexBoltTasks.size());
		snapshotRequests.put(requestId, req);
		collector.emit("sRequestBroadcast", new Values(req));
	}
	
	private void handlePathQuery(Query query){
		UUID requestId = UUID.randomUUID();
		QueryExecutor qe = new QueryExecutor(requestId, collector, indexBoltTasks, myTaskId, query.getInterval(), query.getVertexA(), query.getVertexB(), query.getPathQueryType());
		// The executor is registered before it runs, so a reply it triggers will find it in the
		// map.
		pathExecutors.put(requestId, qe);
		qe.execute();
	}

	private void handleResponse(Tuple input) {
		ExternalResponse res = (ExternalResponse) input.getValueByField("fExternalResponse");
		// Any type other than SNAPSHOT (key or alive-edge replies) is treated as belonging to a
		// path query.
		if (res.getExternalRequestType() == ExternalRequestType.SNAPSHOT)
			handleSnapshotResponse(res);
		else
			handlePathRelatedResponse(res);
	}

	private void handlePathRelatedResponse(ExternalResponse res) {
		logger.info("Got Path related request");
		QueryExecutor qe = pathExecutors.get(res.getRequestId());
		// A reply whose id has no registered executor aborts execute with an exception.
		if (qe == null)
			throw new RuntimeException("No executor found for response");
		qe.processResponse(res);

	}

	private void handleSnapshotResponse(ExternalResponse res) {
		logger.info("Got partial Response");
		ExternalRequest req = snapshotRequests.get(res.getRequestId());
		if (req == null)
			throw new RuntimeException("Got response for not trucked request!");
		ExternalResponse partialResponse = snapshotPartialResponses.get(req.getRequestId());
		// The first reply is stored as is, and its snapshot object is changed in place by later
		// merges.
		if (partialResponse == null) {
			partialResponse = res;
			snapshotPartialResponses.put(req.getRequestId(), partialResponse);

		} else {
			Snapshot partialSnapshot = partialResponse.getSnapshot();
			partialSnapshot.mergeSnapshot(res.getSnapshot());
		}

		// With 3 index tasks the count goes 3, 2, 1, 0, and the merged snapshot is logged only
		// when it reaches 0.
		req.decrementExpectedResponsesCount();
		logger.info("Waiting for " + req.getExpectedResponsesCount() + " more responses");
		if (req.getExpectedResponsesCount() == 0) {
			logger.info("Got all partial responses. Logging results.");
			logger.info(partialResponse.getSnapshot().toString());
			// Both entries are dropped once complete, so a late reply carrying the same id would
			// throw at the lookup above.
			snapshotPartialResponses.remove(req.getRequestId());
			snapshotRequests.remove(req.getRequestId());
		}

	}

}
