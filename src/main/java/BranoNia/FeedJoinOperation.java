/*
 * Joins the items of two feeds, a master and a detail, in the way a database joins two tables.
 * execute reads the request parameters, fills the conditions field through buildConditions, and
 * loads both feeds, loading the detail feed on a separate task when parallel is set. joinRecords
 * then compares every master item with every detail item, and combineRows merges each matching
 * pair into one output item. Unmatched items are appended afterwards when the join type asks for
 * them, and every result item is copied to the context output and written.
 */
package BranoNia;

import java.util.Hashtable;
import java.util.Vector;

public class FeedJoinOperation extends FeedParams implements ItemHandler
{
	/**
	 * Credential inputs for each feed, prefixed master: or detail:; the same prefixes are passed
	 * to the two FeedLoader instances.
	 */
	private static final String INFO_XML =
		"<input name='master:user' desc='The user requesting authentication to use for get the master feed.'/>" +
		"<input name='master:password' desc='The password to use for authentication.'/>" +
		"<input name='master:auth' desc='The authentication scheme to use.' values='basic,digest'/>" +
		"<input name='master:http_headers' desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>" +
		"<input name='detail:user' desc='The user requesting authentication to use for get the detail feed.'/>" +
		"<input name='detail:password' desc='The password to use for authentication.'/>" +
		"<input name='detail:auth' desc='The authentication scheme to use.' values='basic,digest'/>" +
		"<input name='detail:http_headers' desc='Other headers to be used with an HTTP request. Separate multiple headers with CRLF.'/>";

	/**
	 * These lowercase strings are compared with the lowercased jointype parameter.
	 */
	private static final String CROSS_JOIN = "cross join";
	private static final String INNER_JOIN = "inner join";
	private static final String LEFT_OUTER_JOIN = "left outer join";
	private static final String RIGHT_OUTER_JOIN = "right outer join";
	private static final String FULL_OUTER_JOIN = "full outer join";
	private Vector conditions = new Vector();
	private String joinType = CROSS_JOIN;

	public String getDescription()
	{
		return
		  "<rsb:info desc='Joins the items of the feeds.'>" +
		  "<ns prefix='feed' name='http://ops.example/ns?FeedOps/v2/'/>" + INFO_XML +
		  	  "<input name=proxy_user desc='The proxy user requesting authentication.'/>" +
			  "<input name=proxy_password desc='The proxy password to use for authentication.'/>" +
			  "<input name=proxy_server desc='The proxy server to use.'/>" +
			  "<input name=proxy_port desc='The proxy port to use.'/>" +
			  "<input name=proxy_auto desc='If the proxy settings should automatically be detected from the system.' values='TRUE,FALSE'/>" +
			  "<input name=proxy_authscheme desc='The authscheme to be used to authenticate with the proxy.' values='BASIC,DIGEST,NTLM'/>" +
			  "<input name=proxy_ssl desc='If SSL should be used while connecting to the proxy.' values='AUTO,ALWAYS,NEVER,TUNNEL'/>" +
			  "<input name=proxy_type desc='The type of firewall or proxy.' values='HTTP,TUNNEL,SOCKS4,SOCKS5' defaul='HTTP'/>" +
			  "<input name='nolocal' desc='Prevent access to local feeds, operations, and files.' def='false' values='true, false'/>" +
			  "<input name=parallel desc='If true, fetch feeds in parallel using multiple threads' values='true,false' default='false' req='false'/>" +
			  "<input name='master' desc='The url of the master feed to use for join.' required='true'/>" +
			  "<input name='detail' desc='The url of the detail feed to use for join.' required='true'/>" +
			  "<input name='jointype' desc='The join type to use for join.' values='Cross Join, Inner Join, Left Outer Join, Right Outer Join, Full Outer Join' default='Cross Join' required='true' />" +
			  "<input name='master:attr#' desc='The attribute name of the master feed used in the join condition.'/>" +
			  "<input name='conditionop#' desc='The operator to use for the join condition.' values='=,<>,>,<,>=,<=' default='=' />" +
			  "<input name='detail:attr#' desc='The attribute name of the detail feed used in the join condition.' />" +
			  "<output name='*:*' desc='Attributes from the feeds specified. If an attribute exists in both the master and the detail feed, the attribue from the detail feed will use appear with _detail suffix appended to the attribute name.'/>" +
			  "</rsb:info>";
	}
	
