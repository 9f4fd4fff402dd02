/*
 * Builds dash patterns and layered outline strokes for drawing shapes, prints the canvas, supplies
 * a pan cursor, and tiles a rotated watermark. printCnvs runs a print dialog, rebuilds the page so
 * the whole sheet is imageable, and hands the printer job a local printPageable. That class slices
 * the document into a grid of pages, either by a zoom or by a stored Pagination. For each page it
 * draws repeated department and phase strips, headers and footers, the body, and the watermark.
 * Printing shares the m_scale factor with getStroke, so dash lengths grow while the graphics are
 * scaled down by the same factor.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

public class J12Util implements JUtil
{
  /**
   * Player that supplies the canvas, applet parameters, URL display and the source image for the
   * pan cursor.
   */
  private XMLPlayer m_player;
  /**
   * Print supersampling factor: getStroke multiplies dash lengths by it while printing, and the
   * print paths scale the Graphics by 1/m_scale before drawing document data.
   */
  private int	m_scale = 4;
  /**
   * Cached by getPanCursor so the cursor is built at most once per instance.
   */
  private Cursor m_panCursor = null;

  public int getPrintScale() { return m_scale; }

  public J12Util(XMLPlayer p)
  {
    m_player = p;
  }

  /**
   * Builds the dash array for a BasicStroke. Lengths scale with the line width, which is floored
   * at 1. For example, width 3, round dots, not printing gives w=3 and sq=1, gp=3 after doubling,
   * so style 1 is {18, 18}; square dots give {36, 12}.
   */
  private float []getStroke(float lineWidth, int lineStyle, boolean bSquareDots)
  {
    // The width used for dash lengths is never below 1, so thin or zero widths still get a visible
    // pattern.
    float w = 1;
    if (lineWidth > w)
      w = lineWidth;
    // when printing, scale the pattern up by the print scale
    if (m_player.m_cnvs.m_bPrnt)
      w *= m_scale;
    float sq = 1;
    float gp = 1;
    if (!bSquareDots)
    {
      sq = (float)0.5;
      gp = (float)1.5;
    }
    // The test uses the raw lineWidth, not w, so widths above 20 keep the base factors; e.g. width
    // 25, square dots, style 2 gives {25, 25}.
    if (lineWidth <= 20)
    {
      sq *= 2;
      gp *= 2;
    }

    switch (lineStyle)
    {
      case 1 : //"-"
	return (new float []{  6*w*sq, 2*w*gp }); 
      case 2 : //":"
	return (new float []{  w*sq, w*gp });
      case 3 : //"-·"
	return (new float []{  4*w*sq, w*gp, w*sq, w*gp });
      case 4 : //"-··"
	return (new float []{  4*w*sq, w*gp, w*sq, w*gp, w*sq, w*gp });
      case 5 : //"-- ·"
	return (new float []{  4*w*sq, w*gp, 4*w*sq, w*gp, w*sq, w*gp });
      case 6 : //"---"
	return (new float []{  4*w*sq, 2*w*gp });
      case 7 : //". "
	return (new float []{  w*sq, 2*w*gp });
      case 8 : //"- - "
	return (new float []{  10*w*sq, 2*w*gp,2*w*sq, 2*w*gp });
      case 9 : //"- - ."
	return (new float []{  10*w*sq, 2*w*gp, 2*w*sq, 2*w*gp, 2*w*sq, 2*w*gp });
      case 10 : //".."
	return (new float []{  2*w*sq, 2*w*gp });
      case 11 :
	return (new float []{  10*w*sq, 4*w*gp, 10*w*sq, 4*w*gp, w*sq, 4*w*gp });
      case 12 : //"------"
	return (new float []{  12*w*sq, 4*w*gp });
      case 13 : //".  "
	return (new float []{  w*sq, 4*w*gp });
      case 14 : //"- ."
	return (new float []{  8*w*sq, 2*w*gp, w*sq, 2*w*gp });
      case 15 : //"- .."
	return (new float []{  8*w*sq, 2*w*gp, w*sq, 2*w*gp, w*sq, 2*w*gp });
      case 16 : //"-- ."
	return (new float []{  8*w*sq, 2*w*gp, 8*w*sq, 2*w*gp, w*sq, 2*w*gp });
    }
    // Styles 0 and above 16 fall through to a one-element array, which BasicStroke cycles as a
    // dash of w followed by a gap of w.
    return new float []{ w };
  }

  /**
   * Strokes g2Shape once with the main stroke, then for nStyle 2 or 3 overdraws a narrower white
   * line, and for nStyle 3 a thin line on top. The base width is 1/DA when DA is positive. nLineW
   * overrides any computed width it exceeds. The caller's stroke is restored on return, but the
   * antialiasing hint stays set on g.
   */
  public void draw(Graphics2D g, Shape g2Shape, int nLineW, int nLineStyle, 
			boolean bClose, double DA, boolean bSquareDots,
                        int nStyle)
  {
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Stroke oldStroke = g.getStroke();

    float fWidth = 1;
    // DA of zero or below leaves the base width at 1; e.g. DA 2 gives 0.5, so the extra emboss
    // layers shrink with it.
    if (DA > 0)
      fWidth = (float)(fWidth / DA);

    float fLineW = fWidth;
    float fLineW2 = fWidth;

    // With DA 1, nStyle 2 gives width 2 and nStyle 3 gives 4; a larger nLineW then replaces that
    // width.
    if (nStyle > 1)
    {
      // emboss/shadow styles widen the stroke
      fWidth += fLineW2; 
      if (nStyle == 3)
	fWidth += 2 * fLineW2; 
    }
    // fWidth is the stroke width, while fLineW is the width used for dash lengths, so dashes do
    // not grow with the emboss widening.
    if (nLineW > fWidth)
      fWidth = nLineW;
    if (nLineW > fLineW)
      fLineW = nLineW;

    BasicStroke bs;
    int nCap = bSquareDots?BasicStroke.CAP_BUTT:BasicStroke.CAP_ROUND;
    // lineStyle 0 or below draws a solid line; otherwise the dash array comes from getStroke with
    // a miter limit of 10 and phase 0.
    if (nLineStyle > 0)
      bs = new BasicStroke(fWidth, nCap, BasicStroke.JOIN_MITER, (float)10, getStroke(fLineW, nLineStyle, bSquareDots), (float)0);
    else
      bs = new BasicStroke(fWidth, nCap, BasicStroke.JOIN_MITER);
    g.setStroke(bs);

    g.draw( g2Shape );

// emboss/shadow: draw a slightly narrower, white outline around the shape...
    if (nStyle > 1)
    {
      float fW = (float)(fWidth - 1.5 * fLineW2);

      Color col = g.getColor();
      // The white pass keeps the current color's alpha, so translucent lines stay equally
      // translucent.
      g.setColor( new Color(255, 255, 255, col.getAlpha()));
      g.setStroke(new BasicStroke( fW, nCap, BasicStroke.JOIN_MITER));
      g.draw( g2Shape );
      g.setColor(col);

      if (nStyle == 3)
      {
        if (nLineStyle > 0)
          bs = new BasicStroke(fLineW2, nCap, BasicStroke.JOIN_MITER, 
				(float)10, getStroke(fLineW, nLineStyle, bSquareDots), (float)0);
        else
	  bs = new BasicStroke( fLineW2, nCap, BasicStroke.JOIN_MITER );
        g.setStroke(bs);
        g.draw( g2Shape );
      }
    }

    // Only the stroke is restored here; the color was put back right after the white pass.
    g.setStroke(oldStroke);
  }

  /**
   * Returns true when printing finishes, when a PRINTURL redirect is used, or when the dialog is
   * cancelled. It returns false only when an exception is caught. The canvas is repainted on every
   * path except the PRINTURL redirect.
   */
  public boolean printCnvs(XMLCnvs cnvs, String pageHeader, boolean bPreview)
  {
    boolean bRet = true;

    try
    {
      // A non-empty PRINTURL parameter replaces printing entirely: the URL is shown and no dialog
      // opens.
      String sURL = m_player.getParameter("PRINTURL");
      if (sURL != null && sURL.length() > 0)
      {
        m_player.showUrl(sURL, "");
        return true;
      }
      // Copied before shrinking so the canvas's own dimension is not changed; the dialog gets 75%
      // of the page size.
      Dimension sz = new Dimension(cnvs.getPgDim());
      sz.height *= 0.75;
      sz.width *= 0.75;
  
      JPrintDlg prDlg = new JPrintDlg(cnvs, sz);
      // Treated as a cancel: the zoom must be positive or the value -2 (stored pagination), and a
      // page format must exist.
      if ((!(prDlg.zoom > 0) && (prDlg.zoom != -2)) || (prDlg.pageFormat == null))
      {
        if (m_player.m_cnvs != null)
          m_player.m_cnvs.repaint();
        return true;
      }

      Paper paper = prDlg.pageFormat.getPaper();
      double paperW = paper.getWidth();                // paper size in points
      double paperH = paper.getHeight();
      double paperX = paper.getImageableX();     
      double paperY = paper.getImageableY();
      double paperSW = paper.getImageableWidth();
      double paperSH = paper.getImageableHeight();     
      // The imageable origin and size are kept for printPageable, which offsets its drawing by
      // them itself.
      int nOrient = prDlg.pageFormat.getOrientation();	
      // For landscape the top margin is mirrored; e.g. height 792, imageable height 720, Y 18
      // gives paperY 54.
      if (nOrient == PageFormat.LANDSCAPE)
        paperY = paperH - paperSH - paperY;
      // A fresh Paper whose imageable area is the whole sheet, so the printer does not clip to its
      // margins and the margins computed above are applied by hand.
      paper = new Paper(); // rebuild the paper with the whole page as imageable area
      paper.setSize( paperW, paperH );
      paper.setImageableArea( 0, 0, paperW, paperH );

      PageFormat myPageFormat = new PageFormat();
      myPageFormat.setOrientation(nOrient);
      myPageFormat.setPaper(paper);
  
      // The printer job may adjust the format; the adjusted one is what every page reports.
      PageFormat validFormat = prDlg.printerJob.validatePage(myPageFormat);

      // Acts as both the Pageable and the Printable for every page, so one instance holds the grid
      // size and state across print calls.
      class printPageable implements Printable, Pageable
      {
        /**
         * Size of the on-screen progress box drawn while pre-paginated jobs print.
         */
        private int wb = 140;
        private int hb = 16;

        private Pagination m_p = null;
        private PageFormat m_pgFmtVal;
        private double m_zoom;
        private int m_pagesAcross;
        private int m_pagesDown;
        private double m_x, m_y, m_w, m_h, m_pw, m_ph; 
        private boolean m_bLandscape = false;
        private boolean m_bPrePaginated = false;
        /**
         * Last drawn progress width; the box is redrawn only when this changes, because the
         * printer job may call print more than once for a page.
         */
        private double m_lastProgress = -1.0;
        private boolean m_bMultiPagePagination = false;
  
        /**
         * Zoom mode: the page count comes from the canvas page size times the zoom, with 18 units
         * of overlap between neighbouring pages.
         */
        public printPageable(PageFormat pgFmtVal, double zoom, 
					double ax, double ay, double aw, double ah, double pw, double ph) 
        {
          m_x = ax; m_y = ay; m_w = aw; m_h = ah; m_pw = pw; m_ph = ph;
          m_pgFmtVal = pgFmtVal;
          // The dialog zoom is multiplied by 0.75 before it is used for page counts and clip
          // offsets.
          m_zoom = zoom * 72 / 96;
          Dimension  pgDim = cnvs.getPgDim();

          m_bLandscape = pgFmtVal.getOrientation() == PageFormat.LANDSCAPE;
          // In landscape the printable width and height swap, because m_w and m_h are measured on
          // the unrotated paper.
          double ddw = m_bLandscape ? m_h : m_w;
          double aax = ddw - 18;
          double docw = pgDim.width * m_zoom; 
          double adoc = m_bLandscape ? m_w : m_h;
          double aay = adoc - 18;
          double doch = pgDim.height * m_zoom;
          // Example: printable width 500, document width 1200: floor(700)/482 is 1.45, ceil gives
          // 2, so 3 pages across, which covers 500 + 2*482 = 1464.
          m_pagesAcross = 1;
          if (docw > ddw)
            m_pagesAcross += (int)(Math.ceil ( Math.floor(docw - ddw) / aax ));
	  m_pagesDown = 1;
          if (doch > adoc)
            m_pagesDown += (int)(Math.ceil ( Math.floor(doch - adoc) / aay ));
        }

        /**
         * Pagination mode: the grid and each page's rectangle come from p, and the zoom is fixed
         * at 0.75 until print recomputes it per page.
         */
        public printPageable(PageFormat pgFmtVal, Pagination p, 
					double ax, double ay, double aw, double ah, double pw, double ph) 
        {
          m_bPrePaginated = true;
          m_p = p; 
          m_x = ax; m_y = ay; m_w = aw; m_h = ah; m_pw = pw; m_ph = ph;
          m_bLandscape = pgFmtVal.getOrientation() == PageFormat.LANDSCAPE;
          m_zoom = 0.75;
          m_pgFmtVal = pgFmtVal;
          m_pagesAcross = m_p.m_iPagesWide;
          m_pagesDown = m_p.m_iPagesTall;
          m_bMultiPagePagination = (m_pagesAcross * m_pagesDown) > 1;
          m_lastProgress = -1;
        }

        /**
         * Pages are numbered row by row, so index = row * m_pagesAcross + column.
         */
        public int getNumberOfPages() 
        { 
          return m_pagesAcross * m_pagesDown; 
        }
        public PageFormat getPageFormat( int pgIdx ) { return m_pgFmtVal; }
        public Printable getPrintable( int pgIdx ) { return this; }
  
        /**
         * Fits srcRect into destRect's size, keeping its aspect ratio. It returns either the whole
         * source or regionRect scaled by the same factor. destRect's x and y are never added, so
         * callers translate by the returned origin themselves. Example: source 1000x500 into
         * 500x500 gives scale 0.5, and region (100,50,200,100) becomes (50,25,100,50).
         */
        public Rectangle2D scaleDim(Rectangle2D srcRect, Rectangle2D destRect, Rectangle2D regionRect)
        {
          float aspectRatio = (float)(srcRect.getWidth()/(float)srcRect.getHeight());
          float daspectRatio = (float)(destRect.getWidth() / (float)destRect.getHeight());
          double sw;
          double sh;
          double sx, sy;
          double rx = srcRect.getX();
          double ry = srcRect.getY();
          double rw = srcRect.getWidth();
          double rh = srcRect.getHeight();
  
          double scale;
          // Equal aspect ratios take this branch; the ratios are computed in float, so near-equal
          // values may round either way.
          if (aspectRatio >= daspectRatio)  // source is wider than the dest rect
          {
            scale = (double)(destRect.getWidth() / (float)srcRect.getWidth());
            if (regionRect == null)
            {
              sw = destRect.getWidth();
              sh = rh * scale;
              sx = rx * scale;
              sy = ry * scale;
            }
            else  // regionRect is in srcRect coordinates
            {
              sw = regionRect.getWidth() * scale;
              sh = regionRect.getHeight() * scale;
              sx = regionRect.getX() * scale;
              sy = regionRect.getY() * scale;
            }
          }
          else // source is taller than the dest rect
          {
            scale = (double)(destRect.getHeight() / (float)srcRect.getHeight());
            if (regionRect == null)
            {
              sw = rw * scale;
              sh = destRect.getHeight();
              sx = rx * scale;
              sy = ry * scale;
            }
            else // regionRect is in srcRect coordinates
            {
              sw = regionRect.getWidth() * scale;
              sh = regionRect.getHeight() * scale;
              sx = regionRect.getX() * scale;
              sy = regionRect.getY() * scale;
            }
          }
          return new Rectangle2D.Double(sx, sy, sw, sh);
        }

        /**
         * Decides whether a repeated strip is drawn on the before side (dir 1) or after side (dir
         * 2) of a page. pos 1 means before only, 2 after only, and 3 both. The third argument is
         * the page's index along the repeat direction, not a count. The first page skips the
         * before strip and the last page skips the after strip. Any other pos value draws on both
         * sides.
         */
        private boolean shouldDrawHeader(int dir, int pos, int pagesAcross, int pages)
        {
          if (dir == 1)
          {
            if (((pos == 1) || (pos == 3)) &&
	            (pagesAcross == 0))
              return false;
            if (pos == 2)
              return false;
          }
          if (dir == 2)
          {
            if (((pos == 2) || (pos == 3)) &&
	            (pagesAcross == pages - 1))
              return false;
            if (pos == 1)
              return false;
          }
          return true;
        }
  
        /**
         * Draws one repeated strip: the region repeatRect of the document, shifted by offset.
         * Transforms are undone in reverse order, so the Graphics leaves in the state it came in
         * with. The clip is first widened by one unit on each side so strip edges are not cut off.
         */
        private void drawScaledRepeat(Graphics2D g, Rectangle2D destRect, Point offset, Rectangle2D repeatRect)
        {
          Shape origClip = g.getClip();
          g.setClip(new Rectangle2D.Double(
			origClip.getBounds2D().getX() - 1, origClip.getBounds2D().getY() - 1, 
			origClip.getBounds2D().getWidth() + 2, origClip.getBounds2D().getHeight() + 2));
          // Moves the strip's document origin plus the offset to the current origin before
          // clipping, so the clip is expressed in the same coordinates as repeatRect.
          g.translate(-repeatRect.getX() - offset.x, -repeatRect.getY() - offset.y);
          g.clip(repeatRect);
          // Drawing happens at 1/m_scale, matching the scaled dash lengths from getStroke while
          // printing.
          g.scale(1.0 / m_scale, 1.0 / m_scale);
          cnvs.getData().drw(g, repeatRect.getBounds(), true, false,
                m_p.m_iMode == 0);
          g.scale(m_scale, m_scale);
          g.translate(repeatRect.getX() + offset.x, repeatRect.getY() + offset.y);
          g.setClip(origClip);
        }

        /**
         * Converts a Pagination rectangle to document units by dividing by ratio, then scales it
         * onto the printed page. A null rectangle becomes an empty one at the origin, so callers
         * can still read its width and height as zero.
         */
        private Rectangle2D getScaledRect(Rectangle2D srcRect, Rectangle2D destRect, Rectangle rect, double ratio)
        {
          if (rect == null)
            return new Rectangle2D.Double(0, 0, 0, 0);
          return scaleDim(srcRect, destRect, new Rectangle2D.Double(rect.x / ratio, rect.y / ratio,
                                                                  rect.width / ratio, rect.height / ratio));
        }

        /**
         * Draws up to three header or footer items (null slots are skipped) into regionRect. Each
         * item is wrapped to the scaled region's width. The Graphics is then scaled so the tallest
         * wrapped item exactly fills the region's height. When no item has a height nothing is
         * drawn.
         */
        private void printHdrFtr(Graphics2D g, XMLBllnItem bi[], Rectangle2D srcRect, Rectangle2D destRect, 
		Rectangle2D regionRect, int nPage)
        {
          RectangularShape bllnRect = scaleDim(srcRect, destRect, regionRect);
          XMLBllnItem bi2[] = new XMLBllnItem[3];
          XMLBllnWrap bw[] = new XMLBllnWrap[3];
          int nMax = 0;
          // Each item is copied with the page index and total page count before wrapping, so the
          // copies, not the stored items, are drawn.
          for (int i = 0; i < 3; i++)
          {
            if (bi[i] == null)
              continue;
            bi2[i] = new XMLBllnItem(bi[i], nPage, m_pagesAcross * m_pagesDown);
            bw[i] = new XMLBllnWrap(bi2[i], (int)bllnRect.getWidth(), cnvs.getData().m_pg);
            int nMax2 = bw[i].GetTotalHeight();
            if (nMax2 > nMax)
              nMax = nMax2;
          }
          if (nMax > 0)
          {
            // Example: region 30 high and the tallest item 60 gives a ratio of 0.5; the region is
            // divided by 0.5 and the Graphics scaled by 0.5, so items drawn at full height land in
            // 30 units.
            double bllnRatio = bllnRect.getHeight() / nMax;
            Rectangle2D aBllnRect = scaleDim(srcRect, destRect, 
		new Rectangle2D.Double(regionRect.getX() / bllnRatio, 
                                       regionRect.getY() / bllnRatio, 
                                       regionRect.getWidth() / bllnRatio, 
                                       regionRect.getHeight() / bllnRatio));

            // The scale is undone right after drawing so later drawing on g is not shrunk.
            g.scale(bllnRatio, bllnRatio);
            for (int i = 0; i < 3; i++)
              if (bi2[i] != null)
                bi2[i].drwHdrFtr(g, aBllnRect.getX(), aBllnRect.getY(), aBllnRect, bw[i], 
					cnvs.m_player);
            g.scale(1.0/bllnRatio, 1.0/bllnRatio);
          }
        }

        /**
         * Prints one page of the grid. Pagination mode builds body, header, footer and repeated
         * strips per page. Zoom mode shows a window of the whole document shifted by the page's
         * column and row. Both paths bracket drawing with cnvs.printStart and printEnd, and work
         * on a copy of g that is disposed at the end.
         */
        public int print(Graphics g, PageFormat pF, int pgIdx) throws PrinterException 
        {
          // Example: 3 pages across and pgIdx 4 gives row 1, column 1.
          int yIdx = pgIdx / m_pagesAcross, xIdx = pgIdx % m_pagesAcross;
          if (yIdx >= m_pagesDown || xIdx >= m_pagesAcross)
            return Printable.NO_SUCH_PAGE;

          // Landscape swaps the stored origin, printable size and paper size, so the rest of the
          // method works in the rotated page's axes.
          double nxp = m_bLandscape ? m_y : m_x;
          double nyp = m_bLandscape ? m_x : m_y;
          double pw = m_bLandscape ? m_h : m_w;
          double ph = m_bLandscape ? m_w : m_h;
          double dw = m_bLandscape ? m_ph : m_pw;
          double dh = m_bLandscape ? m_pw : m_ph;
  		
          Rectangle2D printRect = new Rectangle2D.Double (nxp, nyp, pw, ph);
          XMLData data = cnvs.getData();

          if (m_bPrePaginated)
          {
            // The progress box is painted straight onto the on-screen canvas, centred, and only
            // when the job has more than one page.
            if ((J12Util.this.m_player.m_cnvs != null) && m_bMultiPagePagination)
            {
              int m = 3;
              // The inner bar spans up to wb - 6; e.g. 10 pages and pgIdx 4 gives 134 * 0.5 = 67.
              double progress = ((wb - m * 2) * ((pgIdx + 1.0) / (m_pagesAcross * m_pagesDown)));
              if (progress != m_lastProgress)
              {
                m_lastProgress = progress;
                RectangularShape rBounds = J12Util.this.m_player.m_cnvs.getBounds();
                Graphics2D g2 = (Graphics2D)J12Util.this.m_player.m_cnvs.getGraphics();
                g2.setColor(Theme.g_clrCtrl);
                Rectangle2D r = new Rectangle2D.Double((int)rBounds.getCenterX() - wb/2, (int)rBounds.getCenterY() - hb/2, wb, hb);
                g2.fill(r);
                g2.setColor(Theme.g_clrCtrlShd);
                g2.draw( r );

                r = new Rectangle2D.Double((int)rBounds.getCenterX() - (wb/2 - m), (int)rBounds.getCenterY() - (hb/2 - m), (int)progress+1, hb-m*2+1);
                g2.setColor(Theme.g_clrTxtHglt);
                g2.fill(r);
                g2.dispose();
              }
            }
  
            // Pagination rectangles are in an all-pages space; dividing by this ratio turns them
            // into document units.
            double dAllPagesRatio = m_p.m_rectAllPages.getHeight() / data.m_dimActualPg.getHeight();
            Rectangle rect = new Rectangle( (Rectangle)m_p.m_Pages.elementAt(pgIdx) );
  
            Point beforePad = new Point(0,0);
            Point afterPad = new Point(0,0);
  
            // Pages after the first along the repeat axis reserve room before the body for the
            // repeated department strip, and pages before the last reserve room after it. pos 1, 2
            // and 3 mean before, after and both, as in shouldDrawHeader.
            if (m_p.m_bDepartments && m_p.m_bDeptRepeat)
              if (m_p.m_bDeptHorz)
              {
                if (((m_p.m_iDeptPos == 1) || (m_p.m_iDeptPos == 3)) && (xIdx > 0))
                  beforePad.x = m_p.m_rectDept.width;
                if (((m_p.m_iDeptPos == 2) || (m_p.m_iDeptPos == 3)) && (xIdx < m_p.m_iPagesWide - 1))
                  afterPad.x = m_p.m_rectDept.width;
              }
              else
              {
                if (((m_p.m_iDeptPos == 1) || (m_p.m_iDeptPos == 3)) && (yIdx > 0))
                  beforePad.y = m_p.m_rectDept.height;
                if (((m_p.m_iDeptPos == 2) || (m_p.m_iDeptPos == 3)) && (yIdx < m_p.m_iPagesTall - 1))
                  afterPad.y = m_p.m_rectDept.height;
              }
  
            // Same rule for phases; if departments and phases pad the same axis, the phase value
            // replaces the department value.
            if (m_p.m_bPhases && m_p.m_bPhaseRepeat)
              if (m_p.m_bPhaseVert)
              {
                if (((m_p.m_iPhasePos == 1) || (m_p.m_iPhasePos == 3)) && (yIdx > 0))
                  beforePad.y = m_p.m_rectPhase.height;
                if (((m_p.m_iPhasePos == 2) || (m_p.m_iPhasePos == 3)) && (yIdx < m_p.m_iPagesTall - 1))
                  afterPad.y = m_p.m_rectPhase.height;
              }
              else
              {
                if (((m_p.m_iPhasePos == 1) || (m_p.m_iPhasePos == 3)) && (xIdx > 0))
                  beforePad.x = m_p.m_rectPhase.width;
                if (((m_p.m_iPhasePos == 2) || (m_p.m_iPhasePos == 3)) && (xIdx < m_p.m_iPagesWide - 1))
                  afterPad.x = m_p.m_rectPhase.width;
              }

            Rectangle2D.Double headerRect = null, footerRect = null, bodyRect = null;
            // Mode 1 has no per-page header or footer: only the first row is extended upward by
            // the header height, so headerRect and footerRect stay null.
            if (m_p.m_iMode == 1)
            {
              int extraHeaderPadding = 0;
              if (yIdx == 0)
              {
                extraHeaderPadding = m_p.m_iHeaderHeight;
              }
              bodyRect = new Rectangle2D.Double((rect.x - beforePad.x) / dAllPagesRatio, 
                                                (rect.y - beforePad.y - extraHeaderPadding) / dAllPagesRatio, 
                                                (rect.width + beforePad.x + afterPad.x) / dAllPagesRatio, 
                                                (rect.height + beforePad.y + afterPad.y + extraHeaderPadding) / dAllPagesRatio);
              if (yIdx == 0)
              {
                rect.y -= m_p.m_iHeaderHeight;
                rect.height += m_p.m_iHeaderHeight;
              }
              if (yIdx == m_p.m_iPagesTall - 1)
              {
                // appears to be no extra padding needed
              }
  
            }
            else
            {
              // Other modes give every page a header band above and a footer band below the body,
              // each the width of the padded body.
              bodyRect = new Rectangle2D.Double((rect.x - beforePad.x) / dAllPagesRatio, 
                                                (rect.y - beforePad.y) / dAllPagesRatio, 
                                                (rect.width + beforePad.x + afterPad.x) / dAllPagesRatio, 
                                                (rect.height + beforePad.y + afterPad.y) / dAllPagesRatio);
              headerRect = new Rectangle2D.Double((rect.x - beforePad.x) / dAllPagesRatio, 
                                                (rect.y - beforePad.y - m_p.m_iHeaderHeight) / dAllPagesRatio, 
                                                (rect.width + beforePad.x + afterPad.x) / dAllPagesRatio, 
                                                (m_p.m_iHeaderHeight) / dAllPagesRatio);
              footerRect = new Rectangle2D.Double((rect.x - beforePad.x) / dAllPagesRatio, 
                                                (rect.y + rect.height + afterPad.y) / dAllPagesRatio, 
                                                (rect.width + beforePad.x + afterPad.x) / dAllPagesRatio, 
                                                (m_p.m_iFooterHeight) / dAllPagesRatio);
              // rect is grown to cover header and footer, so srcRect below describes the whole
              // printed page.
              rect.y -= m_p.m_iHeaderHeight;
              rect.height += (m_p.m_iHeaderHeight + m_p.m_iFooterHeight);
            }
            // The full page in document units, including padding; destRect is its fitted size on
            // paper, and partRect is the body alone.
            Rectangle2D.Double srcRect = new Rectangle2D.Double((rect.x - beforePad.x) / dAllPagesRatio,
                                             (rect.y - beforePad.y) / dAllPagesRatio,
                                             (rect.width + beforePad.x + afterPad.x) / dAllPagesRatio,
                                             (rect.height + beforePad.y + afterPad.y) / dAllPagesRatio);
            Rectangle2D destRect = scaleDim(srcRect, printRect, null);
            RectangularShape partRect = scaleDim(srcRect, printRect, bodyRect);

            Graphics2D g2 = (Graphics2D)g.create();
            // In mode 0 the background fills each sheet; otherwise one background spans the whole
            // grid and is offset so each sheet shows its own slice.
            if (data.m_symBackground != null)
            {
              if (m_p.m_iMode == 0)
                data.m_symBackground.drwShape(g, new Rectangle(0, 0, (int)dw, (int)dh));
	      else
                data.m_symBackground.drwShape(g, new Rectangle(-(int)dw * xIdx, -(int)dh * yIdx, (int)dw * m_pagesAcross, (int)dh * m_pagesDown));
            }

            g2.translate(nxp, nyp);
            // The frame surrounds only the body, starting below the scaled header height when a
            // header band exists.
            if (m_p.m_bFrame)
            {
              g2.setColor(Color.black);
              g2.drawRect(0, headerRect == null ? 0 : (int)scaleDim(srcRect, printRect, headerRect).getHeight(), (int)partRect.getWidth(), (int)partRect.getHeight());
            }
            g2.translate(-destRect.getX(), -destRect.getY());

            // Headers and footers are drawn only in mode 0, before the clip is set, and they get
            // the page index for their item copies.
            if (m_p.m_iMode == 0)
            {
              if (headerRect != null && ((XMLDataPro)data).m_biHeader != null)
                printHdrFtr(g2, ((XMLDataPro)data).m_biHeader, srcRect, printRect, headerRect, pgIdx);
              if (footerRect != null && ((XMLDataPro)data).m_biFooter != null)
                printHdrFtr(g2, ((XMLDataPro)data).m_biFooter, srcRect, printRect, footerRect, pgIdx);
            }

            Rectangle2D clipRect = new Rectangle2D.Double(destRect.getX(), destRect.getY(), pw, ph);
            g2.setClip(clipRect);

            // The document's offset is zeroed for printing and must be put back after drawing, as
            // done at the end of this branch.
            int ox = data.m_iOx;
            int oy = data.m_iOy;
            data.setUsedOffset(0, 0);

            // The clip is the page area intersected with the body, so spill from the header
            // translation is cut.
            g2.clip( partRect );
            // The real zoom for this page is the fitted width over the source width, replacing the
            // constructor's 0.75.
            m_zoom = destRect.getWidth() / srcRect.getWidth();
            Point whs = new Point(cnvs.m_ptPos); // driver resets me...
            // printStart returns the zoom to restore; it must be paired with printEnd using the
            // position saved on the line above.
            double oldZ = cnvs.printStart(ph, pw, m_zoom, m_scale);
            g2.translate(destRect.getX(), destRect.getY());
            RectangularShape rs = getScaledRect(srcRect, printRect, rect, dAllPagesRatio);
            // Distance between the page's fitted origin and the scaled page rectangle, used to
            // align strips with the body.
            Point2D p2dSR_DR = new Point2D.Double(destRect.getX() - rs.getX(), destRect.getY() - rs.getY());

            // offsets between the scaled page and its body region
            double addX = destRect.getY() - partRect.getY();
            // Vertical gaps between the whole scaled page and its body, used to place top and
            // bottom strips.
            double addY = destRect.getHeight() - partRect.getHeight() + addX;

            Rectangle2D deptRect = getScaledRect(srcRect, printRect, m_p.m_rectDept, dAllPagesRatio);
            Rectangle2D phaseRect = getScaledRect(srcRect, printRect, m_p.m_rectPhase, dAllPagesRatio);

            // Starts as the whole scaled page. Each drawn strip, header and footer is cut out of
            // it, so the body drawing below does not paint over them.
            Area imageArea = new Area((Rectangle2D)destRect.clone());
  
            if (m_p.m_bDepartments && m_p.m_bDeptRepeat)
            {
              // dir 1 draws the before strip and dir 2 the after strip; shouldDrawHeader skips
              // sides that have no padding on this page.
              for (int dir = 1; dir < 3; dir++)
                if (shouldDrawHeader(dir, m_p.m_iDeptPos, m_p.m_bDeptHorz ? xIdx : yIdx, m_p.m_bDeptHorz ? m_p.m_iPagesWide : m_p.m_iPagesTall))
                {
                  Point offset = new Point(0, 0);
                  // Horizontal repeats are aligned vertically with the body; the after strip is
                  // moved to the right edge by the page width minus the strip width.
                  if (m_p.m_bDeptHorz)
                  {
                    offset.y += destRect.getY() + p2dSR_DR.getY() - deptRect.getY();
                    if (m_p.m_bPhases && yIdx > 0)
                      offset.y += phaseRect.getHeight();
                    if (dir == 2)
                      offset.x += -destRect.getWidth() + deptRect.getWidth();
                  }
                  else
                  {
                    offset.x += destRect.getX() + p2dSR_DR.getX() - deptRect.getX();
                    if (m_p.m_bPhases && xIdx > 0)
                      offset.x += phaseRect.getWidth();
                    if (dir == 1)
                      offset.y += addX;
                    else
                      offset.y += -destRect.getHeight() + addY + deptRect.getHeight();
                  }
                  drawScaledRepeat(g2, destRect, offset, deptRect);
                  // The strip's footprint on the page, in the same coordinates as imageArea, so it
                  // can be subtracted.
                  Rectangle2D subDeptRect = new Rectangle2D.Double(destRect.getX() - offset.x, 
                                                               destRect.getY() - offset.y,
                                                               deptRect.getWidth(),
                                                               deptRect.getHeight());
                  Area areaRect = new Area(subDeptRect);
                  imageArea.subtract( areaRect );
                }
            }

            // Phases repeat like departments, but on the opposite axis orientation flag; when both
            // are on, each strip is shifted past the other's width or height.
            if (m_p.m_bPhases && m_p.m_bPhaseRepeat)
            {
              for (int dir = 1; dir < 3; dir++)
                if (shouldDrawHeader(dir, m_p.m_iPhasePos, m_p.m_bPhaseVert ? yIdx : xIdx, m_p.m_bPhaseVert ? m_p.m_iPagesTall : m_p.m_iPagesWide))
                {
                  Point offset = new Point(0, 0);
                  if (m_p.m_bPhaseVert)
                  {
                    offset.x += destRect.getX() + p2dSR_DR.getX() - phaseRect.getX();
                    if (m_p.m_bDepartments && xIdx > 0)
                      offset.x += deptRect.getWidth();
                    if (dir == 1)
                      offset.y += addX;
                    else
                      offset.y += -destRect.getHeight() + addY + phaseRect.getHeight();
                  }
                  else
                  {
                    offset.y += destRect.getY() + p2dSR_DR.getY() - phaseRect.getY();
                    if (m_p.m_bDepartments && yIdx > 0)
                      offset.y += deptRect.getHeight();
                    if (dir == 2)
                      offset.x += -destRect.getWidth() + phaseRect.getWidth();
                  }
                  drawScaledRepeat(g2, destRect, offset, phaseRect);
                  Rectangle2D subPhaseRect = new Rectangle2D.Double(destRect.getX() - offset.x, 
                                                               destRect.getY() - offset.y,
                                                               phaseRect.getWidth(),
                                                               phaseRect.getHeight());
		  imageArea.subtract( new Area(subPhaseRect) );
                }
            }

            // Header and footer bands already drawn by printHdrFtr are excluded from the body
            // clip.
            if (headerRect != null)
            {
              RectangularShape headerR = scaleDim(srcRect, printRect, headerRect);
	      Area aHdr = new Area( (Rectangle2D)headerR.clone() );
	      imageArea.subtract( aHdr );
            }
            if (footerRect != null)
            {
              RectangularShape footerR = scaleDim(srcRect, printRect, footerRect);
	      Area aFtr = new Area( (Rectangle2D)footerR.clone() );
	      imageArea.subtract( aFtr );
            }

            g2.translate(-destRect.getX(), -destRect.getY());
            // Setting the clip replaces the earlier page and body clip with the remaining area.
            g2.setClip(imageArea);
            // The body is drawn scaled down by m_scale over the clip bounds, then the scale is
            // restored before the watermark.
            g2.scale(1.0/m_scale, 1.0/m_scale);
            data.drw(g2, g2.getClipBounds(), true, false, 
		m_p.m_iMode == 0);
            g2.scale(m_scale, m_scale);

            g2.translate(destRect.getX(), destRect.getY());

            // Mode 0 places one watermark per sheet; other modes lay one watermark pattern over
            // the whole grid, offset by the sheet's position.
            if (m_p.m_iMode == 0)
              cnvs.drawWatermark(g, new Dimension((int)dw, (int)dh), 
				new Dimension((int)dw, (int)dh), new Point(0, 0), 1);
            else
              cnvs.drawWatermark(g, new Dimension((int)dw, (int)dh), 
				new Dimension((int)dw * m_pagesAcross, (int)dh * m_pagesDown), 
				new Point(-(int)dw * xIdx, -(int)dh * yIdx), 1);
            // Restores the canvas zoom and position changed by printStart.
            cnvs.printEnd(whs, oldZ);
  
            // Puts back the offset saved before drawing, so the on-screen view is unchanged after
            // printing.
            data.setUsedOffset(ox, oy);
            g2.translate(-destRect.getX(), -destRect.getY());
            g2.translate(-nxp, -nyp);
            g2.dispose();
          }
          else
          {
            // Zoom mode steps by the page size minus 18 per column and row, matching the overlap
            // used to count pages; e.g. width 500 and column 2 gives 964 times m_zoom.
            Point clipOffset = new Point((int)((pw - 18) * xIdx * m_zoom), (int)((ph - 18) * yIdx * m_zoom));
            Point whs = new Point(cnvs.m_ptPos); // driver resets me...
            double oldZ = cnvs.printStart(ph, pw, m_zoom, m_scale);
  
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(nxp, nyp);
            g2.clipRect(0, 0, (int)pw, (int)ph);
            // Dividing by m_zoom turns the offset back into page units, so column 2 shifts the
            // content left by 964.
            g2.translate((-clipOffset.x * 1 / m_zoom), 
	                 (-clipOffset.y * 1 / m_zoom));
            // The scale is applied after the clip and translation, so the clip stays in page units
            // while the data is drawn at 1/m_scale.
            g2.scale(1/(double)m_scale, 1/(double)m_scale);
            if (data.m_symBackground != null)
              data.m_symBackground.drwShape(g, new Rectangle(0, 0, (int)dw, (int)dh));
            data.drw(g2, g2.getClipBounds(), true, false, false);
            g2.translate(clipOffset.x, clipOffset.y);
            g2.translate(-nxp, -nyp);
            g2.dispose();
            cnvs.drawWatermark(g, new Dimension((int)dw, (int)dh), 
				new Dimension((int)dw, (int)dh), new Point(0, 0), 1);
            cnvs.printEnd(whs, oldZ);
          }
          return Printable.PAGE_EXISTS;
        }
      }
  
      // A dialog zoom of -2 selects the stored pagination; any positive zoom slices the document
      // by zoom.
      prDlg.printerJob.setPageable(prDlg.zoom == -2
		    ? new printPageable(validFormat, cnvs.getData().m_Pagination, paperX, paperY, paperSW, paperSH, paperW, paperH)
		    : new printPageable(validFormat, prDlg.zoom, paperX, paperY, paperSW, paperSH, paperW, paperH));
      prDlg.printerJob.print();
    }
    catch(SecurityException e)
    {
      // Failures are printed and reported through the false return; the canvas is still repainted
      // below.
      System.out.println(e);
      bRet = false;
    }
    catch(Exception e)
    {
      System.out.println(e);
      bRet = false;
    }
    if (m_player.m_cnvs != null)
      m_player.m_cnvs.repaint();
    return bRet;
  }

  /**
   * Returns the cached pan cursor, building it on first use. When the platform's best cursor size
   * for 64x64 is 32 wide, it builds a custom 31x31 image cursor with its hotspot at (16,16).
   * Otherwise it uses the standard move cursor.
   */
  public Cursor getPanCursor()
  {
    if (m_panCursor == null)
    {
      if (Toolkit.getDefaultToolkit().getBestCursorSize(64, 64).width == 32)
      {
        BufferedImage imageCursor = new BufferedImage(31, 31, BufferedImage.TYPE_4BYTE_ABGR);

        // The source region and the destination (3,3)-(26,26) are both 23x23, so the image is
        // copied unscaled with a 3-pixel border.
        imageCursor.getGraphics().drawImage(m_player.m_cnvs.m_proXml.m_origImg, 3, 3, 26, 26, 240, 0, 263, 23, null);

        Point hotSpot = new Point(16, 16);
        m_panCursor = Toolkit.getDefaultToolkit().createCustomCursor( imageCursor, hotSpot, "Pan" );
      }
      else
      {
        m_panCursor = Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR );
      }
    }
    return m_panCursor;
  }

  /**
   * Tiles wm's text over wmRep in rows rotated by the watermark angle, drawing only tiles that can
   * touch visibleRect. The text outline, its sizes and a translucent pre-rendered image are cached
   * in wm on first use. Clearing m_WmShape forces a rebuild.
   */
  public void drawWatermark(Graphics g, Watermark wm, Rectangle wmRep, Rectangle visibleRect)
  {
    Graphics2D g2 = (Graphics2D) g;

    // The cached sizes come from this Graphics' font render context, so they are computed once for
    // whichever Graphics draws first.
    if (wm.m_WmShape == null) // need to build the watermark shape
    {
      FontRenderContext frc = g2.getFontRenderContext();
      TextLayout layout = new TextLayout(wm.m_WmText, wm.m_WmFnt, frc);

      wm.m_WmSizeText = layout.getOutline(null).getBounds();

      AffineTransform at = new AffineTransform();
      at.rotate(wm.m_WmAngle);
      wm.m_WmShape = layout.getOutline(at);
      wm.m_WmSizeRot = wm.m_WmShape.getBounds();

      // One pixel larger than the rotated outline's bounds so its right and bottom edges fit in
      // the image.
      wm.m_imgOS = new BufferedImage(wm.m_WmShape.getBounds().width + 1, 
                                wm.m_WmShape.getBounds().height + 1, 
				BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2OS = wm.m_imgOS.createGraphics();
      g2OS.setBackground(new Color(0.0F, 0.0F, 0.0F, 0f));
      // Intensity is a percentage: alpha = intensity / 100, so it must lie in 0..100 or the Color
      // constructor throws.
      Color col = new Color(0.5F, 0.5F, 0.5F, (float)(wm.m_WmIntensity / 100.0));
      Color col2 = new Color(1, 1, 1, (float)(wm.m_WmIntensity / 100.0));
      // Shifts the rotated outline's top-left corner to image pixel (0,0).
      g2OS.translate(-wm.m_WmShape.getBounds().x, -wm.m_WmShape.getBounds().y);
      g2OS.rotate(wm.m_WmAngle);
      g2OS.setColor(col2);
      layout.draw(g2OS, 0, 0);
      g2OS.rotate(-wm.m_WmAngle);
      g2OS.setColor(col);
      // The fill is drawn rotated through the layout, while the outline is already rotated, so
      // rotation is removed before drawing it.
      g2OS.draw(wm.m_WmShape);
      g2OS.translate(wm.m_WmShape.getBounds().x, wm.m_WmShape.getBounds().y);
    }

// rotate wmRep and visibleRect around the center of wmRep,
// then scan the rotated wmRep for tiles that touch visibleRect
    Point center = new Point((int)wmRep.getCenterX(), (int)wmRep.getCenterY());

    // atFwd maps the unrotated tile grid onto the page, and atBack maps page rectangles into that
    // grid.
    AffineTransform atFwd = new AffineTransform();
    atFwd.rotate(wm.m_WmAngle, center.x, center.y );

    AffineTransform atBack = new AffineTransform();
    atBack.rotate(-wm.m_WmAngle, center.x, center.y );

    // Grown by the rotated text size so tiles whose centres fall just outside still cover the
    // edges.
    Rectangle wmRepR = atFwd.createTransformedShape(wmRep).getBounds();
    wmRepR.grow(wm.m_WmSizeRot.width, wm.m_WmSizeRot.height);

    Rectangle visibleRectR = atBack.createTransformedShape(visibleRect).getBounds();

    // The visible area is padded by the larger text dimension so tiles partly inside it are not
    // skipped.
    int nDiff = (wm.m_WmSizeText.width > wm.m_WmSizeText.height)?wm.m_WmSizeText.width:wm.m_WmSizeText.height;
    visibleRectR.grow( nDiff, nDiff ); 

    boolean bOddRow = false;
    // Rows advance by text height plus spacing, and columns below by text width plus spacing.
    for (int y = wmRepR.y; y < wmRepR.y + wmRepR.height; y += wm.m_WmSizeText.height + wm.m_WmSpacing.height)
    {
      // Skipped rows still flip bOddRow, so the brick offset of each row does not depend on what
      // is visible.
      if ((y + wm.m_WmSizeText.height < visibleRectR.y) || (y > visibleRectR.y + visibleRectR.height))
      {
        bOddRow = !bOddRow;
        continue;
      }
      int xFirst = wmRepR.x;
      // Odd rows start half a step to the left; e.g. text width 100 and spacing 20 shifts them by
      // 60.
      if (bOddRow)
        xFirst -= (wm.m_WmSizeText.width + wm.m_WmSpacing.width) / 2;
      for (int x = xFirst; 
           x < wmRepR.x + wmRepR.width; 
	   x += wm.m_WmSizeText.width + wm.m_WmSpacing.width)
      {
        if ((x + wm.m_WmSizeText.width < visibleRectR.x) || 
		(x > (visibleRectR.x + visibleRectR.width)))
          continue;
	Point aPt = new Point(x, y);
        // The tile corner is rotated onto the page, and the image is centred on it using the
        // rotated size.
        atFwd.transform(aPt, aPt);
// draw the pre-rendered translucent watermark image centered on the tile
        g2.drawImage(wm.m_imgOS, null, aPt.x - wm.m_WmSizeRot.width/2,
                                 aPt.y - wm.m_WmSizeRot.height/2);
      }
      bOddRow = !bOddRow;
    }
  }
}
