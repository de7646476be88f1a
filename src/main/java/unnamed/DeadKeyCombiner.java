/*
 * Combines dead-key accents with the next typed character, keeping the pending accent in deadKey
 * between calls. Accent keys return null; other keys return their character, replaced by the
 * combined one when a combination exists.
 */
package unnamed;

import android.view.KeyCharacterMap;

public final class DeadKeyCombiner {
    public int deadKey = 0;

    public final Character combine(int keyChar) {
        char unicodeChar = (char) keyChar;
        final int displayKeyChar = keyChar;
        boolean isDeadKey = (displayKeyChar & KeyCharacterMap.COMBINING_ACCENT) != 0;
        if (isDeadKey) {
            keyChar = displayKeyChar & KeyCharacterMap.COMBINING_ACCENT_MASK;
            if (deadKey != 0) {
                // A second accent is merged into the pending one.
                deadKey = KeyCharacterMap.getDeadChar(deadKey, keyChar);
            } else {
                deadKey = keyChar;
            }
            return null;
        } else {
            if (deadKey != 0) {
                int combinedChar = KeyCharacterMap.getDeadChar(deadKey, displayKeyChar);
                if (combinedChar > 0)  {
                    unicodeChar = (char) combinedChar;
                }
                deadKey = 0;
            }
        }
        return unicodeChar;
    }
}
