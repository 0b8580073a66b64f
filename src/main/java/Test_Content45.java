import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Launcher with the usual call rules: the XML file first, then an optional properties file; other
 * argument counts only print usage.
 */
public class Test_Content45 {

	/*
	 * Der Aufruf zum Start des Prueftool muss folgende Bedingungen erfuellen:
	 * 1.- wenn das Prueftool direkt durch die command line ausgefuehrt wird, 
	 *     dann soll man zuerst der XML-Input-File und als Option die Properties-Datei
	 *     anstellen:
	 *     java -jar ./lib/GWAPrueftool.jar  XML-File.xml conf/properties.conf
	 *     
	 * 2.- wenn man einen log-file noch zusaetzlich schreiben will, 
	 *     dann sollte man nach den o.g. Struktur des Startes benutzen:
	 *      java -jar ./lib/GWAPrueftool.jar  XML-File.xml conf/properties.conf 1> logs/out.log 2> logs/error.log
	 */
	
	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {
		System.out.println("-----------------------------------------------------------------------------");
		GWAPrueftool tool = new GWAPrueftool();
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		// The usage text is printed for zero and more than two arguments alike and main ends
		// normally, so scripts cannot detect the bad call from the exit status.
		if (args.length<1) {
			System.out.println("Achtung: Fehlerhafter Aufruf! - NICHT ausreichende Anzahl der Parameter");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		} else if (args.length==1) {
			// A fresh SimpleDateFormat is built per line; its output looks like 05.03.2015 -
			// 14:07:09.042.
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			// Any exception escapes main, so the end time and closing separator are missing from a
			// failed run's log.
			tool.generateProtokoll(args[0]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length==2) {
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			System.out.println("Verwendete Properties-Datei '"+args[1]+"' ");
			// The first argument is always the XML report, the second the properties file;
			// swapping them passes the wrong file to each parameter.
			tool.generateProtokollWithProperties(args[0], args[1]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length>2) {
			System.out.println("Achtung: Fehlerhafter Aufruf! - es wurden zuviele Parameter ('"+args.length+"') angegeben");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		}
		// Printed whatever branch ran, framing each run in a redirected log.
		System.out.println("-----------------------------------------------------------------------------");
	    System.out.println("");

	}
}
