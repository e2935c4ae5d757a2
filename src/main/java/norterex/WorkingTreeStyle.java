package norterex;

/**
 * When the working tree row is shown in bold: 0 never, 1 only if changed, 2 always
 * (log.graph.draw.workingTreeInBold).
 */
final class WorkingTreeStyle {
	static final WorkingTreeStyle DEFAULT = new WorkingTreeStyle(1);

	private final int boldMode;

	private WorkingTreeStyle(int boldMode) {
		this.boldMode = boldMode;
	}

	static WorkingTreeStyle fromSettings() {
		return new WorkingTreeStyle(new WorkingTreeInBoldProp().getValue());
	}

	boolean isBold(boolean changed) {
		return boldMode == 2 || (boldMode == 1 && changed);
	}
}
