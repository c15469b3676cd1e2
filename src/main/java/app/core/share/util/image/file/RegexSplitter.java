/*
 * Combines several regular expressions into one alternation, each wrapped in its own capturing
 * group, and compiles it once in the constructor. split then walks the text with that single
 * pattern and returns the matched tokens together with the unmatched stretches between them.
 */
package app.core.share.util.image.file;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexSplitter {
    public final Pattern pattern;

    public RegexSplitter(String[] patterns) {
        this.pattern = Pattern.compile(this.buildAlternation(patterns));
    }

    // Splits the text into the matched tokens and the non-empty pieces between them, in order.
    public String[] split(String text) {
        List parts = new ArrayList();
        Matcher matcher = this.pattern.matcher(text);
        int start = 0;

        String piece;
        // After each match, start moves to the match end, so a piece is only the text between two
        // matches. With patterns {"\\d+"}, the text "a12b" gives "a", "12", "b".
        for (piece = ""; matcher.find(); start = matcher.end()) {
            piece = text.substring(start, matcher.start());
            if (piece.length() > 0) {
                parts.add(piece);
            }

            parts.add(matcher.group());
        }

        // This is the text after the last match. When nothing matches, it is the whole text, and
        // an empty text yields an empty array.
        piece = text.substring(start, text.length());
        if (piece.length() > 0) {
            parts.add(piece);
        }

        return (String[]) parts.toArray(new String[0]);
    }

    public final String buildAlternation(String[] patterns) {
        StringBuilder builder = new StringBuilder(100);

        for (String part : patterns) {
            builder.append("(").append(part).append(")|");
        }

        // Drops the trailing "|", so {"a","b+"} becomes "(a)|(b+)". An empty patterns array leaves
        // length 0, and setLength(-1) then throws.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }
}
