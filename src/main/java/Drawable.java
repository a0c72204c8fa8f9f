/*
 * Declares lifecycle callbacks: load, pause, resume, update, paint with a Graphics, and release.
 */
import javax.microedition.lcdui.Graphics;

public interface Drawable {
    void onPause();

    void resume();

    void load();

    void update();

    void paint(Graphics g);

    void release();
}
