/*
 * Renders one log node as description text: the commit's author, date, a blank line, the stripped
 * full message or only its subject, then a titled block for each notes ref that holds a note on
 * that commit. A node without a commit id, a virtual node or a missing repository yields only the
 * node's label. An IOException while reading appends the label after whatever lines were already
 * written.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.notes.Note;
import org.eclipse.jgit.notes.NoteMap;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * Writes a commit's author, date, message (or only its subject) and its notes from every ref
 * under refs/notes/ for its description.
 */
final class BodyFormatter {
	/**
	 * Asked on every format call, so the repository in use can change between calls.
	 */
	private final @NotNull Supplier<org.eclipse.jgit.lib.Repository> repositories;

	/**
	 * The supplier yields the open repository or null.
	 */
	BodyFormatter(@NotNull Supplier<org.eclipse.jgit.lib.Repository> repositories) {
		this.repositories = repositories;
	}

	void format(@NotNull GraphNode node, boolean subjectOnly, @NotNull DescriptionWriter writer) {
		CommitId id = node.getCommitId();
		org.eclipse.jgit.lib.Repository repository = repositories.get();
		// Any of these cases means there is no commit to read, so the label stands in for the
		// whole description.
		if (id == null || repository == null || node.isVirtual()) {
			writer.line(node.getLabel());
			return;
		}
		// One walk parses the commit and every notes commit and supplies their object reader;
		// try-with-resources releases it even when reading fails.
		try (RevWalk walk = new RevWalk(repository)) {
			RevCommit commit = walk.parseCommit(id.toObjectId());
			PersonIdent author = commit.getAuthorIdent();
			writer.line("Author: " + author.getName() + " <" + author.getEmailAddress() + ">");
			// Formats in the JVM's default time zone, to the minute.
			writer.line("Date:   " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date.from(author.getWhenAsInstant())));
			writer.line("");
			writer.line(subjectOnly ? commit.getShortMessage() : commit.getFullMessage().strip());
			// Each notes ref yields its own block, in the order the ref database returns them.
			for (org.eclipse.jgit.lib.Ref notesRef : repository.getRefDatabase().getRefsByPrefix(Constants.R_NOTES)) {
				// getNote gives null when this notes ref has no note on the commit, which skips
				// the block.
				Note note = NoteMap.read(walk.getObjectReader(), walk.parseCommit(notesRef.getObjectId())).getNote(commit);
				if (note != null) {
					writer.line("");
					// The ref name without its prefix is the block title, so refs/notes/commits is
					// shown as "commits".
					writer.line("Notes (" + notesRef.getName().substring(Constants.R_NOTES.length()) + "):");
					writer.line(new String(repository.open(note.getData()).getCachedBytes(), StandardCharsets.UTF_8).strip());
				}
			}
		} catch (IOException e) {
			// A failure can come after some lines were written, so the label then follows them.
			writer.line(node.getLabel());
		}
	}
}
