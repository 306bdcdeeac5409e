package org.brivolia.pink.m.gui;

import com.sun.lwuit.Component;
import com.sun.lwuit.Font;
import com.sun.lwuit.Graphics;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

public class DigitalMeter extends Component {


	private String title;
	private String text;
	private Font titleFont, textFont;
	private static final int titleColor = 0xFFFFFF;
	private static final int textColor = 0x00FF00;
	private static final int bgColor = 0x000000;


	DigitalMeter(String tt) {
		title = tt;
		setFocusable(false);
		titleFont = Font.createSystemFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		textFont = Font.createSystemFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);

	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String tt) {
		title = tt;
		repaint();
	}

	public String getText() {
		return text;
	}

	public void setText(String tx) {
		text = tx;
		repaint();
	}

	public void paint(Graphics g) {
		UIManager.getInstance().getLookAndFeel().setFG(g, this);
		Style style = getStyle();
		// bg black
		g.setColor(bgColor);
		// Black rounded background with 12-pixel corners under both rows.
		g.fillRoundRect(getX(), getY(), getWidth(), getHeight(), 12, 12);
		// Title of the meter
		if (title != null) {
			g.setFont(titleFont);
			g.setColor(titleColor);
			g.drawString(title, getX() + style.getPadding(LEFT),
			getY() + style.getPadding(TOP));
		}
		if (text != null) {
			// Content of the meter
			g.setFont(textFont);
			g.setColor(textColor);
			// The offset uses the text font's height, because g's font was just set to textFont.
			g.drawString(text, getX() + style.getPadding(LEFT),
			getY() + style.getPadding(TOP) + g.getFont().getHeight());
		}
	}

	protected Dimension calcPreferredSize() {
		// Measured with the fonts that paint uses. The size is two rows of the text font's height,
		// as paint offsets the text by it, plus the four paddings.
		Style style = getStyle();
		// real content dimension
		int titleWidth = title == null ? 0 : titleFont.stringWidth(title);
		int textWidth = text == null ? 0 : textFont.stringWidth(text);
		int width = Math.max(titleWidth, textWidth);
		width += style.getPadding(LEFT) + style.getPadding(RIGHT);
		// 2 rows of text exactly
		int height = textFont.getHeight() + textFont.getHeight();
		height += style.getPadding(TOP) + style.getPadding(BOTTOM);
		return new Dimension(width, height);
	}

}
