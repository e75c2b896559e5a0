package gr.tuc.softnet.ap0n.index;

import java.io.Serializable;

/**
 * One entry of a vertex's out-edge or in-edge log: the neighbour, what happened and when.
 */
public class EdgeNode implements Serializable {

	public enum Operation {
		ADD, EXPIRE
	}

	private final String id;
	private final Operation operation;
	private final long time;

	public EdgeNode(String id, Operation operation, long time) {
		this.id = id;
		this.operation = operation;
		this.time = time;
	}

	public String getId() {
		return id;
	}

	public Operation getOperation() {
		return operation;
	}

	@Override
	public String toString() {
		return operation + " " + id + "@" + time;
	}
}
