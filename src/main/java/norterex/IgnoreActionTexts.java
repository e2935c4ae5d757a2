package norterex;

/** The labels of the ignore actions. */
final class IgnoreActionTexts
{
	private IgnoreActionTexts()
	{
	}

	static String getIgnoreWhitespaceText()
	{
		return "Ignore Whitespace";
	}

	static String getIgnoreCaseText()
	{
		return "Ignore Case Changes";
	}
}
