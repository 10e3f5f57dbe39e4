/*
 * Shows a Swing panel where the user picks classes from a tree built out of class-path
 * directories, and resolves the chosen .class files to Class objects. The static pickClasses
 * methods find root directories from the loader (its URLs, the URL sub-loaders of a
 * MultiClassLoader, or java.class.path), wrap the picker in a modal dialog and block until it is
 * disposed. ClassTreeNode reads each directory from disk the first time its children are asked for
 * and then keeps them, sorted by FileNameComparator. Typing in the search field selects the first
 * node whose dotted name contains the text. selectClass sets the selected flag that pickClasses
 * checks after the dialog closes, and only then does getSelectedClasses parse the chosen files
 * with serp and load them without initializing them.
 */
package com.belridex.ide.ui;

import com.belridex.ide.ui.swing.XButton;
import com.belridex.ide.ui.swing.XDefaultTreeCellRenderer;
import com.belridex.ide.ui.swing.XDialog;
import com.belridex.ide.ui.swing.XLabel;
import com.belridex.ide.ui.swing.XPanel;
import com.belridex.ide.ui.swing.XScrollPane;
import com.belridex.ide.ui.swing.XTextField;
import com.belridex.ide.ui.swing.XTree;
import com.belridex.ide.util.ClassIconBuilder;
import com.belridex.ide.util.IdeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.openjpa.lib.util.Localizer;
import org.apache.openjpa.lib.util.MultiClassLoader;

import serp.bytecode.BCClass;
import serp.bytecode.Project;

/**
 * Provides a way for the user to pick one or more classes from the classpath.
 */
