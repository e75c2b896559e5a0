package Messages;

import gr.tuc.softnet.ap0n.utils.Interval;
import gr.tuc.softnet.ap0n.utils.PathQueryType;

import java.io.Serializable;

import utils.QueryType;

/**
 * A query as QueriesSpout emits it: a snapshot at an interval's start, or a path from vertex A to
 * vertex B over an interval.
 */
public class Query implements Serializable {

	private final QueryType queryType;
	private Interval interval;
	private String vertexA;
	private String vertexB;
	private PathQueryType pathQueryType;

	public Query(QueryType queryType) {
		this.queryType = queryType;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public Interval getInterval() {
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public String getVertexA() {
		return vertexA;
	}

	public void setVertexA(String vertexA) {
		this.vertexA = vertexA;
	}

	public String getVertexB() {
		return vertexB;
	}

	public void setVertexB(String vertexB) {
		this.vertexB = vertexB;
	}

	public PathQueryType getPathQueryType() {
		return pathQueryType;
	}

	public void setPathQueryType(PathQueryType pathQueryType) {
		this.pathQueryType = pathQueryType;
	}
}
