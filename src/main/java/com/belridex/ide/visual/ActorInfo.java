package com.belridex.ide.visual;

import java.awt.Point;

/**
 * Layout information of one graph node (an "actor"): the node and the
 * top-left corner of its box in layout units. Actors are equal only to
 * themselves, so two actors at the same spot stay apart in collections.
 */
public class ActorInfo
    extends Point
{
    private final Object _node;

    public ActorInfo(Object node, int x, int y)
    {
        super(x, y);
        _node = node;
    }

    public Object getNode()
    {
        return _node;
    }

    public boolean equals(Object other)
    {
        return other == this;
    }

    public int hashCode()
    {
        return System.identityHashCode(this);
    }
}
