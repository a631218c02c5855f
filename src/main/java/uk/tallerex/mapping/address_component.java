/*
 * One named address part, with its long and short forms and its type tags.
 */
package uk.tallerex.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class address_component
{
  public String long_name;
  public String short_name;
  public String[] types;
}
