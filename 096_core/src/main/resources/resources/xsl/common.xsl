<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows any answer of the REST API in a browser: each element as a list item, its attributes and
     text beside its name, its child elements as a nested list. The stylesheets of /spm/resources/xsl
     that XML answers name import this one. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/">
    <html>
      <head><title><xsl:value-of select="local-name(*)"/></title></head>
      <body>
        <h1><xsl:value-of select="local-name(*)"/></h1>
        <ul><xsl:apply-templates select="*/*"/></ul>
      </body>
    </html>
  </xsl:template>
  <xsl:template match="*">
    <li>
      <b><xsl:value-of select="local-name()"/></b>
      <xsl:for-each select="@*"> <xsl:value-of select="concat(' ', local-name(), '=', .)"/></xsl:for-each>
      <xsl:if test="not(*)">: <xsl:value-of select="."/></xsl:if>
      <xsl:if test="*"><ul><xsl:apply-templates select="*"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
