package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that the text of an editor changed.
 */
public final class EditorEvent {
	@NotNull
	public final TextEditor editor;

	public EditorEvent(@NotNull TextEditor editor) {
		this.editor = editor;
	}
}
