/*
 * Records which rows of a unified line sequence are marked, with one bit per unified index. create
 * builds the first mask from changed line ranges on both sides, padded with context, or marks
 * every row when hunk context is off or there are no ranges. Side-local line numbers become
 * unified indices through mapIndex, and getMask, setRange and applyMask translate between the two
 * numberings. A mask is never changed after construction: setRange and applyMask clone the bits
 * and return a new instance.
 */
package norterex;

import java.util.BitSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LineMask {
  /**
   * One bit per unified index of lineMap, where a set bit marks that row.
   */
  private final BitSet bits;
  private final LineSequence lineMap;
  /**
   * Kept so setRange can apply the same gap filling that create used.
   */
  private final int minChunkSize;
  
  public static LineMask create(@NotNull LineSequence lineSeq, @Nullable List ranges, boolean showHunkContext, @NotNull DiffContextConfig contextConfig) {
    int contextSize = contextConfig.getContextLines();
    int minChunkSize = contextConfig.getMinSize();
    
    BitSet bits = new BitSet(lineSeq.size());
    
    if (showHunkContext && ranges != null && !ranges.isEmpty()) {
      Iterator rangesIt = ranges.iterator();
      
      while (rangesIt.hasNext()) {
        LineRange r = (LineRange) rangesIt.next();
        
        int ls = r.getLeftStart();
        int le = r.getLeftEnd();
        int rs = r.getRightStart();
        int re = r.getRightEnd();
        
        // reversed bounds are clamped to the valid line range of the side
        int lb;
        int lt;
        if (le >= ls) {
          lb = lineSeq.mapIndex(ls, Side.LEFT);
          lt = lineSeq.mapIndex(le, Side.LEFT) + 1;
        } else {
          lb = lineSeq.mapIndex(Math.max(0, le), Side.LEFT);
          lt = lineSeq.mapIndex(Math.min(lineSeq.size(Side.LEFT) - 1, ls), Side.LEFT) + 1;
        }
        
        int rb;
        int rt;
        if (re >= rs) {
          rb = lineSeq.mapIndex(rs, Side.RIGHT);
          rt = lineSeq.mapIndex(re, Side.RIGHT) + 1;
        } else {
          rb = lineSeq.mapIndex(Math.max(0, re), Side.RIGHT);
          rt = lineSeq.mapIndex(Math.min(lineSeq.size(Side.RIGHT) - 1, rs), Side.RIGHT) + 1;
        }

        // Each side's span is marked separately in unified space, each with its own context.
        markRange(lb, lt, lineSeq.size(), contextSize, minChunkSize, bits);
        markRange(rb, rt, lineSeq.size(), contextSize, minChunkSize, bits);
      } 

      // Without annotations, every line that carries inline segments is also marked, with context,
      // on each side.
      if (!contextConfig.getAnnotations()) {
        markChanged(lineSeq, contextSize, minChunkSize, bits, Side.LEFT);
        markChanged(lineSeq, contextSize, minChunkSize, bits, Side.RIGHT);
      } 
    } else {
      // Hunk filtering is off, so the whole unified sequence is marked.
      bits.set(0, lineSeq.size(), true);
    } 

    return new LineMask(bits, lineSeq, minChunkSize);
  }
  
  private LineMask(BitSet bits, LineSequence lineMap, int minChunkSize) {
    this.bits = bits;
    this.lineMap = lineMap;
    this.minChunkSize = minChunkSize;
  }
  
  public boolean contains(int index) {
    return bits.get(index);
  }
  
  /**
   * Projects the unified bits onto one side, so result bit i is the bit of that side's line i.
   */
  public BitSet getMask(@NotNull Side side) {
    BitSet result = new BitSet(lineMap.size(side));
    
    for (int i = 0; i < lineMap.size(side); i++)
      result.set(i, bits.get(lineMap.mapIndex(i, side)));

    return result;
  }
  
  /**
   * Returns a copy with lines b up to t marked, t clamped to the side's size, using no context but
   * still filling small gaps. For unified, b and t are already unified indices.
   */
  public LineMask setRange(int b, int t, DiffSide asked) {
    int maxSide;
    if (asked == DiffSide.left) {
      maxSide = lineMap.size(Side.LEFT);
    } else if (asked == DiffSide.right) {
      maxSide = lineMap.size(Side.RIGHT);
    } else {
      Assertions.assertTrue(asked == DiffSide.unified);
      maxSide = lineMap.size();
    } 

    int end = Math.min(t, maxSide);

    BitSet res = (BitSet) bits.clone();

    int nb;
    int ne;
    if (asked == DiffSide.left) {
      nb = lineMap.mapIndex(b, Side.LEFT);
      ne = lineMap.mapIndex(end - 1, Side.LEFT) + 1;
    } else if (asked == DiffSide.right) {
      nb = lineMap.mapIndex(b, Side.RIGHT);
      ne = lineMap.mapIndex(end - 1, Side.RIGHT) + 1;
    } else {
      Assertions.assertTrue(asked == DiffSide.unified);
      nb = b;
      ne = end;
    } 

    markRange(nb, ne, lineMap.size(), 0, minChunkSize, res);

    return new LineMask(res, lineMap, minChunkSize);
  }
  
  /**
   * Copies each side-local bit onto its unified row, so a line can be cleared as well as set. Rows
   * that no line of this side maps to keep their value.
   */
  public LineMask applyMask(BitSet mask, @NotNull Side side) {
    BitSet res = (BitSet) bits.clone();
    
    for (int i = 0; i < lineMap.size(side); i++)
      res.set(lineMap.mapIndex(i, side), mask.get(i));

    return new LineMask(res, lineMap, minChunkSize);
  }
  
  // Marks the range plus surrounding context; small gaps next to already marked lines
  // or near the start/end are filled up to minChunk lines.
  private static void markRange(int lb, int lt, int maxLine, int context, int minChunk, BitSet res) {
    // Context reaches context-1 lines past each end. For example, context 3 with lb 10 and lt 12
    // gives b0 8 and e0 14, while context 0 or 1 leaves the range unchanged.
    int b0 = Math.min(lb, Math.max(0, lb - context + 1));
    int e0 = Math.max(lt, Math.min(maxLine, lt + context - 1));

    // An empty range is widened by one line each way, within bounds, so it still marks something.
    if (b0 == e0) {
      if (b0 > 0) b0--;
      if (e0 < maxLine) e0++;
    }

    res.set(b0, e0, true);

    int b2 = Math.max(0, b0 - minChunk);
    if (b0 > 0 && !res.get(b0 - 1) && anySet(b2, b0, res) || b0 < minChunk) {
      res.set(b2, b0, true);
    }

    int e2 = Math.min(maxLine, e0 + minChunk);
    // The same rule applies after e0, and it also fills toward the end when e0 is within minChunk
    // of maxLine.
    if (e0 < maxLine - 1 && !res.get(e0) && anySet(e0, e2, res) || e0 > maxLine - minChunk) {
      res.set(e0, e2, true);
    }
  }
  
  /**
   * True if any bit in [lb, lt) is set, and false for an empty interval.
   */
  private static boolean anySet(int lb, int lt, BitSet res) {
    int i = lb;
    
    while (i < lt) {
      if (res.get(i))
        return true;
      i++;
    } 
    
    return false;
  }
  
  /**
   * Marks each line of the side whose segments array is non-empty, with context and gap filling.
   */
  private static void markChanged(@NotNull LineSequence lineSeq, int context, int minChunk, BitSet res, @NotNull Side side) {
    for (int line = 0; line < lineSeq.size(side); line++) {
      int index = lineSeq.mapIndex(line, side);
      TextSpan[] spans = lineSeq.getSegments(index, side);
      if (spans.length > 0)
        markRange(index, index + 1, lineSeq.size(), context, minChunk, res);
    } 
  }
}
