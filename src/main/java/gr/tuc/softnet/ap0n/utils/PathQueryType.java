/*
 * Chooses the liveness test and result wording of a path query.
 */
package gr.tuc.softnet.ap0n.utils;

public enum PathQueryType {
	SHORTEST, REACHABILITY, CONTINUOUS
}
