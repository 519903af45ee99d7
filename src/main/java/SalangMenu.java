import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * Applet that draws a horizontal menu bar whose popup row slides open under the hovered entry.
 */
public class SalangMenu extends Applet implements Runnable {

  Thread workThread;
  Dimension offscreenSize;
  Image offscreenImage;
  Graphics offscreenGC;
  int iAppletWidth;

  String tCopyRight;
  Color tBatangColor;
  Color tMenuBgColor;
  Color tMenuFgColor;
  Font tMainF;
  Font tSubF;
  FontMetrics tMainFm;
  FontMetrics tSubFm;

  short pullsx;
  short iPulldownNum;
  Pulldown aPull[];

  short iPullNow = -1;
  short iPopNow = -1;
  short pullmaxwidth;
  int slowvalue;

  short savepull = -1;
  short paintedpull = -2;

  //+-------------------------------------------------------+
  //|Applet을 Reset하거나 최초 Loading하기 위한 메소드           |
  //|1. 모든 Parameter에 대한 값을 Load한다.                  |
  //|2. Background에 대한 정보와 제목에 대한 정보를 적재한다.     |
  //|3. Pulldown제목과 조금 열린 항목에 대한 정보를 적재한다.     |
  //+------+---------------------------------------------+
  public void init() {
    short i, j;
    short count;

    showStatus("Loading Java..");
    iAppletWidth = size().width;
    // The buffer is sized once, so later size changes are not reflected.
    MakeDoubleBuffer(iAppletWidth, size().height);

    tCopyRight = GetParam("copyright","");
    // Any other value stops init here, and no colours, fonts or menus are loaded.
    if (!tCopyRight.equals("jzs club"))
      return;
    
    /*  Background Color 에 대한 정보를 적재한다.  */

    int []rgb;
    // Each colour parameter must hold at least three comma-separated integers, e.g. "255,0,0".
    rgb = ParseInt(getParameter("batangcolor"),",");
    tBatangColor = new Color(rgb[0],rgb[1],rgb[2]);
    rgb = ParseInt(getParameter("menubgcolor"),",");
    tMenuBgColor = new Color(rgb[0],rgb[1],rgb[2]);
    rgb = ParseInt(getParameter("menufgcolor"),",");
    tMenuFgColor = new Color(rgb[0],rgb[1],rgb[2]);

    short iMainFontHeight = (short)Integer.parseInt(getParameter("mainfontheight"));
    /*  Pulldown Font에 대한 정보를 적재한다.  */
    for (i = iMainFontHeight; i > 0; i--) {
      tMainF = new Font(getParameter("mainfont"), Font.PLAIN, i);
      tMainFm = getFontMetrics(tMainF);
      if (tMainFm.getHeight() <= iMainFontHeight)
        break;
    }
    short iSubFontHeight = (short)Integer.parseInt(getParameter("subfontheight"));
    /*  Popup Font 에 대한 정보를 적재한다.  */
    for (i = iSubFontHeight; i > 0; i--) {
      tSubF = new Font(getParameter("subfont"), Font.PLAIN, i);
      tSubFm = getFontMetrics(tSubF);
      if (tSubFm.getHeight() <= iSubFontHeight)
        break;
    }

    // A missing or non-numeric pullnum gives 0 entries.
    iPulldownNum = (short)GetParam("pullnum", 0);

    aPull = new Pulldown[iPulldownNum];

    pullsx = (short)GetParam("pullsx", 0);
    int pullx = pullsx;
    pullmaxwidth = 0;

    for (i = 0; i < iPulldownNum; i++) {
      aPull[i] = new Pulldown();

      /*  Pulldown 에 대한 Name을 Load한다. */
      aPull[i].pullname = GetParam("pull" + (i + 1), "");

      /*  Pulldown 의 배경 Color와 글만 변할때의 Color를 Load한다. */
      // A colour left out takes the bar's: swapped for the hovered entry and its row, as is for the
      // hovered popup item.

      int sbg[];
      sbg = ParseInt(GetParam("sbgcolor" + (i + 1), getParameter("menufgcolor")),",");
      aPull[i].tSelectBgColor = new Color(sbg[0],sbg[1],sbg[2]);

      int sfg[];
      sfg = ParseInt(GetParam("sfgcolor" + (i + 1), getParameter("menubgcolor")),",");
      aPull[i].tSelectFgColor = new Color(sfg[0],sfg[1],sfg[2]);

      int popbg[];
      popbg = ParseInt(GetParam("popbgcolor" + (i + 1), getParameter("menubgcolor")),",");
      aPull[i].tPopBgColor = new Color(popbg[0],popbg[1],popbg[2]);

      int popfg[];
      popfg = ParseInt(GetParam("popfgcolor" + (i + 1), getParameter("menufgcolor")),",");
      aPull[i].tPopFgColor = new Color(popfg[0],popfg[1],popfg[2]);

      aPull[i].tR.x = pullx;
      aPull[i].tR.y = 0;
      // The extra 28 px leave room for the two grip bars on the left and the arrow on the right; a
      // 40 px name gives 68.
      aPull[i].tR.width = tMainFm.stringWidth(aPull[i].pullname) + 28;
      aPull[i].tR.height = tMainFm.getHeight();

      aPull[i].pullurl = GetParam("pullurl" + (i + 1), "none");

      /*  Popup 항목의 개수만큼  */

      count = aPull[i].popnum = (short)GetParam("popnum" + (i + 1), 0);
      aPull[i].popwidth = 0;
      int popx = pullx;

      for (j = 0; j < count; j++) {
        aPull[i].aPopup[j] = new Popup();

        /*  각 Popup에 대한 정보를 Load  */

        aPull[i].aPopup[j].popname = GetParam("pop" + (i + 1) + (j + 1), "");

        aPull[i].aPopup[j].popurl = GetParam("popurl" + (i + 1) + (j + 1), "none");

        aPull[i].aPopup[j].tR.x = popx;
        // The popup row sits directly below the bar, one main-font line down.
        aPull[i].aPopup[j].tR.y = tMainFm.getHeight();
        // Pad 20 px around each label; a 30 px label gives a 50 px box.
        int iPopWidth = tSubFm.stringWidth(aPull[i].aPopup[j].popname) + 20;
        aPull[i].aPopup[j].tR.width = iPopWidth;
        aPull[i].aPopup[j].tR.height = tSubFm.getHeight();
        popx += iPopWidth;
        aPull[i].popwidth += iPopWidth;
      }
      // popx is now the row's right edge; if it passes the applet width, the whole row shifts left
      // by the overflow. With edge 650 and width 600, each item moves 50 px, clamped at 0.
      if (popx >= iAppletWidth) {
        short dis = (short)(popx - iAppletWidth);

        for (j = 0; j < aPull[i].popnum; j++) {
          aPull[i].aPopup[j].tR.x = aPull[i].aPopup[j].tR.x - dis;
          if (aPull[i].aPopup[j].tR.x < 0)
            aPull[i].aPopup[j].tR.x = 0;
        }
      }
      // Entries are packed left to right with no gap, so pullmaxwidth is the bar's total width.
      pullx += aPull[i].tR.width;
      pullmaxwidth += aPull[i].tR.width;
    }
  }

