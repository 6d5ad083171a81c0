package com.alrerex.mobile.dataprovider.storage.db.dao;

/**
 * Raised by the AbstractDAO helpers when the database cannot be opened or a statement fails.
 */
public class DaoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DaoException(Throwable cause) {
		super(cause);
	}
}
