package norterex;

/**
 * Thrown when the nodes handed to the layout are not a closed graph.
 */
class GraphConsistencyException extends RuntimeException {
	GraphConsistencyException(String message) {
		super(message);
	}
}
