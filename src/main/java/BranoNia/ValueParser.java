/*
 * Splits an IMAP-style response string into values: atoms, quoted strings, parenthesized lists and
 * {n} literals. The cursor pos moves toward end, and each readValue call returns one value and
 * steps past at most one following space. Callers loop while hasMore. The outer constructor
 * narrows the window to drop one enclosing pair of parentheses. The static helpers readQuoted and
 * quote undo and apply backslash escaping of backslash and double quote. lastQuoted instead scans
 * the whole input backwards.
 */
package BranoNia;

/**
 * Class to parse a portion of a string response.
 */
class ValueParser {
    
    private String input;
    private int pos = 0;
    private int end;
    
    /**
     * Initializes a parser with the given text.
     */
    ValueParser(String inText) {
        this(inText, false);
    }
    
    /**
     * Initializes a parser with the given text. If outer is true, enclosing
     * parens are skipped.
     */
    ValueParser(String inText, boolean outer) {
        input = inText;
        end = input.length();
        // Each end is trimmed on its own, so "(A B)" becomes the window "A B" and "(A B" loses
        // only its opening parenthesis.
        if(outer && end > 0) {
            if(input.charAt(0) == '(') {
                pos++;
            }
            if(input.charAt(end - 1) == ')') {
                end--;
            }
        }
    }
    
    /**
     * Returns the next value in the list.
     */
    String nextValue() {
        return readValue(true);
    }
    
    /**
     * Returns the next value in the list.
     */
    String readValue(boolean trimSpaces) {
        if(!hasMore()) return "";
        try {
            // start is taken before leading spaces are skipped, so atoms and lists returned from
            // start keep any leading spaces.
            int start = pos;
            char a = input.charAt(pos++);
            while(a == ' ') {
                a = input.charAt(pos++);
            }
            String v;
            if(a == '{') {
                // A literal is laid out as "{len}", then CRLF, then len characters. For
                // "{5}\r\nhello x", pos lands just after "hello" and the value is "hello". Exactly
                // two characters are assumed after the brace.
                int i = input.indexOf('}', pos);
                int len = ImapClient.parseIntSafe(input.substring(pos, i));
                pos = i + 1 + "\r\n".length() + len;
                int vend = pos;
                if(pos < end && input.charAt(pos++) != ' ') {
                    pos--;
                }
                v = input.substring(i + 1 + "\r\n".length(), vend);
            }
            else if(a == '\"') {
                StringBuffer buf = new StringBuffer();
                int i = readQuoted(input, pos, buf);
                // readQuoted returns the index of the closing quote; +2 skips that quote and the
                // separating space.
                pos = i + 2;
                v = buf.toString();
            }
            else if(a == '(') {
                // Counts nesting depth and skips quoted strings, including escaped quotes, and
                // literals by their length, so parentheses inside them are not counted. The whole
                // list text, parentheses included, is returned.
                int level = 1;
                while(pos < end) {
                    char c = input.charAt(pos++);
                    switch(c) {
                        case '(': level++; break;
                        case ')': level--; break;
                        case '\"': {
                            pos = input.indexOf('\"', pos);
                            while(input.charAt(pos - 1) == '\\') {
                                pos = input.indexOf('\"', pos + 1);
                            }
                            pos++;
                            break;
                        }
                        
                        case '{': {
                            int i = input.indexOf('}', pos);
                            int len = ImapClient.parseIntSafe(input.substring(pos, i));
                            pos = i + 1 + "\r\n".length() + len;
                            break;
                        }
                        
                    }
                    if(level == 0) break;
                }
                int vend = pos;
                if(pos < end && input.charAt(pos++) != ' ') {
                    pos--;
                }
                return input.substring(start, vend);
            }
            else {
                int i = input.indexOf(' ', pos);
                // When no space follows, indexOf gives -1 and pos becomes 0, so pos is set to
                // end+1 and the atom runs to the end of the window. For "A B", the atom is "A" and
                // pos is 2.
                pos = i + 1;
                if(pos == 0) pos = end + 1;
                v = input.substring(start, pos - 1);
            }
            return v;
        }
        catch(IndexOutOfBoundsException e) {
            // Malformed input, such as an unclosed brace or quote, ends parsing: the cursor jumps
            // to end and an empty value is returned.
            pos = end;
            return "";
        }
    }
    
    /**
     * Returns the last quoted string in the list.
     */
    String lastQuoted() {
        if(!hasMore()) return "";
        try {
            int i2 = input.lastIndexOf('\"');
            int i1 = input.lastIndexOf('\"', i2 - 1);
            // Skips opening quotes preceded by a backslash so the escaped quote stays inside the
            // returned text.
            while(i1 > 0 && input.charAt(i1 - 1) == '\\') {
                i1 = input.lastIndexOf('\"', i1 - 1);
            }
            return input.substring(i1 + 1, i2);
        }
        catch(IndexOutOfBoundsException e) {
            return "";
        }
    }
    
    /**
     * Reads a string from a quoted string. Returns the index after the end of
     * the quote.
     */
    static int readQuoted(String s, int start, StringBuffer buf) {
        int p = start;
        while(p < s.length()) {
            char c = s.charAt(p);
            if(c == '\"') break;
            if(c == '\\' && p < s.length() - 1) {
                p++;
                c = s.charAt(p);
                // Only escaped quotes and backslashes lose their backslash. In other escapes the
                // backslash is kept, and a lone trailing backslash is copied as is.
                if(c != '\"' && c != '\\') {
                    buf.append('\\');
                }
            }
            buf.append(c);
            p++;
        }
        return p;
    }
    
    /**
     * Quotes a string.
     */
    static String quote(String v, boolean trim) {
        StringBuffer buf = new StringBuffer();
        for(int a = 0; a < v.length(); a++) {
            char c = v.charAt(a);
            if(c == '\\' || c == '\"') {
                // With trim, a backslash or quote at the first or last position is dropped rather
                // than escaped: a string that is already quoted is wrapped again without its own
                // outer quotes.
                if(trim && (a == 0 || a + 1 == v.length())) continue;
                buf.append('\\');
            }
            buf.append(c);
        }
        return '\"' + buf.toString() + '\"';
    }
    
    /**
     * Returns true if there are more characters to parse.
     */
    boolean hasMore() {
        return(pos < end);
    }
}
