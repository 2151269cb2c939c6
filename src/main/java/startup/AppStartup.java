package startup;

/**
 * The first step of AppInitializer. The app's start-up work itself (logging, crash handler,
 * listeners, theme, language lock) follows it in AppInitializer, so nothing is left to do here.
 */
public class AppStartup {

    public static void run() {
    }
}
