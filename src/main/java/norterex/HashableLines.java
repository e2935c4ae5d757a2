/*
 * Extends DiffSource with per-line chunk kinds, offsets, block lookup and item lookup. Its default
 * line accessors forward to the inherited size, getKind, getData and getRanges, and computeHash
 * builds an MD5 fingerprint of the whole text.
 */
package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface HashableLines extends DiffSource {
    Logger log = LoggerFactory.getLogger("sc.textcomponent.changesview.ui");

    LineKind getChunk(int index);

    int getOffset(int index);

    @Nullable
    BlockRange findAt(int index, BlockRelation relation);

    int indexOfItem(SourceName sourceName);

    boolean isComplete();

    default int getLineCount() {
        return size();
    }

    default LineKind getLineKind(int index) {
        return getKind(index);
    }

    @Nullable
    default Object getLineData(int index) {
        return getData(index);
    }

    @Nullable
    default List getInnerChange(int index) {
        return getRanges(index);
    }

    // Hashes all lines, with any trailing line break counted as a single '\n'
    @Nullable
    static BigInteger computeHash(HashableLines lines) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 provider is logged and gives null, so callers must handle a null hash.
            log.error(e.getMessage());
            return null;
        }

        int lineCount = lines.size();

        for (int i = 0; i < lineCount; ++i) {
            String line = lines.getText(i);

            int charCount;
            // Counts back over trailing '\r' and '\n', so charCount excludes the line break;
            // "ab\r\n" gives 2 and is hashed as the bytes 'a', 0, 'b', 0, '\n', low byte first.
            for (charCount = line.length(); charCount >= 1; --charCount) {
                char ch = line.charAt(charCount - 1);
                if (ch != '\r' && ch != '\n') {
                    break;
                }
            }

            for (int pos = 0; pos < charCount; ++pos) {
                char ch = line.charAt(pos);
                md.update((byte) (ch & 255));
                md.update((byte) (ch >> 8));
            }

            if (charCount < line.length()) {
                md.update((byte) '\n');
            }
        }

        // The digest bytes are read as a signed two's-complement number, so the result can be
        // negative.
        return new BigInteger(md.digest());
    }
}
