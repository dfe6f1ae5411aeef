/*
 * Merges the items of several feeds into one output and drops repeats. execute builds one FeedTask
 * per feed parameter and fetches them all. For each feed in turn it opens that feed's location in
 * the reader, then passes each item to addItem. addItem builds a key from the filter attributes
 * and adds the item to the FeedGroup stored under that key. Finally, one output item is written
 * per group. execute sets currentFeed and itemIndex before calling addItem, which reads them.
 */
package BranoNia;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A function wrapper for the UnionFeed(...) calculation. 
 */
public class UnionFeed extends FeedParams
	implements ItemHandler {

	//the keys are the unique ids identifying each group
	private Hashtable groups = new Hashtable();
	/**
	 * The attribute names whose values together form an item's key.
	 */
	private Vector filterKeys = new Vector();
	private String currentFeed = "";
	/**
	 * The 1-based position of the item within the current feed. It resets for each feed.
	 */
	private int itemIndex = 0;
	/**
	 * The first item seen under a key, plus lists that each get one entry per occurrence. Entries
	 * at the same index in all four lists belong to the same occurrence.
	 */
	class FeedGroup
	{
		public FeedItem item;
		public ArrayList sourceFeeds = new ArrayList();
		public ArrayList titles = new ArrayList();
		public ArrayList descriptions = new ArrayList();
		public ArrayList links = new ArrayList();
	}
  
	public String getInfo()
	{
		StringBuilder out = new StringBuilder();
	     out.append("<rsb:info desc='Gets the items from all the feeds avoiding repetitions, i.e. the union of the feeds specified.'>");
	     out.append("<ns prefix='feed' name='http://www.rssbus.com/ns?RsbOps/v2/'/>");
	     out.append("<input name=user# desc='The user requesting authentication.'/>");
	     out.append("<input name=password# desc='The password to use for authentication.'/>");
	     out.append("<input name=auth# desc='The authentication scheme to use.' values='BASIC,DIGEST,NTLM'/>");
	     out.append("<input name=http_headers# desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>");
	     out.append("<input name=proxy_user desc='The proxy user requesting authentication.'/>");
	     out.append("<input name=proxy_password desc='The proxy password to use for authentication.'/>");
	     out.append("<input name=proxy_server desc='The proxy server to use.'/>");
	     out.append("<input name=proxy_port desc='The proxy port to use.'/>");
	     out.append("<input name=proxy_auto desc='If the proxy settings should automatically be detected from the system.' values='TRUE,FALSE'/>");
	     out.append("<input name=proxy_authscheme desc='The authscheme to be used to authenticate with the proxy.' values='BASIC,DIGEST,NTLM'/>");
	     out.append("<input name=proxy_ssl desc='If SSL should be used while connecting to the proxy.' values='AUTO,ALWAYS,NEVER,TUNNEL'/>");
	     out.append("<input name=proxy_type desc='The type of firewall or proxy.' values='HTTP,TUNNEL,SOCKS4,SOCKS5' defaul='HTTP'/>");
	     out.append("<input name='nolocal' desc='Prevent access to local feeds, operations, and files.' def='false' values='true, false'/>");
	     out.append("<input name=feed# desc='The urls of the feeds to compare.' required=true/>");
	     out.append("<input name=filter desc='List of attributes used to determine uniqueness. for e.g. cust:name, cust:email' default='rss:guid' />");
	     out.append("<input name=parallel desc='If true, fetch feeds in parallel using multiple threads' values='true,false' default='false' req='false'/>");
	     out.append("<output name='feed:source#' desc='The source feeds of the item.' />");
	     out.append("<output name='feed:title' desc='The title of the feed that the item belongs to. Note this is the channel title.'/>");
	     out.append("<output name='feed:description' desc='The description of the feed that the item belongs to. Note this is the channel description.'/>");
	     out.append("<output name='feed:link' desc='The link of the feed that the item belongs to. Note this is the channel link.'/>");
	     out.append("<output name='feed:count' desc='The number of repetitions of this item.' />");
	     out.append("<output name='*:*' desc='Attributes from the feeds specified.'/>");
	     out.append("</rsb:info>");
	     return out.toString();
	}
	public void execute(OperationContext params) 
	  throws OperationException
	{
		// Stored so that addItem can reach the reader through the request.
		this.request = params;
	    if (DebugSupport.isEnabled())
	        DebugSupport.dump(params, (String[]) null);
	    
	    boolean parallel = Booleans.parse(params.getParam("parallel"));
	    
	    filterKeys = DebugSupport.split(params.getParam("filter"), " ,");
	    
	    //parse the inputs, create a url set
	    FeedTask[] tasks = new FeedTask[params.countParams("feed")];
	    String[] feeds = new String[params.countParams("feed")];
	    
	    // The user, password and auth values at index i go with the feed at the same index.
	    for (int i = 0; i < tasks.length; i++)
	    {
	      tasks[i] = new FeedTask();
	      tasks[i].url = params.getParam("feed", i);
	      tasks[i].request = params;
	      tasks[i].user = params.getParam("user", i);
	      tasks[i].password = params.getParam("password", i);
	      tasks[i].auth = params.getParam("auth", i);
	      feeds[i] = params.getParam("feed", i);
	    }
	    
	    //check for non local feeds
	    String nolocal = params.getParam("nolocal");
	    // Only the exact lowercase string "true" turns on the check for local feeds.
	    if ("true".equals(nolocal))
	      checkRemoteUrls(feeds);
	    
	    //fetch each task data in a thread
	    //for consistency wait till we have every task 
	    //completed before processing again.
	    for (int i = 1; i < tasks.length; i++)
	    {
	        // Feeds 1 and up are started first, in threads when parallel is true or one after
	        // another when it is not.
	        if (parallel)
	          runTask(tasks[i]);
	        else
	          tasks[i].fetch();
	    }
	    // Feed 0 is always fetched on the calling thread. This also assumes at least one feed
	    // parameter exists.
	    tasks[0].fetch();
	    if (parallel)
	      runTasksNoOp(tasks);
	    
	    //now they are all done  
	    for (int i = 0; i < tasks.length; i++)
	    {
	      itemIndex = 0;
	      FeedTask t = tasks[i];
	      //set so we can tell what feed is being processed when we check the item.
	      currentFeed = t.url;
	      RequestWrapper wrapper = (RequestWrapper) params;
	      // Opening the feed's location means the rss:title, rss:description and rss:link values
	      // that addItem reads come from this feed.
	      wrapper.getContext().getReader().openLocation(t.location, false);
	        
	      for (int j = 0; j < t.items.size(); j++)
	        addItem((FeedItem)t.items.get(j));
	    }
	    
	    //emit one item per group
	    for (Enumeration grps = groups.keys(); grps.hasMoreElements();)
	    {
	      // Hashtable enumeration order is not defined, so groups are not written in feed order.
	      String key = (String) grps.nextElement();
	      FeedGroup grp = (FeedGroup) groups.get(key);
	      
	      // Clears the values left from the previous group before the next group's values are set.
	      params.getOutput().remove("*");
	      
	      // The count is the number of occurrences, including repeats within a single feed.
	      params.getOutput().setValue("feed:count", grp.sourceFeeds.size() + "");
	      for (int i = 0; i < grp.sourceFeeds.size(); i++)
	        params.getOutput().setValue("feed:source", (String)grp.sourceFeeds.get(i), i);
	      
	      for (int i = 0; i < grp.links.size(); i++)
	        params.getOutput().setValue("feed:link", (String)grp.links.get(i), i);
	      
	      for (int i = 0; i < grp.descriptions.size(); i++)
	        params.getOutput().setValue("feed:description", (String)grp.descriptions.get(i), i); 
	      
	      for (int i = 0; i < grp.titles.size(); i++)
	        params.getOutput().setValue("feed:title", (String)grp.titles.get(i), i);
	      
	      params.getOutput().copyFrom(grp.item);
	      
	      params.writeItem();
	     }
	}

	/**
	 * Builds the key by joining each filter name, a colon and that attribute's values with no
	 * separator. For example, guid "abc" gives "rss:guid:abc".
	 */
	private void addItem(FeedItem item)
		throws OperationException
	{
	    itemIndex++;
	    String key = "";


	    for (int i = 0; i < filterKeys.size(); i++)
	    {
	      String name = (String) filterKeys.elementAt(i);
	      key += name + ":";
	      
	      // An item without the attribute gets its position instead, such as "rss:guid:3", so it
	      // is not merged with items from the same feed that lack it.
	      if (item.countValues(name) == 0)
	        key = key + "" + itemIndex ;

	      for (int j = 0; j < item.countValues(name) ; j++)
	        key += item.getValue(name, j);
	    }
	    
	    FeedGroup group = (FeedGroup)groups.get(key);
	    
	    // A new group keeps the first item it sees, and later occurrences only add entries to the
	    // lists.
	    if (group == null)
	    {
	      group = new FeedGroup();
	      group.item = item;
	    }
	      
	    group.sourceFeeds.add(currentFeed);
	    
	    RequestWrapper wrapper = (RequestWrapper) request;
	    ValueReader reader = wrapper.getContext().getReader();
	    // A missing channel value is stored as "", so the four lists stay the same length.
	    String currentTitle = reader.getValue("rss:title", false) == null ? "" : reader.getValue("rss:title", false);
	    String currentDescription = reader.getValue("rss:description", false) == null ? "" : reader.getValue("rss:description", false);
	    String currentLink = reader.getValue("rss:link", false) == null ? "" : reader.getValue("rss:link", false);
	    group.descriptions.add(currentDescription);
	    group.links.add(currentLink);
	    group.titles.add(currentTitle);
	    
	    //store the group 
	    groups.put(key, group);
	      
	}
}
