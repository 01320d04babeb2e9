/*
 * Reuses the info area screen unchanged under a separate activity class.
 */
package com.teltano.loochadroid.college.ui;

public class ActCampusHomeAreaInfo extends ActCampusInfoArea {
	
}
