/*
 * Reads a JGit repository into a commit graph for the log. HEAD, the accepted refs and the stash
 * entries seed one RevWalk. Its commits, up to a limit, become GraphNodes, and parents outside the
 * walk become virtual nodes. Stash commits are then marked, and the nodes are ordered and wrapped
 * in a GraphLayout. load runs read and then lays the result out, while stateKey gives a snapshot
 * of the refs for telling whether a reload would read anything different.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevObject;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a log graph is read from: its commits, refs, HEAD, stashes and working tree,
 * read with JGit into GraphNodes and laid out.
 */
final class RepositoryContext {
	/**
	 * Caps how many commits the walk loop turns into nodes; the value comes from the
	 * log.graph.limit property.
	 */
	private static final int LIMIT = SystemProps.getInt("log.graph.limit", 1, Integer.MAX_VALUE, 20000);

	private final @NotNull org.eclipse.jgit.lib.Repository repository;

	RepositoryContext(@NotNull org.eclipse.jgit.lib.Repository repository) {
		this.repository = repository;
	}

	@NotNull org.eclipse.jgit.lib.Repository getGitRepository() {
		return repository;
	}

	/**
	 * Reads the graph and lays it out. With withWorkingTree (and a non-bare repository) a working
	 * tree row is put above HEAD.
	 */
	@NotNull GraphLayout load(boolean withWorkingTree) throws IOException, GitAPIException {
		GraphLayout graph = read(withWorkingTree);
		// Layout runs only after read, so every node, ref label and stash mark is already in
		// place; the lane factory is sized by the palette's lane count.
		graph.layout(new LaneFactory(graph.getPalette().laneCount()), graph.getLayoutSettings().toOptions(), true, new StatsCollector());
		return graph;
	}

	/**
	 * HEAD and every ref with the object it points to; equal keys mean the log would read the same
	 * commits and refs.
	 */
	@NotNull Map<String, org.eclipse.jgit.lib.ObjectId> stateKey() throws IOException {
		// A ref without an object, or a missing HEAD, is stored with a null value, so that ref
		// appearing or disappearing still changes the key.
		Map<String, org.eclipse.jgit.lib.ObjectId> key = new HashMap<>();
		for (org.eclipse.jgit.lib.Ref ref : repository.getRefDatabase().getRefs()) {
			key.put(ref.getName(), ref.getObjectId());
		}
		// HEAD is put last, so it replaces any HEAD entry the ref list already added.
		org.eclipse.jgit.lib.Ref head = repository.exactRef(Constants.HEAD);
		key.put(Constants.HEAD, head != null ? head.getObjectId() : null);
		return key;
	}

