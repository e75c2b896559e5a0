/*
 * Kinds of message one index partition sends another.
 */
package Messages;

public enum InternalRequestType {
	ADD_IN_EDGE, EXPIRE_EDGE_FROM_IE
}
