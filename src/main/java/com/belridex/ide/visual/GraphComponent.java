package com.belridex.ide.visual;

import org.apache.openjpa.lib.graph.Edge;
import org.apache.openjpa.lib.graph.Graph;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XRadioButton;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.util.IdeUtils;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

import serp.util.Strings;

/**
 * General-purpose graph viewer. Graphs can be rendered with the {@link GraphUI}
 * facility; this is specified as a constructor argument.
 */
public class GraphComponent
    extends XPanel
    implements Scrollable
{
	// used to draw the actor being dragged, alpha:0.7
	private final AlphaComposite TRANSPARENCY = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7F);
	
    private Graph _graph;
    private GraphUI _ui;

    private ContextProvider _provider;

    /**
     * ActorInfo objects in paint order: the first is drawn lowest, the last on top. Hit testing
     * walks the list in reverse.
     */
    private List _objects = new ArrayList();
    private Map _infoMap;

    /**
     * The layout extent in unscaled units. The pixel size is this times scale.
     */
    private int _maxx;
    private int _maxy;    
    private double scale = 1.0;    
    
    private Drawing drawing = null;
    private Point cursor = null;
    /**
     * dragging means button 1 was pressed on a movable component; dragged means the pointer has
     * moved since.
     */
    private boolean dragging = false;
    private boolean dragged = false;    
    private GraphSelection selection = null;

    /**
     * A set, so adding the same listener twice registers it once. Notification order is not
     * defined.
     */
    private Set _listeners = new HashSet();

    private boolean _frozen = false;

    public GraphComponent(Graph graph)
    {
        this(graph, new DefaultGraphUI());
    }

    public GraphComponent(Graph graph, GraphUI ui)
    {
        _graph = graph;
        _ui = ui;

        // Listeners go in before the first layout; init sets the initial size.
        addMouseListener(new Click());
        addMouseMotionListener(new Motion());
        init();
        installActions();
    }

    public Graph getGraph()
    {
        return _graph;
    }

    public GraphUI getGraphUI()
    {
        return _ui;
    }

    public void setContextProvider(ContextProvider provider)
    {
        _provider = provider;
    }

    public ContextProvider getContextProvider()
    {
        return _provider;
    }

    public boolean isFrozen()
    {
        return _frozen;
    }

    public void setFrozen(boolean frozen)
    {
        _frozen = frozen;
    }

    /**
     * Returns the current node/edge selection information. Null if no selection 
     * is active.
     *
     * @return			    currently selected node/edge information; null if none
     */
    public GraphSelection getSelection()
    {
        return selection;
    }

	
    /**
     * Scrolls the specified component to the current viewport if necessary. Returns
	 * true if scroll was necessary.
     *
     * @param node			node to scroll to; must be in graph
     * @return				true if scroll was necessary
     */
    public boolean scrollTo(Object node)
    {
        JViewport viewport = null;
        
        // The component may sit in a viewport directly or inside one wrapping panel.
        if (getParent() instanceof JViewport)
            viewport = (JViewport) getParent();
        else if (getParent().getParent() instanceof JViewport)
            viewport = (JViewport) getParent().getParent();
        if (viewport != null)
        {
            Rectangle viewRect = viewport.getViewRect();
            ActorInfo info = getInfo(node);
            Dimension dim = _ui.getUnscaledSize(info);
            
			// The view rectangle is in pixels; dividing by the zoom gives layout coordinates that
			// can be compared with the actor's bounds.
			Rectangle scaledRect = new Rectangle(viewRect);
			scaledRect.x = scale(scaledRect.x);
			scaledRect.y = scale(scaledRect.y);
			scaledRect.width = scale(scaledRect.width);
			scaledRect.height = scale(scaledRect.height);
			
			if (!scaledRect.contains(new Rectangle(info, dim)))
            {
				Point pos = new Point();
                pos.x = unscale(info.x);
                pos.y = unscale(info.y);

                // First keep the view from running past the far edge, then clamp to 0, so a view
                // wider than the graph starts at 0 and never at a negative position.
                if (pos.x + viewRect.width > unscale(_maxx))
                    pos.x = unscale(_maxx) - viewRect.width;
                if (pos.y + viewRect.height > unscale(_maxy))
                    pos.y = unscale(_maxy) - viewRect.height;

                if (pos.x < 0)
                    pos.x = 0;
                if (pos.y < 0)
                    pos.y = 0;
                
                viewport.setViewPosition(pos);
                return true;
            }
        }
        return false;        
    }

    private void init()
    {
        GraphLayout layout = _ui.newLayout();
        layout.doLayout(_graph, this, true);

        _infoMap = layout.getInfoMap();
        _objects.clear();
        _objects.addAll(_infoMap.values());

        _maxx = layout.getPreferredSize().width;
        _maxy = layout.getPreferredSize().height;
        
        setSizes();            
    }    
	
    /**
     * Sets component's preferred (internal) size, based on current max x/y values.
     */
    private void setSizes()
    {
        // Maximum equals preferred, and setSize applies the size at once rather than waiting for
        // the next layout pass.
        setPreferredSize(scaleDimension(new Dimension(_maxx, _maxy)));
        setMaximumSize(getPreferredSize());
        setSize(getPreferredSize());     
    }

    /**
     * Removes the given information for the specified node from the internal 
     * caches. If there is no information for the given node, this is a noop.
     * Also triggers a cancel selection.
     * 
     * @param o				node to remove cached information for
     * @return				the node's information, if any
     */
    public ActorInfo removeActor(Object o)
    {
        // The node leaves the graph even if it has no cached info. The selection is cancelled in
        // every case.
        _graph.removeNode(o);

        ActorInfo info = (ActorInfo) _infoMap.remove(o);
        if (info != null)
            _objects.remove(info);

        cancelSelection();
        return info;
    }
    
    public ActorInfo[] getActorInfos()
    {
        return (ActorInfo[])
            _objects.toArray(new ActorInfo[_objects.size()]);
    }
    
    /**
     * Returns the information for the given node.  If the information doesn't exist
     * yet, the overall graph layout will be rebuilt so the info can be
     * integrated into the layout.
     * 
     * @param o				node to get information for
     * @return				information for the node
     */
    public ActorInfo getInfo(Object o)
    {
        ActorInfo info = (ActorInfo) _infoMap.get(o);
        // A node unknown to the layout causes a full rebuild, which also schedules a repaint. This
        // can still return null if the layout does not place the node.
        if (info == null)
        {
            rebuildLayout();
            info = (ActorInfo) _infoMap.get(o);
        }
        return info;
    }    

    /**
     * Recreates the graph's internal layout, based on the current UI. This
     * has the smarts to put any NEW nodes around the altered structure of
     * the existing nodes.  It has no effect on the locations of the original
     * nodes (that is, avoids snapping).
     */
    public void rebuildLayout()
    {
        GraphLayout layout = _ui.newLayout();
        
        layout.doLayout(_graph, this, false);
        _infoMap = layout.getInfoMap();

        _objects.clear();
        _objects.addAll(_infoMap.values());

        // The extent only grows on a rebuild, so nodes moved past the laid-out size stay
        // reachable. init, by contrast, assigns the layout size directly.
        _maxx = Math.max(_maxx, layout.getPreferredSize().width);
        _maxy = Math.max(_maxy, layout.getPreferredSize().height);
        
        setSizes();            
        doRepaint();
    }

    /**
     * Called by Swing on repaint.
     *
     * @param graphics	graphics context
     */
    public void paintComponent(Graphics graphics)
    {
        super.paintComponent(graphics);

        Graphics2D g = (Graphics2D) graphics;
        AnchorSet anchors = new AnchorSet(3);
        AffineTransform tx = g.getTransform();
        
        // From here on everything is drawn in layout coordinates, and the transform turns them
        // into pixels.
        tx.scale(scale, scale);
        g.setTransform(tx);
            
		Composite previousComposite = null;

        // do edges first, so they're always underneath nodes
        Collection edges = _graph.getEdges();
        Collection selected = new HashSet();
        for (Iterator itr = edges.iterator(); itr.hasNext();)
        {
            Edge edge = (Edge) itr.next();
            if ((edge instanceof Selectable) && ((Selectable) edge).isSelected()) 
                selected.add(edge);
            else                
                _ui.drawEdge(edge, getInfo(edge.getFrom()), getInfo(edge.getTo()),
                    anchors, selection, g);                
        }

        // A node without layout info has been added since the last layout. getInfo rebuilds the
        // layout for each missing node.
        if (_infoMap.size() != _graph.getNodes().size())
        {
            // Something's not showing up, so lets re-layout
            for (Iterator i = _graph.getNodes().iterator(); i.hasNext();) 
                getInfo(i.next());
        }

        for (Iterator i = _objects.iterator(); i.hasNext();)
        {
            ActorInfo info = (ActorInfo) i.next();
            
			// Only the actor being dragged, and only after it has actually moved, is drawn
			// translucent. The previous composite is restored at once so no other actor inherits
			// it.
			if (dragging && dragged && (selection != null) && (selection.getSelection() == info))
			{
				previousComposite = g.getComposite();
				g.setComposite(TRANSPARENCY);
			}

			_ui.drawActor(info, this, anchors, selection, g);

			if (previousComposite != null)
			{
				g.setComposite(previousComposite);
				previousComposite = null;
			}
        }

        // draw the selected edges last so they are on top of the actors
        for (Iterator itr = selected.iterator(); itr.hasNext();)
        {
            Edge edge = (Edge) itr.next();
            _ui.drawEdge(edge, getInfo(edge.getFrom()), getInfo(edge.getTo()),
                anchors, selection, g);                
        }

        if (drawing != null && cursor != null && selection != null)
            _ui.drawing(drawing, selection, anchors, cursor, g);
    }
    
	/**
	 * Installs keyboard actions for zoom and selection move.
	 */
	private void installActions() {
		String actionName = "reset";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				scale = 1.0;
				setSizes();
				doRepaint();
			}
			
		});

		actionName = "zoomOut";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				scaleViewport(-1.0);
			}

			});

		actionName = "zoomIn";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, 0), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				scaleViewport(1.0);
			}

			});

		actionName = "moveSelectionDown5";
		// Shift plus an arrow moves the selection 5 pixels; Ctrl plus Shift plus an arrow moves it
		// 1.
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(0, 1, 5);
			}

			});

		actionName = "moveSelectionDown";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 
			InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(0, 1, 1);
			}

			});

		actionName = "moveSelectionUp5";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.SHIFT_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(0, -1, 5);
			}

			});

		actionName = "moveSelectionUp";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 
			InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(0, -1, 1);
			}

			});

		actionName = "moveSelectionLeft5";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(-1, 0, 5);
			}

			});

		actionName = "moveSelectionLeft";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 
			InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(-1, 0, 1);
			}

			});

		actionName = "moveSelectionRight5";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.SHIFT_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(1, 0, 5);
			}

			});

		actionName = "moveSelectionRight";
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 
			InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK), actionName);
		getActionMap().put(actionName, new AbstractAction() {
			public void actionPerformed(ActionEvent ae) {
				keyboardMove(1, 0, 1);
			}

			});
	}

	/**
	 * Special-case for proxying keyboard-related moves
	 */
	private void keyboardMove(double mx, double my, double keyboardMoveScale) {
		// Steps are in pixels and are converted by moveSelection, so at scale 0.5 a step of 5
		// moves the actor 10 layout units. A null start point makes each press move on from the
		// current spot.
		moveSelection(mx * keyboardMoveScale, my * keyboardMoveScale, null);
	}
	
    /**
     * Shifts the current actor selection by the specified offset, growing the
     * component if the actor moves past its current bounds.
     *
     * @param mx		x offset in viewport coordinates
     * @param my		y offset in viewport coordinates
     * @param originalLocation	location to move from; null to use the
     *					actor's current location
     */
    private void moveSelection(double mx, double my, Point originalLocation)
    {
        if (selection == null)
            return;
        ActorInfo info = selection.getSelection();
        if (info == null)
            return;

		if (originalLocation == null)
			originalLocation = info.getLocation();

		Dimension size = _ui.getUnscaledSize(info);
		double upperX = (double) originalLocation.x + size.width + scale(mx);
		double upperY = (double) originalLocation.y + size.height + scale(my);

        // The layout extent only grows here, never shrinks, so the component stays large enough to
        // scroll to the actor.
        if (upperX > _maxx)
        {
            _maxx = (int) upperX;
            setSizes();            
        }
        if (upperY > _maxy)
        {
            _maxy = (int) upperY;
            setSizes();            
        }

        // The new position is always the given start point plus the whole offset. Drags pass the
        // location held by the selection with the full distance from the press point, so per-event
        // rounding does not add up.
        info.x = originalLocation.x + scale(mx);
        info.y = originalLocation.y + scale(my);

		doRepaint();
    }

    /**
     * Special-case to scaling the viewport. Handles keyboard events.
     *
     * @param x			1 if zooming in, -1 if zooming out
     */
    private void scaleViewport(double x)
    {
        double factor = .1 * x;                        
        // A step that would leave the range 0.1 to 3.0 is ignored rather than clamped, so the zoom
        // stays where it was.
        if ((scale + factor < .1) || (scale + factor > 3.0))
            return;
        
        scale += factor;
        setSizes();     
        doRepaint();
    }

    /**
     * Converts viewport (external) sizes to component (internal) sizes
     *
     * @param external	viewport measurement
     * @return			same measurement in component coordinates
     */
    private int scale(double external)
    {
        // Divides by the zoom factor. At scale 2.0 a 100 pixel distance is 50 layout units; at 0.5
        // it is 200.
        return (int) (external / scale);
    }

    /**
     * Converts component (internal) sizes to viewport (external) sizes
     *
     * @param internal	component measurement
     * @return			same measurement in viewport coordinates
     */
    private int unscale(double internal)
    {
        // Multiplies by the zoom factor. At scale 2.0 a layout coordinate of 50 is at pixel 100.
        return (int) (internal * scale);
    }

    public void printComponent(Graphics g)
    {
        Color oldbk = getBackground();
        setBackground(Color.white);
        
        try
        {
            // The background is white only while printing, and finally restores it even if
            // printing fails.
            super.printComponent(g);
        } finally
        {
            setBackground(oldbk);            
        }
    }   

    public Dimension getPreferredScrollableViewportSize()
    {
        return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visible, int orientation,
        int direction)
    {
        if (SwingConstants.VERTICAL == orientation)
            return visible.height / 10;
        return visible.width / 10;
    }

    public int getScrollableBlockIncrement(Rectangle visible, int orientation,
        int direction)
    {
        if (SwingConstants.VERTICAL == orientation)
            return visible.height * 2 / 3;
        return visible.width * 2 / 3;
    }

    public boolean getScrollableTracksViewportWidth()
    {
        return getParent() instanceof JViewport && getParent().getWidth() > getPreferredSize().width;
    }

    public boolean getScrollableTracksViewportHeight()
    {
        return getParent() instanceof JViewport && getParent().getHeight() > getPreferredSize().height;
    }

    private void doRepaint()
    {
        Component parent = this.getParent();
        // Revalidating makes an enclosing scroll pane pick up a changed preferred size before the
        // repaint.
        revalidate();
        if (parent != null)
            parent.invalidate();
        repaint();
    }
    
   /**
    * Adds the specified listener to the list of objects waiting to be notified
    * of graph selection.
    *
    * @param listener		the listener to add
    */
    public void addSelectionListener(GraphSelectionListener listener)
    {
        _listeners.add(listener);
    }

   /**
    * Removes the specified listener from the list of objects waiting to be notified
    * of graph selection.
    *
    * @param listener		the listener to remove
    */
    public void removeSelectionListener(GraphSelectionListener listener)
    {
        _listeners.remove(listener);
    }

    /**
     * Returns whether or not the user is currently drawing, based on the 
     * context provider's input.
     *
     * @return			whether or not the user is currently drawing
     */
    public Drawing isDrawing()
    {
        return drawing;
    }

    /**
     * Called from the context provider to begin the drawing process.  Has no
     * effect if there is no current graph selection.
     *
     * @param draw		drawing object referenced by the context provider
     *					during this session
     */
    public void startDrawing(Drawing draw)
    {
        // Drawing needs a source, so it is ignored while nothing is selected.
        if (selection == null)
            return;
        drawing = draw;
    }

    /**
     * Called from the context provider to terminate the drawing process.
     * This can be an explicit request, or when the last graphic drawn
     * was terminated.  Does nothing if not currently drawing.
     *
     * @return		current drawing object
     */
    public Drawing stopDrawing()
    {
        Drawing draw = drawing;
        drawing = null;
        cursor = null;
        if (draw != null)
            repaint(10);
        return draw;
    }

    private Point2D.Double click;

    private Point getSelectionOffset(ActorInfo offsetInfo)
    {
        // Offset of the click inside the actor, in layout units. At scale 2.0 a click at pixel
        // (120, 80) is (60, 40); on an actor at (50, 30) that gives (10, 10). Requires that a
        // click has been recorded.
        Point offset = new Point(scale(click.getX()), scale(click.getY()));
        offset.translate(offsetInfo.x * -1, offsetInfo.y * -1);
        return offset;
    }
    
    private void fireDrawingEvent(ActorInfo info)
    {
        if (info != null && selection != null)
        {
            Point newOffset = getSelectionOffset(info);
            GraphDrawingEvent gde =
                new GraphDrawingEvent(this, selection, info, newOffset);
            for (Iterator i = _listeners.iterator(); i.hasNext();)
                ((GraphSelectionListener) i.next()).drewSelection(gde);
        }
        // The drawing ends after every completed click, even when no event was sent.
        stopDrawing();
    }

    private void fireSelectionEvent(ActorInfo info, int type)
    {
        if (info == null)
            return;

        Point newOffset = getSelectionOffset(info);
        // The selection is replaced before listeners run, so getSelection inside a listener
        // already returns the new one.
        selection = new GraphSelection(info, newOffset, type);
        GraphSelectionEvent gse = new GraphSelectionEvent(this, selection);
        for (Iterator i = _listeners.iterator(); i.hasNext();)
            ((GraphSelectionListener) i.next()).nodeSelected(gse);
        repaint(10);        
    }

    private void cancelSelection()
    {
        if (selection == null)
            return;

        // Cleared before notifying, and any drawing in progress is stopped along with it.
        selection = null;
        for (Iterator i = _listeners.iterator(); i.hasNext();)
            ((GraphSelectionListener) i.next()).selectionCancelled();

        stopDrawing();        
        repaint(10);        
    }

    /**
     * Figures out if a mouse click has occurred on one of the given
     * component actors, and takes whatever actions it needs to based on
     * that click.  Returns the selected component if appropriate and null
     * otherwise.
     *
     * @param me			mouse event for this selection
     * @return				the selected actor information object, or null
     */
    private ActorInfo handleSelection(MouseEvent me)
    {
        ActorInfo info = null;
        boolean found = false;
        
        // Walk from the end of the list, which is painted last and so lies on top, so where actors
        // overlap the topmost one under the pointer wins.
        for (int i = _objects.size() - 1; !found && i >= 0; i--)
        {
            info = (ActorInfo) _objects.get(i);
            Dimension dim = _ui.getUnscaledSize(info);
            if (new Rectangle(info, dim).
                contains(scale(me.getX()), scale(me.getY())))
            {
                found = true;                
            }
        }

        // if a valid click, raise node to the end of the node list
        if (found)
        {
            click = new Point2D.Double(me.getX(), me.getY());            
            // While drawing with a selection, a click on an actor finishes the drawing toward that
            // actor and leaves the selection and the stacking order unchanged.
            if (drawing != null && selection != null)
            {
                fireDrawingEvent(info);
            } else
            {
                // Moving the hit actor to the end of the list makes it paint above every other
                // actor from now on.
                _objects.remove(info);
                _objects.add(info);
                fireSelectionEvent(info, getSelectionType(me));                
            }
        } else
        {
            cancelSelection();
        }

        return (selection == null) ? null : selection.getSelection();
    }

    private boolean handleMouse(MouseEvent me)
    {
        // We can't handle double clicks
        if (me.getClickCount() > 1)
            return false;
        
        // Only handle button 1
        if ((me.getModifiers() & MouseEvent.BUTTON1_MASK) == 0)
            return false;
        
        return true;
    }

    private int getSelectionType(MouseEvent me)
    {
        int type = GraphSelection.CLICK;
        // The popup trigger takes precedence over a double click.
        if (me.isPopupTrigger())
            type = GraphSelection.POPUP;
        else if (me.getClickCount()==2)
            type = GraphSelection.DOUBLE_CLICK;
        return type;
    }

    private Dimension scaleDimension(Dimension d)
    {
        Dimension ret = new Dimension(d);
        // Rounded up so the scaled size never cuts off the last partial pixel. At scale 0.5 a
        // width of 101 becomes 51.
        ret.width = (int) Math.ceil(ret.width * scale);
        ret.height = (int) Math.ceil(ret.height * scale);
        return ret;
    }

    private class Click extends MouseAdapter
    {
        public void mousePressed(MouseEvent me)
        {
            // Key bindings use the default focused input map, so the component needs focus for
            // zoom and move keys to work.
            requestFocus();
            // The popup trigger is checked on both press and release because platforms raise it on
            // different events. It selects what is under the pointer, passes that selection to the
            // provider and never starts a drag.
            if (me.isPopupTrigger())
            {
                handleSelection(me);
                if (_provider != null)
                    _provider.handleContextClick(me, me.getX(), me.getY(),
                        selection);
                return;
            }
            if (!handleMouse(me))
                return;

            handleSelection(me);            
            // A frozen component still allows selection but not dragging. dragged stays false
            // until the pointer actually moves.
            dragging = !_frozen;
            dragged = false;
        }
        
        public void mouseClicked(MouseEvent me)
        {
            // double click with button 1
            if (me.getClickCount() == 2 && (me.getModifiers() & MouseEvent.BUTTON1_MASK) != 0) {
                handleSelection(me);   
            }
        }
        
        public void mouseReleased(MouseEvent me)
        {
            if (me.isPopupTrigger())
            {
                handleSelection(me);
                if (_provider != null)
                    _provider.handleContextClick(me, me.getX(), me.getY(),
                        selection);
                return;
            }
            if (!handleMouse(me))
                return;

            // Clearing both flags before repainting draws the released actor opaque again.
            dragging = dragged = false;

            repaint(10);
        }
    }

    private class Motion extends MouseMotionAdapter
    {
        public void mouseMoved(MouseEvent me)
        {
            // The cursor is tracked only while drawing. It is kept in layout units for the drawing
            // overlay.
            if (drawing == null)
                return;
            
            Point loc = me.getPoint();
            if (!GraphComponent.this.contains(loc))
                cursor = null;
            else
                cursor = new Point(scale(me.getX()), scale(me.getY()));
            if (cursor != null)
                repaint(10);
        }

        public void mouseDragged(MouseEvent me)
        {
            if (dragging && selection != null && handleMouse(me))
            {
                dragged = true;

                double mx =  (me.getX() - click.getX());
                double my = (me.getY() - click.getY());
                Point loc = selection.getOrigLocation();
                
                // If the pointer has left the top or left edge, or the move would put the actor at
                // or before 0, the offset is pinned so the actor lands exactly at 0. The offset is
                // in pixels, so the start location is zoomed; the extra half unit keeps the
                // truncation in scale from stopping one short.
                if (me.getX() <= 0 || loc.x + scale(mx) <= 0)
                    mx = (loc.x + .5) * -scale;
                if (me.getY() <= 0 || loc.y + scale(my) <= 0)
                    my = (loc.y + .5) * -scale;
                moveSelection(mx, my, loc);                
            }
        }
    }
    
    public static void main(String[] args) throws Exception
    {
        // Demo: a random graph with 30 nodes unless a count is given as the first argument.
        Graph graph = RandomGraph.random((args.length == 0) ? 30 :
            Integer.parseInt(args[0]));
        final GraphComponent component = new GraphComponent(graph);
        component.setContextProvider(new ContextProvider()
        {
           public void handleContextClick(MouseEvent me, int x, int y,
               GraphSelection sel)
           {
               if (component.isDrawing() != null)
                   component.stopDrawing();
               else
                   component.startDrawing(new Drawing(){});
           }
        });
        
        component.addSelectionListener(new GraphSelectionListener()
        {
            public void drewSelection(GraphDrawingEvent gde)
            {
                System.out.println("Select:" + gde.getFromNode() + ":" + 
                    gde.getOffsetFrom() + " to:" + 
                    gde.getToNode() + ":" + gde.getOffsetTo());
            }
            
            public void nodeSelected(GraphSelectionEvent gse)
            {
                System.out.println("Select:" + gse.getNode() + ":" +
                    gse.getOffset());
            }

            public void selectionCancelled()
            {
                System.out.println("None");
            }
        });
        
        JScrollPane scroll = new XScrollPane(component,
            XScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
            XScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        scroll.setPreferredSize(new Dimension(600, 400));

        JPanel panel = new XPanel(new BorderLayout());
        panel.add(scroll, BorderLayout.CENTER);
        
        ButtonGroup group = new ButtonGroup();
        JPanel buttonPanel = new XPanel(new FlowLayout());
        final LineHelper.ConnectorStyle[] styles =
            new LineHelper.ConnectorStyle[] { 
                new LineHelper.LineStyle(),
                new LineHelper.BezierStyle(),
                new LineHelper.SplineStyle(),
            };

        for (int i = 0; i < styles.length; i++)
        {
            JRadioButton button = new XRadioButton(
                Strings.getClassName(styles[i].getClass()));
            group.add(button);

            final int style = styles[i].getConnectorId();
            button.addItemListener(new ItemListener()
            {
                public void itemStateChanged(ItemEvent event)
                {
                    ((DefaultGraphUI) component._ui).setLineStyle(style);
                    component.repaint();
                }
            });
            buttonPanel.add(button);
        }

        ((DefaultGraphUI) component._ui).setLineStyle(styles[0].getConnectorId());
        
        ((JRadioButton) group.getElements().nextElement()).setSelected(true);

        panel.add(buttonPanel, BorderLayout.SOUTH);
        
        IdeUtils.showInDialog(null, panel, "Graph");
        // showInDialog is expected to return once the dialog closes; the demo then exits.
        System.exit(0);
    }
}
