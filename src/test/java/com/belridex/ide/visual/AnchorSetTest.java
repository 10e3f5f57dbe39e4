/*
 * Tests AnchorSet, which spreads connector ends that meet at one spot. Each adjust call for a
 * point already used returns a shifted AnchorPoint, and clear forgets all earlier calls.
 */
package com.belridex.ide.visual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnchorSetTest
{
    private static void assertAnchor(int x, int y, int length, AnchorPoint p)
    {
        assertEquals(x, p.x);
        assertEquals(y, p.y);
        assertEquals(length, p.length);
    }

    @Test(timeout = 5000)
    public void spreadsEndsThatMeetAtOneSpot()
    {
        AnchorSet anchors = new AnchorSet(3);
        DirectedPoint p = new DirectedPoint(50, 20, 1);
        // The first end stays at (50,20); the next two move 2 left and 2 right in x, and the
        // direction 1 is kept.
        assertAnchor(50, 20, 7, anchors.adjust(p));
        assertAnchor(48, 20, 11, anchors.adjust(p));
        assertAnchor(52, 20, 10, anchors.adjust(p));
        assertEquals(1, anchors.adjust(p).direction);

        anchors.clear();
        assertAnchor(50, 20, 7, anchors.adjust(p));
    }

    @Test(timeout = 5000)
    public void anAnchorPointKeepsItsLengthAndEastWestSpreadsInY()
    {
        AnchorSet anchors = new AnchorSet(3);
        AnchorPoint p = new AnchorPoint(10, 40, 3, 5);
        // For this point the later ends move 2 down and then 2 up in y, while x stays at 10.
        assertAnchor(10, 40, 12, anchors.adjust(p));
        assertAnchor(10, 42, 5, anchors.adjust(p));
        assertAnchor(10, 38, 5, anchors.adjust(p));
    }
}
