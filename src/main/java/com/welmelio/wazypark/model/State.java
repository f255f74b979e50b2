/*
 * A Serializable class with no fields besides its serialVersionUID.
 */
package com.welmelio.wazypark.model;

import java.io.Serializable;

public class State implements Serializable {

	private static final long serialVersionUID = 1L;
}
