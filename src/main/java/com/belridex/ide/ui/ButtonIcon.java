/*
 * Wraps an icon so that it swaps to a filtered copy, grayed at 50% by default, while the mouse is
 * over it, and fires ActionEvents to registered listeners on a left click inside it. Mouse and
 * motion listeners attached to the owner component drive both, testing each event against
 * _visibleIcon. The filtered copy is built on first hover and cached until setIcon or
 * setHoverFilter clears it. Hover changes take effect only while a filter is set and the owner is
 * showing.
 */
package com.belridex.ide.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.event.EventListenerList;

/**
 * Utility for creating icons that respond to hovering, clicking, etc.
 */
public class ButtonIcon
    implements Icon
{
    private Icon _originalIcon;
    private Icon _hoverIcon;
    /**
     * Either the original or the hover icon, wrapped so mouse events can be tested against it.
     */
    private LocationSensitiveIcon _visibleIcon;
    private Component _owner;
    private final MouseListener _mouseListener = new ButtonIconMouseListener();
    private final MouseMotionListener _mouseMotionListener = new ButtonIconMouseMotionListener();
    private final EventListenerList _listeners = new EventListenerList();
    private ImageFilter _hoverFilter;
    /**
     * True while the hover version is shown.
     */
    private boolean _hovering = false;

    public ButtonIcon(Icon icon, Component owner) {
        this(icon, owner, true);
    }

    /**
     * With doHover false the filter stays null, so the icon never changes on hover; clicks still
     * fire.
     */
    public ButtonIcon(Icon icon, Component owner, boolean doHover) {
        this(icon, owner, (ImageFilter)null);
        if(doHover) {
            setHoverFilter(createDefaultFilter());
        }
    }

    public ButtonIcon(Icon icon, Component owner, int percent) {
        this(icon, owner, (ImageFilter)null);
        setHoverFilter(createDefaultFilter(percent));
    }

    public ButtonIcon(Icon icon, Component owner, ImageFilter filter) {
        setOwner(owner);
        setIcon(icon);
        setHoverFilter(filter);
    }

    protected ImageFilter createDefaultFilter() {
        return createDefaultFilter(50);
    }
    
    protected ImageFilter createDefaultFilter(int percent) {
        // GrayFilter with brightening on and percent as its gray level.
        return new GrayFilter(true, percent);
    }

    /**
     * Listeners are notified on a left click inside the icon.
     */
    public void addActionListener(ActionListener listener) {
        _listeners.add(ActionListener.class, listener);
    }

    public void removeActionListener(ActionListener listener) {
        _listeners.remove(ActionListener.class, listener);
    }

    /**
     * Detaches both listeners from the previous owner before attaching to the new one; a null
     * owner just detaches.
     */
    public void setOwner(Component owner) {
        if (_owner != null) {
            _owner.removeMouseMotionListener(_mouseMotionListener);
            _owner.removeMouseListener(_mouseListener);
        }
        
        _owner = owner;

        if (_owner != null) {
            _owner.addMouseMotionListener(_mouseMotionListener);
            _owner.addMouseListener(_mouseListener);
        }
    }

    /**
     * _hovering is cleared before hover(isHovering), so hover(true) gets past the unchanged-state
     * check and shows the new icon's hover version when the pointer was over the old one.
     */
    public void setIcon(Icon icon) {
        boolean isHovering = _hovering;
        _hovering = false;
        _originalIcon = icon;
        _hoverIcon = null;
        _visibleIcon = new LocationSensitiveIcon(_originalIcon);
        hover(isHovering);
    }

    public int getIconHeight() {
        return _visibleIcon.getIconHeight();
    }

    public int getIconWidth() {
        return _visibleIcon.getIconWidth();
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        _visibleIcon.paintIcon(c, g, x, y);
    }

    /**
     * Drops the cache so the next hover builds its image with the new filter; the icon on screen
     * stays as it is until hover state changes.
     */
    public void setHoverFilter(ImageFilter filter) {
        _hoverFilter = filter;
        _hoverIcon = null;
    }

    public ImageFilter getHoverFilter() {
        return _hoverFilter;
    }
    
    /**
     * Does nothing without a filter or a showing owner, or when the state is unchanged; otherwise
     * swaps the visible icon and repaints the owner.
     */
    private void hover(boolean doHover) {
        if(_hoverFilter == null || _owner == null || !_owner.isShowing()) {
            return;
        }
        
        if(doHover == _hovering) {
            return;
        }
        
        if(doHover) {
            _visibleIcon = new LocationSensitiveIcon(getHoverIcon());
        } else {
            _visibleIcon = new LocationSensitiveIcon(_originalIcon);
        }
        _hovering = doHover;
        _owner.repaint();
    }

    /**
     * Paints the original icon into an ABGR buffer, filters it, and caches the result until the
     * icon or the filter changes. BufferedImage rejects a zero width or height, so such an icon
     * hovers as itself until it reports a size.
     */
    private Icon getHoverIcon() {
        if(_originalIcon == null) {
            return null;
        }

        if(_hoverIcon != null) {
            return _hoverIcon;
        }
        
        int w = _originalIcon.getIconWidth();
        int h = _originalIcon.getIconHeight();
        if (w <= 0 || h <= 0) {
            return _originalIcon;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics g = image.getGraphics();
        _originalIcon.paintIcon(null, g, 0, 0);
        g.dispose();

        ImageProducer source = image.getSource();
        source = new FilteredImageSource(source, _hoverFilter);
        Image filtered = Toolkit.getDefaultToolkit().createImage(source);
        
        return _hoverIcon = new ImageIcon(filtered);
    }

    private final class ButtonIconMouseListener implements MouseListener {

        /**
         * Only a click inside the icon's area made with button 1 fires.
         */
        public void mouseClicked(MouseEvent e) {
            if (_visibleIcon == null || !_visibleIcon.contains(e)) {
                return;
            }

            if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
                return;
            }

            Object[] listeners = _listeners.getListenerList();
            // The listener list stores class/listener pairs, so it is walked from the end in steps
            // of 2, notifying the last-added first; each listener gets a new event with this
            // ButtonIcon as source and an empty command.
            for (int i = listeners.length - 2; i >= 0; i -= 2)
                if (listeners[i] == ActionListener.class)
                    ((ActionListener)listeners[i + 1]).actionPerformed
                        (new ActionEvent(ButtonIcon.this, ActionEvent.ACTION_PERFORMED, ""));
        }
        
        /**
         * Hover follows whether the event point lies inside the icon, so entering the owner
         * outside the icon's area changes nothing.
         */
        public void mouseEntered(MouseEvent e) {
            if(_hoverFilter == null) {
                return;
            }
            hover(_visibleIcon != null && _visibleIcon.contains(e));
        }

        public void mouseExited(MouseEvent e) {
            if(_hoverFilter == null) {
                return;
            }
            hover(_visibleIcon != null && _visibleIcon.contains(e));
        }

        public void mousePressed(MouseEvent e) {}
        
        public void mouseReleased(MouseEvent e) {}
    }


    private final class ButtonIconMouseMotionListener implements MouseMotionListener {

        public void mouseDragged(MouseEvent e) {}

        /**
         * Moving within the owner toggles hover as the pointer crosses the icon's bounds.
         */
        public void mouseMoved(MouseEvent e) {
            if(_hoverFilter == null) {
                return;
            }
            hover(_visibleIcon != null && _visibleIcon.contains(e));
        }
    }
}
