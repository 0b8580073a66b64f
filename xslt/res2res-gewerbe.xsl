<?xml version="1.0" encoding="UTF-8"?>
<!-- Anpassung des Standard-Protokolls (RES) an die Gewerbeanzeige. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8" indent="yes"/>

	<!-- die geprüfte XSTATISTIK-Meldung -->
	<xsl:param name="datml-raw-doc"/>
	<!-- res2res-gewerbe.config.xml -->
	<xsl:param name="config-file"/>

	<xsl:template match="/">
		<xsl:processing-instruction name="xml-stylesheet">type="text/xsl" href="res2html.xsl"</xsl:processing-instruction>
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="@*|node()">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
		</xsl:copy>
	</xsl:template>

	<xsl:template match="/res">
		<xsl:copy>
			<xsl:apply-templates select="@*|node()"/>
			<gewerbeanzeige verfahren="{$config-file/konfiguration/verfahren}">
				<xsl:for-each select="$datml-raw-doc/xstatistik/nachricht">
					<xsl:variable name="art" select="segment[@name='ANZEIGE']/feld[@name='ANZEIGEART']"/>
					<anzeige nr="{position()}" kennung="{@kennung}">
						<anzeigeart schluessel="{$art}">
							<xsl:value-of select="$config-file/konfiguration/anzeigeart[@schluessel = $art]"/>
						</anzeigeart>
						<datum><xsl:value-of select="segment[@name='ANZEIGE']/feld[@name='DATUM']"/></datum>
						<betrieb><xsl:value-of select="segment[@name='BETRIEB']/feld[@name='BETRIEBSNAME']"/></betrieb>
					</anzeige>
				</xsl:for-each>
			</gewerbeanzeige>
		</xsl:copy>
	</xsl:template>
</xsl:stylesheet>
