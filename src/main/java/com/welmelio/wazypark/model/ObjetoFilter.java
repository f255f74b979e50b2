/*
 * A string view of an item: an id, a display name and two extras, with the extras null when
 * unused.
 */
package com.welmelio.wazypark.model;

import java.io.Serializable;

public interface ObjetoFilter extends Serializable {
	String id();
	String nombre();
	String extra1();
	String extra2();
}
