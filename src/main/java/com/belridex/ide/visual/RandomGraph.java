package com.belridex.ide.visual;

import java.util.Random;

import org.apache.openjpa.lib.graph.Edge;
import org.apache.openjpa.lib.graph.Graph;

/**
 * Makes random directed graphs for trying out the graph view.
 */
public class RandomGraph
{
    /**
     * A graph of the nodes "Node0" to "Node<i>n-1</i>": every node but the
     * first is reached from an earlier one, and about a third as many more
     * edges join random pairs. There are no self loops.
     */
    public static Graph random(int n)
    {
        Random random = new Random();
        Graph graph = new Graph();
        String[] nodes = new String[n];
        for (int i = 0; i < n; i++)
        {
            nodes[i] = "Node" + i;
            graph.addNode(nodes[i]);
        }
        for (int i = 1; i < n; i++)
            graph.addEdge(new Edge(nodes[random.nextInt(i)], nodes[i], true));
        for (int i = 0; n > 1 && i < n / 3; i++)
        {
            int from = random.nextInt(n);
            int to = (from + 1 + random.nextInt(n - 1)) % n;
            graph.addEdge(new Edge(nodes[from], nodes[to], true));
        }
        return graph;
    }
}
