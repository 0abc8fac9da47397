/*
 * Lists download states, each tied to a fixed integer that statusCode returns.
 */
package com.gallebex.lib.eums;

public enum FileDownloadStatus {

	OPEN(0),
	STARTED(1),
	INPROGRESS(2),
	ONHOLD(3),
	SUCCESS(4),
	FAILED(5),
	CLOSED(6);
	
	private final int statusCode;
	
	private FileDownloadStatus(int aStatus) {
		statusCode = aStatus;
	}
	
	public int statusCode() {
		return statusCode;
	}
	
}
