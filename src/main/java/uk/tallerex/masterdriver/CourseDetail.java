/*
 * One course's ID, name and description, filled in from the parsed course-list XML.
 */
package uk.tallerex.masterdriver;

public class CourseDetail
{
  public String CourseID;
  public String CourseName;
  public String CourseDescription;
}
