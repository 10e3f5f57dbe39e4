/*
 * Restores and saves component bounds under a caller-chosen id in the storage for this class, as
 * "x-y" under id-loc and "width-height" under id-dim. restore sets the bounds and links the
 * component to the id; remember and forget later use that link to write or clear the stored
 * values. The storage is fetched when the class loads, so Storage.initialize must have run by
 * then.
 */
package com.belridex.ide.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;

public class WindowManager {
  private static Storage _storage = Storage.forClass (WindowManager.class);
  
  private static final boolean DEBUG = 
    "true".equals (System.getProperty ("windowmanager.debug"));
  
  private static Map _map = new HashMap ();
  private static final String SEP = "-";
  private static final String LOC = "loc";
  private static final String DIM = "dim";
  
  public static void restore (String id, JComponent c,
      Point p) {
    restore (id, c, p, c.getPreferredSize ());
  }

  /**
   * Any missing or unparsable stored value keeps the given default: a null value fails at indexOf,
   * while "120-80" gives 120 and 80. With the windowmanager.debug property set to "true", stored
   * values are ignored.
   */
  public static void restore (String id, Component c,
      Point p, Dimension d) {
    synchronized (_map) {
      // The map goes from component to id, so this check stops an id from being registered twice.
      if (_map.containsValue (id))
        throw new IllegalArgumentException ("reregistered:" + id);
      
      String point = _storage.getProperty (id + SEP + LOC);
      if (DEBUG) point = "";
      try {
        int index = point.indexOf (SEP);
        p = new Point (Integer.parseInt (point.substring (0, index)), 
            Integer.parseInt (point.substring (index + 1)));
      } catch (Exception e) {
      }
      
      point = _storage.getProperty (id + SEP + DIM);
      if (DEBUG) point = "";
      try {
        int index = point.indexOf (SEP);
        d = new Dimension (Integer.parseInt (point.substring (0, index)),
            Integer.parseInt (point.substring (index + 1)));
      } catch (Exception e) {
      }
      
      c.setBounds (p.x, p.y, d.width, d.height);
      _map.put (c, id);
    }
  }
  
  public static void forget (Component c) {
    synchronized (_map) {
      String id = (String)_map.get (c);
      _storage.setProperty (id + SEP + LOC, null);
      _storage.setProperty (id + SEP + DIM, null);
      _map.remove (c);
    }
  }

  /**
   * Unregistered components are ignored; each of the two writes saves the file when its value
   * changed.
   */
  public static void remember (Component c) {
    synchronized (_map) {
      String id = (String)_map.get (c);
      if (id == null) return;
      Rectangle r = c.getBounds ();
      _storage.setProperty (id + SEP + LOC, r.x + SEP + r.y);
      _storage.setProperty (id + SEP + DIM, r.width + SEP + r.height);
    }
  }
}
