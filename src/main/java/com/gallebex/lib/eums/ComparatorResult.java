/*
 * Names comparison outcomes (GREATER, LESSER and EQUAL, carrying 1, -1 and 0) plus filter values
 * that accept several outcomes; isValid tests whether an outcome passes a filter.
 */
package com.gallebex.lib.eums;

public enum ComparatorResult {
	GREATER(1),
	LESSER(-1),
	EQUAL(0),
	ALL(9),
	GREATER_EQUAL(7),
	LESSER_EQUAL(8);
	
	private ComparatorResult(int value) {
		this.value = value;
	}
	
	private int value;
	
	public int value() { return value; }
	
	public static boolean isValid(ComparatorResult vaildFor, ComparatorResult result) {
        boolean isValid = false;
        
        // A null result or an ALL filter always passes; otherwise only GREATER, LESSER and EQUAL
        // results can match, so the filter GREATER_EQUAL accepts EQUAL, while a result of ALL or
        // GREATER_EQUAL hits no case and returns false.
        if(result != null && vaildFor != ComparatorResult.ALL) {
            switch (result) {
                case GREATER:
                    if(vaildFor == ComparatorResult.GREATER || vaildFor == ComparatorResult.GREATER_EQUAL) {
                        isValid = true;
                    }
                    break;

                case LESSER:
                    if(vaildFor == ComparatorResult.LESSER || vaildFor == ComparatorResult.LESSER_EQUAL) {
                        isValid = true;
                    }
                    break;

                case EQUAL:
                    if(vaildFor == ComparatorResult.EQUAL || vaildFor == ComparatorResult.GREATER_EQUAL || vaildFor == ComparatorResult.LESSER_EQUAL) {
                        isValid = true;
                    }
                    break;
            }
        } else {
            isValid = true;
        }
        
        return isValid;
    }
}
