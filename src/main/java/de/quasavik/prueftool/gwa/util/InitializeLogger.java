package de.quasavik.prueftool.gwa.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * <p>
 * Initializiert den Logger
 * </p>
 *
 */
public class InitializeLogger {

	/**
	 * Logger
	 */
	private Logger logger = Logger.getLogger(InitializeLogger.class.getName());
	
	/**
	 * FileAppender
	 */
	private FileAppender fileAppender;
	
	/**
	 * FileAppender Name
	 */
	private String fileAppenderName = "";

	/**
	 * @param filename String
	 * @param fileAppenderName String
	 * @param rotateLogFile boolean
	 */
	public InitializeLogger (String filename,String fileAppenderName, boolean rotateLogFile) {
		
		this.fileAppenderName = fileAppenderName;
		
		File file = new File(filename);
		// The timestamp has millisecond resolution, so rotations in quick succession each get
		// their own name.
		File rotateFile = new File(filename + "_" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		
		Path pathFile = null;
		Path pathRotateFile = null;
		
		// On any IOException the logger is returned without a file appender, and the failure only
		// goes to stderr.
		try {
			
			/**
			 * Bestehende Logdatei rotieren falls gefordert
			 */
			if (file.exists() && rotateLogFile) {
				
				pathFile = FileSystems.getDefault().getPath(file.getAbsolutePath());
				pathRotateFile = FileSystems.getDefault().getPath(rotateFile.getAbsolutePath());
				// Files.move throws if the target exists; the IOException is caught below and no
				// appender is created.
				Files.move(pathFile, pathRotateFile);
								
			}
			
			/**
			 * Log4J PatternLayout
			 */
			PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p %m%n");
	
			/**
			 * FileAppender mit PatternLayout
			 */
			fileAppender = new FileAppender(layout,filename);	
			
			fileAppender.setName(fileAppenderName);
			
			logger.addAppender(fileAppender);
			logger.setLevel(Level.INFO);
		
		} catch (IOException e) {
			
			e.printStackTrace();
			
		}

	}

	/**
	 * Gibt den Logger zurück
	 * @return Logger
	 */
	public Logger getLogger() {

		return logger;

	}
	
	public void close() {
		
		// getAppender returns null when no appender has this name, e.g. when only another
		// instance's appender is attached.
		if (logger.getAppender(fileAppenderName) != null) {
		
			logger.getAppender(fileAppenderName).close();
			logger.removeAppender(fileAppenderName);
		
		}
	
		// After close, getLogger returns null, so the instance must not be reused.
		logger = null;
	
	}

}
