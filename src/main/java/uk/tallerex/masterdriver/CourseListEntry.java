/*
 * One scheduled course run: its code, its hours and its start and end date-time strings.
 */
package uk.tallerex.masterdriver;

public class CourseListEntry
{
  public String CourseHours;
  public String CourseCode;
  public String CourseStartDate;
  public String CourseEndDate;
}
