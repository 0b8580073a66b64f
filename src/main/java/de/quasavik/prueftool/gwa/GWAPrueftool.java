package de.quasavik.prueftool.gwa;

import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.core.inspector.Inspector;
import de.quasavik.core.resbuilder.ResBuilder;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;
import de.quasavik.prueftool.gwa.util.InitializeInspectorLogger;
import de.quasavik.prueftool.gwa.util.InitializeLogger;
import de.quasavik.prueftool.gwa.util.InitializeResBuilderLogger;
import de.quasavik.prueftool.gwa.util.ReuseableInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Öffentliche Klasse des GWAPrueftool.<br>
 *
 */
public class GWAPrueftool implements Serializable {

	/**
	 * Serial Version ID.
	 */
	private static final long serialVersionUID = 1300533499834169408L;

	/**
	 * Version des GWAPrueftool.
	 */
	private String version = "V 1.3.0";
	
	/**
	 * Datum des Stands des GWAPrueftool.
	 */
	private String date = "17.06.2016 um 14:18 Uhr";
	
	/**
	 * Der Logger für das GWAPrueftool.
	 */
	private Logger log;

	/**
	 * Start des Loggers für das GWaPrueftool.
	 */
	private InitializeLogger initializeLogger;

	/**
	 * Start des Inspector-Loggers.
	 */
	private InitializeInspectorLogger initializeInspectorLogger = null;

	/**
	 * Start des ResBuilder-Loggers.
	 */
	
	private InitializeResBuilderLogger initializeResBuilderLogger = null;

	/**
	 * Die Property-Datei.
	 */
	private static Properties properties = null;

	private String eingangsstempelToUse = null;

	private String defaultInputDir = "in";
	
	/**
	 * Verzeichnis für die Input-Datei/en (default is "./in").
	 */
	private String inputDir = null;

	private String inputXMLFile = null;

	/**
	 * Verzeichnis für die Protokolldatei/en (default is "./out").
	 */
	private String defaultOutputDir = "out";
	
	/**
	 * Verzeichnis für die Protokolldatei/en.
	 */
	private String outputDir = null;

	/**
	 * Prüfbit für das Ausgabeverzeichnis.
	 */
	private boolean outputDirToCheck = true;

	/**
	 * Name der Protokolldatei.
	 */
	private String outputResFile = null;

	/**
	 * Verzeichnis für die Logdatei/en (default is "./logs").
	 */
	private String defaultLogsDir = "logs";
	
	/**
	 * Verzeichnis für die Logdatei/en.
	 */
	private String logsDir = null;

	/**
	 * Prüfbit für das Logverzeichnis.
	 */
	private boolean logsDirToCheck = true;

	/**
	 * Log-Rotation switch, default is false.
	 */
	private boolean defaultRotateLogFile = false;
	
	/**
	 * Log-Rotation switch.
	 */
	private boolean rotateLogFile = false;

	private String attachmentProtokolldatei = "-prot";

	/**
	 * Verzeichnis für die Erhebungsbeschreibung/en (default is "./sdf").
	 */
	private String defaultSurveyDir = "sdf";
	
	/**
	 * Verzeichnis für die Erhebungsbeschreibung/en.
	 */
	private String surveyDir = null;

	/**
	 * Prüfbit für das Verzeichnis der Erhebungsbeschreibung/en.
	 */
	private boolean surveyDirToCheck = true;

	/**
	 * Prüflevel.
	 */
	private int inspectionLevel = 4;

	/**
	 * Verzeichnis für die XSLT-Datei (default is "./xslt").
	 */
	private String defaultXsltDir = "xslt";
	
	/**
	 * Verzeichnis für die XSLT-Datei.
	 */
	private String xsltDir = null;

	/**
	 * Prüfbit für das Verzeichnis der XSLT-Datei.
	 */
	private boolean xsltDirToCheck = true;

	/**
	 * Dateiname der XSTL-Umwandlungsdatei.
	 */
	private static final String xsltFileName = "res2res-gewerbe.xsl";

	/**
	 * Dateiname der Konfigurationsdatei.
	 */
	private static final String configFileName = "res2res-gewerbe.config.xml";

	private InputStream xsltAsStream = null;

	private InputStream configAsStream = null;

	private boolean transformFilesToRead = true;

	/**
	 * Trenner zwischen Verzeichnis und Dateiname.
	 */
	private static final String separator = "/";

	/**
	 * String-Builder für den abschließenden Hinweis auf das Protokoll.
	 */
	private StringBuilder tempStringBuilder = null;

	private Templates template = null;

	
	/**
	 * Erzeuge neue Instanz des GWAPrueftools.
	 *
	 * @throws IOException
	 * @throws GWAPrueftoolException
	 */
	public GWAPrueftool() throws IOException, GWAPrueftoolException {
		
		inputDir = defaultInputDir;
		outputDir = defaultOutputDir;
		logsDir = defaultLogsDir;
		surveyDir = defaultSurveyDir;
		xsltDir = defaultXsltDir;
		defaultRotateLogFile = false;
		setRotateLogFile(defaultRotateLogFile);
	}

