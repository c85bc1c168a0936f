// Stand-in for the host platform: string helpers.
package atg.core.util;

import java.util.regex.Pattern;

public class StringUtils {
  public static boolean isEmpty(String pString) {
    return pString == null || pString.isEmpty();
  }

  public static boolean isBlank(String pString) {
    return pString == null || pString.isBlank();
  }

  public static String[] splitStringAtCharacter(String pString, char pSeparator) {
    return splitStringAtString(pString, String.valueOf(pSeparator));
  }

  /** Splits at each literal occurrence of pSeparator. */
  public static String[] splitStringAtString(String pString, String pSeparator) {
    return pString.split(Pattern.quote(pSeparator), -1);
  }
}
