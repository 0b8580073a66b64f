package de.quasavik.prueftool.gwa.util;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class InitializeResBuilderLogger {

	/**
	 * ResBuilder Logger
	 */
	private Logger logger = null;
	
	/**
	 * Each new instance adds another console appender to the shared "de.quasavik.core.resbuilder"
	 * logger, so output would repeat.
	 */
	public InitializeResBuilderLogger (){
		
		/**
		 * ResBuilder Logger
		 */
		logger = Logger.getLogger("de.quasavik.core.resbuilder");

		/**
		 * Log4J PatternLayout
		 */
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");

		/**
		 * ConsoleAppender mit PatternLayout
		 */
		ConsoleAppender consoleAppender = new ConsoleAppender(layout);
		consoleAppender.setName("de.quasavik.core.resbuilder");

		logger.addAppender(consoleAppender);
		// FATAL level lets only fatal events through.
		logger.setLevel(Level.FATAL);
	}
	
	public Logger getLogger() {
		return logger;
	}
	
	public void close() {
		
	}
	
}
