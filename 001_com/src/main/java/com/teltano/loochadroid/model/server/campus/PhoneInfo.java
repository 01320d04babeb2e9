package com.teltano.loochadroid.model.server.campus;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A service telephone of the campus phone book: who answers and the number.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhoneInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String phone;
}
