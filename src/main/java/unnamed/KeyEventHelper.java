package unnamed;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Turns D-pad and remote input into the screens' action codes: 1 previous, 2 next, 4 confirm, 0
 * anything else.
 */
public class KeyEventHelper {
    public static int getActionCode(InputEvent event) {
        if (event instanceof KeyEvent) {
            // Key down and key up map alike; a caller that acts once per press has to check the
            // action.
            switch (((KeyEvent) event).getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    return 1;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    return 2;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    return 4;
            }
        } else if (event instanceof MotionEvent) {
            // A game pad's D-pad reports its left and right presses on the hat axis.
            float x = ((MotionEvent) event).getAxisValue(MotionEvent.AXIS_HAT_X);
            // The hat axis reports -1, 0 or 1; the 0.5 thresholds ignore anything in between.
            if (x < -0.5f)
                return 1;
            if (x > 0.5f)
                return 2;
        }
        // Up and down, on keys or on the hat, give 0 like any other input.
        return 0;
    }
}
