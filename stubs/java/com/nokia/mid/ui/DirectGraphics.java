// Stand-in for the phone's com.nokia.mid.ui device API (not served by any registry): only what the app calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Draws on a MIDP Graphics. Polygons are filled as triangles fanned out from the first point; the
 * alpha byte of the colour is dropped, since Graphics has no alpha.
 */
public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int count, int argb) {
        graphics.setColor(argb & 0xFFFFFF);
        for (int i = 1; i + 1 < count; i++) {
            graphics.fillTriangle(xPoints[xOffset], yPoints[yOffset], xPoints[xOffset + i], yPoints[yOffset + i],
                    xPoints[xOffset + i + 1], yPoints[yOffset + i + 1]);
        }
    }
}
