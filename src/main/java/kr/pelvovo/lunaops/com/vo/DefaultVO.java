package kr.pelvovo.lunaops.com.vo;

import java.io.Serializable;

/**
 * Common base of the value objects.
 */
public class DefaultVO implements Serializable {

	private static final long serialVersionUID = 1L;
}
