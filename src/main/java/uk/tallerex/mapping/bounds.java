/*
 * A box given by its northeast and southwest corner locations.
 */
package uk.tallerex.mapping;

public class bounds
{
  public location northeast;
  public location southwest;
}
