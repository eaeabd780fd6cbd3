package ca.ralvofen.donut.desktop;

import ca.ralvofen.donut.DonutLetItFall;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/**
 * Starts the game in a 540 x 960 window, half the 1080 x 1920 phone screen it was made for.
 */
public class DesktopLauncher {

    // Height in pixels of a standard phone banner ad at this window size.
    private static final int BANNER_HEIGHT = 50;

    public static void main(String[] args)
    {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Donut Let It Fall");
        config.setWindowedMode(540, 960);
        config.setResizable(false);
        // The game steps Box2D by 1/60 s a frame, so frames are held to 60 a second even where
        // no vsync holds them (under Xvfb).
        config.setForegroundFPS(60);
        new Lwjgl3Application(new DonutLetItFall(new DesktopSharingIntent(), BANNER_HEIGHT), config);
    }
}
