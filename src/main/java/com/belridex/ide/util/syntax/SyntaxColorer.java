package com.belridex.ide.util.syntax;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Handles syntax highlighting for a given document.
 * 
 */
public abstract class SyntaxColorer
{
    /**
     * Default font size.
     */
    public static final int SIZE = 11;

    /**
     * Default font family.
     */
    public static final String FAMILY = "Monospaced";

    private final SyntaxLexer lexer;
    private final Colorer colorer;
    /**
     * This initializer calls an overridable method while the object is being constructed, so an
     * override runs before the subclass's own fields are assigned and must not rely on them.
     */
    private Map styleMap = createDefaultStyleMap();
    private boolean updateImmediately = false;

    public SyntaxColorer(SyntaxLexer lexer)
    {
        this.lexer = lexer;
        // createColorer is also called from the constructor, so the same limit applies to
        // overrides of it.
        this.colorer = createColorer();
    }

    public abstract StyledDocument getDocument();

    protected Colorer createColorer()
    {
        return new Colorer();
    }
    protected Colorer getColorer()
    {
        return colorer;
    }

    /**
     * Returns null when the map has no entry for the name.
     */
    public AttributeSet getStyle(String styleName)
    {
        return (AttributeSet) styleMap.get(styleName);
    }

    /**
     * Creates a style map with styles for most standard syntax types. Override
     * this method to place custom styles into the map for extended tokenizers.
     */
    protected Map createDefaultStyleMap()
    {
    	Map styles = new HashMap();
    	styles.put("body", style(Color.black, false));
    	styles.put("reference", style(Color.black, false));
    	styles.put("name", style(new Color(0x236E25), false));
    	styles.put("reservedWord", style(new Color(0x0000FF), false));
    	styles.put("tag", style(new Color(0x760F50), false));
    	styles.put("endtag", style(new Color(0x760F50), false));
    	styles.put("identifier", style(Color.black, false));

    	styles.put("literal", style(new Color(0x891315), false));
    	styles.put("value", style(new Color(0x891315), false));

    	styles.put("text", style(Color.black, false));
    	styles.put("separator", style(new Color(0x000080), false));
    	styles.put("operator", style(Color.black, false));
    	styles.put("comment", style(new Color(0x236E25), false));
    	styles.put("preprocessor", style(new Color(0xA020F0), false));
    	styles.put("whitespace", style(Color.black, false));
    	styles.put("error", style(Color.red, false));
    	styles.put("unknown", style(Color.orange, false));
    	return styles;
    }

    /**
     * Creates a new style with the given color and boldness 
     * and the default font and size.
     */
    private static AttributeSet style(Color foreground, boolean bold)
    {
        return style(SyntaxColorer.FAMILY, SyntaxColorer.SIZE, null, 
                foreground, bold, false);
    }

    /**
     * Creates a new style.
     */
    private static AttributeSet style(String fontFamily, int fontSize,
            Color background, Color foreground, boolean bold, boolean italic)
    {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setFontFamily(style, fontFamily);
        StyleConstants.setFontSize(style, fontSize);

        if (background != null)
            StyleConstants.setBackground(style, background);

        StyleConstants.setForeground(style, foreground);

        StyleConstants.setBold(style, bold);
        StyleConstants.setItalic(style, italic);

        return style;
    }

    /**
     * Sets the style map to be used when coloring. Each
     * token's getSyntaxTag() should return a key that retrieves
     * the corresponding attribute set.
     */
    public void setStyleMap(Map styleMap)
    {
        this.styleMap = styleMap;
    }

    /**
     * Returns the current style map.
     */
    public Map getStyleMap()
    {
        return styleMap;
    }

    /**
     * If true, the document is colored immediately in the current thread. By
     * default, this is false, which means the document is colored
     * asynchronously. Multiple requests to color the document are throttled
     * into a single update, i.e. the document is colored only once for all
     * pending requests.
     */
    public void setUpdateImmediately(boolean updateImmediately)
    {
        this.updateImmediately = updateImmediately;
    }

    /**
     * Returns setting for updateImmediately.
     */
    public boolean getUpdateImmediately()
    {
        return updateImmediately;
    }

    /**
     * Requests that the whole document be colored again.
     */
    public void reset()
    {
        // Every request relexes the whole document in update, whatever range is passed.
        colorer.color(0, getText(getDocument()).length());
    }

    /**
     * Sets the style of a region within the document according to the given
     * token's syntax tag.
     */
    private synchronized void setTokenStyle(SyntaxToken tok)
    {
    	int start = tok.getCharStart();
        int len = tok.getCharEnd() - start;
        // Passing true replaces any attributes already on the span, so colors from an earlier pass
        // are not carried over.
        getDocument().setCharacterAttributes(
                start, len, getStyle(tok.getSyntaxTag()), true);
    }

    /**
     * Returns the document text.
     */
    private static String getText(Document doc)
    {
        try
        {
            return doc.getText(0, doc.getLength());
        }
        catch (BadLocationException ble)
        {
            throw new IllegalArgumentException(ble.toString());
        }
    }

    /**
     * Handles color requests for the document.
     */
    protected class Colorer
        implements Runnable
    {
        /**
         * Synchronized so color and update can reach the set from different threads.
         */
        private Set requests = Collections.synchronizedSet(new HashSet());

        public void colorAll()
        {
            color(0, getDocument().getLength());
        }

        public void color(int start, int length)
        {
            // Every request adds the same element, so the set holds at most one entry. Any number
            // of pending requests collapse into one update.
            requests.add(new Integer(1));

            // invokeLater queues one run per request. Runs after the first find the set empty and
            // return at once.
            if (!getUpdateImmediately())
                SwingUtilities.invokeLater(this);
            else
                update();
        }

        public void run()
        {
            update();
        }

        /**
         * Performs any pending updates. Returns true if there are updates.
         */
        private boolean update()
        {
            // The check and the clear share one lock, so a request added at the same moment is
            // either handled by this pass or kept for the next one.
            synchronized (requests)
            {
                if (requests.size() == 0)
                    return false;
                
                requests.clear();
            }

            try
            {
                // The lexer reads a snapshot taken here. Edits made while the loop runs are only
                // colored by a later pass.
                lexer.reset(new DocumentReader());
                SyntaxToken tok = lexer.getNextToken();
                while (tok != null)
                {
                    setTokenStyle(tok);
                    tok = lexer.getNextToken();
                }
            }
            catch (IOException e)
            {
                // An I/O failure stops coloring partway through, and tokens already styled keep
                // their new attributes.
                e.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Provides a Reader interface for a document.
     */
    private class DocumentReader
        extends StringReader
    {
        public DocumentReader()
        {
            // Copies the whole document text once, at construction.
            super(getText(getDocument()));
        }
    }
}

// EOF
