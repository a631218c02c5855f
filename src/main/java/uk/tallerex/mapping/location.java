/*
 * A latitude and longitude pair, kept as strings that callers parse into numbers.
 */
package uk.tallerex.mapping;

public class location
{
  public String lat;
  public String lng;
}
