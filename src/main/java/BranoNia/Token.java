/*
 * Lexical token carrying a kind, its text and whether it was quoted. Equality and hashing ignore
 * the case of the text. The shared constants serve as reference tokens. A "?" or "@name" token is
 * a placeholder, which resolve rewrites into either positional or named parameter syntax,
 * depending on the context.
 */
package BranoNia;

public class Token
{
    
    public TokenKind type;
    public String text;
    public boolean quoted;

    public static final Token EMPTY = new Token("", TokenKind.Identifier);
    public static final Token NULL = new Token("NULL", TokenKind.Null);
    public static final Token QUESTION = new Token("?", TokenKind.Identifier);
    public static final Token OPEN_BRACE = new Token("{", TokenKind.Identifier);
    public static final Token CLOSE_BRACE = new Token("}", TokenKind.Identifier);

    public Token(String text, TokenKind type) {
        this(text, false, type);
    }

    public Token(String text, boolean isQuoted, TokenKind type) {
        this.type = type;
        this.text = text;
        this.quoted = isQuoted;
    }

    /**
     * Compares by equality, not identity, so any Identifier token with text "" counts as empty.
     */
    public boolean isEmpty() {
        return this.equals(EMPTY);
    }

    @Override
    public String toString() {
        return this.text;
    }

    /**
     * A quoted token never matches, so a quoted "select" does not equal the keyword select.
     */
    public boolean matchesIdentifier(String id) {
        if (this.type != TokenKind.Identifier)
            return false;

        if (this.quoted)
            return false;

        return text.equalsIgnoreCase(id);
    }

    public boolean matchesOperator(String id) {
        if (this.type != TokenKind.Operator)
            return false;

        if (this.quoted)
            return false;

        return text.equalsIgnoreCase(id);
    }

    @Override
    public int hashCode() {
        // Lowercasing the text keeps the hash consistent with the case-insensitive equals.
        return 97 * (97 * 7 + this.type.hashCode()) + this.text.toLowerCase().hashCode();
    }

    @Override
    public boolean equals(Object comparand) {
        if (comparand instanceof Token) {
            Token token = (Token) comparand;
            return (this.text.equalsIgnoreCase(token.text) & token.type == this.type);
        } else if (comparand instanceof String) {
            String str = (String) comparand;
            return this.text.equalsIgnoreCase(str);
        }
        return false;
    }

    public boolean matches(Object comparand) {
        return this.equals(comparand);
    }

    public boolean isPlaceholder() {
        return ((this.equals(QUESTION))
                || (this.type == TokenKind.Identifier & this.text.startsWith("@")));
    }

    public String resolve(Context context) {
        if (isPlaceholder()) {
            if (context.usesPositionalParameters())
                return QUESTION.text;
            else
                return context.getParameterPrefix()
                        + ((this.text == null || this.text.length() <= 0) ? this.text : this.text.substring(1));
        }
        return this.text;
    }

    public Object getValue() {
        // A Null-kind token whose text equals "NULL" ignoring case yields null.
        if (this.equals(NULL))
            return null;
        if (this.type == TokenKind.Bool) {
            if (this.text == null)
                return false;
            // A Bool token is true only when its trimmed text equals "true" ignoring case, so
            // "TRUE " gives true and "yes" gives false.
            return (Token.sameText(Boolean.TRUE.toString(), this.text.trim()));
        }
        return this.text;
    }

    private static boolean sameText(String a, String b) {
        return a.equalsIgnoreCase(b);
    }

}
