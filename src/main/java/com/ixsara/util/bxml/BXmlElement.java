package com.ixsara.util.bxml;

import java.util.Vector;

// one element of a reply: its name, text and child elements
public class BXmlElement {
	protected String mName = "";
	protected StringBuilder mText = new StringBuilder();
	protected Vector<BXmlElement> mChildren = new Vector<BXmlElement>();

	public BXmlElement() {
	}

	public String getTagName() {
		return mName;
	}

	public Vector<BXmlElement> getChildren() {
		return mChildren;
	}

	public BXmlElement getChildrenElement(int i) {
		// An index out of range throws.
		return mChildren.elementAt(i);
	}

	// the element itself or the first one below it (breadth first) with this name; null if none
	public BXmlElement getElement(String name) {
		Vector<BXmlElement> queue = new Vector<BXmlElement>();
		queue.add(this);
		for (int i = 0; i < queue.size(); i++) {
			BXmlElement e = queue.elementAt(i);
			if (e.mName.equals(name)) {
				return e;
			}
			queue.addAll(e.mChildren);
		}
		return null;
	}

	// the text of the element; the inner markup when it holds elements
	public String getChildContents() {
		// An element's own text is ignored once it has children, both here and in write().
		if (mChildren.isEmpty()) {
			return mText.toString();
		}
		StringBuilder sb = new StringBuilder();
		for (BXmlElement e : mChildren) {
			e.write(sb);
		}
		return sb.toString();
	}

	public String getElementChildContentsClearNull(String name) {
		BXmlElement e = getElement(name);
		return e == null ? "" : e.getChildContents();
	}

	public int getElementChildContentsInt(String name) {
		try {
			// Trimmed first. A missing element or a non-number gives 0.
			return Integer.parseInt(getElementChildContentsClearNull(name).trim());
		} catch (Exception ex) {
			return 0;
		}
	}

	// the element with its own tags, as xml that loads again
	public String elementToString() {
		StringBuilder sb = new StringBuilder();
		write(sb);
		return sb.toString();
	}

	void write(StringBuilder sb) {
		sb.append('<').append(mName).append('>');
		if (mChildren.isEmpty()) {
			// &, < and > are escaped so the text reads back the same. Only the name is written, no
			// attributes.
			sb.append(mText.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		for (BXmlElement e : mChildren) {
			e.write(sb);
		}
		sb.append("</").append(mName).append('>');
	}
}
