package BranoNia;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Stack;
import java.util.Vector;

/**
 * A namespace-aware XML parser driven one character at a time through processChar. Markup is
 * collected until it is complete, then reported through the callbacks, which subclasses
 * override. Prefixes that no xmlns declares map to the empty namespace.
 */
class XmlParser
{
	/** The attributes of the start tag being reported, without namespace declarations. */
	protected Vector attributes = new Vector();
	private Object xmlSource;
	private boolean validating = false;
	private boolean namespaceAware = true;
	private StringBuffer text = new StringBuffer();
	private StringBuffer markup = null;
	private char quote = 0;
	/** Per open element: its qualified name and the prefixes it declared, prefix to uri in document order. */
	private Stack<String> openNames = new Stack<String>();
	private Stack<LinkedHashMap<String, String>> scopes = new Stack<LinkedHashMap<String, String>>();

	/** owner is the object the parser works for; xmlSource is a String or a Reader. */
	XmlParser(Object owner, Object xmlSource)
	{
		this.xmlSource = xmlSource;
	}

	public void setValidating(boolean validating)
	{
		this.validating = validating;
	}

	public void setNamespaceAware(boolean namespaceAware)
	{
		this.namespaceAware = namespaceAware;
	}

	/** Feeds the whole source through processChar. */
	public void parse() throws FormatException
	{
		Reader reader = xmlSource instanceof Reader ? (Reader) xmlSource : new StringReader(String.valueOf(xmlSource));
		try {
			int c;
			while ((c = reader.read()) != -1)
				processChar((char) c);
		} catch (IOException e) {
			throw new FormatException(e.getMessage());
		}
		if (markup != null || !openNames.isEmpty())
			throw new FormatException("The document ends inside " + (markup != null ? "markup." : "<" + openNames.peek() + ">."));
	}

	protected void processChar(char ch) throws FormatException
	{
		if (markup == null) {
			if (ch == '<') {
				flushText();
				markup = new StringBuffer("<");
			} else {
				text.append(ch);
			}
			return;
		}
		markup.append(ch);
		String m = markup.toString();
		if (m.startsWith("<!--")) {
			if (m.length() >= 7 && m.endsWith("-->"))
				markup = null;
		} else if (m.startsWith("<![CDATA[")) {
			if (m.endsWith("]]>")) {
				markup = null;
				onSection("CDATA", m.substring(9, m.length() - 3));
			}
		} else if (m.startsWith("<?")) {
			if (m.length() >= 4 && m.endsWith("?>"))
				markup = null;
		} else if ("<!--".startsWith(m) || "<![CDATA[".startsWith(m)) {
			// not yet known which kind of markup this is
		} else if (m.startsWith("<!")) {
			if (ch == '>')
				markup = null;
		} else if (quote != 0) {
			if (ch == quote)
				quote = 0;
		} else if (ch == '"' || ch == '\'') {
			quote = ch;
		} else if (ch == '>') {
			markup = null;
			tag(m.substring(1, m.length() - 1));
		}
	}

	private void flushText() throws FormatException
	{
		if (text.length() > 0) {
			String decoded = decode(text.toString());
			text.setLength(0);
			// whitespace between tags is not reported
			if (decoded.trim().length() == 0)
				return;
			if (openNames.isEmpty()) {
				if (validating)
					throw new FormatException("Text outside the document element.");
				return;
			}
			characters(decoded);
		}
	}

	/** Replaces each entity reference with what resolveEntity gives for it. */
	private String decode(String raw)
	{
		StringBuffer out = new StringBuffer();
		int i = 0;
		while (i < raw.length()) {
			int amp = raw.indexOf('&', i);
			int semi = amp < 0 ? -1 : raw.indexOf(';', amp);
			if (semi < 0) {
				out.append(raw.substring(i));
				break;
			}
			out.append(raw, i, amp);
			StringBuffer expansion = new StringBuffer();
			resolveEntity(raw.substring(amp + 1, semi), expansion);
			out.append(expansion);
			i = semi + 1;
		}
		return out.toString();
	}

