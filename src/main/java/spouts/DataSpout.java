/*
 * Spout that replays a scripted, timestamped graph history as tuples of (vertex or edge, Boolean
 * flag, timestamp), sent on the direct stream "sData". open fetches the task ids of "nIndexBolt"
 * and fills a queue of timestamps chosen by the mode constant. Each nextTuple call takes one
 * timestamp off the queue and calls the matching emit method, which builds Vertex and Edge objects
 * for that moment. Each object is sent with emitDirect to the task that hv (for vertices) or he
 * (for edges) picks from those ids. When the queue is empty the spout emits nothing more.
 */
package spouts;

import backtype.storm.spout.SpoutOutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.topology.OutputFieldsDeclarer;
import backtype.storm.topology.base.BaseRichSpout;
import backtype.storm.tuple.Fields;
import backtype.storm.tuple.Values;
import backtype.storm.utils.Utils;

import gr.tuc.softnet.ap0n.graph.Edge;
import gr.tuc.softnet.ap0n.graph.Vertex;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import static utils.HashFunctions.he;
import static utils.HashFunctions.hv;

/**
 * Spout emitting the graph data
 */
public class DataSpout extends BaseRichSpout {
	
	/**
	 * Storm's output handle, kept from open; every emit method sends through it, so none may run
	 * before open.
	 */
	private SpoutOutputCollector collector;
	/**
	 * Picks one of two fixed scenarios: "GRAPH10" selects the 10/12/14/16/20 batches, and any
	 * other value selects the 15/20/25/26/30 batches, in both open and nextTuple.
	 */
	private static final String mode = "GRAPH10";
	/**
	 * Queue of batch timestamps still to send; nextTuple removes from the head, so batches go out
	 * in insertion order and each only once.
	 */
	private List<Long> timestamps;
	/**
	 * Task ids of the "nIndexBolt" component, used by hv and he to choose the receiving task for
	 * each direct emit.
	 */
	private List<Integer> taskIds;
	
	/**
	 * Must run before nextTuple, since it sets the collector, the target task list and the
	 * timestamp queue.
	 */
	public void open(Map conf, TopologyContext context, SpoutOutputCollector collector) {
		this.collector = collector;
		
		// emitDirect needs a concrete task id, so the receiving component's tasks are looked up
		// once here.
		taskIds = context.getComponentTasks("nIndexBolt");
		
		timestamps = new LinkedList<Long>();
		// This test must agree with the one in nextTuple: every timestamp queued here has to match
		// one of the dispatch branches there.
		if("GRAPH10".equals(mode)) {
			timestamps.add(10L);
			timestamps.add(12L);
			timestamps.add(14L);
			timestamps.add(16L);
			timestamps.add(20L);
		}
		else {
			timestamps.add(15L);
			timestamps.add(20L);
			timestamps.add(25L);
			timestamps.add(26L);
			timestamps.add(30L);
		}
	}
	
	/**
	 * Sends at most one timestamp batch per call. After the last batch the call returns at once
	 * without sleeping.
	 */
	public void nextTuple() {
		if(timestamps.size() == 0)
			return;
		
		// Removing the head both picks this call's batch and keeps it from being sent again.
		Long t = timestamps.remove(0);
		if("GRAPH10".equals(mode)) {
			// t is a Long and 10L a primitive, so t is unboxed and compared by value. A timestamp
			// matching no branch is dropped without emitting anything.
			if(t == 10L)
				graph10emit10();
			else if(t == 12L)
				graph10emit12();
			else if(t == 14L)
				graph10emit14();
			else if(t == 16L)
				graph10emit16();
			else if(t == 20L)
				graph10emit20();
		}
		else {
			if(t == 15L)
				paperEmit15();
			else if(t == 20L)
				paperEmit20();
			else if(t == 25L)
				paperEmit25();
			else if(t == 26L)
				paperEmit26();
			else if(t == 30L)
				paperEmit30();
		}
		
		// The half-second pause spaces the batches out, so five batches take about 2.5 seconds in
		// all.
		Utils.sleep(500);
	}
	
	/**
	 * The stream is declared direct (the true argument), which is what allows the emitDirect calls
	 * on "sData".
	 */
	public void declareOutputFields(OutputFieldsDeclarer declarer) {
		//(graph update, operation, timestamp)
		declarer.declareStream("sData", true, new Fields("fUpdate","fOperation", "fTimestamp"));
	}
	
