package com.ixsara.util.bxml;

import android.util.Xml;

import com.ixsara.util.IKALog;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.util.Vector;

// reads a reply into elements; the driver is the document's root element,
// or a nameless root holding the top elements when there are several
public class BXmlDriver extends BXmlElement {
	public static final String TAG = "BXmlDriver";

	// null when the text is null or not xml
	public static BXmlDriver loadXML(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			String body = xml.trim();
			if (body.startsWith("<?xml")) {
				// The declaration is dropped because it would be invalid inside the wrapper
				// element added below.
				body = body.substring(body.indexOf("?>") + 2);
			}
			XmlPullParser parser = Xml.newPullParser();
			// The wrapper lets several top-level elements parse as one document.
			parser.setInput(new StringReader("<bxmlroot>" + body + "</bxmlroot>"));
			BXmlDriver root = new BXmlDriver();
			Vector<BXmlElement> stack = new Vector<BXmlElement>();
			for (int ev = parser.next(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
				if (ev == XmlPullParser.START_TAG) {
					// The first start tag is the wrapper, which fills root itself.
					BXmlElement e = stack.isEmpty() ? root : new BXmlElement();
					e.mName = parser.getName();
					if (!stack.isEmpty()) {
						stack.lastElement().mChildren.add(e);
					}
					stack.add(e);
				} else if (ev == XmlPullParser.END_TAG) {
					stack.remove(stack.size() - 1);
				} else if (ev == XmlPullParser.TEXT && !stack.isEmpty()) {
					// Consecutive text events for one element are joined.
					stack.lastElement().mText.append(parser.getText());
				}
			}
			// The wrapper's name is cleared. With exactly one top element, root takes over that
			// element's name, text and children.
			root.mName = "";
			if (root.mChildren.size() == 1) {
				BXmlElement top = root.mChildren.firstElement();
				root.mName = top.mName;
				root.mText = top.mText;
				root.mChildren = top.mChildren;
			}
			return root;
		} catch (Exception ex) {
			IKALog.v(TAG, "loadXML " + ex.getMessage());
		}
		return null;
	}
}
