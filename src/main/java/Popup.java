/*
 * Holds a popup item's label, link and bounds; the constructor allocates the bounds rectangle.
 */
import java.awt.Rectangle;

class Popup
{
  public String popname;
  public String popurl;
  public Rectangle tR;
  public Popup()
  {
    tR=new Rectangle();
  }
}
