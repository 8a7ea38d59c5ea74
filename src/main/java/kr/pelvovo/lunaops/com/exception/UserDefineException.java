package kr.pelvovo.lunaops.com.exception;

/**
 * An error whose message is shown to the user as it is.
 */
public class UserDefineException extends Exception {

	private static final long serialVersionUID = 1L;

	public UserDefineException(String message) {
		super(message);
	}
}
