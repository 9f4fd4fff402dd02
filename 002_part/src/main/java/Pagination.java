import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Plain holder of print layout settings; every field is public and set by callers.
 */
public class Pagination
{
	public int m_iMode = 0;					// print mode
	public Rectangle m_rectAllPages;		// *** In PAGE coordinates: the sectioned up graphical area we have to print
	public Dimension m_dimAllPages;			// page surface dims
	public Dimension m_dimUsedPage;			// print page dims for export
	public int m_iOrder;					// page order
	public int m_iOverlap;					// if we overlap pages
	/**
	 * Starts at -1, unlike the other int settings, which start at 0.
	 */
	public int m_iOrientation = -1;         // user specified portrait / landscape
	public int m_iPagesWide;                // number of pages printable horz
	public int m_iPagesTall;                // num of pages printable vert
	public boolean m_bFrame;				// show a frame
	public int m_iMarginLeft;
	public int m_iMarginTop;
	public int m_iMarginRight;
	public int m_iMarginBottom;
	public int m_iHeaderHeight;
	public int m_iFooterHeight;
	public boolean m_bDepartments;
	public Rectangle m_rectDept;
	public int m_iDeptPos;
	public boolean m_bDeptRepeat;
	/**
	 * Departments and phases default to horizontal and vertical layout respectively.
	 */
	public boolean m_bDeptHorz = true;
	public boolean m_bPhases;
	public Rectangle m_rectPhase;
	public int m_iPhasePos;
	public boolean m_bPhaseRepeat;
	public boolean m_bPhaseVert = true;
	public Vector m_Pages;        // list of pages
}
