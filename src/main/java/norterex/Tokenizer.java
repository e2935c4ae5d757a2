package norterex;

/** Splits a line into tokens for the inner-line comparison. */
public interface Tokenizer
{
	/** Words: runs of letters and digits, runs of whitespace, and each other character alone. */
	Tokenizer WORDS = text -> split( text, false );

	/** Every character alone. */
	Tokenizer CHARACTERS = text -> split( text, true );

	/** Returns the start offset of each token, followed by the text's length. */
	int[] split( String text );

	private static int[] split( String text, boolean characters )
	{
		int[] starts = new int[text.length() + 1];
		int count = 0;
		for ( int i = 0; i < text.length(); i++ )
		{
			if ( characters || i == 0 || kind( text.charAt( i ) ) == 2 || kind( text.charAt( i ) ) != kind( text.charAt( i - 1 ) ) )
				starts[count++] = i;
		}
		starts[count++] = text.length();
		return java.util.Arrays.copyOf( starts, count );
	}

	private static int kind( char c )
	{
		return Character.isLetterOrDigit( c ) || c == '_' ? 0 : Character.isWhitespace( c ) ? 1 : 2;
	}
}
