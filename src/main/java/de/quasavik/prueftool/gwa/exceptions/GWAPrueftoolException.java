package de.quasavik.prueftool.gwa.exceptions;

/**
 * Checked exception carrying only a message; callers must declare or catch it.
 */
public class GWAPrueftoolException extends Exception {


	private static final long serialVersionUID = -2213277829608969675L;

	/**
	 * <p>
	 * Exception mit Message
	 * </p>  
	 * @param message String
	 */
	public GWAPrueftoolException (String message) {

		super(message);

	}

}
