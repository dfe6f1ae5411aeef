/*
 * Holds built-in feed scripts grouped by type name and hands out registries that look them up by
 * script name. A static table maps upper-case type names to tables of upper-case script names and
 * script text; the static initializer fills a single "RSS" type with three scripts. forType or
 * getDefault are the only ways to get an instance, and each instance points at the shared table
 * for its type rather than a copy. Lookups upper-case the requested name, so they ignore case.
 */
package BranoNia;

import java.util.Enumeration;
import java.util.Hashtable;

/** 
*  A class to manage access to schemas registered with the RSS provider.
*/
public class SchemaRegistry
{  
	/**
	 * Filled once in the static initializer and only read afterwards.
	 */
	private static Hashtable<String, Hashtable<String, String>> schemasByType = new Hashtable<String, Hashtable<String, String>>();  
	
	// This holds the schema for the API.
	private Hashtable<String, String> schemas = new Hashtable<String, String>();
    
    static {
        // Default schemas
        Hashtable<String, String> defaultSchemas = new Hashtable<String, String>();
        // The inner table is registered before it is filled. This works because the outer map
        // holds the reference, not a snapshot.
        schemasByType.put ("RSS", defaultSchemas);
        // Keys must be stored upper-case because getScript upper-cases the name before lookup, so
        // a lower-case key here would never be found. This script calls rssproviderGetFeed with
        // prefix 'atom' and fills the link, category and feed-level fields, using def('') when a
        // value is missing.
        defaultSchemas.put (
            "ATOMFEED.RSD", 
        	"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        	"    <rsb:info title=\"AtomFeed\" description=\"A view that models an Atom feed.\">" +
			"        <!-- Column definitions -->" +
			"        <attr name=\"ID\"                xs:type=\"string\"    key=\"true\"   desc=\"The unique identifier of the ATOM entry.\" />" +
			"        <attr name=\"Link_href\"         xs:type=\"string\"    key=\"false\"  desc=\"The URL of the entry.\" />" +
			"        <attr name=\"Title\"             xs:type=\"string\"    key=\"false\"  desc=\"The title of the entry.\" />" +
			"        <attr name=\"Content\"           xs:type=\"string\"    key=\"false\"  desc=\"The content of the entry.\" />" +
			"        <attr name=\"Category_term\"     xs:type=\"string\"    key=\"false\"  desc=\"The category of the entry.\" />" +
			"        <attr name=\"Published\"         xs:type=\"datetime\"  key=\"false\"  desc=\"The date when the entry was published.\" />" +
			"        <attr name=\"Updated\"           xs:type=\"datetime\"  key=\"false\"  desc=\"The date when the entry was updated.\" />" +
			"        <attr name=\"Author\"            xs:type=\"string\"    key=\"false\"  desc=\"The author of the entry.\" />" +
			"        <attr name=\"Contributor\"       xs:type=\"string\"    key=\"false\"  desc=\"Contributors for the entry.\" />" +
			"        <attr name=\"Rights\"            xs:type=\"string\"    key=\"false\"  desc=\"Rights for the entry.\" />" +
			"        <attr name=\"FeedTitle\"         xs:type=\"string\"    key=\"false\"  desc=\"The title of the feed.\" />" +
			"        <attr name=\"FeedIcon\"          xs:type=\"string\"    key=\"false\"  desc=\"The icon of a feed.\" />" +
        	"    </rsb:info>" +
            "        <!-- Operation definitions -->" +
            "    <rsb:script method=\"GET\">" +
            "      <rsb:call op=\"rssproviderGetFeed\" ignoreprefix='atom'>" +
			"        <rsb:set attr=\"Link_href\" value=\"[link@href#1 | def('')]\"/>" +
			"        <rsb:set attr=\"Category_term\" value=\"[category@term | def('')]\"/>" +
			"        <rsb:set attr=\"FeedTitle\" value=\"[_meta.atom:title | def('')]\"/>" +
			"        <rsb:set attr=\"FeedIcon\" value=\"[_meta.atom:icon | def('')]\"/>" +
            "        <rsb:push/>" +
            "      </rsb:call>" +
            "    </rsb:script>" +
        "</rsb:script>"
        );
        // The RSS variant has GUID as its key column. It defaults Guid_IsPermaLink to 'False' and
        // takes FeedTitle and FeedImage from the feed's _meta values.
        defaultSchemas.put (
            "RSSFEED.RSD", 
        	"<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
        	"    <rsb:info title=\"RSSFeed\" description=\"A view that models an RSS feed.\">" +
			"        <!-- Column definitions -->" +
			"        <attr name=\"GUID\"              xs:type=\"string\"    key=\"true\"   desc=\"The unique identifier of the item.\" />" +
			"        <attr name=\"Link\"              xs:type=\"string\"    key=\"false\"  desc=\"The link of the item.\" />" +
			"        <attr name=\"Title\"             xs:type=\"string\"    key=\"false\"  desc=\"The title of the item.\" />" +
			"        <attr name=\"Description\"       xs:type=\"string\"    key=\"false\"  desc=\"The description of the item.\"  columnsize=\"32672\"/>" +
			"        <attr name=\"Pubdate\"           xs:type=\"datetime\"  key=\"false\"  desc=\"The date when the item was published.\" />" +
			"        <attr name=\"Category\"          xs:type=\"String\"    key=\"false\"  desc=\"The category of the item.\" />" +
			"        <attr name=\"Author\"            xs:type=\"String\"    key=\"false\"  desc=\"The author of the item.\" />" +
			"        <attr name=\"Guid_IsPermaLink\"  xs:type=\"boolean\"   key=\"false\"  desc=\"Whether or not the GUID is also a URL.\" />" +
			"        <attr name=\"Comments\"          xs:type=\"String\"    key=\"false\"  desc=\"The URL for a page for comments on the item.\" />" +
			"        <attr name=\"Source\"            xs:type=\"String\"    key=\"false\"  desc=\"The RSS channel that the item came from.\" />" +
			"        <attr name=\"FeedTitle\"         xs:type=\"string\"    key=\"false\"  desc=\"The title of the feed.\" />" +
			"        <attr name=\"FeedImage\"         xs:type=\"string\"    key=\"false\"  desc=\"The URL for the image of a feed.\" />" +
        	"    </rsb:info>" +
            "        <!-- Operation definitions -->" +
            "    <rsb:script method=\"GET\">" +
            "      <rsb:call op=\"rssproviderGetFeed\" ignoreprefix='rss'>" +
			"        <rsb:set attr=\"Guid_IsPermaLink\" value=\"[Guid@IsPermaLink | def('False')]\"/>" +
			"        <rsb:set attr=\"FeedTitle\" value=\"[_meta.rss:title | def('')]\"/>" +
			"        <rsb:set attr=\"FeedImage\" value=\"[_meta.rss:image_url | def('')]\"/>" +
            "        <rsb:push/>" +
            "      </rsb:call>" +
            "    </rsb:script>" +
        "</rsb:script>"
        );
        // Defines no columns and makes a single call to the same feed operation with out="toout".
        defaultSchemas.put (
            "SYS_CONNECT.RSD", 
             "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" +
             "  <rsb:info title=\"sys_connect\" description=\"This is a system table that allows you to test a connection.\">" +
             "  </rsb:info>" +
             "  <rsb:call op=\"rssproviderGetFeed\" out=\"toout\" />" +
             "      " +
             "</rsb:script>"
        );
    }
    
