/*
 * Holds one bar entry's label, link, bounds, popup items and highlight colours.
 */
import java.awt.Color;
import java.awt.Rectangle;

class Pulldown
{
  public String pullname;
  public String pullurl;
  public Rectangle tR;
  public short popnum;
  public short popwidth;
  /**
   * Room for ten items; popnum counts those in use.
   */
  public Popup aPopup[]=new Popup[10];
  public Color tSelectBgColor;
  public Color tSelectFgColor;
  public Color tPopBgColor;
  public Color tPopFgColor;
  Pulldown()
  {
    tR= new Rectangle();
  }
}
