/*
 * Tests a pulldown menu component by loading it through one proxy that serves as both its stub and
 * its context. The tests then dispatch mouse events at the centres of entry or popup rectangles
 * and render paint or update into an off-screen image whose pixels are checked. Each test adjusts
 * the shared parameter map built by the constructor and must call load before reading any menu
 * field. The opened list captures showDocument calls so that clicks can be asserted as URL
 * strings, and dispose stops a live worker thread and frees the frame after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;

/**
 * Drives SalangMenu as its host does: the page's parameters and URL through an AppletStub, an
 * AppletContext that records showDocument, AWT mouse events, and paint/update into a picture.
 */
public class SalangMenuTest {
  /**
   * WIDTH and HEIGHT set both the applet's size and the size of every rendered image, so pixel
   * checks must stay inside 0..299 by 0..39.
   */
  static final int WIDTH = 300, HEIGHT = 40;
  /**
   * These match the parameter strings: BATANG to batangcolor, MENUBG and MENUFG to the menu
   * colours, and SBG, SFG, POPBG and POPFG to entry 2's select and popup colours, which the hover
   * tests use.
   */
  static final Color BATANG = new Color(255, 255, 255), MENUBG = new Color(192, 192, 192),
      MENUFG = new Color(0, 0, 0), SBG = new Color(0, 96, 0), SFG = new Color(255, 255, 255),
      POPBG = new Color(255, 255, 0), POPFG = new Color(0, 0, 128);

  /**
   * The proxy's getParameter reads this map, so a key that is absent reaches the menu as null.
   */
  final Map<String, String> params = new HashMap<>();
  /**
   * Each showDocument call is stored as its URL string, followed by " in target" when a target
   * frame was passed.
   */
  final List<String> opened = new ArrayList<>();
  Frame frame;
  SalangMenu menu;

  /**
   * JUnit builds a new instance for each test, so every test starts from these pairs: entry 1 has
   * a URL and no popups, and entry 2 has two popup items with relative URLs.
   */
  public SalangMenuTest() {
    String[] p = {"copyright", "jzs club", "batangcolor", "255,255,255", "menubgcolor", "192,192,192",
        "menufgcolor", "0,0,0", "mainfont", "Dialog", "mainfontheight", "20", "subfont", "Dialog",
        "subfontheight", "16", "pullsx", "10", "pullnum", "2",
        "pull1", "Home", "pullurl1", "home.html", "sbgcolor1", "0,0,128", "sfgcolor1", "255,255,255",
        "popbgcolor1", "0,255,255", "popfgcolor1", "0,0,0",
        "pull2", "Products", "sbgcolor2", "0,96,0", "sfgcolor2", "255,255,255",
        "popbgcolor2", "255,255,0", "popfgcolor2", "0,0,128", "popnum2", "2",
        "pop21", "Menus", "popurl21", "p/menus.html", "pop22", "Buttons", "popurl22", "p/buttons.html"};
    // The array is read two items at a time as key and value, so it must have even length or the
    // last read goes out of bounds.
    for (int i = 0; i < p.length; i += 2)
      params.put(p[i], p[i + 1]);
  }