	/**
	 * Lies Properties-Datei.
	 *
	 * @param propertiesFile
	 * @throws IOException
	 * @throws GWAPrueftoolException
	 */
	private void setProperties(String propertiesFile) throws IOException, GWAPrueftoolException {

		// This assigns the static field, so the loaded properties are shared by all instances.
		properties = new Properties();
		FileInputStream in = null;
		
		try {
		    in = new FileInputStream(propertiesFile);
		    properties.load(in);
		    in.close();
		} catch (Exception e) {
		    if (in != null) {
				in.close();
		    }
			// Rethrowing a caught Exception is allowed here because Java's precise rethrow narrows
			// it to the checked types of the try block.
			throw e;
		}

		if (properties.getProperty("input.dir") != null) {
			defaultInputDir = properties.getProperty("input.dir");
			inputDir = defaultInputDir;
		}
		if (properties.getProperty("output.dir") != null) {
			defaultOutputDir = properties.getProperty("output.dir");
			// The setter is called only when the value differs from the current one. The setter
			// checks or creates the directory and marks it as checked.
			if (!defaultOutputDir.equals(getOutputDir())) {
				setOutputDir(defaultOutputDir);
			}
		}
		if (properties.getProperty("logs.dir") != null) {
			defaultLogsDir = properties.getProperty("logs.dir");
			if (!defaultLogsDir.equals(getLogsDir())) {
				setLogsDir(defaultLogsDir);
			}
		}
		if (properties.getProperty("survey.dir") != null) {
			defaultSurveyDir = properties.getProperty("survey.dir");
			if (!defaultSurveyDir.equals(getSurveyDir())) {
				setSurveyDir(defaultSurveyDir);
			}
		}
		if (properties.getProperty("xslt.dir") != null) {
			defaultXsltDir = properties.getProperty("xslt.dir");
			if (!defaultXsltDir.equals(getXsltDir())) {
				setXsltDir(defaultXsltDir);
			}
		}
		if (properties.getProperty("rotate") != null) {
			defaultRotateLogFile = Boolean.parseBoolean(properties.getProperty("rotate"));
			if (defaultRotateLogFile != isRotateLogFile()) {
				setRotateLogFile(defaultRotateLogFile);
			}
		}

		if (properties.getProperty("attachmentProtokolldatei") != null) {
			attachmentProtokolldatei = properties.getProperty("attachmentProtokolldatei");
		}

	}

	/**
	 * Lokales Ausführen des GWaPrueftools.
	 * Nutzt Verzeichnis "in" und "out" zur Verfahrensdurchführung.
	 * <p>
	 * Es wird die angegebene xstatistik-Meldung aus dem Verzeichnis "in" des angegebenen Verfahrens 
	 * gelesen, geprüft und die Protokolldatei im Verzeichnis "out" gespeichert.
	 * 
	 * @param inputFileXML							der Dateiname der zu prüfenden XSTATISTIK-Meldung.
	 * @throws GWAPrueftoolException							allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen.
	 * @throws IOException										allgemeine Fehlermeldung 
	 * 
	 * @throws TransformerException							allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws SAXException									allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws ParserConfigurationException					allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 */
	public void generateProtokoll(String inputFileXML) throws IOException, GWAPrueftoolException, 
					TransformerException, SAXException, ParserConfigurationException {

		generateProtokoll(defaultInputDir, inputFileXML, inputFileXML);
	}

	/**
	 * Lokales Ausführen des GWaPrueftools.
	 * Nutzt Verzeichnis "in" und "out" zur Verfahrensdurchführung.
	 * <p>
	 * Es wird die angegebene xstatistik-Meldung aus dem Verzeichnis "in" des angegebenen Verfahrens 
	 * gelesen, geprüft und die Protokolldatei im Verzeichnis "out" gespeichert.
	 * 
	 * @param inputFileXML						der Dateiname der zu prüfenden XSTATISTIK-Meldung.
	 * @param propertiesFile					die zu verwendende Property-Datei.
	 * @throws GWAPrueftoolException			allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen. 
	 * @throws IOException						allgemeine Fehlermeldung
	 * @throws TransformerException				allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws SAXException						allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws ParserConfigurationException		allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * 
	 */
	public void generateProtokollWithProperties(String inputFileXML, String propertiesFile) throws IOException, GWAPrueftoolException, 
					TransformerException, SAXException, ParserConfigurationException {

		setProperties(propertiesFile);
		generateProtokoll(defaultInputDir, inputFileXML, inputFileXML);
	}

	/**
	 * Lokales Ausführen des GWAPrueftools.
	 * <p>
	 * Es wird die angegebene xstatistik-Meldung aus dem angegebenen Verzeichnis
	 * gelesen, geprüft und die Protokolldatei im "out" gespeichert.
	 * 
	 * @param inputDir							der vollständige Name des Verzeichnis der zu prüfenden XSTATISTIK-Meldung.
	 * @param inputFileXML						der Dateiname der zu prüfenden XSTATISTIK-Meldung.
	 * @throws GWAPrueftoolException			allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen.
	 * @throws IOException						allgemeine Fehlermeldung
	 * @throws TransformerException				allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws SAXException						allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws ParserConfigurationException		allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * 
	 */
	public void generateProtokoll(String inputDir, String inputFileXML) throws IOException, GWAPrueftoolException, 
					TransformerException, SAXException, ParserConfigurationException {
		generateProtokoll(inputDir, inputFileXML, inputFileXML);
	}
	

