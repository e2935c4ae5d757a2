package norterex;

import java.util.Comparator;

/**
 * Orders refs by their full name.
 */
final class RefComparator implements Comparator<Ref> {
	static final RefComparator INSTANCE = new RefComparator();

	@Override
	public int compare(Ref a, Ref b) {
		return a.getFullName().compareTo(b.getFullName());
	}
}
