package com.google.zxing.d;

import com.google.zxing.d_2;
import com.google.zxing.e_2;
import com.google.zxing.f_2;

import java.util.Hashtable;

/**
 * <p>Encapsulates functionality and implementation that is common to UPC and EAN families
 * of one-dimensional barcodes.</p>
 */
public abstract class n extends k {

  /**
   * Start/end guard pattern.
   */
  static final int[] b = {1, 1, 1};

  /**
   * Pattern marking the middle of a UPC/EAN pattern, separating the two halves.
   */
  static final int[] c = {1, 1, 1, 1, 1};

  /**
   * "Odd", or "L" patterns used to encode UPC/EAN digits.
   */
  static final int[][] d = {
    {3, 2, 1, 1}, // 0
    {2, 2, 2, 1}, // 1
    {2, 1, 2, 2}, // 2
    {1, 4, 1, 1}, // 3
    {1, 1, 3, 2}, // 4
    {1, 2, 3, 1}, // 5
    {1, 1, 1, 4}, // 6
    {1, 3, 1, 2}, // 7
    {1, 2, 1, 3}, // 8
    {3, 1, 1, 2}  // 9
  };

  /**
   * As above but also including the "even", or "G" patterns used to encode UPC/EAN digits.
   */
  static final int[][] e;

  static {
    // Indexes 0-9 hold the L patterns and 10-19 hold the same widths reversed. For example, digit
    // 0 {3,2,1,1} becomes {1,1,2,3} at index 10, so index i >= 10 means digit i - 10.
    e = new int[20][];
    System.arraycopy(d, 0, e, 0, 10);
    for (int i = 10; i < 20; i++) {
      int[] widths = d[i - 10];
      int[] reversedWidths = new int[widths.length];
      for (int j = 0; j < widths.length; j++) {
        reversedWidths[j] = widths[widths.length - j - 1];
      }
      e[i] = reversedWidths;
    }
  }

  private final StringBuffer a;
  private final m f;
  private final g g;

  /**
   * One buffer per instance. It is cleared and reused on each decode, so a single instance serves
   * one decode at a time.
   */
  protected n() {
    a = new StringBuffer(20);
    f = new m();
    g = new g();
  }

  static int[] a(com.google.zxing.b.a_2 row) throws com.google.zxing.i {
    boolean foundStart = false;
    int[] startRange = null;
    int nextStart = 0;
    // The loop ends either on acceptance or when a(...) throws because no further guard exists.
    // Each retry resumes at the end of the rejected candidate.
    while (!foundStart) {
      startRange = a(row, nextStart, false, b);
      int start = startRange[0];
      nextStart = startRange[1];
      // Make sure there is a quiet zone at least as big as the start pattern before the barcode.
      // If this check would run off the left edge of the image, the candidate is not accepted.
      int quietStart = start - (nextStart - start);
      if (quietStart >= 0) {
        foundStart = row.a(quietStart, start, false);
      }
    }
    return startRange;
  }

  @Override
  public com.google.zxing.l a(int rowNumber,
                              com.google.zxing.b.a_2 row,
                              Hashtable hints) throws d_2, f_2, com.google.zxing.i {
    return a(rowNumber, row, a(row), hints);
  }

