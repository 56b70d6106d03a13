package lu.solronix.util.jdbc;

import java.net.URL;
import java.util.Properties;

import lu.solronix.util.jdbc.exception.JdbcException;
import lu.solronix.util.xml.XmlException;
import lu.solronix.util.xml.XmlReader;

/**
 * This class provides help methods to build the connection pool when using JdbcConnectionPoolFactory
 * (see JdbcConnectionPoolFactory for the XML description)
 */
public abstract class JdbcXmlReader
{
  public static final String APPLICATIONNAME = "APPLICATIONNAME";
  public static final String HOSTNAME = "HOSTNAME";

  private static final String XML_ROOT_ELEMENT = "Connections";
  private static final String XML_LEVEL1_ELEMENT = "JdbcConnection";

  /**
   * The private constructor leaves only the static methods usable, even though the class is
   * abstract.
   */
  private JdbcXmlReader(){

  }
  /**
   * Get the JDBC connection properties from a URL string (XML file)
   *
   * 
   * @param configFileUrlString
   * @param dbId
   * @return the connection properties
   */
  public static Properties getJdbcConnectionPropertiesFromXml(String configFileUrlString, String dbId)
      throws JdbcException {
    try
    {
      // A malformed URL and any failure inside the read are wrapped in JdbcException, so an inner
      // JdbcException may arrive wrapped once more.
      URL configFileUrl = new URL(configFileUrlString);
      return getJdbcConnectionPropertiesFromXml(configFileUrl, dbId);
    }
    catch (Exception e)
    {
      throw new JdbcException(e);
    }
  }

  /**
   * Get the JDBC connection properties from a URL (XML file)
   *
   * 
   * @param configFileUrl
   * @param dbId
   * @return the connection properties
   */
  public static Properties getJdbcConnectionPropertiesFromXml(URL configFileUrl, String dbId)
      throws JdbcException
  {
    try {
      return XmlReader
          .getPropertiesFromXml(configFileUrl,
              XML_ROOT_ELEMENT, XML_LEVEL1_ELEMENT, dbId);
    }
    catch (XmlException e) {
      throw new JdbcException(e);
    }
  }

  /**
   * Get the JDBC connection properties from a connection string URI.
   * <p>
   * It is basically the <b>full URL</b> that contains a reference following this pattern :
   * <code>nomDeConnexion,nomDApplication</code> (ie : "file://config.xml<b>#nomDeConnexion,nomDApplication</b>")
   *
   * 
   * @param configFileUrlString
   * @return the connection properties
   * @throws JdbcException
   */
  public static Properties getJdbcConnectionPropertiesFromXml(String configFileUrlString)
    throws JdbcException {
    try
    {
      URL configFileUrl = new URL(configFileUrlString);

      // Get the database ID and (optional) the application name from the URL
      String ref = configFileUrl.getRef();   // null or "dbid" or "dbid,appname"
      String dbId = null;
      String appName = null;
      if (ref != null)
      {
        // Only the first comma splits the reference. "db1,app" gives db1 and app, "db1" gives no
        // application name, and ",app" gives a null dbId.
        int comma = ref.indexOf(',');
        if (comma >= 0)
        {
          dbId = ref.substring(0, comma);
          appName = ref.substring(comma + 1);
        }
        else
        {
          dbId = ref;
        }
        // An empty dbId is passed as null.
        if ("".equals(dbId)) dbId = null;
      }

      Properties properties = getJdbcConnectionPropertiesFromXml(configFileUrl, dbId);

      // "db1," yields an empty application name, and the empty string is still stored.
      if (appName != null)
      {
        properties.put(APPLICATIONNAME, appName);
      }
      return properties;
    } catch (Exception e) {
      throw new JdbcException(e);
    }
  }
}
