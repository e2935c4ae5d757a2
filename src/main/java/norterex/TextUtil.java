package norterex;

import java.util.ArrayList;
import java.util.List;

final class TextUtil {
    private TextUtil() {
    }

    static boolean endsWithLineBreak(String text) {
        return !text.isEmpty() && (text.endsWith("\n") || text.endsWith("\r"));
    }

    /**
     * Splits after each line break (LF, CRLF or CR), keeping the breaks. The last entry is the text
     * after the last break, so "a\n" gives "a\n" and "", and the empty text gives one empty line.
     */
    static List<String> splitLines(String text) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r' && (i + 1 == text.length() || text.charAt(i + 1) != '\n')) {
                lines.add(text.substring(start, i + 1));
                start = i + 1;
            }
        }
        lines.add(text.substring(start));
        return lines;
    }
}
