package uk.tallerex.workplacetraining;

import java.util.ArrayList;
import java.util.List;

/**
 * Training Centre states the list of entries
 * 
 */
public class TrainingCentreStore {

	/* List of training centre entries */
	public static List<TrainingCentreEntry> entries = new ArrayList<TrainingCentreEntry>();
}
