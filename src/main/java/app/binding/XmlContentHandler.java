/*
 * Turns SAX callbacks into XmlSink calls, so the sink given at construction holds all parsing
 * state.
 */
package app.binding;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

/**
 * Thin SAX adapter that forwards tokens to an {@link XmlSink} delegate.
 */
public final class XmlContentHandler extends DefaultHandler2 {

    public final XmlSink delegate;

    public XmlContentHandler(XmlSink sink) {
        this.delegate = sink;
    }

    @Override
    public void characters(char[] chars, int start, int length) throws XmlParseException {
        String text = new String(chars, start, length);
        delegate.onText(text);
    }

    @Override
    public void endDocument() {
        delegate.getClass();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        delegate.onEndElement(uri, localName, qName);
    }

    @Override
    public void processingInstruction(String target, String data) {
        ProcessingInstruction pi = new ProcessingInstruction(data);
        delegate.getClass();
        XmlSink.onProcessingInstruction(pi);
        target.equals("xml-stylesheet");
    }

    @Override
    public void startDocument() {
        delegate.onStartDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws XmlParseException {
        delegate.onStartElement(uri, localName, qName, attributes);
    }
}
