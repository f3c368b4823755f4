package com.google.zxing.d;

import com.google.zxing.e_2;
import com.google.zxing.f_2;

import java.util.Hashtable;

/**
 * <p>Implements decoding of the ITF format, or Interleaved Two of Five.</p>
 *
 * <p>This Reader will scan ITF barcodes of certain lengths only.
 * By default it reads length 6, 8, 10, 12, 14, 16, 20, 24, 44; the allowed lengths may be
 * passed in the hints instead.</p>
 *
 * <p>The checksum is optional and is not applied by this Reader. The consumer of the decoded
 * value will have to apply a checksum if required.</p>
 */
public final class h extends k {

  /**
   * Defaults used when the hints carry no length list. All are even because the payload loop
   * always appends digits two at a time.
   */
  private static final int b[] = { 6, 8, 10, 12, 14, 16, 20, 24, 44 };

  /**
   * Start/end guard pattern.
   *
   * Note: The end pattern is reversed because the row is reversed before
   * searching for the end pattern
   */
  private static final int[] d = {1, 1, 1, 1};
  private static final int[] e = {1, 1, 3};

  /**
   * Patterns of Wide / Narrow lines to indicate each digit
   */
  static final int[][] a = {
      {1, 1, 3, 3, 1}, // 0
      {3, 1, 1, 1, 3}, // 1
      {1, 3, 1, 1, 3}, // 2
      {3, 3, 1, 1, 1}, // 3
      {1, 1, 3, 1, 3}, // 4
      {3, 1, 3, 1, 1}, // 5
      {1, 3, 3, 1, 1}, // 6
      {1, 1, 1, 3, 3}, // 7
      {3, 1, 1, 3, 1}, // 8
      {1, 3, 1, 3, 1}  // 9
  };

  // width of a narrow line, measured from the start pattern
  private int c = -1;


  @Override
  public com.google.zxing.l a(int rowNumber,
                              com.google.zxing.b.a_2 row,
                              Hashtable hints) throws f_2, com.google.zxing.i {

    // Must run before b(row), because the end quiet-zone check depends on c, which this call sets.
    int[] startRange = a(row);
    int[] endRange = b(row);

    StringBuffer result = new StringBuffer(20);
    // Decodes only the span between the end of the start guard and the start of the end guard.
    a(row, startRange[1], endRange[0], result);

    String resultString = result.toString();
    // Check length
    int[] allowedLengths = null;
    if (hints != null) {
      allowedLengths = (int[]) hints.get(e_2.f);
    }
    if (allowedLengths == null) {
      allowedLengths = b;
    }
    // To avoid false positives with 2D barcodes (and other patterns), the
    // decoded string must have one of the allowed lengths
    boolean lengthOK = false;
    // An empty payload, or one that stopped mid-pair, fails here because no allowed length
    // matches.
    int length = resultString.length();
    int max = allowedLengths.length;
    for (int i = 0; i < max; i++) {
      if (length == allowedLengths[i]) {
        lengthOK = true;
        break;
      }
    }
    if (!lengthOK) {
      throw f_2.a();
    }

    // The two points mark the payload edges, not the outer edges of the guards.
    return new com.google.zxing.l(
        resultString,
        null, // no natural byte representation for these barcodes
        new com.google.zxing.n[]{ new com.google.zxing.n(startRange[1], rowNumber),
                                  new com.google.zxing.n(endRange[0], rowNumber)},
        com.google.zxing.a_2.i);
  }

  /**
   * @param row          row of black/white values to search
   * @return start pattern, as an array containing start and end positions of matching
   *  sequence
   * @throws com.google.zxing.i if the start pattern or its quiet zone is not found
   */
  int[] a(com.google.zxing.b.a_2 row) throws com.google.zxing.i {
    int start = c(row);

    int[] startRange = c(row, start, d);
    // The start guard spans four narrow modules, so dividing its width by 4 gives c. For example,
    // a 12-pixel guard gives c = 3 and a required quiet zone of 30 pixels.
    c = (startRange[1] - startRange[0]) >> 2;
    a(row, startRange[0]);

    return startRange;
  }

  /**
   * @param row          row of black/white values to search
   * @return end pattern, as an array containing start and end positions of matching
   *  sequence
   * @throws com.google.zxing.i if the end pattern or its quiet zone is not found
   */
  int[] b(com.google.zxing.b.a_2 row) throws com.google.zxing.i {
    // Reverse the row for end pattern detection.
    row.c();
    try {
      int start = c(row);

      int[] endRange = c(row, start, e);
      // Runs in reversed coordinates, so it checks the zone that lies to the right of the barcode
      // in the original row.
      a(row, endRange[0]);
      int tmp = endRange[0];
      // Maps the range back and swaps its ends. With row.a() = 100, a reversed range [5, 8]
      // becomes [92, 95].
      endRange[0] = row.a() - endRange[1];
      endRange[1] = row.a() - tmp;

      return endRange;
    } finally {
      // In finally, so the caller gets the row back in its original order even when no end pattern
      // is found.
      row.c();
    }
  }