  /**
   * <p>Like {@link #a(int, com.google.zxing.b.a_2, Hashtable)}, but
   * allows caller to inform method about where the UPC/EAN start pattern is
   * found. This allows this to be computed once and reused across many implementations.</p>
   *
   * @param rowNumber row index into the image
   * @param row encoding of the row of the barcode image
   * @param startGuardRange start/end column where the opening start pattern was found
   * @param hints optional hints that influence decoding
   * @return the result of decoding a barcode in the row
   * @throws com.google.zxing.i if no potential barcode is found
   * @throws d_2 if a potential barcode is found but does not pass its checksum
   * @throws f_2 if the decoded string does not contain only digits
   */
  public com.google.zxing.l a(int rowNumber,
                              com.google.zxing.b.a_2 row,
                              int[] startGuardRange,
                              Hashtable hints) throws d_2, f_2, com.google.zxing.i {

    // The hints may be null. The callback, when present, receives three points in order: start
    // guard middle, end of the middle section, end guard middle.
    com.google.zxing.o resultPointCallback = hints == null ?
        null : (com.google.zxing.o) hints.get(e_2.h);

    if (resultPointCallback != null) {
      resultPointCallback.a(new com.google.zxing.n(
          (startGuardRange[0] + startGuardRange[1]) / 2.0f, rowNumber));
    }

    StringBuffer result = a;
    result.setLength(0);
    int endStart = a(row, startGuardRange, result);

    if (resultPointCallback != null) {
      resultPointCallback.a(new com.google.zxing.n(endStart, rowNumber));
    }

    int[] endRange = a(row, endStart);

    if (resultPointCallback != null) {
      resultPointCallback.a(new com.google.zxing.n(
        (endRange[0] + endRange[1]) / 2.0f, rowNumber));
    }


    // Make sure there is a quiet zone at least as big as the end pattern after the barcode.
    int end = endRange[1];
    // For example, an end guard at [90, 93] needs 93..96 to be quiet, and it must lie inside the
    // row.
    int quietEnd = end + (end - endRange[0]);
    if (quietEnd >= row.a() || !row.a(end, quietEnd, false)) {
      throw com.google.zxing.i.a();
    }

    String resultString = result.toString();
    // Goes through the overridable a(String), so a subclass can change the check before the result
    // is built.
    if (!a(resultString)) {
      throw d_2.a();
    }

    float left = (startGuardRange[1] + startGuardRange[0]) / 2.0f;
    float right = (endRange[1] + endRange[0]) / 2.0f;
    com.google.zxing.a_2 format = b();
    com.google.zxing.l decodeResult = new com.google.zxing.l(resultString,
                                     null, // no natural byte representation for these barcodes
                                     new com.google.zxing.n[]{
                                         new com.google.zxing.n(left, rowNumber),
                                         new com.google.zxing.n(right, rowNumber)},
                                     format);

    // The extension is optional. Exceptions of type com.google.zxing.k leave the main result
    // unchanged.
    try {
      com.google.zxing.l extensionResult = f.a(rowNumber, row, endRange[1]);
      decodeResult.a(extensionResult.e());
      decodeResult.a(extensionResult.c());
    } catch (com.google.zxing.k re) {
      // continue
    }

    // The country lookup runs only for formats a_2.h and a_2.n. A null lookup adds no metadata.
    if (com.google.zxing.a_2.h.equals(format) || com.google.zxing.a_2.n.equals(format)) {
      String countryID = g.a(resultString);
      if (countryID != null) {
        decodeResult.a(com.google.zxing.m.g, countryID);
      }
    }

    return decodeResult;
  }

  /**
   * @param s string of digits to check
   * @return whether the string passes the standard UPC/EAN checksum
   * @throws f_2 if the string does not contain only digits
   */
  boolean a(String s) throws f_2 {
    return b(s);
  }

  /**
   * Computes the UPC/EAN checksum on a string of digits, and reports
   * whether the checksum is correct or not.
   *
   * @param s string of digits to check
   * @return true iff string of digits passes the UPC/EAN checksum algorithm
   * @throws f_2 if the string does not contain only digits
   */
  private static boolean b(String s)
      throws f_2 {
    int length = s.length();
    if (length == 0) {
      return false;
    }

    int sum = 0;
    // Counting from the right, every second digit before the last is weighted by 3 and the rest by
    // 1. For "036000291452": (5+1+2+0+6+0)*3 = 42, plus 2+4+9+0+0+3 = 18, gives 60, which passes.
    for (int i = length - 2; i >= 0; i -= 2) {
      int digit = (int) s.charAt(i) - (int) '0';
      if (digit < 0 || digit > 9) {
        throw f_2.a();
      }
      sum += digit;
    }
    sum *= 3;
    for (int i = length - 1; i >= 0; i -= 2) {
      int digit = (int) s.charAt(i) - (int) '0';
      if (digit < 0 || digit > 9) {
        throw f_2.a();
      }
      sum += digit;
    }
    return sum % 10 == 0;
  }

