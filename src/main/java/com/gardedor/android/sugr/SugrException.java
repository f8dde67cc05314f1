/*
 * Checked exception carrying a numeric ad error code alongside an optional message and cause. The
 * constants group the codes by hundreds: parsing, trafficking, wrapper, linear, nonlinear,
 * companion, then undefined and VPAID. The two shorter constructors delegate to the three-argument
 * one and pass null for whatever they omit.
 */
package com.gardedor.android.sugr;

public class SugrException extends Exception {

    public static final int XML_PARSING_ERROR = 100;
    public static final int SCHEMA_VALIDATION_ERROR = 101;
	public static final int VERSION_NOT_SUPPORTED = 102;

	public static final int TRAFFICKING_ERROR = 200;
	public static final int UNEXPECTED_LINEARITY = 201;
	public static final int UNEXPECTED_DURATION = 202;
	public static final int UNEXPECTED_SIZE = 203;

	public static final int GENERAL_LINEAR_ERROR = 400;
	public static final int FILE_NOT_FOUND = 401;
	public static final int MEDIAFILE_TIMEOUT = 402;
	public static final int NO_SUPPORTED_MEDIAFILES = 403;
    public static final int MEDIAFILE_DISPLAY_ERROR = 405;

	public static final int GENERAL_WRAPPER_ERROR = 300;
    public static final int WRAPPER_TIMEOUT = 301;
	public static final int WRAPPER_LIMIT_REACHED = 302;
	public static final int NO_ADS_RESPONSE = 303;

    public static final int GENERAL_NONLINEAR_ERROR = 500;
    public static final int NONLINEAR_DIMENS_INVALID = 501;
    public static final int UNABLE_TO_FETCH_NONLINEAR = 502;
    public static final int NO_SUPPORTED_NONLINEAR_TYPES = 503;

    public static final int GENERAL_COMPANIONAD_ERROR = 600;
    public static final int COMPANION_DIMENS_INVALID = 601;
    public static final int UNABLE_DISPLAY_COMPANION = 602;
    public static final int UNABLE_TO_FETCH_COMPANION = 603;
    public static final int NO_SUPPORTED_COMPANION_TYPES = 604;

    public static final int UNDEFINED_ERROR = 900;
    public static final int GENERAL_VPAID_ERROR = 901;

    private static final long serialVersionUID = -7319178924010432669L;
	
	/** VAST error code represented by instance of <code>SugrException</code> */
	private final int _code;

	public SugrException(int vastErrorCode){
		this(vastErrorCode, null);
	}
	
	public SugrException(int vastErrorCode, String message){
		this(vastErrorCode, message, null);
	}
	
	/**
	 * The cause goes to Exception, so getCause returns it, while the code is stored separately for
	 * getVastErrorCode; new SugrException(403) yields code 403 with a null message and cause.
	 */
	public SugrException(int vastErrorCode, String message, Exception original){
		super(message, original);
		_code = vastErrorCode;
	}
	
	public int getVastErrorCode(){
		return _code;
	}
}
