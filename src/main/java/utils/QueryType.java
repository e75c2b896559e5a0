/*
 * Whether a Query asks for a snapshot or a path.
 */
package utils;

public enum QueryType {
	SNAPSHOT, PATH
}
