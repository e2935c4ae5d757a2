package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The file shown on one side: reads and writes its text (UTF-8). */
final class FileStore
{
	private final Path path;

	FileStore( Path path )
	{
		this.path = path;
	}

	Path getPath()
	{
		return path;
	}

	/** Returns the text of the file; a missing file reads as empty. */
	String load() throws IOException
	{
		return Files.exists( path ) ? new String( Files.readAllBytes( path ), StandardCharsets.UTF_8 ) : "";
	}

	void save( String text ) throws IOException
	{
		Files.write( path, text.getBytes( StandardCharsets.UTF_8 ) );
	}

	boolean isWritable()
	{
		return Files.exists( path ) ? Files.isWritable( path ) : path.toAbsolutePath().getParent() != null && Files.isWritable( path.toAbsolutePath().getParent() );
	}

	EditMode getEditMode()
	{
		return isWritable() ? EditMode.EDIT : EditMode.NONE;
	}
}
