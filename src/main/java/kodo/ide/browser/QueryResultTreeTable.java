/*
 * Shows query results as a tree table whose hidden root wraps the result collection and builds its
 * child nodes lazily, only when the tree first asks for them. In object mode, built from class
 * metadata, managed instances become expandable rows whose fields appear both as columns and as
 * child nodes. Other results become single value rows whose list is split across columns by index.
 * The public factory methods are the only way to build a table, because the model's root has to be
 * installed after construction. Dragging an instance row or a leaf field row starts a drag that
 * carries the type, an identity string and, for fields, the field name.
 */
package kodo.ide.browser;

import com.belridex.ide.ui.swing.XDefaultTreeCellRenderer;
import com.belridex.ide.ui.treetable.AbstractTreeTableModel;
import com.belridex.ide.ui.treetable.JTreeTable;
import com.belridex.ide.util.ClassIconBuilder;
import com.belridex.ide.util.TreeNodeDragHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import kodo.beans.ClassAccessor;
import kodo.beans.ClassAccessorFactory;
import kodo.beans.FieldAccessor;
import kodo.beans.StateClassAccessorFactory;
import kodo.ide.util.PCTransferable;

import org.apache.openjpa.kernel.Broker;
import org.apache.openjpa.meta.ClassMetaData;
import org.apache.openjpa.meta.FieldMetaData;
import org.apache.openjpa.meta.JavaTypes;
import org.apache.openjpa.util.ImplHelper;

import serp.util.Strings;

/**
 * A tree table to display the results of a query against a data store.
 * The result tree is laid out as:
 *
 * [collection]
 * ..+ [pc (not collection)]
 * .......... field1=value
 * .......... field2=value
 * .......... +[field3 set fetched/non-fetched]
 * .......... +collection
 * ..+ [array elements]
 * ..+ [values wrapped in arraylist if not array]
 *
 * Fields with nested collections will be after fields with primitive values.
 */
