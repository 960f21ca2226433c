/*
 * An IOException subtype, built with or without a message, carrying no extra state.
 */
package com.synero.util;

import java.io.IOException;

public class StopException extends IOException{
	private static final long serialVersionUID = 123456789L;	
	public StopException(){
		super();
	}
	public StopException(String msg){
		super(msg);
	}
}
