/*
 * Checks BXmlDriver and BXmlElement against one reply, XML, which holds a return code and a list
 * of two items; the second item has a non-numeric id and a CDATA body.
 */
package com.ixsara.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixsara.util.bxml.BXmlDriver;
import com.ixsara.util.bxml.BXmlElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reading replies: missing elements, nested lookup, lists. */
@RunWith(RobolectricTestRunner.class)
public class BXmlTest {
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><retuncode>0</retuncode>"
			+ "<itemlist> <item><id>7</id><name>a&amp;b</name><author><id>9</id></author></item>"
			+ "<item><id>x</id><html><![CDATA[<p>hi</p>]]></html></item> </itemlist></root>";

	@Test
	public void missingElementsReadAsNullEmptyOrZero() {
		BXmlElement root = BXmlDriver.loadXML(XML);
		assertNull(root.getElement("msg"));
		assertEquals("", root.getElementChildContentsClearNull("msg"));
		assertEquals(0, root.getElementChildContentsInt("msg"));
		// Child 1 of root is itemlist, and its child 1 is the second item, whose id "x" reads as
		// 0.
		assertEquals(0, root.getChildrenElement(1).getChildrenElement(1).getElementChildContentsInt("id"));
		assertNull(BXmlDriver.loadXML(null));
		// Input that is null or not well formed loads as null instead of throwing.
		assertNull(BXmlDriver.loadXML("not xml <"));
	}

	@Test
	public void lookupFindsTheElementItselfThenTheNearest() {
		BXmlElement root = BXmlDriver.loadXML(XML);
		BXmlElement item = root.getElement("item");
		assertEquals(7, item.getElementChildContentsInt("id"));
		assertEquals("a&b", item.getElementChildContentsClearNull("name"));
		// getElement("id") returns the id element itself, and asking that element for "id" finds
		// itself again, giving "7".
		assertEquals("7", item.getElement("id").getElementChildContentsClearNull("id"));
	}

	@Test
	public void listsHoldOnlyTheirChildElements() {
		BXmlElement list = BXmlDriver.loadXML(XML).getElement("itemlist");
		// The whitespace between the items is not counted as a child.
		assertEquals(2, list.getChildren().size());
		assertEquals("<p>hi</p>", list.getChildrenElement(1).getElementChildContentsClearNull("html"));
		// The serialized item keeps & escaped, because the reloaded name reads back as a&b.
		BXmlElement again = BXmlDriver.loadXML("<root>" + list.getChildrenElement(0).elementToString() + "</root>");
		assertEquals("a&b", again.getElement("item").getElementChildContentsClearNull("name"));
		// A reply of two sibling elements with no common root still loads, with both as children.
		assertEquals(2, BXmlDriver.loadXML("<retuncode>1</retuncode> <msg>x</msg>").getChildren().size());
	}
}
