package norterex;

/** A comparison that can be computed again, e.g. after its options changed. */
interface RecomputeTarget
{
	void recompute();
}
