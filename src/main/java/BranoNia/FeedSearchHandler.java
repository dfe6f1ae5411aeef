package BranoNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;

// The Searcher allows the user to issue queries against a feed,
// to see if any of the items of the feed contain the given keyword
public class FeedSearchHandler extends FeedParams implements Describable, ItemHandler {

	/** Internal terms class. */
	class SearchTerm {
		/** Case insensitive matching mode. */
		public static final int CASE_INSENSITIVE = 0;

		/** Case sensitive matching mode. */
		public static final int CASE_SENSITIVE = 1;

		/** Regular expression matching mode. */
		public static final int REGEX = 2;

		/** Glob matching mode. */
		public static final int GLOB = 3;

		/** Required condition. */
		public static final int REQUIRED = 0;

		/** Excluded condition. */
		public static final int EXCLUDED = 1;

		/** Optional condition. */
		public static final int OPTIONAL = 2;

		/** The term matching mode. */
		public int mode = CASE_SENSITIVE;

		/** The term condition, required, excluded, optional. */
		public int kind = REQUIRED;

		/** The term text to look for. */
		public String text;

		/** Whether the term was matched. */
		public boolean matched = false;

		/** All of the items that matched. */
		public ArrayList matchedItems = new ArrayList();
	}

	/** Result collection. */
	private ArrayList matchedItems = new ArrayList();

	// Vector to hold the attrs on which to search
	private Vector searchAttributes;

	// By default, all the elements of a feed are searched
	private boolean searchAll = false;

	// Flag to determine if markup is to be removed
	private boolean stripMarkup = false;

	// Flag to determine if excludes are the default
	protected boolean defaultExcludes = false;

	/** Search terms. */
	private ArrayList terms = new ArrayList();

	/**
	 * The mode for term matching when not specified including regex and glob.
	 */
	private int matchMode = SearchTerm.CASE_INSENSITIVE;

	/** Describes the handler. */
	public String getDescription() {
		return(
		    "<rsb:info desc='Searches the items in a feed for " +
		    "the specified search string. You can add directives " +
		    "(inclusion criteria) to a search a keyword by adding " +
		    "a special character as the first character of the keyword." +
		    " The character (-) excludes the items that match the " +
		    "keyword and the character (+) requires the items to match " +
		    "the keyword (in this case it is not sufficient to have some " +
		    "other matching keyword).'>" +

		    "<ns prefix='feed' name='http://www.feedops.example/ns?FeedOps/v2/'/>" +

		    "<input name=user desc='The user requesting authentication.'/>" +
		    "<input name=password desc='The password to use for authentication.'/>" +
		    "<input name=auth desc='The authentication scheme to use.' values='BASIC,DIGEST,NTLM'/>" +
		    "<input name=authtoken desc='The authentication token to use for authentication.'/>" +
		    "<input name=http_headers desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>" +
		    "<input name=proxy_user desc='The proxy user requesting authentication.'/>" +
		    "<input name=proxy_password desc='The proxy password to use for authentication.'/>" +
		    "<input name=proxy_server desc='The proxy server to use.'/>" +
		    "<input name=proxy_port desc='The proxy port to use.'/>" +
		    "<input name=proxy_auto desc='If the proxy settings should automatically be detected from the system.' values='TRUE,FALSE'/>" +
		    "<input name=proxy_authscheme desc='The authscheme to be used to authenticate with the proxy.' values='BASIC,DIGEST,NTLM'/>" +
		    "<input name=proxy_ssl desc='If SSL should be used while connecting to the proxy.' values='AUTO,ALWAYS,NEVER,TUNNEL'/>" +
		    "<input name=proxy_type desc='The type of firewall or proxy.' values='HTTP,TUNNEL,SOCKS4,SOCKS5' defaul='HTTP'/>" +
		    "<input name='nolocal' desc='Prevent access to local feeds, operations, and files.' def='false' values='true, false'/>" +
		    "<input name=feed desc='The url of the feed to be searched.' required='true'/>" +
		    "<input name=attrs desc='A space separated list of attributes to search, use * to search all attributes.' default='*'/>" +
		    "<input name=query desc='A space separated list of keywords. Use quotes to search for a multi-word phrase. Repeat a quote to escape it.' req='true'/>" +
		    "<input name=scheme desc='The scheme used to match the keyword to the text.' default='CASE-INSENSITIVE' values='CASE-INSENSITIVE, CASE-SENSITIVE, GLOB, REGEX' req='true'/>" +
		    "<input name=removexml desc='Strip the XML/HTML markup from attributes before searching.' default='false' values='false, true'/>" +

		    "<output name=feed:match# desc='The attributes that matched the search criteria.'/>" +
		    "<output name=feed:matchcount desc='The number of matches found in the item.'/>" +
		    "<output name='*:*' desc='The attributes from the feeds specified.'/>" +

		    "</rsb:info>");

	}

