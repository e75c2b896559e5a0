/*
 * Forwards each emit unchanged to the wrapped Storm OutputCollector, so QueryExecutor can run
 * inside a bolt through the IOutputCollectorAdapter interface.
 */
package utils;

import backtype.storm.task.OutputCollector;

import java.util.List;

/**
 * IOutputCollectorAdapter over Storm's OutputCollector.
 */
public class OutputCollectorAdapter implements IOutputCollectorAdapter {

	private final OutputCollector collector;

	public OutputCollectorAdapter(OutputCollector collector) {
		this.collector = collector;
	}

	@Override
	public void emit(String streamId, List<Object> tuple) {
		collector.emit(streamId, tuple);
	}

	@Override
	public void emitDirect(int taskId, String streamId, List<Object> tuple) {
		collector.emitDirect(taskId, streamId, tuple);
	}
}