	private void tag(String body) throws FormatException
	{
		if (body.startsWith("/")) {
			String qName = body.substring(1).trim();
			if (openNames.isEmpty() || !openNames.peek().equals(qName))
				throw new FormatException("Unexpected end tag </" + qName + ">.");
			closeElement(qName, false);
			return;
		}
		boolean isEmpty = body.endsWith("/");
		if (isEmpty)
			body = body.substring(0, body.length() - 1);
		int i = 0;
		while (i < body.length() && !Character.isWhitespace(body.charAt(i)))
			i++;
		String qName = body.substring(0, i);
		if (qName.length() == 0)
			throw new FormatException("A tag without a name.");
		LinkedHashMap<String, String> declared = new LinkedHashMap<String, String>();
		Vector attrs = new Vector();
		while (true) {
			while (i < body.length() && Character.isWhitespace(body.charAt(i)))
				i++;
			if (i >= body.length())
				break;
			int eq = body.indexOf('=', i);
			if (eq < 0)
				throw new FormatException("An attribute without a value in <" + qName + ">.");
			String name = body.substring(i, eq).trim();
			int q = eq + 1;
			while (q < body.length() && Character.isWhitespace(body.charAt(q)))
				q++;
			char open = q < body.length() ? body.charAt(q) : 0;
			int close;
			String value;
			if (open == '"' || open == '\'') {
				close = body.indexOf(open, q + 1);
				if (close < 0)
					throw new FormatException("An unclosed value for " + name + " in <" + qName + ">.");
				value = decode(body.substring(q + 1, close));
			} else {
				// an unquoted value, as operation descriptions write them, runs to the next space
				close = q;
				while (close < body.length() && !Character.isWhitespace(body.charAt(close)))
					close++;
				value = decode(body.substring(q, close));
			}
			if (namespaceAware && name.equals("xmlns"))
				declared.put("", value);
			else if (namespaceAware && name.startsWith("xmlns:"))
				declared.put(name.substring(6), value);
			else
				attrs.add(new Attribute(name, value));
			i = close + 1;
		}
		openNames.push(qName);
		scopes.push(declared);
		for (String prefix : declared.keySet())
			startPrefixMapping(prefix, declared.get(prefix));
		attributes = attrs;
		startElement(namespaceOf(qName), localOf(qName), qName, isEmpty);
		if (isEmpty)
			closeElement(qName, true);
	}

	private void closeElement(String qName, boolean isEmpty)
	{
		endElement(namespaceOf(qName), localOf(qName), qName, isEmpty);
		openNames.pop();
		LinkedHashMap<String, String> declared = scopes.pop();
		for (String prefix : declared.keySet())
			endPrefixMapping(prefix);
	}

	private String localOf(String qName)
	{
		return namespaceAware ? qName.substring(qName.indexOf(':') + 1) : qName;
	}

	private String namespaceOf(String qName)
	{
		if (!namespaceAware)
			return "";
		String prefix = qName.indexOf(':') < 0 ? "" : qName.substring(0, qName.indexOf(':'));
		for (int i = scopes.size() - 1; i >= 0; i--) {
			String uri = scopes.get(i).get(prefix);
			if (uri != null)
				return uri;
		}
		return "";
	}

	/** Reports an error met while handling a callback. */
	protected void handleError(Exception e)
	{
		throw new IllegalStateException(e.getMessage(), e);
	}

	public void startElement(String namespace, String localname, String qName, boolean isEmpty)
	{
	}

	public void endElement(String namespace, String localname, String qName, boolean isEmpty)
	{
	}

	public void characters(String data)
	{
	}

	/** A section such as CDATA, whose text is taken as it stands. */
	public void onSection(String dataType, String data)
	{
	}

	/** Expands the five predefined entities and decimal and hex character references. */
	public void resolveEntity(String entityName, StringBuffer expansion)
	{
		String[] names = {"lt", "gt", "amp", "apos", "quot"};
		String[] values = {"<", ">", "&", "'", "\""};
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(entityName))
				expansion.append(values[i]);
		try {
			if (entityName.startsWith("#x"))
				expansion.appendCodePoint(Integer.parseInt(entityName.substring(2), 16));
			else if (entityName.startsWith("#"))
				expansion.appendCodePoint(Integer.parseInt(entityName.substring(1)));
		} catch (NumberFormatException e) {
		}
		if (expansion.length() == 0)
			expansion.append("&" + entityName + ";");
	}

	public void startPrefixMapping(String prefix, String namespaceURI)
	{
	}

	public void endPrefixMapping(String prefix)
	{
	}
}
