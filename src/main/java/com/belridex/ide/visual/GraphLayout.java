package com.belridex.ide.visual;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.openjpa.lib.graph.Edge;
import org.apache.openjpa.lib.graph.Graph;

/**
 * Places a graph's nodes in rows by their depth along the edges, each row
 * below the previous one, so no two boxes overlap. A layout that is not the
 * initial one keeps the component's existing actors where they are and lays
 * out only the new nodes, below everything already there.
 */
public class GraphLayout
{
    private static final int MARGIN = 20;
    private static final int HGAP = 30;
    private static final int VGAP = 50;

    private Map _infoMap = new LinkedHashMap();
    private Dimension _size = new Dimension(0, 0);

    /**
     * Lays out the graph's nodes.
     *
     * @param graph		the graph
     * @param comp		the component showing it; gives the UI and, unless
     *					initial, the actors to keep
     * @param initial	true to place every node afresh
     */
    public void doLayout(Graph graph, GraphComponent comp, boolean initial)
    {
        GraphUI ui = comp.getGraphUI();
        int top = MARGIN;
        if (!initial)
        {
            // keep the existing actors (in paint order) of the nodes still there
            ActorInfo[] infos = comp.getActorInfos();
            for (int i = 0; i < infos.length; i++)
            {
                if (!graph.containsNode(infos[i].getNode()))
                    continue;
                _infoMap.put(infos[i].getNode(), infos[i]);
                grow(infos[i], ui.getUnscaledSize(infos[i]));
            }
            if (!_infoMap.isEmpty())
                top = _size.height - MARGIN + VGAP;
        }

        List fresh = new ArrayList();
        for (Iterator i = graph.getNodes().iterator(); i.hasNext();)
        {
            Object node = i.next();
            if (!_infoMap.containsKey(node))
                fresh.add(node);
        }

        List rows = layer(graph, fresh);
        int y = top;
        for (Iterator r = rows.iterator(); r.hasNext();)
        {
            int x = MARGIN;
            int height = 0;
            for (Iterator i = ((List) r.next()).iterator(); i.hasNext();)
            {
                ActorInfo info = new ActorInfo(i.next(), x, y);
                Dimension dim = ui.getUnscaledSize(info);
                _infoMap.put(info.getNode(), info);
                grow(info, dim);
                x += dim.width + HGAP;
                height = Math.max(height, dim.height);
            }
            y += height + VGAP;
        }
    }

    /**
     * Node to {@link ActorInfo} map of every node of the graph.
     */
    public Map getInfoMap()
    {
        return _infoMap;
    }

    /**
     * The layout's extent in layout units.
     */
    public Dimension getPreferredSize()
    {
        return _size;
    }

    private void grow(ActorInfo info, Dimension dim)
    {
        _size.width = Math.max(_size.width, info.x + dim.width + MARGIN);
        _size.height = Math.max(_size.height, info.y + dim.height + MARGIN);
    }

    /**
     * Splits the nodes into rows: a node's row is its breadth-first depth
     * from the nodes no other of these nodes points to. Nodes only reached
     * through a cycle start a new search at depth 0.
     */
    private static List layer(Graph graph, List nodes)
    {
        Set members = new HashSet(nodes);
        Map depth = new HashMap();
        LinkedList queue = new LinkedList();
        for (Iterator i = nodes.iterator(); i.hasNext();)
        {
            Object node = i.next();
            boolean root = true;
            for (Iterator e = graph.getEdgesTo(node).iterator(); e.hasNext();)
            {
                Object from = ((Edge) e.next()).getFrom();
                if (from != node && members.contains(from))
                    root = false;
            }
            if (root)
            {
                depth.put(node, new Integer(0));
                queue.add(node);
            }
        }

        List rows = new ArrayList();
        Iterator rest = nodes.iterator();
        while (depth.size() < nodes.size() || !queue.isEmpty())
        {
            if (queue.isEmpty())
            {
                Object node = rest.next();
                if (depth.containsKey(node))
                    continue;
                depth.put(node, new Integer(0));
                queue.add(node);
            }
            Object node = queue.removeFirst();
            int d = ((Integer) depth.get(node)).intValue();
            while (rows.size() <= d)
                rows.add(new ArrayList());
            ((List) rows.get(d)).add(node);

            for (Iterator e = graph.getEdgesFrom(node).iterator(); e.hasNext();)
            {
                Object to = ((Edge) e.next()).getTo();
                if (!depth.containsKey(to) && members.contains(to))
                {
                    depth.put(to, new Integer(d + 1));
                    queue.add(to);
                }
            }
        }
        return rows;
    }
}
