package Messages;

import gr.tuc.softnet.ap0n.utils.Interval;

import java.io.Serializable;
import java.util.UUID;

/**
 * A request from QueryExecutionBolt to the index tasks. The sender counts down the responses it
 * still expects; KEY_A and KEY_B also carry the vertex id to look up.
 */
public class ExternalRequest implements Serializable {

	private final ExternalRequestType externalRequestType;
	private final Interval interval;
	private final UUID requestId;
	private final int senderId;
	private int expectedResponsesCount;
	private String keyId;

	public ExternalRequest(ExternalRequestType externalRequestType, Interval interval, UUID requestId, int senderId,
			int expectedResponsesCount) {
		this.externalRequestType = externalRequestType;
		this.interval = interval;
		this.requestId = requestId;
		this.senderId = senderId;
		this.expectedResponsesCount = expectedResponsesCount;
	}

	public ExternalRequestType getExternalRequestType() {
		return externalRequestType;
	}

	public Interval getInterval() {
		return interval;
	}

	public UUID getRequestId() {
		return requestId;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getExpectedResponsesCount() {
		return expectedResponsesCount;
	}

	public void decrementExpectedResponsesCount() {
		expectedResponsesCount--;
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}
}