  /** Hands the applet its stub and a displayable frame, as the host does, then calls init. */
  SalangMenu load() throws Exception {
    URL page = new URL("http://example.org/site/page.html");
    // getAppletContext returns the proxy itself, so the stub and the context are the same object.
    Object host = Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class, AppletContext.class}, (proxy, m, a) -> {
          switch (m.getName()) {
            case "getParameter": return params.get(a[0]);
            case "getDocumentBase": return page;
            case "getAppletContext": return proxy;
            // showDocument is told apart by argument count: the one-argument form records only the
            // URL.
            case "showDocument": opened.add(a[0] + (a.length > 1 ? " in " + a[1] : "")); return null;
            case "isActive": return true;
            // Any other method returns null, and a null return for a primitive result type makes
            // the proxy throw NullPointerException.
            default: return null;
          }
        });
    menu = new SalangMenu();
    menu.setStub((AppletStub) host);
    frame = new Frame();
    frame.add(menu);
    // The size is set and the frame made displayable before init, so init sees the final size and
    // can get font metrics from a peer.
    menu.setSize(WIDTH, HEIGHT);
    frame.addNotify();
    menu.init();
    return menu;
  }

  @After
  public void dispose() {
    // stop is only called for a thread that is still alive, since tests that never call start
    // leave workThread unset.
    if (menu != null && menu.workThread != null && menu.workThread.isAlive())
      menu.stop();
    if (frame != null)
      frame.dispose();
  }

  /**
   * Targets the centre of r, so r = (10,0,40,20) gives (30,10); dispatchEvent delivers it
   * synchronously, so the menu state changes before the next line runs.
   */
  void mouse(int id, Rectangle r) {
    menu.dispatchEvent(new MouseEvent(menu, id, 0, 0, r.x + r.width / 2, r.y + r.height / 2, 1, false));
  }

  /** What the host's repaint shows: update (or paint) drawing into the screen's graphics. */
  BufferedImage draw(boolean update) {
    // A new TYPE_INT_RGB image starts all black, so any pixel the menu does not paint reads as
    // black, not BATANG.
    BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
    Graphics g = img.getGraphics();
    if (update)
      menu.update(g);
    else
      menu.paint(g);
    g.dispose();
    return img;
  }

  static void assertPixel(Color c, BufferedImage img, int x, int y) {
    // getRGB on this image type always returns full alpha, so it compares equal to an opaque
    // Color.
    assertEquals("pixel " + x + "," + y, c, new Color(img.getRGB(x, y)));
  }

  /**
   * Returns true on the first exact colour match in the w by h area; zero or negative w or h scans
   * nothing and returns false.
   */
  static boolean has(BufferedImage img, Color c, int x, int y, int w, int h) {
    for (int i = x; i < x + w; i++)
      for (int j = y; j < y + h; j++)
        if (img.getRGB(i, j) == c.getRGB())
          return true;
    return false;
  }

  @Test
  public void initLaysOutEntriesAndPopupsFromTheParameters() throws Exception {
    // Removing entry 1's colour keys checks the fallbacks: the select colours swap to menu
    // foreground and background, and the popup colours become menu background and foreground.
    for (String c : new String[] {"sbgcolor1", "sfgcolor1", "popbgcolor1", "popfgcolor1"})
      params.remove(c);
    load();
    FontMetrics fm = menu.tMainFm, sub = menu.tSubFm;
    assertEquals("Dialog", menu.tMainF.getName());
    // The main font is the largest Dialog size whose height fits mainfontheight 20, which the next
    // check confirms by showing one point more exceeds it.
    assertTrue(fm.getHeight() <= 20);
    assertTrue(menu.getFontMetrics(new Font("Dialog", Font.PLAIN, menu.tMainF.getSize() + 1)).getHeight() > 20);

    assertEquals(2, menu.iPulldownNum);
    Pulldown home = menu.aPull[0], products = menu.aPull[1];
    // Entries start at pullsx 10, are as wide as their text plus 28 and as tall as the main font,
    // and each one begins where the previous ends.
    assertEquals(new Rectangle(10, 0, fm.stringWidth("Home") + 28, fm.getHeight()), home.tR);
    assertEquals(new Rectangle(10 + home.tR.width, 0, fm.stringWidth("Products") + 28, fm.getHeight()),
        products.tR);
    // Popup rows sit right under the bar, start at their entry's x and are as wide as their text
    // plus 20.
    Rectangle menus = new Rectangle(products.tR.x, fm.getHeight(), sub.stringWidth("Menus") + 20, sub.getHeight());
    assertEquals(menus, products.aPopup[0].tR);
    assertEquals(new Rectangle(menus.x + menus.width, menus.y, sub.stringWidth("Buttons") + 20, sub.getHeight()),
        products.aPopup[1].tR);
    assertEquals(menus.width + products.aPopup[1].tR.width, products.popwidth);
    assertEquals(List.of(MENUFG, MENUBG, MENUBG, MENUFG),
        List.of(home.tSelectBgColor, home.tSelectFgColor, home.tPopBgColor, home.tPopFgColor));
  }

  @Test
  public void paintDrawsBarGripsNamesAndPopupMarker() throws Exception {
    load();
    BufferedImage img = draw(false);
    // The bottom-right corner, outside any entry, shows the background colour.
    assertPixel(BATANG, img, WIDTH - 1, HEIGHT - 1);
    assertPixel(MENUBG, img, 11, 1);
    for (Rectangle r : new Rectangle[] {menu.aPull[0].tR, menu.aPull[1].tR}) {
      // The grip marks at x+3 and x+6 use the brighter menu background, and the name lies between
      // x+13 and 15 pixels before the right edge.
      assertPixel(MENUBG.brighter(), img, r.x + 3, r.height / 2);
      assertPixel(MENUBG.brighter(), img, r.x + 6, r.height / 2);
      assertTrue(has(img, MENUFG, r.x + 13, 0, r.width - 28, r.height));
    }
    Rectangle home = menu.aPull[0].tR, products = menu.aPull[1].tR;
    // The popup marker near the right edge appears only on Products; Home shows plain background
    // at the same spot.
    assertPixel(MENUBG, img, home.x + home.width - 6, home.height - 7);
    assertPixel(MENUFG, img, products.x + products.width - 6, products.height - 7);
    assertPixel(MENUFG, img, products.x + products.width - 8, products.height - 9);
  }

  @Test
  public void hoverEntrySlidesItsRowOpen20PxAFrameThenDrawsTheWholeRow() throws Exception {
    load();
    Pulldown products = menu.aPull[1];
    Rectangle row = products.aPopup[0].tR;
    mouse(MouseEvent.MOUSE_MOVED, products.tR);
    BufferedImage img = draw(true);
    assertPixel(SBG, img, products.tR.x + 1, 1);
    assertTrue(has(img, SFG, products.tR.x + 14, 0, products.tR.width - 28, products.tR.height));
    // The first update after hovering highlights the entry but leaves the row closed.
    assertPixel(BATANG, img, row.x + 1, row.y + 1);

    int frames = 0;
    // Each update widens the row by 20, and slowvalue runs one step ahead: the first loop frame
    // paints 60 columns and leaves slowvalue at 80, with the last painted column darker and the
    // next one untouched.
    for (int width = 60; width < products.popwidth; width += 20, frames++) {
      img = draw(true);
      assertEquals(width + 20, menu.slowvalue);
      assertPixel(SBG, img, row.x + 1, row.y + 1);
      assertPixel(SBG.darker(), img, row.x + width - 1, row.y + 1);
      assertPixel(BATANG, img, row.x + width, row.y + 1);
    }
    assertTrue(frames > 0);
    // Once slowvalue reaches popwidth, the next update draws every item and its text.
    img = draw(true);
    Popup last = products.aPopup[1];
    assertPixel(SBG, img, last.tR.x + last.tR.width - 2, row.y + 1);
    assertPixel(BATANG, img, last.tR.x + last.tR.width, row.y + 1);
    for (Popup p : products.aPopup)
      if (p != null)
        assertTrue(has(img, SFG, p.tR.x + 10, p.tR.y, p.tR.width - 20, p.tR.height));
  }

  @Test
  public void hoverPopupItemDrawsItInItsEntrysPopupColours() throws Exception {
    load();
    Pulldown products = menu.aPull[1];
    mouse(MouseEvent.MOUSE_MOVED, products.tR);
    draw(true);
    Rectangle buttons = products.aPopup[1].tR;
    mouse(MouseEvent.MOUSE_MOVED, buttons);
    // The hovered item's index is stored as iPopNow, here 1 for Buttons.
    assertEquals(1, menu.iPopNow);
    BufferedImage img = draw(false);
    // Items that are not hovered keep the entry's select background, and the hovered one uses the
    // popup colours.
    assertPixel(SBG, img, products.aPopup[0].tR.x + 1, buttons.y + 1);
    assertPixel(POPBG, img, buttons.x + 1, buttons.y + 1);
    assertTrue(has(img, POPFG, buttons.x + 11, buttons.y, buttons.width - 20, buttons.height));
  }

  @Test
  public void clickPopupItemOpensItsUrlInTheTargetFrame() throws Exception {
    params.put("target", "main");
    load();
    mouse(MouseEvent.MOUSE_MOVED, menu.aPull[1].tR);
    mouse(MouseEvent.MOUSE_MOVED, menu.aPull[1].aPopup[0].tR);
    mouse(MouseEvent.MOUSE_PRESSED, menu.aPull[1].aPopup[0].tR);
    // The URL is resolved against the page and the target parameter is passed along, after which
    // both selections are cleared.
    assertEquals(List.of("http://example.org/site/p/menus.html in main"), opened);
    assertEquals(-1, menu.iPullNow);
    assertEquals(-1, menu.iPopNow);
  }

  @Test
  public void clickEntryWithoutPopupsOpensItsUrl() throws Exception {
    load();
    mouse(MouseEvent.MOUSE_MOVED, menu.aPull[0].tR);
    mouse(MouseEvent.MOUSE_PRESSED, menu.aPull[0].tR);
    assertEquals(List.of("http://example.org/site/home.html"), opened);
  }

  @Test
  public void clickEntryWithPopupsOpensNothingWhenNoItemIsHovered() throws Exception {
    load();
    Pulldown products = menu.aPull[1];
    mouse(MouseEvent.MOUSE_MOVED, products.tR);
    mouse(MouseEvent.MOUSE_PRESSED, products.tR);
    // Also after an item was hovered and the mouse went back up to the entry.
    mouse(MouseEvent.MOUSE_MOVED, products.aPopup[1].tR);
    mouse(MouseEvent.MOUSE_MOVED, products.tR);
    mouse(MouseEvent.MOUSE_PRESSED, products.tR);
    // Pressing an entry that has popups opens nothing, keeps the entry selected and clears any
    // hovered item.
    assertEquals(List.of(), opened);
    assertEquals(1, menu.iPullNow);
    assertEquals(-1, menu.iPopNow);
  }

  @Test
  public void moveOffTheMenuResetsSelectionAndSlide() throws Exception {
    load();
    Pulldown products = menu.aPull[1];
    mouse(MouseEvent.MOUSE_MOVED, products.tR);
    draw(true);
    draw(true);
    mouse(MouseEvent.MOUSE_MOVED, new Rectangle(WIDTH - 1, HEIGHT - 1, 1, 1));
    assertEquals(-1, menu.iPullNow);
    assertEquals(-1, menu.iPopNow);
    assertEquals(0, menu.slowvalue);
    // Leaving the menu resets paintedpull to -2 and slowvalue to 0, so the next update repaints
    // the bar plainly.
    assertEquals(-2, menu.paintedpull);
    BufferedImage img = draw(true);
    assertPixel(MENUBG, img, products.tR.x + 1, 1);
    assertPixel(BATANG, img, products.aPopup[0].tR.x + 1, products.aPopup[0].tR.y + 1);
    // Back on the entry the slide starts again from its first frame.
    mouse(MouseEvent.MOUSE_MOVED, products.tR);
    // Moving back onto the entry sets slowvalue to 60 at once, before any draw.
    assertEquals(60, menu.slowvalue);
  }

  @Test
  public void startRunsTheRepaintThreadAndStopEndsIt() throws Exception {
    load();
    menu.start();
    Thread t = menu.workThread;
    // The sleep gives the worker time to run, and the join below waits at most two seconds for it
    // to end.
    Thread.sleep(250);
    assertTrue(t.isAlive());
    menu.stop();
    t.join(2000);
    assertFalse(t.isAlive());
  }

  @Test
  public void anotherCopyrightLoadsNothing() throws Exception {
    params.put("copyright", "someone");
    load();
    assertNull(menu.aPull);
    assertNull(menu.tMainF);
    assertNull(menu.tBatangColor);
  }

  @Test
  public void nonNumericPullnumGivesNoEntries() throws Exception {
    // A pullnum that is not a number gives an empty entry array instead of an exception.
    params.put("pullnum", "two");
    load();
    assertEquals(0, menu.aPull.length);
  }

  @Test
  public void popupRowPastTheWidthShiftsLeftAndClampsAtZero() throws Exception {
    // pullsx 200 pushes the row past the right edge, so it is shifted left to end at WIDTH; the
    // row is wider than WIDTH, so the first item's x would go negative and is clamped at 0.
    params.put("pullsx", "200");
    params.put("pop21", "Menus, buttons, tickers and banners for every page of the site");
    load();
    Popup first = menu.aPull[1].aPopup[0], second = menu.aPull[1].aPopup[1];
    assertTrue(first.tR.width + second.tR.width > WIDTH);
    assertEquals(WIDTH, second.tR.x + second.tR.width);
    assertEquals(0, first.tR.x);
  }
}
