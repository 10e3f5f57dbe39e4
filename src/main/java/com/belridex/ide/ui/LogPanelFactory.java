/*
 * Gathers OpenJPA logs, one per name, into a Swing panel with tabs along the bottom, and gives
 * each log its tab only when its LogPanel is first needed. getLog caches each LogImpl by name.
 * Each LogImpl makes its LogPanel, registers the panel's component in _components so a click on a
 * tab can be traced back to its log, and takes its starting verbosity from the VerbosityProvider.
 * A popup trigger on a tab records the click coordinates, and each menu action finds the log under
 * those coordinates again while holding _menuLock. Messages are also passed to any sub-logs, even
 * while the factory is disabled.
 */
package com.belridex.ide.ui;

import com.belridex.ide.IdeConstants;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XTabbedPane;
import com.belridex.ide.util.IdeUtils;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TabbedPaneUI;

import org.apache.commons.lang.StringUtils;
import org.apache.openjpa.lib.log.AbstractLog;
import org.apache.openjpa.lib.log.Log;
import org.apache.openjpa.lib.log.LogFactoryImpl;
import org.apache.openjpa.lib.util.Localizer;

import serp.util.Strings;

/**
 * Creates a tabbed panel with one tab per Log.
 *
 */
public class LogPanelFactory extends LogFactoryImpl
    implements MouseListener, ChangeListener
{
    /**
     * Value a VerbosityProvider returns when it holds no level for a name; getPanel then leaves
     * the new panel's own default verbosity in place.
     */
    public static final short NO_VERBOSITY = 8888;
    
    private static final Localizer _loc = Localizer.forPackage
        (LogPanelFactory.class);
    
    private JPanel _panel;
    private JTabbedPane _tabs;
    /**
     * Maps each log name, after any truncation, to its LogImpl; also the monitor that guards
     * getLog and release.
     */
    private Map _logs = new HashMap();
    /**
     * Maps each tab's component back to its LogImpl, so a tab found by coordinates can be turned
     * into a log; filled in getPanel, emptied in close and release.
     */
    private Map _components = new HashMap();
    /**
     * When true, getLog shortens each name with Strings.getClassName before the lookup, so names
     * that shorten to the same form share one log and tab.
     */
    private boolean _truncate;

    private Set _listeners = new HashSet();
    private VerbosityProvider _provider;

    private SMenu _menu;
    /**
     * The six verbosity menu items; index i stands for level i + 1.
     */
    private SMenu[] _levels;
    /**
     * Serves only as a monitor guarding _menuX and _menuY, the coordinates of the last popup
     * trigger that the menu actions read back.
     */
    private Object _menuLock = new Integer(0);
    private int _menuX;
    private int _menuY;
    
    private Color _menuSelected;
    private Color _menuDeselected;

    // allow to disable all tabs
    private boolean _enabled = true;
    
    // sub-loggers
    private Log[] _subLogs = null;
    
    /**
     * Without a provider, new tabs keep the LogPanel default verbosity.
     */
    public LogPanelFactory(boolean truncateNames)
    {
        this(truncateNames, null);
    }
    
    /**
     * The factory listens to its own tab pane for popup clicks and for changes of the selected
     * tab.
     */
    public LogPanelFactory(boolean truncateNames, VerbosityProvider provider)
    {
        _panel = new XPanel(new GridLayout(1, 1));
        _tabs = new XTabbedPane(JTabbedPane.BOTTOM);
        _tabs.addMouseListener(this);
        _tabs.addChangeListener(this);
        _panel.add(_tabs);
        _truncate = truncateNames;
        _provider = provider;
    }
    
    /**
     * Replaces the array with a new one holding the old entries plus this log; duplicates are
     * kept, so a log added twice gets each message twice.
     */
    public void addSubLog(Log log)
    {
        if (_subLogs == null)
            _subLogs = new Log[0];
        
        ArrayList list = new ArrayList(Arrays.asList(_subLogs));
        list.add(log);
        _subLogs = (Log[]) list.toArray(new Log[list.size()]);
    }
    
    /**
     * Removes one occurrence and reports whether it was found; an emptied array becomes null, the
     * same state as before any sub-log was added.
     */
    public boolean removeSubLog(Log log)
    {
        if (_subLogs == null)
            return false;
        
        ArrayList list = new ArrayList(Arrays.asList(_subLogs));
        boolean success = list.remove(log);
        
        if (list.size() == 0)
            _subLogs = null;
        else
            _subLogs = (Log[]) list.toArray(new Log[list.size()]);
        
        return success;
    }

    public JComponent getComponent()
    {
        return _panel;
    }

    /**
     * Setting the selected tab's foreground to null makes it fall back to the default colour.
     */
    public void stateChanged(ChangeEvent evt)
    {
        if(_tabs.getSelectedIndex() >= 0)
            _tabs.setForegroundAt(_tabs.getSelectedIndex(), null);
    }

    /**
     * Builds the popup menu once, with reset, close and a verbosity submenu for levels 1 to 6.
     * Every call then recolours the level items so the one that matches the log under the last
     * popup coordinates stands out. The method is synchronized so two callers cannot both build
     * the menu.
     */
    private synchronized SMenu getMenu()
    {
        if (_menu == null)
        {
            _menu = new SMenu.Pop();
            _menu.addItem(IdeConstants.RESET, new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    resetFromMenu();
                }
            });
            _menu.addItem(IdeConstants.CLOSE, new ActionListener()
            {
                public void actionPerformed(ActionEvent ae)
                {
                    closeFromMenu();
                }
            });

            SMenu sub = _menu.get(_loc.get("logpanel-verbosity-menu").
                getMessage());
            // one entry per verbosity level, levels 1 through 6
            _levels = new SMenu[6];
            for (short i = 0; i < _levels.length; i++)
            {
                // Copied into a final local so each listener captures its own level; for example,
                // i = 2 gives level 3.
                final short level = (short) (i + 1);
                _levels[i] = sub.addItem(StringUtils.
                    capitalise(getLevelName(level)), new ActionListener()
                    {
                        public void actionPerformed(ActionEvent ae)
                        {
                            verbosityFromMenu(level);
                        }
                    });
            }
            
            _menuSelected = IdeUtils.getColor(_loc, "logpanel-selected");
            // Read before any item is recoloured, so it keeps the original foreground used to
            // restore the items that are not selected.
            _menuDeselected = _levels[0].getComponent().getForeground();
        }

        LogImpl log;
        synchronized (_menuLock)
        {
            log = getLogForCoordinate(_menuX, _menuY);
        }
        
        // Item i is highlighted only when the log's verbosity equals i + 1; when no log is under
        // the coordinates, every item is deselected.
        for (int i = 0; i < _levels.length; i++)
            if (log != null && log.getVerbosity() == i + 1)
                _levels[i].getComponent().setForeground(_menuSelected);
            else
                _levels[i].getComponent().setForeground(_menuDeselected);

        return _menu;
    }

    public VerbosityProvider getVerbosityProvider()
    {
        return _provider;
    }

    public void setVerbosityProvider(VerbosityProvider provider)
    {
        _provider = provider;
    }

    /**
     * Has no effect for a name that getLog never returned; when truncation is on, the name must
     * already be in its shortened form.
     */
    public void setLogVerbosity(String name, short level)
    {
        LogImpl log = (LogImpl) _logs.get(name);
        if (log != null)
            log.setVerbosity(level);
    }

    public void addVerbosityListener(VerbosityListener listener)
    {
        _listeners.add(listener);
    }

    public void removeVerbosityListener(VerbosityListener listener)
    {
        _listeners.remove(listener);
    }

    private void fireVerbosityChanged(String name, short level)
    {
        for (Iterator i = _listeners.iterator(); i.hasNext();)
            ((VerbosityListener) i.next()).verbosityChanged(name, level);
    }

    /**
     * Reads the coordinates and acts on them under _menuLock, so a new popup trigger cannot change
     * them partway through.
     */
    private void verbosityFromMenu(short level)
    {
        synchronized (_menuLock)
        {
            LogImpl log = getLogForCoordinate(_menuX, _menuY);
            if (log != null)
                log.setVerbosity(level);
        }
    }

    private void resetFromMenu()
    {
        synchronized (_menuLock)
        {
            LogImpl log = getLogForCoordinate(_menuX, _menuY);
            if (log != null)
                log.reset();
        }
    }

    private void closeFromMenu()
    {
        synchronized (_menuLock)
        {
            LogImpl log = getLogForCoordinate(_menuX, _menuY);
            if (log != null)
                log.close();
        }
    }

    /**
     * Asks the tab UI which tab covers the point and maps that tab's component to its log; a
     * negative index, meaning no tab is there, gives null.
     */
    private LogImpl getLogForCoordinate(int x, int y)
    {
        synchronized (_tabs)
        {
            TabbedPaneUI ui = _tabs.getUI();
            int index = ui.tabForCoordinate(_tabs, x, y);
            if (index >= 0)
            {
                return (LogImpl) _components.get
                    (_tabs.getComponentAt(index));
            }
        }
        return null;
    }

    public void setEnabled(boolean enabled)
    {
        _enabled = enabled;
    }
    
    public boolean getEnabled()
    {
        return _enabled;
    }
    
    /**
     * Creating the log adds no tab; the tab appears only when the log first needs its panel.
     */
    public Log getLog(String name)
    {
        if (_truncate)
            name = Strings.getClassName(name);
        
        synchronized (_logs)
        {
            LogImpl log = (LogImpl) _logs.get(name);
            if (log == null)
            {
                log = new LogImpl(name);
                _logs.put(name, log);
            }
            return log;
        }
    }

    /**
     * Clears the name cache, the component map and all tabs together under _logs, so a later
     * getLog creates new logs.
     */
    public void release()
    {
        synchronized (_logs)
        {
            _logs.clear();
            _components.clear();
            _tabs.removeAll();
        }
    }

    /**
     * Attributes are not kept: this returns null, the name list is empty, and set and remove do
     * nothing.
     */
    public Object getAttribute(String attr)
    {
        return null;
    }

    public String[] getAttributeNames()
    {
        return new String[0];
    }

    public void setAttribute(String attr, Object value)
    {
    }

    public void removeAttribute(String attr)
    {
    }

    public void mouseEntered(MouseEvent me)
    {
    }

    public void mouseExited(MouseEvent me)
    {
    }

    /**
     * Platforms differ on whether a press or a release is the popup trigger, so each click-related
     * event goes through handleMouse.
     */
    public void mouseReleased(MouseEvent me)
    {
        handleMouse(me);
    }

    public void mouseClicked(MouseEvent me)
    {
        handleMouse(me);
    }

    public void mousePressed(MouseEvent me)
    {
        handleMouse(me);
    }

    /**
     * Ignores events that are not popup triggers and clicks away from any tab. The coordinates are
     * stored before the menu is shown later on the event thread, where getMenu reads them again to
     * mark the current level.
     */
    private void handleMouse(final MouseEvent me)
    {
        if (!me.isPopupTrigger())
            return;

        if (getLogForCoordinate(me.getX(), me.getY()) == null)
            return;
        
        synchronized (_menuLock)
        {
            _menuX = me.getX();
            _menuY = me.getY();
            
            // show the popup later on the event thread
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    getMenu().getPopup().show(me.getComponent(), _menuX, 
                        _menuY);
                }
            });
        }
    }

    private class LogImpl extends AbstractLog
    {
        private String _name;
        private LogPanel _panel = null;

        LogImpl(String name)
        {
            _name = name;
        }

        /**
         * Making the panel also adds its tab, so isEnabled, log or setVerbosity can make a tab
         * appear. The provider's level is set on the panel directly, so the listeners are not told
         * of it.
         */
        synchronized LogPanel getPanel()
        {
            if (_panel == null)
            {
                _panel = new LogPanel();
                _components.put(_panel.getComponent(), this);

                if (_provider != null)
                {
                    short def = _provider.provideVerbosity(_name);
                    if (def != NO_VERBOSITY)
                        _panel.setVerbosity(def);
                }

                _tabs.add(_name, _panel.getComponent());
            }
            return _panel;
        }

        /**
         * Removes the tab and its mapping, but the log stays in _logs, so a later call to getPanel
         * adds the tab again.
         */
        synchronized void close()
        {
            if (_panel != null)
            {
                _tabs.remove(_panel.getComponent());
                _components.remove(_panel.getComponent());
            }
            _panel = null;
        }

        /**
         * Does nothing when the tab is closed, rather than making a new one.
         */
        void reset()
        {
            if (_panel != null)
                _panel.reset();
        }

        /**
         * Makes the tab if needed, then tells the listeners; LogPanelStorage, for example, stores
         * the new level.
         */
        void setVerbosity(short level)
        {
            getPanel().setVerbosity(level);
            fireVerbosityChanged(_name, level);
        }

        short getVerbosity()
        {
            return _panel.getVerbosity();
        }

        /**
         * True when this log's own panel accepts the level. Otherwise a sub-log is asked, and any
         * level other than the five handled ones gives false.
         */
        public boolean isEnabled(short level)
        {
            if(isLogEnabled(level))
            	return true;
            for(int i=0; _subLogs!= null && i<_subLogs.length; i++){
            	if(level == Log.TRACE){
            		return _subLogs[i].isTraceEnabled();
            	}
            	if(level == Log.INFO){
            		return _subLogs[i].isInfoEnabled();
            	}
            	if(level == Log.WARN){
            		return _subLogs[i].isWarnEnabled();
            	}
            	if(level == Log.ERROR){
            		return _subLogs[i].isErrorEnabled();
            	}
            	if(level == Log.FATAL){
            		return _subLogs[i].isFatalEnabled();
            	}
            }
            return false;
        }
        
        /**
         * While the factory is disabled, this returns false without making a panel or tab.
         */
        private boolean isLogEnabled(short level)
        {
            // this is the actual log
            if( !_enabled )
                return false;
            
            LogPanel panel = getPanel();
            return panel.isEnabled(level);
        }
        
        /**
         * Sub-logs get every message at the five handled levels before the enabled check, so they
         * still receive output while the tabs are disabled.
         */
        public void log(short level, String msg, Throwable t)
        {
            for(int i=0; _subLogs!= null && i<_subLogs.length; i++){
                if(level == Log.TRACE){
                	if(t == null){
                		_subLogs[i].trace(msg);
                	}else{
                		_subLogs[i].trace(msg, t);
                	}
                }else if(level == Log.INFO){
                	if(t == null){
                		_subLogs[i].info(msg);
                	}else{
                		_subLogs[i].info(msg, t);
                	}
                }else if(level == Log.WARN){
                	if(t == null){
                		_subLogs[i].warn(msg);
                	}else{
                		_subLogs[i].warn(msg, t);
                	}
                }else if(level == Log.ERROR){
                	if(t == null){
                		_subLogs[i].error(msg);
                	}else{
                		_subLogs[i].error(msg, t);
                	}
                }else if(level == Log.FATAL){
                	if(t == null){
                		_subLogs[i].fatal(msg);
                	}else{
                		_subLogs[i].fatal(msg, t);
                	}
                }
            }
            
            // this is the actual log
            if( !_enabled )           
                return;
            
            LogPanel panel = getPanel();
            if (panel.isEnabled(level))
                panel.log(level, msg, t);
        }
    }


    /**
     * Supplies a starting verbosity for a log name when its tab is made; returning NO_VERBOSITY
     * leaves the panel default.
     */
    public interface VerbosityProvider
    {
        short provideVerbosity(String name);
    }


    /**
     * Told of each level change made through a log's setVerbosity, with the log's name and its new
     * level.
     */
    public interface VerbosityListener
    {
        void verbosityChanged(String name, short verbosity);
    }
}
