/*
 * Defines panes: units of UI that provide a component, a title and a description, take an argument
 * map on activate and hand one back on passivate. Panes report to registered listeners when their
 * content becomes valid or invalid. ValidationAdapter holds the listener set, AbstractPane adds
 * title and description, and AbstractComponentPane keeps the activation map and the component,
 * firing valid on activation. The concrete panes build that component from a form builder, an HTML
 * view or labeled form fields, and the form-field panes recheck validity on each edit and fire the
 * outcome.
 */
package com.belridex.ide.ui;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTextField;
import com.belridex.ide.util.GenericListener;
import com.belridex.ide.util.SLabel;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.openjpa.lib.util.Localizer;

/**
 * A {@link MultiPane} is a component encapsulating a task or
 * piece of the UI.
 */
public interface MultiPane
{
    /**
     * Returns the {@link JComponent} for this {@link MultiPane}.
     */
    public JComponent getComponent();

    /**
     * Returns the user-readable title of the window.
     */
    public String getTitle();

    /**
     * Returns a plain-text description of this component, or
     * <code>null</code> for no description.
     */
    public String getDescription();

    /**
     * Indicate that this pane should be visible and accessible.  Any
     * last-minute setup can be done at this time.
     *
     * @param arguments a map of arguments {@link MultiPane}s can use to
     * communicate.  See each implementation class for documentation
     * on what arguments are supported.
     */
    public void activate(Map /*String->Object*/ arguments);

    /**
     * Indicates that this pane is being deactivated and will not be used any
     * more.  Cleanup work should be done here.
     *
     * @return any arguments resulting from the use, or the 
     * {@link #activate}'s arguments.
     */
    public Map /*String->Object*/ passivate();

    /**
     * Add a change listener.
     */
    public void addValidationListener(ValidationListener listener);

    /**
     * Remove a change listener.
     */
    public void removeValidationListener(ValidationListener listener);

    /**
     * A class that can be notified when the validated flag of a 
     * {@link MultiPane} changes.
     */
    public interface ValidationListener
    {
        /**
         * The component has become valid or invalid.
         */
        public void validateChanged(boolean valid, MultiPane src);
    }

    /**
     * A class that provides a framework for all the boring methods.
     */
    public static class ValidationAdapter
    {
        /**
         * A set, so adding the same listener twice registers it once; every access locks on it.
         */
        private Set _listeners = new HashSet();
        
        /**
         * Notifies each listener, in the set's iteration order, while holding the set's lock, so
         * adds and removes from other threads wait until the round is done.
         */
        public void fireValidationEvent(boolean valid, MultiPane pane)
        {
            synchronized (_listeners)
            {
                for (Iterator i = _listeners.iterator(); i.hasNext();)
                    ((ValidationListener) i.next()).validateChanged(valid, pane);
            }
        }

        public void addValidationListener(ValidationListener listener)
        {
            synchronized (_listeners)
            {
                _listeners.add(listener);
            }
        }

        public void removeValidationListener(ValidationListener listener)
        {
            synchronized (_listeners)
            {
                _listeners.remove(listener);
            }
        }
    }

