/*
 * Checks which rows of a QueryResultTreeTable can be dragged and what they carry. The drag helper
 * builds a DragGestureEvent at the centre of a row and passes it straight to the table's
 * dragGestureRecognized. Its RecordingDragSource keeps the Transferable instead of starting a real
 * drag. The test runs on the event thread through SampleUnit and reads each Transferable's
 * TypeTransferable data.
 */
package kodo.ide.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belridex.ide.util.TypeTransferable;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.JTree;

import kodo.ide.util.PCTransferable;

import org.apache.openjpa.kernel.Query;
import org.junit.Test;

/**
 * Dragging rows of the results tree table.
 */
public class QueryResultTreeTableTest
{
    /**
     * Records the transferable of a started drag instead of starting it.
     */
    static class RecordingDragSource
        extends DragSource
    {
        /**
         * The Transferable last handed to startDrag; it stays null if the table started no drag.
         */
        Transferable started;

        public void startDrag(DragGestureEvent trigger, Cursor cursor, Image image,
            Point offset, Transferable transferable, DragSourceListener dsl, FlavorMap map)
        {
            started = transferable;
        }
    }

    /**
     * Recognizes a drag gesture on the row; on the event thread.
     */
    static Transferable drag(QueryResultTreeTable table, int row)
    {
        RecordingDragSource source = new RecordingDragSource();
        // This recognizer registers no listeners; it only supplies the source, component and
        // action that the event needs.
        DragGestureRecognizer dgr = new DragGestureRecognizer(source, table,
            DnDConstants.ACTION_COPY) {
            protected void registerListeners()
            {
            }

            protected void unregisterListeners()
            {
            }
        };
        // Aiming at the middle of the row's bounds in the tree renderer selects the row by
        // position; the gesture's trigger list holds one drag mouse event at that point.
        Rectangle r = QueryTabsTest.tree(table).getRowBounds(row);
        Point p = new Point(r.x + r.width / 2, r.y + r.height / 2);
        table.dragGestureRecognized(new DragGestureEvent(dgr, DnDConstants.ACTION_COPY, p,
            Collections.singletonList(new MouseEvent(table, MouseEvent.MOUSE_DRAGGED, 0, 0,
            p.x, p.y, 1, false))));
        return source.started;
    }

    @Test(timeout = 60000)
    public void instanceAndLeafFieldRowsDragAsPCTransferable()
        throws Exception
    {
        SampleUnit.onEventThread(new Callable() {
            public Object call()
                throws Exception
            {
                // Departments are ordered by id, so row 0 is the department with id 1.
                Query q = SampleUnit.query("Department",
                    "SELECT d FROM Department d ORDER BY d.id");
                QueryResultTreeTable table = QueryResultTreeTable.newInstance(
                    q.getBroker().getConfiguration().getMetaDataRepositoryInstance()
                    .getMetaData(q.getCandidateType(), null, true), (Collection) q.execute(),
                    q.getBroker());
                JTree tree = QueryTabsTest.tree(table);

                Transferable pc = drag(table, 0);
                // An instance row carries its type name and the id string "sample.Department-1",
                // and dragging it also selects the row.
                TypeTransferable.Data data = (TypeTransferable.Data) pc.getTransferData
                    (TypeTransferable.FLAVOR);
                assertTrue(pc instanceof PCTransferable);
                assertEquals("sample.Department", data.type);
                assertEquals("sample.Department-1", data.data);
                assertEquals(0, tree.getSelectionRows()[0]);

                tree.expandRow(0);
                // Once row 0 is expanded, row 1 is the id field and row 2 the name field, so row 2
                // carries a String with the value "Sales".
                pc = drag(table, 2);
                data = (TypeTransferable.Data) pc.getTransferData(TypeTransferable.FLAVOR);
                assertTrue(pc instanceof PCTransferable);
                assertEquals("java.lang.String", data.type);
                assertEquals("Sales", data.data);

                // a collection field row is not dragged
                assertNull(drag(table, 3));
                return null;
            }
        });
    }
}
