/*
 * Plain holder filled through setters; only id and email can be read back through getters, while
 * the other four fields are only set.
 */
package com.welmelio.wazypark.model;

/**
 * Facebook profile data used to register.
 */
public class UsuarioFb {

	private String id;
	private String nombre;
	private String apellidos;
	private String email;
	private String genero;
	/**
	 * fechaNac is kept as the text passed in, unparsed.
	 */
	private String fechaNac;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGenero(String genero) {
		this.genero = genero;
	}

	public void setFechaNac(String fechaNac) {
		this.fechaNac = fechaNac;
	}
}
