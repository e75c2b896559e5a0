/*
 * Kinds of index lookup: snapshot, endpoint A or B key, alive edges.
 */
package Messages;

public enum ExternalRequestType {
	SNAPSHOT, KEY_A, KEY_B, ALIVE_EDGES
}
