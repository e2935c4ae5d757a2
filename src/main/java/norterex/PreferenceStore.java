/*
 * Keeps a tool's preferences as strings in a Properties map, read once from the file at
 * construction. Each changed set writes the whole map back. With a null file, or one that fails to
 * read, the values live only in memory. Read and write errors are only printed to standard error.
 */
package norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/** The preferences of a tool, kept in a properties file (in memory only without one). */
final class PreferenceStore
{
	@Nullable
	private final Path file;
	private final Properties values = new Properties();

	PreferenceStore( @Nullable Path file )
	{
		this.file = file;
		if ( file != null && Files.isRegularFile( file ) )
		{
			try ( Reader reader = Files.newBufferedReader( file, StandardCharsets.UTF_8 ) )
			{
				values.load( reader );
			}
			catch ( IOException e )
			{
				System.err.println( "Could not read " + file + ": " + e.getMessage() );
			}
		}
	}

	boolean getBoolean( String key, boolean def )
	{
		String value = values.getProperty( key );
		// A stored value other than "true" (in any case) reads as false, not as def; def applies
		// only to a missing key.
		return value == null ? def : Boolean.parseBoolean( value );
	}

	void setBoolean( String key, boolean value )
	{
		setString( key, String.valueOf( value ) );
	}

	@Nullable
	String getString( String key, @Nullable String def )
	{
		return values.getProperty( key, def );
	}

	/** Stores the value; the file is written when it changed. */
	void setString( String key, String value )
	{
		// An unchanged value returns early, so setting the same value twice writes the file only
		// once.
		if ( value.equals( values.getProperty( key ) ) )
			return;
		values.setProperty( key, value );
		if ( file == null )
			return;
		try
		{
			Files.createDirectories( file.toAbsolutePath().getParent() );
			try ( Writer writer = Files.newBufferedWriter( file, StandardCharsets.UTF_8 ) )
			{
				values.store( writer, null );
			}
		}
		catch ( IOException e )
		{
			System.err.println( "Could not write " + file + ": " + e.getMessage() );
		}
	}
}
