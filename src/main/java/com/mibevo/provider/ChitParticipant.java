package com.mibevo.provider;

/**
 * Plain holder for one conference participant's uri and display name.
 */
public class ChitParticipant {
	/**
	 * contains Uri of current participant
	 */
	public String uri;

	/**
	 * contains name of current participant
	 */
	public String displayName;


}
