/*
 * Binds TAB in a text component to a completion action. complete() lexes the component's whole
 * text again, takes the last token starting before the caret, and asks the lexer for completion
 * strings. A single completion is applied at once; several are shown as a popup menu at the caret.
 * Each choice either replaces the token's text or is inserted after it, as the lexer's
 * isReplaceable decides for that item.
 */
package com.belridex.ide.util.syntax;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Helper class that looks for completions of partial syntax elements.
 * Use installCompletor to bind completion to the TAB key of a
 * text component.
 * 
 */
public class SyntaxCompletor
    extends AbstractAction
{
    private final SyntaxLexer lexer;
    private final JTextComponent comp;

    /**
     * Constructs with the given lexer and text component.
     */
    public SyntaxCompletor(final SyntaxLexer lexer, JTextComponent comp)
    {
        // The name "Complete" is also the key under which installKeyBindings stores this action in
        // the action map.
        super("Complete");
        this.lexer = lexer;
        this.comp = comp;
    }

    /**
     * Constructs and installs key bindings with the given lexer and
     * text component.
     */
    public static void installCompletor(final SyntaxLexer lexer, 
        JTextComponent comp)
    {
        SyntaxCompletor completor = new SyntaxCompletor(lexer, comp);
        completor.installKeyBindings();
    }

    /**
     * Installs key bindings for this completor in the text component.
     */
    public void installKeyBindings()
    {
        Object actionName = getValue(AbstractAction.NAME);
        // Maps the TAB keystroke, while the component has focus, to the action name; the next line
        // maps that name to this action.
        comp.getInputMap(JTextComponent.WHEN_FOCUSED).put(
            KeyStroke.getKeyStroke("TAB"), actionName);
        comp.getActionMap().put(actionName, this);
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {
            // Lexing IOExceptions and document errors are printed here instead of reaching the
            // event thread.
            complete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void complete()
        throws IOException
    {
        // The lexer is reset on the full text every time, so each completion costs a pass over the
        // whole document.
        lexer.reset(new StringReader(comp.getText()));
        int pos = comp.getCaretPosition();
        SyntaxToken tok = null;
        SyntaxToken prev = null;
        while ((tok = lexer.getNextToken()) != null)
        {
            // Stops at the first token starting at or after the caret. For "foo ba" with the caret
            // at 6, the tokens start at 0, 3 and 4, so prev ends as "ba"; with the caret at 0,
            // prev stays null.
            if (tok.getCharStart() >= pos)
                break;

            prev = tok;
        }

        // prev is null when the caret is at 0 or no token starts before it.
        complete(prev);
    }

    public void complete(final SyntaxToken tok)
    {
        Set completions = lexer.complete(tok);
        if (completions == null || completions.size() == 0)
            return;

        JPopupMenu menu = new JPopupMenu();
        menu.setFont(comp.getFont());
        ArrayList actions = new ArrayList();
        for (Iterator i = completions.iterator(); i.hasNext(); )
        {
            final String item = (String) i.next();
            // Each label is wrapped in HTML so the menu shows it in a smaller font.
            actions.add(new AbstractAction("<html><small>" + item 
                + "</small></html>")
            {
                public void actionPerformed(ActionEvent e)
                {
                    Document doc = comp.getDocument();
                    try
                    {
                        // Replacing removes the token's range and inserts at its start: token "ba"
                        // at 4 to 6 with item "bar" gives "foo bar". Otherwise the item goes after
                        // the token, so "r" at 6 gives the same text.
                        if (lexer.isReplaceable(tok, item))
                        {
                            if (tok != null)
                            {
                                int start = tok.getCharStart();
                                int end = tok.getCharEnd();
                                int len = end - start;
                                doc.remove(start, len);
                            }
                            
                            doc.insertString(tok == null ? 0 :
                                tok.getCharStart(), item, null);
                        }
                        else
                            doc.insertString(tok == null ? 0 :
                                tok.getCharEnd(), item, null);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }

        // A single choice is applied directly with a null event and no menu appears.
        if (actions.size() == 1)
        {
            ((Action) actions.get(0)).actionPerformed(null);
            return;
        }

        for (Iterator i = actions.iterator(); i.hasNext(); )
            menu.add((Action) i.next());

        menu.addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent e) { }
            public void keyReleased(KeyEvent e) { }
            public void keyTyped(KeyEvent e) { }
        });


        // Set up point
        Rectangle visible = null;
        try
        {
            // The caret's rectangle places the popup; if that fails, the magic caret position is
            // used, and when both are null no popup is shown.
            visible = comp.modelToView(comp.getCaretPosition());
        }
        catch (BadLocationException ble)
        {
        }

        Point pos = null;
        if (visible != null)
            pos = new Point(visible.x, visible.y);
        else
            pos = comp.getCaret().getMagicCaretPosition();

        // Show the popup
        if (menu != null && comp != null && pos != null)
            menu.show(comp, pos.x, pos.y);
    }
}

// EOF
