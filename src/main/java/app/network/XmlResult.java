/*
 * Result that carries a pull parser positioned after a successful code element, still reading the
 * response stream.
 */
package app.network;

import org.xmlpull.v1.XmlPullParser;

public class XmlResult extends BaseResult {

	private XmlPullParser parser;

	public XmlPullParser getParser() {
		return parser;
	}

	public void setParser(XmlPullParser parser) {
		this.parser = parser;
	}
}
