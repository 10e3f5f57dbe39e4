package com.belridex.ide.ui;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * A read-only HTML view whose text wraps to the width of its viewport.
 */
public class HTMLPane
    extends JEditorPane
{
    public HTMLPane(String html) {
        super("text/html", html);
        setEditable(false);
    }

    /**
     * Loads the page at once, so a page that cannot be read throws here.
     */
    public HTMLPane(URL url)
        throws IOException {
        this("");
        Document doc = getEditorKit().createDefaultDocument();
        ((HTMLDocument) doc).setBase(url);
        doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
        InputStream in = url.openStream();
        try {
            getEditorKit().read(new InputStreamReader(in, "UTF-8"), doc, 0);
        } catch (BadLocationException ble) {
            throw new IOException(ble.toString());
        } finally {
            in.close();
        }
        setDocument(doc);
    }

    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
}
