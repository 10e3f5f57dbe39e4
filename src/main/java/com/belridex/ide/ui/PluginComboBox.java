package com.belridex.ide.ui;

import javax.swing.JComboBox;

import org.apache.openjpa.lib.conf.Value;

/**
 * An editable combo box for a plugin's class: it lists the plugin's alias
 * names, and its item is the chosen alias or the typed class name, as a
 * String.
 */
public class PluginComboBox
    extends JComboBox
{
    /**
     * @param typeName the type of the items, <code>java.lang.String</code>
     * @param plugin the value whose aliases are listed
     * @param loader the loader of the plugin classes
     */
    public PluginComboBox(String typeName, Value plugin, ClassLoader loader) {
        String[] aliases = plugin.getAliases();
        for (int i = 0; i < aliases.length; i += 2)
            addItem(aliases[i]);
        setEditable(true);
        setSelectedItem(null);
    }
}
