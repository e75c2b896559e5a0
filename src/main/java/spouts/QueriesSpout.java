/*
 * Spout that, on its first nextTuple call, waits five seconds and then emits a fixed set of six
 * Query objects on the "sQueries" stream. The set holds one SNAPSHOT query and five PATH queries,
 * which cover the SHORTEST, REACHABILITY and CONTINUOUS path types. The querySent flag makes every
 * later call return at once.
 */
package spouts;

import Messages.Query;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import gr.tuc.softnet.ap0n.utils.Interval;
import gr.tuc.softnet.ap0n.utils.PathQueryType;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import utils.QueryType;

/**
 * 
 * We implement a queries spout that sends a fixed list of queries once, after 5 secs.
 *
 */
public class QueriesSpout extends BaseRichSpout {
	
	private Logger logger = LoggerFactory.getLogger(QueriesSpout.class);
	
	private SpoutOutputCollector collector;
	/**
	 * Set in open and flipped on the first nextTuple, so the query set is emitted once per spout
	 * instance.
	 */
	private boolean querySent;

	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
		this.collector = collector;
		querySent = false;
	}

	public void nextTuple() {
		if(querySent)
			return;
		// Set before the sleep and the emits, so even if an emit throws, later calls will not
		// resend the set.
		querySent = true;
		
		// Holds back the queries for five seconds. At DataSpout's 500 ms pace, about ten of its
		// nextTuple calls pass in that time.
		Utils.sleep(5000);
		
		//SNAPSHOT
		Query query = new Query(QueryType.SNAPSHOT); 
		// Both ends of the interval are 12, so the snapshot covers the single timestamp 12.
		Interval queryInterval = new Interval(12L, 12L);
		query.setInterval(queryInterval);
		// A plain emit on a non-direct stream, so Storm's stream grouping decides which task
		// receives each query.
		collector.emit("sQueries", new Values(query));
		//PATH: interval, vertexA, vertexB, querytype = SHORTEST
		queryInterval = new Interval(10L, 14L);
		// Start and end vertex names must match ids emitted by DataSpout's graph to refer to its
		// vertices.
		String start = "j";
		String end = "d";
		PathQueryType pathQueryType = PathQueryType.SHORTEST;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		
		//REACHABILITY
		queryInterval = new Interval(10L, 21L);
		// z is first emitted at 14 in DataSpout's GRAPH10 batches, so the interval 10 to 21 covers
		// its edge z-f added at 16.
		start = "z";
		end = "e";
		pathQueryType = PathQueryType.REACHABILITY;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		
		//SHORTEST
		queryInterval = new Interval(10L, 21L);
		start = "b";
		end = "h";
		pathQueryType = PathQueryType.SHORTEST;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		
		//CONTINUOUS
		queryInterval = new Interval(10L, 20L);
		start = "j";
		end = "d";
		pathQueryType = PathQueryType.CONTINUOUS;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		
		// Same vertices and path type as the query before, but the interval ends at 14 instead of
		// 20.
		queryInterval = new Interval(10L, 14L);
		start = "j";
		end = "d";
		pathQueryType = PathQueryType.CONTINUOUS;
		query = new Query(QueryType.PATH);
		query.setInterval(queryInterval);
		query.setVertexA(start);
		query.setVertexB(end);
		query.setPathQueryType(pathQueryType);
		collector.emit("sQueries", new Values(query));
		
	}

	/**
	 * Single-field stream; each tuple carries one Query object under the name "query".
	 */
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		//(Query)
		declarer.declareStream("sQueries", new Fields("query"));
	}

}
