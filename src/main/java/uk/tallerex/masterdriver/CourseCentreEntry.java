/*
 * A training site's address and contact details plus the courses it runs; the course list starts
 * empty rather than null, so callers can iterate it at once.
 */
package uk.tallerex.masterdriver;

import java.util.ArrayList;
import java.util.List;

public class CourseCentreEntry
{
  public String SiteID;
  public String SiteName;
  public String SiteAddressLine1;
  public String SiteAddressLine2;
  public String SiteAddressLine3;

  public String SitePostcode;
  public String SiteCounty;
  public String SiteTown;
  public String SiteTel;
  public String SiteEmail;

  public List<CourseListEntry> courses = new ArrayList<CourseListEntry>();
}
