package BranoNia;

/** The kinds of SQL tokens. */
public enum TokenKind
{
	Identifier, Keyword, String, Number, Null, Bool, Operator, Punctuation
}
