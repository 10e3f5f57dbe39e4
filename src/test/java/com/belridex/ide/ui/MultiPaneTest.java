/*
 * Checks MultiPane page types: a single text field bound to one argument key, a form pane that
 * revalidates, and the components built by the form and HTML panes. Recorder keeps the last
 * validity a pane reported, so each assertion reads the latest state after an edit or activation.
 */
package com.belridex.ide.ui;

import static org.junit.Assert.*;

import com.belridex.ide.util.SLabel;
import com.jgoodies.forms.factories.Borders;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.Document;

import org.junit.Test;

public class MultiPaneTest {

    static class Recorder implements MultiPane.ValidationListener {
        /**
         * Null until the first event arrives.
         */
        Boolean last;

        public void validateChanged(boolean valid, MultiPane src) {
            last = Boolean.valueOf(valid);
        }
    }

    @Test(timeout = 20000)
    public void singleTextFieldBindsArgumentAndValidates() {
        MultiPane.SingleTextFieldPanel pane = new MultiPane.SingleTextFieldPanel(
            "T", "D", new SLabel("Name", null), "name");
        Recorder rec = new Recorder();
        pane.addValidationListener(rec);
        Map args = new HashMap();
        // An empty field makes the freshly activated pane invalid.
        pane.activate(args);
        assertEquals(Boolean.FALSE, rec.last);

        // The field sits at index 1 of the pane's component.
        JTextField field = (JTextField) pane.getComponent().getComponent(1);
        field.setText("abc");
        assertEquals(Boolean.TRUE, rec.last);
        // passivate returns the same map it was activated with, now holding the text under "name".
        assertSame(args, pane.passivate());
        assertEquals("abc", args.get("name"));

        Map back = new HashMap();
        back.put("name", "xyz");
        // Activating with a filled map loads the value into the field and reports valid again.
        pane.activate(back);
        assertEquals("xyz", field.getText());
        assertEquals(Boolean.TRUE, rec.last);
    }

    @Test(timeout = 20000)
    public void formComponentPaneRevalidatesAllOnAnyEdit() {
        final JTextField a = new JTextField("x");
        final JTextField b = new JTextField("");
        MultiPane.FormComponentPane pane = new MultiPane.FormComponentPane("T", "D") {
            // Valid only when the field is non-empty.
            protected boolean validateComponent(JComponent comp) {
                return ((JTextField) comp).getText().length() > 0;
            }
        };
        Recorder rec = new Recorder();
        pane.addValidationListener(rec);
        pane.setFormComponents(new String[]{ "A", "B" }, new JComponent[]{ a, b });
        // b starts empty, so the whole form starts invalid.
        assertEquals(Boolean.FALSE, rec.last);
        assertTrue(pane.getComponent() instanceof FormPanel);
        // Editing b makes the form valid and emptying a makes it invalid again, so any edit
        // rechecks every component.
        b.setText("y");
        assertEquals(Boolean.TRUE, rec.last);
        a.setText("");
        assertEquals(Boolean.FALSE, rec.last);
    }

    /**
     * Expects the first child to be a JScrollPane around an HTMLPane and returns the document text
     * without tags.
     */
    private static String html(MultiPane pane) throws Exception {
        JScrollPane scroll = (JScrollPane) pane.getComponent().getComponent(0);
        Document doc = ((HTMLPane) scroll.getViewport().getView()).getDocument();
        return doc.getText(0, doc.getLength());
    }

    @Test(timeout = 20000)
    public void formAndHtmlPanesBuildTheirComponents() throws Exception {
        // Column spec first, then row spec; the built panel carries the dialog border.
        JComponent c = new MultiPane.FormPane("t", "d", "p, 3dlu, p:g", "p").getComponent();
        assertTrue(c instanceof JPanel);
        assertSame(Borders.DIALOG_BORDER, c.getBorder());

        assertTrue(html(new MultiPane.HTMLComponentPane("t", "d",
            "<html>Hello <b>there</b></html>")).contains("Hello there"));
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        // The page declares ISO-8859-1 in its meta tag and holds plain ASCII text.
        Files.write(page.toPath(), ("<html><head><meta http-equiv=\"Content-Type\" "
            + "content=\"text/html; charset=ISO-8859-1\"></head>From file</html>").getBytes());
        assertTrue(html(new MultiPane.HTMLComponentPane("t", "d", page.toURI().toURL()))
            .contains("From file"));
        // A missing file is expected to show the exception name in the pane rather than fail.
        assertTrue(html(new MultiPane.HTMLComponentPane("t", "d", new URL("file:/no/page")))
            .contains("FileNotFoundException"));
    }
}