	/**
	 * Executes the operation.
	 *
	 * @param context the request context
	 */
	public void execute(final OperationContext context) throws OperationException {
		// Kept for searchItem, which builds the result items from it.
		this.request = context;
		// Stays null if a step before overrideProxy throws, and the finally block then passes null
		// to restoreProxy.
		ConnectionHandle objConnHandle = null;

		if (DebugSupport.isEnabled()) {
			DebugSupport.dump(context, (String[])null);
		}

		try {
			// Only used for the nolocal check; iteration below reads the feed input again.
			String[] feeds = new String[] {context.getParam("feed")};
			String scheme  = context.getParam("scheme");
			this.stripMarkup = Booleans.parse(context.getParam("removexml"));

			// An unrecognised scheme leaves matchMode at its current value, CASE_INSENSITIVE by
			// default.
			if (scheme.equals("CASE-INSENSITIVE")) {
				matchMode = SearchTerm.CASE_INSENSITIVE;
			} else if (scheme.equals("CASE-SENSITIVE")) {
				matchMode = SearchTerm.CASE_SENSITIVE;
			} else if (scheme.equals("GLOB")) {
				matchMode = SearchTerm.GLOB;
			} else if (scheme.equals("REGEX")) {
				matchMode = SearchTerm.REGEX;
			}

			// Conditionally check for remote feeds
			if ("true".equals(context.getParam("nolocal"))) {
				FeedParams.checkRemoteUrls(feeds);
			}

			// Add feeds
			FeedParams.addFeeds(context);

			// Override with new connection
			objConnHandle = FeedParams.overrideProxy(context);

			// Split the attributes to search
			searchAttributes = DebugSupport.split(context.getParam("attrs"), " ,");

			// Iterate through the attrs specified
			for (int i = 0; i < searchAttributes.size(); i++) {
				// If the * character is specified, use all the elements
				if (((String)searchAttributes.elementAt(i)).equals("*")) {
					// One "*" anywhere in the list switches to all attributes; searchItem then
					// replaces the list with each item's own attribute names.
					searchAll = true;
					break;
				}
			}

			// Parse the query passed in
			parseQuery(context.getParam("query"));

			// Call iterate and have all the feeds in the collection processed
			((RequestWrapper)context).fetch(context.getParam("feed"), context.createItem(), this);

			// Create an item comparator bearing the configuration
			// of the sort order settings configured by the developer
			ItemComparator comparator = new ItemComparator(new String[] {"feed:matchcount"},
			                                                               new boolean[] {false}, new int[] {ItemComparator.NUMBER});

			// Sort the item collection
			Collections.sort(matchedItems, comparator);

			// Return the resultant ItemRs
			for (int i = 0; i < matchedItems.size(); i++) {
				// Create a new item from the current item
				FeedItem item = (FeedItem)matchedItems.get(i);

				// Set the request context item
				context.getOutput().copyFrom(item);

				// Yield to the server
				context.writeItem();
			}
		} finally {
			// Restore the connection
			FeedParams.restoreProxy(context, objConnHandle);
		}
	}

	/**
	 * Adds a search term.
	 *
	 * @param value the term value
	 */
	protected void addTerm(String value) {
		// value must be non-empty or charAt(0) throws; parseQuery only passes terms of length one
		// or more.
		SearchTerm term = new SearchTerm();

		// A leading '-', '+' or '|' sets the kind and is stripped from the text.
		switch (value.charAt(0)) {
		case '-':
			term.kind = SearchTerm.EXCLUDED;
			value = value.substring(1);
			break;
		case '+':
			term.kind = SearchTerm.REQUIRED;
			value = value.substring(1);
			break;
		case '|':
			term.kind = SearchTerm.OPTIONAL;
			value = value.substring(1);
			break;
		default:
			// Unprefixed terms are optional unless defaultExcludes is set, in which case they are
			// excluded.
			if (!defaultExcludes) {
				term.kind = SearchTerm.OPTIONAL;
			} else {
				term.kind = SearchTerm.EXCLUDED;
			}

			break;
		}

		// Every term takes the scheme chosen in execute, replacing SearchTerm's CASE_SENSITIVE
		// default.
		term.mode = matchMode;
		term.text = value;
		terms.add(term);
	}

	/**
	 * Parses the query.
	 *
	 * @param value the query value
	 */
	protected void parseQuery(String value) {
		String term   = "";
		// Single and double quotes toggle the same flag and are dropped. Inside quotes spaces stay
		// in the term, so 'red "big dog"' gives the terms red and big dog.
		boolean quote = false;

		for (int i = 0; i < value.length(); i++) {
			char ch = value.charAt(i);

			switch (ch) {
			case ' ':
				if (!quote && term.length() > 0) {
					addTerm(term);
					term = "";
				} else if (quote) {
					term += ch;
				}

				break;
			case '\"':
			case '\'':
				quote = !quote;
				break;
			default:
				term += ch;
				break;
			}
		}

		// Flushes the last term, which has no trailing space to end it.
		if (term.length() != 0) {
			addTerm(term);
		}
	}

