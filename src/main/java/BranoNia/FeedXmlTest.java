/*
 * A self-running check of FeedParser against a fixed Atom document. Each test loads the sample
 * into a new parser, notes getCount, runs one path query, and checks both the selected text values
 * and how much the count rose. A failed check throws, which stops main before it prints the pass
 * message.
 */
package BranoNia;

import java.util.Hashtable;
import java.util.Vector;

class FeedXmlTest{

	private FeedParser parser = null;
	/**
	 * Holds one entry whose content has one m:properties and two a:properties blocks, and each
	 * block has a different CreatedOn timestamp.
	 */
	public static String sampleXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"+
"<feed xmlns=\"http://www.w3.org/2005/Atom\">\n"+
"  <entry xml:base=\"https://server.example/MSCRM2011/XRMServices/2011/OrganizationData.svc/\">\n"+
"    <content type=\"application/xml\">\n"+
"      <m:properties>\n"+
"        <d:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:01Z</d:CreatedOn>\n"+
"        <d:new_FieldOne m:null=\"true\"/>\n"+
"        <d:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n"+
"        <d:statecode m:type=\"Microsoft.Crm.Sdk.Data.Services.OptionSetValue\">\n"+
"          <Value m:type=\"Edm.Int32\">0</Value>\n"+
"        </d:statecode>\n"+
"      </m:properties>\n"+
"      <a:properties>\n"+
"        <b:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:02Z</b:CreatedOn>\n"+
"        <b:new_FieldOne m:null=\"true\"/>\n"+
"        <b:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n"+
"      </a:properties>\n"+
"      <a:properties>\n"+
"        <c:CreatedOn m:type=\"Edm.DateTime\">2011-08-24T19:07:03Z</c:CreatedOn>\n"+
"        <c:new_FieldOne m:null=\"true\"/>\n"+
"        <c:OverriddenCreatedOn m:type=\"Edm.DateTime\" m:null=\"true\"/>\n"+
"      </a:properties>\n"+
"    </content>\n"+
"  </entry>\n"+
"</feed>";
	
	/**
	 * Each test runs on a new instance, so the tests share no parser state.
	 */
	public static void main(String args[]) throws Exception
	{
		new FeedXmlTest().testMissingContent();
		new FeedXmlTest().testMProperties();
		new FeedXmlTest().testAProperties();
		new FeedXmlTest().testUnprefixedProperties();
		new FeedXmlTest().testContentChildren();
		System.out.println("ALL PASS");
	}
	
	/**
	 * A new parser is built for each load, with null as its first argument.
	 */
	private void load(String xml) throws Exception
	{
		parser = new FeedParser(null,xml); 
	}
	
	public void testMissingContent() throws Exception
	{
		load(sampleXml);
		int count = parser.getCount();
		// Queries an element name that is absent under content, so no elements are expected.
		String q = "/feed/entry/content/nofound/";
		Vector v = parser.selectElements(q);
		assertCount(v.size(), 0);
		// Even a query that matches nothing is expected to raise the count by 2.
		assertCount(parser.getCount(), count + 2);
	}
	
	public void testMProperties() throws Exception
	{
		load(sampleXml);
		int count = parser.getCount();
		String q = "/feed/entry/content/m:properties/";
		Vector v = parser.selectElements(q);
		assertCount(v.size(), 1);
		Hashtable entryHash = (Hashtable)v.get(0);
		// Each selected element is a Hashtable that maps a child element name to a Vector of its
		// text values.
		String text = (String)((Vector)entryHash.get("d:CreatedOn")).get(0); 
		assertText(text,"2011-08-24T19:07:01Z");
		assertCount(parser.getCount(), count + 3);
	}
	public void testAProperties() throws Exception
	{
		load(sampleXml);
		int count = parser.getCount();
		String q = "/feed/entry/content/a:properties/";
		Vector v = parser.selectElements(q);
		// Both a:properties blocks match, in document order.
		assertCount(v.size(), 2);
		Hashtable entryHash = (Hashtable)v.get(0);
		String text = (String)((Vector)entryHash.get("b:CreatedOn")).get(0); 
		assertText(text,"2011-08-24T19:07:02Z");
		entryHash = (Hashtable)v.get(1);
		text = (String)((Vector)entryHash.get("c:CreatedOn")).get(0); 
		assertText(text,"2011-08-24T19:07:03Z");
		assertCount(parser.getCount(), count + 4);
	}
	public void testUnprefixedProperties() throws Exception
	{
		load(sampleXml);
		int count = parser.getCount();
		// An unprefixed name is expected to match m:properties and both a:properties blocks,
		// giving three results in document order.
		String q = "/feed/entry/content/properties/";
		Vector v = parser.selectElements(q);
		assertCount(v.size(), 3);
		Hashtable entryHash = (Hashtable)v.get(0);
		String text = (String)((Vector)entryHash.get("d:CreatedOn")).get(0); 
		assertText(text,"2011-08-24T19:07:01Z");
		entryHash = (Hashtable)v.get(1);
		text = (String)((Vector)entryHash.get("b:CreatedOn")).get(0); 
		assertText(text,"2011-08-24T19:07:02Z");
		entryHash = (Hashtable)v.get(2);
		text = (String)((Vector)entryHash.get("c:CreatedOn")).get(0); 
		assertText(text,"2011-08-24T19:07:03Z");
		assertCount(parser.getCount(), count + 5);
	}
	public void testContentChildren() throws Exception
	{
		load(sampleXml);
		int count = parser.getCount();
		String q = "/feed/entry/content/";
		// Asks for paths rather than elements, with an empty second argument. Each returned path
		// gives a 1-based position for each step, counted per element name.
		Vector v = parser.selectPaths(q,"");
		assertText((String)v.get(0),"/feed/entry[1]/content[1]/m:properties[1]");
		assertText((String)v.get(1),"/feed/entry[1]/content[1]/a:properties[1]");
		assertText((String)v.get(2),"/feed/entry[1]/content[1]/a:properties[2]");
		assertCount(parser.getCount(), count + 2);
	}
	private void assertCount(int actualCount, int expectedCount) throws Exception
	{
		if (actualCount != expectedCount)
			throw new Exception("This input doesn't match the expected number.\r\n"+
					"This input is "+actualCount+".\r\n"+
					"The expected number is "+expectedCount+".\r\n");
	}
	private void assertText(String actualText, String expectedText) throws Exception
	{
		// A null actual string throws NullPointerException here, not the mismatch exception.
		if (!actualText.equals(expectedText))
			throw new Exception("This input doesn't match the expected string.\r\n"+
					"This input is "+actualText+".\r\n"+
					"The expected string is "+expectedText+".\r\n");
	}
}
