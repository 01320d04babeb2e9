/*
 * A serializable pair of a mobile number and a random code.
 */
package com.teltano.loochadroid.model.server.campus;

import java.io.Serializable;

public class UserVerify implements Serializable {
	public String mobile;
	public String random_code;
}
