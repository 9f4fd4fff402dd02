import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

//
// JUtil--common Drivers routines
 
public interface JUtil {
 
  // List of built-in bitmap patterns; each row carries an extra trailing 0
  short[][] m_patBits={
    {         // 00
      (short) 187,(short) 119,(short) 238,(short) 221,(short) 187,(short) 119,(short) 238,(short) 221,0
    },{       // 01
      (short) 243,(short) 231,(short) 207,(short) 159,(short)  63,(short) 126,(short) 252,(short) 249,0
    },{       // 02
      (short) 207,(short) 207,(short) 207,(short) 207,(short) 207,(short) 207,(short) 207,(short) 207,0
    },{       // 03
      (short) 204,(short) 204,(short) 204,(short) 204,(short) 204,(short) 204,(short) 204,(short) 204,0
    },{       // 04
      (short) 159,(short) 159,(short) 159,(short) 159,(short) 159,(short)   0,(short) 159,(short) 159,0
    },{       // 05
      (short)   0,(short) 187,(short) 187,(short) 187,(short)   0,(short) 187,(short) 187,(short) 187,0
    },{       // 06
      (short)  68,(short)   0,(short)  17,(short)   0,(short)  68,(short)   0,(short)  17,(short)   0,0
    },{       // 07
      (short)   1,(short) 255,(short) 255,(short) 255,(short)   0,(short) 255,(short) 255,(short) 255,0
    },{       // 08
      (short)  68,(short)  17,(short)  68,(short)  17,(short)  68,(short)  17,(short)  68,(short)  17,0
    },{       // 09
      (short)  68,(short) 136,(short)  17,(short)  34,(short)  68,(short) 136,(short)  17,(short)  34,0
    },{       // 10
      (short) 170,(short) 170,(short) 170,(short) 170,(short) 170,(short) 170,(short) 170,(short) 170,0
    },{       // 11
      (short) 170,(short) 255,(short) 170,(short) 255,(short) 170,(short) 255,(short) 170,(short) 255,0
    },{       // 12
      (short) 187,(short) 238,(short) 187,(short) 238,(short) 187,(short) 238,(short) 187,(short) 238,0
    },{       // 13
      (short) 187,(short) 255,(short) 238,(short) 255,(short) 187,(short) 255,(short) 238,(short) 255,0
    },{       // 14
      (short) 191,(short) 255,(short) 251,(short) 255,(short) 191,(short) 255,(short) 251,(short) 255,0
    },{       // 15
      (short) 127,(short) 251,(short) 223,(short) 253,(short) 191,(short) 247,(short) 254,(short) 239,0
    },{       // 16
      (short) 147,(short) 159,(short) 249,(short)  57,(short)  39,(short) 231,(short) 126,(short) 114,0
    },{       // 17
      (short) 159,(short) 255,(short) 255,(short) 255,(short) 159,(short) 255,(short) 255,(short) 255,0
    },{       // 18
      (short)  51,(short) 255,(short)  63,(short) 255,(short)  51,(short) 255,(short)  63,(short) 255,0
    },{       // 19
      (short) 252,(short) 249,(short) 243,(short) 255,(short) 159,(short) 207,(short) 231,(short) 255,0
    },{       // 20
      (short) 240,(short) 240,(short) 240,(short) 240,(short)  15,(short)  15,(short)  15,(short)  15,0
    },{       // 21
      (short)   0,(short) 159,(short) 159,(short) 159,(short)   0,(short) 249,(short) 249,(short) 249,0
    },{       // 22
      (short) 159,(short)  63,(short) 126,(short) 252,(short) 249,(short) 240,(short) 102,(short)  15,0
    },{       // 23
      (short) 249,(short) 254,(short) 127,(short) 127,(short) 126,(short) 189,(short) 219,(short) 231,0
    },{       // 24
      (short) 241,(short) 241,(short) 228,(short)  14,(short)  31,(short)  31,(short)  78,(short) 224,0
    },{       // 25
      (short)  30,(short)  62,(short) 126,(short)  62,(short)  30,(short) 204,(short) 224,(short) 204,0
    },{       // 26
      (short) 201,(short) 227,(short) 247,(short) 255,(short)   0,(short) 255,(short)  62,(short) 156,0
    },{       // 27
      (short) 255,(short) 126,(short)  60,(short) 153,(short) 231,(short) 195,(short) 153,(short) 255,0
    },{       // 28
      (short)  85,(short) 234,(short) 245,(short) 250,(short) 253,(short) 255,(short) 253,(short) 250,0
    },{       // 29
      (short)  56,(short) 116,(short) 238,(short)  71,(short) 135,(short) 197,(short) 206,(short)  92,0
    },{       // 30
      (short) 136,(short) 118,(short) 112,(short) 112,(short) 136,(short) 103,(short)   7,(short)   7,0
    },{       // 31
      (short)   0,(short) 254,(short) 253,(short) 251,(short) 247,(short) 239,(short) 213,(short) 170,0
    },{       // 32
      (short) 119,(short) 187,(short) 221,(short) 238,(short) 119,(short) 187,(short) 221,(short) 238,0
    },{       // 33
      (short)  63,(short) 159,(short) 207,(short) 231,(short) 243,(short) 249,(short) 252,(short) 126,0
    },{       // 34
      (short)   0,(short)   0,(short) 255,(short) 255,(short) 255,(short) 255,(short) 255,(short) 255,0
    },{       // 35
      (short)   0,(short)   0,(short) 255,(short) 255,(short)   0,(short)   0,(short) 255,(short) 255,0
    },{       // 36
      (short)   0,(short) 255,(short) 255,(short) 255,(short) 255,(short) 255,(short) 255,(short) 255,0
    },{       // 37
      (short) 127,(short) 127,(short) 127,(short) 127,(short) 127,(short) 127,(short) 127,(short) 127,0
    },{       // 38
      (short) 125,(short) 187,(short) 215,(short) 239,(short) 215,(short) 187,(short) 125,(short) 254,0
    },{       // 39
      (short) 136,(short)  85,(short)  34,(short)  85,(short) 136,(short)  85,(short)  34,(short)  85,0
    },{       // 40
      (short)   0,(short) 127,(short) 127,(short) 127,(short) 127,(short) 127,(short) 127,(short) 127,0
    },{       // 41
      (short) 136,(short)  68,(short)  34,(short)  17,(short) 136,(short)  68,(short)  34,(short)  17,0
    },{       // 42
      (short)   0,(short) 255,(short)   0,(short) 255,(short)   0,(short) 255,(short)   0,(short) 255,0
    },{       // 43
      (short)  85,(short) 170,(short)  85,(short) 170,(short)  85,(short) 170,(short)  85,(short) 170,0
    },{       // 44
      (short) 204,(short)   0,(short)  51,(short)   0,(short) 204,(short)   0,(short)  51,(short)   0,0
    },{       // 45
      (short) 204,(short) 204,(short)  51,(short)  51,(short) 204,(short) 204,(short)  51,(short)  51,0
    },{       // 46
      (short) 153,(short) 204,(short) 102,(short)  51,(short) 153,(short) 204,(short) 102,(short)  51,0
    },{       // 47
      (short) 153,(short)  51,(short) 102,(short) 204,(short) 153,(short)  51,(short) 102,(short) 204,0
    },{       // 48
      (short) 254,(short) 253,(short) 251,(short) 247,(short) 239,(short) 223,(short) 191,(short) 127,0
    },{       // 49
      (short) 127,(short) 191,(short) 223,(short) 239,(short) 247,(short) 251,(short) 253,(short) 254,0
    },{       // 50
      (short) 119,(short) 119,(short) 119,(short) 119,(short) 119,(short) 119,(short) 119,(short) 119,0
    },{       // 51
      (short)   0,(short) 255,(short) 255,(short) 255,(short)   0,(short) 255,(short) 255,(short) 255,0
    },
  }; //m_patBits

  int getPrintScale();

  void draw(Graphics2D g, Shape shpSkel, int xy, int wh, boolean bPrint, double dPrintScale, boolean bThick, int iDash);
  
  // Print whole Cnvs optionally with a dialog
  boolean printCnvs(XMLCnvs cnvs, String sTitle, boolean bDlg);

  Cursor getPanCursor(); 	// platform-specific pan cursor
  void drawWatermark(Graphics g, Watermark wm, Rectangle rDraw, Rectangle rClip);

} //JUtil