public class ClassPicker
    extends XPanel
{
    /**
     * Supplies the localized texts for labels, actions and the dialog title.
     */
    private static final Localizer _loc = Localizer.forPackage (ClassPicker.class);
    /**
     * Suffix used both to recognize class files and to strip them down to a display name.
     */
    private static final String CLASS = ".class";

    private final ClassPickerTree tree;
    /**
     * Used only by getSelectedClasses to turn class names into Class objects; the tree's roots are
     * found separately.
     */
    private final ClassLoader loader;
    /**
     * serp project that parses class files so the declared class name is read from the bytecode.
     */
    private final Project project = new Project ();
    /**
     * Maps a lowercased query to the node it found. A miss stores null, which reads the same as an
     * absent key, so that query is searched again next time.
     */
    private final Map searchCache = new HashMap ();
    /**
     * Set by setDialog; selectClass and cancelClass dispose it, which ends the modal show in
     * pickClasses.
     */
    private JDialog dialog = null;
    /**
     * Becomes true only in selectClass; pickClasses reads it after the dialog closes to tell a
     * selection from a cancel or a window close.
     */
    private boolean selected = false;


    private final Action selectAction;
    private final Action cancelAction;

    /**
     * Passing null files leaves the tree with the roots it took from the thread's context class
     * loader.
     */
    public ClassPicker (ClassLoader loader, boolean allowMulti)
    {
	this (loader, null, allowMulti);
    }

    public ClassPicker (ClassLoader loader, File[] files, boolean allowMulti)
    {
	super (new BorderLayout ());

	this.loader = loader;

	// The no-argument tree takes its roots from the context class loader rather than the loader
	// argument; setPaths below replaces them when files is not null.
	tree = new ClassPickerTree ();

	selectAction = new AbstractAction (allowMulti
	    ? _loc.get ("select-classes").getMessage ()
	    : _loc.get ("select-class").getMessage ())
	{
	    public void actionPerformed (ActionEvent e)
	    {
		// The search field calls this on Enter even while the action is disabled.
		if (isEnabled ())
		    selectClass ();
	    }
	};
	// Stays disabled until the tree selection listener sees a leaf class node selected.
	selectAction.setEnabled (false);

	cancelAction = new AbstractAction (allowMulti
	    ? _loc.get ("select-classes-cancel").getMessage ()
	    : _loc.get ("select-class-cancel").getMessage ())
	{
	    public void actionPerformed (ActionEvent e)
	    {
		cancelClass ();
	    }
	};

	add (new InfoLabel (allowMulti
	    ? _loc.get ("choose-classes").getMessage ()
	    : _loc.get ("choose-class").getMessage (),
	    allowMulti
	    ? _loc.get ("choose-classes-desc").getMessage ()
	    : _loc.get ("choose-class-desc").getMessage ()),
	    BorderLayout.NORTH);

	add (new XScrollPane (tree), BorderLayout.CENTER);

		// Each edit of the document reruns search with the whole current text, not just the
		// changed part.
		final JTextField search = new XTextField (20);
        JPanel searchPanel = new XPanel(new BorderLayout ());
        searchPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		add(searchPanel, BorderLayout.SOUTH);
        searchPanel.add(search, BorderLayout.CENTER);
		JLabel label = new XLabel(_loc.get("choose-class-search").getMessage());
        label.setBorder(new EmptyBorder(0, 10, 0, 10));
        searchPanel.add(label, BorderLayout.WEST);

		search.getDocument ().addDocumentListener (new DocumentListener ()
		{
			public void insertUpdate (DocumentEvent event)
			{
				search (search.getText ());
			}

			public void removeUpdate (DocumentEvent event)
			{
                search (search.getText ());
			}

			public void changedUpdate (DocumentEvent event) 
			{
				search (search.getText ());
			}
		});
		
            		// Pressing Enter in the search field fires selectAction, whose own isEnabled
            		// check keeps a search with no class selected from closing the dialog.
            		search.addActionListener (selectAction);

	tree.addMouseListener (new MouseAdapter ()
	{
	    public void mouseClicked (MouseEvent e)
	    {
		// A single click is left to the tree's normal selection handling.
		if (e.getClickCount () < 2)
		    return;

		TreePath selPath = tree.getPathForLocation (e.getX (), e.getY ());
		// A double click on a package row is ignored here, so the tree can still expand or
		// collapse it.
		if (selPath == null || !((TreeNode)selPath.getLastPathComponent ()).isLeaf ())
		    return;

		if (selectAction.isEnabled ())
		    selectAction.actionPerformed (new ActionEvent (e, 0, ""));
	    }
	});

	    // Does nothing when files is null, keeping the context-loader roots built above.
	    tree.setPaths (files);

        setAllowMultipleSelection(allowMulti);

	// Only the first selected path decides whether selecting is allowed. Later paths in a multiple
	// selection may be packages; getSelectedClasses skips them.
	tree.addTreeSelectionListener (new TreeSelectionListener ()
	{
	    public void valueChanged (TreeSelectionEvent e)
	    {
		TreePath[] paths = tree.getSelectionPaths ();

		if (paths == null || paths.length == 0)
		{
		    selectAction.setEnabled (false);
		    return;
		}

		Object last = paths[0].getLastPathComponent ();
		// In this tree a leaf is a non-directory, and the only files let in as children are .class
		// files.
		if (last instanceof ClassTreeNode && ((ClassTreeNode)last).isLeaf ())
		{
		    selectAction.setEnabled (true);
		}
		else
		{
		    selectAction.setEnabled (false);
		}
	    }
	});
    }
    
    /**
     * Disposing the modal dialog makes its blocking show call in pickClasses return.
     */
    public void selectClass ()
    {
    	selected = true;
    	if (dialog != null)
    		dialog.dispose ();
    }
    
    /**
     * Leaves selected false, so pickClasses returns null.
     */
    public void cancelClass ()
    {
    	if (dialog != null)
    		dialog.dispose ();
    }
    
    public void setDialog (JDialog dialog)
    {
    	this.dialog = dialog;
    }
    
    public void setAllowMultipleSelection (boolean allowMulti)
    {
        if (allowMulti)
        	tree.getSelectionModel ().setSelectionMode (TreeSelectionModel.
            DISCONTIGUOUS_TREE_SELECTION);
        else
        	tree.getSelectionModel ().setSelectionMode (TreeSelectionModel.
            SINGLE_TREE_SELECTION);
    }

    /**
     * @return true if this folder contains any package or class files.
     */
    private static boolean isClassDirectory (File dir)
    {
	// Only the immediate entries are checked: one subdirectory or one .class file is enough,
	// whatever that subdirectory holds.
	if (!dir.isDirectory ())
	    return false;

	File[] files = dir.listFiles ();
	if (files == null || files.length == 0)
	    return false;

	for (int i = 0; i < files.length; i++)
	{
	    if (files[i].isDirectory ())
		return true;
	    if (files[i].getName ().endsWith (CLASS))
		return true;
	}

	return false;
    }

    /**
     * @param file
     * @return a class name by stripping the .class from the file name, and
     *         replacing the $ with a . as appropriate.
     */
    private static String getBaseClassName (File file)
    {
	// Turns a name like "Outer$Inner.class" into "Outer.Inner"; a directory name such as "com"
	// comes back unchanged.
	String name = file.getName ();
	String end = CLASS;
	if (name.endsWith (end))
	{
	    name = name.substring (0, name.length () - end.length ());
	}
	name = name.replace ('$', '.');
	return name;
    }


     private void search(String searchString)
	{
		// An empty field keeps the current selection.
		if(searchString == null || searchString.length() == 0)
			return;

		TreePath foundPath = null;

		// Both sides are lowercased, so "picker" finds a name containing "ClassPicker".
		searchString = searchString.toLowerCase();

		TreeNode found = (TreeNode) searchCache.get(searchString);

		// A cache miss walks the model; this can load every directory under the roots from disk.
		if(found == null)
			searchCache.put(searchString, found = search(searchString, (TreeNode) tree.getModel().getRoot()));
        
		if(found != null)
		{
			List path = new ArrayList();
			// Walks parent links from the match up to the root (whose parent is null) and then
			// reverses, because TreePath needs the root first.
			for(TreeNode node = found; node != null; node = node.getParent())
				path.add(node);

			java.util.Collections.reverse(path);
			foundPath = new TreePath(path.toArray());
		}

		// Reselecting only when the match changes stops every keystroke that finds the same node
		// from firing selection events and scrolling again.
		if(foundPath != null &&
           (tree.getSelectionPath() == null || !tree.getSelectionPath().equals(foundPath)))
		{    
			tree.makeVisible(foundPath);
			tree.setSelectionPath(foundPath);
			tree.scrollPathToVisible(foundPath);
			int row = tree.getRowForPath(foundPath);
			tree.scrollRowToVisible(row);
			// The second scroll also brings up to ten rows below the match into view, so the match
			// is not pinned to the bottom edge.
			tree.scrollRowToVisible(row + 10);
		}
	}

	/**
	 * Checks all direct children of a node before descending, then searches each child's subtree
	 * in order. A match at one level therefore wins over deeper ones under the same parent. The
	 * first match in this order is returned.
	 */
	private TreeNode search (String searchString, TreeNode node)
	{
		int size = node.getChildCount();
		if(size == 0)
			return null;

		for(Enumeration childs = node.children(); childs.hasMoreElements();)
		{
			// Every node in this model is a ClassTreeNode, so the cast holds for all children.
			ClassTreeNode child = (ClassTreeNode) childs.nextElement();
			// The full name joins the names of all ancestor ClassTreeNodes, the synthetic root's
			// included, so a query can match a package part as well as the class's own name.
			if(child.getFullName().toLowerCase().indexOf(searchString) != -1)
				return child;
		}

		for(Enumeration childs = node.children(); childs.hasMoreElements();)
		{
			TreeNode child = (TreeNode) childs.nextElement();
			TreeNode found = search(searchString, child);
			if(found != null)
				return found;
		}

		return null;
	}

    /**
     * @return the classes selected by this member.
     */
    public Class[] getSelectedClasses ()
	throws ClassNotFoundException
    {
	// Gathers the files behind the selected nodes; with no selection the result is an empty array.
	List fileList = new ArrayList ();
	TreePath[] paths = tree.getSelectionPaths ();
	for (int i = 0;
				paths != null && i < paths.length; i++)
	{
	    Object last = paths[i].getLastPathComponent ();
	    if (last instanceof ClassTreeNode)
		fileList.add (((ClassTreeNode)last).getFile ());
	}

	List classList = new ArrayList ();
	for (Iterator i = fileList.iterator (); i.hasNext ();)
	{
	    File file = (File)i.next ();
	    // Package directories selected along with classes are dropped here.
	    if (file.isFile () && file.getName ().endsWith (CLASS))
	    {
		// Reading the name from the bytecode gives the real binary name, which the $-to-dot
		// display names and the directory chain do not give reliably.
		BCClass clazz = project.loadClass (file);
		String name = clazz.getName ();
		if (name != null)
		{
		    // initialize=false loads the class without running its static initializers. A class
		    // the loader cannot find throws ClassNotFoundException and aborts the whole call.
		    classList.add (Class.forName (name, false, loader));
		}
	    }
	}

	return (Class[])classList.toArray (new Class[0]);
    }

    private static File[] parseClassPath (String classPath)
    {
	List path = new ArrayList ();
	// Splits on the platform separator, ':' on Unix and ';' on Windows. For "a:b" where only a
	// exists, the result is [a].
	StringTokenizer tok = new StringTokenizer (classPath,
	    System.getProperty ("path.separator"));
	while (tok.hasMoreTokens ())
	{
	    String fileName = tok.nextToken ();
	    if (fileName == null || fileName.length () == 0)
		continue;
	    File file = new File (fileName);
	    if (!file.exists ())
		continue;
	    path.add (file);
	}

	return (File[])path.toArray (new File[path.size ()]);
    }

    public static Class pickClass (Component parent, ClassLoader loader)
	throws ClassNotFoundException
    {
	// Single-selection pick; null means the dialog was closed without selecting.
	Class[] c = pickClasses (parent, loader, false);
	if (c != null && c.length > 0)
	    return c[0];
	return null;
    }

    public static Class[] pickClasses (Component parent, ClassLoader loader)
	throws ClassNotFoundException
    {
	return pickClasses (parent, loader, true);
    }
    
    /**
     * Lets callers holding a URLClassLoader use the same general method.
     */
    public static Class[] pickClasses (Component parent, URLClassLoader loader)
	throws ClassNotFoundException
    {
	return pickClasses (parent, loader, true);
    }
    
    public static Class[] pickClasses (Component parent, ClassLoader loader, boolean allowMulti)
	throws ClassNotFoundException
    {
	return pickClasses (parent, extractRoots (loader), loader, allowMulti);
    }

    private static File[] extractRoots (ClassLoader loader)
    {
	File[] files;
	// The URLClassLoader check comes first; other loaders fall back to the JVM's java.class.path
	// property.
	if (loader instanceof URLClassLoader)
	    files = extractRoots ((URLClassLoader)loader);
	else if (loader instanceof MultiClassLoader)
	    files = extractRoots ((MultiClassLoader)loader);
	else
	    files = parseClassPath (System.getProperty ("java.class.path"));
	return files;
    }

    private static File[] extractRoots (MultiClassLoader loader)
    {
	List fileList = new ArrayList ();
	ClassLoader[] subs = loader.getClassLoaders ();
	// Only URLClassLoader sub-loaders add roots; sub-loaders of any other type are left out.
	for (int i = 0; subs != null && i < subs.length; i++)
	{
	    if (subs[i] instanceof URLClassLoader)
	    {
		File[] files = extractRoots ((URLClassLoader)subs[i]);
		if (files != null)
		    fileList.addAll (Arrays.asList (files));
	    }
	}

	return (File[])fileList.toArray (new File[fileList.size ()]);
    }

    private static File[] extractRoots (URLClassLoader loader)
    {
	URL[] urls = loader.getURLs ();
	List files = new ArrayList ();
	// Every URL becomes a File, jar URLs included. setPaths only expands directories, so jar
	// entries add no nodes.
	for (int i = 0; urls != null && i < urls.length; i++)
	{
	    // The URL form escapes characters such as spaces (%20), which the file name needs decoded;
	    // a URL that is no valid URI with a path keeps its plain file part.
	    try
	    {
		files.add (new File (urls[i].toURI ().getPath ()));
	    }
	    catch (Exception e)
	    {
		files.add (new File (urls[i].getFile ()));
	    }
	}
	return (File[])files.toArray (new File[0]);
    }

    public static Class pickClass (Component parent, File[] paths, ClassLoader loader)
	throws ClassNotFoundException
    {
	Class[] c = pickClasses (parent, paths, loader, false);
	if (c != null && c.length > 0)
	    return c[0];
	return null;
    }

    public static Class[] pickClasses (Component parent, File[] paths, ClassLoader loader)
	throws ClassNotFoundException
    {
	return pickClasses (parent, paths, loader, true);
    }

    public static Class[] pickClasses (Component parent, File[] paths, ClassLoader loader, boolean allowMulti)
	throws ClassNotFoundException
    {
	ClassPicker picker = new ClassPicker (loader, paths, allowMulti);
	picker.setPreferredSize (new Dimension (400, 400));

	JButton select = new XButton (picker.selectAction);
	JButton cancel = new XButton (picker.cancelAction);
	// The dialog gets an owner only when the parent's window is a Frame; otherwise it has no
	// owner.
	Frame frame = parent == null ? null :
	    SwingUtilities.getWindowAncestor (parent) instanceof Frame ?
	    (Frame)SwingUtilities.getWindowAncestor (parent) : null;
	JDialog dialog = new XDialog (frame, _loc.get ("choose-classes").getMessage (), true);
	// Closing the window disposes the dialog the same way cancel does, leaving selected false.
	dialog.setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);

	Container content = dialog.getContentPane ();
	JPanel panel = new XPanel (new BorderLayout ());
	content.add (panel);
	panel.add (picker, BorderLayout.CENTER);
	JPanel buttons = new XPanel (new FlowLayout ());
	buttons.add (cancel);
	buttons.add (select);
	panel.add (buttons, BorderLayout.SOUTH);

	// This must happen before show, which blocks; the actions dispose the dialog through this
	// reference.
	picker.setDialog (dialog);
	if (dialog.getRootPane () != null)
    		dialog.getRootPane ().setDefaultButton (select);
	dialog.pack ();
	// This fixed size overrides the size that pack computed.
	dialog.setSize (400, 400);
	dialog.setResizable (true);
	IdeUtils.center (dialog, parent);
	// A modal show blocks here until selectClass, cancelClass or the window close disposes the
	// dialog.
	dialog.show ();
	
	if (!picker.selected)
		return null;
	return picker.getSelectedClasses ();
    }

    private static class ClassPickerTreeModel
	extends DefaultTreeModel
    {
	public ClassPickerTreeModel (TreeNode root)
	{
	    super (root);
	}
    }

    /**
     * Tree node wrapping a File; the root is synthetic and lists the class-path roots, while every
     * other node is a package directory or a .class file.
     */
    private static class ClassTreeNode
	implements TreeNode
    {
	private final TreeNode parent;
	private final File file;
	private String fullName = null;
	private ClassTreeNode[] children = null;

	/**
	 * The root's file is a "." placeholder, and its children are fixed from the given array
	 * instead of being read from disk.
	 */
	public ClassTreeNode (File[] childFiles)
	{
	    this.parent = null;
	    this.file = new File (".");

	    List childs = new ArrayList ();
	    for (int i = 0; childFiles != null && i < childFiles.length; i++)
		childs.add (new ClassTreeNode (this, childFiles[i]));
	    this.children = (ClassTreeNode[])childs.toArray (new ClassTreeNode[0]);
	}

	/**
	 * Computed once and cached; for a node under packages com and foo it is foo's full name, a
	 * dot, and this node's name.
	 */
	public String getFullName ()
	{
	    if (fullName != null)
		return fullName;

	    String name = toString ();
	    TreeNode parent = getParent ();
	    for (; parent instanceof ClassTreeNode; parent = parent.getParent ())
		name = parent.toString () + "." + name;
	    fullName = name;

	    return name;
	}

	/**
	 * Returns false for every node, so the renderer always shows the class icon.
	 */
	public boolean isInterface ()
	{
	    return false;
	}

	public File getFile ()
	{
	    return file;
	}

	/**
	 * Children of nodes built this way are read lazily by getChildren.
	 */
	public ClassTreeNode (TreeNode parent, File file)
	{
	    this.parent = parent;
	    this.file = file;
	}

	/**
	 * Any non-directory counts as a leaf, including a path that no longer exists.
	 */
	public boolean isLeaf ()
	{
	    return !file.isDirectory ();
	}

	public boolean getAllowsChildren ()
	{
	    return true;
	}

	/**
	 * Children are read once and cached, so later changes on disk do not show in the tree.
	 */
	public ClassTreeNode[] getChildren ()
	{
	    if (children != null)
		return children;

	    if (!file.isDirectory ())
		return children = new ClassTreeNode[0];

	    File[] childFiles = file.listFiles ();
	    // The TreeSet orders entries the way FileNameComparator does: directories first, then by
	    // display name.
	    Set childSet = new TreeSet (new FileNameComparator ());
	    childSet.addAll (Arrays.asList (childFiles));
	    List childList = new ArrayList ();
	    for (Iterator i = childSet.iterator (); i.hasNext ();)
	    {
		File f = (File)i.next ();
		String name = f.getName ();

		// Keeps only directories holding packages or classes, and .class files.
		if (!isClassDirectory (f) && !name.endsWith (CLASS))
		    continue;

		boolean isValid = true;
		/* this is used to filter out anonymous inner classes, e.g., com.foo.MyClass$1.class, etc. */
		int index = name.lastIndexOf ('$');
		if(index != -1)
		{
			try
			{
				Integer.parseInt(name.substring(index + 1, name.lastIndexOf('.')));
				isValid = false;
			}catch(Exception e)
			{
				/* can be ignored */
			}
		}
		if(isValid)
			childList.add (new ClassTreeNode (this, f));
	    }
	    return children = (ClassTreeNode[])childList.toArray (new ClassTreeNode[childList.size ()]);
	}

	public TreeNode getParent ()
	{
	    return parent;
	}

	public int getChildCount ()
	{
	    return getChildren ().length;
	}

	public Enumeration children ()
	{
	    // Returns an enumeration over a fresh Vector copied from the cached array.
	    return new Vector (Arrays.asList (getChildren ())).elements ();
	}

	public TreeNode getChildAt (int index)
	{
	    return getChildren ()[index];
	}

	public int getIndex (TreeNode node)
	{
	    // Nodes do not override equals, so this finds the index by identity.
	    return Arrays.asList (getChildren ()).indexOf (node);
	}

	/**
	 * Serves as the text the renderer shows and as each part of getFullName.
	 */
	public String toString ()
	{
	    return getBaseClassName (file);
	}
    }

    /**
     * Public tree that shows class directories under the given roots, hiding the synthetic root
     * node.
     */
    public static class ClassPickerTree
	extends XTree
    {
	public ClassPickerTree ()
	{
	    // With no arguments, the roots come from the current thread's context class loader.
	    this (Thread.currentThread ().getContextClassLoader ());
	}

	public ClassPickerTree (ClassLoader loader)
	{
	    this (extractRoots (loader));
	}

	public ClassPickerTree (File[] paths)
	{
	    setRootVisible (false);
	    setShowsRootHandles (true);
	    setCellRenderer (new ClassRenderer ());
	    if (paths != null)
		setPaths (paths);
	}

	/**
	 * Only directory roots are expanded: each child that isClassDirectory accepts becomes a
	 * top-level node. Class files directly inside a root and non-directory roots add nothing.
	 */
	public void setPaths (File[] paths)
	{
	    if (paths == null)
		return;

	    // set the tree root to the set of files which have classes.
	    Set pathList = new TreeSet (new FileNameComparator ());
	    for (int i = 0; i < paths.length; i++)
	    {
		if (paths[i].isDirectory ())
		{
		    File[] subs = paths[i].listFiles ();
		    for (int j = 0; subs != null && j < subs.length; j++)
		    {
			if (isClassDirectory (subs[j]))
			    pathList.add (subs[j]);
		    }
		}
	    }

	    ClassTreeNode root = new ClassTreeNode ((File[])pathList.
		    toArray (new File[0]));
	    // Installing a new model replaces the old tree contents, dropping any selection and
	    // expanded state.
	    setModel (new ClassPickerTreeModel (root));
	}

	private final static class ClassRenderer
	    extends XDefaultTreeCellRenderer
	{
	    private final static Icon interfaceIcon =
		ClassIconBuilder.makeIcon ('I', new Color (0x5C4AA0), false);
	    private final static Icon classIcon =
		ClassIconBuilder.makeIcon ('C', new Color (0x5D9D6E), false);

	    public Component getTreeCellRendererComponent (JTree tree,
		Object value, boolean sel, boolean expanded, boolean leaf,
		int row, boolean hasFocus)
	    {
		Component c = super.getTreeCellRendererComponent (tree, value,
		    sel, expanded, leaf, row, hasFocus);
		// Only leaf class nodes get a custom icon; package rows keep the default folder icons.
		if (c instanceof JLabel && leaf && value instanceof ClassTreeNode)
		{
		    if (((ClassTreeNode)value).isInterface ())
			((JLabel)c).setIcon (interfaceIcon);
		    else
			((JLabel)c).setIcon (classIcon);
		}
		return c;
	    }
	}
    }

    /**
     * Directories sort before files, then entries sort by display name, then path. Null sorts last.
     */
    private final static class FileNameComparator
	implements Comparator
    {
	public int compare (Object o1, Object o2)
	{
	    if (o1 == o2)
		return 0;
	    else if (o1 == null)
		return 1;
	    else if (o2 == null)
		return -1;

	    File f1 = (File)o1;
	    File f2 = (File)o2;

	    /* directories first */
	    if (f1.isDirectory () && !f2.isDirectory ())
		return -1;
	    else if (f2.isDirectory () && !f1.isDirectory ())
		return 1;

	    String n1 = getBaseClassName (f1);
	    String n2 = getBaseClassName (f2);

	    int c = n1.compareTo (n2);
	    // Breaking ties by path keeps two same-named package directories from different roots as
	    // separate entries in a TreeSet.
	    return c != 0 ? c : f1.getPath ().compareTo (f2.getPath ());
	}
    }

    /**
     * Test harness.
     */
    public static void main (String[] args)
	throws Exception
    {
	// Prints "null" when the dialog is cancelled or closed.
	Class c = pickClass (null, Thread.currentThread ().
	    getContextClassLoader ());
	System.out.println ("Selected class: " + c);
    }

}
