package com.callelor.voiceartisan.ui.views.deviceview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This class implements the small indicator circles in the view. They can
 * blink and change colors.
 */
public class Indicator extends Composite {

    /*
     * Holds the red, green and blue values of a color.
     */
    class ColorInfo {
        public int red;
        public int green;
        public int blue;

        /**
         * Constructor for a color from its components.
         * 
         * @param red
         *            is the red value of color
         * @param green
         *            is the green value of color
         * @param blue
         *            is the blue value of color
         */
        public ColorInfo(int red, int green, int blue) {
            super();
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        @Override
        public int hashCode() {
            // Equal colours have equal sums, so this agrees with equals. For example, (120,0,0)
            // and (0,120,0) share a hash but are not equal.
            return red + green + blue;
        }

        @Override
        public boolean equals(Object obj) {

            if (obj instanceof ColorInfo) {
                ColorInfo thatColor = (ColorInfo) obj;
                if (thatColor.red == this.red && thatColor.green == this.green
                        && thatColor.blue == this.blue) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return new StringBuilder("[red: ").append(this.red).append( //$NON-NLS-1$
                    ",green: ").append(this.green).append(",blue:").append( //$NON-NLS-1$ //$NON-NLS-2$
                    this.blue).append("]").toString(); //$NON-NLS-1$
        }

    }

    /*
     * This class manages the blinking.
     */
    class Blinker extends Thread {

        /**
         * Set by stopBlink from another thread and read by the run loop.
         */
        private boolean stop = false;

        /**
         * This thread alternates between the base color and the original
         * color until stopped.
         */
        public void run() {
            // color at current state
            ColorInfo originalColor = currentColor;

            // Each 500 ms pass toggles: a non-base colour becomes base, and base reverts to the
            // colour at start. Starting from (0,255,0) this gives grey, green, grey and so on.
            // Starting from base, nothing visibly changes.
            while (!stop) {

                if (!currentColor.equals(baseColor)) {
                    currentColor = baseColor;
                } else {
                    currentColor = originalColor;
                }

                redraw();
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The final colour is base or the original colour, depending on which half of the
            // toggle the loop stopped in.
            redraw();

        }

        /**
         * First method call to start the blinking.
         */
        public void startBlink() {
            stop = false;
            // The Blinker object is only the Runnable. A fresh thread in group tg runs it each
            // time, so blinking can be started again after a stop.
            Thread t = new Thread(tg, this);
            t.start();
        }

        /**
         * Second and last method to call to stop the blinking.
         */
        public void stopBlink() {

            stop = true;
            // Blocks the caller, polling every 200 ms, until no thread in tg is active.
            while (tg.activeCount() > 0) {
                try {
                    // sleep is static, so this pauses the calling thread, not the blinker.
                    sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        /*
         * Redraw the indicator on the display thread.
         */
        private void redraw() {
            // The blinker runs off the display thread, so the widget redraw is queued onto it.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    Indicator.this.redraw();
                }
            });
        }

    }

    /*
     * Initial and Temporary oval colors
     */
    private ColorInfo baseColor = new ColorInfo(120, 120, 120);
    /**
     * Created once and reused by every start and stop.
     */
    private Blinker blinker = new Blinker();
    private ColorInfo currentColor;
    /**
     * Groups the blink threads so stopBlink can wait for all of them.
     */
    private ThreadGroup tg = new ThreadGroup("blinkers"); //$NON-NLS-1$

    /*
     * Draw the circle from a GC.
     */
    private PaintListener paintListener = new PaintListener() {
        public void paintControl(PaintEvent e) {
            draw(e.gc);
        }
    };

    private int xOffset = 0;
    private int yOffset = 0;

    /**
     * 
     * @param parent
     *            is the parent composite to draw upon
     * @param style
     *            is a style to determine how the Indicator should be drawn.
     */
    public Indicator(Composite parent, int style) {
        super(parent, style);

        this.addPaintListener(paintListener);

        // The same grey as baseColor but a separate object. equals compares values, so the blinker
        // still treats them as equal.
        currentColor = new ColorInfo(120, 120, 120);
    }

    /**
     * @return the baseColor
     */
    public ColorInfo getBaseColor() {
        return baseColor;
    }

    /**
     * @return the currentColor
     */
    public ColorInfo getColor() {
        return currentColor;
    }

    /**
     * Change the current color of the Indicator.
     * 
     * @param colorInfo
     *            is the color to change to.
     */
    public void setColor(ColorInfo colorInfo) {
        currentColor = colorInfo;
        // Calls redraw on the widget directly, so this must be called on the display thread.
        redraw();
    }

    /**
     * Change the current color of the Indicator from its components.
     * 
     * @param red
     *            is the red value of the color
     * @param green
     *            is the green value of the color
     * @param blue
     *            is the blue value of the color
     */
    public void setColor(int red, int green, int blue) {
        setColor(new ColorInfo(red, green, blue));
    }

    /**
     * Change the x and y offset of the current indicator based on parent
     * composite layout.
     * 
     * @param x
     *            is the distance to the right to offset.
     * @param y
     *            is the distance down to offset.
     */
    public void setOffSet(int x, int y) {
        // No redraw here; the offsets take effect at the next paint.
        xOffset = x;
        yOffset = y;
    }

    /**
     * Starts blinking the Indicator between its current color and the base
     * color.
     */
    public void startBlinking() {
        blinker.startBlink();
    }

    /**
     * Stops the blinking.
     */
    public void stopBlinking() {
        blinker.stopBlink();
    }

    /*
     * Set up the characteristics of what the final circle will look like.
     */
    protected void draw(GC gc) {

        // A new Color is made on each paint and disposed at the end, because SWT colours hold
        // system resources.
        Color color = new Color(gc.getDevice(), currentColor.red,
                currentColor.green, currentColor.blue);

        gc.setAntialias(SWT.ON);

        gc.setBackground(color);
        // A fixed 10 by 10 circle drawn at the current offset.
        gc.fillOval(xOffset, yOffset, 10, 10);

        color.dispose();
    }
}
