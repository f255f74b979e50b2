/*
 * Empty class: it declares no fields, constructors or methods.
 */
package com.welmelio.wazypark.model;

public class JetPrice {
}