	/**
	 * Lokales Ausführen des GWAPrueftools.
	 * <p>
	 * Es wird die angegebene xstatistik-Meldung aus dem angegebenen Verzeichnis
	 * gelesen, geprüft und die Protokolldatei im "out" gespeichert.
	 * <p>
	 * Im Gegensatz zur Nutzung der Methode {@link #generateProtokoll(String, String)} 
	 * wird hier der zu verwendende Eingangsstempel uebergeben.
	 * 
	 * @param inputDir							der vollständige Name des Verzeichnis der zu prüfenden XSTATISTIK-Meldung.
	 * @param inputFileXML						der Dateiname der zu prüfenden XSTATISTIK-Meldung.
	 * @param eingangsstempel					der Eingangsstempel.  
	 * @throws GWAPrueftoolException			allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen.
	 * @throws IOException						allgemeine Fehlermeldung
	 * @throws TransformerException				allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws SAXException						allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws ParserConfigurationException		allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * 										
	 */
	public void generateProtokoll(String inputDir, String inputFileXML, String eingangsstempel) throws IOException, GWAPrueftoolException, 
					TransformerException, SAXException, ParserConfigurationException {

		// The logs directory must be validated or created before InitializeLogger opens its file
		// in it. Each of the *ToCheck flags is cleared by the matching setter, so each check runs
		// only once per instance.
		if (logsDirToCheck) {
			setLogsDir(logsDir);
		}
		/* Start des Loggers für das GWAPrueftools. */
		initializeLogger = new InitializeLogger(
				logsDir + File.separator + "GWAPrueftool.log",
				GWAPrueftool.class.getName(), isRotateLogFile());
		log = initializeLogger.getLogger();

		// These checks call the setters, which use log, so they must come after the logger is
		// started.
		if (outputDirToCheck) {
			setOutputDir(outputDir);
		}
		if (surveyDirToCheck) {
			setSurveyDir(surveyDir);
		}
		if (xsltDirToCheck) {
			setXsltDir(xsltDir);
		}

		if (inputDir == null) {
			this.inputDir = defaultInputDir;
		}
		else {
			this.inputDir = inputDir;
		}
		if (!new File(this.inputDir).exists()) {
			throw new GWAPrueftoolException("Das Eingabeverzeichnis '" + this.inputDir +
							"' muss einem gültigem Pfad entsprechen.");
		}
		if (inputFileXML == null) {
			throw new GWAPrueftoolException("Der Dateinamen der XSTATISTIK-Meldung darf nicht null sein.");
		}
		else {
			inputXMLFile = inputFileXML;
		}
		if (!new File(this.inputDir + separator + inputXMLFile).exists()) {
			throw new GWAPrueftoolException("Der Dateinamen der XSTATISTIK-Meldung '" + inputFileXML + 
					"' existiert nicht im Eingabeverzeichnis '"	+ this.inputDir + "'.");
		}

		// Without an explicit stamp, the file name itself is used as the Eingangsstempel.
		if (eingangsstempel == null || eingangsstempel.length() == 0) {
			eingangsstempelToUse = inputXMLFile;
		}
		else {
			eingangsstempelToUse = eingangsstempel;
		}
		
		File f = new File(this.inputDir + File.separator + inputFileXML);
		java.nio.file.Path path = java.nio.file.FileSystems.getDefault().getPath(f.getAbsolutePath());
		// The BOM is stripped before wrapping, so the inspector, the ResBuilder reader and the
		// XSLT parameter all see the same stream without a leading BOM.
		InputStream inputStream = new ReuseableInputStream(checkForUtf8BOMAndDiscard(java.nio.file.Files.newInputStream(path)));

		log.info("Start der Prüfung für XSTATISTIK-Meldung '" + f.getName() + "':");

		InspectionReport report = inspect(inputStream);

		String resFile = outputResFile;
		if (resFile == null) {
			// The last four characters are cut off, assuming a ".xml"-like extension. For example,
			// "meldung.xml" with "-prot" gives "meldung-prot.xml". A name shorter than four
			// characters throws StringIndexOutOfBoundsException. The derived name holds only for
			// this call, so each input file gets its own protocol.
			resFile = inputFileXML.substring(0,inputFileXML.length()-4) + attachmentProtokolldatei + ".xml";
		}
		FileOutputStream fileOutputStream = 
				new FileOutputStream(new File(outputDir + File.separator + resFile));

		// The resource id is logged only when the report shows no level-4 problems.
		if (report.getProblemList(4).size() == 0) {
			String resID = report.getDataInspectionSDFResourceId(1,1);
			log.info("Ressourcenschlüssel (zur Prüfung herangezogene Erhebungsbeschreibung): " + resID);
			log.info("");
		}
		
		Writer writer = new StringWriter();

		log.info("Starte Erzeugung der Standard-Protokolldatei (DatML/RES).");

		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		generateProtokoll(report, reader, f.getName(), writer);
		writer.flush();

		byte[] resBytes = writer.toString().getBytes("UTF-8");

		log.info("Starte Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES).");

		// The same inputStream is passed again after inspect() and the ResBuilder have consumed
		// it. This relies on ReuseableInputStream letting the content be read more than once.
		transform(inputStream, new ByteArrayInputStream(resBytes), fileOutputStream);
		fileOutputStream.flush();
		fileOutputStream.close();
		inputStream.close();
		writer.close();
		reader.close();
		
		tempStringBuilder = new StringBuilder(255);
		tempStringBuilder.append(outputDir).append(separator).append(resFile);
		log.info("Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES) '" + tempStringBuilder.toString() +
										"' abgeschlossen.");
		log.info("");
		log.info("********************************************************************************");
		log.info("");
		log.info("");
		log.info("");
		
		tempStringBuilder.setLength(0);
		
		copyres2htmlxslFile();

		initializeLogger.close();
	}

