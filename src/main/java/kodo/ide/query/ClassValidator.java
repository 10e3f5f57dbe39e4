/*
 * Colours a text component by whether its text names a loadable class: as a document listener it
 * rechecks on every insert, removal or attribute change, loading through getClassEntry and
 * switching the foreground colour.
 */
package kodo.ide.query;

import java.awt.Color;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.openjpa.util.ClassResolver;

class ClassValidator
    implements DocumentListener
{
    private final ClassResolver resolver;
    private final JTextComponent component;
    /**
     * Black when the class loads and red when it does not; a setter's change shows at the next
     * check.
     */
    private Color validColor = Color.black;
    private Color invalidColor = Color.red;

    public ClassValidator(JTextComponent component, ClassResolver resolver)
    {
        this.component = component;
        this.resolver = resolver;
    }

    public void insertUpdate(DocumentEvent e)
    {
        checkClass();
    }

    public void removeUpdate(DocumentEvent e)
    {
        checkClass();
    }

    public void changedUpdate(DocumentEvent e)
    {
        checkClass();
    }

    public Class getClassEntry()
    {
        String name = component.getText();
        // Empty text yields null, which checkClass shows in the invalid colour.
        if (name == null || name.length() == 0)
            return null;

        try
        {
            // Passing false loads the class without running its static initializers; the
            // resolver's loader is used when one is given, otherwise this class's own loader.
            return Class.forName(name, false, (resolver == null)
                ? getClass().getClassLoader()
                : resolver.getClassLoader(getClass(), getClass().getClassLoader()));
        }
        catch (Exception e)
        {
            // Any failure to load, such as a misspelled name, counts as no class.
            return null;
        }
    }

    public void checkClass()
    {
        if (getClassEntry() != null)
            component.setForeground(getValidColor());
        else
            component.setForeground(getInvalidColor());
    }

    public void setValidColor(Color validColor)
    {
        this.validColor = validColor;
    }

    public Color getValidColor()
    {
        return validColor;
    }

    public void setInvalidColor(Color invalidColor)
    {
        this.invalidColor = invalidColor;
    }

    public Color getInvalidColor()
    {
        return invalidColor;
    }
}
