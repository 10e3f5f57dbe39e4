/*
 * Exercises GraphComponent on a three-node graph in which A has edges to B and C. The component
 * sits in a JScrollPane that is laid out by hand, without a window. Mouse events are dispatched
 * straight to the component, and keys run the actions bound in its input and action maps. A
 * selection listener records selections, drawn connectors and cancellations in _events, in the
 * order they arrive. Painting into a BufferedImage lets the tests check pixels, and ActorInfo
 * positions are in layout units that the zoom scales.
 */
package com.belridex.ide.visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import org.apache.openjpa.lib.graph.Edge;
import org.apache.openjpa.lib.graph.Graph;
import org.junit.Before;
import org.junit.Test;

public class GraphComponentTest
{
    private Graph _graph;
    private GraphComponent _comp;
    private JScrollPane _scroll;
    /**
     * Holds GraphSelectionEvents, GraphDrawingEvents and the string "cancelled" in arrival order;
     * tests index into it by that order.
     */
    private final List _events = new ArrayList();

    @Before
    public void setUp()
    {
        _graph = new Graph();
        _graph.addNode("A");
        _graph.addNode("B");
        _graph.addNode("C");
        _graph.addEdge(new Edge("A", "B", true));
        _graph.addEdge(new Edge("A", "C", true));
        _comp = new GraphComponent(_graph);
        _comp.addSelectionListener(new GraphSelectionListener()
        {
            public void nodeSelected(GraphSelectionEvent gse)
            {
                _events.add(gse);
            }

            public void drewSelection(GraphDrawingEvent gde)
            {
                _events.add(gde);
            }

            public void selectionCancelled()
            {
                _events.add("cancelled");
            }
        });
        _scroll = new JScrollPane(_comp);
        layout(300, 200);
    }

    /**
     * Sizing and laying out the scroll pane, then its viewport, gives the component a size without
     * showing a frame; painting and hit tests depend on that size.
     */
    private void layout(int width, int height)
    {
        _scroll.setSize(width, height);
        _scroll.doLayout();
        _scroll.getViewport().doLayout();
    }

    private BufferedImage paint()
    {
        BufferedImage img = new BufferedImage(_comp.getWidth(),
            _comp.getHeight(), BufferedImage.TYPE_INT_RGB);
        _comp.paint(img.getGraphics());
        return img;
    }

    /**
     * Every event is a button-1 event with a zero time stamp; clicks sets the count and popup sets
     * the popup-trigger flag.
     */
    private void mouse(int id, int x, int y, int clicks, boolean popup)
    {
        _comp.dispatchEvent(new MouseEvent(_comp, id, 0,
            InputEvent.BUTTON1_MASK, x, y, clicks, popup, MouseEvent.BUTTON1));
    }

    /**
     * The offset from the actor's top-left corner is what the selection event later reports.
     */
    private void press(ActorInfo info, int dx, int dy)
    {
        mouse(MouseEvent.MOUSE_PRESSED, info.x + dx, info.y + dy, 1, false);
    }

    /**
     * Runs the action the component binds to the key.
     */
    private void key(int code, int modifiers)
    {
        Object name = _comp.getInputMap().get(
            KeyStroke.getKeyStroke(code, modifiers));
        _comp.getActionMap().get(name).actionPerformed(null);
    }