	/**
	 * Ausführen des GWAPrueftools für eine als Stream übergebene Meldung.
	 * <p>
	 * Es wird die übergebene xstatistik-Meldung gelesen, geprüft und die
	 * Protokolldatei als {@link OutputStream} an die aufrufende
	 * Anwendungskomponente übergeben.
	 *
	 * @param inputFileAsStream 				der zu prüfenden XSTATISTIK-Meldung als {@link InputStream}.
	 * @param eingangsstempel					der Eingangsstempel. 
	 * @param outputStream						Ausgangsstream der "Prueftool" Protokolldatei um weiterverarbeitet zu werden.								
	 * @throws GWAPrueftoolException			allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen.						
	 * @throws IOException 						allgemeine Fehlermeldung
	 * @throws TransformerException				allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws SAXException						allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * @throws ParserConfigurationException		allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * 
	 */
	public void generateProtokoll(InputStream inputFileAsStream, String eingangsstempel, OutputStream outputStream) throws IOException, 
				TransformerException, SAXException, ParserConfigurationException, GWAPrueftoolException {

		if (logsDirToCheck) {
			setLogsDir(logsDir);
		}
		/* Start des Loggers für das GWAPrueftools. */
		initializeLogger = new InitializeLogger(
				logsDir + File.separator + "GWAPrueftool.log",
				GWAPrueftool.class.getName(), isRotateLogFile());
		log = initializeLogger.getLogger();
		
		if (outputDirToCheck) {
			setOutputDir(outputDir);
		}
		if (surveyDirToCheck) {
			setSurveyDir(surveyDir);
		}
		if (xsltDirToCheck) {
			setXsltDir(xsltDir);
		}

		if (eingangsstempel == null || eingangsstempel.length() == 0) {
			// Without an explicit stamp, a time-based one is built. For example, a call at
			// 14:05:09.123 on 2 March 2020 gives "EINGANGSSTEMPEL_20200302_140509123".
			eingangsstempelToUse = "EINGANGSSTEMPEL_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(new GregorianCalendar().getTime());
		}
		else {
			eingangsstempelToUse = eingangsstempel;
		}
		
		log.info("Start der Prüfung zur übergebenen XSTATISTIK-Meldung:");

		InputStream inputStream = new ReuseableInputStream(checkForUtf8BOMAndDiscard(inputFileAsStream));

		InspectionReport report = inspect(inputStream);

		Writer writer = new StringWriter();

		log.info("Starte Erzeugung der Standard-Protokolldatei (DatML/RES).");

		Reader reader = new InputStreamReader(inputStream, "UTF-8");
		generateProtokoll(report, reader, "", writer);
		writer.flush();

		byte[] resBytes = writer.toString().getBytes("UTF-8");

		log.info("Starte Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES).");

		transform(inputStream, new ByteArrayInputStream(resBytes), outputStream);
		outputStream.flush();
		writer.close();

		reader.close();
		inputStream.close();
		
		tempStringBuilder = new StringBuilder(255);
		// In stream mode, outputResFile may still be null, so this message can read "out/null".
		// Nothing is written to outputDir here apart from res2html.xsl.
		tempStringBuilder.append(outputDir).append(separator).append(outputResFile);
		log.info("Erzeugung der gewerbeanzeigespezifischen Protokolldatei (DatML/RES) '" + tempStringBuilder.toString() +
										"' zum öbergebenen InputStream abgeschlossen.");
		log.info("");
		log.info("********************************************************************************");
		log.info("");
		log.info("");
		log.info("");
		
		tempStringBuilder.setLength(0);
		
		copyres2htmlxslFile();

		initializeLogger.close();
	}

	
	/**
	 * Getter für die Prüfstufe.
	 *
	 * @return ganze Zahl: 4
	 */
	public int getInspectionLevel() {
		return inspectionLevel;
	}

	/**
	 * Setter für die Prüfstufe.
	 * <p>
	 * Momentan wird lediglich Prüfstufe 4 unterstützt.
	 *
	 * @param inspectionLevel
	 *          ganze Zahl: die Prüfstufe die verwendet werden soll.
	 * @throws GWAPrueftoolException
	 *           technische Fehler.
	 * @deprecated
	 */
	@Deprecated
	public void setInspectionLevel(int inspectionLevel)
			throws GWAPrueftoolException {
		// Only level 4 is accepted. The value is only validated and never stored, so
		// inspectionLevel always stays 4.
		if (inspectionLevel != 4) {
			throw new GWAPrueftoolException("Die angegebene Prüfstufe entspricht keinem " +
					"gültigem Wert. Es ist ausschließlich die Prüfstufe 4 zulässig.");
		}
	}

	/**
	 * Getter für das interne Ausgabeverzeichnis.
	 *
	 * @return der vollständige Name des interen Ausgabeverzeichnisses der Protokolldatei.
	 */
	public String getOutputDir() {
		return outputDir;
	}

