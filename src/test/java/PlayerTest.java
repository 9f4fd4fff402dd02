import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class PlayerTest
{
    @After
    public void tearDown()
    {
        Pages.closeAll();
    }

    @Test
    public void startLoadsTheDrawingUnderTheToolbar() throws Exception
    {
        XMLPlayer player = (XMLPlayer) Pages.open("examples/proc/o2c.htm");
        assertNotNull(player.getData());
        // a failed load removes the canvas and leaves only the toolbar
        assertSame(player, player.getCnvs().getParent());
        assertEquals("o2c-0001", player.getData().m_szUID);
    }
}