public class QueryResultTreeTable
	extends JTreeTable
	implements DragGestureListener, DragSourceListener
{
	private final TreeTableModelImpl	_model;
	private final Column[]			_columns;
	/**
	 * True only for tables built from class metadata; it makes managed results become
	 * InstanceNodes and marks column 0 as the tree column.
	 */
	private final boolean			_objects;
	private Broker			_broker;

	/**
	 * Builds one column per field whose value fits in a cell, after a blank tree column. For
	 * example, fields name (string), orders (collection) and age (int) give the columns " ", name
	 * and age.
	 */
	public static QueryResultTreeTable newInstance(ClassMetaData meta, Collection results,
		Broker broker)
	{
		FieldMetaData[] fmds = meta.getFields();
		List cols = new ArrayList(fmds.length);
		// The null data makes getValueAt return the node itself in column 0, so the renderer's
		// text appears there.
		cols.add(new Column(" ", null));
		for (int i = 0; i < fmds.length; i++)
		{
			// Container and reference types get no column; they are reached by expanding their
			// field nodes instead.
			switch (fmds[i].getTypeCode())
			{
				case JavaTypes.ARRAY:
				case JavaTypes.COLLECTION:
				case JavaTypes.MAP:
				case JavaTypes.OBJECT:
				case JavaTypes.PC:
				case JavaTypes.PC_UNTYPED:
					break;
				default:
					cols.add(new Column(fmds[i].getName(), fmds[i]));
					break;
			}
		}

		Column[] colArray = (Column[]) cols.toArray(new Column[cols.size()]);
		return newInstance(colArray, results, true, broker);
	}

	/**
	 * With pcs false, every non-null result becomes a ValuesNode, and a column shows a value only
	 * when its data is an Integer index into that node's list.
	 */
	public static QueryResultTreeTable newInstance(Column[] cols, Collection results, Broker broker)
	{
		return newInstance(cols, results, false, broker);
	}

	private static QueryResultTreeTable newInstance(Column[] cols, Collection results, boolean pcs, Broker broker)
	{
		QueryResultTreeTable table = new QueryResultTreeTable(cols, pcs, broker);
		table.setResults(results);
		return table;
	}
		
	private QueryResultTreeTable(Column[] cols, boolean pcs, Broker broker)
	{
		// The model has to exist before the superclass constructor runs, so it is built inline and
		// read back from the tree afterwards.
		super(new TreeTableModelImpl(cols, pcs));

		this._broker = broker;

		// Registers this table as the listener for drag gestures over itself, allowing copy or
		// move.
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(
		this, DnDConstants.ACTION_COPY_OR_MOVE, this);

		_model = (TreeTableModelImpl) tree.getModel();
		_columns = cols;
		_objects = pcs;
		setShowVerticalLines(true);
		setShowHorizontalLines(false);
		setGridColor(Color.lightGray);
		tree.setCellRenderer(new QueryTreeCellRenderer());
		// The root is a CollectionNode with empty text, so hiding it makes each result a top-level
		// row.
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
	}

	// //////////////////////
	// DragGestureListener //
	// //////////////////////

	public void dragGestureRecognized(DragGestureEvent event)
	{
		Class forType;
		String identity;
		String fieldName = null;

		Point origin = event.getDragOrigin();
		TreePath path = tree.getPathForLocation(origin.x, origin.y);
		// Drags that start outside any row are ignored.
		if (path == null) return;

		Object last = path.getLastPathComponent();
		// An instance is identified by the broker's object id, and a leaf field by its value's
		// string; drags from any other node are ignored.
		if (last instanceof InstanceNode)
		{
			Object pc     = ((InstanceNode)last).instance;
			forType    = pc.getClass();
			identity   = _broker.getObjectId(pc).toString();
		}
		else if (last instanceof FieldNode)
		{
			FieldNode node = (FieldNode)last;
			// Only leaf fields with a non-null value can be dragged, because the value's string
			// becomes the identity.
			if (!node.isLeaf())
				return;
			Object val = node.getValue();

			if (val == null)
				return;

			forType    = node.accessor.getType();
			identity   = val.toString();
			fieldName  = node.getFieldName();
		}
		else
			return;

		// The dragged row is selected first, so the selection matches what is being dragged.
		tree.setSelectionPath(path);

		Transferable transferable = new PCTransferable(forType, identity, fieldName);
		TreeNodeDragHelper.dragGestureRecognized(event, tree,this, transferable);
	}

	// /////////////////////
	// DragSourceListener //
	// /////////////////////

	public void dragEnter(DragSourceDragEvent evt)
	{}

	public void dragOver(DragSourceDragEvent evt)
	{}

	public void dragExit(DragSourceEvent evt)
	{}

	public void dropActionChanged(DragSourceDragEvent evt)
	{}

	public void dragDropEnd(DragSourceDropEvent evt)
	{}

	public boolean getScrollableTracksViewportWidth()
	{
		// The table stretches to fill the viewport only while the viewport is wider than the table
		// needs; when it is narrower, the table keeps its preferred width and can scroll sideways.
		if (getParent() instanceof JViewport)
		{
			Dimension viewDimension = getParent().getSize();
			return viewDimension.width > getPreferredSize().width;
		}
		else
		{
			return false;
		}
	}
	
	private void setResults(Collection results)
	{
		// Each call builds a new root with a fresh accessor factory; nothing is read from the
		// results until the tree asks for children.
		_model.setResults(new CollectionNode(results, null, new StateClassAccessorFactory()));
		configureColumns();
	}
	
	private void configureColumns()
	{
		// attempt to condense the first column so that values appear properly
		getColumnModel().getColumn(0).setPreferredWidth(150);
		getColumnModel().setColumnMargin(1);
	}

	/**
	 * Chooses the icon by node kind: a fixed icon for the collection root, and an icon for the
	 * class of a field's declared type or of an instance.
	 */
	private static class QueryTreeCellRenderer
		extends XDefaultTreeCellRenderer
	{
		private final Icon collectionIcon =
			new ImageIcon(QueryTreeCellRenderer.class.getResource("querytree_collection.gif"));

		public QueryTreeCellRenderer()
		{}

		public Component getTreeCellRendererComponent(JTree tree, Object value, 
			boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			JLabel comp = (JLabel) super.getTreeCellRendererComponent(tree,
				value, sel, expanded, leaf, row, hasFocus);

			if (value instanceof CollectionNode)
				comp.setIcon(collectionIcon);
			else if (value instanceof FieldNode)
				comp.setIcon(ClassIconBuilder.getIconForClass(((FieldNode)value).getFieldType()));
			else if (value instanceof InstanceNode)
			{
				Class cls = ((InstanceNode)value).instance.getClass();
				comp.setIcon(ClassIconBuilder.getIconForClass(cls));
			}
	
			return comp;
		}
	}

	/**
	 * Answers the tree table's cell and structure queries, delegating the tree shape to the
	 * ResultNode objects.
	 */
	private static class TreeTableModelImpl
		extends AbstractTreeTableModel
	{
		private final Column[]	_columns;
		private final boolean		_objects;

		public TreeTableModelImpl(Column[] cols, boolean objects)
		{
			// A placeholder root stands in until setResults installs the real one.
			super(new Object());
			_columns = cols;
			_objects = objects;
		}

		public void setResults(TreeNode root)
		{
			this.root = root;
			// Announcing a structure change at the new root makes the tree reload everything below
			// it.
			fireTreeStructureChanged(root, new Object[]{ root }, 
				null,null);
		}

		public int getColumnCount() {
			return _columns.length;
		}

		public String getColumnName(int col) {
			return _columns[col].getName();
		}


		/**
		 * For a ValuesNode, an Integer in the column's data picks an element of the node's list or
		 * array. With the value [x, 5], a column holding 1 shows 5; without an index, column 0
		 * shows the whole value and the other columns show nothing.
		 */
		public Object getValueAt(Object node, int col)
		{
			Column column = _columns[col];

			if (node instanceof ValuesNode)
			{
				Object val = ((ValuesNode)node).getValue();
				int colIndex;
				
				if (column == null)
					colIndex = -1;
				else if (!(column.getData() instanceof Integer))
					colIndex = -1;
				else
					colIndex = ((Integer)column.getData()).intValue();
				
				if (val instanceof List && colIndex != -1)
					return ((List) val).get(colIndex);
				else if (val.getClass().isArray() && colIndex != -1)
					return Arrays.asList((Object[])val).get(colIndex);
				else 
					return col == 0 ? val : null;
			}

			// This relies on setResults having installed a CollectionNode root, which replaces the
			// placeholder.
			CollectionNode root = (CollectionNode)this.root;
			// Field columns are filled only for instances contained directly in the root
			// collection; nested instances, fields and the root show themselves in column 0 only.
			if (!(node instanceof InstanceNode &&
				root.objects.contains(((InstanceNode)node).instance)))
			{
				if (col > 0)
					return null;
				else
					return node;
			}
			else if (!(column.getData() instanceof FieldMetaData &&
				node instanceof InstanceNode))
				return null;

			FieldMetaData fmd = (FieldMetaData) column.getData();

			// The accessor is looked up by the metadata field index, so the accessor array must
			// follow the same field order as the metadata.
			FieldAccessor accessor = ((InstanceNode)node).accessor.
				getFieldAccessors()[fmd.getIndex()];

			return accessor.getValue(((InstanceNode)node).instance);
		}


		public Object getChild(Object parent, int index) {
			if (parent instanceof ResultNode)
			{
				ResultNode node = (ResultNode)parent;
				return node.getChildAt(index);
			}
			else
				return null;
		}


		public int getChildCount(Object parent) {
			if (parent instanceof ResultNode)
			{
				ResultNode node = (ResultNode)parent;
				return node.getChildCount();
			}
			else
				return 0;
		}

		public Class getColumnClass(int col) {
			
			// Column 0 reports the tree-table model type only in object mode; in every other case
			// the column reports Object.
			if (col == 0 && _objects)
				return com.belridex.ide.ui.treetable.TreeTableModel.class;
			else
				return Object.class;
		}
	
		public boolean	isLeaf(Object node)
		{
			if (node instanceof ResultNode)
			{
				return ((ResultNode)node).isLeaf();
			}
			else
				return getChildCount(node) == 0;
		}
	}

	/**
	 * Inner class so that nodes can reach the broker, the object-mode flag and the columns; each
	 * TreeNode method is derived from isLeaf and getChildren.
	 */
	private abstract class ResultNode
		implements TreeNode
	{
		final TreeNode		parent;
		final ClassAccessorFactory	factory;

		public ResultNode(TreeNode parent, ClassAccessorFactory factory)
		{
			this.parent  = parent;
			this.factory = factory;
		}

		protected abstract List	getChildren();

		/** TreeNode methods **/

		public Enumeration children()
		{
			if (isLeaf()) return null;
			List children = getChildren();
			if (children == null) return null;
			// The children are copied into a Vector because TreeNode requires an Enumeration.
			return new Vector(children).elements();
		}


		public boolean getAllowsChildren()
		{
			return !isLeaf();
		}


		public TreeNode	getChildAt(int index)
		{
			// Returns null instead of throwing when the index is past the end.
			if (isLeaf() || getChildren() == null ||
				index >= getChildren().size())
				return null;
			else
				return (TreeNode)getChildren().get(index);
		}


		public int getChildCount()
		{
			if (isLeaf() || getChildren() == null)
				return 0;
			else
				return getChildren().size();
		}


		public int getIndex(TreeNode node)
		{
			if (isLeaf() || getChildren() == null)
				return -1;
			else
				return getChildren().indexOf(node);
		}


		public TreeNode	getParent()
		{
			return parent;
		}
		
		/**
		 * Null elements are skipped, so a node can have fewer children than its collection has
		 * elements. In object mode a managed object becomes an InstanceNode; anything else becomes
		 * a ValuesNode over a list built from its shape.
		 */
		public List wrapObjectChildren(Collection objects)
		{
			List children = new ArrayList();
			Object inst;
			TreeNode node;
			for (Iterator iter = objects.iterator(); iter.hasNext();)
			{
				if ((inst = iter.next()) == null) continue;
				
				if (_objects && ImplHelper.isManagedType(_broker.getConfiguration(), inst.getClass()))
					node = new InstanceNode(inst, this, factory);
				else 
				{
					List l;
					if (inst instanceof List)
					{
						l = (List)inst;
					} 
					else if (inst instanceof Collection)
					{
						// Non-list collections are copied so that their elements can be reached by
						// index.
						l = new LinkedList((Collection)inst);
					} 
					else if (inst.getClass().isArray())
					{
						l = Arrays.asList((Object[])inst);
					}
					else if (inst instanceof Map)
					{
						// A map is projected onto the columns by name, in column order. With the
						// columns " ", name and age, the map {name: x, age: 3} becomes [null, x,
						// 3].
						l = new ArrayList();
						Map m = (Map)inst;
						for (int j = 0; j < _columns.length; j++)
						{
							l.add(m.get(_columns[j].getName()));
						}
					}
					else
					{
						// Any other single value is wrapped in a one-element list.
						l = new ArrayList();
						l.add(inst);
					}
					
					node = new ValuesNode(l, this);
				}
				
				children.add(node);
			}
			
			return children;		
		}
	}

	/**
	 * Used only as the root, built by setResults from the query results.
	 */
	private class CollectionNode
		extends ResultNode
		implements TreeNode
	{
		private List		children = null;
		private final Collection	objects;

		public CollectionNode(Collection objects, TreeNode parent,
			ClassAccessorFactory factory)
		{
			super(parent, factory);
			this.objects = objects;
		}

		public List getChildren()
		{
			List children;
			// The children are built once and cached, so expanding the node again reuses the same
			// node objects.
			if (this.children != null)
			{
				children = this.children;
			}
			else
				this.children = children = wrapObjectChildren(objects);
	
			return children;
		}

		/** TreeNode methods **/

		public boolean isLeaf()
		{
			return false;
		}


		public String toString()
		{
			// Empty text because the root row is hidden.
			return "";
		}
	}

	private class InstanceNode
		extends ResultNode
		implements TreeNode
	{
		private final Object		instance;
		private final ClassAccessor	accessor;
		private List		children = null;

		public InstanceNode(Object instance, TreeNode parent,
			ClassAccessorFactory factory)
		{
			super(parent, factory);
			this.instance        = instance;
			// One class accessor per instance, obtained from the shared factory for the instance's
			// class and the broker.
			this.accessor = factory.getClassAccessor(instance.getClass(), _broker);
		}

		/** TreeNode methods **/

		public boolean isLeaf()
		{
			return false;
		}


		public String toString()
		{
			// The row text is the class name, a colon, then the id text.
			return Strings.getClassName(instance.getClass()) +
				": " +  getIDString(instance);
		}
		
		/**
		 * Joins the values of the id's public, non-static, non-final fields of simple types with
		 * commas. An id holding the public fields 5 and eu gives "5,eu", in whatever order
		 * getFields returns them.
		 */
		private String getIDString(Object ob)
		{
			Object id = _broker.getObjectId(ob);
			
			// An instance with no object id shows an empty id text.
			if (id == null) 
				return "";
			
			try
			{
				StringBuffer idStr = new StringBuffer();
				Field[] fields = id.getClass().getFields();
				for (int i = 0; i < fields.length; i++)
				{
					int modifiers = fields[i].getModifiers();
					
					if (! Modifier.isPublic(modifiers) ||
						Modifier.isStatic(modifiers) ||
						Modifier.isFinal(modifiers))
					{
						continue;
					}
					
					Class type = fields[i].getType(); 
					
					if (type.isPrimitive() || 
						Number.class.isAssignableFrom(type) ||
						type.isArray() || 
						type == String.class ||
						type == java.util.Date.class ||
						type == java.sql.Date.class ||
						type == java.sql.Timestamp.class ||
						type == java.sql.Time.class)
					{
						if (idStr.length() > 0)
							idStr.append(',');
						
						idStr.append(fields[i].get(id));
					}
				}
				
				return idStr.toString();
			}
			catch (Exception ex)
			{
				// If any field cannot be read, the id's own string is shown instead.
				return "" + id;
			}
		}


		/**
		 * Lists leaf fields first and then the expandable ones, each group in accessor order, and
		 * caches the list after the first call.
		 */
		public synchronized List getChildren()
		{
			if (children != null)
				return children;
			FieldAccessor[] accessors = accessor.getFieldAccessors();
			children = new ArrayList(accessors.length);
			List collectionChildren = new ArrayList();
			for (int i = 0; i < accessors.length; i++)
			{
				FieldAccessor fa = accessors[i];
				FieldNode node = new FieldNode(instance, fa, this, factory);
				if (node.isLeaf())
					children.add(node);
				else
					collectionChildren.add(node);
			}

			children.addAll(collectionChildren);

			return children;
		}
	}

	/**
	 * A single field of one instance; its children come from the field's current value, read
	 * through the accessor.
	 */
	private class FieldNode
		extends ResultNode
		implements TreeNode
	{
		private final FieldAccessor	accessor;
		private final Object		instance;
		private List		children;

		public FieldNode(Object instance, FieldAccessor accessor,
			InstanceNode parent, ClassAccessorFactory factory)
		{
			super(parent, factory);
			this.accessor     = accessor;
			this.instance     = instance;
		}

		/** TreeNode methods **/

		public boolean isLeaf()
		{
			// A field is a leaf unless its declared type is a collection, a managed type or an
			// array. An array field still gets no children, because getChildren builds them only
			// for collection values and managed values.
			Class type = accessor.getType();
			if (!Collection.class.isAssignableFrom(type) &&
				!ImplHelper.isManagedType(_broker.getConfiguration(), type) &&
				!type.isArray())
				return true;
			return false;
		}


		public List getChildren()
		{
			if (isLeaf()) return null;
			// A field whose value is null caches nothing, so the value is read again on every
			// call.
			if (children != null) return children;

			Object val = getValue();
			if (val instanceof Collection)
				children = wrapObjectChildren((Collection)val);
			else if (val != null && ImplHelper.isManagedType(_broker.getConfiguration(), val.getClass()))
				children = wrapObjectChildren
					(Collections.singleton(val));

			return children;
		}
	
		public String toString()
		{
			// Gives text such as "(String)name=Bob" for a leaf; expandable fields omit the value.
			String str = "(" +
				Strings.getClassName(accessor.getType()) +
				")" + accessor.getName();
			if (isLeaf())
				str += "=" + getValue();
			return str;
		}

		public Object getValue()
		{
			return accessor.getValue(instance);
		}

		public String getFieldName()
		{
			return accessor.getName();
		}
		
		public Class getFieldType()
		{
			return accessor.getType();
		}
	}
	
	/**
	 * Always a leaf, so it has no accessor factory and never builds children; the table columns
	 * read its value.
	 */
	private class ValuesNode
		extends ResultNode
		implements TreeNode
	{
		private final Object _value;

		public ValuesNode(Object val, TreeNode parent)
		{
			super(parent, null);
			_value = val;	
		}

		/** TreeNode methods **/

		public boolean isLeaf()
		{
			return true;
		}


		public List getChildren()
		{
			return null;
		}
	
		public String toString()
		{
			return _value.toString();
		}

		public Object getValue()
		{
			return _value;
		}
		
	}

	/**
	 * The data is the FieldMetaData for columns built from metadata, an Integer list index for
	 * value rows, or null for the tree column.
	 */
	public static class Column
	{
		private String _name;
		private Object _data;

		public Column(String name, Object data) 
		{
			_name = name;
			_data = data;
		}
		
		public String getName()
		{
			return _name;
		}
		
		public Object getData()
		{
			return _data;
		}
	}
}