	/**
	 * Setter für das Ausgabeverzeichnis.
	 * <p>
	 * Existiert das Verzeichnis nicht, wird es angelegt.
	 *
	 * @param outputDir
	 *          der vollständige Name des Ausgabeverzeichnisses der Protokolldatei.
	 * @throws GWAPrueftoolException
	 *           Fehler nach Anlagen im Dateisystem oder wenn Eingabe-Daten null sind.
	 * NICHT geprüft wird die Zugriffsberechtigungen auf das angebene Verzeichnis.
	 * 
	 */
	public void setOutputDir(String outputDir) throws GWAPrueftoolException {
		if (outputDir == null) {
			throw new GWAPrueftoolException("Das Ausgabeverzeichnis darf nicht null sein.");
		}
		else if (!new File(outputDir).exists()) {
			// Vor dem ersten Start des Loggers (z. B. aus setProperties) auf die Standardausgabe.
			if (log == null) {
				System.out.println("Das Ausgabeverzeichnis '" + new File(outputDir).getAbsolutePath() +
						"' existiert nicht.");
				System.out.println("Das Ausgabeverzeichnis '" + new File(outputDir).getAbsolutePath() +
						"' wird angelegt.");
			}
			else {
				log.info("Das Ausgabeverzeichnis '" + new File(outputDir).getAbsolutePath() +
									"' existiert nicht.");
				log.info("Das Ausgabeverzeichnis '" + new File(outputDir).getAbsolutePath() +
									"' wird angelegt.");
			}
			boolean createOutputDir = new File(outputDir).getAbsoluteFile().mkdir();
			if (!createOutputDir) {
				throw new GWAPrueftoolException("Das Ausgabeverzeichnis '" + 
							new File(outputDir).getAbsolutePath() +
							"' konne nicht angelegt werden.");
			}
		}
		// Backslashes are normalised to "/" so later path joins with "/" stay consistent. The flag
		// is cleared so generateProtokoll skips re-checking this directory.
		this.outputDir = outputDir.replace("\\", "/");
		this.outputDirToCheck = false;
	}

	public String getAttachmentProtokolldatei() {
		return attachmentProtokolldatei;
	}

	public void setAttachmentProtokolldatei(String attachmentProtokolldatei) {
		this.attachmentProtokolldatei = attachmentProtokolldatei;
	}

	/**
	 * Getter für das interne Logs-Verzeichnis.
	 *
	 * @return der vollständige interne Name des Logs-Verzeichnisses der Protokolldatei.
	 */
	public String getLogsDir() {
		return logsDir;
	}

	/**
	 * Setter für das Logs-Verzeichnis.
	 *
	 * @param logsDir
	 *          der vollständige interne Name des Verzeichnisses für die Logdateien.
	 * @exception GWAPrueftoolException
	 * 				allgemeine die in der Methode erzeugte Java-Exception.
	 * NICHT geprüft wird die Zugriffsberechtigungen auf das angebene Verzeichnis.
	 * 
	 */
	public void setLogsDir(String logsDir) throws GWAPrueftoolException {
		if (logsDir == null) {
			throw new GWAPrueftoolException("Das Logs-Verzeichnis darf nicht null sein.");
		}
		else if (!new File(logsDir).exists()) {
			// log is still null on the first call from generateProtokoll, because the logs
			// directory is checked before the logger exists. So the messages go to standard output
			// instead.
			if (log == null) {
				System.out.println("Das Logs-Verzeichnis '" + new File(logsDir).getAbsolutePath() +
						"' existiert nicht.");
				System.out.println("Das Logs-Verzeichnis '" + new File(logsDir).getAbsolutePath() +
						"' wird angelegt.");
			}
			else {
				log.info("Das Logs-Verzeichnis '" + new File(logsDir).getAbsolutePath() + "' existiert nicht.");
				log.info("Das Logs-Verzeichnis '" + new File(logsDir).getAbsolutePath() + "' wird angelegt.");
			}
			// mkdir creates only the last path element. If a parent directory is missing, this
			// fails and throws.
			boolean createLogsDir = new File(logsDir).getAbsoluteFile().mkdir();
			if (!createLogsDir) {
				throw new GWAPrueftoolException("Das Logs-Verzeichnis '" + 
								new File(logsDir).getAbsolutePath() +
								"' konne nicht angelegt werden.");
			}
		}
		this.logsDir = logsDir.replace("\\", "/");
		this.logsDirToCheck = false;
	}
	
	/**
	 * Getter für Erhebungsbeschreibungsverzeichnis.
	 *
	 * @return Erhebungsbeschreibungsverzeichnis als interner Name.
	 */
	public String getSurveyDir() {
		return surveyDir;
	}

	/**
	 * Setter für Erhebungsbeschreibungsverzeichnis.
	 *
	 * @param surveyDir
	 *          interner Name des Verzeichnisses für die Erhebungsbeschreibung/en.
	 * @throws GWAPrueftoolException
	 *           die Erhebungsbeschreibung darf nicht null sein und muss einem
	 *           gültigen Pfad entsprechen.
	 * NICHT geprüft wird die Zugriffsberechtigungen auf das angebene Verzeichnis.
	 * 
	 */
	public void setSurveyDir(String surveyDir) throws GWAPrueftoolException {
		if (surveyDir == null) {
			throw new GWAPrueftoolException("Das Erhebungsbeschreibungsverzeichnis " +
					"darf nicht null sein.");
		}
		else if (!new File(surveyDir).exists()) {
			throw new GWAPrueftoolException("Das Erhebungsbeschreibungsverzeichnis '" +
					new File(surveyDir).getAbsolutePath() +
					"' muss einem gültigem Pfad entsprechen.");
		}
		this.surveyDir = surveyDir.replace("\\", "/");
		this.surveyDirToCheck = false;
	}

	/**
	 * Getter für Verzeichnis der XSLT-Datei.
	 *
	 * @return intere Name des Verzeichnisses für die XSLT-Datei.
	 */
	public String getXsltDir() {
		return xsltDir;
	}

