/*
 * Paints a solid rectangle in one colour as a four-point polygon through the Nokia DirectGraphics
 * extension, reusing its coordinate arrays across paints.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public class PolygonFill extends CanvasElement
{
  private int color;
  private int[] xPoints;
  private int[] yPoints;

  public PolygonFill()
  {
    return;
  }

  public PolygonFill(int color)
  {
    this.color = color;
    xPoints = new int[4];
    // MIN_VALUE makes the first paint see a mismatch and fill in every corner.
    xPoints[0] = Integer.MIN_VALUE;

    yPoints = new int[4];
    yPoints[0] = Integer.MIN_VALUE;

  }

  public void paint(int x, int y, int width, int height, Graphics g)
  {
    DirectGraphics dg = DirectUtils.getDirectGraphics( g );
    // Corners are rewritten only when the left/right or top/bottom edges change, in the order
    // top-left, top-right, bottom-right, bottom-left.
    if (xPoints[0] != x || xPoints[1] != x + width) {

      xPoints[0] = x;
      xPoints[1] = x + width;
      xPoints[2] = x + width;
      xPoints[3] = x;
    }
    if (yPoints[0] != y || yPoints[2] != y+height ) {
      yPoints[0] = y;
      yPoints[1] = y;
      yPoints[2] = y + height;
      yPoints[3] = y + height;
    }

    dg.fillPolygon( xPoints, 0, yPoints, 0, 4, color);
  }

  public void unload()
  {

    return;
  }
}
