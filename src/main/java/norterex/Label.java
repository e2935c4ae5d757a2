package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a row shows as its label: its refs, its text (the commit's subject) and whether it is bold.
 */
record Label(@Nullable CommitId commitId, @NotNull List<Ref> refs, @NotNull String text, boolean bold) {
	static @NotNull Label of(@NotNull GraphNode node) {
		return new Label(node.getCommitId(), List.copyOf(node.getRefs()), node.getLabel(), node instanceof WorkingTreeNode wt && wt.isBold());
	}
}
