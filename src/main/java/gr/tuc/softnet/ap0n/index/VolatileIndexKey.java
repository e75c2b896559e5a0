/*
 * Stores one vertex's history for its owning partition. The getters return the live lists, and
 * DistributedIndex appends to them in place. Lifetimes stay in time order, and only the last one
 * can be open.
 */
package gr.tuc.softnet.ap0n.index;

import gr.tuc.softnet.ap0n.graph.Vertex;
import gr.tuc.softnet.ap0n.utils.Interval;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The index entry of one vertex: its versions, its lifetimes and the logs of its out-edges (OE)
 * and in-edges (IE).
 */
public class VolatileIndexKey implements Serializable {

	private final String id;
	private final List<Vertex> versions = new ArrayList<Vertex>();
	private final List<Interval> lifetimes = new ArrayList<Interval>();
	private final List<EdgeNode> oe = new ArrayList<EdgeNode>();
	private final List<EdgeNode> ie = new ArrayList<EdgeNode>();

	public VolatileIndexKey(String id) {
		this.id = id;
	}

	public List<Vertex> getVersions() {
		return versions;
	}

	public List<Interval> getLifetimes() {
		return lifetimes;
	}

	public List<EdgeNode> getOE() {
		return oe;
	}

	public List<EdgeNode> getIE() {
		return ie;
	}

	/**
	 * The vertex is alive when its newest lifetime is still open; an entry made only to log
	 * in-edges has no lifetimes and reads as not alive.
	 */
	public boolean isAlive() {
		return !lifetimes.isEmpty() && lifetimes.get(lifetimes.size() - 1).getEnd() == Long.MAX_VALUE;
	}

	@Override
	public String toString() {
		return id + " versions " + versions + " lifetimes " + lifetimes + " OE " + oe + " IE " + ie;
	}
}