	public void execute(OperationContext context) throws OperationException
	{
		boolean parallel = Booleans.parse( context.getParam( "parallel" ) );
		if ( DebugSupport.isEnabled() )
		{
			DebugSupport.dump( context, (String[])null );
		}

		String masterFeedName = context.getParam("master");
		String detailFeedName = context.getParam("detail");
		FeedLoader master = new FeedLoader( context, masterFeedName, "master:" );
		FeedLoader detail = new FeedLoader( context, detailFeedName, "detail:" );

		// Lowercasing lets "Inner Join" match INNER_JOIN; a value matching none of the constants
		// behaves like an inner join, because only cross join skips the conditions and only the
		// outer types add unmatched rows.
		joinType = context.getParam("jointype").toLowerCase();

		buildConditions(joinType, conditions, context);

		// Remote-only URLs are enforced before either feed is loaded.
		if ( Booleans.parse( context.getParam( "nolocal" ) ) )
		{
			FeedParams.checkRemoteUrls( new String[]{ masterFeedName, detailFeedName } );
		}
		
		//Get the detail records, in parallel if requested.
		if( parallel )
		{		
			// In parallel mode the detail feed loads on another task while the master loads here,
			// and any detail failure is held in detail.error until the master load finishes.
			FeedParams.runTask( detail );
		}
		else
		{
			detail.load();
		}
		
		//Get the masterdata.
		master.load();
		
		//If there was an error retrieving the detail records and we're executing 
		//in parallel mode, then raise the error now.
		if( parallel )
		{
			if( detail.error != null )
			{
				throw ErrorFactory.create( "feedJoin", Errors.describe( detail.error ) );
			}
		}

		Vector addItems = joinRecords(master.items, detail.items, joinType, conditions, context);
		for (int i=0; i<addItems.size(); i++)
		{
			context.getOutput().copyFrom((FeedItem)addItems.get(i));
			context.writeItem();
		}
	}

	/**
	 * Builds one JoinCondition per master:attr/detail:attr pair, appending them to the given
	 * vector. The two counts must be equal, and any join type except cross join needs at least one
	 * pair. A missing or empty operator defaults to "=", e.g. two attribute pairs with one
	 * conditionop gives the second pair "=".
	 */
	private static void buildConditions(String joinType, Vector conditions, OperationContext context)
		throws OperationException
	{
		int attrNum = context.countParams("master:attr");
		if (attrNum != context.countParams("detail:attr"))
		{
			// Invalid condition numbers.
			throw ErrorFactory.create("feedJoin", "The numbers of master:attr and detail:attr are not match.");
		}
		
		if(!CROSS_JOIN.equals(joinType) && attrNum <= 0)
		{
			throw ErrorFactory.create("feedJoin", "The " + joinType + " needs one valid join condition at least.");
		}
		
		int opNum = context.countParams("conditionop");
		
		for (int i=0; i<attrNum; i++)
		{
			String condOp = null;
			if (opNum > i)
			{
				condOp = context.getParam("conditionop", i);
			}
			
			conditions.add(new JoinCondition(context.getParam("master:attr", i), context.getParam("detail:attr", i), Strings.isEmpty(condOp) ? "=" : condOp));
		}
	}

