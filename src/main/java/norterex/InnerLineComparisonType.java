package norterex;

import org.jetbrains.annotations.Nullable;

/** How the changed lines of a block are compared within the line. */
public enum InnerLineComparisonType
{
	NONE( null ),
	ALPHA_NUMERIC( Tokenizer.WORDS ),
	CHARACTER( Tokenizer.CHARACTERS );

	@Nullable
	private final Tokenizer tokenizer;

	InnerLineComparisonType( @Nullable Tokenizer tokenizer )
	{
		this.tokenizer = tokenizer;
	}

	public boolean isCharacterBased()
	{
		return this == CHARACTER;
	}

	/** Returns the tokenizer, or null when no inner-line changes are computed. */
	@Nullable
	public Tokenizer getTokenizer()
	{
		return tokenizer;
	}
}
