/*
 * Plain holder for one training centre's name, address and contact fields.
 */
package uk.tallerex.workplacetraining;

/**
 * Represents a Training Centre
 * 
 */
public class TrainingCentreEntry
{
	public String SiteName, SiteAddressLine1, SiteAddressLine2, SiteAddressLine3, 
	SiteTown, SiteCounty, SitePostcode, SiteTel, SiteEmail;
}
