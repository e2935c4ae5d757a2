/*
 * Holds two values, either of which may be null, read through its fields; it has no equals or
 * hashCode, so pairs compare by identity.
 */
package norterex;

/**
 * Two values handed back together.
 */
final class Pair<A, B> {
	final A first;
	final B second;

	Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
