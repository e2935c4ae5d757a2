package norterex;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.swt.graphics.RGB;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the ref labels of a row: HEAD, local branches (the checked-out one in bold), remote
 * branches, tags and other refs, each in the palette's color for its kind.
 */
final class Decorations {
	private final @NotNull Palette palette;
	final @NotNull RenderContext context;

	Decorations(@NotNull Palette palette, @NotNull RenderContext context) {
		this.palette = palette;
		this.context = context;
	}

	void drawRefs(@NotNull Label label, @NotNull Cursor cursor) {
		String headTarget = null;
		for (Ref ref : label.refs()) {
			if (ref.isHead()) {
				headTarget = ref.getTarget();
				cursor.chip(Constants.HEAD, palette.otherRef, context.boldFont, label.commitId() != null ? new GraphEntry(Constants.HEAD, label.commitId()) : null);
			}
		}
		for (Ref ref : label.refs()) {
			if (ref.isHead()) {
				continue;
			}
			RefType type = ref.getType();
			RGB color = type == RefType.LOCAL ? palette.localRef : type == RefType.REMOTE ? palette.remoteRef : type == RefType.TAG ? palette.tagRef : palette.otherRef;
			GraphEntry entry = new GraphEntry(new RefEntry(ref, ref.getTarget() != null ? new Ref(ref.getTarget(), null, null) : null), ref.getCommitId());
			cursor.chip(ref.getDisplayName(), color, ref.getFullName().equals(headTarget) ? context.boldFont : null, entry);
		}
	}
}