    /** 
    * Not to be instantiated outside this class.
    */
    private SchemaRegistry() {
        
    }

    /** 
    * Returns a schema by name, or null if unknown.
    * @param name A schema name
    * @return A schema, or null
    */
    public String getScript(String name) {
        // A null or empty name returns null without a lookup. Otherwise, for example,
        // "atomfeed.rsd" becomes "ATOMFEED.RSD" and is found.
        String result = null;
        if (name != null && name.length() > 0) {
            name = name.toUpperCase();
            if (schemas.containsKey(name)) {
                result = schemas.get(name);
            }
        }
        return result;
    }

    /** 
    * Returns whether we know about a schema.
    * @param name A schema name
    * @return true if we know this schema, otherwise false
    */
    public boolean hasScript(String name) {
        // Shares getScript's rules, so it is case-insensitive and returns false for a null or
        // empty name.
        return (null != getScript(name));
    }
    
    /** 
    * Returns a list of schema names we know about.
    * @return A list of schema names.
    */
    public String[] getNames() {
        // The array is sized from size() before the keys are enumerated, and the order follows
        // Hashtable enumeration, which is unspecified. For the default registry this returns three
        // names.
        Enumeration keys = schemas.keys();
        String[] names = new String[schemas.size()];
        int counter = 0;
        while (keys.hasMoreElements()) {
            names[counter++] = (String)keys.nextElement();
        }
        return names;
    }
                   
    /**
    * Gets the schema registry for the RSS type.
    *
    * @return The schema registry for the RSS type.
    */
    public static SchemaRegistry getDefault()
        throws OperationException
    {
        return forType("RSS");
    }
 
    /**
    * Gets a schema registry for the given type.
    *
    * @param type The schema type
    * @return A schema registry holding the schemas of that type, empty if the type is unknown
    */
    public static SchemaRegistry forType(String type)
        throws OperationException
    {
        // type must be non-null because toUpperCase is called on it, so "rss" and "RSS" give the
        // same registry. An unknown type gives a registry with an empty table: getNames returns an
        // empty array and getScript returns null.
        String key = type.toUpperCase();
        // A new instance is created on each call, but for a known type its table is the shared
        // one.
        SchemaRegistry registry = new SchemaRegistry();
        if (schemasByType.containsKey(key)) {
            registry.schemas = schemasByType.get(key);
        }
        return registry;
    }
}
