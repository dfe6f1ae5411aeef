package BranoNia;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One run of a script or operation for a connection: its named items, inputs, fetch settings and
 * the items it outputs.
 */
public class ExecutionContext
{
	/** The context running on this thread, for DebugSupport. */
	static final ThreadLocal<ExecutionContext> current = new ThreadLocal<ExecutionContext>();

	/** A named value of a context. */
	static class Variable
	{
		Object value;

		/** Sets the value; without replace an existing value stays. */
		void assign(Object value, boolean replace)
		{
			if (replace || this.value == null)
				this.value = value;
		}
	}

	InternalConnection connection;
	/** The operation's inputs: name to values. */
	FeedItem inputs = new FeedItem();
	/** The proxy or firewall of the fetches. */
	ConnectionHandle firewall = new ConnectionHandle();
	LogTarget logTarget;
	SettingsBase settings = new SettingsBase();
	/** The item the script's tags work on. */
	FeedItem currentItem = new FeedItem();
	/** Function providers such as _where, by name. */
	Hashtable providers = new Hashtable();
	Vector results = new Vector();
	private FeedRequest request;
	private Vector feeds = new Vector();
	private LanguageService language;
	private Hashtable loggers = new Hashtable();
	private Hashtable variables = new Hashtable();
	private Wrapper input;
	/** What the tags rendered, one StringBuffer an element. */
	private Vector elements = new Vector();

	/** A context for the connection: _connection holds its properties under lower-case names. */
	public ExecutionContext(InternalConnection connection)
	{
		this.connection = connection;
		this.logTarget = connection;
		language = new LanguageService();
		FeedItem props = new FeedItem();
		for (Enumeration e = connection.properties.keys(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			props.setValue(name, (String) connection.properties.get(name));
		}
		language.setItem("_connection", props);
		language.setItem("_meta", new FeedItem());
		FeedLogger log = new FeedLogger(this);
		loggers.put(log.suffix, log);
		inputs.setValue("_path", connection.getProperty("Location"));
	}

	LanguageService getLanguage()
	{
		return language;
	}

	/** The source of the current channel's values. */
	ValueReader getReader()
	{
		return language;
	}

	AbstractLogger getLogger(String name)
	{
		return (AbstractLogger) loggers.get(name.toLowerCase());
	}

	void setRequest(FeedRequest request)
	{
		this.request = request;
	}

	void addFeed(FeedRequest feed)
	{
		feeds.add(feed);
	}

	/** The request added for this url, else the one set, else a plain request for it. */
	FeedRequest requestFor(String url)
	{
		for (int i = 0; i < feeds.size(); i++)
			if (url.equals(((FeedRequest) feeds.get(i)).url))
				return (FeedRequest) feeds.get(i);
		if (request != null && url.equals(request.url))
			return request;
		FeedRequest plain = new FeedRequest();
		plain.url = url;
		if (request != null)
			plain.timeout = request.timeout;
		return plain;
	}

	/**
	 * A context reading from input, sharing this one's connection, items and fetch settings, with
	 * its own results unless results are given, and this one's inputs unless inputs are given.
	 */
	ExecutionContext createChild(Wrapper input, Vector results, FeedItem inputs)
	{
		ExecutionContext child = new ExecutionContext(connection);
		child.language = language;
		child.loggers = loggers;
		child.providers = providers;
		child.firewall = firewall;
		child.request = request;
		child.feeds = feeds;
		child.input = input;
		child.inputs = inputs != null ? inputs : this.inputs;
		if (results != null)
			child.results = results;
		return child;
	}

	Variable getVariable(String name)
	{
		Variable v = (Variable) variables.get(name);
		if (v == null)
			variables.put(name, v = new Variable());
		return v;
	}

	Wrapper currentInput()
	{
		return input;
	}

	/** Adds an item to the output. */
	void push(FeedItem item)
	{
		results.add(item);
	}

	/** Starts a new rendered element. */
	void beginElement()
	{
		elements.add(new StringBuffer());
	}

	/** Appends text to the rendered element. */
	void append(String text)
	{
		if (elements.isEmpty())
			beginElement();
		((StringBuffer) elements.lastElement()).append(text);
	}

	Vector getElements()
	{
		return elements;
	}

	void log(String text, int level)
	{
		connection.log(text, level);
	}
}
