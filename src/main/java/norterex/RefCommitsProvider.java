/*
 * Adapts graph nodes for ParentFinder. Candidates are the handler's laid-out nodes for the drag
 * source, or none while the layout is not laid out. The Object-typed overrides cast to GraphNode
 * and delegate to the typed overloads. Movability follows the same ref-type rule as
 * BaseDropHandler.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefCommitsProvider implements GraphAdapter {
	private final DragSource source;
	final BaseDropHandler owner;
	
	public RefCommitsProvider(BaseDropHandler owner, @NotNull DragSource source) {
		this.owner = owner;
		this.source = source;
	}
	
	public boolean isMovable(GraphNode graphNode) {
		return BaseDropHandler.isMovable(graphNode);
	}
	
	/**
	 * A node without a ref type gives a null label.
	 */
	public @Nullable String getTypeLabel(GraphNode graphNode) {
		RefType refType = graphNode.getRefType();
		if (refType != null) {
			return refType.getLabel();
		} else {
			return null;
		}
	}
	
	public @Nullable String getSubject(GraphNode graphNode) {
		return graphNode.getLabel();
	}
	
	public GraphNode asCommit(Object obj) {
		return (GraphNode) obj;
	}
	
	@Override
	public List getCandidates() {
		// Checks.notNull expects a layout here. tryRebase builds this provider only after
		// computeDrop has found one for the same drag source.
		GraphLayout graphLayout = Checks.notNull(this.owner.findRepoState(this.source));
		if (graphLayout.isLaidOut()) {
			return graphLayout.getLaidOut();
		} else {
			return Collections.emptyList();
		}
	}
	
	@Override
	public @Nullable
	String getSubject(Object obj) {
		return getSubject((GraphNode) obj);
	}
	
	@Override
	public Object toCommit(Object obj) {
		return asCommit(obj);
	}
	
	@Override
	public @Nullable
	String getTypeLabel(Object obj) {
		return getTypeLabel((GraphNode) obj);
	}
	
	@Override
	public boolean isMovable(Object obj) {
		return isMovable((GraphNode) obj);
	}
	
}