	/**
	 * Item handler implementation.
	 *
	 * @param item the feed item
	 */
	public void onEntry(FeedItem item) throws OperationException {
		// Results go into a copy, so the incoming item is left unchanged.
		FeedItem matched = request.createItem();
		HtmlStripper stripper = new HtmlStripper();

		// If all attributes are specified
		if (searchAll) {
			// Recomputed for each item, so the list follows that item's attribute names.
			searchAttributes = new Vector(java.util.Arrays.asList(item.attributeNames()));
		}

		// Initialize the items
		matched.copyFrom(item);

		// Initialize the matched items
		for (int i = 0; i < terms.size(); i++) {
			SearchTerm curTerm = ((SearchTerm)terms.get(i));
			// Terms are shared across items, so the previous item's results are cleared first.
			curTerm.matched = false;
			curTerm.matchedItems = new ArrayList();
		}

		// Iterate through the attributes, performing the search
		for (int i = 0; i < searchAttributes.size(); i++) {
			// String to hold the value of the attribute
			String val = "";

			// Current attribute
			String curAttr = (String)searchAttributes.elementAt(i);

			// Append the value
			for (int x = 0; x < matched.countValues(curAttr); x++) {
				String curVal = matched.getValue(curAttr, x);

				if (stripMarkup) {
					curVal = stripper.strip(curVal);
				}

				// All values of one attribute are joined with no separator before matching, so a
				// term can match across two adjacent values.
				val += curVal;
			}

			// Iterate through the search terms
			for (int a = 0; a < terms.size(); a++) {
				SearchTerm curTerm = (SearchTerm)terms.get(a);

				switch (curTerm.mode) {
				case SearchTerm.CASE_SENSITIVE:
					if (val.indexOf(curTerm.text) != -1) {
						curTerm.matchedItems.add(curAttr);
					}

					break;
				case SearchTerm.REGEX:
					// Regex takes the pattern first and the value second; glob below takes them
					// the other way round.
					if (DebugSupport.matchesRegex(curTerm.text, val)) {
						curTerm.matchedItems.add(curAttr);
					}

					break;
				case SearchTerm.GLOB:
					if (DebugSupport.matchesGlob(val, curTerm.text)) {
						curTerm.matchedItems.add(curAttr);
					}

					break;
				default :
					// Also covers CASE_INSENSITIVE; both sides are lower-cased before the
					// substring test.
					if (val.toLowerCase().indexOf(curTerm.text.toLowerCase()) != -1) {
						curTerm.matchedItems.add(curAttr);
					}

					break;
				}
			}
		}

		// The number of matches
		int matches = 0;

		// Count the total matches found
		for (int i = 0; i < terms.size(); i++) {
			SearchTerm curTerm = ((SearchTerm)terms.get(i));

			if (curTerm.kind != SearchTerm.EXCLUDED) {
				// Count the items that were matched
				matches += curTerm.matchedItems.size();
			}
		}

		// By default, all terms are matched
		boolean termMatchFlag = true;

		// Check for the excluded criteria
		for (int i = 0; i < terms.size(); i++) {
			// With no terms nothing here runs, so every item is kept with a match count of 0.
			SearchTerm curTerm = ((SearchTerm)terms.get(i));

			// Handle the exclusions
			if (curTerm.kind == SearchTerm.EXCLUDED) {
				// Any match of an excluded term rejects the whole item.
				if (curTerm.matchedItems.size() == 0) {
					curTerm.matched = true;
				} else {
					termMatchFlag = false;
				}
			}

			// Handle the optional
			if (curTerm.kind == SearchTerm.OPTIONAL) {
				// An optional term is satisfied by any non-excluded match, not only its own: with
				// "+x |y", y passes whenever x matched.
				if (matches > 0) {
					curTerm.matched = true;
				} else {
					termMatchFlag = false;
				}
			}

			// Handle the required
			if (curTerm.kind == SearchTerm.REQUIRED) {
				// A required term must match at least one attribute itself.
				if (curTerm.matchedItems.size() > 0) {
					curTerm.matched = true;
				} else {
					termMatchFlag = false;
				}
			}
		}

		// If the item satisfied all terms
		if (termMatchFlag) {
			// Add the metadata to the item
			matched.addValue("feed:matchcount", "" + matches);

			// If the processed item matched the criteria
			for (int i = 0; i < terms.size(); i++) {
				// feed:match# gets one value per matched attribute per non-excluded term, so the
				// same attribute name can appear more than once.
				SearchTerm curTerm = ((SearchTerm)terms.get(i));

				// If the condition of the search term is not excluded
				if (curTerm.kind != SearchTerm.EXCLUDED) {
					// Some of the items were matched
					for (int x = 0; x < curTerm.matchedItems.size(); x++) {
						// Add the metadata to the item
						matched.addValue("feed:match#",
						                 (String)curTerm.matchedItems.get(x));
					}
				}
			}

			// Add the item to the list of items
			matchedItems.add(matched);
		}
	}
}
