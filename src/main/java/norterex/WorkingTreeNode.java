/*
 * The working tree graph row built from a WorkingTreeInfo. With 3 changed files its label reads
 * "Working Tree (3 changed)", and with 0 it reads just "Working Tree". Bold is fixed from the
 * style at construction, and the status comes from the info.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The "Working Tree" row above the HEAD commit.
 */
public final class WorkingTreeNode extends GraphNode {
	private final @NotNull WorkingTreeInfo info;
	private final boolean bold;

	WorkingTreeNode(@NotNull WorkingTreeInfo info, @NotNull WorkingTreeStyle style) {
		super(null, Long.MAX_VALUE, info.isChanged() ? "Working Tree (" + info.changedFiles() + " changed)" : "Working Tree", List.of(), false, "working-tree");
		this.info = info;
		this.bold = style.isBold(info.isChanged());
	}

	public @NotNull WorkingTreeInfo getInfo() {
		return info;
	}

	public boolean isBold() {
		return bold;
	}

	@Override
	public Status getStatus() {
		return info.status();
	}
}
