package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A command shown as a menu item or button: text, image, tooltip, enabled, check or radio state.
 * Widgets bound to it listen for update() and fireChanged().
 */
public class UiAction {
	private final List<Runnable> listeners = new ArrayList<>();
	private final List<Runnable> changeListeners = new ArrayList<>();
	private String text = "";
	@Nullable
	private Image image;
	@Nullable
	private String tooltip;
	private boolean enabled = true;
	private boolean checkable;
	private boolean radio;
	private boolean checked;

	public UiAction() {
	}

	public UiAction(@NotNull String text) {
		this.text = text;
	}

	protected void perform() {
	}

	/**
	 * The action's own condition for being enabled, on top of setEnabled.
	 */
	protected boolean checkEnabled() {
		return true;
	}

	public boolean isVisible() {
		return true;
	}

	/**
	 * Performs the action if it is enabled.
	 */
	public void run() {
		if (isEnabled()) {
			perform();
		}
	}

	@NotNull
	public String getText() {
		return text;
	}

	public void setText(@NotNull String text) {
		this.text = text;
	}

	@Nullable
	public Image getImage() {
		return image;
	}

	public void setImage(@Nullable Image image) {
		this.image = image;
	}

	@Nullable
	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(@Nullable String tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isEnabled() {
		return enabled && checkEnabled();
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isCheckable() {
		return checkable;
	}

	public void setCheckable(boolean checkable) {
		this.checkable = checkable;
	}

	public boolean isRadio() {
		return radio;
	}

	public void setRadio(boolean radio) {
		this.radio = radio;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Adds a listener told by fireChanged() only.
	 */
	public void addChangeListener(@NotNull Runnable listener) {
		changeListeners.add(listener);
	}

	/**
	 * Tells bound widgets (addListener) to show the action's current state.
	 */
	public void update() {
		for (Runnable listener : new ArrayList<>(listeners)) {
			listener.run();
		}
	}

	/**
	 * Tells every listener, of addListener and addChangeListener, that the action changed.
	 */
	protected void fireChanged() {
		update();
		for (Runnable listener : new ArrayList<>(changeListeners)) {
			listener.run();
		}
	}
}
