package BranoNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses a document into XmlElement nodes and selects from them by path: steps separated by '/',
 * where a prefixed step matches the qualified name and an unprefixed one the local name under any
 * prefix.
 */
class FeedParser extends XmlParser
{
	/** The document node: its one child is the document element. */
	XmlElement document = new XmlElement("", null);
	private XmlElement current = document;
	/** The node lists built by selections: a path's parent, its last step, and each element read. */
	private int count = 0;

	FeedParser(Object owner, String xml) throws FormatException
	{
		super(owner, xml);
		setNamespaceAware(true);
		parse();
	}

	@Override
	public void startElement(String namespace, String localname, String qName, boolean isEmpty)
	{
		current = new XmlElement(qName, current);
		current.attributes = attributes;
	}

	@Override
	public void endElement(String namespace, String localname, String qName, boolean isEmpty)
	{
		current = current.getParent();
	}

	@Override
	public void characters(String data)
	{
		current.text.append(data);
	}

	@Override
	public void onSection(String dataType, String data)
	{
		current.text.append(data);
	}

	public int getCount()
	{
		return count;
	}

	static boolean matches(String step, XmlElement e)
	{
		return step.indexOf(':') >= 0 ? step.equals(e.name) : step.equals(e.getLocalName());
	}

	private static Vector steps(String path)
	{
		Vector steps = new Vector();
		for (String s : path.split("/"))
			if (s.length() > 0)
				steps.add(s);
		return steps;
	}

	/** The elements reached by the steps, in document order. */
	private Vector select(Vector steps, int n)
	{
		Vector nodes = new Vector();
		nodes.add(document);
		for (int i = 0; i < n; i++)
			nodes = childrenMatching(nodes, (String) steps.get(i));
		return nodes;
	}

	private static Vector childrenMatching(Vector parents, String step)
	{
		Vector result = new Vector();
		for (int p = 0; p < parents.size(); p++) {
			Vector children = ((XmlElement) parents.get(p)).children();
			for (int c = 0; c < children.size(); c++)
				if (step == null || matches(step, (XmlElement) children.get(c)))
					result.add(children.get(c));
		}
		return result;
	}

	/** One Hashtable per element the path selects: each child's qualified name to its texts. */
	public Vector selectElements(String path)
	{
		Vector steps = steps(path);
		Vector parents = select(steps, steps.size() - 1);
		count++;
		Vector elements = childrenMatching(parents, (String) steps.lastElement());
		count++;
		Vector result = new Vector();
		for (int i = 0; i < elements.size(); i++) {
			Hashtable table = new Hashtable();
			Vector children = ((XmlElement) elements.get(i)).children();
			for (int c = 0; c < children.size(); c++) {
				XmlElement child = (XmlElement) children.get(c);
				Vector texts = (Vector) table.get(child.name);
				if (texts == null)
					table.put(child.name, texts = new Vector());
				texts.add(child.text.toString().trim());
			}
			count++;
			result.add(table);
		}
		return result;
	}

	/**
	 * The paths of the children of the elements the path selects, each step below the document
	 * element with its 1-based index among same-named siblings; childName, when not empty, keeps only the children it matches.
	 */
	public Vector selectPaths(String path, String childName)
	{
		Vector parents = select(steps(path), steps(path).size());
		count++;
		Vector children = childrenMatching(parents, childName.length() == 0 ? null : childName);
		count++;
		Vector result = new Vector();
		for (int i = 0; i < children.size(); i++)
			result.add(pathOf((XmlElement) children.get(i)));
		return result;
	}

	private static String pathOf(XmlElement e)
	{
		String path = "";
		for (; e.getParent() != null; e = e.getParent()) {
			int index = 0;
			Vector siblings = e.getParent().children();
			for (int i = 0; i < siblings.size(); i++) {
				if (((XmlElement) siblings.get(i)).name.equals(e.name))
					index++;
				if (siblings.get(i) == e)
					break;
			}
			// the document element, being the only one, has no index
			path = "/" + e.name + (e.getParent().getParent() == null ? "" : "[" + index + "]") + path;
		}
		return path;
	}

	/**
	 * The items of an RSS or Atom document: each child element an attribute named with its prefix
	 * (rss or atom when it has none), its attributes as name@attr, its children as name_child. The
	 * channel's or feed's own values go into meta.
	 */
	Vector items(FeedItem meta, String url) throws OperationException
	{
		XmlElement root = document.children().isEmpty() ? null : (XmlElement) document.children().get(0);
		String kind = root == null ? "" : root.getLocalName();
		Vector itemElements = new Vector();
		Vector channel = new Vector();
		if (kind.equals("rss") || kind.equals("RDF")) {
			Vector channels = childrenMatching(singleton(root), "channel");
			for (int c = 0; c < channels.size(); c++)
				channel.addAll(((XmlElement) channels.get(c)).children());
			channel.addAll(root.children());
			kind = "rss";
		} else if (kind.equals("feed")) {
			channel.addAll(root.children());
			kind = "atom";
		} else {
			throw new OperationException("feed:get", "The document at " + url + " is not an RSS or Atom feed.");
		}
		Vector items = new Vector();
		for (int i = 0; i < channel.size(); i++) {
			XmlElement e = (XmlElement) channel.get(i);
			String local = e.getLocalName();
			if (local.equals("item") || local.equals("entry")) {
				FeedItem item = new FeedItem();
				for (int c = 0; c < e.children().size(); c++) {
					XmlElement child = (XmlElement) e.children().get(c);
					addElement(item, nameOf(child, kind), child);
				}
				items.add(item);
			} else if (!local.equals("channel")) {
				addElement(meta, nameOf(e, kind), e);
			}
		}
		return items;
	}

	private static Vector singleton(XmlElement e)
	{
		Vector v = new Vector();
		v.add(e);
		return v;
	}

	private static String nameOf(XmlElement e, String defaultPrefix)
	{
		return e.name.indexOf(':') > 0 ? e.name : defaultPrefix + ":" + e.name;
	}

	private static void addElement(FeedItem item, String name, XmlElement e)
	{
		item.addValue(name, textOf(e).trim());
		for (int a = 0; a < e.attributes.size(); a++) {
			Attribute attr = (Attribute) e.attributes.get(a);
			item.addValue(name + "@" + attr.qName, attr.value);
		}
		for (int c = 0; c < e.children().size(); c++) {
			XmlElement child = (XmlElement) e.children().get(c);
			addElement(item, name + "_" + child.getLocalName(), child);
		}
	}

	/** The text of the element and all its descendants. */
	private static String textOf(XmlElement e)
	{
		StringBuffer text = new StringBuffer(e.text);
		for (int c = 0; c < e.children().size(); c++)
			text.append(textOf((XmlElement) e.children().get(c)));
		return text.toString();
	}
}
