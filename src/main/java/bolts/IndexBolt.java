/*
 * Runs one partition of a distributed temporal graph index as a Storm bolt and dispatches each
 * tuple by its stream id. Data tuples add or expire vertices and edges, internal requests from
 * peer index tasks add or expire hosted edges, and external requests from query tasks are
 * answered. Replies are emitted directly to the sending task on "sExternalResponses". The index is
 * built in prepare with this task's id, the ids of all "nIndexBolt" tasks and the collector, so
 * prepare must run before any tuple arrives.
 */
package bolts;

import Messages.ExternalRequest;
import Messages.ExternalRequestType;
import Messages.ExternalResponse;
import Messages.InternalRequest;
import Messages.InternalRequestType;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichBolt;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Tuple;
import backtype.storm.tuple.Values;

import distributedindex.DistributedIndex;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.graph.Snapshot;
import gr.tuc.softnet.ap0n.graph.Vertex;
import gr.tuc.softnet.ap0n.index.VolatileIndexKey;
import gr.tuc.softnet.ap0n.utils.Interval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndexBolt extends BaseRichBolt {

	private Logger logger = LoggerFactory.getLogger(IndexBolt.class);

	private OutputCollector collector;
	private int taskId;
	private List<Integer> tasks;
	/**
	 * Index partition owned by this task; every handler below reads or changes it.
	 */
	private DistributedIndex index;

	@Override
	public void prepare(Map stormConf, TopologyContext context, OutputCollector collector) {
		this.collector = collector;
		taskId = context.getThisTaskId();
		// Storm returns every task id of the component, this task's own included; the list goes to
		// the index together with the collector.
		tasks = context.getComponentTasks("nIndexBolt");

		index = new DistributedIndex(taskId, tasks, collector);

	}

	@Override
	public void execute(Tuple input) {
		// Tuples on any stream other than the four checked here are dropped without a trace.
		if (input.getSourceStreamId().equals("sData")) {
			try {
				handleDataTuple(input);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (input.getSourceStreamId().equals("sInternalRequest")) {
			handleInternalRequest(input);
		}

		else if (input.getSourceStreamId().equals("sRequestBroadcast")
				|| input.getSourceStreamId().equals("sRequestUnicast")) {
			handleExternalRequest(input);
		}

	}

	@Override
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		// Both streams are declared direct, so emits on them must name a target task, as the
		// request handlers do with the sender's id.
		declarer.declareStream("sInternalRequest", true, new Fields("fRequest"));
		declarer.declareStream("sExternalResponses", true, new Fields("fExternalResponse"));
	}

	private void handleDataTuple(Tuple input) throws Exception {
		Object object = input.getValueByField("fUpdate");
		boolean isAddition = input.getBooleanByField("fOperation");
		long timestamp = input.getLongByField("fTimestamp");
		logger.info("got data: " + object.toString() + " F_OPERATION: " + (isAddition ? "ADD" : "REMOVE") + " time: "
				+ timestamp);
		// Any update that is not a Vertex is cast to Edge; another type would throw
		// ClassCastException, which execute catches and prints.
		if (isAddition) {
			if (object instanceof Vertex)
				index.addGraphNode((Vertex) object);
			else
				index.addGraphEdge((Edge) object);
		} else {
			if (object instanceof Vertex)
				index.expireGraphNode((Vertex) object);
			else
				index.expireEdge((Edge) object);
		}

	}

	private void handleInternalRequest(Tuple input) {
		InternalRequest req = (InternalRequest) input.getValueByField("fRequest");
		// Internal request types other than these two fall through and are ignored.
		if (req.getInternalRequestType() == InternalRequestType.ADD_IN_EDGE) {
			logger.info("Got InternalRequest: " + req.getEdgeNode().getOperation().toString() + " of edge "
					+ req.getHostId() + "," + req.getEdgeNode().getId());
			index.addINEdgeNode(req.getHostId(), req.getEdgeNode());
		} else if (req.getInternalRequestType() == InternalRequestType.EXPIRE_EDGE_FROM_IE) {
			Edge edge = req.getEdge();
			logger.info("Got InternalRequest: EXPIRE " + edge + " from I-E");
			index.expireHostedEdgeFromIE(edge);

		}
	}

	private void handleExternalRequest(Tuple input) {
		ExternalRequest req = (ExternalRequest) input.getValueByField("fExternalRequest");
		// Every type other than SNAPSHOT goes to the path handler, which throws for types it does
		// not list.
		if (req.getExternalRequestType() == ExternalRequestType.SNAPSHOT) {
			handleSnapshotRequest(req);
		} else {
			handlePathRequest(req);
		}

	}

	private void handlePathRequest(ExternalRequest req) {
		ExternalResponse res = new ExternalResponse(req.getRequestId());
		switch (req.getExternalRequestType()) {
		case KEY_A:
		case KEY_B:
			VolatileIndexKey k = null;
			List<Interval> lifetimes = null;
			try {
				k = index.getIndexKey(req.getKeyId());
				lifetimes = index.getNodeLifetimes(req.getKeyId());
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			res.setKey(k);
			res.setLifetimes(lifetimes);
			// The type is copied so the query bolt routes this reply to its path executor and not
			// to snapshot merging.
			res.setExternalRequestType(req.getExternalRequestType());
			collector.emitDirect(req.getSenderId(), "sExternalResponses", new Values(res));
			break;
		case ALIVE_EDGES:
			Map<Edge, Interval> result = new HashMap<Edge, Interval>();
			// Each alive edge is paired with its lifetime; because the map is keyed by Edge, equal
			// edges keep a single entry.
			for (Edge e : index.getAliveEdges(req.getInterval())) {
				result.put(e, index.getEdgeLifetime(e));
			}
			res.setEdges(result);
			collector.emitDirect(req.getSenderId(), "sExternalResponses", new Values(res));
			break;
		default:
			throw new RuntimeException("Invalid request type");

		}

	}

	private void handleSnapshotRequest(ExternalRequest req) {
		try {
			// Only the interval's start is used, giving this partition's snapshot at that instant.
			Snapshot s = index.getSnapshot(req.getInterval().getStart());
			ExternalResponse res = new ExternalResponse(req.getRequestId());
			res.setExternalRequestType(req.getExternalRequestType());
			res.setSnapshot(s);
			collector.emitDirect(req.getSenderId(), "sExternalResponses", new Values(res));

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void logIndex() {
		logger.info("Printing index");
		logger.info(index.toString());

	}
}
