package net.brisavel.app.model;

import java.io.Serializable;

/**
 * A name and its value, such as a franchise or an agent of a filter wheel. A wheel row shows the
 * name.
 */
public class NameValuePair implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
