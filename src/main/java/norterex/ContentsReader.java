/*
 * Reads a pair of file contents; failure surfaces as either checked exception.
 */
package norterex;

import java.io.IOException;

public interface ContentsReader {
    FileContentsPair read(boolean flag) throws IOException, ContentsReadException;
}
