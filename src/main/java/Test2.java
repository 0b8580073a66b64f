/*
 * Runs GWAPrueftool three times on the same fixed XML file with one tool instance, changing
 * settings between runs. The first run uses the default logs directory, the second switches to
 * logs1 with log rotation off, and the third turns rotation on again and adds
 * conf/properties.conf. Because the settings stay on the instance, the order of the setter calls
 * matters, and logs1 still applies in the third run. Command-line arguments are ignored.
 */
import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Test2 {
	
	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {
		// Both paths are relative, so they resolve against the working directory the program is
		// started in.
		String fileName = "BeispielSpezifikation_2015.xml";
		String propertiesFile = "conf/properties.conf";
		
		GWAPrueftool tool = new GWAPrueftool();
		System.out.println("-----------------------------------------------------------------------------");
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		
			// Erster Start des Prüftools
			System.out.println("Start_1: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+fileName+"' ");
			// This is printed before any setter, so it shows the tool's default logs directory.
			System.out.println("Logs-Verzeichnis:"+tool.getLogsDir());
			tool.generateProtokoll(fileName);
			System.out.println("Ende_1: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
			System.out.println("");
			// Zweiter Start des Prüftools
			System.out.println("Start_2: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+fileName+"' ");
			// This must come before generateProtokoll to affect this run, and it is never reset,
			// so the third run also logs to logs1.
			tool.setLogsDir("logs1");
			System.out.println("Logs-Verzeichnis:"+tool.getLogsDir());
			tool.setRotateLogFile(false);
			tool.generateProtokoll(fileName);
			System.out.println("Ende_2: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
			System.out.println("");
			// Dritter Start des Prüftools
			System.out.println("Start_3: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+fileName+"' ");
			System.out.println("Verwendete Properties-Datei '"+propertiesFile+"' ");
			// Re-enables the rotation that was switched off for the second run only.
			tool.setRotateLogFile(true);
			tool.generateProtokollWithProperties(fileName,propertiesFile);
			System.out.println("Ende_3: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
			
		System.out.println("-----------------------------------------------------------------------------");
	    System.out.println("");

	}
}
