package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A selection action on the live selection of the repository tree.
 */
public abstract class RepositorySelectionAction extends SelectionAction {
	protected RepositorySelectionAction(@NotNull RepositorySelection selection) {
		super(selection);
	}

	protected abstract boolean isApplicableFor(@NotNull SelectionModel model);

	@Override
	protected boolean isApplicableTo(@NotNull Object selection) {
		return isApplicableFor((SelectionModel) selection);
	}
}
