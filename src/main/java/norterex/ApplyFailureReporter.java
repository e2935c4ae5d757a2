package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;

/**
 * Tells the user that an apply was refused (a beep and a message for the view's status line),
 * while it is enabled.
 */
final class ApplyFailureReporter {
    static final String MESSAGE = "The change could not be applied here.";
    private static boolean enabled;
    private static Consumer<String> listener = message -> {
    };

    private ApplyFailureReporter() {
    }

    static void enable() {
        enabled = true;
    }

    static void disable() {
        enabled = false;
    }

    static void setListener(Consumer<String> messageListener) {
        listener = messageListener;
    }

    static void reportFailure() {
        if (!enabled) {
            return;
        }
        Display display = Display.getCurrent();
        if (display != null) {
            display.beep();
        }
        listener.accept(MESSAGE);
    }
}