	/**
	 * Setter für Verzeichnis der XSLT-Datei.
	 *
	 * @param xsltDir
	 *          interner Name des Verzeichnisses für die XSLT-Datei.
	 * @throws GWAPrueftoolException										allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen.							
	 * @throws IOException 													allgemeine Fehlermeldung
	 *           das Verzeichnis der XSTL-Datei darf nicht null sein und muss
	 *           einem gültigem Pfad entsprechen.
	 * NICHT geprüft wird die Zugriffsberechtigungen auf das angebene Verzeichnis.
	 * 
	 */
	public void setXsltDir(String xsltDir) throws GWAPrueftoolException, IOException {
		
		if (xsltDir == null) {
			throw new GWAPrueftoolException("Das Verzeichnis der Transformationsdatei " +
									"und der dazugehörigen Konfigurationsdatei darf nicht null sein.");
		}
		else if (!new File(xsltDir).exists()) {
			throw new GWAPrueftoolException("Das Verzeichnis der Transformationsdatei" + 
										" und der dazugehörigen Konfigurationsdatei '" +
										new File(xsltDir).getAbsolutePath() + 
										"' muss einem gültigem Pfad entsprechen.");
		}
		this.xsltDir = xsltDir.replace("\\", "/");
		// A new XSLT directory forces the stylesheet and config to be reloaded on the next
		// transform.
		this.transformFilesToRead = true;
		this.xsltDirToCheck = false;
	}

	/**
	 * Getter für des Protokolldateiname.
	 * <p>
	 * Wurde nichts mittels der setter-Methode
	 * {@link #setOutputResFile(String)} definiert, ist er null: Jede Prüfung übernimmt dann den
	 * Dateinamen der Input-Datei, erweitert mit {@link #attachmentProtokolldatei} (default ist "-prot").
	 * 
	 * @return der Dateiname der Protokolldatei oder null.
	 */
	public String getOutputResFile() {
		return outputResFile;
	}

	/**
	 * Setter für den Dateinamen für die Protokolldatei.
	 * <p>
	 * Wenn nichts definiert, wird der Dateiname der Input-Datei mit einer "-prot"
	 * default Extension benutzt.
	 *
	 * @param outputResFile
	 *          der Dateiname der Protokolldatei.
	 * @throws GWAPrueftoolException
	 *           der Dateiname darf nicht null und wird kein Pfad (/ oder \) enthalten dürfen.
	 */
	public void setOutputResFile(String outputResFile) throws GWAPrueftoolException {
		if (outputResFile == null) {
			throw new GWAPrueftoolException("Die Dateiname der Protokolldatei " +
										"darf nicht null sein.");
		}
		else if (outputResFile.indexOf("\\") >= 0 || 
						outputResFile.indexOf("/") >= 0){
			throw new GWAPrueftoolException("Es muss ein g&uuml;ltiger Dateiname ohne Verzeichnisstruktur " +
					"angegeben werden."); 
		}
		else {
			this.outputResFile = outputResFile;
		}
	}

	/**
	 * Lokale externe Nutzung des GWaPrueftools. Nutzt weitere Methoden zur
	 * Verfahrensdurchführung.
	 * <p>
	 * Die angegebene xstatistik-Meldung wird gelesen und geprüft,
	 * ohne dass Protokolldateien erzeugt werden.
	 * 
	 * @param inputFileAsStream 					das zu prüfende Dokument als {@link InputStream}.
	 * @return der XSTATISTIK-Meldung als {@link InspectionReport}.
	 * @throws GWAPrueftoolException 				allgemeine unsprezifisch Meldung für nicht-datenorientierte Fehlermeldungen.
	 * @throws IOException 							allgemeine Fehlermeldung
	 * @throws SAXException							allgemeine Fehlermeldungen für die Transformationen, wird meistens als Wrapper benutzt.
	 * 
	 */
	public InspectionReport getInspectionReport(InputStream inputFileAsStream) 
					throws GWAPrueftoolException, IOException, SAXException {
		
		if (logsDirToCheck) {
			setLogsDir(logsDir);
		}
		/* Start des Loggers für das GWAPrueftools. */
		initializeLogger = new InitializeLogger(
				logsDir + File.separator + "GWAPrueftool.log",
				GWAPrueftool.class.getName(), isRotateLogFile());
		log = initializeLogger.getLogger();
		
		if (surveyDirToCheck) {
			setSurveyDir(surveyDir);
		}
		log.info("");
		log.info("Start der Prüfung zur übergebenen XSTATISTIK-Meldung:");
		log.info("");

		// Unlike the other entry points, no BOM stripping is done here.
		InputStream inputStream = new ReuseableInputStream(inputFileAsStream);

		InspectionReport report = inspect(inputStream);
		
		log.info("");
		log.info("********************************************************************************");
		log.info("");
		log.info("");
		log.info("");
		
		initializeLogger.close();
		return report;
	}

	/**
	 * Durchführung der Prüfungen.
	 * 
	 * @param inputFileAsStream 					das zu prüfende Dokument als {@link InputStream}.
	 * @return der XSTATISTIK-Meldung als {@link InspectionReport}.
	 * @throws IOException							allgemeine Fehlermeldung 
	 */
	private InspectionReport inspect(InputStream inputFileAsStream) throws IOException {
		// The inspector and ResBuilder loggers are started lazily once per instance and are never
		// closed here.
		if (initializeInspectorLogger == null) {
			initializeInspectorLogger = new InitializeInspectorLogger();
		}
		/* 1. Prüfungen */
		Inspector inspector = new Inspector();
		inspector.setSurveyDir(getSurveyDir());
		inspector.setInspectionLevel(inspectionLevel);
		
		InputSource inputSource = new InputSource(inputFileAsStream);
		InspectionReport report = inspector.inspect(inputSource);
		log.info(report);
		log.info("");
		
		return report;
	}

