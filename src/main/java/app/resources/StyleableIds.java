/*
 * Holds int arrays of resource values together with int position constants, all fixed at compile
 * time. Each constant is a zero-based position, and the constants form separate runs that start at
 * 0. The longest run reaches 35, one position for each of the 36 entries in styleableAttrsII.
 * Every array lists its values in ascending order, so inserting or removing an entry shifts every
 * later entry and leaves constants pointing at different values.
 */
package app.resources;

public abstract class StyleableIds {
  /**
   * Positions from A to I0 mix values between 0 and 6; the largest, 6, needs an array of at least
   * seven entries.
   */
  public static final int styleableIndexA = 2;
  public static final int styleableIndexA0 = 3;
  public static final int styleableIndexB = 3;
  public static final int styleableIndexC = 4;
  public static final int styleableIndexD0 = 1;
  public static final int styleableIndexE = 0;
  public static final int styleableIndexE0 = 2;
  public static final int styleableIndexF = 1;
  public static final int styleableIndexF0 = 3;
  public static final int styleableIndexG = 2;
  public static final int styleableIndexG0 = 4;
  public static final int styleableIndexH = 3;
  public static final int styleableIndexH0 = 5;
  public static final int styleableIndexI0 = 6;
  /**
   * J through Z, then a0 through s0, count 0 to 35 without gaps or repeats.
   */
  public static final int styleableIndexJ = 0;
  public static final int styleableIndexK = 1;
  /**
   * K0 through T0 count 0 to 9, the range of the two ten-entry arrays styleableAttrsJ0 and
   * styleableAttrsUU0.
   */
  public static final int styleableIndexK0 = 0;
  public static final int styleableIndexL = 2;
  public static final int styleableIndexL0 = 1;
  public static final int styleableIndexM = 3;
  public static final int styleableIndexM0 = 2;
  public static final int styleableIndexN = 4;
  public static final int styleableIndexN0 = 3;
  public static final int styleableIndexO = 5;
  public static final int styleableIndexO0 = 4;
  public static final int styleableIndexP = 6;
  public static final int styleableIndexP0 = 5;
  public static final int styleableIndexQ = 7;
  public static final int styleableIndexQ0 = 6;
  public static final int styleableIndexR = 8;
  public static final int styleableIndexR0 = 7;
  public static final int styleableIndexS = 9;
  public static final int styleableIndexS0 = 8;
  public static final int styleableIndexT = 10;
  public static final int styleableIndexT0 = 9;
  public static final int styleableIndexU = 11;
  public static final int styleableIndexV = 12;
  /**
   * V0 through Z0, then a1 through e1, form a second run from 0 to 9.
   */
  public static final int styleableIndexV0 = 0;
  public static final int styleableIndexW = 13;
  public static final int styleableIndexW0 = 1;
  public static final int styleableIndexX = 14;
  public static final int styleableIndexX0 = 2;
  public static final int styleableIndexY = 15;
  public static final int styleableIndexY0 = 3;
  public static final int styleableIndexZ = 16;
  public static final int styleableIndexZ0 = 4;
  public static final int styleableIndexa0 = 17;
  public static final int styleableIndexa1 = 5;
  public static final int styleableIndexb0 = 18;
  public static final int styleableIndexb1 = 6;
  /**
   * c through h count 0 to 5, matching the six entries of styleableAttrsB.
   */
  public static final int styleableIndexc = 0;
  public static final int styleableIndexc0 = 19;
  public static final int styleableIndexc1 = 7;
  public static final int styleableIndexd = 1;
  public static final int styleableIndexd0 = 20;
  public static final int styleableIndexd1 = 8;
  public static final int styleableIndexe = 2;
  public static final int styleableIndexe0 = 21;
  public static final int styleableIndexe1 = 9;
  public static final int styleableIndexf = 3;
  public static final int styleableIndexf0 = 22;
  public static final int styleableIndexg = 4;
  public static final int styleableIndexg0 = 23;
  public static final int styleableIndexh = 5;
  public static final int styleableIndexh0 = 24;
  public static final int styleableIndexi0 = 25;
  /**
   * j through u count 0 to 11, matching the twelve entries of styleableAttrsI.
   */
  public static final int styleableIndexj = 0;
  public static final int styleableIndexj0 = 26;
  public static final int styleableIndexk = 1;
  public static final int styleableIndexk0 = 27;
  public static final int styleableIndexl = 2;
  public static final int styleableIndexl0 = 28;
  public static final int styleableIndexm = 3;
  public static final int styleableIndexm0 = 29;
  public static final int styleableIndexn = 4;
  public static final int styleableIndexn0 = 30;
  public static final int styleableIndexo = 5;
  public static final int styleableIndexo0 = 31;
  public static final int styleableIndexp = 6;
  public static final int styleableIndexp0 = 32;
  public static final int styleableIndexq = 7;
  public static final int styleableIndexq0 = 33;
  public static final int styleableIndexr = 8;
  public static final int styleableIndexr0 = 34;
  public static final int styleableIndexs = 9;
  public static final int styleableIndexs0 = 35;
  public static final int styleableIndext = 10;
  public static final int styleableIndexu = 11;
  /**
   * w, w0, x0 and y, z, z0 form two short runs from 0 to 2, within range of every array with at
   * least three entries.
   */
  public static final int styleableIndexw = 0;
  public static final int styleableIndexw0 = 1;
  public static final int styleableIndexx0 = 2;
  public static final int styleableIndexy = 0;
  public static final int styleableIndexz = 1;
  public static final int styleableIndexz0 = 2;
  /**
   * Two entries, so only positions 0 and 1 are valid here.
   */
  public static final int[] styleableAttrsA = new int[]{16843534, 2130904055};
  public static final int[] styleableAttrsB = new int[]{16843247, 16843248, 16843249, 2130903441, 2130904156, 2130904157};
  /**
   * Twelve entries, at positions 0 to 11.
   */
  public static final int[] styleableAttrsI = new int[]{
      16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130903434, 2130903435,
      2130903436, 2130903440, 2130903939, 2130903994};
  /**
   * A single entry, so only position 0 is valid.
   */
  public static final int[] styleableAttrsV = new int[]{2130904350};
  /**
   * Same first four values as styleableAttrsD, plus one more at position 4.
   */
  public static final int[] styleableAttrsX = new int[]{16842930, 16843256, 2130903496, 2130903497, 2130904350};
  public static final int[] styleableAttrsD = new int[]{16842930, 16843256, 2130903496, 2130903497};
  /**
   * 36 entries, the longest array here.
   */
  public static final int[] styleableAttrsII = new int[]{
      16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241,
      16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129,
      2130903091, 2130903093, 2130903428, 2130903431, 2130903482, 2130903484, 2130903593,
      2130903633, 2130903638, 2130903667, 2130903698, 2130903709, 2130903953, 2130903981,
      2130904054, 2130904072, 2130904094, 2130904155, 2130904293, 2130904368};
  /**
   * Holds the same four values as styleableAttrsU0.
   */
  public static final int[] styleableAttrsT0 = new int[]{16842994, 16843049, 16843050, 2130903092};
  public static final int[] styleableAttrsU0 = new int[]{16842994, 16843049, 16843050, 2130903092};
  /**
   * Three entries, at positions 0 to 2.
   */
  public static final int[] styleableAttrsV0 = new int[]{16843239, 2130903661, 2130903954};
  public static final int[] styleableAttrsY0 = new int[]{16843039, 16843040, 2130903863, 2130903868};
  /**
   * 17 entries, at positions 0 to 16.
   */
  public static final int[] styleableAttrsB0 = new int[]{
      2130903226, 2130903437, 2130903470, 2130903475, 2130903995, 2130903996, 2130903997,
      2130903998, 2130903999, 2130904000, 2130904001, 2130904002, 2130904003, 2130904004,
      2130904052, 2130904160, 2130904161};
  /**
   * Seven entries, at positions 0 to 6.
   */
  public static final int[] styleableAttrsC0 = new int[]{16842994, 16843062, 2130903086, 2130903874, 2130904051, 2130904082, 2130904346};
  /**
   * Contains all six values of styleableAttrsB, but two extra values at positions 3 and 4 shift
   * the last three of them to positions 5 to 7, and two more follow at 8 and 9.
   */
  public static final int[] styleableAttrsJ0 = new int[]{
      16843247, 16843248, 16843249, 16843627, 16843628, 2130903441, 2130904156, 2130904157,
      2130904164, 2130904165};
  /**
   * Identical to styleableAttrsJ0, value for value.
   */
  public static final int[] styleableAttrsUU0 = new int[]{
      16843247, 16843248, 16843249, 16843627, 16843628, 2130903441, 2130904156, 2130904157,
      2130904164, 2130904165};

}
