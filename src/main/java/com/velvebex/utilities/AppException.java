package com.velvebex.utilities;

/**
 * Checked exception carrying one of the error codes of <code>AppConstants</code>.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;
	private final String errorCode;

	/**
	 * @param errorCode the error code, also used as message
	 */
	public AppException(String errorCode) {
		this(errorCode, errorCode);
	}

	/**
	 * @param errorCode the error code
	 * @param message the message
	 */
	public AppException(String errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * @return the error code
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
