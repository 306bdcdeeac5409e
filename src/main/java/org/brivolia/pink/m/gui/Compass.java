package org.brivolia.pink.m.gui;

import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;

public class Compass extends Component {

	private int course;
	private String[] text;
	private int directionFrom;
	private int len;
	private static final int color = 0x00FF00;
	private static final int DEFAULT_LEN = 200;

	/**
	 * If the component has no size yet, a 200-pixel square is used. len is fixed here and drives
	 * both the drawing and the preferred size.
	 */
	Compass() {
		setFocusable(false);
		int width = getWidth();
		int height = getHeight();
		len = Math.min(height, width);
		if (len == 0) len = DEFAULT_LEN; // firstTime
	}


	public void setCourse(int c) {
		course = c;
	}

	public void setText(String[] ts) {
		text = ts;
		repaint();
	}

	public void setDirectionFrom(int d) {
		directionFrom = d;
	}

	public void paint(Graphics g) {
		Style style = getStyle();
		Font fnt = style.getFont();
		int padding = style.getPadding(LEFT);
		int X = getX() + padding;
		int Y = getY() + padding;
		int al = len / 8; // corner size
		// get the N radius size
		int r = len / 2 - padding;
		// convert course degrees to radiants
		// course is given clockwise, so we rotate counterclockwise from y axis
		double seta = Math.toRadians(360 - course);
		// true north (N) arrow vertex (n)
		int xn = (int) (X + r + r * Math.sin(seta));
		// Screen y grows downward, so the north vertex is drawn above the centre by subtracting
		// the cosine.
		int yn = (int) (Y + r - r * Math.cos(seta));
		// true south (S) arrow vertex (s)
		int xs = (int) (X + r - r * Math.sin(seta));
		int ys = (int) (Y + r + r * Math.cos(seta));
		// corners (l) and (r) are at seta +/- PI / 4 (45 degrees)
		double seta_l = seta + Math.PI / 4;
		int xl = (int) (xn - al * Math.sin(seta_l));
		int yl = (int) (yn + al * Math.cos(seta_l));
		double seta_r = Math.PI / 4 - seta;
		int xr = (int) (xn + al * Math.sin(seta_r));
		int yr = (int) (yn + al * Math.cos(seta_r));
		// West (W) vertex (w)
		int xw = (int) (X + r - r * Math.cos(seta));
		int yw = (int) (Y + r - r * Math.sin(seta));
		// East (E) vertex (e)
		int xe = (int) (X + r + r * Math.cos(seta));
		int ye = (int) (Y + r + r * Math.sin(seta));
		// Begin to draw: Circle
		g.setColor(0x000000);
		g.drawArc(X, Y, len - padding * 2, len - padding * 2, 0, 360);
		// East-West line
		g.setColor(color);
		g.drawLine(xe, ye, xw, yw);
		// South arrow
		g.setColor(0x0000FF);
		g.drawLine(xs, ys, X + r, Y + r);
		// North arrow
		g.setColor(0xFF0000);
		g.drawLine(xn, yn, X + r, Y + r);
		g.drawLine(xn, yn, xl, yl);
		g.drawLine(xn, yn, xr, yr);
		g.drawChar('N', xr, yr);
		// Text
		int h = fnt.getHeight();
		if (text != null) {
			int n = text.length;
			// Lines are centred vertically around the centre. Null entries draw nothing but still
			// take a row.
			int y = Y + r - n * h / 2;
			g.setColor(0x000000);
			for (int i = 0; i < n; i++) {
				if (text[i] != null) {
					int x = X + r - fnt.stringWidth(text[i]) / 2;
					g.drawString(text[i], x, y);
				}
				y += h;
			}
		}
		// Direction from: a 15 degree arc inside the circle
		g.setColor(0xFF0000);
		int gap = 5;
		// The start angle adds course so the mark turns with the rose. The arc is 15 degrees long.
		g.drawArc(X + gap, Y + gap, len - padding * 2 - gap * 2, len - padding * 2 - gap * 2, 180 + directionFrom + course, 15);
	}

	protected Dimension calcPreferredSize() {
		// Square of len, and the circle inside is len minus twice the padding.
		return new Dimension(len, len);
	}
}