	/**
	 * Timestamp-10 batch: ten vertices "a" to "j", each with attribute 0 set to "1", then twelve
	 * edges among them. All vertices are emitted before any edge.
	 */
	private void graph10emit10() {
		//initial graph
		Long t = 10L;
		Vertex n = new Vertex("a", t);
		n.setAttributes(0, "1");
		// hv chooses the target task from the vertex and taskIds. The second field is TRUE for
		// every update in this batch.
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("b", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("c", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("d", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("e", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("f", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("g", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("h", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("i", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("j", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		// Edges are routed with he instead of hv. Both endpoints of every edge here were emitted
		// as vertices above.
		Edge e = new Edge("a", "b", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("a", "c", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("a", "d", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("b", "d", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("g", "a", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("f", "g", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("f", "i", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("e", "g", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("j", "e", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("j", "g", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("g", "h", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("h", "j", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
	}
	
	/**
	 * Timestamp-12 batch: vertices d and e are re-sent with attribute 0 raised to "2", edges f-i
	 * and g-h (sent TRUE at 10) are sent with FALSE, and edges h-i and j-i are sent TRUE.
	 */
	private void graph10emit12() {
		Long t = 12L;
		Vertex n = new Vertex("d", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("e", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));

		Edge e = new Edge("f", "i", t);
		// Same endpoints and order as the edge sent at time 10, but carrying FALSE and the new
		// timestamp.
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.FALSE, t));
		
		e = new Edge("g", "h", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.FALSE, t));
		
		e = new Edge("h", "i", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("j", "i", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
	}
	
	/**
	 * Timestamp-14 batch: attribute values keep climbing per vertex. Vertex e goes 1 at 10, 2 at
	 * 12, 3 here, 4 at 16 and 5 at 20.
	 */
	private void graph10emit14() {
		Long t = 14L;
		Vertex n = new Vertex("h", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("i", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("e", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("a", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("b", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		// Vertex d, sent TRUE at 10 and 12, is sent here with FALSE and attribute 0 set to "1".
		n = new Vertex("d", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.FALSE, t));
		
		// z is a vertex that does not appear at time 10. It is emitted here before edge z-f at 16
		// uses it.
		n = new Vertex("z", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		// Edge b-c is sent TRUE here and with FALSE in the timestamp-16 batch.
		Edge e = new Edge("b", "c", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
	}
	
	/**
	 * Timestamp-16 batch: five vertex updates, edges f-b and z-f sent TRUE, and edge b-c sent with
	 * FALSE.
	 */
	private void graph10emit16() {
		Long t = 16L;
		Vertex n = new Vertex("h", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("e", t);
		n.setAttributes(0, "4");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("g", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("f", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("c", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		Edge e = new Edge("f", "b", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("b", "c", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.FALSE, t));
		
		e = new Edge("z", "f", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
	}
	
	/**
	 * Timestamp-20 batch, the last for this mode: new vertex k and updates to j, i, e and a, then
	 * edges from k and edge f-b sent with FALSE.
	 */
	private void graph10emit20() {
		Long t = 20L;
		Vertex n = new Vertex("j", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		// k first appears here and is emitted before edges k-h and k-b in the same batch.
		n = new Vertex("k", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("i", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("e", t);
		n.setAttributes(0, "5");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("a", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		Edge e = new Edge("k", "h", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("k", "b", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		// f-b was sent TRUE at 16; here it is sent with FALSE.
		e = new Edge("f", "b", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.FALSE, t));
	}
	
	/**
	 * First batch of the other scenario, at timestamp 15: eight vertices and six edges, all TRUE.
	 * Vertex i has no edge until g-i at 20.
	 */
	private void paperEmit15() {
		Long t = 15L;
		Vertex n = new Vertex("g", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("m", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("a", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("f", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("h", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("y", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("t", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("i", t);
		n.setAttributes(0, "1");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		Edge e = new Edge("a", "f", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("a", "m", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("m", "g", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("g", "h", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("g", "y", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("y", "t", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
	}
	
	/**
	 * Timestamp-20 batch: updates vertices g and f, adds edges m-f and g-i, and sends edge g-h
	 * (sent TRUE at 15) with FALSE.
	 */
	private void paperEmit20() {
		Long t = 20L;
		Vertex n = new Vertex("g", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("f", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		Edge e = new Edge("m", "f", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("g", "i", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("g", "h", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.FALSE, t));
	}
	
	/**
	 * Timestamp-25 batch: updates m and a, sends edge a-g TRUE and edge m-g (sent TRUE at 15) with
	 * FALSE.
	 */
	private void paperEmit25() {
		Long t = 25L;
		Vertex n = new Vertex("m", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("a", t);
		n.setAttributes(0, "3");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		Edge e = new Edge("a", "g", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("m", "g", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.FALSE, t));
	}
	
	/**
	 * The only batch holding a single update: vertex f with FALSE and no attribute set, unlike
	 * every other emitted vertex.
	 */
	private void paperEmit26() {
		Long t = 26L;
		Vertex n = new Vertex("f", t);
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.FALSE, t));
	}
	
	/**
	 * Timestamp-30 batch: updates i and t to "2" and adds edges a-t and m-t.
	 */
	private void paperEmit30() {
		Long t = 30L;
		Vertex n = new Vertex("i", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		n = new Vertex("t", t);
		n.setAttributes(0, "2");
		collector.emitDirect(hv(n, taskIds), "sData", new Values(n, Boolean.TRUE, t));
		
		Edge e = new Edge("a", "t", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
		
		e = new Edge("m", "t", t);
		collector.emitDirect(he(e, taskIds), "sData", new Values(e, Boolean.TRUE, t));
	}

}
