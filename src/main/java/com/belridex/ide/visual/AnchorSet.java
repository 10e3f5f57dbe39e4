/*
 * Hands out AnchorPoints so repeated requests for the same DirectedPoint get distinct positions.
 * adjust counts uses per hash code in _points. A first use keeps the position, and later uses
 * search sideways for a free or less shared spot with a greater length. clear resets all counts.
 */
package com.belridex.ide.visual;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingConstants;

public class AnchorSet
{
    /**
     * Keyed by hashCode only, so distinct points with equal hashes share one count.
     */
    private Map _points = new HashMap();
    private int _radius;
    private int _length = 7;
    private int _offset = 3;
    private int _space = 2;

    public AnchorSet(int radius)
    {
        _radius = radius;
    }

    public void clear()
    {
        _points.clear();
    }

    /**
     * An AnchorPoint keeps its own length, so the round offset only affects plain DirectedPoints.
     */
    private int getLength(DirectedPoint p, int offset)
    {
        return (p instanceof AnchorPoint) ? 
            ((AnchorPoint) p).length : offset;
    }

    public AnchorPoint adjust(DirectedPoint p)
    {
        Integer hash = new Integer(p.hashCode());
        Integer count = (Integer) _points.get(hash);
        if (count == null)
        {
            _points.put(hash, new Integer(1));
            // A plain DirectedPoint gets length 7, and an AnchorPoint gets 7 plus its own length.
            return new AnchorPoint(p, _length + getLength(p, 0));
        }

        // search sideways for a free spot, accepting more sharing each round
        AnchorPoint p1 = null;
        AnchorPoint p2 = null;
        for (int i = 0; true; i++)
        {
            // Round 0 gives offset 10 and round 1 gives 13. Candidates lie x*2 away on either side
            // for x up to _radius, so _radius must be at least 1 or the loop never returns.
            int offset = _length + (i+1)*_offset;
            for (int x = 1; x <= _radius; x++)
            {
                int space = x * _space;
                switch (p.direction)
                {
                case SwingConstants.NORTH:
                case SwingConstants.SOUTH:
                    p1 = new AnchorPoint(p.x-space,
                        p.y, p.direction, getLength(p, offset+1));
                    p2 = new AnchorPoint(p.x+space,
                        p.y, p.direction, getLength(p, offset));
                    break;
                case SwingConstants.EAST:
                case SwingConstants.WEST:
                    p1 = new AnchorPoint(p.x,p.y+space,
                        p.direction, getLength(p, offset+1));
                    p2 = new AnchorPoint(p.x,p.y-space,
                        p.direction, getLength(p, offset));
                    break;
                }

                hash = new Integer(p1.hashCode());
                count = (Integer) _points.get(hash);
                // Round i accepts a spot used exactly i times, so round 0 takes only unused spots
                // and each later round allows one more share.
                if (count == null || count.intValue() == i)
                {
                    _points.put(hash,(count == null)
                        ? new Integer(1) : new Integer(count.intValue()+1));
                    return p1;
                }

                hash = new Integer(p2.hashCode());
                count = (Integer) _points.get(hash);
                if (count == null || count.intValue() == i)
                {
                    _points.put(hash,(count == null) 
                        ? new Integer(1) : new Integer(count.intValue()+1));
                    return p2; 
                }
            }
        }
    }
}
