import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * Command-line entry point: one argument checks the XML file with default settings, two arguments
 * add a properties file, any other count only prints the usage line and runs nothing.
 */
public class Test {
	
	/*
	 * Der Aufruf zum Start des Prueftool muss folgende Bedingungen erfüllen:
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
		// Set before any run so the protocol attachment setting applies to whichever of the two
		// calls below is taken.
		tool.setAttachmentProtokolldatei(".prot");
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		// Zero and more than two arguments fall through to the same usage text, so the process
		// ends normally without a check; callers cannot tell a bad call from a run by exit status.
		if (args.length<1) {
			System.out.println("Achtung: Fehlerhafter Aufruf! - NICHT ausreichende Anzahl der Parameter");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		} else if (args.length==1) {
			// A new SimpleDateFormat per line keeps formatting off shared state; the pattern
			// prints e.g. 05.03.2015 - 14:07:09.042, milliseconds included so short runs show a
			// difference.
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			// Any exception from the check leaves main, so the end time and closing separator are
			// not printed after a failed run.
			tool.generateProtokoll(args[0]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length==2) {
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			System.out.println("Verwendete Properties-Datei '"+args[1]+"' ");
			// The properties file is passed through as given; its path is resolved against the
			// working directory, like the XML file.
			tool.generateProtokollWithProperties(args[0], args[1]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length>2) {
			System.out.println("Achtung: Fehlerhafter Aufruf! - es wurden zuviele Parameter ('"+args.length+"') angegeben");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		}
		// Printed on every path, including the usage cases, so each run in a redirected log is
		// framed by separators.
		System.out.println("-----------------------------------------------------------------------------");
	    System.out.println("");

	}
}