  /**
   * The start & end patterns must be pre/post fixed by a quiet zone. This
   * zone must be at least 10 times the width of a narrow line.
   *
   * @param row
   *            row of black/white values to search
   * @param startPattern
   *            index into row of the start or end pattern.
   * @throws com.google.zxing.i
   *             if the quiet zone cannot be found.
   */
  private void a(com.google.zxing.b.a_2 row, int startPattern) throws com.google.zxing.i {

    // If c is 0, quietCount starts at 0 and no quiet pixels are demanded.
    int quietCount = this.c * 10;  // expect to find this many pixels of quiet zone

    for (int i = startPattern - 1; quietCount > 0 && i >= 0; i--) {
      if (row.a(i)) {
        break;
      }
      quietCount--;
    }
    // Reaching the row edge before enough quiet pixels have been counted also fails.
    if (quietCount != 0) {
      // Unable to find the necessary number of quiet zone pixels.
      throw com.google.zxing.i.a();
    }
  }

  /**
   * Skip all whitespace until we get to the first black line.
   *
   * @param row row of black/white values to search
   * @return index of the first black line.
   * @throws com.google.zxing.i if no black lines are found in the row
   */
  private static int c(com.google.zxing.b.a_2 row) throws com.google.zxing.i {
    int width = row.a();
    int x = 0;
    while (x < width) {
      if (row.a(x)) {
        break;
      }
      x++;
    }

    if (x == width) {
      throw com.google.zxing.i.a();
    }

    return x;
  }

  /**
   * @param row          row of black/white values to search
   * @param rowOffset    position to start search
   * @param pattern      pattern of counts of number of black and white pixels that are being
   *                     searched for as a pattern
   * @return start/end horizontal offset of guard pattern, as an array of two ints
   * @throws com.google.zxing.i if pattern is not found
   */
  private static int[] c(com.google.zxing.b.a_2 row,
                         int rowOffset,
                         int[] pattern)
      throws com.google.zxing.i {
    int patternLength = pattern.length;
    int[] counters = new int[patternLength];
    int width = row.a();
    boolean isWhite = false;
    int counterPosition = 0;
    int patternStart = rowOffset;
    for (int x = rowOffset; x < width; x++) {
      boolean pixel = row.a(x);
      // True while the pixel agrees with the colour of the run being counted. A mismatch closes
      // the run and starts the next counter.
      if (pixel ^ isWhite) {
        counters[counterPosition]++;
      } else {
        if (counterPosition == patternLength - 1) {
          int variance = a(counters, pattern, 204);
          // A window is accepted only when the score is below 107. Otherwise the first black/white
          // pair is dropped, so the window still starts on a black run.
          if (variance < 107) {
            int[] patternInfo = { patternStart, x };
            return patternInfo;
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
    // Reached when the row ends without any accepted window.
    throw com.google.zxing.i.a();
  }

  /**
   * @param row             row of black/white values to search
   * @param payloadStart    offset of start pattern
   * @param payloadEnd      offset of end pattern
   * @param resultString    {@link StringBuffer} to append decoded chars to
   * @throws com.google.zxing.i if decoding could not complete successfully
   */
  private static void a(com.google.zxing.b.a_2 row, int payloadStart, int payloadEnd, StringBuffer resultString)
      throws com.google.zxing.i {

    int[] counterDigitPair = new int[10];
    int[] counterBlack = new int[5];
    int[] counterWhite = new int[5];

    // Each pass consumes ten runs and appends two digits. A pair that runs past payloadEnd is
    // still appended.
    while (payloadStart < payloadEnd) {

      // Get 10 runs of black/white.
      a(row, payloadStart, counterDigitPair);
      // Split them into each array
      for (int k = 0; k < 5; k++) {
       final int twoK = 2 * k;
       counterBlack[k] = counterDigitPair[twoK];
       counterWhite[k] = counterDigitPair[twoK + 1];
      }

      int bestMatch = a(counterBlack);
      resultString.append((char) ('0' + bestMatch));
      bestMatch = a(counterWhite);
      resultString.append((char) ('0' + bestMatch));

      // Advances by the total width of the ten runs, which puts the next pair right after this
      // one.
      for (int counterDigit : counterDigitPair) {
        payloadStart += counterDigit;
      }
    }
  }

  /**
   * Attempts to decode a sequence of ITF black/white lines into single
   * digit.
   *
   * @param counters the counts of runs of observed black/white/black/... values
   * @return The decoded digit
   * @throws com.google.zxing.i if digit cannot be decoded
   */
  private static int a(int[] counters) throws com.google.zxing.i {
    int bestVariance = 107; // worst variance we'll accept
    int bestMatch = -1;
    int max = a.length;
    for (int i = 0; i < max; i++) {
      int[] pattern = a[i];
      int variance = a(counters, pattern, 204);
      // Strict comparison: on equal scores the lower digit wins, and nothing is chosen unless some
      // score is below 107.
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

}
