/*
 * Names file categories by a lowercase type string; isValid accepts a non-null value whose string
 * passes CommonUtilities.isValidString.
 */
package com.gallebex.lib.eums;

import com.gallebex.lib.utilities.CommonUtilities;

public enum FileType {

	TEXT("text"),
	IMAGE("image"),
	AUDIO("audio"),
	VIDEO("video"),
	FILE("file");
	
	private String type;
	
	private FileType(String name) {
		type = name;
	}
	
	public String type() { return type; }
	
	/**
	 * Decimal text of the type name's String.hashCode, which Java fixes, so it is the same on
	 * every run.
	 */
	public String hashCodeType() { return String.valueOf(type.hashCode()); }
	
	public static boolean isValid(FileType fileType) {
        if(fileType != null && CommonUtilities.isValidString(fileType.type())) {
            return true;
        }
        
        return false;
    }
	
}
