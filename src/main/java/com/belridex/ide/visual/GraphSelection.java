package com.belridex.ide.visual;

import java.awt.Point;

/**
 * A selected actor, the offset of the selecting click inside it, the kind of
 * click and the actor's location when it was selected.
 */
public class GraphSelection
{
    public static final int CLICK = 1;
    public static final int DOUBLE_CLICK = 2;
    public static final int POPUP = 3;

    private final ActorInfo _info;
    private final Point _offset;
    private final int _type;
    private final Point _origLocation;

    public GraphSelection(ActorInfo info, Point offset, int type)
    {
        _info = info;
        _offset = offset;
        _type = type;
        _origLocation = info.getLocation();
    }

    public ActorInfo getSelection()
    {
        return _info;
    }

    /**
     * The actor's location at the time of selection; drags move from here.
     */
    public Point getOrigLocation()
    {
        return _origLocation;
    }

    /**
     * Offset of the click inside the actor, in layout units.
     */
    public Point getOffset()
    {
        return _offset;
    }

    /**
     * One of {@link #CLICK}, {@link #DOUBLE_CLICK}, {@link #POPUP}.
     */
    public int getType()
    {
        return _type;
    }

    public Object getNode()
    {
        return _info.getNode();
    }
}
