package ca.ralvofen.donut;

/**
 * The splash screen that DonutLetItFall keeps a field for; nothing calls a member of it yet.
 */
public class SplashScreenApp {
}
