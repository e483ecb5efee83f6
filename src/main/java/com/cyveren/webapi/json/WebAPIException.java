package com.cyveren.webapi.json;

/**
 * The web API answered, but reported an error, such as nothing found.
 */
public class WebAPIException extends Exception {

	public WebAPIException(String message) {
		super(message);
	}
}
