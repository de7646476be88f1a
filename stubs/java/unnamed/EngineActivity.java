package unnamed;

import android.app.Activity;

/** Stand-in for the Flutter engine's activity; the renderer is not rebuilt, so it shows nothing. */
public class EngineActivity extends Activity {
}
