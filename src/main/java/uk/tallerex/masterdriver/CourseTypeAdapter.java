/*
 * A string adapter for course-type lists; its add override only passes each value to ArrayAdapter,
 * so it behaves like the base class.
 */
package uk.tallerex.masterdriver;

import android.content.Context;
import android.widget.ArrayAdapter;

public class CourseTypeAdapter extends ArrayAdapter<CharSequence>
{
  public CourseTypeAdapter(Context context, int resource)
  {
    super(context, resource);
  }

  @Override
  public void add(CharSequence val)
  {
    super.add(val);
  }
}
