package utils;

import java.util.List;

/**
 * The emits a query coordinator makes, so they can be served by Storm's OutputCollector or by
 * anything else that delivers tuples.
 */
public interface IOutputCollectorAdapter {

	void emit(String streamId, List<Object> tuple);

	void emitDirect(int taskId, String streamId, List<Object> tuple);
}
