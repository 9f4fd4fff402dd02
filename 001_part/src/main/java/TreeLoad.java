/*
 * Rebuilds a tree control's items from an XML tree file. LoadFromXmlFile resets the root, parses
 * the whole stream and stores the root path. LoadChildren then recurses over the element nodes,
 * registering icons and creating one item with attached DataTreeItem data per item element. The
 * tree's initalise runs in a finally block, so it is called even when opening or parsing throws.
 */
import java.awt.Image;
import java.io.BufferedInputStream;
import java.net.URL;

/**
 * Reads a tree file into TreeControlItems:
 * <tree path=".."> holds <icon ext=".." png="base64"/> and nested
 * <item name=".." type=".." path=".." shortcut="child|parent"> elements.
 */
public class TreeLoad
{
    /**
     * Supplies the tree control and the icon registries used while loading.
     */
    private IgxProjTree m_applet;

    public TreeLoad(IgxProjTree applet)
    {
        m_applet = applet;
    }

    public void LoadFromXmlFile(TreeControlItem root, URL url) throws Exception
    {
        // The root gets its data and loses the "..." placeholder first, so highlightPath and
        // clicks work even when the file cannot be read.
        DataTreeItem rootData = new DataTreeItem(null, "folder", false, DataTreeItem.SHORTCUT_CHILD);
        root.SetUserData(rootData);
        // Each removal from the front also clears that child's parent link, until no children
        // remain.
        while (!root.isEmpty())
        {
            root.removeElement(root.getChildAt(0));
        }

        try
        {
            TinyXMLNode doc = new TinyXMLNode();
            // The inner finally closes the stream even when parsing fails, and the exception then
            // still passes through the outer finally.
            BufferedInputStream is = new BufferedInputStream(url.openStream());
            try
            {
                doc.Read(is);
            }
            finally
            {
                is.close();
            }

            // The root path is null when the tree element has no path attribute.
            rootData.m_path = doc.Attributes.getProperty("path");
            LoadChildren(root, doc);
        }
        finally
        {
            m_applet.m_tree.initalise();
        }
    }

    private void LoadChildren(TreeControlItem parent, TinyXMLNode node)
    {
        for (int i = 0; i < node.Children.size(); i++)
        {
            TinyXMLNode child = (TinyXMLNode) node.Children.elementAt(i);
            // Text and other non-element nodes are skipped. Elements named neither icon nor item
            // are skipped too, together with everything nested inside them.
            if (child.Type != TinyXMLNode.ELEMENT)
            {
                continue;
            }

            if (child.Name.equals("icon"))
            {
                m_applet.AddPngToMapForExt(child.Attributes.getProperty("ext"), child.Attributes.getProperty("png"));
            }
            else if (child.Name.equals("item"))
            {
                String path = child.Attributes.getProperty("path");
                // A missing type attribute counts as "document".
                String type = child.Attributes.getProperty("type", "document");
                String shortcut = child.Attributes.getProperty("shortcut");

                Image icon = null;
                // The extension is whatever follows the last dot, so "a/b.pdf" gives "pdf". When
                // no file icon results, the icon registered for the type is used instead.
                if (type.equals("file") && path != null && path.lastIndexOf('.') >= 0)
                {
                    icon = m_applet.AddFileIcon(path.substring(path.lastIndexOf('.') + 1));
                }
                if (icon == null)
                {
                    icon = IgxProjTree.GetIcon(type);
                }

                TreeControlItem item = new TreeControlItem(m_applet.m_tree, child.Attributes.getProperty("name", ""), icon);
                // The shortcut flag is just the attribute's presence. The value "parent" selects
                // SHORTCUT_PARENT and any other value selects SHORTCUT_CHILD.
                item.SetUserData(new DataTreeItem(path, type, shortcut != null,
                    "parent".equals(shortcut) ? DataTreeItem.SHORTCUT_PARENT : DataTreeItem.SHORTCUT_CHILD));
                parent.addElement(item);
                // Recursion follows the element nesting, so nested item elements become child
                // rows.
                LoadChildren(item, child);
            }
        }
    }
}
