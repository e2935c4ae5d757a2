package norterex;

/** Defines the label, area and key strokes of actions. */
interface MenuBuilder
{
	ActionRegistry.Definition define( ActionKey key, String label );
}
