/*
 * Command-line entry point that prints the GWAPrueftool version and then picks one action from the
 * argument count. One argument goes to generateProtokoll, two go to
 * generateProtokollWithProperties, and zero or more than two only print a usage message. Each
 * processing run is framed by start and end timestamps, so the console output shows how long the
 * tool took. Exceptions from the tool are not caught and end main.
 */
import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Test1_WithProperties {
	
	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {
		GWAPrueftool tool = new GWAPrueftool();
		System.out.println("-----------------------------------------------------------------------------");
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		// Exactly one of the four branches runs, because together they cover fewer than one, one,
		// two and more than two arguments.
		if (args.length<1) {
			System.out.println("Achtung: Fehlerhafter Aufruf! - NICHT ausreichende Anzahl der Parameter");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		} else if (args.length==1) {
			// The pattern prints e.g. 05.03.2015 - 14:07:09.042, and the same pattern is formatted
			// again after the call to give the end time.
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			tool.generateProtokoll(args[0]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length==2) {
			System.out.println("Start: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+args[0]+"' ");
			System.out.println("Verwendete Properties-Datei '"+args[1]+"' ");
			// The argument order is fixed: args[0] is the XML input and args[1] the properties
			// file.
			tool.generateProtokollWithProperties(args[0],args[1]);
			System.out.println("Ende: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
		} else if (args.length>2) {
			// With three arguments this prints ('3') in the message.
			System.out.println("Achtung: Fehlerhafter Aufruf! - es wurden zuviele Parameter ('"+args.length+"') angegeben");
			System.out.println("Verwenden Sie folgenden Aufruf: java -jar ./lib/GWAPrueftool.jar DATEINAME_XSTATISTIK_MELDUNG [PROPERTIES_DATEI_NAME] 1> logs/out.log 2> logs/error.log");
		}
		// This closing separator is printed on every path, including both usage branches.
		System.out.println("-----------------------------------------------------------------------------");
	    System.out.println("");

	}
}