  //+-------------------------------------------------------+
  //|Double Buffering을 위해 Offscreen Buffer 생성            |
  //+-------------------------------------------------------+
  void MakeDoubleBuffer(int x, int y) {
    offscreenSize = new Dimension(x, y);
    offscreenImage = createImage(x, y);
    offscreenGC = offscreenImage.getGraphics();
  }

  public void update(Graphics g) {
    int sum;
    short i;
    // Slide-open animation runs only on the second and later frames for the entry (paintedpull
    // already matches) until slowvalue covers the row.
    if ((iPullNow == paintedpull) && (aPull[iPullNow].popnum > 0) && (slowvalue < aPull[iPullNow].popwidth)) {
      offscreenGC.setFont(tSubF);
      offscreenGC.setColor(aPull[iPullNow].tSelectBgColor);
      // The revealed band grows with slowvalue from the first popup's left edge.
      offscreenGC.fill3DRect(aPull[iPullNow].aPopup[0].tR.x, aPull[iPullNow].aPopup[0].tR.y,
          slowvalue, tSubFm.getHeight(), true);
      sum = 0;
      for (i = 0; i < aPull[iPullNow].popnum; i++) {
        // A label is drawn only once the running width plus 10 per item is under slowvalue. With
        // widths 50 and 70 the sums are 60 and 140, so at slowvalue 60 nothing is drawn and at 80
        // the first label is.
        sum = sum + aPull[iPullNow].aPopup[i].tR.width + 10;
        if (sum >= slowvalue) {
          break;
        }
        else {
          offscreenGC.setColor(aPull[iPullNow].tSelectFgColor);
          offscreenGC.drawString(aPull[iPullNow].aPopup[i].popname, aPull[iPullNow].aPopup[i].tR.x + 10,
                                 aPull[iPullNow].aPopup[i].tR.y + tSubFm.getHeight() - 4);
        }
      }
      // Widen by 20 px per frame; run repaints every 100 ms.
      slowvalue = slowvalue + 20;
      g.drawImage(offscreenImage, 0, 0, this);
    }
    else
      paint(g);
  }

