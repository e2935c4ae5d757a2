/*
 * Builds the runnables behind every apply action, for the unified pane and for the left and right
 * side editors. Each action factory reads the controller's current session and checks that a
 * target marker (RangeMatcher) exists and that the line or selection qualifies. It returns null
 * when the action does not apply. Most runnables come from deferredReplaceAction, which moves the
 * caret to the start line and then runs replaceLines inside controller.runEdit. replaceLines drops
 * the edit if the captured matcher is no longer a current marker; otherwise it hands the range to
 * the matcher and restores the model.
 */
package norterex;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ApplyCommands {
    private static final Logger logger = LoggerFactory.getLogger("sc.changesview.apply");
    final UnifiedDiffPane unifiedEditor;
    final DiffEditor leftEditor;
    final DiffEditor rightEditor;
    /**
     * Every factory asks this for the current model, and every runnable runs its edit through it.
     */
    private final DiffController controller;

    public ApplyCommands(UnifiedDiffPane unifiedDiffPane, DiffEditor leftDiffEditor, DiffEditor rightDiffEditor, DiffController diffController) {
        unifiedEditor = unifiedDiffPane;
        leftEditor = leftDiffEditor;
        rightEditor = rightDiffEditor;
        controller = diffController;
    }

    /**
     * Registers eight commands. Only the three that apply toward the right receive rightCallback;
     * the other five get null. The block commands are keyed with the take actions, and the
     * selection keys go to the next/previous diff activators.
     */
    public void registerCommands(Consumer consumer, Consumer rightCallback) {
        consumer.accept(new ApplyInnerlineLeftCommand(this, ApplyChangeActions.applyInnerlineLeftKey, null));
        consumer.accept(new ApplyInnerlineRightCommand(this, ApplyChangeActions.applyInnerlineRightKey, rightCallback));
        consumer.accept(new ApplyLineLeftCommand(this, ApplyChangeActions.applyLineLeftKey, null));
        consumer.accept(new ApplyLineRightCommand(this, ApplyChangeActions.applyLineRightKey, rightCallback));
        consumer.accept(new ApplyBlockLeftCommand(this, DiffToolActions.takeRightAction, null));
        consumer.accept(new ApplyBlockRightCommand(this, DiffToolActions.takeLeftAction, rightCallback));
        consumer.accept(new NextDiffActivator(this, ApplyChangeActions.applySelectionRightKey, null));
        consumer.accept(new PrevDiffActivator(this, ApplyChangeActions.applySelectionLeftKey, null));
    }

    /**
     * Returns an action only when the line belongs to a hunk and lies on an allowed side.
     * handleLeft accepts left-side lines, which are applied toward the right (toLeft false).
     * handleRight accepts right-side lines, which are applied toward the left.
     */
    @Nullable
    public Runnable unifiedBlockAction(int line, boolean handleLeft, boolean handleRight) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        LineModel lineModel = diffSession.getState();
        HunkInfo hunkInfo = lineModel.getMarker(line);
        if (hunkInfo == null) {
            return null;
        }
        LineSide lineSide = lineModel.getHunk(line);
        if (handleLeft && lineSide == LineSide.left) {
            RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.RIGHT);
            // Start column 0 and end offset Integer.MAX_VALUE cover whole lines. The end offset
            // stays positive after replaceLines subtracts one.
            return deferredReplaceAction(DiffSide.unified, false, hunkInfo.leftStart(), 0, hunkInfo.rightStart(), Integer.MAX_VALUE, rangeMatcher, diffSession, "applyUnifiedBlockLeft");
        }
        if (handleRight && lineSide == LineSide.right) {
            RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.LEFT);
            return deferredReplaceAction(DiffSide.unified, true, hunkInfo.rightStart(), 0, hunkInfo.rightEnd(), Integer.MAX_VALUE, rangeMatcher, diffSession, "applyUnifiedBlockRight");
        }
        return null;
    }

    /**
     * Same session and hunk checks as unifiedBlockAction, but the range is only the given line,
     * from line to line + 1. Each branch also needs a target marker and a condition on the hunk
     * bounds.
     */
    @Nullable
    public Runnable unifiedLineAction(int line, boolean handleLeft, boolean handleRight) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        LineModel lineModel = diffSession.getState();
        HunkInfo hunkInfo = lineModel.getMarker(line);
        if (hunkInfo == null) {
            return null;
        }
        LineSide lineSide = lineModel.getHunk(line);
        if (handleLeft && lineSide == LineSide.left) {
            RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.RIGHT);
            // Left-side lines qualify only when the hunk's rightStart equals its rightEnd.
            if (rangeMatcher != null && hunkInfo.rightStart() == hunkInfo.rightEnd()) {
                return deferredReplaceAction(DiffSide.unified, false, line, 0, line + 1, Integer.MAX_VALUE, rangeMatcher, diffSession, "applyUnifiedLineLeft");
            }
        }
        if (handleRight && lineSide == LineSide.right) {
            RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.LEFT);
            // Right-side lines qualify only when the hunk's leftStart equals its rightStart.
            if (rangeMatcher != null && hunkInfo.leftStart() == hunkInfo.rightStart()) {
                return deferredReplaceAction(DiffSide.unified, true, line, 0, line + 1, Integer.MAX_VALUE, rangeMatcher, diffSession, "applyUnifiedLineRight");
            }
        }
        return null;
    }

    /**
     * Needs the line's innerline ranges from the line model. The span itself is chosen from the
     * caret position in unifiedInnerlineChangeAction.
     */
    @Nullable
    public Runnable unifiedInnerlineAction(int line, boolean handleLeft, boolean handleRight) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        LineModel lineModel = diffSession.getState();
        HunkInfo hunkInfo = lineModel.getMarker(line);
        if (hunkInfo == null) {
            return null;
        }
        LineSide lineSide = lineModel.getHunk(line);
        if (handleLeft && lineSide == LineSide.left) {
            RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.RIGHT);
            if (rangeMatcher != null) {
                List list = lineModel.getRanges(line);
                if (list != null) {
                    // Passing true as fromLeft sends the change from a left line toward the right,
                    // because toLeft is its negation.
                    return unifiedInnerlineChangeAction(true, line, list, rangeMatcher, diffSession);
                }
            }
        }
        if (handleRight && lineSide == LineSide.right) {
            RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.LEFT);
            if (rangeMatcher != null) {
                List list = lineModel.getRanges(line);
                if (list != null) {
                    return unifiedInnerlineChangeAction(false, line, list, rangeMatcher, diffSession);
                }
            }
        }
        return null;
    }

    @Nullable
    public Runnable unifiedSelectionAction(boolean fromLeft) {
        // fromLeft true applies the unified selection toward the right (toLeft false), and the
        // action name ends in Left.
        return selectionAction(DiffSide.unified, !fromLeft, "applyUnifiedSelection" + (fromLeft ? "Left" : "Right"));
    }

    @Nullable
    public Runnable sideSelectionAction(boolean fromLeft) {
        // The selection is read from the editor chosen by DiffSide.fromFlag(fromLeft) and applied
        // to the opposite side.
        return selectionAction(DiffSide.fromFlag(fromLeft), !fromLeft, "applySideSelection" + (fromLeft ? "Left" : "Right"));
    }

    /**
     * The caller supplies the hunk. Its source-side bounds are read only when the runnable runs,
     * while the matcher is captured now. The edit goes straight to runEdit with a null editor side
     * and no caret move.
     */
    @Nullable
    public Runnable hunkAction(HunkInfo hunkInfo, boolean fromLeft) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.fromFlag(!fromLeft));
        if (rangeMatcher == null) {
            return null;
        }
        return () -> {
            int start = hunkInfo.start(fromLeft);
            int end = hunkInfo.end(fromLeft);
            boolean toLeft = !fromLeft;
            controller.runEdit(() -> replaceLines(start, 0, end, Integer.MAX_VALUE, rangeMatcher, toLeft, DiffSide.unified, diffSession, "applyUnifiedBlock" + (fromLeft ? "Left" : "Right")), null);
        };
    }

    /**
     * Applies a known block from one side editor to the other. The matcher is captured when the
     * action is built, and the block bounds are read when it runs.
     */
    @Nullable
    public Runnable sideBlockAction(BlockRange blockRange, boolean fromLeft) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        EditorSide editorSide = EditorSide.fromFlag(fromLeft);
        RangeMatcher rangeMatcher = diffSession.findMarker(editorSide.opposite());
        if (rangeMatcher == null) {
            return null;
        }
        return () -> {
            HashableLines hashableLines = diffSession.getLayout(editorSide);
            int start = blockRange.start(editorSide);
            int end = blockRange.end(editorSide);
            // The caret's line is found by looking up the caret key as an item in the source
            // layout.
            int caretLine = hashableLines.indexOfItem(DiffPane.CARET_KEY);
            // Move the caret into the block first, clamped to the last line.
            if (caretLine < start || caretLine >= end) {
                int targetLine;
                if (start >= diffSession.getLayout(editorSide).size()) {
                    Assertions.assertTrue(end == start);
                    targetLine = start - 1;
                } else {
                    targetLine = start;
                }
                diffSession.update(editorSide, DiffPane.CARET_KEY, targetLine, false);
            }
            // Unlike hunkAction, runEdit receives the source editor side here.
            controller.runEdit(() -> replaceLines(start, 0, end, Integer.MAX_VALUE, rangeMatcher, !fromLeft, DiffSide.fromFlag(fromLeft), diffSession, "applySideBlock" + (fromLeft ? "Left" : "Right")), EditorSide.fromFlag(fromLeft));
        };
    }

    /**
     * Finds the block covering the line in the source side's layout and defers a replace of that
     * whole block. Returns null when no block covers the line or the other side has no marker.
     */
    @Nullable
    public Runnable sideBlockAt(int line, boolean fromLeft) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        EditorSide editorSide = EditorSide.fromFlag(fromLeft);
        HashableLines hashableLines = diffSession.getLayout(editorSide);
        RangeMatcher rangeMatcher = diffSession.findMarker(editorSide.opposite());
        if (rangeMatcher != null) {
            BlockRange blockRange = hashableLines.findAt(line, BlockRelation.at);
            if (blockRange != null) {
                return deferredReplaceAction(DiffSide.fromFlag(fromLeft), !fromLeft, blockRange.start(editorSide), 0, blockRange.end(editorSide), Integer.MAX_VALUE, rangeMatcher, diffSession, "applySideBlock" + (fromLeft ? "Left" : "Right"));
            }
        }
        return null;
    }

    @Nullable
    public Runnable sideBlockDeletionAction(int line, boolean fromLeft) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        EditorSide editorSide = EditorSide.fromFlag(fromLeft);
        HashableLines hashableLines = diffSession.getLayout(editorSide);
        RangeMatcher rangeMatcher = diffSession.findMarker(editorSide.opposite());
        if (rangeMatcher == null) {
            return null;
        }
        // A line inside a block is handled by sideBlockAt, so no deletion action is offered for
        // it.
        if (hashableLines.findAt(line, BlockRelation.at) != null) {
            return null;
        }
        // A deletion has no lines on this side, so look for the block next to the line.
        BlockRange blockRange = hashableLines.findAt(line, BlockRelation.before);
        if (blockRange == null) {
            blockRange = hashableLines.findAt(line, BlockRelation.after);
        }
        if (blockRange != null) {
            // Effectively final copy, so the lambda can capture whichever block the two lookups
            // found.
            BlockRange block = blockRange;
            return () -> {
                // The caret goes to the given line itself, not to the block start, before the edit
                // runs.
                diffSession.update(editorSide, DiffPane.CARET_KEY, line, false);
                controller.runEdit(() -> replaceLines(block.start(editorSide), 0, block.end(editorSide), Integer.MAX_VALUE, rangeMatcher, !fromLeft, DiffSide.fromFlag(fromLeft), diffSession, "applySideBlockDeletion" + (fromLeft ? "Left" : "Right")), EditorSide.fromFlag(fromLeft));
            };
        }
        return null;
    }

    @Nullable
    public Runnable sideLineAction(int line, boolean fromLeft) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        EditorSide editorSide = EditorSide.fromFlag(fromLeft);
        HashableLines hashableLines = diffSession.getLayout(editorSide);
        RangeMatcher rangeMatcher = diffSession.findMarker(editorSide.opposite());
        if (rangeMatcher != null) {
            BlockRange blockRange = hashableLines.findAt(line, BlockRelation.at);
            if (blockRange != null) {
                int otherCount = blockRange.lineCount(editorSide.opposite());
                int ownCount = blockRange.lineCount(editorSide);
                if (otherCount == 0 || otherCount == ownCount || line == blockRange.start(editorSide) || line == blockRange.end(editorSide) - 1) {
                    return deferredReplaceAction(DiffSide.fromFlag(fromLeft), !fromLeft, line, 0, line + 1, Integer.MAX_VALUE, rangeMatcher, diffSession, "applySideLine" + (fromLeft ? "Left" : "Right"));
                }
            }
        }
        return null;
    }

    @Nullable
    public Runnable sideInnerlineAction(int line, boolean fromLeft) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        EditorSide editorSide = EditorSide.fromFlag(fromLeft);
        HashableLines hashableLines = diffSession.getLayout(editorSide);
        RangeMatcher rangeMatcher = diffSession.findMarker(editorSide.opposite());
        if (rangeMatcher != null) {
            BlockRange blockRange = hashableLines.findAt(line, BlockRelation.at);
            List list = hashableLines.getRanges(line);
            if (blockRange != null && list != null) {
                InnerlineRange range;
                // The caret is read from the source editor's widget, chosen by fromLeft.
                StyledText styledText = fromLeft ? leftEditor.getTextWidget() : rightEditor.getTextWidget();
                if ((range = findInnerlineChange(line, list, styledText)) == null) {
                    return null;
                }
                // The InnerlineRange positions are cast to Integer and unboxed into
                // deferredReplaceAction's int parameters.
                Integer startLine = (Integer) range.startLine;
                Integer startOffset = (Integer) range.startOffset;
                Integer endLine = (Integer) range.endLine;
                Integer endOffset = (Integer) range.endOffset;
                return deferredReplaceAction(DiffSide.fromFlag(fromLeft), !fromLeft, startLine, startOffset, endLine, endOffset, rangeMatcher, diffSession, "applySideInnerLineChange" + (fromLeft ? "Left" : "Right"));
            }
        }
        return null;
    }

    @Nullable
    private Runnable unifiedInnerlineChangeAction(boolean fromLeft, int line, List list, RangeMatcher rangeMatcher, DiffSession diffSession) {
        // Unified counterpart of sideInnerlineAction. It uses the unified widget's caret, and
        // toLeft is the negation of fromLeft.
        InnerlineRange range = findInnerlineChange(line, list, unifiedEditor.getTextWidget());
        if (range == null) {
            return null;
        }
        Integer startLine = (Integer) range.startLine;
        Integer startOffset = (Integer) range.startOffset;
        Integer endLine = (Integer) range.endLine;
        Integer endOffset = (Integer) range.endOffset;
        return deferredReplaceAction(DiffSide.unified, !fromLeft, startLine, startOffset, endLine, endOffset, rangeMatcher, diffSession, "applyUnifiedInnerLineChange" + (fromLeft ? "Left" : "Right"));
    }

    @Nullable
    private Runnable deferredReplaceAction(@NotNull DiffSide diffSide, boolean toLeft, int startLine, int startOffset, int endLine, int endOffset, @Nullable RangeMatcher rangeMatcher, DiffSession diffSession, @NotNull String actionName) {
        // Returns null when no matcher exists. Otherwise the runnable moves the caret to startLine
        // in the pane named by diffSide and then runs replaceLines inside runEdit.
        if (rangeMatcher == null) {
            return null;
        }
        return () -> {
            EditorSide editorSide;
            if (diffSide == DiffSide.left) {
                // A left-side edit must go right and a right-side edit must go left.
                Assertions.assertTrue(!toLeft);
                diffSession.update(EditorSide.LEFT, DiffPane.CARET_KEY, startLine, false);
                editorSide = EditorSide.LEFT;
            } else if (diffSide == DiffSide.right) {
                Assertions.assertTrue(toLeft);
                diffSession.update(EditorSide.RIGHT, DiffPane.CARET_KEY, startLine, false);
                editorSide = EditorSide.RIGHT;
            } else if (diffSide == DiffSide.unified) {
                // The unified pane moves its caret through updateAt and passes a null editor side
                // to runEdit.
                diffSession.updateAt(DiffPane.CARET_KEY, startLine, false);
                editorSide = null;
            } else {
                // Any other DiffSide throws when the runnable runs, not when it is built.
                throw new UnsupportedModeException();
            }
            controller.runEdit(() -> replaceLines(startLine, startOffset, endLine, endOffset, rangeMatcher, toLeft, diffSide, diffSession, actionName), editorSide);
        };
    }

    // Only a caret without selection on the given line selects an innerline change.
    @Nullable
    private InnerlineRange findInnerlineChange(int line, List list, StyledText styledText) {
        Point point = styledText.getSelectionRange();
        if (point.y != 0) {
            return null;
        }
        if (styledText.getLineAtOffset(point.x) != line) {
            return null;
        }
        if (list == null) {
            return null;
        }
        // Spans are scanned in order, and the first whose end is at or after the caret column
        // wins. If the caret lies before that span's begin, it is in an unchanged gap and the
        // result is null. Example: column 7 with spans 0..3 and 5..9 selects the second span;
        // column 4 returns null.
        int column = point.x - styledText.getOffsetAtLine(line);
        for (InnerlineSpan innerlineSpan : (List<InnerlineSpan>) list) {
            if (column > innerlineSpan.end()) continue;
            if (column < innerlineSpan.begin()) {
                return null;
            }
            LineRange lineRange = innerlineSpan.lineRange();
            int offset = innerlineSpan.offset();
            int startLine = line + lineRange.startLine() - offset;
            int endLine = line + lineRange.endLine() - offset + 1;
            return new InnerlineRange(startLine, lineRange.startColumn(), endLine, lineRange.endColumn());
        }
        return null;
    }

    private void replaceLines(int startLine, int startOffset, int endLine, int endOffset, RangeMatcher rangeMatcher, boolean toLeft, @Nullable DiffSide diffSide, @NotNull DiffSession diffSession, @NotNull String actionName) {
        EditorSide editorSide = EditorSide.fromFlag(toLeft);
        // The contents were replaced since the action was created.
        if (diffSession.findMarker(editorSide) != rangeMatcher && diffSession.findMarker(editorSide.opposite()) != rangeMatcher) {
            logger.debug("Ignoring replace lines for obsolete contents.");
            ApplyFailureReporter.reportFailure();
            return;
        }
        // The matcher receives inclusive ends, endLine - 1 and endOffset - 1. If it refuses, the
        // failure is reported and nothing else happens.
        if (!rangeMatcher.accept(startLine, startOffset, endLine - 1, endOffset - 1, diffSide, actionName)) {
            ApplyFailureReporter.reportFailure();
            return;
        }
        controller.prepareEdit();
        // prepareEdit must leave a model in place; a null model fails the assertion before
        // restoreModel is called with the target side.
        DiffSession updatedSession = Assertions.assertNotNull(controller.getModel());
        controller.restoreModel(updatedSession, EditorSide.fromFlag(toLeft));
    }

    @Nullable
    private Runnable selectionAction(@NotNull DiffSide diffSide, boolean toLeft, @NotNull String actionName) {
        DiffSession diffSession = controller.getModel();
        if (diffSession == null) {
            return null;
        }
        RangeMatcher rangeMatcher = diffSession.findMarker(EditorSide.fromFlag(toLeft));
        if (rangeMatcher == null) {
            return null;
        }
        StyledText styledText;
        if (diffSide == DiffSide.left) {
            styledText = leftEditor.styledText;
        } else if (diffSide == DiffSide.right) {
            styledText = rightEditor.styledText;
        } else {
            if (diffSide != DiffSide.unified) {
                throw new UnsupportedModeException();
            }
            styledText = unifiedEditor.styledText;
        }
        Point point = styledText.getSelection();
        int selectionStart = point.x;
        int selectionEnd = point.y;
        // An empty selection yields no action.
        if (selectionStart == selectionEnd) {
            return null;
        }
        // Selection offsets become line/column pairs. lastLine + 1 is later passed as an exclusive
        // end line, with lastColumn as the end offset.
        int firstLine = styledText.getLineAtOffset(selectionStart);
        int firstColumn = selectionStart - styledText.getOffsetAtLine(firstLine);
        int lastLine = styledText.getLineAtOffset(selectionEnd);
        int lastColumn = selectionEnd - styledText.getOffsetAtLine(lastLine);
        if (diffSide == DiffSide.unified) {
            // The selection must contain at least one line of the source side.
            boolean found = false;
            for (int i = firstLine; i <= lastLine; ++i) {
                LineSide lineSide = diffSession.getState().getHunk(i);
                // A left line counts only when applying to the right, and a right line only when
                // applying to the left. Any other line continues the scan.
                if (lineSide != LineSide.left || toLeft) {
                    if (lineSide != LineSide.right || !toLeft) continue;
                }
                found = true;
                break;
            }
            if (!found) {
                return null;
            }
        }
        return deferredReplaceAction(diffSide, toLeft, firstLine, firstColumn, lastLine + 1, lastColumn, rangeMatcher, diffSession, actionName);
    }
}
