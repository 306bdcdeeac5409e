package org.brivolia.pink.m.gui;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class show a Splash Screen.
 */

public class SplashScreen extends Canvas {

    protected void paint(Graphics g) {

        int width = getWidth();
        int height = getHeight();
 
        // The whole canvas is filled first, so anything left from a previous paint is covered.
        g.setColor(0xFFFFFF); // this will be the background color
        g.fillRect(0, 0, width, height);
  
        Image img;

        // If the image is missing, only the white background is shown.
        try {
            img = Image.createImage("/splash.jpg");
            g.drawImage(img, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
        } catch (IOException e) {
            //can't find image
        }
    }
}
