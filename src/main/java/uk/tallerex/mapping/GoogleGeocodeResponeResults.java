/*
 * One geocode result as Jackson binds it: address parts, formatted address, geometry and type
 * tags, with unknown keys ignored.
 */
package uk.tallerex.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleGeocodeResponeResults
{
  public address_component[] address_components;
  public String formatted_address;
  public geometry geometry;
  public String[] types;
}