  //+-------------------------------------------------------+
  //|배경, 이름, 열린 Pulldown항목, 열린 Popup항목을 출력           |
  //+-------------------------------------------------------+
  public void paint(Graphics g) {
    int j;
    int x;
    int y;
    int w;
    int h;

    /*  Bar에 대한 배경을 나타내는 루틴   */

    offscreenGC.setColor(tBatangColor);
    // Clear the whole buffer first so an old selection or popup row leaves no trace.
    offscreenGC.fillRect(0, 0, offscreenSize.width, offscreenSize.height);

    offscreenGC.setColor(tMenuBgColor);
    offscreenGC.fill3DRect(pullsx, 0, pullmaxwidth, tMainFm.getHeight(), true);

    /*  Pulldown 항목의 왼쪽에 나타나는 분위기 배경     */
    /*    Java Silver의 Button같이...         */
    /*  따로 사각형을 이쁘게 그리기 위한 루틴     */

    offscreenGC.setFont(tMainF);
    for (j = 0; j < iPulldownNum; j++) {
      x = aPull[j].tR.x;
      y = aPull[j].tR.y;
      w = aPull[j].tR.width;
      h = aPull[j].tR.height;

      offscreenGC.setColor(tMenuBgColor);
      // Two thin raised bars form a grip to the left of each name.
      offscreenGC.fill3DRect(aPull[j].tR.x + 3, aPull[j].tR.y + 2, 3, h - 4, true);
      offscreenGC.fill3DRect(aPull[j].tR.x + 6, aPull[j].tR.y + 2, 3, h - 4, true);

      /*  각 Pulldown 항목에 대한 이름을 나타내는 루틴...*/

      offscreenGC.setColor(tMenuFgColor);
      offscreenGC.drawString(aPull[j].pullname, aPull[j].tR.x + 13, aPull[j].tR.y + tMainFm.getHeight() - 4);

      // A small downward triangle, 5, 3 and 1 px wide, marks entries that have popups.
      if (aPull[j].popnum > 0) {
        offscreenGC.drawLine(x + w - 8, y + h - 9, x + w - 4, y + h - 9);
        offscreenGC.drawLine(x + w - 7, y + h - 8, x + w - 5, y + h - 8);
        offscreenGC.drawLine(x + w - 6, y + h - 7, x + w - 6, y + h - 7);
      }
    }
    /*  선택된 Pulldown 항목을 나타내는 루틴   */

    if (iPullNow != -1) {
      x = aPull[iPullNow].tR.x;
      offscreenGC.setColor(aPull[iPullNow].tSelectBgColor);

      offscreenGC.fill3DRect(x, 0, aPull[iPullNow].tR.width, aPull[iPullNow].tR.height, true);

      offscreenGC.setColor(aPull[iPullNow].tSelectFgColor);
      offscreenGC.drawString(aPull[iPullNow].pullname, x + 14,
                             aPull[iPullNow].tR.y + tMainFm.getHeight() - 3);

      /*  1. 이전에 선택된 Pulldown항목인지 아닌지를 확인하고,   */
      /*    다를 경우엔 Flag만 Set하고 Popup항목을 나타내지 않는다.   */
      /*    같을 경우 Popup항목을 나타낸다.      */
      /*  2. 선택된 Pulldown항목 아래에 나타나는 Popup항목을 나타냄   */
      /*  3. 선택된 Popup항목만의 배경색을 해당 Pulldown에 지정된  */
      /*    값으로 지정하게 된다.             */

      if (paintedpull != iPullNow)
        paintedpull = iPullNow;
      else {
        if (aPull[iPullNow].popnum > 0) {
          offscreenGC.setFont(tSubF);
          for (j = 0; j < aPull[iPullNow].popnum; j++) {
            x = aPull[iPullNow].aPopup[j].tR.x;
            y = aPull[iPullNow].aPopup[j].tR.y;

            offscreenGC.setColor(aPull[iPullNow].tSelectBgColor);

            offscreenGC.fill3DRect(x, y, aPull[iPullNow].aPopup[j].tR.width, tSubFm.getHeight(), true);

            offscreenGC.setColor(aPull[iPullNow].tSelectFgColor);
            offscreenGC.drawString(aPull[iPullNow].aPopup[j].popname, x + 10, y + tSubFm.getHeight() - 4);
          }

          if (iPopNow != -1) {
            x = aPull[iPullNow].aPopup[iPopNow].tR.x;
            y = aPull[iPullNow].aPopup[iPopNow].tR.y;

            offscreenGC.setColor(aPull[iPullNow].tPopBgColor);
            offscreenGC.fill3DRect(x, y, aPull[iPullNow].aPopup[iPopNow].tR.width, aPull[iPullNow].aPopup[iPopNow].tR.height, true);

            offscreenGC.setColor(aPull[iPullNow].tPopFgColor);
            offscreenGC.drawString(aPull[iPullNow].aPopup[iPopNow].popname, x + 11, y + tSubFm.getHeight() - 3);
          }
        }
      }
    }
    g.drawImage(offscreenImage, 0, 0, this);
  }