  int[] a(com.google.zxing.b.a_2 row, int endStart) throws com.google.zxing.i {
    int[] endRange = a(row, endStart, false, b);
    return endRange;
  }

  /**
   * @param row row of black/white values to search
   * @param rowOffset position to start search
   * @param whiteFirst if true, indicates that the pattern specifies white/black/white/...
   * pixel counts, otherwise, it is interpreted as black/white/black/...
   * @param pattern pattern of counts of number of black and white pixels that are being
   * searched for as a pattern
   * @return start/end horizontal offset of guard pattern, as an array of two ints
   * @throws com.google.zxing.i if pattern is not found
   */
  static int[] a(com.google.zxing.b.a_2 row,
                 int rowOffset,
                 boolean whiteFirst,
                 int[] pattern)
      throws com.google.zxing.i {
    int patternLength = pattern.length;
    int[] counters = new int[patternLength];
    int width = row.a();
    boolean isWhite = false;
    // Skip to the first pixel of the requested color
    for (; rowOffset < width; rowOffset++) {
      isWhite = !row.a(rowOffset);
      if (whiteFirst == isWhite) {
        break;
      }
    }
    int counterPosition = 0;
    int patternStart = rowOffset;
    for (int x = rowOffset; x < width; x++) {
      boolean pixel = row.a(x);
      if (pixel ^ isWhite) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          // The window advance mirrors the ITF finder, but windows are accepted with 179 passed in
          // instead of 204.
          if (a(counters, pattern, 179) < 107) {
            return new int[]{patternStart, x};
          }
          patternStart += counters[0] + counters[1];
          System.arraycopy(counters, 2, counters, 0, patternLength - 2);
          counters[patternLength - 2] = 0;
          counters[patternLength - 1] = 0;
          counterPosition--;
        } else {
          counterPosition++;
        }
        counters[counterPosition] = 1;
        isWhite = !isWhite;
      }
    }
    throw com.google.zxing.i.a();
  }

  /**
   * Attempts to decode a single UPC/EAN-encoded digit.
   *
   * @param row row of black/white values to decode
   * @param counters the counts of runs of observed black/white/black/... values
   * @param rowOffset horizontal offset to start decoding from
   * @param patterns the set of patterns to use to decode -- sometimes different encodings
   * for the digits 0-9 are used, and this indicates the encodings for 0 to 9 that should
   * be used
   * @return index of the best matching pattern
   * @throws com.google.zxing.i if digit cannot be decoded
   */
  static int a(com.google.zxing.b.a_2 row, int[] counters, int rowOffset, int[][] patterns)
      throws com.google.zxing.i {
    a(row, rowOffset, counters);
    // With the table e, an index of 10 or more means the digit was read with a G pattern.
    int bestVariance = 107; // worst variance we'll accept
    int bestMatch = -1;
    int max = patterns.length;
    for (int i = 0; i < max; i++) {
      int[] pattern = patterns[i];
      int variance = a(counters, pattern, 179);
      if (variance < bestVariance) {
        bestVariance = variance;
        bestMatch = i;
      }
    }
    if (bestMatch >= 0) {
      return bestMatch;
    } else {
      throw com.google.zxing.i.a();
    }
  }

  abstract com.google.zxing.a_2 b();

  /**
   * Subclasses override this to decode the portion of a barcode between the start
   * and end guard patterns.
   *
   * @param row row of black/white values to search
   * @param startRange start/end offset of start guard pattern
   * @param resultString {@link StringBuffer} to append decoded chars to
   * @return horizontal offset of first pixel after the "middle" that was decoded
   * @throws com.google.zxing.i if decoding could not complete successfully
   */
  protected abstract int a(com.google.zxing.b.a_2 row,
                           int[] startRange,
                           StringBuffer resultString)
      throws com.google.zxing.i;

}
