package de.quasavik.prueftool.gwa.util;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Sets up the shared "de.quasavik.core.inspector" log4j logger with a console appender.
 */
public class InitializeInspectorLogger {
	/**
	 * Inspector Logger
	 */
	private Logger logger = null;
	
	/**
	 * Each new instance adds another console appender to the same shared logger, so output would
	 * repeat once per instance.
	 */
	public InitializeInspectorLogger (){
		
		/**
		 * Inspector Logger
		 */
		logger = Logger.getLogger("de.quasavik.core.inspector");

		/**
		 * Log4J PatternLayout
		 */
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");

		/**
		 * ConsoleAppender mit PatternLayout
		 */
		ConsoleAppender consoleAppender = new ConsoleAppender(layout);
		consoleAppender.setName("de.quasavik.core.inspector");

		logger.addAppender(consoleAppender);
		// At FATAL only fatal events reach the console, so inspector output is effectively
		// silenced.
		logger.setLevel(Level.FATAL);
		
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	public void close() {
		
	}

}
