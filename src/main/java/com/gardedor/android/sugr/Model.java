package com.gardedor.android.sugr;

import java.io.Serializable;

/**
 * Base API class
 */
abstract class Model implements Serializable {

	/** Default SUID */
	private static final long serialVersionUID = 1L;
	
}
