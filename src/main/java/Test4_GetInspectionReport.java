/*
 * Asks GWAPrueftool for an InspectionReport on the example XML under in instead of writing a
 * protocol, and prints that report to the console. The input is handed over as an InputStream
 * opened from the absolute path of the file.
 */
import de.quasavik.core.inspector.InspectionReport;
import de.quasavik.prueftool.gwa.GWAPrueftool;
import de.quasavik.prueftool.gwa.exceptions.GWAPrueftoolException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public class Test4_GetInspectionReport {

	public static void main(String[] args) throws GWAPrueftoolException, IOException, TransformerException, SAXException, ParserConfigurationException {

		GWAPrueftool tool = new GWAPrueftool();
		System.out.println("-----------------------------------------------------------------------------");
		String version = tool.getVersion();
		System.out.println("GWA-Prüftool-Version: "+version+" erstellt am "+tool.getVersionInfo());
		System.out.println("");
		
		File f = new File("in"+File.separator+"BeispielSpezifikation_2015.xml");
			
			// Erster Start des Prüftools
			System.out.println("Start_1: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));	
			System.out.println("Verarbeite Datei '"+f.getName()+"' ");
			System.out.println("Logs-Verzeichnis:"+tool.getLogsDir());
			Path path = FileSystems.getDefault().getPath(f.getAbsolutePath());
				InputStream inputFile = Files.newInputStream(path);
			// The report is returned to the caller rather than written out, so main decides how to
			// show it.
			InspectionReport ir = tool.getInspectionReport(inputFile);
			System.out.println("InspectionReport:");
			// println(Object) goes through String.valueOf, so the report's toString defines the
			// output and a null report prints null.
			System.out.println(ir);

			System.out.println("Ende_1: "+(new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss.SSS")).format(new GregorianCalendar().getTime()));
			System.out.println("");

	}
}
