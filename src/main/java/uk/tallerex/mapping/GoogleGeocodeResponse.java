/*
 * Top-level geocode reply that Jackson binds: a status string and an array of results.
 */
package uk.tallerex.mapping;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GoogleGeocodeResponse
{
  public String status;
  public GoogleGeocodeResponeResults[] results;
}
