/*
 * Serializable holder for the list of ad positions kept in the android field.
 */
package com.teltano.loochadroid.campuscloud.model;

import java.io.Serializable;
import java.util.List;

public class AdsInfo implements Serializable{
	public List<AdsPosition> android;
}