	/**
	 * Erzeugung der standarisierten Protokolldatei (DatML/RES).
	 * 
	 * @param report								{@link InspectionReport}.
	 * @param xmlDokumentToWorkWith					das zu prüfende Dokument als {@link Reader}.
	 * @param inputXMLFile							der Name der XSTATISTIK-Meldung.
	 * @param writer								Ausgabestream als {@link Writer}.
	 * @throws IOException							allgemeine Fehlermeldung
	 */
	private void generateProtokoll(InspectionReport report, Reader xmlDokumentToWorkWith,
			String inputXMLFile, Writer writer) throws IOException {
		if (initializeResBuilderLogger == null) {
			initializeResBuilderLogger = new InitializeResBuilderLogger();
		}
		/* 2. Erzeugung des (normierten) Protokolls. */
		ResBuilder rb = new ResBuilder();
		rb.writeResProtocol(report, xmlDokumentToWorkWith, writer, eingangsstempelToUse, inputXMLFile, new Date());
		writer.flush();
	}

	/** 
	 * Anpassung der Standrdisierte Protokolldatei (DatML/RES) an die verfahrensspezifische Besonderheiten.
	 * Schlägt die Transformation fehl, wird die Standard-Protokolldatei unverändert ausgegeben.
	 * 
	 * @param inputFile							Input-Stream vom Ausgangsdokument für die Tranformation.
	 * @param resFileToTransform				Input-Stream von RES-Dokument für die Tranformation.
	 * @param transformedResFile				Output-Stream für das vom XSLT-Prozess veränderte RES-Dokument.
	 * @throws IOException						Standardisierte Java-Fehler.
	 * @throws TransformerException				Standardisierte Java-Transformerexception.
	 * @throws SAXException						Standardisierte Java-SAX-Exception.
	 * @throws ParserConfigurationException		Standardisierte Parserexception.
	 * 
	 */
	private void transform(InputStream inputFile, InputStream resFileToTransform, 
					OutputStream transformedResFile) throws IOException, TransformerException, 
					SAXException, ParserConfigurationException {

		log.info("Starte Anpassung der verfahrensspezifischen Besonderheiten der Protokolldatei zur Gewerbeanzeige.");
		/* 
		The idea is to read the XSLT stylesheet once, and re-use the Templates object for as long as 
		the stylesheet remains in use.
		 */
		if (transformFilesToRead) {
			setXsltAsStream();
			setConfigAsStream();
			try {
				// This sets a JVM-wide system property, which affects every
				// TransformerFactory.newInstance() call in the process, not only this one.
				System.setProperty("javax.xml.transform.TransformerFactory", "net.sf.saxon.TransformerFactoryImpl");
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Source xsltSource = new StreamSource(getXsltAsStream());

                template = transformerFactory.newTemplates(xsltSource);
            }
            catch (TransformerConfigurationException tce) {
            	log.info("");
                log.info("TransformerConfigurationException: " + tce.getMessage());
                StackTraceElement[] ste = tce.getStackTrace();
                for (int i=0; i<ste.length; i++) {
                	log.info("      " + ste[i].toString());
                }
                log.info("");
            }
			// This flag is cleared even when compilation failed. In that case template stays null,
			// and every later call fails in newTransformer and takes the fallback path.
			transformFilesToRead = false;
		}

		// The input is parsed here only to validate it before it is handed to the stylesheet as
		// the "datml-raw-doc" parameter. External general and parameter entities are switched off
		// for this parse.
		try {
			// for validating the input file and get an "InputStream" out once more
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// After this parse the same stream is wrapped again as a StreamSource, so the input
			// must still be readable from the start, as it is with ReuseableInputStream.
			saxParser.parse(inputFile, new DefaultHandler());

			Source inputFileSource = new StreamSource(inputFile);
			Source configSource = new StreamSource(getConfigAsStream());
			Source transformSource = new StreamSource(resFileToTransform);

            // If template is null, this throws a NullPointerException. The general Exception
            // handler catches it and copies the unchanged RES instead.
            Transformer transformer = template.newTransformer();
			transformer.setParameter("datml-raw-doc", inputFileSource);
			transformer.setParameter("config-file", configSource);
			// Erst nach fehlerfreier Transformation ausgeben, damit im Fehlerfall kein Teilergebnis
			// vor dem Standard-Protokoll steht.
			ByteArrayOutputStream transformed = new ByteArrayOutputStream();
			transformer.transform(transformSource, new StreamResult(transformed));
			transformed.writeTo(transformedResFile);
		}
		catch (IllegalArgumentException iae) {
			log.info("");
			log.info("IllegalArgumentException: " + iae.getMessage());
			StackTraceElement[] ste = iae.getStackTrace();
			for (int i=0; i<ste.length; i++) {
				log.info("      " + ste[i].toString());
			}
			log.info("");
			int bytesRead;
			byte[] buffer = new byte[4096];
			// Fallback: the standard RES bytes are copied unchanged, so the caller still gets a
			// protocol. resFileToTransform is the ByteArrayInputStream passed in; reset() returns it
			// to the start, as the transformer may already have read it.
			resFileToTransform.reset();
			while ((bytesRead = resFileToTransform.read(buffer)) != -1) {
				transformedResFile.write(buffer, 0, bytesRead);
			}
		}
		catch (Exception e) {
			log.info("");
			log.info("Exception: " + e.getMessage());
			StackTraceElement[] ste = e.getStackTrace();
			for (int i=0; i<ste.length; i++) {
				log.info("      " + ste[i].toString());
			}
			log.info("");
			int bytesRead;
			byte[] buffer = new byte[4096];
			resFileToTransform.reset();
			while ((bytesRead = resFileToTransform.read(buffer)) != -1) {
				transformedResFile.write(buffer, 0, bytesRead);
			}
		}
	}

