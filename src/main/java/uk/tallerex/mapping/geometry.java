/*
 * Position data of a geocode result: a point location, its precision type and two boxes.
 */
package uk.tallerex.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class geometry
{
  public bounds bounds;
  public location location;
  public String location_type;
  public bounds viewport;
}
