/*
 * Maps the numeric error codes returned by the API to named constants. fromInt scans every
 * constant and falls back to UNKNOWN_ERROR for any code it cannot match.
 */
package com.solrafen.snappii.network.exceptions;

public enum  SnappiiApiErrorCode {
    UNKNOWN_ERROR(0), 
    USER_INCORRECT_CREDENTIALS(3), 
    USER_ALREADY_EXISTS(4), 
    ACCOUNT_NOT_ACTIVATED(7), 
    /**
     * Constants are not in code order (6 follows 7); fromInt checks all of them, so the order has
     * no effect on lookup.
     */
    USER_DOES_NOT_EXIST(6), 
    USER_IS_PREDEFINED(18), 
    MEMBER_ID_NOT_FOUND(19), 
    MEMBER_ID_NOT_AVAILABLE(20), 
    USER_ID_DISABLED(21), 
    APP_IS_DISABLED(22), 
    UPLOAD_DATA_DUPLICATE_COLUMN(23), 
    UPLOAD_DATA_NO_COLUMN(24), 
    UPLOAD_DATA_INCORRECT_FILE_FORMAT(25), 
    UPLOAD_DATA_INCORRECT_COLUMN_FORMAT(26), 
    SNAPPII_USER_ALREADY_EXISTS(29), 
    USER_EMAIL_IS_INVALID(30), 
    PDF_PASSWORD_PROTECTED(31),
    FORM_IS_NOT_FOUND(36),
    DATA_SOURCE_ERROR(37),
    TRIAL_IS_EXPIRED(40),
    CALENDAR_DATES_BOOKED(42),
    
    ;

    public final int apiCode;

    SnappiiApiErrorCode(int apiCode) {
        this.apiCode = apiCode;
    }

    /**
     * Linear search over values(): fromInt(37) returns DATA_SOURCE_ERROR, while fromInt(5) matches
     * nothing and returns UNKNOWN_ERROR, the same result as fromInt(0).
     */
    public static SnappiiApiErrorCode fromInt(int apiCode) {
        SnappiiApiErrorCode[] values = SnappiiApiErrorCode.values();
        for (SnappiiApiErrorCode value : values) {
            if (value.apiCode == apiCode) {
                return value;
            }
        }
        return UNKNOWN_ERROR;
    }
}
