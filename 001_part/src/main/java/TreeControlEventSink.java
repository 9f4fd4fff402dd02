/**
 * Client callback for TreeControl clicks: receives an event code, the item and the shift flag; a
 * nonzero result stops further handling.
 */
public interface TreeControlEventSink
{
    public final static int EVENT_AFTER_EXPAND_FOLDER   = 1;
    public final static int EVENT_AFTER_CLICK           = 2;
    public final static int EVENT_AFTER_DOUBLE_CLICK    = 3;

    abstract int OnTreeControlEvent(
        TreeControl treeControl,
        int event, 
        Object object,
        boolean modifiers);

}
