import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class PlayerTest
{
    static XMLPlayer open(String szPage) throws Exception
    {
        return (XMLPlayer) AppletViewer.open(new File("examples/" + szPage).getAbsoluteFile().toURI().toURL(), "_blank");
    }

    @Test
    public void startLoadsTheDrawingUnderTheToolbar() throws Exception
    {
        XMLPlayer player = open("player.htm");
        assertNotNull(player.getData());
        // a failed load removes the canvas and leaves only the toolbar
        assertSame(player, player.getCnvs().getParent());
        assertEquals("o2c-0001", player.getData().m_szUID);
    }
}