    /**
     * Returns every pixel as packed RGB, so Arrays.equals can tell whether anything drawn changed.
     */
    private int[] pixels()
    {
        BufferedImage img = paint();
        return img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0,
            img.getWidth());
    }

    /**
     * The ActorInfo serves as the rectangle's corner and the UI's unscaled size as its extent, so
     * boxes are in layout units.
     */
    private Rectangle box(Object node)
    {
        ActorInfo info = _comp.getInfo(node);
        return new Rectangle(info, _comp.getGraphUI().getUnscaledSize(info));
    }

    @Test(timeout = 10000)
    public void showsNodesAsBoxesAndEdgesAsConnectors()
    {
        BufferedImage img = paint();
        assertEquals(3, _comp.getActorInfos().length);
        Rectangle a = box("A");
        for (Iterator i = Arrays.asList("B", "C").iterator(); i.hasNext();)
            assertFalse(a.intersects(box(i.next())));
        assertFalse(box("B").intersects(box("C")));

        // the box outline, and the connector leaving the bottom of A
        assertEquals(Color.black.getRGB(), img.getRGB(a.x, a.y + 3));
        int background = _comp.getBackground().getRGB();
        // Three pixels below A's bottom centre, the connector leaving A must have drawn something
        // other than the background.
        assertTrue(background != img.getRGB(a.x + a.width / 2,
            a.y + a.height + 3));
    }

    @Test(timeout = 10000)
    public void addedNodesLeaveOthersInPlaceAndRemovedOnesGo()
    {
        ActorInfo a = _comp.getInfo("A");
        Point where = a.getLocation();
        _graph.addNode("D");
        _graph.addEdge(new Edge("B", "D", true));
        // Painting after the graph changes lets the component pick up node D before the actors are
        // counted.
        paint();
        assertSame(a, _comp.getInfo("A"));
        assertEquals(where, a.getLocation());
        assertEquals(4, _comp.getActorInfos().length);
        for (Iterator i = Arrays.asList("A", "B", "C").iterator(); i.hasNext();)
            assertFalse(box("D").intersects(box(i.next())));

        // B on A's very spot: removing B must still leave A's actor
        ActorInfo b = _comp.getInfo("B");
        // B is moved onto A's spot, so the press at A's corner could hit either actor; removeActor
        // must take out B alone.
        b.setLocation(where);
        press(a, 2, 2);
        assertSame(b, _comp.removeActor("B"));
        assertFalse(_graph.containsNode("B"));
        // Removing B also removes the edge from A to B, leaving only the edge from A to C.
        assertEquals(1, _graph.getEdges().size());
        assertEquals(3, _comp.getActorInfos().length);
        assertTrue(Arrays.asList(_comp.getActorInfos()).contains(a));
        assertFalse(Arrays.asList(_comp.getActorInfos()).contains(b));
        assertNull(_comp.getSelection());
    }

    @Test(timeout = 10000)
    public void mouseSelectionTellsListeners()
    {
        ActorInfo b = _comp.getInfo("B");
        // A press 4,3 inside B reports offset (4,3) and a CLICK selection.
        press(b, 4, 3);
        GraphSelectionEvent gse = (GraphSelectionEvent) _events.get(0);
        assertEquals("B", gse.getNode());
        assertEquals(new Point(4, 3), gse.getOffset());
        assertEquals(GraphSelection.CLICK, gse.getSelection().getType());
        // The pressed actor becomes the last of the three in getActorInfos.
        assertSame(b, _comp.getActorInfos()[2]);

        mouse(MouseEvent.MOUSE_CLICKED, b.x + 1, b.y + 1, 2, false);
        assertEquals(GraphSelection.DOUBLE_CLICK,
            _comp.getSelection().getType());

        // Pressing empty space at (290,190) records "cancelled" as the third event, after the
        // press and the double click, and clears the selection.
        mouse(MouseEvent.MOUSE_PRESSED, 290, 190, 1, false);
        assertEquals("cancelled", _events.get(2));
        assertNull(_comp.getSelection());
    }

    @Test(timeout = 10000)
    public void popupClicksGoToTheContextProvider()
    {
        final List sels = new ArrayList();
        _comp.setContextProvider(new ContextProvider()
        {
            public void handleContextClick(MouseEvent me, int x, int y,
                GraphSelection sel)
            {
                sels.add(sel);
            }
        });
        ActorInfo c = _comp.getInfo("C");
        mouse(MouseEvent.MOUSE_PRESSED, c.x + 2, c.y + 2, 1, true);
        GraphSelection sel = (GraphSelection) sels.get(0);
        assertEquals("C", sel.getNode());
        assertEquals(GraphSelection.POPUP, sel.getType());

        // A popup release over empty space still reaches the provider, with a null selection.
        mouse(MouseEvent.MOUSE_RELEASED, 290, 190, 1, true);
        assertEquals(2, sels.size());
        assertNull(sels.get(1));
    }

    @Test(timeout = 10000)
    public void movesByDragAndKeysUnlessFrozen()
    {
        ActorInfo b = _comp.getInfo("B");
        int x = b.x;
        int width = _comp.getPreferredSize().width;
        press(b, 2, 2);
        // At normal zoom, a 400-pixel drag moves B by 400 and widens the component's preferred
        // size.
        mouse(MouseEvent.MOUSE_DRAGGED, x + 2 + 400, b.y + 2, 1, false);
        mouse(MouseEvent.MOUSE_RELEASED, x + 2 + 400, b.y + 2, 1, false);
        assertEquals(x + 400, b.x);
        assertTrue(_comp.getPreferredSize().width > width);

        // Shift+Left moves the selected actor 5 left, and Ctrl+Shift+Left moves it 1, giving 395
        // and then 394.
        key(KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK);
        assertEquals(x + 395, b.x);
        key(KeyEvent.VK_LEFT,
            InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
        assertEquals(x + 394, b.x);

        _comp.setFrozen(true);
        press(b, 2, 2);
        mouse(MouseEvent.MOUSE_DRAGGED, b.x + 50, b.y + 50, 1, false);
        assertEquals(x + 394, b.x);
    }

    @Test(timeout = 10000)
    public void dragStopsAtTheLeftAndTopEdges()
    {
        ActorInfo b = _comp.getInfo("B");
        press(b, 2, 2);
        // Dragging far to the upper left clamps B at (0,0).
        mouse(MouseEvent.MOUSE_DRAGGED, -30, -30, 1, false);
        assertEquals(new Point(0, 0), b.getLocation());

        // zoomed out: the offsets are pixels, the locations layout units
        ActorInfo c = _comp.getInfo("C");
        // Each minus lowers the scale by 0.1, as the zoom test shows, so five presses give 0.5 and
        // C's pixel position is half its layout position.
        for (int i = 0; i < 5; i++)
            key(KeyEvent.VK_MINUS, 0);
        mouse(MouseEvent.MOUSE_PRESSED, c.x / 2 + 2, c.y / 2 + 2, 1, false);
        // With the press 2 pixels inside C, the pointer at (1,1) would put C's corner at -1, which
        // is clamped to 0.
        mouse(MouseEvent.MOUSE_DRAGGED, 1, 1, 1, false);
        assertEquals(new Point(0, 0), c.getLocation());
        mouse(MouseEvent.MOUSE_DRAGGED, -30, -30, 1, false);
        assertEquals(new Point(0, 0), c.getLocation());
    }

    @Test(timeout = 10000)
    public void zoomKeysScaleSizeAndHits()
    {
        int width = _comp.getPreferredSize().width;
        // Three equals presses raise the scale from 1.0 to 1.3, and the preferred width grows by
        // that factor, within one pixel.
        for (int i = 0; i < 3; i++)
            key(KeyEvent.VK_EQUALS, 0);
        assertEquals(width * 1.3, _comp.getPreferredSize().width, 1.0);

        ActorInfo c = _comp.getInfo("C");
        // Hit tests scale layout positions by 1.3, so a press 3 pixels inside C's scaled corner
        // selects C.
        mouse(MouseEvent.MOUSE_PRESSED, (int) (c.x * 1.3) + 3,
            (int) (c.y * 1.3) + 3, 1, false);
        assertEquals("C", _comp.getSelection().getNode());

        key(KeyEvent.VK_MINUS, 0);
        assertEquals(width * 1.2, _comp.getPreferredSize().width, 1.0);
        // Space restores scale 1.0 and exactly the original width.
        key(KeyEvent.VK_SPACE, 0);
        assertEquals(width, _comp.getPreferredSize().width);
    }

    @Test(timeout = 10000)
    public void drawsAConnectorToAClickedActor()
    {
        _comp.startDrawing(new Drawing()
        {
        });
        // With no selected actor there is nothing to draw from, so drawing does not start.
        assertNull("nothing to draw from", _comp.isDrawing());

        ActorInfo a = _comp.getInfo("A");
        ActorInfo c = _comp.getInfo("C");
        // This press selects A at (3,4), which becomes the connector's start.
        press(a, 3, 4);
        _comp.startDrawing(new Drawing()
        {
        });
        // scrolled: the pointer over a point shown only after scrolling
        layout(60, 60);
        _scroll.getViewport().setViewPosition(new Point(40, 40));
        int[] before = pixels();
        mouse(MouseEvent.MOUSE_MOVED, 90, 90, 0, false);
        assertFalse("rubber band when scrolled", Arrays.equals(before, pixels()));

        layout(300, 200);
        before = pixels();
        mouse(MouseEvent.MOUSE_MOVED, 150, 150, 0, false);
        assertFalse("rubber band", Arrays.equals(before, pixels()));

        // Pressing C at (5,6) ends the drawing. The second recorded event then runs from A (3,4)
        // to C (5,6), and A stays selected.
        press(c, 5, 6);
        GraphDrawingEvent gde = (GraphDrawingEvent) _events.get(1);
        assertEquals("A", gde.getFromNode());
        assertEquals(new Point(3, 4), gde.getOffsetFrom());
        assertEquals("C", gde.getToNode());
        assertEquals(new Point(5, 6), gde.getOffsetTo());
        assertNull(_comp.isDrawing());
        assertSame(a, _comp.getSelection().getSelection());
    }

    @Test(timeout = 10000)
    public void scrollsWhenZoomedPastTheViewAndPrintsOnWhite()
    {
        // a view larger than the graph: the graph fills it
        assertEquals(_scroll.getViewport().getWidth(), _comp.getWidth());

        for (int i = 0; i < 5; i++)
            key(KeyEvent.VK_EQUALS, 0);
        // Five equals presses give scale 1.5, so in a 120x90 view the horizontal bar's range
        // exceeds its visible amount.
        layout(120, 90);
        JScrollBar bar = _scroll.getHorizontalScrollBar();
        assertTrue(bar.getMaximum() > bar.getVisibleAmount());
        // scrollTo returns true when it moved the view to show C.
        assertTrue(_comp.scrollTo("C"));
        assertTrue(_scroll.getViewport().getViewPosition().x > 0);
        // the zoomed view now shows the node: nothing left to scroll
        assertFalse(_comp.scrollTo("C"));

        Color background = _comp.getBackground();
        BufferedImage img = new BufferedImage(_comp.getWidth(),
            _comp.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Printing uses a white background at (2,2) and leaves the component's own background as
        // it was.
        _comp.printAll(img.getGraphics());
        assertEquals(Color.white.getRGB(), img.getRGB(2, 2));
        assertEquals(background, _comp.getBackground());
    }
}
