package com.melrarel;

/**
 * This class is a model for the Aps type
 */
public class SimpleAps {

	public Aps aps;
	public String type;

	/**
	 * Non-static inner class: creating an Aps needs an enclosing SimpleAps instance.
	 */
	public class Aps {
		public String alert;
		public String badge;
	}
}
