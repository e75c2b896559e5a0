/*
 * Time interval whose point test is half-open, so [10,14) holds 13 but not 14.
 */
package gr.tuc.softnet.ap0n.utils;

import java.io.Serializable;

/**
 * A half-open time interval [start, end). A lifetime still open ends at Long.MAX_VALUE.
 */
public class Interval implements Serializable {

	private final long start;
	private final long end;

	public Interval(long start, long end) {
		this.start = start;
		this.end = end;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}

	public boolean contains(long t) {
		return start <= t && t < end;
	}

	public boolean contains(Interval q) {
		return start <= q.start && q.end <= end;
	}

	/**
	 * Strict comparisons mean [10,14) and [14,20) do not overlap, while an open lifetime overlaps
	 * any later query.
	 */
	public boolean overlaps(Interval q) {
		return start < q.end && q.start < end;
	}

	@Override
	public String toString() {
		return "[" + start + "," + (end == Long.MAX_VALUE ? "inf" : end) + ")";
	}
}
