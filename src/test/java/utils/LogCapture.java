package utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;

/**
 * Keeps every message logged in this JVM, so tests can read the results the program logs.
 */
public class LogCapture extends AbstractAppender {

	public static final LogCapture LOG = new LogCapture();

	private final List<String> lines = new ArrayList<String>();

	private LogCapture() {
		super("test-capture", null, null);
		start();
		// Storm deserializes the bolts, and their loggers come back in log4j's default context.
		for (boolean current : new boolean[] { false, true }) {
			LoggerContext context = (LoggerContext) LogManager.getContext(current);
			context.getConfiguration().getLoggerConfig(LogManager.ROOT_LOGGER_NAME).addAppender(this, null, null);
			context.updateLoggers();
		}
	}

	@Override
	public synchronized void append(LogEvent event) {
		lines.add(event.getMessage().getFormattedMessage());
	}

	public synchronized void clear() {
		lines.clear();
	}

	public synchronized List<String> startingWith(String prefix) {
		List<String> found = new ArrayList<String>();
		for (String line : lines)
			if (line.startsWith(prefix))
				found.add(line);
		return found;
	}
}