  public boolean mouseDown(Event evt, int sx, int sy) {
    try {
      if (iPullNow != -1) {
        // Relative URLs resolve against the page; an item or entry whose URL is left out ("none")
        // opens nothing.
        if (iPopNow != -1 && !aPull[iPullNow].aPopup[iPopNow].popurl.equals("none")) {
          URL tempur;
          tempur = new URL(getDocumentBase(), aPull[iPullNow].aPopup[iPopNow].popurl);
          if (getParameter("target") != null) //if a target frame is given
            getAppletContext().showDocument(tempur, getParameter("target"));
          else
            getAppletContext().showDocument(tempur);
          // Clear the selection after following a link.
          iPullNow = -1;
          iPopNow = -1;
        }
        else if (aPull[iPullNow].popnum == 0 && !aPull[iPullNow].pullurl.equals("none")) {
          URL tempur;
          tempur = new URL(getDocumentBase(), aPull[iPullNow].pullurl);
          if (getParameter("target") != null) //if a target frame is given
            getAppletContext().showDocument(tempur, getParameter("target"));
          else
            getAppletContext().showDocument(tempur);
          iPullNow = -1;
          iPopNow = -1;
        }

      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

    //+-------------------------------------------------------+
    //|마우스가 이동했을 때                               |
    //|1. Pulldown항목으로 이동할때                    |
    //|2. Popup항목으로 이동할때                     |
    //|3. 이 외의 장소로 이동할때                      |
    //+-------------------------------------------------------+
  public boolean mouseMove(Event evt, int sx, int sy) {
    short i, j;
    /*  1. Pulldown 항목을 나타낸다.       */
    /*  2. Popup 항목을 나타낸다.        */
    /*  3. 이 외의항목은 선택항목 삭제, Popup항목 "없앰"  */

    for (i = 0; i < iPulldownNum; i++) {
      if (aPull[i].tR.inside(sx, sy)) {
        // Back on an entry no popup is hovered, so a click here opens no popup's link.
        iPopNow = -1;
        // Staying inside the same entry returns early so the animation is not restarted on every
        // move.
        if (savepull == i)
          return true;
        else {
          iPullNow = i;
          // Start the reveal 60 px wide, not from zero.
          slowvalue = 60;
          savepull = i;
          return true;
        }
      }
    }
    // A popup can only be hovered while its entry is selected, so moving from bar to row keeps the
    // selection.
    if (iPullNow != -1) {
      for (j = 0; j < aPull[iPullNow].popnum; j++) {
        if (aPull[iPullNow].aPopup[j].tR.inside(sx, sy)) {
          iPopNow = j;
          return true;
        }
      }
    }
    iPullNow = -1;
    iPopNow = -1;
    slowvalue = 0;
    savepull = -1;
    // -2 is used so it never equals iPullNow, which is -1 when nothing is selected.
    paintedpull = -2;
    return true;
  }

  //+-------------------------------------------------------+
  //|해당 Applet에 대한 동작 시작 루틴                    |
  //|1. Thread을 생성, Threading 실행                |
  //+-------------------------------------------------------+
  public void start() {
    workThread = new Thread(this);
    workThread.start();
  }
  //+-------------------------------------------------------+
    //|Infinite Loop를 돌며 100ms마다 재도장               |
    //|repaint 호출                               |
    //+-------------------------------------------------------+
  public void run() {
    // Repaint every 100 ms; this periodic call drives the slide animation in update.
    while (workThread != null) {
      repaint();
      try {Thread.sleep(100); }
      catch (InterruptedException e) {}
    }
  }
  public void stop() {
    if (workThread != null)
      workThread.stop();
  }

  public String GetParam(String sKey, String sDefault) {
    String sTemp = getParameter(sKey);
    if (sTemp == null)
      return sDefault;
    else
      return sTemp;
  }

  public int GetParam(String sKey, int iDefault) {
    // A missing parameter gives null, which parseInt rejects with NumberFormatException, so the
    // default is returned.
    try {
      iDefault = Integer.parseInt(getParameter(sKey));
    }
    catch (NumberFormatException e) {

    }
    return iDefault;
  }

  /**
   * Splits str on delim into integers; "10,20,30" gives {10,20,30}. A non-numeric token throws
   * NumberFormatException.
   */
  int[] ParseInt(String str, String delim) {
    StringTokenizer tokens = new StringTokenizer(str, delim);
    int rgb[];
    rgb = new int[tokens.countTokens()];
    for (int i = 0; i < rgb.length; i++) {
      rgb[i] = Integer.parseInt(tokens.nextToken());
    }
    return rgb;
  }

}