	@NotNull GraphLayout read(boolean withWorkingTree) throws IOException, GitAPIException {
		RefFilter refFilter = RefFilter.defaults();
		CommitFilter commitFilter = CommitFilter.create(CommitMapping.empty(), CommitFilterMode.DEFAULT, CommitLimit.of(LIMIT));
		LayoutSettings settings = LayoutSettings.defaults();
		// refsById holds the labels for each commit, rootRefs the accepted refs that start the
		// walk, and auxRefs the refs the filter rejects, which are kept but never walked.
		Map<CommitId, List<Ref>> refsById = new HashMap<>();
		Set<Ref> rootRefs = new LinkedHashSet<>();
		Set<Ref> auxRefs = new LinkedHashSet<>();
		List<RevCommit> stashes = new ArrayList<>();
		Map<CommitId, GraphNode> nodesById = new HashMap<>();
		List<GraphNode> nodes = new ArrayList<>();
		Set<CommitId> virtualIds = new HashSet<>();
		CommitMapping stashMapping = CommitMapping.create();
		CommitId headId = null;
		// Ref types come from a separate walk done before this one and are looked up per node
		// below.
		Map<org.eclipse.jgit.lib.ObjectId, RefType> refTypes = RefType.classify(repository);

		try (RevWalk walk = new RevWalk(repository)) {
			org.eclipse.jgit.lib.Ref head = repository.exactRef(Constants.HEAD);
			// An unborn HEAD adds no start point and leaves headId null, so no row is marked and
			// the working tree info gets a null head.
			if (head != null && head.getObjectId() != null) {
				headId = CommitId.of(head.getObjectId());
				walk.markStart(walk.parseCommit(head.getObjectId()));
				String target = head.isSymbolic() ? head.getTarget().getName() : null;
				refsById.computeIfAbsent(headId, id -> new ArrayList<>()).add(new Ref(Constants.HEAD, headId, target));
			}
			// Refs are taken in name order, so rootRefs and each commit's label list come out
			// sorted; HEAD was handled above and is skipped.
			for (org.eclipse.jgit.lib.Ref gitRef : ListUtils.sorted(repository.getRefDatabase().getRefs(), (a, b) -> a.getName().compareTo(b.getName()))) {
				if (gitRef.getObjectId() == null || gitRef.getName().equals(Constants.HEAD)) {
					continue;
				}
				// Peeling follows annotated tags to their target; a ref that does not end at a
				// commit, such as a tag on a tree, is dropped.
				RevObject object = walk.peel(walk.parseAny(gitRef.getObjectId()));
				if (!(object instanceof RevCommit commit)) {
					continue;
				}
				CommitId id = CommitId.of(commit);
				Ref ref = new Ref(gitRef.getName(), id, gitRef.isSymbolic() ? gitRef.getTarget().getName() : null);
				// refs/stash is left out entirely because the stash entries are added from the
				// stash list below.
				if (!refFilter.accepts(gitRef.getName())) {
					if (!gitRef.getName().equals(Constants.R_STASH)) {
						auxRefs.add(ref);
					}
					continue;
				}
				rootRefs.add(ref);
				refsById.computeIfAbsent(id, k -> new ArrayList<>()).add(ref);
				walk.markStart(commit);
			}
			Map<CommitId, String> stashLabels = new HashMap<>();
			// The index comes from stashes.size() before the add, so the first entry is stash@{0},
			// the second stash@{1}, and so on.
			for (RevCommit stash : Git.wrap(repository).stashList().call()) {
				RevCommit commit = walk.parseCommit(stash);
				stashLabels.put(CommitId.of(commit), "stash@{" + stashes.size() + "}: " + commit.getShortMessage());
				stashes.add(commit);
				walk.markStart(commit);
			}

			// Once LIMIT nodes exist the rest are not read, so their parents turn into virtual
			// nodes in the next pass.
			for (RevCommit commit : walk) {
				if (nodes.size() >= LIMIT) {
					break;
				}
				CommitId id = CommitId.of(commit);
				List<CommitId> parentIds = new ArrayList<>();
				for (RevCommit parent : commit.getParents()) {
					parentIds.add(CommitId.of(parent));
				}
				String label = stashLabels.getOrDefault(id, commit.getShortMessage());
				GraphNode node = new GraphNode(id, commit.getCommitTime(), label, parentIds, false, null);
				node.setDetails(commit.getAuthorIdent().getName(), signatureKind(commit.getRawGpgSignature()), null);
				// A commit the classify walk never reached, such as one reachable only from a
				// stash, gets null.
				node.setRefType(refTypes.get(commit));
				nodes.add(node);
				nodesById.put(id, node);
			}
		}

		// Parents are linked only after all nodes exist; a parent outside the read set gets one
		// virtual node, with time 0 and its id as label, which later children reuse.
		for (GraphNode node : nodes) {
			for (CommitId parentId : node.getParentIds()) {
				GraphNode parent = nodesById.get(parentId);
				if (parent == null) {
					parent = new GraphNode(parentId, 0, parentId.asString(), List.of(), true, null);
					nodesById.put(parentId, parent);
					virtualIds.add(parentId);
				}
				GraphNode.link(node, parent);
			}
			List<Ref> refs = refsById.get(node.getCommitId());
			if (refs != null) {
				node.getRefs().addAll(refs);
			}
		}

		Set<CommitId> stashIds = new LinkedHashSet<>();
		for (RevCommit stash : stashes) {
			CommitId stashId = CommitId.of(stash);
			CommitId baseId = CommitId.of(stash.getParent(0));
			stashIds.add(stashId);
			stashMapping.put(baseId, stashId);
			// i = -1 is the stash commit itself and i >= 1 its extra parents; i = 0, the base, is
			// skipped so the branch commit keeps its ref type.
			for (int i = -1; i < stash.getParentCount(); i++) {
				GraphNode node = nodesById.get(i < 0 ? stashId : CommitId.of(stash.getParent(i)));
				if (i != 0 && node != null && !node.isVirtual()) {
					node.setStash(stashId, baseId);
					node.setRefType(null);
				}
			}
		}

		// A bare repository, or a call without withWorkingTree, gets no working tree row.
		WorkingTreeInfo workingTree = withWorkingTree && !repository.isBare() ? readWorkingTree(headId) : null;
		GraphNode headNode = headId != null ? nodesById.get(headId) : null;
		if (headNode != null) {
			RepositoryState state = repository.getRepositoryState();
			headNode.setMarked(true);
			// During a rebase, HEAD's row carries the repository state's description as its extra
			// detail.
			headNode.setDetails(headNode.getAuthor(), headNode.getSignature(), state.isRebasing() ? state.getDescription() : null);
		}

		List<GraphNode> sorted = LayoutOptions.order(LayoutInput.create(nodes, NodeSorter.DEFAULT, headNode), settings.toOptions());

		return new GraphLayout(this, sorted, new GraphRoots(rootRefs, stashIds, virtualIds), false, workingTree, true,
			stashMapping, Collections.emptySet(), settings, new WorkingTreeSource(workingTree), WorkingTreeStyle.fromSettings(),
			NodeOrdering.defaults(), auxRefs, refFilter, commitFilter, GraphStyle.DEFAULT, null, NodeSorter.DEFAULT, Palette.DEFAULT, null);
	}

	private @NotNull WorkingTreeInfo readWorkingTree(@Nullable CommitId headId) throws GitAPIException {
		org.eclipse.jgit.api.Status status = Git.wrap(repository).status().call();
		Collection<String> changed = new HashSet<>(status.getUncommittedChanges());
		changed.addAll(status.getUntracked());
		// Any conflicting path makes the state CONFLICTS; otherwise it follows the repository
		// state, and only a blocking state is passed on.
		Status state = status.getConflicting().isEmpty() ? Status.of(repository.getRepositoryState()) : Status.CONFLICTS;
		return new WorkingTreeInfo(headId, changed.size(), state.isBlocking() ? state : null);
	}

	/**
	 * Looks at up to 40 bytes of the raw signature: text containing PGP gives gpg, text containing
	 * SSH gives ssh, anything else gives x509, and no signature gives null.
	 */
	private static @Nullable String signatureKind(byte @Nullable [] signature) {
		if (signature == null) {
			return null;
		}
		String text = new String(signature, 0, Math.min(signature.length, 40), java.nio.charset.StandardCharsets.US_ASCII);
		return text.contains("PGP") ? "gpg" : text.contains("SSH") ? "ssh" : "x509";
	}
}