	/**
	 * Nested-loop join: each master item is tested against each detail item, so work grows as
	 * master size times detail size. matchedM and matchedD record every item that matched at least
	 * once, without repeats. Unmatched master rows, then unmatched detail rows, are appended after
	 * all matched rows. detailM is shared across every combineRows call so a renamed detail
	 * attribute gets the same name in every row.
	 */
	private static Vector joinRecords(Vector master, Vector detail, String joinType, Vector conditions, OperationContext context)
		throws OperationException
	{
		Vector addItems = new Vector();
		Vector matchedM = new Vector();
		Vector matchedD = new Vector();
		Hashtable masterM = new Hashtable();
		Hashtable detailM = new Hashtable();

		FeedItem itemM = null;
		FeedItem itemD = null;
		for(int i=0; i<master.size(); i++)
		{
			itemM = (FeedItem)master.get(i);

			//Whether itemM matches itemD(select from detail), if no join condition specified, 
			//all itemDs will match the itemM.
			for(int j=0; j<detail.size(); j++)
			{
				itemD = (FeedItem)detail.get(j);
				
				if(matchesCondition(itemM, itemD, joinType, conditions, masterM))
				{
					addItems.add(combineRows(itemM, itemD, context, detailM));
					if(!matchedM.contains(itemM))
					{
						matchedM.add(itemM);
					}

					if(!matchedD.contains(itemD))
					{
						matchedD.add(itemD);
					}
				}
			}
		}
		
		// Outer rows are only gathered when some item went unmatched and the join type includes
		// that side.
		boolean leftOuter = (matchedM.size() < master.size()) && (LEFT_OUTER_JOIN.equals(joinType) || FULL_OUTER_JOIN.equals(joinType));
		boolean rightOuter = (matchedD.size() < detail.size()) && (RIGHT_OUTER_JOIN.equals(joinType) || FULL_OUTER_JOIN.equals(joinType));
		
		if(leftOuter)
		{
			//Add unmatched master.
			for(int i=0; i<master.size(); i++)
			{
				itemM = (FeedItem)master.get(i);
				if(!matchedM.contains(itemM))
					addItems.add(combineRows(itemM, null, context, detailM));
			}
		}
		
		if(rightOuter)
		{
			//Add unmatched detail.
			for(int i=0; i<detail.size(); i++)
			{
				itemD = (FeedItem)detail.get(i);
				if(!matchedD.contains(itemD))
					addItems.add(combineRows(null, itemD, context, detailM));
			}
		}

		return addItems;
	}

	/**
	 * Copies the master attributes, then adds each detail attribute with all its values. A detail
	 * name already present is suffixed with _detail until it is free, e.g. title becomes
	 * title_detail. The first name chosen for each detail attribute is stored in detailM and
	 * reused, so a right-outer row with no master still uses title_detail.
	 */
	private static FeedItem combineRows(FeedItem master, FeedItem detail, OperationContext context, Hashtable detailM)
		throws OperationException
	{
		//Use master attributes followed by the detail attributes.
		FeedItem outItem = context.createItem();
		if(master != null)
		{
			outItem.copyFrom(master);
		}
		if(detail != null)
		{
			String fieldName;
			String[] fieldNames = detail.attributeNames();
			for(int j=0; j<fieldNames.length; j++)
			{
				fieldName = fieldNames[j];
				if(detailM.containsKey(fieldName))
				{
					fieldName = (String)detailM.get(fieldName);
				}
				else
				{
					//Add suffix to the fieldname if it's already used by master.
					while(outItem.countValues(fieldName) > 0)
					{
						fieldName += "_detail";
					}
					detailM.put(fieldNames[j], fieldName);
				}

				for ( int k = 0; k < detail.countValues( fieldNames[j] ); k++ )
				{
					outItem.setValue(fieldName, detail.getValue( fieldNames[j], k ), k);
				}
			}
		}
		return outItem;
	}

	/**
	 * Cross join matches every pair; otherwise the pair matches only when every condition holds,
	 * so an empty list matches all pairs.
	 */
	private static boolean matchesCondition(FeedItem master, FeedItem detail, String joinType, Vector conditions, Hashtable masterM)
		throws OperationException
	{
		if(CROSS_JOIN.equals(joinType))
		{
			//Cross Join does not need any condition.
			return true;
		}

		//Only if all join conditions are matched, these two records will match.
		for (int i=0; i<conditions.size(); i++)
		{
			if(!((JoinCondition)conditions.get(i)).matches(master, detail, masterM))
			{
				return false;
			}
		}
		return true;
	}
}
