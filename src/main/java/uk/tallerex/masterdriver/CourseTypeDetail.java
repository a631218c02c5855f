/*
 * A course type's name and ID; getCourseID parses the ID string as an int and throws on null or
 * non-numeric text.
 */
package uk.tallerex.masterdriver;

public class CourseTypeDetail
{
  public String CourseName;
  public String CourseID;

  public int getCourseID()
  {
    return Integer.parseInt(CourseID);
  }
}