	/** 
	 * Kopieren der Basis XSLT-Datei für Tranformation RES-htmldoc.
	 * 
	 * @param in									Input-Datei für die Transformation.
	 * @param out									Output-Datei von XSLT-Dokument für die Tranformation.
	 */
	private void copy_res2htmlxsl(File in, File out) throws GWAPrueftoolException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
	        inChannel = new FileInputStream(in).getChannel();
	        outChannel = new FileOutputStream(out).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
		catch (IOException e) {
		    throw new GWAPrueftoolException(e.getMessage());
		} 
		finally {
	        try {
	            if (inChannel != null) {
	            	inChannel.close();
	            }
	            if (outChannel != null) {
	                outChannel.close();
	            }
	        }
	        catch (IOException e) {
			    log.error(e.getMessage());
			    log.error(e.fillInStackTrace());
	        }
	    }
	}

	/** 
	 * Kopie des RES to Html-Konvertierungs-xsl-Datei ins out-Verzeichnis.
	 * 
	 * @throws IOException						allgemeine Fehlermeldung
	 * @throws GWAPrueftoolException			technische Fehler
	 * @exception IOException 					allgemeine Fehlermeldung
	 * 
	 */
	private void copyres2htmlxslFile() throws IOException, GWAPrueftoolException {

		if (!new File(getOutputDir() + separator + "res2html.xsl").exists()) {
			File in = new File("src/de/quasavik/prueftool/gwa/res2html.xsl");
			// When the source-tree copy is missing, the stylesheet is read from the classpath. If
			// it is not on the classpath either, is is null and read fails.
			if (!in.getParentFile().exists() || !in.exists()) {
				// Datei nicht im src-Verzeichnis: aus dem Klassenpfad lesen
				// und direkt im out-Verzeichnis ablegen.
				InputStream is = getClass().getResourceAsStream("/de/quasavik/prueftool/gwa/res2html.xsl");
				FileOutputStream out = new FileOutputStream(getOutputDir() + separator + "res2html.xsl");
				is.transferTo(out);
				is.close();
				out.close();
				return;

			}
				// die zu kopierende Datei liegt im src-Verzeichnis.
				File out = new File(getOutputDir() + separator + "res2html.xsl");
				copy_res2htmlxsl(in, out);
			}
	
		}

	/**
	 * getter für die zu verwendene XSLT-Datei.
	 *
	 */
	private InputStream getXsltAsStream() {
		return xsltAsStream;
	}

	/**
	 * Setter für die zu verwendene XSLT-Datei.
	 * 
	 * @throws IOException							allgemeine Exceptionfehler
	 * @throws SAXException							allgemeine XML-Parserexception
	 *
	 */
	private void setXsltAsStream() throws IOException, SAXException {
		File f = new File(getXsltDir() + File.separator + xsltFileName);
		java.nio.file.Path path = java.nio.file.FileSystems.getDefault().getPath(f.getAbsolutePath());
		xsltAsStream = new ReuseableInputStream(java.nio.file.Files.newInputStream(path)); 
	}

	/**
	 * Getter für die Konfigurationsdatei.
	 *
	 */
	private InputStream getConfigAsStream() {
		return configAsStream;
	}

	/**
	 * Setter für die Konfigurationsdatei.
	 * 
	 * @throws IOException							allgemeine Exceptionfehler
	 * @throws SAXException							allgemeine XML-Parserexception
	 *
	 */
	private void setConfigAsStream() throws IOException, SAXException {
		File f = new File(getXsltDir() + File.separator + configFileName);
		java.nio.file.Path path = java.nio.file.FileSystems.getDefault().getPath(f.getAbsolutePath());
		configAsStream = new ReuseableInputStream(java.nio.file.Files.newInputStream(path)); 
	}

	
	/**
	 * Getter für die Version.
	 * 
	 * @return									String Daten mit der zu nutzenen Version
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Getter für die Erstell-Version Details.
	 * 
	 * @return									String Daten mit der Version Beschreibung
	 */
	public String getVersionInfo() {
		return date;
	}
	
	
	/**
	 * Getter for {@link #rotateLogFile}.
	 */
	public boolean isRotateLogFile() {
		return rotateLogFile;
	}

	/**
	 * Setter for {@link #rotateLogFile}.
	 * 
	 * @param rotateLogFile			{@code true} if the log-rotate mechanism to use, {@code false} otherwise
	 */
	public void setRotateLogFile(boolean rotateLogFile) {
		this.rotateLogFile = rotateLogFile;
	}


	/**
	 * Utility method checking whether the input stream contains a UTF-8 BOM or not.
	 * If it does, the BOM will be discarded and the stream returned - otherwise
	 * unchanged.
	 *
	 * @param inputStream					XML input stream
	 * @return								input unchanged or w/o BOM
	 * @throws IOException
	 */
	private static InputStream checkForUtf8BOMAndDiscard(InputStream inputStream) throws IOException {
		PushbackInputStream pushbackInputStream = new PushbackInputStream(
				new BufferedInputStream(inputStream), 3);
		byte[] bom = new byte[3];
		// Reads up to three bytes and pushes back those read unless they are exactly EF BB BF, so
		// a UTF-8 BOM is dropped and any other prefix is left in place. On end of stream nothing
		// is pushed back.
		int bytesRead = pushbackInputStream.read(bom);
		if (bytesRead != -1) {
			if (!(bytesRead == 3 && bom[0] == (byte) 0xEF && bom[1] == (byte) 0xBB && bom[2] == (byte) 0xBF)) {
				pushbackInputStream.unread(bom, 0, bytesRead);
			}
		}
		return pushbackInputStream;
	}

}