    /**
     * A simple class with some super-basic methods.
     */
    public static abstract class AbstractPane
        extends ValidationAdapter
        implements MultiPane
    {
        private String title;
        private String description;

        /**
         * The description defaults to an empty string rather than null.
         */
        public AbstractPane(String title)
        {
            this(title, "");
        }
        
        public AbstractPane(String title, String description)
        {
            // Goes through the setters, so a subclass override of setTitle runs here, before the
            // subclass's own fields are set.
            setTitle(title);
            setDescription(description);
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getTitle()
        {
            return title;
        }

        public void setDescription(String description)
        {
            this.description = description;
        }

        public String getDescription()
        {
            return description;
        }
    }

    /**
     * A simple class with some super-basic methods.
     */
    public static class AbstractComponentPane
        extends AbstractPane
    {
        /**
         * The map from the latest activate, returned unchanged by passivate and open for
         * subclasses to write into through getArguments.
         */
        private Map args;
        private JComponent component;

        public AbstractComponentPane(String title, String description)
        {
            super(title, description);
        }

        /**
         * The title is set before the component exists, so setTitle's naming of the component does
         * not apply to it here.
         */
        public AbstractComponentPane(String title, String description,
            JComponent component)
        {
            this(title, description);
            setComponent(component);
        }

        public final void setComponent(JComponent component)
        {
            this.component = component;
        }

        public JComponent getComponent()
        {
            return component;
        }

        /**
         * Also uses the title as the component's name when a component exists.
         */
        public void setTitle(String title)
        {
            super.setTitle(title);
            if (getComponent() != null)
                getComponent().setName(title);
        }

        /**
         * Stores the map by reference and declares the pane valid; subclasses that validate their
         * content fire again afterwards.
         */
        public void activate(Map arguments)
        {
            this.args = arguments;
            fireValidationEvent(true, this);
        }

        public Map getArguments()
        {
            return args;
        }

        /**
         * Returns the very map given to activate, including any changes made to it since; null if
         * activate has not been called.
         */
        public Map passivate()
        {
            return args;
        }
    }

    /**
     * A form pane.
     */
    public static class FormPane
        extends AbstractComponentPane
        implements MultiPane
    {
        /**
         * Built and configured in the constructor; getComponent turns it into the panel on first
         * request.
         */
        protected final DefaultFormBuilder builder;
        
        public FormPane(String title, String description, String columnSpec, 
            String rowSpec)
        {
            // The column and row specs are JGoodies FormLayout encodings.
            this(title, description, new DefaultFormBuilder
                (new FormLayout(columnSpec, rowSpec)));
        }
    
        public FormPane(String title, String description, 
            DefaultFormBuilder builder)
        {
            super(title, description);
            this.builder = builder;
            // Gives the form a standard dialog border before any panel is taken from it.
            builder.setDefaultDialogBorder();
        }

        /**
         * The superclass constructor calls getComponent through setTitle while builder is still
         * unassigned, hence the builder null check; after construction the first call caches the
         * builder's panel.
         */
        public JComponent getComponent()
        {
            // uses the builder to make the component _after_ super(); called
            if (super.getComponent() == null && builder != null)
                setComponent(builder.getPanel());

            return super.getComponent();
        }
    }

    /**
     * A component pane with an HTML frame playing the role of the 
     * component.
     */
    public static class HTMLComponentPane
        extends AbstractComponentPane
        implements MultiPane
    {
        public HTMLComponentPane(String title, String description, URL url)
        {
            // The init helpers are static because they run inside the super call, before the
            // instance exists.
            super(title, description, init(url));
        }

        public HTMLComponentPane(String title, String description, String html)
        {
            super(title, description, init(new HTMLPane(html)));
        }

        public HTMLComponentPane(String title, String description,
            Localizer loc, String key)
        {
            // Looks the key up in the localizer and shows the resulting message text as HTML
            // content.
            super(title, description, init(new HTMLPane(loc.get(key).getMessage ())));
        }

        public HTMLComponentPane(String title, String description,
            JComponent msg)
        {
            super(title, description, init(msg));
        }

        /**
         * If loading the URL throws, the pane shows the exception text instead, so a load failure
         * does not abort construction.
         */
        private static JComponent init(URL url)
        {
            HTMLPane html;
            try {html = new HTMLPane(url);}
            catch (Exception e) {html = new HTMLPane(e.toString());}

            return init(html);
        }

        /**
         * Wraps the content in a scroll pane that scrolls only vertically, inside a BorderLayout
         * panel that lets it fill the space.
         */
        private static JComponent init(JComponent msg)
        {
            JScrollPane scroll = new XScrollPane(msg, JScrollPane.
                VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.
                HORIZONTAL_SCROLLBAR_NEVER);
            JComponent c = new XPanel(new BorderLayout());
            c.add(scroll, BorderLayout.CENTER);
            return c;
        }
    }

    /**
     * An AbstractPane that lays out labeled components in a form.
     */
    public static class FormComponentPane
        extends AbstractComponentPane
        implements MultiPane
    {
        /**
         * The fields checked on every validation; set by setFormComponents.
         */
        private JComponent[] components;

        public FormComponentPane(String title, String description)
        {
            super(title, description);
        }
        
        public FormComponentPane(String title, String description,
            SLabel[] labels, JComponent[] components)
        {
            this(title, description);
            setFormComponents(labels, components);
        }

        public FormComponentPane(String title, String description,
            String[] labels, JComponent[] components)
        {
            this(title, description);
            setFormComponents(labels, components);
        }
        
        /**
         * Uses each component's name as its label; a component without a name passes a null label
         * on.
         */
        public void setFormComponents(JComponent[] components)
        {
            String[] labels = new String[components.length];
            for (int i = 0; i < components.length; i++)
                labels[i] = components[i].getName();
            setFormComponents(labels, components);
        }
        
        public void setFormComponent(JComponent component)
        {
            setFormComponents(new JComponent[] { component} );
        }

        public void setFormComponents(String[] labels,
            JComponent[] components)
        {
            // Each string becomes an SLabel with an empty second argument; labels and components
            // pair up by index.
            SLabel[] slabels = new SLabel[labels.length];
            for (int i = 0; i < labels.length; i++)
                slabels[i] = new SLabel(labels[i], "");

            setFormComponents(slabels, components);
        }

        public void setFormComponents(SLabel[] labels,
            JComponent[] components)
        {
            // Stored before the listeners go in, since checkComponent reads this array.
            this.components = components;
            setComponent(init(labels, components));

            for (int i = 0; i < components.length; i++)
            {
                final JComponent comp = components[i];
                // Each component gets a listener that revalidates the whole form when
                // GenericListener reports an event on it.
                GenericListener l = new GenericListener(comp)
                {
                    public void eventOccurred()
                    {
                        checkComponent(comp);
                    }
                };

                l.install();
            }
            
            // Checks once per component up front so listeners learn the initial state; each call
            // checks every component, so n components fire n identical events.
            for (int i = 0; i < components.length; i++)
                checkComponent(components[i]);
        }

        /**
         * The argument is not consulted: all components are rechecked, and && stops calling
         * validateComponent after the first false. The result is fired even when unchanged.
         */
        protected final void checkComponent(JComponent comp)
        {
            boolean valid = true;
            for (int i = 0; i < components.length; i++)
                valid = valid && validateComponent(components[i]);
            
            fireValidationEvent(valid, this);
        }
        
        /**
         * Can be overriden to do more specific validation.
         */
        protected boolean validateComponent(JComponent comp)
        {
            return true;
        }
        
        /**
         * Loops over labels.length, so comps must have at least as many entries; each label and
         * component pair is added as one row.
         */
        private static FormPanel init(SLabel[] labels, JComponent[] comps)
        {
            FormPanel panel = new FormPanel();
            for (int i = 0; i < labels.length; i++)
                panel.addComponent(labels[i], comps[i], false, 1, true, false);

            return panel;
        }
    }

    /**
     * A simple form for a single field.
     */
    public static class SingleTextFieldPanel
        extends FormComponentPane
        implements MultiPane
    {
        /**
         * Assigned within the constructor's setFormComponents call, so it is in place once that
         * call returns.
         */
        private final XTextField text;
        private final String property;

        public SingleTextFieldPanel(String name, String description, 
            SLabel label, String property)
        {
            super(name, description);
            // Set before initTextField runs, since fieldChanged uses it as the argument key.
            this.property = property;
            setFormComponents(new SLabel[] { label }, new JComponent[]
                { text = initTextField() });
        }

        /**
         * Listens to every document change; the immediate fieldChanged publishes validity for the
         * empty field, and during construction no arguments map exists yet so nothing is stored.
         */
        protected XTextField initTextField()
        {
            final XTextField field = new XTextField();
            field.getDocument().addDocumentListener(new DocumentListener()
            {
                public void insertUpdate(DocumentEvent e)
                {
                    fieldChanged(field);
                }

                public void removeUpdate(DocumentEvent e)
                {
                    fieldChanged(field);
                }

                public void changedUpdate(DocumentEvent e)
                {
                    fieldChanged(field);
                }
            });

            fieldChanged(field);
            return field;
        }

        /**
         * Is the text in the text field valid?
         */
        protected boolean checkText(JTextField field)
        {
            // Valid means non-empty text.
            return (field.getText() != null) && field.getText().length() > 0;
        }

        /**
         * Copies the text into the activation map under the property key, so passivate hands back
         * the edited value, then fires validity from checkText.
         */
        private void fieldChanged(JTextField field)
        {
            if (getArguments() != null && field != null)
                getArguments().put(property, field.getText());

            fireValidationEvent(checkText(field), this);
        }

        /**
         * super fires valid first; a stored value then fills the field, which triggers the
         * document listener, and the final fieldChanged makes the last event reflect the field's
         * actual text even when no value was stored.
         */
        public void activate(Map arguments)
        {
            super.activate(arguments);
            
            if (getArguments() != null && text != null)
            {
                String val = (String)getArguments().get(property);
                if (val != null)
                    text.setText(val);
            }
            
            fieldChanged(text);
        }

        public Map passivate()
        {
            return super.passivate();
        }
    }
}
