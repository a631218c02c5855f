/*
 * A process-wide map of course centres, shared between screens as static state.
 */
package uk.tallerex.masterdriver;

import java.util.HashMap;
import java.util.Map;

public class CourseCentreStore
{
  public static Map<String, CourseCentreEntry> courseCentres = new HashMap<String, CourseCentreEntry>();
}
